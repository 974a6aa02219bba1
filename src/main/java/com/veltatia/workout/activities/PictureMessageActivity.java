/*
 * Shows a day's trainer messages as swipeable pages, either before the routine (marker BEGIN) or
 * after it (marker END), chosen by the intent's "Marker" extra. onCreate picks the layout and the
 * list from GlobalConfig, and builds a PicPagerAdapter over that list. It keeps the action buttons
 * hidden until ValueSelectionOnPageChangeListener sees the last page selected. The END screen also
 * offers a Facebook status post: a DialogActivity confirmation calls doFacebook, which
 * authenticates if needed, posts asynchronously and pairs showDialog(DIALOG_FACEBOOKING) with
 * dismissMyDialog in its callbacks. The listener and the next-page image's click handler share
 * pageScrolling and currentPage.
 */
package com.veltatia.workout.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatia.workout.EasyDialogs;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.TrainerInfo;
import com.veltatia.workout.activities.base.BaseActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.norvovik.ads.AdsUtils;
import com.parse.ParseFacebookUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureMessageActivity extends BaseActivity { 
	/**
	 * Ids passed to showDialog and turned into dialogs by onCreateDialog.
	 */
	public static final int DIALOG_FACEBOOKING = 0;
	public static final int DIALOG_FINISHED = 1;
	public static final int DIALOG_NOFACE = 2;
	public static final int DIALOG_FINISHED_FAIL = 3;

	/**
	 * Values of the "Marker" intent extra that choose the layout, the trainer list and which
	 * buttons exist.
	 */
	public static final int BEGIN = 1;
	public static final int END = 2;

	private ViewPager picPager;
	private PicPagerAdapter picPagerAdapter;
	/**
	 * Message text used by the DIALOG_FINISHED and DIALOG_FINISHED_FAIL dialogs.
	 */
	private String facebookResult;
	
	//don't allow the pagers to be controlled by the image after one is moved
	private boolean incrementingDay = false;
	/**
	 * True while the pager is dragging or settling; the next-page image ignores clicks during that
	 * time.
	 */
	private boolean pageScrolling = false;
	/**
	 * Index of the selected page, set in onPageSelected; the next-page image moves to currentPage
	 * + 1.
	 */
	private int currentPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this activity's window is showing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// Defaults to -1 when the extra is absent, which matches neither BEGIN nor END.
		int marker = this.getIntent().getIntExtra("Marker", -1);
		if (marker == BEGIN)
			this.setContentView(R.layout.picture_message);
		else if (marker == END)
			this.setContentView(R.layout.picture_message_close);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.picture_layout_root);
		// Ads are added to the root layout only for users who have not paid.
		if (!GlobalConfig.billingObserver.getPaid()) {
			AdsUtils.showAds("YOUR_ADS_PUBLISHER_ID", this, layout, null);
		}
		
		picPager = (ViewPager) findViewById(R.id.pager);
		ArrayList<TrainerInfo> todayTrainer;
		
		if (marker == BEGIN) {
			
			Button b = (Button) findViewById(R.id.picture_message_continueButton);
			// Hidden until the last page is selected (see onPageSelected) or until the single-page
			// case below makes it visible.
			b.setVisibility(Button.INVISIBLE);
			b.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					FlurryAgent.logEvent("Continue From Begin Trainer");
					startActivity(new Intent(getApplicationContext(), RoutineActivity.class));
					PictureMessageActivity.this.finish();
				}
			});
	    	
	    	// Builds today's lists on demand when GlobalConfig has not set them up yet.
	    	if(GlobalConfig.beforeTrainersToday == null)
	    		GlobalConfig.setupDay();
	    	
	    	// A copy, so the tutorial page appended below does not change the shared GlobalConfig
	    	// list.
	    	todayTrainer = new ArrayList<TrainerInfo>(GlobalConfig.beforeTrainersToday);
	    	
	    	// For unpaid users from day 10, a tutorial page with image -1 (no image) is appended
	    	// to this screen's copy of the list, so it is the last page.
	    	if(!GlobalConfig.billingObserver.getPaid() && GlobalConfig.day >= 10)
	    		todayTrainer.add(new TrainerInfo(getResources().getString(R.string.picture_message_tutorial), -1));
	    		
		} else if (marker == END) {
			Button b = (Button) findViewById(R.id.picture_message_closeButton);
			b.setVisibility(Button.INVISIBLE);
			b.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					FlurryAgent.logEvent("Closed app after completing routine");
					PictureMessageActivity.this.finish();
				}
			});
			
			Button c = (Button) findViewById(R.id.picture_message_facebook);
			c.setVisibility(Button.INVISIBLE);
			c.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					FlurryAgent.logEvent("Share on Facebook button pressed");
					
					// The confirmation runs in a separate DialogActivity, so its answer comes back
					// through this static callback; only the positive button starts the post.
					DialogActivity.callback = new DialogActivity.IDialogCallback() {
						@Override
						public void onPositive() {
							doFacebook();
							FlurryAgent.logEvent("Share on Facebook confirmed");
						}

						public void onNegative() {	}
						public void onNeutral() {	}
					};
				
					Intent i = new Intent(getApplicationContext(), DialogActivity.class);
					i.putExtra("Text", PictureMessageActivity.this.getResources().getString(R.string.other_do_facebook));
					i.putExtra("B1", PictureMessageActivity.this.getResources().getString(R.string.other_no));
					i.putExtra("B2", PictureMessageActivity.this.getResources().getString(R.string.other_yes));
					startActivity(i);
				}
			});
			
	    	// Used as is, without the copy that the BEGIN list gets.
	    	todayTrainer = GlobalConfig.afterTrainersToday;
	    	
	    	// Fires on realDay 8, 15 and so on up to 50 and passes the week count. For example,
	    	// realDay 15 gives 14 % 7 == 0 and 14 / 7 = 2, so "2". realDay 1 gives 0 and realDay
	    	// 57 gives 8, and neither matches a case.
	    	if (((GlobalConfig.realDay-1) % 7) == 0){
	    		switch ((GlobalConfig.realDay-1) / 7){
	    		case 1: kiipMoment("1");
	    				break;
	    		case 2: kiipMoment("2");
	    				break;
	    		case 3: kiipMoment("3");
	    				break;
	    		case 4: kiipMoment("4");
	    				break;
	    		case 5: kiipMoment("5");
	    				break;
	    		case 6: kiipMoment("6");
	    				break;
	    		case 7: kiipMoment("7");
	    				break;
	    		}
	    	}
	    } else {
	    	throw new IllegalArgumentException("Must provide a beginning or end marker to the intent");
	    }
		
		// An empty list skips the pager entirely: BEGIN goes straight on to RoutineActivity, and
		// END just closes.
		if (todayTrainer.size() > 0) {
			picPagerAdapter = new PicPagerAdapter(todayTrainer);
			picPager.setAdapter(picPagerAdapter);
			picPager.setOnPageChangeListener(new ValueSelectionOnPageChangeListener());
			
			//if there's only one trainer then there shouldn't be a next page pager
			if(todayTrainer.size() == 1){
				// findViewById returns null for the buttons that the current layout does not
				// contain, hence the null checks.
				Button b = (Button) findViewById(R.id.picture_message_continueButton);
				if (b != null)
						b.setVisibility(Button.VISIBLE);
				
				b = (Button) findViewById(R.id.picture_message_closeButton);
				if (b != null)
						b.setVisibility(Button.VISIBLE);

				b = (Button) findViewById(R.id.picture_message_facebook);
				if (b != null)
						b.setVisibility(Button.VISIBLE);
				
				ImageView ib = (ImageView) findViewById(R.id. picture_next_page);
				ib.setVisibility(Button.INVISIBLE);
			}
			else{
				// Raised above its siblings so the pager does not cover it.
				ImageView ib = (ImageView) findViewById(R.id.picture_next_page);
				ib.bringToFront();
				ib.setOnClickListener(new OnClickListener(){ 
					public void onClick(View v) 
					{
						// currentPage only changes when a page is selected, so a click during a
						// scroll would aim at a stale index.
						if (!PictureMessageActivity.this.pageScrolling)
							picPager.setCurrentItem(currentPage + 1 );
					}
				});
			}
		} else {
			if (marker == BEGIN) {
				startActivity(new Intent(getApplicationContext(), RoutineActivity.class));//no trainers this day so continue
				finish();
			} else
				finish();
		}
		
	}
	
	/**
	 * showDialog calls this once per id, and Android caches the returned dialog, so the
	 * facebookResult text is fixed when the dialog is first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog1 = null;
		switch(id)
		{
		case DIALOG_FACEBOOKING:
		{
			dialog1 = EasyDialogs.createProgressDialog(this, getResources().getString(R.string.other_publish_to_facebook));
			break;
		}
		case DIALOG_FINISHED:
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(getResources().getString(R.string.other_finish));
			d.setMessage(facebookResult);
			d.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog1 = d.create();
			break;
		}
		case DIALOG_FINISHED_FAIL:
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(getResources().getString(R.string.other_failed));
			d.setMessage(facebookResult);
			d.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog1 = d.create();
			break;
		}
		case DIALOG_NOFACE:
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(getResources().getString(R.string.other_no_facebook));
			d.setMessage(getResources().getString(R.string.other_must_set_up_facebook));
			d.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog1 = d.create();
			break;
		}
		default: {
			// Any other id is left to the base class.
			dialog1 = super.onCreateDialog(id);
		}
		}
		return dialog1;
	}
	
	/**
	 * Hands the Facebook login result to Parse so a login started through ParseFacebookUtils can
	 * finish; a result with no data is skipped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(data != null)
	    	ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
	
	/**
	 * On the BEGIN screen, back is only logged and left to the default handling; on the END screen
	 * it is logged and the activity finishes. In both cases super.onKeyDown still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){ 
			if (this.getIntent().getIntExtra("Marker", -1) == PictureMessageActivity.BEGIN)
				FlurryAgent.logEvent("Back to home from begin trainer");
			else{
				FlurryAgent.logEvent("Closed app after completing routine");
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posts a status that names the completed day count. Without an open session, it first calls
	 * GlobalConfig.authFacebook. The first Runnable sends the post, and the second dismisses the
	 * progress dialog and shows the connection error in DialogActivity.
	 */
	private void doFacebook(){
		if (ParseFacebookUtils.getSession() == null || !ParseFacebookUtils.getSession().isOpened())
		{
			GlobalConfig.authFacebook(this, new Runnable() {
				public void run() {
					// realDay - 1 is the count posted, e.g. realDay 8 posts 7; the wrap to 1 posts the last day.
					String name = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay-1) + " " + getResources().getString(R.string.facebook_message_2);
			   		Request feedRequest = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), name, new Request.Callback() {
						public void onCompleted(Response response) {
							// Dismissed before the error check, so success and failure both clear
							// the progress dialog.
							PictureMessageActivity.this.dismissMyDialog(DIALOG_FACEBOOKING);
							if (response.getError() != null)
								GlobalConfig.showDialog(PictureMessageActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
						}
					});
			   		// Extra fields go into the request's own parameter Bundle, so they must be
			   		// added before executeAsync sends it.
			   		Bundle parameters = feedRequest.getParameters();
			   		parameters.putString("link", getResources().getString(R.string.facebook_link));
					parameters.putString("picture", getResources().getString(R.string.facebook_picture));
					parameters.putString("name", getResources().getString(R.string.app_name));
					parameters.putString("caption", getResources().getString(R.string.facebook_caption));
					parameters.putString("description", getResources().getString(R.string.facebook_description));
					feedRequest.executeAsync();
				}
			},
			new Runnable() {
				public void run() {
					PictureMessageActivity.this.dismissMyDialog(DIALOG_FACEBOOKING);
					Intent i = new Intent(PictureMessageActivity.this, DialogActivity.class);
					i.putExtra("Text", PictureMessageActivity.this.getResources().getString(R.string.other_error_connect_facebook));
					i.putExtra("B1", PictureMessageActivity.this.getResources().getString(R.string.other_close));
					PictureMessageActivity.this.startActivity(i);
				}
			});
			showDialog(DIALOG_FACEBOOKING);
		}
		else
		{
			// The same post as the authenticated branch above, sent directly because the session
			// is already open.
			String name = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay-1) + " " + getResources().getString(R.string.facebook_message_2);
	   		Request feedRequest = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), name, new Request.Callback() {
				public void onCompleted(Response response) {
					PictureMessageActivity.this.dismissMyDialog(DIALOG_FACEBOOKING);
					if (response.getError() != null)
						GlobalConfig.showDialog(PictureMessageActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
				}
			});
	   		Bundle parameters = feedRequest.getParameters();
	   		parameters.putString("link", getResources().getString(R.string.facebook_link));
			parameters.putString("picture", getResources().getString(R.string.facebook_picture));
			parameters.putString("name", getResources().getString(R.string.app_name));
			parameters.putString("caption", getResources().getString(R.string.facebook_caption));
			parameters.putString("description", getResources().getString(R.string.facebook_description));
			feedRequest.executeAsync();
			showDialog(DIALOG_FACEBOOKING);
		}		
	}
	/**
	 * Tracks the selected page and scroll state, and reveals the end-of-list buttons.
	 */
	private class ValueSelectionOnPageChangeListener implements ViewPager.OnPageChangeListener {

			/**
			 * Any state other than idle, that is dragging or settling, counts as scrolling.
			 */
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == ViewPager.SCROLL_STATE_IDLE)
					pageScrolling = false;
				else
					pageScrolling = true;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				return;				
			}
			
			/**
			 * For example, with three pages, selecting index 2 shows the buttons and hides the
			 * next-page image. Going back to index 1 shows the image again but leaves the buttons
			 * visible.
			 */
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				//on the last page show the buttons and hide the next page image
				if (arg0 == picPagerAdapter.getCount() - 1) {
					Button b = (Button) findViewById(R.id.picture_message_continueButton);
					if (b != null)
						b.setVisibility(Button.VISIBLE);
					
					b = (Button) findViewById(R.id.picture_message_closeButton);
					if (b != null)
						b.setVisibility(Button.VISIBLE);
					
					b = (Button) findViewById(R.id.picture_message_facebook);
					if (b != null)
						b.setVisibility(Button.VISIBLE);
					
					ImageView ib = (ImageView) findViewById(R.id.picture_next_page);
					ib.setVisibility(Button.INVISIBLE);
					
				} else {
					ImageView ib = (ImageView) findViewById(R.id.picture_next_page);
					ib.setVisibility(Button.VISIBLE);
					ib.bringToFront();
				}
			}

	}
	
	/**
	 * Each callback dismisses the progress dialog first; the I/O, Facebook-error and complete
	 * paths then open a DialogActivity with a message.
	 */
	private AsyncFacebookRunner.RequestListener postListener = new AsyncFacebookRunner.RequestListener()
    {
		public void onMalformedURLException(MalformedURLException e, Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
		}

		public void onIOException(IOException e, Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
			Intent i = new Intent(PictureMessageActivity.this, DialogActivity.class);
			i.putExtra("Text", PictureMessageActivity.this.getResources().getString(R.string.other_error_connect_facebook));
			i.putExtra("B1", PictureMessageActivity.this.getResources().getString(R.string.other_close));
			PictureMessageActivity.this.startActivity(i);
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
		}

		public void onFacebookError(FacebookError e, Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
			// Joins the error type and message on two lines as the dialog text.
			String error = e.getErrorType() + "\n" + e.getMessage();
			Intent i = new Intent(PictureMessageActivity.this, DialogActivity.class);
			i.putExtra("Text", error);
			i.putExtra("B1", PictureMessageActivity.this.getResources().getString(R.string.other_close));
			PictureMessageActivity.this.startActivity(i);
		}

		// json.getJSONObject throws when there is no "error" object, so error becomes true only
		// when the response carries one.
		public void onComplete(String response, Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
			boolean error = false;
			GlobalConfig.log("Response: " + response.toString());
			JSONObject json;
			try {
				json = new JSONObject(response);
				try {
					json.getJSONObject("error");
					error = true;
				} catch (JSONException e) {}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(!error) {
				Intent i = new Intent(getApplicationContext(), DialogActivity.class);
				i.putExtra("Text", getResources().getString(R.string.other_finish_facebook));
				i.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(i);
			} else {
				Intent i = new Intent(getApplicationContext(), DialogActivity.class);
				i.putExtra("Text", getResources().getString(R.string.other_error_facebook));
				i.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(i);
			}
		}
    };
	
	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown through
	 * showDialog. Catching it lets callbacks dismiss without checking whether the dialog is up.
	 */
	public void dismissMyDialog(int id)
	{
		try
		{
			dismissDialog(id);
		}
		catch(IllegalArgumentException ex)
		{
			//do nothing
		}
	}
	
	/**
	 * Makes one page per TrainerInfo entry, and each page's view also serves as the key object the
	 * pager tracks.
	 */
	private class PicPagerAdapter extends PagerAdapter {
		private ArrayList<TrainerInfo> trainerSelection;
		
		public PicPagerAdapter(ArrayList<TrainerInfo> trainerSelection) {
			super();
			this.trainerSelection = trainerSelection;
		}
		
		@Override
		public int getCount() {
			return this.trainerSelection.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key.
			return view == object;
		}
		
		@Override
		public void startUpdate(View container) {}
		
		@Override
        public Object instantiateItem(View container, int position) {
			// The text is hidden (GONE) when it is null, and the image when it is -1, as on the
			// appended tutorial page.
			View v = getLayoutInflater().inflate(R.layout.picture_message_item, null);
			if (trainerSelection.get(position).text != null) {
				TextView tv = (TextView) v.findViewById(R.id.picture_message_text);
				tv.setText(trainerSelection.get(position).text, TextView.BufferType.SPANNABLE);
			} else {
				TextView tv = (TextView) v.findViewById(R.id.picture_message_text);
				tv.setVisibility(TextView.GONE);
			}
			
			if (trainerSelection.get(position).image != -1) {
				ImageView iv = (ImageView)v.findViewById(R.id.picture_message_image);
				iv.setImageResource(trainerSelection.get(position).image);

			} else {
				ImageView iv = (ImageView)v.findViewById(R.id.picture_message_image);
				iv.setVisibility(ImageView.GONE);
			}

            ((ViewPager) container).addView(v, 0);
            // The same view is returned as the key, and destroyItem later removes it from the
            // pager.
            return v;
        }
		
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        
        @Override
        public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// No state is kept, so a recreated pager rebuilds its pages from the list.
			return null;
		}
	}
}
