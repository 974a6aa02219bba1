/*
 * Runs a voice-guided workout in which each clip's completion listener picks and starts the next
 * clip, so control moves through a chain of listeners rather than a loop. A set announcement leads
 * to exercise 1; each exercise is announced, then a count clip repeats once per rep with the image
 * alternating between two rep frames; a stop clip then moves to the next exercise. After the sixth
 * exercise a set-complete clip either ends the day or starts a rest countdown driven by a Handler.
 * A button press after the countdown starts the next set. All listeners share mSoundPlayer, the
 * set, exercise and rep counters, mRestCounter and frameSwitch.
 */
package com.veltatia.workout.tablet.activities;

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
import com.veltatia.workout.views.FontButton;
import com.veltatia.workout.views.GifView;
import com.flurry.android.FlurryAgent;
import com.norvovik.ads.AdsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class NewExerciseActivity extends BaseActivity
{
	private enum States
	{
		SetCountDown,
		RestCountDown,
		Finished
	}
	
	private static final int REST_TIME = 5;
	
	// Workout view
	private TextView mSetsText;
	private TextView mRepsText;
	private TextView mExText;
	private GifView mExerciseImage;
	private int mSetsCount;
	private int mRepCount;
	private int mTimerCount;
	private int mExerciseCount;
	/**
	 * Set by pause() and cleared by resume(); the rest tick task stops rescheduling itself while
	 * this is true.
	 */
	private boolean mPaused;          // Is the workout paused?
	private long mStartTime;
	private MediaPlayer mMediaPlayer;
	/**
	 * Shared by every listener: getMediaPlayer releases the previous player and stores the new one
	 * here, so at most one voice clip exists at a time.
	 */
	private MediaPlayer mSoundPlayer; // object for voice sound
	private Button mButton;
	
	// Handler for the rest countdown.
	private Handler mHandler = new Handler();
	/**
	 * -1 means no rest is running, a positive value is the seconds left, and 0 means the rest is
	 * over and the button press that starts the next set has not happened yet.
	 */
	private int mRestCounter = -1;
	
	// exercises from main GlobalConfig
	ArrayList<ExerciseInfo> mExercises;
	
	/**
	 * Alternates the rep image between frame 1 and frame 2 on each count; shared by the exercise,
	 * count and switch listeners so the alternation carries across them.
	 */
	private boolean frameSwitch = true;

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Display the given layout.
        setContentView(R.layout.exercise_new);
        // Records an analytics event for the workout start.
        FlurryAgent.logEvent("Starting workout with new workout screen");
        // Keeps the display awake, since the workout advances by audio alone without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Add the ads if the user hasn't paid.
        LinearLayout layout = (LinearLayout)findViewById(R.id.exercise_layout_root);
        // Ads are shown only when the billing observer reports the user has not paid.
        if (!GlobalConfig.billingObserver.getPaid())
        	AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);
        
        // Save the exercises.
        mExercises = GlobalConfig.exercises;
        
        // Setup the button.
        mButton = (Button)findViewById(R.id.exercise_button);
        mButton.setText(R.string.exercise_pause);
        // The click does different things depending on mRestCounter. While the rest is counting
        // down, it posts or removes the tick task and then falls through to toggle pause. At zero
        // it starts the next set and returns without toggling. With no rest running, it only
        // toggles.
        mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// If still in rest time.
				if (mRestCounter > 0)
				{
					// When paused, the tick is posted here and resume() below removes and reposts
					// it, so exactly one tick stays pending.
					if (mPaused)
						mHandler.post(mUpdateTimeTask);
					else
						mHandler.removeCallbacks(mUpdateTimeTask);
				}
				// If finished rest time.
				else if (mRestCounter == 0)
				{
					incrementSet();
					mRestCounter = -1;
					// Called directly with null, not by a player, to announce the new set; the
					// announcement's listener then restarts the exercise sequence.
					endRestListener.onCompletion(null);
					// After the last set the label stays as it is, because the day is ending.
					if (mSetsCount <= GlobalConfig.days.get(GlobalConfig.realDay - 1).sets)
						mButton.setText(getResources().getString(R.string.exercise_pause));
					return;
				}
				
				// Toggle between paused and resumed.
				if (mPaused)
				{
					NewExerciseActivity.this.resume();
				}
				else
				{
					NewExerciseActivity.this.pause();
				}
			}
		});
        
        FontButton b = (FontButton)findViewById(R.id.exercise_back);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
        
        // Counters are 1-based; realDay is also 1-based, so the day's data and reps lists are read
        // at index minus one.
        mSetsCount = 1;
        mExerciseCount = 1;
        // Reps for the first exercise of today's routine; for example, if reps holds 10 first, the
        // label reads the reps label followed by 10.
        mRepCount = GlobalConfig.days.get(GlobalConfig.realDay - 1).reps.get(mExerciseCount - 1);
        
        // Setup the view
        mSetsText = (TextView)findViewById(R.id.exercise_sets);
        mSetsText.setText(getResources().getString(R.string.exercise_sets) + " " + mSetsCount + " " + getResources().getString(R.string.sets_of) + " " +  GlobalConfig.days.get(GlobalConfig.realDay - 1).sets);
        mRepsText = (TextView)findViewById(R.id.exercise_reps);
        mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
        mExText = (TextView)findViewById(R.id.exercise_exs);
        mExerciseImage = (GifView)findViewById(R.id.exercise_gif);
        setExerciseImage(true); 
        
        // Play first sound.
        mSoundPlayer = getMediaPlayer(R.raw.set1, endSetListener);
        mSoundPlayer.start();
	}
    
    /*
     * Remove callbacks.
     */
    public void onDestroy()
	{
    	// Removes any pending rest tick so it cannot run after the activity is gone.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	if (mSoundPlayer != null)
    		mSoundPlayer.release();
		super.onDestroy();
    }
    
    /*
     * When paused.
     */
    protected void onPause()
    {
    	super.onPause();
    	pause();
    }
    
    /**
     * When resumed.
     */
    protected void onResume()
    {
		super.onResume();
    	resume();
    }
    
    /**
     * Back presses are only logged here; the default handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			FlurryAgent.logEvent("Back to home from workout without completing");
		}
		return super.onKeyDown(keyCode, msg);
	}
	
    /**
     * Pause the workout.
     */
	protected void pause()
	{
		mButton.setText(R.string.exercise_resume);
		FlurryAgent.logEvent("Workout Paused");
		mPaused = true;
		// Pause the voice playback
		mSoundPlayer.pause();
	}
	
	/**
	 * Resume the workout.
	 */
	protected void resume()
	{
		mButton.setText(R.string.exercise_pause);
		FlurryAgent.logEvent("Workout Resumed");
		mPaused = false;
		// Audio is restarted only outside a rest. During a rest the tick task keeps time; it
		// returned without reposting while paused, so it is posted again here, once: a tick still
		// pending is removed first.
		if (mRestCounter < 0)
			mSoundPlayer.start();
		else if (mRestCounter > 0)
		{
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.post(mUpdateTimeTask);
		}
	}
	
	/*
	 * Increment the set number on the screen.
	 */
	private void incrementSet()
	{
		mSetsCount++;
		// The label only changes while the count is within the day's set total.
		if (mSetsCount <= GlobalConfig.days.get(GlobalConfig.realDay - 1).sets)
			mSetsText.setText(getResources().getString(R.string.exercise_sets) + " " + mSetsCount + " " + getResources().getString(R.string.sets_of) + " " +  GlobalConfig.days.get(GlobalConfig.realDay - 1).sets);
	}
	
	/*
	 * Get the next exercise.
	 */
	private void incrementExercise()
	{
		// Called before the increment, with minusOne false, so the image index equals the old
		// 1-based count, which is the next exercise's 0-based index. For example, going from
		// exercise 2 to 3 reads mExercises.get(2).
		setExerciseImage(false);
		mExerciseCount++;
		mExText.setText(getResources().getString(R.string.exercise_ex) + " " + mExerciseCount);		
	}
	
	/*
	 * Decrement the rep count number on the screen.
	 */
	private void decrementRep()
	{
		mRepCount--;
		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
	}
	
	/**
	 * Only one voice player exists at a time, so the previous one is released before it is
	 * replaced. If a voice file is missing or fails to load, the exception is printed and the
	 * bundled clip is returned instead, with its listener set.
	 */
	private MediaPlayer getMediaPlayer(int resID, final MediaPlayer.OnCompletionListener listener) 
	{ 
		if (null != mSoundPlayer) 
		{ 
			mSoundPlayer.release(); 
		} 
		mSoundPlayer = null;
		mSoundPlayer = new MediaPlayer(); 
		boolean prepared = false;
		try
		{
			// A value other than -1 selects voice files on external storage; otherwise the clip is
			// read from the app's raw resources.
			if (GlobalConfig.ttsLocale != -1)
			{
				String path = getResourcePath(this, resID);
				mSoundPlayer.setDataSource(path);
			}
			else
			{
				AssetFileDescriptor afd = getResources().openRawResourceFd(resID);
				mSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				// The descriptor can be closed once the data source is set, because the player
				// keeps its own reference.
				afd.close();
			}
			mSoundPlayer.prepare();
			prepared = true;
		}
		catch (IllegalArgumentException e)  			{e.printStackTrace();}
		catch (IllegalStateException e) 				{e.printStackTrace();}
		catch (IOException e) 							{e.printStackTrace();}
		if (!prepared && GlobalConfig.ttsLocale != -1)
		{
			mSoundPlayer.release();
			mSoundPlayer = MediaPlayer.create(this, resID);
		}

		if (null != listener) 
		{ 
			mSoundPlayer.setOnCompletionListener(listener); 
		} 

		return mSoundPlayer; 
	}
	
	public static String getResourcePath(Context c, int resID)
	{
		// getResourceName returns "package:type/entry", and splitting on "/" keeps the entry name.
		// For example, R.raw.set1 becomes set1, giving the external storage path followed by
		// /Workout/Voices/set1.wav.
		String resource = c.getResources().getResourceName(resID).split("/")[1];
		String path = Environment.getExternalStorageDirectory().getPath() + "/Workout/Voices/" + resource + ".wav";
		
		return path;
	}
	
	/**
	 * Rest countdown, posted by endRelaxListener. Its first run loads GlobalConfig.restTime, and
	 * later runs count down once per second, for example 60, 59, …, 0. At 0 it plays the
	 * end-of-rest clip and does not repost, so the next set waits for the button.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (!mPaused)
			{
				if (mRestCounter == -1)
				{
					mRestCounter = GlobalConfig.restTime;
					mButton.setText(mRestCounter + "");
					mHandler.postDelayed(this, 1000);
				}
				else if (mRestCounter > 0)
				{
					mRestCounter--;
					mButton.setText(mRestCounter + "");
					mHandler.postDelayed(this, 1000);
				}
				else
				{
					// A null listener ends the chain here until the button press calls
					// endRestListener.
					mSoundPlayer = getMediaPlayer(R.raw.finishedrest, null);
					mSoundPlayer.start();
					mButton.setText(getResources().getString(R.string.exercise_next_set));
				}
			}
		}
	};
	
	private OnCompletionListener endRestListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Only set numbers 2 and 3 have announcement clips; each one hands over to
        	// endSetListener.
        	switch (mSetsCount)
    		{
    			case 2:
    				mSoundPlayer = getMediaPlayer(R.raw.set2, endSetListener);
    				mSoundPlayer.start();
    				break;
    			case 3:
    				mSoundPlayer = getMediaPlayer(R.raw.set3, endSetListener);
    				mSoundPlayer.start();
    				break;
    		}
        }
    };
	private OnCompletionListener endSetListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Starts every set at exercise 1: the exercise counter, image, label and reps are all
        	// reset to the first exercise's values.
        	mSoundPlayer = getMediaPlayer(R.raw.exercise1, endExListener);
        	mSoundPlayer.start();
        	
        	mExerciseCount = 1;
        	setExerciseImage(true);
        	mExText.setText(getResources().getString(R.string.exercise_ex) + " " + mExerciseCount);
        	mRepCount = GlobalConfig.days.get(GlobalConfig.realDay - 1).reps.get(mExerciseCount - 1);
    		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
        }
    };
    
    /**
     * Runs after an exercise announcement. It shows the next rep frame and then plays the count
     * clip, whose end is handled by mEnd123Listener.
     */
    private OnCompletionListener endExListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	if (frameSwitch)
        	{
        		frameSwitch = !frameSwitch;
        		mExerciseImage.setFrame(1);
        	}
        	else
        	{
        		frameSwitch = !frameSwitch;
        		mExerciseImage.setFrame(2);
        	}
        	mSoundPlayer = getMediaPlayer(R.raw.a123, mEnd123Listener);
        	mSoundPlayer.start();
        }
    };
    
    /**
     * Runs after each count. With reps left it plays a switch clip and then counts again; at the
     * last rep it plays stop. The rep counter drops after each count. For 3 reps, counts end with
     * 3, 2 and 1 remaining: the first two lead to another count and the third leads to stop.
     */
    private OnCompletionListener mEnd123Listener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Returns the image to the rest frame between counts.
        	mExerciseImage.setFrame(0);
        	if (mRepCount > 1)
        	{
        		// Exercise 5 skips the switch clip: the finished count player is started again,
        		// and its listener is still this one, so the count repeats.
        		if (mExerciseCount != 5)
        		{
        			mSoundPlayer = getMediaPlayer(R.raw.sswitch, mEndSwitchListener);
        		}
        		else
        		{
        			// No switch cue here: replay the count on the current player.
        			if (frameSwitch)
        			{
                		frameSwitch = !frameSwitch;
                		mExerciseImage.setFrame(1);
                	}
                	else
                	{
                		frameSwitch = !frameSwitch;
                		mExerciseImage.setFrame(2);
                	}
        		}
            	mSoundPlayer.start();
        	}
        	else
        	{
        		mSoundPlayer = getMediaPlayer(R.raw.stop, endStopListener);
        		mSoundPlayer.start();
        	}
        	decrementRep();
        }
    };
    
    /**
     * Runs after the switch clip: it flips the rep frame and plays the count again, which returns
     * control to mEnd123Listener.
     */
    private OnCompletionListener mEndSwitchListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	if (frameSwitch)
        	{
        		frameSwitch = !frameSwitch;
        		mExerciseImage.setFrame(1);
        	}
        	else
        	{
        		frameSwitch = !frameSwitch;
        		mExerciseImage.setFrame(2);
        	}
        	
        	mSoundPlayer = getMediaPlayer(R.raw.a123, mEnd123Listener);
        	mSoundPlayer.start();
        }
    };
    
    private OnCompletionListener endStopListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	GlobalConfig.log("Stop");
        	// Exercises are numbered 1 to 6, so while the counter is below 6 the reps at the
        	// 0-based index mExerciseCount belong to the next exercise; for example, after
        	// exercise 1, reps.get(1).
        	if (mExerciseCount < 6)
        	{
        		mRepCount = GlobalConfig.days.get(GlobalConfig.realDay - 1).reps.get(mExerciseCount);
	    		mRepsText.setText(getResources().getString(R.string.exercise_reps) + " " + mRepCount);
        	}
        	// Exercises 1 to 5 announce the following exercise and advance the counter. After
        	// exercise 6, a set-complete clip chosen by set number plays; sets other than 2 and 3
        	// use the first clip.
        	switch (mExerciseCount)
        	{
        		case 1:
        			mSoundPlayer = getMediaPlayer(R.raw.exercise2, endExListener);
        			mSoundPlayer.start();
        	        incrementExercise();
        			break;
        		case 2:
        			mSoundPlayer = getMediaPlayer(R.raw.exercise3, endExListener);
        			mSoundPlayer.start();
        	        incrementExercise();
        			break;
        		case 3:
        			mSoundPlayer = getMediaPlayer(R.raw.exercise4, endExListener);
        			mSoundPlayer.start();
        	        incrementExercise();
        			break;
        		case 4:
        			mSoundPlayer = getMediaPlayer(R.raw.exercise5, endExListener);
        			mSoundPlayer.start();
        	        incrementExercise();
        			break;
        		case 5:
        			mSoundPlayer = getMediaPlayer(R.raw.exercise6, endExListener);
        			mSoundPlayer.start();
        	        incrementExercise();
        			break;
        		default:
        			switch (mSetsCount)
            		{
	        			case 2:
	        				mSoundPlayer = getMediaPlayer(R.raw.set_comp_2, endSetCompListener);
	        				mSoundPlayer.start();
	        				break;
	        			case 3:
	        				mSoundPlayer = getMediaPlayer(R.raw.set_comp_3, endSetCompListener);
	        				mSoundPlayer.start();
	        				break;
	        			default:
	        				mSoundPlayer = getMediaPlayer(R.raw.set_comp_1, endSetCompListener);
	        				mSoundPlayer.start();
	        				break;
            		}
        	}
        }
    };
    
    /**
     * Decides whether the day is over by comparing the finished set with the day's set total.
     */
    private OnCompletionListener endSetCompListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	GlobalConfig.log("End Set");
        	// If finished the day's routine.
        	if (mSetsCount == GlobalConfig.days.get(GlobalConfig.realDay - 1).sets)
        	{
        		mSoundPlayer = getMediaPlayer(R.raw.you_have_completed_todays_workout, endFinishedRoutineListener);
        		mSoundPlayer.start();
        	}
        	else
        	{
        		mSoundPlayer = getMediaPlayer(R.raw.relax_for_60_sec, endRelaxListener);
        		mSoundPlayer.start();
        	}
        }
    };
    
    private OnCompletionListener endRelaxListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Starts the rest countdown only after the relax clip has finished.
        	mHandler.post(mUpdateTimeTask);
        }
    };
    
    private OnCompletionListener endFinishedRoutineListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// Opens the end message screen and advances the saved day before closing the workout.
        	Intent i = new Intent(getApplicationContext(), PictureMessageActivity.class);
        	i.putExtra("Marker", PictureMessageActivity.END);
        	startActivity(i);
        	GlobalConfig.incrementDay(NewExerciseActivity.this);
        	finish();
        }
    };
    
    /**
     * minusOne true shows the current exercise, at index count minus 1. The GIF is loaded with a
     * rest image and two rep images, does not loop, and starts on frame 0, the rest image.
     */
    private void setExerciseImage(boolean minusOne)
    {
    	int mod = 0;
    	if (minusOne)
    		mod = 1;
    	mExerciseImage.init(false, mExercises.get(mExerciseCount - mod).imageRest, mExercises.get(mExerciseCount - mod).imageRep1, mExercises.get(mExerciseCount - mod).imageRep2);
		mExerciseImage.setLoop(false);
		mExerciseImage.setFrame(0);
		mExerciseImage.setBackgroundColor(Color.TRANSPARENT);
    }
}
