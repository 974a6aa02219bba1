/*
 * Hosts the tablet settings screen: seven jump rows on one side and one panel container whose
 * content is swapped by replace transactions. Each row's click goes through onClick to a show
 * method that returns early if its panel is already current, moves the arrow with updateArrows,
 * replaces the container under a tag equal to the panel's number, runs the transaction at once and
 * records the number in mCurrent. The first panel is placed in onCreate without a back stack
 * entry, and every later panel is added to the back stack, so Back unwinds toward it. Two static
 * flags let other code ask for the Facebook or voice panel to be shown when this activity resumes.
 */
package com.veltatia.workout.tablet.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.tablet.fragments.AboutFragment;
import com.veltatia.workout.tablet.fragments.FacebookSettingsFragment;
import com.veltatia.workout.tablet.fragments.NewSessionFragment;
import com.veltatia.workout.tablet.fragments.NotificationSettingsFragment;
import com.veltatia.workout.tablet.fragments.SetRestTimeFragment;
import com.veltatia.workout.tablet.fragments.TTSSettingsFragment;
import com.flurry.android.FlurryAgent;
import com.parse.ParseFacebookUtils;

public class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener {

	
	/**
	 * Checked in onResume, which clears it before opening the Facebook panel, so each request is
	 * served once.
	 */
	public static boolean switchToFaceSettings = false;
	/**
	 * Checked in onResume, which clears it before opening the voice panel, so each request is
	 * served once.
	 */
	public static boolean switchToVoiceSettings = false;
	
