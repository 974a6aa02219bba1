package com.veltatia.workout.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.veltatia.workout.views.GifView;
import com.flurry.android.FlurryAgent;
import com.norvovik.ads.AdsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class NewExerciseActivity extends BaseActivity {
	private static final int REST_TIME = 5;
	/**
	 * -1 means not resting, above 0 a rest countdown is running, 0 means the rest is over and the
	 * next tap starts the next set.
	 */
	private int mRestCounter = -1;
	private int mSetsCount;
	private int mExerciseCount;
	private int mRepCount;
	private int mTimerCount;
	private long mStartTime;
	
	private boolean mPaused;
	
	private TextView mSetsText;
	private TextView mRepsText;
	private TextView mExText;
	private Button mButton;
	private GifView mExerciseImage;
	
	private MediaPlayer mMediaPlayer;
	private MediaPlayer mSoundPlayer;
	
	ArrayList<ExerciseInfo> mExercises;
	
	private boolean frameSwitch = true;
    
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	// While paused the task returns without reposting, which stops the countdown;
        	// resume(), from the button or onResume, posts it again to continue.
        	if(!mPaused){
        		if(mRestCounter == -1){
        			mRestCounter = GlobalConfig.restTime;
            		mButton.setText(""+mRestCounter);
            		
            		// Add the callback to the handler
                    mHandler.postDelayed(this, 1000);
        		}
        		else if(mRestCounter > 0){
	            	mRestCounter--;
	            	mButton.setText(""+mRestCounter);
	            	
	            	// Add the callback to the handler
	                mHandler.postDelayed(this, 1000);
        		}
        		else{
        			// At zero the task does not repost itself; it waits for the tap handled in
        			// onClick.
        			mSoundPlayer = getMediaPlayer(R.raw.finishedrest,null);
              		mSoundPlayer.start();
              		mButton.setText(getResources().getString(R.string.exercise_next_set));
        		}
        	}
        }
     };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call through to the generic Activity Oncreate 
		super.onCreate(savedInstanceState);
		
		// tell the activity which view to use 
		setContentView(R.layout.exercise_new);
		
		FlurryAgent.logEvent("Starting workout with new workout screen");
	
		// tells the OS to keep the screen from dimming 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.exercise_layout_root);
		if(!GlobalConfig.billingObserver.getPaid()){
			AdsUtils.showAds("YOUR_AD_UNIT_ID",this,layout,null);
		}
		
		mExercises = GlobalConfig.exercises;
		
		mButton = (Button)findViewById(R.id.exercise_button);
		mButton.setText(R.string.exercise_pause);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// During a rest countdown the tap stops or restarts the ticking and then falls
				// through to the pause toggle below; at 0 it returns before the toggle.
				if(mRestCounter > 0) {
					if(mPaused) {
						// Posted before resume() below clears mPaused, but the handler runs the
						// task only after this click returns, by which time mPaused is false.
						mHandler.post(mUpdateTimeTask);
					} else {
						mHandler.removeCallbacks(mUpdateTimeTask);
					}
				} else if(mRestCounter == 0) {
					// endRestListener ignores its argument, so null is passed; it announces only
					// sets 2 and 3, and any other set number plays nothing.
					incrementSet();
					mRestCounter = -1;
					endRestListener.onCompletion(null);
					// Past the last set the button keeps the next-set text.
					if(mSetsCount <= GlobalConfig.days.get(GlobalConfig.realDay-1).sets)
						mButton.setText(getResources().getString(R.string.exercise_pause));
					return;
				}
				
				if(mPaused) {
					resume();
				} else {
					pause();
				}
			}
		});
		
		mSetsCount = 1;
		mExerciseCount = 1;
		
		// realDay and mExerciseCount are both 1-based, hence the -1 on each lookup.
		mRepCount = GlobalConfig.days.get(GlobalConfig.realDay-1).reps.get(mExerciseCount-1);
		
		mSetsText = (TextView)findViewById(R.id.exercise_sets);
		mSetsText.setText(getResources().getString(R.string.exercise_sets) + " " + mSetsCount + " " + getResources().getString(R.string.sets_of) + " " + GlobalConfig.days.get(GlobalConfig.realDay-1).sets);
		
		mRepsText = (TextView)findViewById(R.id.exercise_reps);
		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
		
		mExText = (TextView)findViewById(R.id.exercise_exs);
		
		mExerciseImage = (GifView)findViewById(R.id.exercise_gif);
		setExerciseImage(true);
		
		mSoundPlayer = getMediaPlayer(R.raw.set1, endSetListener);
		mSoundPlayer.start();
	}
	
	@Override
	public void onDestroy(){
		// Stops pending countdown ticks so they do not reach the views after destroy.
		mHandler.removeCallbacks(mUpdateTimeTask);
        if(mSoundPlayer!=null)
			mSoundPlayer.release();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Run the default onPause function 
		super.onPause();

		pause();
	}
	
	@Override
	protected void onResume() {
		// Run the default onResume function 
		super.onResume();
		
		// onResume also runs right after onCreate, so resume() runs once at startup as well, with
		// mRestCounter at -1.
		resume();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	FlurryAgent.logEvent("Back to home from workout without completing");
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	// Pause and resume the workout playback
	protected void pause() {
		mButton.setText(R.string.exercise_resume);
		FlurryAgent.logEvent("Workout Paused");
		// Mark the paused state 
		mPaused = true;
		mSoundPlayer.pause();
	}
	
	protected void resume() {
		mButton.setText(R.string.exercise_pause);
		FlurryAgent.logEvent("Workout Resumed");
		// Mark the paused state 
		mPaused = false;
		// During rest the last cue has already completed; starting it again would replay it and
		// fire its listener a second time, e.g. endRelaxListener would post the countdown again.
		// The countdown tick returned without reposting while paused, so it is posted again,
		// once: a tick still pending is removed first.
		if(mRestCounter < 0)
			mSoundPlayer.start();
		else if(mRestCounter > 0) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.post(mUpdateTimeTask);
		}
	}
	
	private void incrementSet(){
		mSetsCount++;
		if(mSetsCount <= GlobalConfig.days.get(GlobalConfig.realDay-1).sets)
			mSetsText.setText(getResources().getString(R.string.exercise_sets) + " " + mSetsCount + " " + getResources().getString(R.string.sets_of) + " " + GlobalConfig.days.get(GlobalConfig.realDay-1).sets);
	}
	
	private void incrementExercise(){
		// Called before the increment, so setExerciseImage(false) loads index mExerciseCount, the
		// next exercise; at count 5 that is index 5, so mExercises needs six entries.
		setExerciseImage(false);
		mExerciseCount++;
		mExText.setText(getResources().getString(R.string.exercise_ex) + " " + mExerciseCount);
	}
	
	private void decrementRep(){
		mRepCount--;
		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
	}

	/**
	 * Returns a mediaplayer set up with the resource input, releasing the previous one.
	 * 
	 * @param resourceID raw sound resource to play
	 * @param endListener listener called when playback completes, may be null
	 * @return the prepared player
	 */
	private MediaPlayer getMediaPlayer(int resourceID, OnCompletionListener endListener) {
		// Every listener calls this from inside onCompletion, so the player that just finished is
		// released within its own callback.
		if(mSoundPlayer!= null){
			mSoundPlayer.release();
		}
		mSoundPlayer = null;
		mSoundPlayer = new MediaPlayer();
		boolean prepared = false;
		
		try {
			// Any ttsLocale other than -1 reads a .wav from external storage instead of the
			// bundled raw resource.
			if (GlobalConfig.ttsLocale != -1) {
				// First convert our id to a path
		        String path = getResourcePath(this, resourceID);
		
				mSoundPlayer.setDataSource(path);
			} else {
		        AssetFileDescriptor afd = getResources().openRawResourceFd(resourceID);
		        mSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
		        afd.close();
			}
			
			mSoundPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A voice file that is missing or fails to load is replaced by the bundled clip, so the
		// cue still plays and its listener still fires.
		if (!prepared && GlobalConfig.ttsLocale != -1) {
			mSoundPlayer.release();
			mSoundPlayer = MediaPlayer.create(this, resourceID);
		}
        
        if (endListener != null)
	        mSoundPlayer.setOnCompletionListener(endListener);
		
		return mSoundPlayer;
	}
	
	public static String getResourcePath(Context context, int id) {
		// The following simple output string is to extract just the key by splitting on the / operator
		// We do this because the key will always come at the end of what we get back from getResourceName()
		String[] resources_array = context.getResources().getResourceName(id).split("/");
		// getResourceName gives "package:type/entry", e.g. "com.veltatia.workout:raw/set1", so
		// index 1 is "set1" and the path ends in "/Workout/Voices/set1.wav".
		String name = resources_array[1]; 

		return Environment.getExternalStorageDirectory().getPath() + "/Workout/Voices/" + name + ".wav";
	}
	
	/**
	 * Sets the image we are using for the exercise. Minus one selects the current exercise;
	 * otherwise the next exercise is shown before the count is incremented.
	 */
	private void setExerciseImage(boolean minusOne) {
		int number = 0;
		
		if(minusOne){
			number = 1;
		}
		
		mExerciseImage.init(false, 
				mExercises.get(mExerciseCount-number).imageRest, 
				mExercises.get(mExerciseCount-number).imageRep1, 
				mExercises.get(mExerciseCount-number).imageRep2);
		
		mExerciseImage.setLoop(false);
		mExerciseImage.setFrame(0);
		mExerciseImage.setBackgroundColor(Color.TRANSPARENT);
	}
	
	// Announces the next set once the rest is over
	private OnCompletionListener endRestListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
	  		switch(mSetsCount){
			case 2:
				mSoundPlayer = getMediaPlayer(R.raw.set2,endSetListener);
				mSoundPlayer.start();
				break;
			case 3:
				mSoundPlayer = getMediaPlayer(R.raw.set3,endSetListener);
				mSoundPlayer.start();
				break;
			}
		}
	};
	
	private OnCompletionListener endSetListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
	  		mSoundPlayer = getMediaPlayer(R.raw.exercise1,endExListener);
      		mSoundPlayer.start();
      		mExerciseCount = 1;
      		setExerciseImage(true);
	  		mExText.setText(getResources().getString(R.string.exercise_ex) + " " + mExerciseCount);
	  	    mRepCount = GlobalConfig.days.get(GlobalConfig.realDay-1).reps.get(mExerciseCount-1);
	  		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
		}
	};
	
	private OnCompletionListener endExListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// frameSwitch is never reset, so the rep frame keeps alternating between 1 and 2
			// across exercises and sets.
			if(frameSwitch){
				frameSwitch = !frameSwitch;
				mExerciseImage.setFrame(1);
			} else {
				frameSwitch = !frameSwitch;
				mExerciseImage.setFrame(2);
			}
			mSoundPlayer = getMediaPlayer(R.raw.a123,mEnd123Listener);
      		mSoundPlayer.start();
		}
	};
	
	private OnCompletionListener mEnd123Listener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mExerciseImage.setFrame(0);
			// Reps are decremented after the next cue is chosen, so 3 reps give three a123 cues:
			// the first two followed by sswitch, the last by stop.
			if(mRepCount > 1){
				if(mExerciseCount != 5){
		  			mSoundPlayer = getMediaPlayer(R.raw.sswitch,mEndSwitchListener);
				} else {
					if(frameSwitch){
						frameSwitch = !frameSwitch;
						mExerciseImage.setFrame(1);
					} else {
						frameSwitch = !frameSwitch;
						mExerciseImage.setFrame(2);
					}
				}
				// On exercise 5 no switch cue is built, so this restarts the a123 player that just
				// finished; its listener is still this one, so the count repeats and the frame
				// flips here instead of in mEndSwitchListener.
				mSoundPlayer.start();
			} else {
				mSoundPlayer = getMediaPlayer(R.raw.stop,endStopListener);
				mSoundPlayer.start();
			}
			decrementRep();
		}
	};
	
	private OnCompletionListener mEndSwitchListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if(frameSwitch){
				frameSwitch = !frameSwitch;
				mExerciseImage.setFrame(1);
			} else {
				frameSwitch = !frameSwitch;
				mExerciseImage.setFrame(2);
			}
			mSoundPlayer = getMediaPlayer(R.raw.a123,mEnd123Listener);
      		mSoundPlayer.start();
		}
	};
	
	private OnCompletionListener endStopListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			GlobalConfig.log("Stop");
			// At 6 there is no next exercise. reps.get(mExerciseCount) reads the next exercise
			// because the list is zero-based while the count starts at 1.
			if(mExerciseCount < 6){
		  		mRepCount = GlobalConfig.days.get(GlobalConfig.realDay-1).reps.get(mExerciseCount);
		  		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
			}
			switch(mExerciseCount){
			case 1:
				mSoundPlayer = getMediaPlayer(R.raw.exercise2,endExListener);
				mSoundPlayer.start();
				incrementExercise();
				break;
			case 2:
				mSoundPlayer = getMediaPlayer(R.raw.exercise3,endExListener);
				mSoundPlayer.start();
				incrementExercise();
				break;
			case 3:
				mSoundPlayer = getMediaPlayer(R.raw.exercise4,endExListener);
				mSoundPlayer.start();
				incrementExercise();
				break;
			case 4:
				mSoundPlayer = getMediaPlayer(R.raw.exercise5,endExListener);
				mSoundPlayer.start();
				incrementExercise();
				break;
			case 5:
				mSoundPlayer = getMediaPlayer(R.raw.exercise6,endExListener);
				mSoundPlayer.start();
				incrementExercise();
				break;
			default:
				// Sets 2 and 3 have their own completion cue; set 1 and any other number use
				// set_comp_1.
				switch(mSetsCount){
				case 2:
					mSoundPlayer = getMediaPlayer(R.raw.set_comp_2,endSetCompListener);
					mSoundPlayer.start();
					break;
				case 3:
					mSoundPlayer = getMediaPlayer(R.raw.set_comp_3,endSetCompListener);
					mSoundPlayer.start();
					break;
				default:
					mSoundPlayer = getMediaPlayer(R.raw.set_comp_1,endSetCompListener);
					mSoundPlayer.start();
					break;
				}
			}
		}
	};
	
	private OnCompletionListener endSetCompListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			GlobalConfig.log("End Set");
			// Only the last set ends the routine; every earlier set leads to a rest.
			if(mSetsCount == GlobalConfig.days.get(GlobalConfig.realDay-1).sets){
	  			mSoundPlayer = getMediaPlayer(R.raw.you_have_completed_todays_workout,endFinishedRoutineListener);
	      		mSoundPlayer.start();
			} else {
				mSoundPlayer = getMediaPlayer(R.raw.relax_for_60_sec,endRelaxListener);
	      		mSoundPlayer.start();
			}
		}
	};
	
	private OnCompletionListener endRelaxListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mHandler.post(mUpdateTimeTask);
		}
	};
	
	private OnCompletionListener endFinishedRoutineListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Intent i = new Intent(getApplicationContext(),PictureMessageActivity.class);
			i.putExtra("Marker", PictureMessageActivity.END);
			startActivity(i);
			GlobalConfig.incrementDay(NewExerciseActivity.this);
			finish();
		}
	};
	
	private enum States {
		SetCountDown,
		RestCountDown,
		Finished
	}
}
