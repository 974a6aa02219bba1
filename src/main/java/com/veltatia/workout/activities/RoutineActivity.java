/*
 * Shows the pre-workout routine screen: a ViewPager of titled pages with a title indicator, a
 * prepared start sound, and a next button that starts the workout. The first tap schedules the
 * reminder alarm and plays the sound; only once the sound completes (or at once when there is no
 * player) does it open the next screen and finish. The "started" flag and the player field are
 * shared between onCreate's listener, onDestroy and the completion callback, and the target screen
 * depends on GlobalConfig's billing state and current day.
 */
package com.veltatia.workout.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.veltatia.workout.EasyDialogs;
import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.adapters.RoutineFragmentAdapterTab;
import com.veltatia.workout.views.GifView;
import com.flurry.android.FlurryAgent;
import com.norvovik.ads.AdsUtils;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class RoutineActivity extends BaseFragmentActivity {
	
	private ListView exerciseList;
	/**
	 * Set on the first tap so further taps, including those made while the sound is still playing,
	 * do nothing.
	 */
	private boolean started = false;
	/** The start sound; released at destroy too, for a screen left before it has played. */
	private MediaPlayer player;
	
	/**
	 * Dialog id handled by onCreateDialog; id 999 there gives a progress dialog instead.
	 */
	public static final int DIALOG_TOC = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.routine);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		FragmentPagerAdapter adapter = null;
		LinearLayout layout = (LinearLayout)findViewById(R.id.routine_layout_root);
		
		// Both branches build the same adapter from the same title array; the "Tab" extra only
		// hides the next button and skips the background and ads.
		if(getIntent().getBooleanExtra("Tab", false)) {
						
			Button b = (Button)this.findViewById(R.id.routine_next_button);
			b.setVisibility(View.GONE);
			final String[] TITLES = this.getResources().getStringArray(R.array.routine_titiles);
			adapter = new RoutineFragmentAdapterTab(getSupportFragmentManager(), TITLES);
			
		} else {
			
			layout.setBackgroundResource(R.drawable.background);
			
			 // Ads are shown only while the billing observer reports the user as unpaid.
			 if(!GlobalConfig.billingObserver.getPaid()) {
						
				AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);
				
			}
			final String[] TITLES = this.getResources().getStringArray(R.array.routine_titiles);
			
			adapter = new RoutineFragmentAdapterTab(getSupportFragmentManager(), TITLES);
			
		}		
		
		ViewPager pager = (ViewPager) layout.findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		TitlePageIndicator indicator = (TitlePageIndicator)layout.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		// A ttsLocale of -1 plays the bundled resource directly. Any other value loads it by path
		// and prepares synchronously, logging any exception and then falling back to the bundled
		// resource.
		if(GlobalConfig.ttsLocale == -1) {
			player = MediaPlayer.create(getApplicationContext(), R.raw.lets_start_the_workout);			
		} else {
			player = new MediaPlayer();
			boolean prepared = false;
			try {
				player.setDataSource(NewExerciseActivity.getResourcePath(RoutineActivity.this, R.raw.lets_start_the_workout));
				player.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(!prepared) {
				player.release();
				player = MediaPlayer.create(getApplicationContext(), R.raw.lets_start_the_workout);
			}
		}

        // In "Tab" mode this button is GONE, so the listener is set but cannot be tapped.
        Button next = (Button)findViewById(R.id.routine_next_button);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(!started) {
					started = true;
					FlurryAgent.logEvent("Continue from routine list");
					GlobalConfig.setReminderAlarm(RoutineActivity.this);
					
		  			// MediaPlayer.create returns null when it cannot build a player, and then
		  			// navigation happens immediately with no sound.
		  			if(player != null) {
		  				player.start();
		  				// Navigation waits until the sound has finished, and the player is
		  				// released there.
		  				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		  								  					
							public void onCompletion(MediaPlayer mp) {
								
								mp.release();
								// Unpaid users from day 10 on go to ExerciseActivity; e.g. unpaid
								// on day 10 gives ExerciseActivity, while unpaid on day 9 or paid
								// on day 12 gives NewExerciseActivity.
								if(!GlobalConfig.billingObserver.getPaid() && GlobalConfig.day >= 10) {
				      		    	startActivity(new Intent(getApplicationContext(), ExerciseActivity.class));
				      		    	finish();	
				      		    } else {
				      		    	startActivity(new Intent(getApplicationContext(), NewExerciseActivity.class));
				      		    	finish();
				      		    } 
							}
		  				});
		  				
		  			} else {
		  			
		  				// Same choice of screen as the completion callback, made at once because
		  				// there is no sound to wait for.
		  				if(!GlobalConfig.billingObserver.getPaid() && GlobalConfig.day >= 10) {
			      		    startActivity(new Intent(getApplicationContext(), ExerciseActivity.class));
			      		    finish();	
			      		} else {
			      		    startActivity(new Intent(getApplicationContext(), NewExerciseActivity.class));
			      		    finish();
			      		} 	
		  			}
				}
			}
		});
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the sound of a screen left before it played; one already released after it
		// played may be released again.
		if(player != null)
			player.release();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch(id) {
	    case DIALOG_TOC:
	        AlertDialog.Builder builder = new AlertDialog.Builder(RoutineActivity.this);
	        // GlobalConfig.exercises must hold at least one entry; with 5 exercises the dialog
	        // lists 4 labels numbered 1 to 4, and picking the second (which = 1) selects row 2,
	        // skipping the description row at position 0.
	        String[] list = new String[GlobalConfig.exercises.size()-1];
	        for(int i=0; i<list.length; i++) {
	        	list[i] = getResources().getString(R.string.other_exercise)+" "+(i+1);
	        }
	        builder.setItems(list, new Dialog.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					exerciseList.setSelection(which+1);
					exerciseList.setSelected(false);
					dialog.dismiss();
					
				}
			});
	        builder.setTitle(getResources().getString(R.string.other_select_exercise));
	       
	        dialog = builder.create();
	        break;                        
       	case 999:
            // Progress dialog with an empty message.
            dialog = EasyDialogs.createProgressDialog(RoutineActivity.this, "");
            break;  
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is only logged here; super still performs the normal back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		    FlurryAgent.logEvent("Back to home from pre-workout routine list");
		
		return super.onKeyDown(keyCode, event);
	}
		