	// New Session = 0
	// Facebook Settings = 1
	// Notifications Settings = 2
	// Rate App = 3 (opens the store, never becomes current)
	// Rest Settings = 4
	// TTS Settings = 5
	// About = 6
	private int mCurrent = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_act);

        // The New Session panel goes in without addToBackStack, so it sits at the bottom of the
        // stack that Back returns to; its tag "0" matches the starting value of mCurrent.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new NewSessionFragment();
        ft.replace(R.id.settings_fragment, frag, "0");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
        // Applies the replace synchronously, so the container already holds the new fragment when
        // this call returns.
        getSupportFragmentManager().executePendingTransactions();

        // The row ids settings_jump_0 to settings_jump_6 follow the panel numbers listed for
        // mCurrent; onClick maps each id to its show method.
        RelativeLayout jump0 = (RelativeLayout) findViewById(R.id.settings_jump_0);
        jump0.setOnClickListener(this);
        RelativeLayout jump1 = (RelativeLayout) findViewById(R.id.settings_jump_1);
        jump1.setOnClickListener(this);
        RelativeLayout jump2 = (RelativeLayout) findViewById(R.id.settings_jump_2);
        jump2.setOnClickListener(this);
        RelativeLayout jump3 = (RelativeLayout) findViewById(R.id.settings_jump_3);
        jump3.setOnClickListener(this);
        RelativeLayout jump4 = (RelativeLayout) findViewById(R.id.settings_jump_4);
        jump4.setOnClickListener(this);
        RelativeLayout jump5 = (RelativeLayout) findViewById(R.id.settings_jump_5);
        jump5.setOnClickListener(this);
        RelativeLayout jump6 = (RelativeLayout) findViewById(R.id.settings_jump_6);
        jump6.setOnClickListener(this);

        ImageButton home = (ImageButton) findViewById(R.id.settings_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateArrows(0);

        // Back uncovers an earlier panel: mCurrent and the arrow follow it, named by its tag.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The tag is parsed as an int, so every panel must be added under a numeric tag.
                // Example: Back from the Facebook panel (tag "1") uncovers New Session (tag "0"),
                // so mCurrent becomes 0 and arrow 0 is shown.
                mCurrent = Integer.parseInt(getSupportFragmentManager().findFragmentById(R.id.settings_fragment).getTag());
                updateArrows(mCurrent);
            }
        });
    }

    public void onResume() {
    	// The flags are read before super.onResume. If both are set, the Facebook panel opens
    	// first and the voice panel is then pushed on top of it, so Back from voice leads to
    	// Facebook.
    	if (switchToFaceSettings) {
    		switchToFaceSettings = false;
    		showFacebookSettings();
    	}
    	if (switchToVoiceSettings) {
    		switchToVoiceSettings = false;
    		showVoiceSettings();
    	}
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }
    
    
    @Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are not passed on; the others go to ParseFacebookUtils so
        // its Facebook authentication can finish with the returned data.
        if (data != null)
        	ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	    
	}
    
    
    
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	} 

	@Override
	public void onClick(View v) {
		// Row 3 opens the store and leaves mCurrent and the arrows alone; every other row switches
		// panels.
		switch (v.getId()) {
		
		 case R.id.settings_jump_0:
			 showNewSessionSettings(); 
			 break;
		case R.id.settings_jump_1:
			showFacebookSettings(); 
			break;
		case R.id.settings_jump_2:
			showNotificationSettings();
			break;
			
		case R.id.settings_jump_3:
			showRate();
			break;
		case R.id.settings_jump_4:
			showRestSettings();
			break;
		case R.id.settings_jump_5:
			showVoiceSettings();
			break;
		case R.id.settings_jump_6:
			about();
			break;
			default: break;
		}
		
	}
	
	/**
	 * Unlike the other show methods, this one adds no back stack entry, so Back cannot undo this
	 * switch by itself.
	 */
	private void showNewSessionSettings() {
		// Returning early when this panel is already showing keeps a duplicate of the same panel
		// off the container.
		if (mCurrent == 0)
			return;
        updateArrows(0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new NewSessionFragment();
        ft.replace(R.id.settings_fragment, frag, "0");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 0;
	}
	
	/**
	 * Also called from onResume when switchToFaceSettings is set.
	 */
	public void showFacebookSettings() {
		if (mCurrent == 1)
			return;
        updateArrows(1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new FacebookSettingsFragment();
        ft.replace(R.id.settings_fragment, frag, "1");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.addToBackStack(null);
        ft.commit();
        // Adding the entry also fires the back stack listener during executePendingTransactions,
        // which already sets mCurrent from tag "1"; this line then sets the same value.
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 1;
	}
	

	public void showNotificationSettings() {
		if (mCurrent == 2)
			return;
        updateArrows(2);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Created through newInstance, unlike the Facebook, rest and About panels, which use their
        // constructors.
        Fragment frag = NotificationSettingsFragment.newInstance();
        ft.replace(R.id.settings_fragment, frag, "2");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.addToBackStack(null);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 2;
	}
	

	/**
	 * Logs an analytics event, then opens the app's store page through a market: URI; it does not
	 * change the panel, mCurrent or the arrows.
	 */
	private void showRate() {
    	FlurryAgent.logEvent("App rated from settings menu");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltatia.workout"));
    	try {
    		startActivity(goToMarket);
    	} catch (ActivityNotFoundException e) {
    		// No store app handles market links: the store's web page opens instead.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.APP_LINK)));
    	}
	}
	
	
	/**
	 * Uses tag "4" and arrow 4; number 3 is never a panel because its row only opens the store.
	 */
	private void showRestSettings() {
		if (mCurrent == 4)
			return;
        updateArrows(4);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new SetRestTimeFragment();
        ft.replace(R.id.settings_fragment, frag, "4");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.addToBackStack(null);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 4;
	}
	
	
	
	/**
	 * Also called from onResume when switchToVoiceSettings is set.
	 */
	public void showVoiceSettings() {
		if (mCurrent == 5)
			return;
        updateArrows(5);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = TTSSettingsFragment.newInstance();
        ft.replace(R.id.settings_fragment, frag, "5");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.addToBackStack(null);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 5;
	}
	
	private void about() { 
		if (mCurrent == 6)
			return;
        updateArrows(6);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new AboutFragment();
        ft.replace(R.id.settings_fragment, frag, "6");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
        ft.addToBackStack(null);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrent = 6;
	}

	
	
	
    /**
     * Hides all eight arrows, then shows the one named by whichToShow; a value outside 0 to 7
     * leaves every arrow hidden.
     */
    private void updateArrows(int whichToShow) {
        ImageView arrow0 = (ImageView) findViewById(R.id.settings_arrow_0); arrow0.setVisibility(View.INVISIBLE);
        ImageView arrow1 = (ImageView) findViewById(R.id.settings_arrow_1); arrow1.setVisibility(View.INVISIBLE);
        ImageView arrow2 = (ImageView) findViewById(R.id.settings_arrow_2); arrow2.setVisibility(View.INVISIBLE);
        ImageView arrow3 = (ImageView) findViewById(R.id.settings_arrow_3); arrow3.setVisibility(View.INVISIBLE);
        ImageView arrow4 = (ImageView) findViewById(R.id.settings_arrow_4); arrow4.setVisibility(View.INVISIBLE);
        ImageView arrow5 = (ImageView) findViewById(R.id.settings_arrow_5); arrow5.setVisibility(View.INVISIBLE);
        ImageView arrow6 = (ImageView) findViewById(R.id.settings_arrow_6); arrow6.setVisibility(View.INVISIBLE);
        ImageView arrow7 = (ImageView) findViewById(R.id.settings_arrow_7); arrow7.setVisibility(View.INVISIBLE);
        switch (whichToShow) {
            case 0 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_0); arrow.setVisibility(View.VISIBLE); break; }
            case 1 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_1); arrow.setVisibility(View.VISIBLE); break; } 
            case 2 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_2); arrow.setVisibility(View.VISIBLE); break; } 
            case 3 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_3); arrow.setVisibility(View.VISIBLE); break; } 
            case 4 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_4); arrow.setVisibility(View.VISIBLE); break; } 
            case 5 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_5); arrow.setVisibility(View.VISIBLE); break; } 
            case 6 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_6); arrow.setVisibility(View.VISIBLE); break; } 
            case 7 : { ImageView arrow = (ImageView) findViewById(R.id.settings_arrow_7); arrow.setVisibility(View.VISIBLE); break; } 
        }
    }
}
