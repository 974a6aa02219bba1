/*
 * Shows one exercise as a repetitions label and a GifView animation. newInstance stores the
 * repetitions text and an index into GlobalConfig.exercises in the arguments, and onCreateView
 * reads them back to fill the layout, so the fragment must be created through newInstance for the
 * arguments to exist.
 */
package com.veltatia.workout.tablet.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.views.GifView;

public class ExerciseFragment extends Fragment {
	
	public static final String REPS = "reps";
	public static final String POSITION = "position";
	/**
	 * An empty public constructor lets the framework recreate the fragment; the arguments bundle
	 * survives that recreation, which is why the data travels in it rather than in fields.
	 */
	public ExerciseFragment() {} 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.exercise_list_item, container, false);

		Bundle args = getArguments();
		String reps = args.getString("reps");
		int position = args.getInt("position");
		
		TextView repsText = (TextView) v.findViewById(R.id.exercise_reps);
		repsText.setText(reps);
		
		GifView anim = (GifView) v.findViewById(R.id.exercise_gif);
		// The frames alternate rest, first rep, rest, second rep for the exercise at position; a
		// position past the end of the list fails here.
		anim.init(true, GlobalConfig.exercises.get(position).imageRest, GlobalConfig.exercises.get(position).imageRep1, GlobalConfig.exercises.get(position).imageRest, GlobalConfig.exercises.get(position).imageRep2);
		anim.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}
	
	public static ExerciseFragment newInstance(String reps, int position) {
		ExerciseFragment frag = new ExerciseFragment();
		Bundle args = new Bundle();
	    args.putString(REPS, reps);
	    args.putInt(POSITION, position);
	    frag.setArguments(args);
	    return frag;
	}


}
