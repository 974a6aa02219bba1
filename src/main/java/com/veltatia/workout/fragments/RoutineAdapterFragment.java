/*
 * Builds one page of an exercise pager from two arguments set by newInstance: a position and a tab
 * flag. With the flag set, positions 0 and 1 inflate two fixed about layouts, and each later
 * position shows the exercise at position minus 2 in the shared GlobalConfig.exercises list.
 * Without it, the position indexes that list directly. Exercise pages fill a description text and
 * a GifView with that exercise's images.
 */
package com.veltatia.workout.fragments;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.views.GifView;

import java.util.ArrayList;

public class RoutineAdapterFragment extends Fragment
{
	private static final String KEY_CONTENT = "TestFragment:Content";

	public static final String POSITION = "position";
	public static final String TAB = "tab";

	private AnimationDrawable exAnimation;

	private Handler mHandler = new Handler();

	private Runnable starter = new Runnable()
	{
		@Override
		public void run()
		{
			if (exAnimation != null)
				exAnimation.start();
		}
	};

	private String mContent = "???";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v;
		ArrayList<ExerciseInfo> exercises = GlobalConfig.exercises;
		// Arguments must come from newInstance; a fragment created any other way has a null
		// arguments bundle, and this line fails.
		int position = getArguments().getInt(RoutineAdapterFragment.POSITION);
		boolean tab = getArguments().getBoolean(RoutineAdapterFragment.TAB);

		v = null;

		if (tab)
		{
			if (position == 0)
			{
				// Inflating with a null root means the layout's own root layout parameters are not
				// applied.
				v = inflater.inflate(R.layout.routine_exercise_about_item, null);
			}
			else if (position == 1)
			{
				v = inflater
						.inflate(R.layout.routine_exercise_about_item2, null);
			}
			else if (position > 1)
			{
				// The offset of 2 skips the two about pages, e.g. position 3 shows
				// exercises.get(1); a position past the list's end makes ArrayList.get throw
				// IndexOutOfBoundsException.
				v = inflater.inflate(R.layout.routine_exercise_item, null);
				TextView t = (TextView) v
						.findViewById(R.id.routine_exercise_description);
				t.setText(exercises.get(position - 2).description);
				GifView anim = (GifView) v
						.findViewById(R.id.routine_exercise_gif);
				// The rest image is passed twice, between the two rep images, in the order rest,
				// rep1, rest, rep2.
				anim.init(
						true,
						exercises.get(position - 2).imageRest,
						exercises.get(position - 2).imageRep1,
						exercises.get(position - 2).imageRest,
						exercises.get(position - 2).imageRep2
				);

				anim.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		else
		{
			v = inflater.inflate(R.layout.routine_exercise_item, null);
			TextView t = (TextView) v
					.findViewById(R.id.routine_exercise_description);
			t.setText(exercises.get(position).description);
			GifView anim = (GifView) v.findViewById(R.id.routine_exercise_gif);

			anim.init(
					true, 
					exercises.get(position).imageRest,	
					exercises.get(position).imageRep1,
					exercises.get(position).imageRest, 
					exercises.get(position).imageRep2
 			);
			anim.setBackgroundColor(Color.TRANSPARENT);
		}

		// With the tab flag set and a negative position no branch inflates anything, so null is
		// returned.
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves mContent under KEY_CONTENT alongside the fragment's own state.
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Both values go into the arguments bundle, which the framework keeps when it recreates the
	 * fragment, and onCreateView reads them back.
	 */
	public static RoutineAdapterFragment newInstance(int position, boolean tab)
	{
		RoutineAdapterFragment frag = new RoutineAdapterFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		args.putBoolean(TAB, tab);
		frag.setArguments(args);
		return frag;
	}
}
