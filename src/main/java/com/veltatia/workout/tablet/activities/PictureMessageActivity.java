/*
 * Shows a swipeable series of trainer pages, each with text, a picture or both, either before a
 * workout or after it, chosen by the "Marker" int extra. The action buttons appear only once the
 * user reaches the last page. onCreate picks the layout and the page list from GlobalConfig, wires
 * the buttons, then hands the list to PicPagerAdapter. The page listener and the next-page button
 * share currentPage and pageScrolling. After a workout the user can post a status to Facebook: the
 * button goes through DialogActivity's static callback to doFacebook, which logs in first when no
 * session is open, and the progress dialog is handled by onCreateDialog and dismissMyDialog.
 */
package com.veltatia.workout.tablet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.veltatia.workout.views.FontButton;
import com.facebook.Request;
import com.facebook.Request.Callback;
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
	 * Values of the "Marker" intent extra; a missing extra reads as -1, which matches neither and
	 * makes onCreate throw.
	 */
	public static final int BEGIN = 1;
	public static final int END = 2;

	private ViewPager picPager;
	private PicPagerAdapter picPagerAdapter;
	private boolean incrementingDay = false;
	/**
	 * Set from onPageScrollStateChanged and false only in the idle state; the next-page button
	 * ignores taps while it is true.
	 */
	private boolean pageScrolling = false;
	/**
	 * Index of the selected page, updated in onPageSelected and used by the next-page button to
	 * work out the following page.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets screen to stay on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Defaults to -1 when the extra is absent; onKeyDown repeats the same lookup rather than
		// keeping this value.
		final int marker = getIntent().getIntExtra("Marker", -1);
		if (marker == BEGIN) {
			setContentView(R.layout.picture_message);
		}
		else if (marker == END) {
			setContentView(R.layout.picture_message_close);
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.picture_layout_root);
		if (!GlobalConfig.billingObserver.getPaid()) {
			AdsUtils.showAds("YOUR_AD_UNIT_ID", PictureMessageActivity.this, layout, null);
		}

		picPager = (ViewPager) findViewById(R.id.pager);


		final ArrayList<TrainerInfo> todayTrainer;
		if (marker == BEGIN) {
			// Starts hidden and is revealed by the page listener on the last page, or at once when
			// there is only one page.
			FontButton continueButton = (FontButton) findViewById(R.id.picture_message_continueButton);
			continueButton.setVisibility(View.INVISIBLE);

			continueButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Continue From Begin Trainer");
					startActivity(new Intent(getApplicationContext(), RoutineActivity.class));
					finish();
				}
			});


			// Builds the day's lists when they have not been set up yet; the copy below needs
			// beforeTrainersToday to be non-null.
			if (GlobalConfig.beforeTrainersToday == null) {
				GlobalConfig.setupDay();
			}

			// A copy of the shared GlobalConfig list, so the tutorial page added below stays on
			// this screen and is not added again to that list on each visit.
			todayTrainer = new ArrayList<TrainerInfo>(GlobalConfig.beforeTrainersToday);

			// Add the tutorial page for users who haven't paid, from day 10 on

			if (!GlobalConfig.billingObserver.getPaid() && GlobalConfig.day >= 10) {
				// The -1 image makes PicPagerAdapter hide the picture, so the tutorial page is
				// text only. Example: an unpaid user on day 10 sees the day's pages followed by
				// this one as the last page.
				todayTrainer.add(new TrainerInfo(getResources().getString(R.string.picture_message_tutorial), -1));
			}
		}
		else if (marker == END) {
			FontButton closeButton = (FontButton) findViewById(R.id.picture_message_closeButton);
			closeButton.setVisibility(View.INVISIBLE);

			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Closed app after completing routine");
					finish();
				}
			});

			// Like the close button, stays hidden until the last page is reached.
			FontButton facebookButton = (FontButton) findViewById(R.id.picture_message_facebook);
			facebookButton.setVisibility(View.INVISIBLE);

			facebookButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Share on Facebook button pressed");

					// DialogActivity reads its callback from this static field, so it must be set
					// before the activity starts. Only onPositive does anything: it posts to
					// Facebook.
					DialogActivity.callback = new DialogActivity.IDialogCallback() {
						@Override
						public void onPositive() {
							doFacebook();
							FlurryAgent.logEvent("Share on Facebook confirmed");
						}

						@Override
						public void onNegative() {
						}

						@Override
						public void onNeutral() {
						}
					};

					Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
					intent.putExtra("Text", getResources().getString(R.string.other_do_facebook));
					intent.putExtra("B1", getResources().getString(R.string.other_no));
					intent.putExtra("B2", getResources().getString(R.string.other_yes));
					startActivity(intent);
				}
			});

			// Unlike the BEGIN branch, this uses the shared list itself rather than a copy;
			// nothing is added to it here.
			todayTrainer = GlobalConfig.afterTrainersToday;

			// Fires a numbered moment every seventh day after the first. realDay 8 gives (8-1)/7 =
			// 1 and kiipMoment("1"), realDay 15 gives "2", and realDay 50 gives "7". realDay 1
			// gives 0 and realDay 57 gives 8, neither of which matches a case.
			if ((GlobalConfig.realDay - 1) % 7 == 0) {
				switch ((GlobalConfig.realDay - 1) / 7) {
					case 1:
						kiipMoment("1");
						break;
					case 2:
						kiipMoment("2");
						break;
					case 3:
						kiipMoment("3");
						break;
					case 4:
						kiipMoment("4");
						break;
					case 5:
						kiipMoment("5");
						break;
					case 6:
						kiipMoment("6");
						break;
					case 7:
						kiipMoment("7");
						break;
				}
			}
		}
		else {
			throw new IllegalArgumentException("Must provide a beginning or end marker to the intent");
		}

		// An empty list leaves nothing to show: in the else branch below, the BEGIN path goes
		// straight to the routine and the END path simply closes.
		if (todayTrainer.size() > 0) {
			picPagerAdapter = new PicPagerAdapter(todayTrainer);

			picPager.setAdapter(picPagerAdapter);
			picPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPage = position;
					// Each layout holds only some of the three action buttons, and findViewById
					// returns null for ids absent from the current layout, hence the null checks.
					if (position == picPagerAdapter.getCount() - 1) {
						// If the user scrolls to the last item in the pager make the buttons visible

						FontButton continueButton = (FontButton) findViewById(R.id.picture_message_continueButton);
						if (continueButton != null) {
							continueButton.setVisibility(View.VISIBLE);
						}

						FontButton closeButton = (FontButton) findViewById(R.id.picture_message_closeButton);
						if (closeButton != null) {
							closeButton.setVisibility(View.VISIBLE);
						}

						FontButton facebookButton = (FontButton) findViewById(R.id.picture_message_facebook);
						if (facebookButton != null) {
							facebookButton.setVisibility(View.VISIBLE);
						}


						// hide next page button
						FontButton nextPageButton = (FontButton) findViewById(R.id.picture_next_page);
						// The last page has no next page, so this button is hidden.
						nextPageButton.setVisibility(View.INVISIBLE);
					}
					else {
						FontButton nextPageButton = (FontButton) findViewById(R.id.picture_next_page);
						nextPageButton.setVisibility(View.VISIBLE);
						// bringToFront moves the button to the top of its parent's drawing order,
						// so siblings such as the pager are drawn beneath it.
						nextPageButton.bringToFront();
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int scrollState) {
					if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
						pageScrolling = false;
					}
					else {
						pageScrolling = true;
					}
				}
			});

			// A single page is already the last one, and no page change happens to reveal the
			// buttons. So they are shown here and the next-page button is hidden.
			if (todayTrainer.size() == 1) {
				Button continueButton = (Button) findViewById(R.id.picture_message_continueButton);
				if (continueButton != null) {
					continueButton.setVisibility(View.VISIBLE);
				}

				Button closeButton = (Button) findViewById(R.id.picture_message_closeButton);
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}

				Button facebookButton = (Button) findViewById(R.id.picture_message_facebook);
				if (facebookButton != null) {
					facebookButton.setVisibility(View.VISIBLE);
				}

				FontButton nextPageButton = (FontButton) findViewById(R.id.picture_next_page);
				nextPageButton.setVisibility(View.INVISIBLE);
			}
			else {
				FontButton nextPageButton = (FontButton) findViewById(R.id.picture_next_page);
				nextPageButton.bringToFront();

				// Moves one page past currentPage; taps are dropped while a scroll is still in
				// progress.
				nextPageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!pageScrolling) {
							picPager.setCurrentItem(currentPage + 1);
						}
					}
				});
			}
		}
		else {
			if (marker == BEGIN) {
				startActivity(new Intent(getApplicationContext(), RoutineActivity.class));
				finish();
			}
			else {
				finish();
			}
		}
	}

	/**
	 * Builds one page view per TrainerInfo, in list order. The list is held as given, not copied.
	 */
	private class PicPagerAdapter extends PagerAdapter {
		private ArrayList<TrainerInfo> trainerSelection;

		public PicPagerAdapter(ArrayList<TrainerInfo> trainerSelection) {
			super();
			this.trainerSelection = trainerSelection;
		}

		@Override
		public int getCount() {
			return trainerSelection.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// A new view is inflated for each page the pager asks for; no view is reused.
			View v = getLayoutInflater().inflate(R.layout.picture_message_item, null);
			// A null text hides the text view and an image id of -1 hides the picture, so a page
			// can show text only, image only, or both.
			if (trainerSelection.get(position).text != null) {
				TextView tv = (TextView) v.findViewById(R.id.picture_message_text);
				tv.setText(trainerSelection.get(position).text, TextView.BufferType.SPANNABLE);
			}
			else {
				TextView tv = (TextView) v.findViewById(R.id.picture_message_text);
				tv.setVisibility(View.GONE);
			}

			if (trainerSelection.get(position).image != -1) {
				ImageView iv = (ImageView) v.findViewById(R.id.picture_message_image);
				iv.setImageResource(trainerSelection.get(position).image);
			}
			else {
				ImageView iv = (ImageView) v.findViewById(R.id.picture_message_image);
				iv.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(v, 0);

			// The returned view is also the key object: isViewFromObject compares it by identity
			// and destroyItem removes it.
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		/**
		 * Returning null means the adapter saves no state of its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are skipped; the rest go to ParseFacebookUtils so that a Facebook
		// login started from this screen can complete.
		if (data != null) {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled. On the BEGIN screen it is only logged; on the END screen
		// it is logged and the activity finishes. In both cases the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getIntExtra("Marker", -1) == BEGIN) {
				FlurryAgent.logEvent("Back to home from begin trainer");
			}
			else {
				FlurryAgent.logEvent("Closed app after completing routine");
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message text for the FINISHED and FINISHED_FAIL dialogs, read when onCreateDialog builds
	 * them.
	 */
	private String facebookResult;
	/**
	 * Ids passed to showDialog, onCreateDialog and dismissMyDialog.
	 */
	public static final int DIALOG_FACEBOOKING = 0;
	public static final int DIALOG_FINISHED = 1;
	public static final int DIALOG_NOFACE = 2;
	public static final int DIALOG_FINISHED_FAIL = 3;

	/**
	 * Builds the dialog for each known id and passes unknown ids to the superclass. FACEBOOKING is
	 * a progress dialog; the other three are alerts with a single close button that dismisses
	 * them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_FACEBOOKING:
				dialog = EasyDialogs.createProgressDialog(this, getResources().getString(R.string.other_publish_to_facebook));
				break;
			case DIALOG_FINISHED:

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.other_finish));
				builder.setMessage(facebookResult);

				builder.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog = builder.create();
				break;
			case DIALOG_FINISHED_FAIL:

				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle(getResources().getString(R.string.other_failed));
				builder2.setMessage(facebookResult);

				builder2.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog = builder2.create();
				break;
			case DIALOG_NOFACE:

				AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
				builder3.setTitle(getResources().getString(R.string.other_no_facebook));
				builder3.setMessage(getResources().getString(R.string.other_must_set_up_facebook));

				builder3.setPositiveButton(getResources().getString(R.string.other_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog = builder3.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown, and this
	 * wrapper swallows it. Callers can therefore dismiss the progress dialog whether or not it was
	 * shown, as on the login path of doFacebook, which never calls showDialog.
	 */
	public void dismissMyDialog(int id) {
		try {
			dismissDialog(id);
		}
		catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * Listener for AsyncFacebookRunner requests. Each outcome first dismisses the progress dialog.
	 * Connection errors and Facebook errors then open DialogActivity with one close button, while
	 * URL errors and file errors only dismiss.
	 */
	private AsyncFacebookRunner.RequestListener postListener = new AsyncFacebookRunner.RequestListener() {
		@Override
		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);

			Intent intent = new Intent(PictureMessageActivity.this, DialogActivity.class);
			intent.putExtra("Text", getResources().getString(R.string.other_error_connect_facebook));
			intent.putExtra("B1", getResources().getString(R.string.other_close));
			startActivity(intent);
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);

			// Shows the error type and the message on separate lines.
			String message = e.getErrorType() + "\n" + e.getMessage();
			Intent intent = new Intent(PictureMessageActivity.this, DialogActivity.class);
			intent.putExtra("Text", message);
			intent.putExtra("B1", getResources().getString(R.string.other_close));
			startActivity(intent);
		}

		@Override
		public void onComplete(final String response, final Object state) {
			dismissMyDialog(DIALOG_FACEBOOKING);

			GlobalConfig.log("Response: " + response.toString());

			// A response counts as a success unless it parses as JSON and contains an "error"
			// object; a body that fails to parse leaves success true.
			boolean success = true;

			JSONObject json = null;
			try {
				json = new JSONObject(response);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			if (json != null) {
				try {
					// getJSONObject throws when the key is absent, so reaching the next line means
					// the response carried an error.
					json.getJSONObject("error");
					success = false;
				}
				catch (JSONException ne) {
					// No error object in the response
				}
			}

			if (success) {
				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				intent.putExtra("Text", getResources().getString(R.string.other_finish_facebook));
				intent.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				intent.putExtra("Text", getResources().getString(R.string.other_error_facebook));
				intent.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(intent);
			}
		}
	};

	/**
	 * Posts a status about the finished day to the user's Facebook feed. Without an open session,
	 * GlobalConfig.authFacebook gets two runnables: the first posts once login succeeds and the
	 * second reports a connection error. With an open session it posts at once and shows the
	 * progress dialog.
	 */
	private void doFacebook() {
		if (ParseFacebookUtils.getSession() == null || !ParseFacebookUtils.getSession().isOpened()) {
			GlobalConfig.authFacebook(this, new Runnable() {
				@Override
				public void run() {
					// The day number is realDay - 1, so realDay 8 posts 7; on realDay 1, totalDays
					// is used instead of 0.
					String message = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay - 1) + " " + getResources().getString(R.string.facebook_message_2);
					Request feedRequest = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), message, new Callback() {
								@Override
								public void onCompleted(Response response) {
									dismissMyDialog(DIALOG_FACEBOOKING);
									// Only a failed request gets a message; a successful post only
									// dismisses the progress dialog.
									if (response.getError() != null)
										GlobalConfig.showTabletDialog(PictureMessageActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
								}
							}
					);

					// The link and preview fields go into the request's own parameter bundle, so
					// they must be set before executeAsync.
					Bundle params = feedRequest.getParameters();
					params.putString("link", getResources().getString(R.string.facebook_link));
					params.putString("picture", getResources().getString(R.string.facebook_picture));
					params.putString("name", getResources().getString(R.string.app_name));
					params.putString("caption", getResources().getString(R.string.facebook_caption));
					params.putString("description", getResources().getString(R.string.facebook_description));
					feedRequest.executeAsync();
				}
			}, new Runnable() {
				@Override
				public void run() {
					dismissMyDialog(DIALOG_FACEBOOKING);

					Intent intent = new Intent(PictureMessageActivity.this, DialogActivity.class);
					intent.putExtra("Text", getResources().getString(R.string.other_error_connect_facebook));
					intent.putExtra("B1", getResources().getString(R.string.other_close));
					startActivity(intent);
				}
			});
		}
		else {
			String message = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay - 1) + " " + getResources().getString(R.string.facebook_message_2);
			Request feedRequest = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), message, new Callback() {
						@Override
						public void onCompleted(Response response) {
							dismissMyDialog(DIALOG_FACEBOOKING);
							if (response.getError() != null)
								GlobalConfig.showTabletDialog(PictureMessageActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
						}
					}
			);

			Bundle params = feedRequest.getParameters();
			params.putString("link", getResources().getString(R.string.facebook_link));
			params.putString("picture", getResources().getString(R.string.facebook_picture));
			params.putString("name", getResources().getString(R.string.app_name));
			params.putString("caption", getResources().getString(R.string.facebook_caption));
			params.putString("description", getResources().getString(R.string.facebook_description));
			feedRequest.executeAsync();
			// Shown after the request starts; the completion callback dismisses it through
			// dismissMyDialog.
			showDialog(DIALOG_FACEBOOKING);
		}
	}
}