/**
 * Row 0 is always a fixed description row from its own layout, so the item at index 0 is never
 * drawn; every other row shows the exercise at the same index, and each call inflates a new view
 * without reusing convertView.
 */
private class ExerciseAdapter extends ArrayAdapter<ExerciseInfo> {
    	
    	private ArrayList<ExerciseInfo> mitems;

        public ExerciseAdapter(Context context, int textViewResourceId, ArrayList<ExerciseInfo> items) {
                super(context, textViewResourceId, items);
                this.mitems = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	View v = null;
        	
        	if(position == 0) { 
        		
        		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.routine_exercise_about_item, parent, false);
                TextView t = (TextView)v.findViewById(R.id.routine_description);
        		t.setText(R.string.routine_description);
        		
        	} else {
        		
        		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.routine_exercise_item, parent, false);
                TextView t = (TextView)v.findViewById(R.id.routine_exercise_description);
        		t.setText(mitems.get(position).description);
        		
        		GifView anim = (GifView)v.findViewById(R.id.routine_exercise_gif);
        		// The animation cycles four frames, with the rest image placed before each of the
        		// two rep images.
        		anim.init(true, mitems.get(position).imageRest, mitems.get(position).imageRep1, mitems.get(position).imageRest, mitems.get(position).imageRep2);	
        		anim.setBackgroundColor(Color.TRANSPARENT);
        		
        	}

            return v;
        }
	}
}
