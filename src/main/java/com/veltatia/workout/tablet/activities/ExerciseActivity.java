/*
 * Runs one workout session for the current day. A pager shows one page per exercise, and a single
 * button steps the user through sets and rests. Tapping it while a set runs starts a countdown of
 * GlobalConfig.restTime seconds on the main-thread handler, and the button is disabled until the
 * countdown ends. A sound then plays. After the last set's rest, the button becomes a finish
 * button that opens the end picture screen and advances the day.
 */
package com.veltatia.workout.tablet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.tablet.fragments.ExerciseFragment;
import com.veltatia.workout.views.FontButton;
import com.norvovik.ads.AdsUtils;

public class ExerciseActivity extends BaseFragmentActivity 
{	
	private MediaPlayer mMediaPlayer;
	private int setsCount;
	private boolean started = false;
	/**
	 * Set in finishRest once the rest after the last set ends. From then on, the main button
	 * completes the day.
	 */
	private boolean finished = false;
	
	ExerciseAdapter mAdapter;
	private ViewPager mExerciseList;
	private Button mButton;
	private TextView setsText;

	private long mStartTime;
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the current rest, shown as the button text.
	 */
	private int timerCount;
	
	/**
	 * Ticks once a second. It shows the decremented count and reposts itself while the count is
	 * above zero, then ends the rest at zero. With restTime 3 the button reads 3, then 2, then 1,
	 * and finishRest runs at the third tick, about three seconds after the set ended.
	 */
	private Runnable mUpdateTimeTask = new Runnable() 
	{
	    public void run() 
	    {
	        timerCount--;
	        if (timerCount > 0)
	        {
	        	mButton.setText(timerCount + "");
	        	mHandler.postDelayed(this, 1000);
	        }
	        else
	        {
	        	finishRest();
	        }
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout root = (LinearLayout) this.findViewById(R.id.exercise_layout_root);
		    // Ads are added only when billing reports that the app is not paid.
		    if(!GlobalConfig.billingObserver.getPaid())
		    	AdsUtils.showAds("YOUR_AD_UNIT_ID", this, root, null);
        mAdapter = new ExerciseAdapter(getSupportFragmentManager());
		mExerciseList = (ViewPager) findViewById(R.id.exercise_list);
		mExerciseList.setAdapter(mAdapter);

		mButton = (Button) findViewById(R.id.exercise_button);
		mButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (finished)
				{
					ExerciseActivity.this.startActivity(new Intent(ExerciseActivity.this, PictureMessageActivity.class).putExtra("Marker", PictureMessageActivity.END));
					GlobalConfig.incrementDay(getApplicationContext());
					finish();
				}
				else if (started)
				{
					finishExercise();
				}
				else
				{
					started = true;
					setsCount++;
					mButton.setText(getResources().getString(R.string.other_stop));
					setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of "+ GlobalConfig.days.get(GlobalConfig.realDay - 1).sets);
				}
			}
		});
		
		FontButton finish = (FontButton) findViewById(R.id.exercise_back);
		finish.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ExerciseActivity.this.finish();
			}
		});
     
		// realDay is used as a one-based index, so day 1 reads days.get(0).
		setsCount = 0;
		setsText = (TextView) findViewById(R.id.exercise_sets);
		setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of "+ GlobalConfig.days.get(GlobalConfig.realDay - 1).sets);
      mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.finishedrest);
     
	}
		
	@Override
	public void onDestroy()
	{
		// Removing pending ticks stops the runnable from updating views or playing the sound after
		// the activity is gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
		// MediaPlayer.create gives null when the sound can't be prepared.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}
	
	private void finishExercise()
	{
		// Disabled until finishRest re-enables it, so taps during the rest are ignored.
		mButton.setClickable(false);
		setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of "+ GlobalConfig.days.get(GlobalConfig.realDay - 1).sets);

		timerCount = GlobalConfig.restTime;
		mButton.setText(timerCount + "");
		
		mStartTime = System.currentTimeMillis();
		
		// Removing any pending tick first keeps only one countdown running.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}
	
	private void finishRest()
	{
		mMediaPlayer.start();
		mButton.setClickable(true);
		// The comparison runs before the increment. With 3 sets, the rests after sets 1 and 2
		// raise setsCount to 2 and 3, and the rest after set 3 finds 3 == 3 and switches the
		// button to finish.
		if (setsCount == GlobalConfig.days.get(GlobalConfig.realDay - 1).sets)
		{
			mButton.setText(getResources().getString(R.string.other_finish));
			finished = true;
		}
		else
		{
			mButton.setText(getResources().getString(R.string.other_stop));
		}
		setsCount++;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
             switch (keyCode) {
             case KeyEvent.KEYCODE_VOLUME_UP: {
                      AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                      manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                               AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                      break;
             }
             case KeyEvent.KEYCODE_VOLUME_DOWN: {
                      AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                      manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                               AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                      break;
             }
             default:
                      return super.onKeyDown(keyCode, event);
             }

             // Returning true marks the volume keys as handled, so they only adjust the music
             // stream here.
             return true;
    }
	
	private class ExerciseAdapter extends FragmentPagerAdapter 
	{
		
		public ExerciseAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index) 
		{
			Resources res = ExerciseActivity.this.getResources();
			// Reps are read at the same index as the page, so the day's reps list needs an entry
			// for each exercise.
			String reps = res.getString(R.string.exercise_reps) + " " + GlobalConfig.days.get(GlobalConfig.realDay - 1).reps.get(index);
			return ExerciseFragment.newInstance(reps, index);
		}

		@Override
		public int getCount() 
		{
			return GlobalConfig.exercises.size();
		}
	}
}
