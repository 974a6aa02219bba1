/*
 * Runs one day's workout. It lists each exercise with its animation and the current day's rep
 * count, and drives a single button through the sets. The button starts a set, ends it to begin a
 * rest countdown that ticks once a second on mHandler, and after the last rest becomes a finish
 * button that advances the day. started, finished, setsCount and timerCount are shared by the
 * click handler, the countdown runnable and finishRest.
 */
package com.veltatia.workout.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.veltatia.workout.views.GifView;
import com.norvovik.ads.AdsUtils;

import java.util.ArrayList;

/* Exercise screen, with image sequences for each exercise and a rest timer between sets.
 */
public class ExerciseActivity extends BaseActivity
{
	/**
	 * Created with the activity, so countdown ticks run on the same thread as the click handlers.
	 */
	private Handler mHandler = new Handler();
	
	private long mStartTime;
	private boolean started = false;
	private boolean finished = false;
	ExerciseAdapter mAdapter;
	private ListView mExerciseList;
	private Button mButton;
	private int timerCount;
	/**
	 * Counts the sets begun: 1 after the first tap, then raised by finishRest after each rest.
	 */
	private int setsCount;
	private TextView setsText;
	
	private MediaPlayer mMediaPlayer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.exercise);
        
        // Keeps the display on while the screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.exercise_layout_root);
        
        if (GlobalConfig.billingObserver.getPaid() == false)
        	AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);        
        
        mAdapter = new ExerciseAdapter(getApplicationContext(), 0, GlobalConfig.exercises);
        mExerciseList = (ListView)findViewById(R.id.exercise_list);
        mExerciseList.setItemsCanFocus(false);
        mExerciseList.setDivider(null);
        mExerciseList.setDividerHeight(10);
        mExerciseList.setAdapter(mAdapter);
        
        mButton = (Button)findViewById(R.id.exercise_button);
        mButton.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// After the first tap started stays true, so every later tap until finished ends a
        		// set and starts a rest.
        		if (finished)
        		{
        			Intent i = new Intent(ExerciseActivity.this, PictureMessageActivity.class);
	    			i.putExtra("Marker", PictureMessageActivity.END);
	    			ExerciseActivity.this.startActivity(i);
	    			
        			// The day is advanced only here, after every set is done.
        			GlobalConfig.incrementDay(getApplicationContext());

        			finish();
        		}
        		else
        		{
		        	if (started == true)
		        	{
		        		finishExercise();
		        	}
		        	else
		        	{
		        		started = true;
		        		
		        		setsCount++;
		        		mButton.setText(getResources().getString(R.string.other_stop));
		        		// realDay is 1-based, so realDay-1 indexes days.
		        		setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of " +
		        	           GlobalConfig.days.get(GlobalConfig.realDay-1).sets);
		        	}
        		}
        	}
        	
        });
        
        setsCount = 0;
        setsText = (TextView)findViewById(R.id.exercise_sets);
        setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of " +
        			     GlobalConfig.days.get(GlobalConfig.realDay-1).sets);
        
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.finishedrest);        
    }
    
    @Override
    public void onDestroy()
    {
    	// Removes pending countdown ticks so none run after the activity is gone.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	// MediaPlayer.create gives null when the sound can't be prepared.
    	if (mMediaPlayer != null)
    		mMediaPlayer.release();
    	
    	super.onDestroy();    	
    }

	private Runnable mUpdateTimeTask = new Runnable() 
	{
	   public void run() 
	   {
	       // With restTime 3 the button shows 3 at once, then 2 and 1 on the next two ticks, and
	       // on the third tick timerCount reaches 0 and finishRest runs, about 3 seconds in all; a
	       // restTime of 1 or less ends rest on the first tick.
	       timerCount--;
	     
	       if (timerCount > 0)
	       {
	    	   mButton.setText("" + timerCount);
	    	   mHandler.postDelayed(this, 1000);
	       }
	       else
	       {
	    	   finishRest();
	       }
	   }
	};

	private void finishExercise()
    {
		// The button can't be clicked during rest, so no set starts mid-countdown.
		mButton.setClickable(false);
		setsText.setText(getResources().getString(R.string.exercise_sets) + " " + setsCount + " of " +        				  
		    	           GlobalConfig.days.get(GlobalConfig.realDay-1).sets);
		
		timerCount = GlobalConfig.restTime;
		mButton.setText("" + timerCount);
		
		mStartTime = System.currentTimeMillis();
		// Removing first keeps at most one countdown queued.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);
    }
    
    private void finishRest()
    {
    	mMediaPlayer.start();
    	
    	mButton.setClickable(true);
    	
    	// With 3 sets, the first rest ends with setsCount 1 and the second with 2; after the third
    	// rest setsCount equals 3, so the button turns into finish and setsCount then becomes 4.
    	if (setsCount == GlobalConfig.days.get(GlobalConfig.realDay-1).sets)
    	{
    		mButton.setText(this.getResources().getString(R.string.other_finish));
    		finished = true;
    	}
    	else
    	{
    		mButton.setText(this.getResources().getString(R.string.other_stop));
    	}
    	
    	setsCount++;
    }
    
    private class ExerciseAdapter extends ArrayAdapter<ExerciseInfo> 
	{
    	private ArrayList<ExerciseInfo> mitems;
    	
        public ExerciseAdapter(Context context, int textViewResourceId, ArrayList<ExerciseInfo> items) 
        {
                super(context, textViewResourceId, items);
                // The same list passed to super, kept for direct lookups in getView.
                mitems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;

                // Recycled rows are reused, and only their texts and animation are reset.
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.exercise_list_item, null, false);
                }

                TextView tv = (TextView) v.findViewById(R.id.exercise_name);
                tv.setText(getResources().getString(R.string.other_exercise) + " " + (position+1));
                
                TextView t = (TextView)v.findViewById(R.id.exercise_reps);
                // Reps come from the current day's list at the exercise's own index, so that list
                // needs an entry for each exercise shown.
                t.setText(getResources().getString(R.string.exercise_reps) + " " +
                		  GlobalConfig.days.get(GlobalConfig.realDay-1).reps.get(position));

                GifView anim = (GifView) v.findViewById(R.id.exercise_gif);
            	// Frames are passed as rest, first rep, rest, second rep.
            	anim.init(true, mitems.get(position).imageRest, mitems.get(position).imageRep1,
            					mitems.get(position).imageRest, mitems.get(position).imageRep2);
                anim.setBackgroundColor(Color.TRANSPARENT);
                
                return v;
        }
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		boolean result = true;
		
        // Volume keys change the music stream with on-screen UI and a feedback sound and are
        // consumed; other keys get the default handling.
        switch (keyCode)
        {            
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
	        {                  
	            AudioManager man = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
	            man.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
	            		AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	        }
	        break;
	        
        	case KeyEvent.KEYCODE_VOLUME_UP:
	        {                  
	            AudioManager man = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
	            man.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
	            		AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	        }
	        break;	        	
	        
	        default:	        
	        	result = super.onKeyDown(keyCode, event);
	        	break;        
        }
        
        return result;
	}    
}
