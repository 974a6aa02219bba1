/*
 * Shows the pre-workout routine screen: a pager of routine pages with eight jump tiles, a Continue
 * button that plays a start sound and then opens an exercise screen, and upgrade and ad handling
 * for unpaid users. Swipes reach updateArrows through the page listener and tile taps call it
 * directly, so the arrow indicator follows both kinds of navigation. The fields player, adLayout,
 * started and upgrading are shared between the click listeners, the lifecycle methods and the
 * purchase callback. Paid state is read from GlobalConfig.billingObserver at create and at every
 * resume to add or remove the ad view, and a finished purchase sets it to paid and drops the ad.
 */
package com.veltatia.workout.tablet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatia.workout.EasyDialogs;
import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.adapters.RoutineFragmentAdapterTab;
import com.veltatia.workout.iab.IabHelper;
import com.veltatia.workout.iab.IabResult;
import com.veltatia.workout.iab.Purchase;
import com.veltatia.workout.views.GifView;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.norvovik.ads.AdsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RoutineActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Dialog id handled by onCreateDialog to build the exercise chooser; the other id handled
     * there is 999, a progress dialog.
     */
    public static final int DIALOG_TOC = 0;
    private ListView exerciseList;

    /**
     * Set on the first Continue tap, so later taps do nothing while the start sound plays and
     * before the next screen opens.
     */
    private boolean started = false;
    /**
     * True from the moment launchPurchaseFlow returns until its finish callback runs; the upgrade
     * dialog reads it through isUpgrading to avoid starting a second flow.
     */
    private boolean upgrading = false;

    private RoutineFragmentAdapterTab mAdapter;
    private ViewPager mPager;
    /**
     * The ad view returned by AdsUtils.showAds, or null when no ad is shown; onResume and the
     * purchase callback detach it and set it back to null.
     */
    private AdView adLayout;
    //the start sound; released at destroy too, for a screen left before it has played
    private MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routine);

        //keep the device awake during workouts
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.routine_layout_root);

        //pager adapter with the routine titles
        String[] titles = getResources().getStringArray(R.array.routine_titiles);
        mAdapter = new RoutineFragmentAdapterTab(getSupportFragmentManager(), titles);

        //show ads for free users
        if (GlobalConfig.billingObserver.getPaid() == false)
            adLayout = AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);

        //set up the view pager, keeping the arrows in sync with the page
        mPager = (ViewPager)layout.findViewById(R.id.viewpager);
        mPager.setAdapter(mAdapter);
        // Only onPageSelected acts; it runs when a swipe or setCurrentItem changes the page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateArrows(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

        //Prepare the "let's start the workout" sound for the selected voice; a voice file that is
        //missing or fails to load falls back to the bundled sound
        if (GlobalConfig.ttsLocale == -1) {
        	player = MediaPlayer.create(getApplicationContext(), R.raw.lets_start_the_workout);
        }
        else {
        	player = new MediaPlayer();
        	boolean prepared = false;

        	try{
        		// prepare() is synchronous, so the player is ready before Continue can be tapped.
        		player.setDataSource(NewExerciseActivity.getResourcePath(this, R.raw.lets_start_the_workout));
        		player.prepare();
        		prepared = true;
        	}
        	catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	}
        	catch (IllegalStateException e) {
        		e.printStackTrace();
        	}
        	catch (Resources.NotFoundException e) {
        		e.printStackTrace();
        	}
        	catch (IOException e) {
        		e.printStackTrace();
        	}
        	// The half-set-up player is released before being replaced so its native resources are
        	// not held.
        	if (!prepared) {
        		player.release();
        		player = MediaPlayer.create(getApplicationContext(), R.raw.lets_start_the_workout);
        	}
        }
        
        // All eight tiles share this activity's onClick, which maps each view id to a page index
        // from 0 to 7.
        RelativeLayout exerciseJump0 = (RelativeLayout)findViewById(R.id.exercise_jump_0);
        exerciseJump0.setOnClickListener(this);
        RelativeLayout exerciseJump1 = (RelativeLayout)findViewById(R.id.exercise_jump_1);
        exerciseJump1.setOnClickListener(this);
        RelativeLayout exerciseJump2 = (RelativeLayout)findViewById(R.id.exercise_jump_2);
        exerciseJump2.setOnClickListener(this);
        RelativeLayout exerciseJump3 = (RelativeLayout)findViewById(R.id.exercise_jump_3);
        exerciseJump3.setOnClickListener(this);
        RelativeLayout exerciseJump4 = (RelativeLayout)findViewById(R.id.exercise_jump_4);
        exerciseJump4.setOnClickListener(this);
        RelativeLayout exerciseJump5 = (RelativeLayout)findViewById(R.id.exercise_jump_5);
        exerciseJump5.setOnClickListener(this);
        RelativeLayout exerciseJump6 = (RelativeLayout)findViewById(R.id.exercise_jump_6);
        exerciseJump6.setOnClickListener(this);
        RelativeLayout exerciseJump7 = (RelativeLayout)findViewById(R.id.exercise_jump_7);
        exerciseJump7.setOnClickListener(this);
        
        // Marks the first page at startup, since the pager starts on page 0 and does not fire
        // onPageSelected for that first page.
        updateArrows(0);

        //Continue button, starts the workout
        ImageButton next = (ImageButton)findViewById(R.id.routine_next_button);
        // With the "Tab" extra set, Continue is blanked and never gets a listener, so the screen
        // only shows the routine.
        if (getIntent().getBooleanExtra("Tab", false) == true) {
            next.setImageBitmap(null);
            next.setClickable(false);
        }
        else {
	        next.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (started == false) {
	                    started = true;
	                    FlurryAgent.logEvent("Continue from routine list");
	                    // The reminder alarm is set before leaving, whichever exercise screen
	                    // follows.
	                    GlobalConfig.setReminderAlarm(RoutineActivity.this);
	                    // No player means no start sound, so the next screen opens at once.
	                    if (player == null) {
	                        // Unpaid users on day 10 or later get ExerciseActivity and everyone
	                        // else gets NewExerciseActivity; for example, unpaid at day 12 opens
	                        // ExerciseActivity, while paid at day 12 or unpaid at day 9 opens
	                        // NewExerciseActivity.
	                        if ((GlobalConfig.billingObserver.getPaid() == false) && (GlobalConfig.day >= 10)) {
	                            startActivity(new Intent(getApplicationContext(), ExerciseActivity.class));
	                            finish();
	                        }
	                        else {
	                            startActivity(new Intent(getApplicationContext(), NewExerciseActivity.class));
	                            finish();
	                        }
	                    }
	                    else {
	                        // The next screen opens only from the completion listener, so
	                        // navigation waits until the sound has finished.
	                        player.start();
	                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                            public void onCompletion(MediaPlayer mp) {
	                                // The field still refers to this player after this release, so
	                                // onDestroy releases it a second time.
	                                mp.release();

	                                // Same screen choice as the no-sound path above.
	                                if ((GlobalConfig.billingObserver.getPaid() == false) && (GlobalConfig.day >= 10)) {
	                                    startActivity(new Intent(getApplicationContext(), ExerciseActivity.class));
	                                    finish();
	                                }
	                                else {
	                                    startActivity(new Intent(getApplicationContext(), NewExerciseActivity.class));
	                                    finish();
	                                }
	                            }
	                        });
	                    }
	                }
	            }
	        });
        }

        //Home button, closes this activity
        ImageButton home = (ImageButton)findViewById(R.id.routine_home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton upgradeButton = (ImageButton)findViewById(R.id.routine_upgrade);
        // Paid users get a blank, unclickable upgrade button.
        if (GlobalConfig.billingObserver.getPaid() == true) {
            upgradeButton.setImageBitmap(null);
            upgradeButton.setClickable(false);
        }
        else {
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The static DialogActivity.callback is set before the dialog is shown so its
                    // buttons call back into this activity; only the positive choice does
                    // anything.
                    DialogActivity.callback = new DialogActivity.IDialogCallback() {
                        @Override
                        public void onPositive() {
                            FlurryAgent.logEvent("Upgrade to Pro");
                            // Skips the purchase while an earlier flow has not reported back.
                            if (isUpgrading() == false) {
                                purchaseUpgrade();
                            }
                        }

                        @Override
                        public void onNeutral() {
                            
                        }

                        @Override
                        public void onNegative() {
                            
                        }
                    };

                    GlobalConfig.showTabletDialog(RoutineActivity.this, getResources().getString(R.string.other_upgrade_info), "Continue", "Back");
                }
            });
        }

	}
	
	@Override
	public void onClick(View v) {
		// Each tile id maps to one page, reached with a smooth scroll; updateArrows is also called
		// here, and the repeat call from onPageSelected is harmless because it hides every arrow
		// before showing one.
		switch (v.getId()) {
		case R.id.exercise_jump_0:
			mPager.setCurrentItem(0, true);
			updateArrows(0);
			break;
		case R.id.exercise_jump_1:
			mPager.setCurrentItem(1, true);
			updateArrows(1);
			break;
		case R.id.exercise_jump_2:
			mPager.setCurrentItem(2, true);
			updateArrows(2);
			break;
		case R.id.exercise_jump_3:
			mPager.setCurrentItem(3, true);
			updateArrows(3);
			break;
		case R.id.exercise_jump_4:
			mPager.setCurrentItem(4, true);
			updateArrows(4);
			break;
		case R.id.exercise_jump_5:
			mPager.setCurrentItem(5, true);
			updateArrows(5);
			break;
		case R.id.exercise_jump_6:
			mPager.setCurrentItem(6, true);
			updateArrows(6);
			break;
		case R.id.exercise_jump_7:
			mPager.setCurrentItem(7, true);
			updateArrows(7);
			break;
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        //a player already released after it played may be released again
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
    
    /**
     * Re-checks paid state on every resume: a paid user loses any ad still shown, and an unpaid
     * user with no ad gets a new one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (GlobalConfig.billingObserver.getPaid() == true) {
            if (adLayout != null) {
                RelativeLayout layout;
                try {
                    // If the ad's parent is not a RelativeLayout, a DialogActivity message opens
                    // and this resume returns without removing the ad.
                    layout = (RelativeLayout)adLayout.getParent();
                }
                catch(ClassCastException ex){
                    Intent myIntent = new Intent(this, DialogActivity.class);
                    myIntent.putExtra("Text", "Testing message only.\nYou guys have installed this apk on the wrong type of device.\nThis device isn't recognized as being a tablet");
                    myIntent.putExtra("B1", getResources().getString(R.string.other_close));
                    startActivity(myIntent);
                    return;
                }

                // A null parent means the ad is not attached, so adLayout keeps its value.
                if (layout != null) {
                    layout.removeView(adLayout);

                    adLayout = null;
                }
            }
        }
        else {
            if (adLayout == null) {
                RelativeLayout layout;
                try {
                    // Same fallback as above, here for the root layout that receives the new ad.
                    layout = (RelativeLayout)findViewById(R.id.routine_layout_root);
                }
                catch(ClassCastException ex){
                    Intent myIntent = new Intent(this, DialogActivity.class);
                    myIntent.putExtra("Text", "Testing message only.\nYou guys have installed this apk on the wrong type of device.\nThis device isn't recognized as being a tablet");
                    myIntent.putExtra("B1", getResources().getString(R.string.other_close));
                    startActivity(myIntent);
                    return;
                }
                adLayout = AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to iabHelper first; super only sees a result when there is no helper
        // or the helper does not handle it.
        if ((GlobalConfig.iabHelper == null) || (!GlobalConfig.iabHelper.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TOC:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Requires at least one item in GlobalConfig.exercises, since the array is one
                // shorter; with 5 exercises the entries are "Exercise 1" to "Exercise 4".
                String[] tableOfContentsList = new String[GlobalConfig.exercises.size() - 1];
                for (int i = 0; i < tableOfContentsList.length; i++) {
                    tableOfContentsList[i] = getResources().getString(R.string.other_exercise) + " " + (i + 1);
                }
                builder.setItems(tableOfContentsList, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int item) {
                       // Tapped item i selects list row i + 1 because row 0 is the description
                       // row; tapping "Exercise 2" (item 1) selects row 2.
                       exerciseList.setSelection(item + 1);
                       exerciseList.setSelected(false);
                       dialog.dismiss();
                    }
                });
                builder.setTitle(getResources().getString(R.string.other_select_exercise));
                dialog = builder.create();
                break;
            // Progress dialog with an empty message.
            case 999:
                dialog = EasyDialogs.createProgressDialog(this, "");
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is logged, then default handling runs unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FlurryAgent.logEvent("Back to home from pre-workout routine list");
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isUpgrading() {
        return upgrading;
    }
    public void setUpgrading(boolean value) {
        upgrading = value;
    }

    /**
     * Starts an in-app purchase for the upgrade through the shared GlobalConfig.iabHelper, or
     * shows a dialog when billing is not available.
     */
    public void purchaseUpgrade() {
        if (GlobalConfig.iabHelper == null) {
            GlobalConfig.showTabletDialog(this, getResources().getString(R.string.other_billing_null), getResources().getString(R.string.other_close));
        }
        else {
            try {
                // Request code 1 is the code that onActivityResult forwards back to iabHelper for
                // this flow.
                GlobalConfig.iabHelper.launchPurchaseFlow(this, "steel_abs_a6w_pro", 1,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            // Cleared before checking the result, so a failed or cancelled
                            // purchase still allows a new attempt.
                            upgrading = false;

                            if (result.isSuccess()) {
                                GlobalConfig.billingObserver.setPaid(true);

                                if (adLayout != null) {
                                    // The ad's parent is cast to LinearLayout here, while onResume
                                    // casts it to RelativeLayout.
                                    LinearLayout parent = (LinearLayout)adLayout.getParent();
                                    if (parent != null) {
                                        parent.removeView(adLayout);
                                        adLayout = null;
                                    }
                                }
                            }
                            //response 7: item already owned
                            else if (result.getResponse() == 7){
                                GlobalConfig.billingObserver.setPaid(true);

                                if (adLayout != null) {
                                    LinearLayout parent = (LinearLayout)adLayout.getParent();
                                    if (parent != null) {
                                        parent.removeView(adLayout);
                                        adLayout = null;
                                    }
                                }
                            }
                        }
                    }
                );
                // Set only after launchPurchaseFlow returns; if it throws IllegalStateException
                // the flag stays false.
                upgrading = true;
            }
            catch (IllegalStateException e) {
                // Same close-only dialog as the null-helper case, with a different message.
                GlobalConfig.showTabletDialog(this, getResources().getString(R.string.other_billing_null_splash), getResources().getString(R.string.other_close));
            }
        }
    }
    
    /**
     * Hides all eight arrows, then shows the one for the given page; a value outside 0 to 7 leaves
     * every arrow hidden.
     */
    private void updateArrows(int whichToShow) {
		ImageView arrow0 = (ImageView)findViewById(R.id.exercise_arrow_0);
		arrow0.setVisibility(View.INVISIBLE);
		ImageView arrow1 = (ImageView)findViewById(R.id.exercise_arrow_1);
		arrow1.setVisibility(View.INVISIBLE);
		ImageView arrow2 = (ImageView)findViewById(R.id.exercise_arrow_2);
		arrow2.setVisibility(View.INVISIBLE);
		ImageView arrow3 = (ImageView)findViewById(R.id.exercise_arrow_3);
		arrow3.setVisibility(View.INVISIBLE);
		ImageView arrow4 = (ImageView)findViewById(R.id.exercise_arrow_4);
		arrow4.setVisibility(View.INVISIBLE);
		ImageView arrow5 = (ImageView)findViewById(R.id.exercise_arrow_5);
		arrow5.setVisibility(View.INVISIBLE);
		ImageView arrow6 = (ImageView)findViewById(R.id.exercise_arrow_6);
		arrow6.setVisibility(View.INVISIBLE);
		ImageView arrow7 = (ImageView)findViewById(R.id.exercise_arrow_7);
		arrow7.setVisibility(View.INVISIBLE);
		switch (whichToShow) {
		case 0:
			ImageView selected0 = (ImageView)findViewById(R.id.exercise_arrow_0);
			selected0.setVisibility(View.VISIBLE);
			break;
		case 1:
			ImageView selected1 = (ImageView)findViewById(R.id.exercise_arrow_1);
			selected1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ImageView selected2 = (ImageView)findViewById(R.id.exercise_arrow_2);
			selected2.setVisibility(View.VISIBLE);
			break;
		case 3:
			ImageView selected3 = (ImageView)findViewById(R.id.exercise_arrow_3);
			selected3.setVisibility(View.VISIBLE);
			break;
		case 4:
			ImageView selected4 = (ImageView)findViewById(R.id.exercise_arrow_4);
			selected4.setVisibility(View.VISIBLE);
			break;
		case 5:
			ImageView selected5 = (ImageView)findViewById(R.id.exercise_arrow_5);
			selected5.setVisibility(View.VISIBLE);
			break;
		case 6:
			ImageView selected6 = (ImageView)findViewById(R.id.exercise_arrow_6);
			selected6.setVisibility(View.VISIBLE);
			break;
		case 7:
			ImageView selected7 = (ImageView)findViewById(R.id.exercise_arrow_7);
			selected7.setVisibility(View.VISIBLE);
			break;
		}
	}

    /**
     * List adapter over ExerciseInfo items, where position 0 shows the routine description and
     * each later position shows one exercise.
     */
    private class ExerciseAdapter extends ArrayAdapter<ExerciseInfo> {

        private ArrayList<ExerciseInfo> mitems;

        public ExerciseAdapter(Context context, int textViewResourceId, ArrayList<ExerciseInfo> items) {
            super(context, textViewResourceId, items);
            mitems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            View row;
            // The item at index 0 is never read; that row always shows the fixed description
            // string.
            if (position == 0) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.routine_exercise_about_item, parent, false);
                TextView t = (TextView)row.findViewById(R.id.routine_description);
                t.setText(R.string.routine_description);
            }
            else {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call and convertView is not used.
                row = inflater.inflate(R.layout.routine_exercise_item, parent, false);
                TextView t = (TextView)row.findViewById(R.id.routine_exercise_description);
                t.setText(mitems.get(position).description);
                GifView anim = (GifView)row.findViewById(R.id.routine_exercise_gif);
                // The animation gets frames in the order rest, rep1, rest, rep2, so the rest image
                // appears between the two rep images.
                anim.init(true, mitems.get(position).imageRest, mitems.get(position).imageRep1, mitems.get(position).imageRest, mitems.get(position).imageRep2);
                // Transparent background so the row's own background shows behind the animation.
                anim.setBackgroundColor(Color.TRANSPARENT);
            }
            return row;
        }
    }
}
