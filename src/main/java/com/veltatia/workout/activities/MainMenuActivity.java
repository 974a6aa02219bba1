/*
 * Runs the app's main screen. On launch it installs a crash handler and switches to an error
 * screen when ErrorActivity reports one. Otherwise it loads exercise, trainer and day data from
 * asset text files into GlobalConfig, then builds three tab pages that image buttons switch
 * between. After the data loads, saved user flags decide which single prompt dialog opens. Back
 * presses on a non-home tab return to the home tab, and the paid state, set by purchaseUpgrade
 * through the shared billing helper, decides in onResume whether a banner ad is shown.
 */
package com.veltatia.workout.activities;

import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.veltatia.workout.DayInfo;
import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.TopExceptionHandler;
import com.veltatia.workout.TrainerInfo;
import com.veltatia.workout.iab.IabHelper;
import com.veltatia.workout.iab.IabResult;
import com.veltatia.workout.iab.Purchase;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.norvovik.ads.AdsUtils;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MainMenuActivity extends TabActivity {

	/**
	 * Assigned only at the end of the normal onCreate path and reset to null in onDestroy.
	 */
	public static MainMenuActivity Instance;

	/**
	 * When above zero, a back press on a non-home tab goes to default handling instead of
	 * switching to the home tab.
	 */
	public static int numFragments = 0;
	private TabHost mTabHost;
	/**
	 * Holds the device's two-letter language even when it is unsupported, while
	 * GlobalConfig.locale gets the fallback; for example an unsupported de gives localeCode de but
	 * GlobalConfig.locale en.
	 */
	public static String localeCode;

	private HashMap mapTabInfo = new HashMap();

	private boolean restarting = false;
	/**
	 * True from a successfully launched purchase flow until its finish callback runs.
	 */
	private boolean upgrading = false;

	/** Controlling Ad Views **/
	private AdView adLayout;

	/**
	 * Request code checked in onActivityResult: an OK result finishes this activity, and any other
	 * result marks first use as done.
	 */
	static final private int DISCLAIMER_RESULT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed first, so any uncaught exception thrown during the setup below goes to this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		// When an error report is found, the error screen replaces this one and none of the setup
		// below runs.
		if (ErrorActivity.errorReport(this)) {
			Intent errorIntent = new Intent(this, ErrorActivity.class);
			startActivity(errorIntent);
			finish();
		}

		else {

			setContentView(R.layout.main);

			// Keeps the display awake for as long as this window is visible.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			ImageButton b = (ImageButton) findViewById(R.id.main_logo);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					FlurryAgent.logEvent("Enter about page from logo button");
					startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				}
			});

			AdsUtils.initTapForTap(this, "YOUR_TAPFORTAP_API_KEY");

			// Any failure while loading assets is rethrown as a RuntimeException carrying only the
			// message, which ends onCreate.
			try {
				extractExternalData();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}

			// Load the users saved data.
			GlobalConfig.loadUserData(this);

			// The second channel is the language code chosen by extractExternalData, which is why
			// this must follow that call; notifications open SplashActivity.
			PushService.subscribe(this, "", SplashActivity.class);
			PushService.subscribe(this, GlobalConfig.locale, SplashActivity.class);
			PushService.setDefaultPushCallback(this, SplashActivity.class);
			ParseInstallation.getCurrentInstallation().saveInBackground();

			// Tabs are added in index order 0 home, 1 routine, 2 settings, and the button handlers
			// below rely on those indexes.
			initialiseTabHost();

			// The stock tab strip is hidden, so only the image buttons below switch tabs.
			TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);
			widget.setVisibility(View.GONE);

			ImageButton ib = (ImageButton) findViewById(R.id.home_home);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mTabHost.setCurrentTab(0);
				}
			});
			ImageButton ib1 = (ImageButton) findViewById(R.id.home_routine);
			ib1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mTabHost.setCurrentTab(1);
				}
			});
			ImageButton ib2 = (ImageButton) findViewById(R.id.home_settings);
			ib2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mTabHost.setCurrentTab(2);
				}
			});
			// The more button opens the about screen rather than a tab, the same as the logo.
			ImageButton ib3 = (ImageButton) findViewById(R.id.home_more);
			ib3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					FlurryAgent.logEvent("Enter about page from more button");
					startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				}
			});

			// Display the disclaimer.
			if (GlobalConfig.firstTimeOpen) {
				// Accepting clears firstTimeOpen and saves it, so the disclaimer returns on each
				// launch until it is accepted; declining closes this activity.
				DialogActivity.callback = new DialogActivity.IDialogCallback() {
					public void onPositive() {
						GlobalConfig.firstTimeOpen = false;
						GlobalConfig.saveUserData(MainMenuActivity.this);
					}

					public void onNeutral() {
						// no-op
					}

					public void onNegative() {
						MainMenuActivity.this.finish();
					}
				};
				Intent disclaimerIntent = new Intent(getApplicationContext(), DialogActivity.class);
				disclaimerIntent.putExtra("Text", getResources().getString(R.string.main_disclaimer));
				disclaimerIntent.putExtra("B2", getResources().getString(R.string.disclaimer_accept));
				disclaimerIntent.putExtra("B1", getResources().getString(R.string.disclaimer_deny));
				startActivity(disclaimerIntent);
			} else if (!GlobalConfig.comment && (GlobalConfig.day % 5 == 0)) {
				// Display the comment dialog. DialogActivity.callback is one shared slot, so one
				// dialog with a callback opens per launch: the disclaimer, else this, else the TTS
				// notification.
				DialogActivity.callback = new DialogActivity.IDialogCallback() {
					// Rating sets comment and saves it, which stops this prompt; until then it
					// appears on every launch whose day is a multiple of five, for example days 5,
					// 10 and 15.
					public void onPositive() {
						FlurryAgent.logEvent("App rated from popup");
						GlobalConfig.comment = true;
						GlobalConfig.saveUserData(MainMenuActivity.this);
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
								.parse("market://details?id=com.veltatia.workout"));
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							// No store app handles market links: the store's web page opens instead.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.APP_LINK)));
						}
					}

					public void onNeutral() {
						// no-op
					}

					public void onNegative() {
						// no-op
					}
				};
				Intent commentIntent = new Intent(getApplicationContext(), DialogActivity.class);
				commentIntent.putExtra("Text", getResources().getString(R.string.other_comment));
				commentIntent.putExtra("B2", getResources().getString(R.string.other_comment_button));
				commentIntent.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(commentIntent);
			} else if (!GlobalConfig.firstTimeOpen && !GlobalConfig.ttsNotified) {
				// Display the TTS notification dialog.
				DialogActivity.callback = new DialogActivity.IDialogCallback() {
					// Flags SettingsActivity to open its voice section, then shows the settings
					// tab at index 2.
					public void onPositive() {
						FlurryAgent.logEvent("User sent to voice guidance from dialog");
						SettingsActivity.switchToVoiceSettings = true;
						mTabHost.setCurrentTab(2);
					}

					public void onNeutral() {
						// no-op
					}

					public void onNegative() {
						// no-op
					}
				};
				Intent commentIntent = new Intent(getApplicationContext(), DialogActivity.class);
				commentIntent.putExtra("Text", getResources().getString(R.string.tts_notify));
				commentIntent.putExtra("B2", getResources().getString(R.string.other_check));
				commentIntent.putExtra("B1", getResources().getString(R.string.other_close));
				startActivity(commentIntent);
				// The flag is set and saved as soon as the dialog opens, so it shows only once
				// whichever button is pressed.
				GlobalConfig.ttsNotified = true;
				GlobalConfig.saveUserData(this);
			}

			// Matches day 10 exactly, so unpaid users see this notice on that day only and not on
			// later days.
			if (GlobalConfig.day == 10 && !GlobalConfig.billingObserver.getPaid()) {
				GlobalConfig.showDialog(this, getResources().getString(R.string.home_trial_expired), getResources()
						.getString(R.string.about_close));
			}

			// Set last, so Instance is assigned only after all of the setup above has finished
			// without throwing.
			MainMenuActivity.Instance = this;
		}
	}

	/**
	 * Follows back from its down event to its up event and acts only on a tracked, uncanceled
	 * release. For example, on tab 1 with numFragments 0, the down press is consumed, then the
	 * release switches to tab 0 and is consumed. On tab 0, the release goes to default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			TabHost t = (TabHost) findViewById(android.R.id.tabhost);
			// Only the first down event starts tracking; key repeats fall through to default
			// handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				t.getKeyDispatcherState().startTracking(event, this);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				t.getKeyDispatcherState().handleUpEvent(event);
				if (event.isTracking() && !event.isCanceled()) {
					if (t.getCurrentTab() == 0) {
						return super.dispatchKeyEvent(event);
					} else {
						if (MainMenuActivity.numFragments > 0) {
							return super.dispatchKeyEvent(event);
						} else {
							t.setCurrentTab(0);
							return true;
						}
					}
				}
			}
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void onDestroy() {
		GlobalConfig.log("Main Menu Destroyed");

		// Releases the shared billing helper and clears it, so purchaseUpgrade and
		// onActivityResult find no helper after this point.
		Instance = null;
		if (GlobalConfig.iabHelper != null) {
			GlobalConfig.iabHelper.dispose();
			GlobalConfig.iabHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume: a paid state removes an existing banner, and an unpaid user gets a
		// banner only when adLayout is null, so a second banner is never added.
		if (GlobalConfig.billingObserver.getPaid()) {
			if (adLayout != null) {
				// The reference is cleared only once the view has been detached; an ad view with
				// no parent stays referenced.
				LinearLayout parent = (LinearLayout) adLayout.getParent();
				if (parent != null) {
					parent.removeView(adLayout);
					adLayout = null;
				}
			}
		} else if (adLayout == null) {

			LinearLayout layout = (LinearLayout) findViewById(R.id.main_layout_root);

			adLayout = AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == DISCLAIMER_RESULT) {
			if (resultCode == RESULT_OK) {
				finish();
			} else {
				// Any result other than OK for that code marks first use as done and saves it.
				GlobalConfig.firstTimeOpen = false;
				GlobalConfig.saveUserData(this);
			}
		} else {
			// Pass on the activity result to the helper for handling
			if (GlobalConfig.iabHelper == null
					|| !GlobalConfig.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public boolean isUpgrading() {
		return upgrading;
	}

	public void setUpgrading(boolean value) {
		upgrading = value;
	}

	/**
	 * Starts a one-time purchase through the shared helper with request code 1. Because 1 differs
	 * from DISCLAIMER_RESULT 0, onActivityResult hands the store's reply to the helper, which then
	 * calls the listener below. Without a helper, or when the launch throws IllegalStateException,
	 * a notice dialog opens instead.
	 */
	public void purchaseUpgrade() {
		if (GlobalConfig.iabHelper == null) {
			GlobalConfig.showTabletDialog(MainMenuActivity.this,
					getResources().getString(R.string.other_billing_null), getResources().getString(R.string.other_close));
		} else {
			try {
				GlobalConfig.iabHelper.launchPurchaseFlow(this, "steel_abs_a6w_pro", 1,
						new IabHelper.OnIabPurchaseFinishedListener() {

							public void onIabPurchaseFinished(IabResult result, Purchase info) {
								MainMenuActivity.this.upgrading = false;

								// Success and the already-owned response both mark the app as paid
								// and remove the banner; any other failure only clears upgrading.
								if (result.isSuccess()) {

									GlobalConfig.billingObserver.setPaid(true);

									if (adLayout != null) {
										LinearLayout parent = (LinearLayout) adLayout.getParent();
										if (parent != null) {
											parent.removeView(adLayout);
											adLayout = null;
										}
									}

								} else if (result.getResponse() == 7) {
									// Item already owned.

									GlobalConfig.billingObserver.setPaid(true);

									if (adLayout != null) {
										LinearLayout parent = (LinearLayout) adLayout.getParent();
										if (parent != null) {
											parent.removeView(adLayout);
											adLayout = null;
										}
									}

								}

							}
						});
				// Reached only after the launch call returns; if it throws IllegalStateException,
				// this line is skipped and upgrading keeps its earlier value.
				upgrading = true;
			} catch (IllegalStateException e) {
				GlobalConfig.showTabletDialog(MainMenuActivity.this,
						getResources().getString(R.string.other_billing_null_splash), getResources().getString(R.string.other_close));
			}
		}
	}

	/**
	 * Each tab runs its own activity from an Intent, and the tags home, routine and settings are
	 * also the ids the change listener below compares.
	 */
	private void initialiseTabHost() {
		Intent intent;
		TabHost.TabSpec spec;
		Resources res = getResources();
		mTabHost = getTabHost();

		intent = new Intent().setClass(this, HomeActivity.class);
		spec = mTabHost.newTabSpec("home");
		spec.setIndicator(getResources().getString(R.string.tab_home), res.getDrawable(R.drawable.arrow));
		spec.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, RoutineActivity.class);
		// Only the routine tab's Intent carries the Tab extra set to true.
		intent.putExtra("Tab", true);
		spec = mTabHost.newTabSpec("routine");
		spec.setIndicator(getResources().getString(R.string.tab_routine), res.getDrawable(R.drawable.arrow));
		spec.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, SettingsActivity.class);
		spec = mTabHost.newTabSpec("settings");
		spec.setIndicator(getResources().getString(R.string.tab_settings), res.getDrawable(R.drawable.arrow));
		spec.setContent(intent);
		mTabHost.addTab(spec);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// The ids must match the newTabSpec tags above; any other id logs nothing.
				if (tabId.equals("home"))
					FlurryAgent.logEvent("Home Tab");
				else if (tabId.equals("routine"))
					FlurryAgent.logEvent("Routine Tab");
				else if (tabId.equals("settings"))
					FlurryAgent.logEvent("Settings Tab");
			}
		});

	}

	// Load the exercise descriptions, exercise icon paths, trainer text and
	// trainer image paths from the asset config files.
	private void extractExternalData() throws Exception {
		// Get the locale.
		String locale = getResources().getConfiguration().locale.getLanguage().substring(0, 2);
		// The locale is the first two letters of the device language. If it appears in
		// regions_supported, it selects the per-language assets, so fr reads Config/Exercise
		// Descriptions-fr.txt. Otherwise the -en files are read.
		String[] supportedLocales = getResources().getStringArray(R.array.regions_supported);
		boolean supported = false;
		for (String loc : supportedLocales)
			if (locale.equals(loc))
				supported = true;
		localeCode = locale;
		if (supported) {
			GlobalConfig.locale = locale;
			locale = "-" + locale;
		} else {
			GlobalConfig.locale = "en";
			locale = "-en";
		}

		// Var to record the current step for defining nullpointerexception
		// errors.
		int step = 0;

		// Do the first file - exercise descriptions.
		ArrayList<String> exDescriptions = new ArrayList<String>();
		ArrayList<String> exIconPaths = new ArrayList<String>();
		ArrayList<String> trImagePaths = new ArrayList<String>();
		ArrayList<String> trText = new ArrayList<String>();
		// step counts finished files, so an IOException becomes a NullPointerException whose
		// message names the failing file, from Step: 0 for the descriptions up to Step: 3 for the
		// trainer text.
		try {
			BufferedReader is = new BufferedReader(new InputStreamReader(getAssets().open(
					"Config/Exercise Descriptions" + locale + ".txt")));
			String tempString = is.readLine();
			while (tempString != null) {
				exDescriptions.add(tempString);
				tempString = is.readLine();
			}
			is.close();

			step++;

			// Do the second file.
			is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Exercise Icons.txt")));
			tempString = is.readLine();
			while (tempString != null) {
				exIconPaths.add(tempString);
				tempString = is.readLine();
			}
			is.close();

			step++;

			// Do the third file.
			is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Trainer Images.txt")));
			tempString = is.readLine();
			while (tempString != null) {
				trImagePaths.add(tempString);
				tempString = is.readLine();
			}
			is.close();

			step++;

			// Do the fourth file.
			is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Trainer Text" + locale + ".txt")));
			tempString = is.readLine();
			while (tempString != null) {
				// A line holding a single space stands for a trainer with no text and is stored as
				// null, which keeps line positions aligned with Trainer Images.
				if (tempString.equals(" ")) {
					trText.add(null);
				} else {
					trText.add(tempString);
				}
				tempString = is.readLine();
			}
			is.close();
		} catch (IOException e) {
			throw new NullPointerException("Step: " + step);
		}

		// The three lists are replaced rather than appended to, so a repeated onCreate does not
		// duplicate entries.
		GlobalConfig.exercises = new ArrayList<ExerciseInfo>();
		GlobalConfig.trainers = new ArrayList<TrainerInfo>();
		GlobalConfig.days = new ArrayList<DayInfo>();

		// Configure the main route and the trainer info.
		setExercises(exDescriptions);
		// setTrainers reads trImagePaths at each trText position, so the image file needs at least
		// as many lines as the text file.
		setTrainers(trText, trImagePaths);

		// Read day files in sequence until the next one is missing.
		int dayCounter = 1;
		BufferedReader is;

		try {
			String reps, exerciseString, beforeString, afterString;
			int sets;
			// A constructor never returns null, so the loop ends only when opening the next day
			// file throws FileNotFoundException; for example, with 1.txt to 42.txt present,
			// opening 43.txt throws and totalDays becomes 42.
			while ((is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Days/" + dayCounter + ".txt")))) != null) {
				// Each day file holds five lines in a fixed order: reps, sets as an integer, the
				// exercise line, then the before and after text. A non-integer sets line throws
				// NumberFormatException, which this method does not catch.
				reps = is.readLine();
				sets = Integer.valueOf(is.readLine());
				exerciseString = is.readLine();
				beforeString = is.readLine();
				afterString = is.readLine();
				GlobalConfig.days.add(new DayInfo(reps, sets, exerciseString, beforeString, afterString));
				is.close();
				dayCounter++;
			}
		} catch (FileNotFoundException e) {
			// Loop ended
			GlobalConfig.totalDays = dayCounter - 1;
		} catch (IOException e) {
			throw new NullPointerException(e.getMessage());
		}
	}

	// /////// --------- File Config Code -------- ///////

	// Configure the main route.
	public void setExercises(ArrayList<String> exDescriptions) {
		// Pairs the first six description lines, in order, with fixed drawables; fewer than six
		// lines throws IndexOutOfBoundsException.
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(0), R.drawable.exercise_1_1,
				R.drawable.exercise_1_2, R.drawable.exercise_1_3, R.drawable.exercise1anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(1), R.drawable.exercise_2_1,
				R.drawable.exercise_2_2, R.drawable.exercise_2_3, R.drawable.exercise2anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(2), R.drawable.exercise_3_1,
				R.drawable.exercise_3_2, R.drawable.exercise_3_3, R.drawable.exercise3anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(3), R.drawable.exercise_4_1,
				R.drawable.exercise_4_2, R.drawable.exercise_4_3, R.drawable.exercise4anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(4), R.drawable.exercise_5_1,
				R.drawable.exercise_5_2, R.drawable.exercise_5_3, R.drawable.exercise5anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(5), R.drawable.exercise_6_1,
				R.drawable.exercise_6_2, R.drawable.exercise_6_3, R.drawable.exercise6anim));
	}

	// Configure trainer info data.
	public void setTrainers(ArrayList<String> trText, ArrayList<String> trImagePaths) {

		// Create the trainer info.
		int count = trText.size();
		for (int i = 0; i < count; i++) {

			// Splits the image path on a literal dot and reads the part before it as the trainer
			// number, so 12.png gives 12 and trainer_12; a name that does not start with a number
			// throws NumberFormatException.
			Pattern p = Pattern.compile(".", Pattern.LITERAL);
			String[] split = p.split(trImagePaths.get(i));
			int imageNum = Integer.valueOf(split[0]);

			// Only numbers 1 to 29 map to drawables; any other number adds no trainer, so later
			// trainers each move down one index.
			switch (imageNum) {
			case 1:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_1));
				break;
			case 2:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_2));
				break;
			case 3:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_3));
				break;
			case 4:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_4));
				break;
			case 5:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_5));
				break;
			case 6:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_6));
				break;
			case 7:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_7));
				break;
			case 8:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_8));
				break;
			case 9:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_9));
				break;
			case 10:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_10));
				break;
			case 11:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_11));
				break;
			case 12:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_12));
				break;
			case 13:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_13));
				break;
			case 14:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_14));
				break;
			case 15:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_15));
				break;
			case 16:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_16));
				break;
			case 17:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_17));
				break;
			case 18:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_18));
				break;
			case 19:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_19));
				break;
			case 20:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_20));
				break;
			case 21:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_21));
				break;
			case 22:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_22));
				break;
			case 23:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_23));
				break;
			case 24:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_24));
				break;
			case 25:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_25));
				break;
			case 26:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_26));
				break;
			case 27:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_27));
				break;
			case 28:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_28));
				break;
			case 29:
				GlobalConfig.trainers.add(new TrainerInfo(trText.get(i), R.drawable.trainer_29));
				break;
			}
		}
	}

	/**
	 * Valid indexes are 0 to 2, in the order initialiseTabHost added them, and mTabHost exists
	 * only after onCreate has built the tabs.
	 */
	public void setTab(int tab) {
		mTabHost.setCurrentTab(tab);
	}

}
