/*
 * Keeps the app's shared state in static fields and saves it to, and reloads it from, a private
 * JSON file named "settings". Workout progress flows through incrementDay, which advances the day
 * counter, appends a history line, pushes the score to a Parse "Status" row and saves the file.
 * Facebook login via Parse feeds getFacebookID, which fills the profile fields, builds the friends
 * list, pushes a join notice to friends' devices and saves again. setupDay turns the current cycle
 * day into trainer lists. Other helpers build email and dialog intents and schedule the daily
 * reminder alarm.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.TabHost;

import com.veltatia.workout.activities.DialogActivity;
import com.veltatia.workout.iab.IabHelper;
import com.veltatia.workout.receivers.WorkoutAlarm;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig
{
	public static final String APP_MARKET = "market://details?id=com.veltatia.workout";
	public static final String APP_LINK = "http://play.google.com/store/apps/details?id=com.veltatia.workout";

	public static final String AUK = "steel_abs_a6w_pro";

	// Ad network and app info
	public static final String APP_VERSION = "1.1.3";

	public static final String AD_KEY = "YOUR_AD_KEY";
	public static final String KIIP_KEY = "YOUR_KIIP_KEY";
	public static final String KIIP_SECRET = "YOUR_KIIP_SECRET";
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	public static final String REV_APP_KEY = "YOUR_REV_APP_KEY";
	public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
	public static final String PARSE_CLIENT_ID = "YOUR_PARSE_CLIENT_ID";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String TAP_KEY = "YOUR_TAP_KEY";

	// In-app billing public key
	public static final String he = "YOUR_BILLING_PUBLIC_KEY";
	public static IabHelper iabHelper = null;

	public static final int REST_MIN = 15;
	public static final int REST_MAX = 120;

	public static boolean isDebug = false;

	public static ArrayList<ExerciseInfo> exercises;
	/**
	 * Tables that setupDay indexes: days by realDay - 1 and trainers by a 1-based code. Both must
	 * be filled before setupDay runs.
	 */
	public static ArrayList<TrainerInfo> trainers;
	public static ArrayList<DayInfo> days;
	/**
	 * setupDay replaces both lists with fresh ones on every call, so they hold only the current
	 * day's trainers.
	 */
	public static ArrayList<TrainerInfo> beforeTrainersToday;
	public static ArrayList<TrainerInfo> afterTrainersToday;

	public static String locale;
	public static int ttsLocale = -1;

	public static boolean reminderEnabled = true;
	/**
	 * -1 means no reminder time has been chosen. setReminderAlarm then schedules for the current
	 * clock time one day ahead.
	 */
	public static int reminderTimeHour = -1;
	public static int reminderTimeMinute = -1;

	public static long routineStartDate = -1;
	public static long routineLastDate = -1;
	public static int routineConsecutiveDays = 0;
	public static int routineStartDay = 1;
	public static ArrayList<String> routineHistory = new ArrayList<String>();

	public static final int TRIAL_LENGTH = 10;

	public static int loadedDay = -1;
	/**
	 * day grows without bound; realDay folds it into 1..totalDays. For example, day 85 gives 85 %
	 * 42 = 1.
	 */
	public static int day = 1;
	public static int realDay;
	public static int totalDays = 42;
	public static int restTime = 60;

	/**
	 * getFacebookID only queries while this is null, so once set it is not refreshed.
	 */
	public static String facebookID = null;
	public static String facebookName;
	public static String facebookEmail;
	/**
	 * Holds formatted name-and-day strings for friends who have a Status row, not raw IDs. Saved
	 * under the Friends key.
	 */
	public static ArrayList<String> facebookFriends;

	public static boolean finishedRoutine = false;
	public static boolean firstTimeOpen = true;
	public static boolean comment = false;
	public static boolean ttsNotified = false;
	public static boolean isOnFaceBook = false;

	public static WorkoutBillingObserver billingObserver = new WorkoutBillingObserver();

	private static boolean postAfterLogin = false;

	public static int exitCount = 1;

	/**
	 * Builds the voice list in two passes: system locales the engine accepts, then locales taken
	 * from package names. Any failure in the second pass returns whatever the first pass found.
	 */
	public static ArrayList<Locale> getTTSLocales(Activity act, TextToSpeech tts)
	{
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<Locale> localesList = new ArrayList<Locale>();
		for (Locale l : locales)
		{
			// LANG_COUNTRY_AVAILABLE requires both language and country to match. A locale
			// supported only at language level, or that also needs a variant, is left out.
			int res = tts.isLanguageAvailable(l);

			if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE)
			{
				localesList.add(l);
			}

		}

		PackageManager pm = act.getPackageManager();

		try
		{
			// Lists every package that shares the uid of the named TTS package, so voice add-ons
			// signed into that uid are found.
			String[] ivonaVoices = pm.getPackagesForUid(pm.getApplicationInfo("com.ivona.tts", 0).uid);
			GlobalConfig.log("Possible tts.setLanguage() usage:");

			// The three trailing segments become language, country and variant. For example, a
			// name ending ".voicebeta.en.us.x" yields Locale("en", "us", "x").
			Pattern p = Pattern.compile("^com\\.ivona\\.tts\\.voicebeta\\.([^.]+)\\.([^.]+)\\.([^.]+)$");
			for (String voice : ivonaVoices)
			{
				Matcher m = p.matcher(voice);
				if (m.matches())
				{
					GlobalConfig.log(String.format("tts.setLanguage(\"%s\", \"%s\", \"%s\")", m.group(1), m.group(2), m.group(3)));
					Locale l = new Locale(m.group(1), m.group(2), m.group(3));
					localesList.add(l);

				}
			}

			for (Locale loc : localesList)
			{
				GlobalConfig.log(loc.getVariant());
			}

			return localesList;

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return localesList;
		} catch (NullPointerException e)
		{
			e.printStackTrace();
			return localesList;

		}

	}

	/**
	 * The message/rfc822 type marks the intent as email, so mail clients are offered to handle it.
	 */
	public static Intent newEmailIntent(String address, String subject, String body, String cc)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Call once per finished workout: it advances the counter, stamps the streak and history, then
	 * syncs the score and saves the file, so a caller needs nothing else.
	 */
	public static void incrementDay(Context c)
	{
		FlurryAgent.logEvent("Completed day: " + realDay);

		FlurryAgent.onPageView();
		day++;

		// Example: finishing day 42 makes day 43, and 43 % 42 = 1, so the cycle restarts at 1.
		realDay = day % totalDays;
		if (realDay == 0)
			realDay = totalDays;

		// True only on a wrap, which needs day past totalDays. On the first pass realDay reaches 1
		// only when day is 1.
		if (realDay == 1 && day >= totalDays)
		{
			finishedRoutine = true;
		}

		routineLastDate = new Date().getTime();
		routineConsecutiveDays++;
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd");

		// The entry names the day just completed: moving from day 4 to day 5 logs 4, and the wrap
		// from day 42 back to day 1 logs 42.
		routineHistory.add(String.format(c.getResources().getString(R.string.history_day), String.valueOf(realDay == 1 ? totalDays : realDay - 1)) + " " + df.format(new Date()));

		updateScore();
		GlobalConfig.saveUserData(c);
	}

	/**
	 * Writes the last completed day to this user's Status row, creating the row when none exists.
	 * It does nothing unless the Facebook session is open.
	 */
	public static void updateScore()
	{
		if (ParseFacebookUtils.getSession() != null)
		{
			if (ParseFacebookUtils.getSession().isOpened())
			{
				ParseObject score;

				ParseQuery query = new ParseQuery("Status");
				query.whereEqualTo("FBID", facebookID);

				try
				{

					// getFirst blocks on the network, so this method should not run on the UI
					// thread.
					score = query.getFirst();

				} catch (ParseException e1)
				{
					// Only a missing row makes a new one; another failure leaves the score for a
					// later update.
					if (e1.getCode() != ParseException.OBJECT_NOT_FOUND)
						return;
					score = new ParseObject("Status");
					if (facebookID != null)
						score.put("FBID", facebookID);
					if (facebookName != null)
						score.put("Name", facebookName);
				}

				// An email already on the row is kept; facebookEmail only fills an empty field.
				if (score.getString("Email") == null && facebookEmail != null)
				{
					score.put("Email", facebookEmail);

				}

				// The day just completed, as in the history: the wrap to day 1 stores the last day.
				score.put("Day", realDay == 1 ? totalDays : realDay - 1);
				Date today = new Date();
				// Date.getMonth is 0-based and getYear counts from 1900, so both are shifted back:
				// 17 March 2026 is stored as 3/17/2026.
				String date = String.format("%s/%s/%s", today.getMonth() + 1, today.getDate(), today.getYear() + 1900);
				score.put("LastDate", date);

				score.saveInBackground(new SaveCallback()
				{
					public void done(ParseException e)
					{
						if (e != null)
						{
							GlobalConfig.log("Parse update failed\n" + e.getMessage());

						}
						else
						{
							GlobalConfig.log("Parse update successful");
						}
					}
				});
				// Tagging the installation with FBID lets getFacebookID's push query reach this
				// device when a friend joins.
				ParseInstallation.getCurrentInstallation().put("FBID", facebookID);
				ParseInstallation.getCurrentInstallation().saveInBackground();
			}

		}
	}

	/**
	 * The last label becomes B1 and the others move up one place: b3 to B1, b1 to B2, b2 to B3.
	 */
	public static void showDialog(Context c, String text, String b1, String b2, String b3)
	{
		Intent intent = new Intent(c, DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b3);
		intent.putExtra("B2", b1);
		intent.putExtra("B3", b2);
		c.startActivity(intent);
	}

	/**
	 * Same reordering as above: b2 goes to B1 and b1 to B2.
	 */
	public static void showDialog(Context c, String text, String b1, String b2)
	{
		Intent intent = new Intent(c, DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b2);
		intent.putExtra("B2", b1);
		c.startActivity(intent);
	}

	public static void showDialog(Context c, String text, String b1)
	{
		Intent intent = new Intent(c, DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b1);
		c.startActivity(intent);
	}

	/**
	 * Uses the same extras and button reordering as showDialog, but starts the tablet dialog
	 * activity.
	 */
	public static void showTabletDialog(Context c, String text, String b1, String b2, String b3)
	{
		Intent intent = new Intent(c, com.veltatia.workout.tablet.activities.DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b3);
		intent.putExtra("B2", b1);
		intent.putExtra("B3", b2);
		c.startActivity(intent);
	}

	public static void showTabletDialog(Context c, String text, String b1, String b2)
	{
		Intent intent = new Intent(c, com.veltatia.workout.tablet.activities.DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b2);
		intent.putExtra("B2", b1);
		c.startActivity(intent);
	}

	public static void showTabletDialog(Context c, String text, String b1)
	{
		Intent intent = new Intent(c, com.veltatia.workout.tablet.activities.DialogActivity.class);
		intent.putExtra("Text", text);
		intent.putExtra("B1", b1);
		c.startActivity(intent);
	}

	/**
	 * Gives every tab the same transparent background, whichever tab is selected.
	 */
	public static void setTabColor(TabHost tabhost)
	{
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
		{
			tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.transparent_tab_bg); // unselected
		}
	}

	/**
	 * Writes the fields to a JSON object whose keys must match what loadUserData reads. Friends is
	 * written only when the list exists.
	 */
	public static void saveUserData(Context context)
	{
		JSONArray jSettingsArray = new JSONArray();
		if (routineHistory != null || routineHistory.size() > 0)
		{
			for (String s : routineHistory)
			{
				jSettingsArray.put(s);
			}

		}
		JSONObject jSettingsObject = new JSONObject();
		try
		{
			jSettingsObject.put("Day", day);
			jSettingsObject.put("Rest", restTime);
			jSettingsObject.put("First", firstTimeOpen);
			jSettingsObject.put("Comment", comment);
			jSettingsObject.put("TTSNotified", ttsNotified);
			jSettingsObject.put("StartDate", routineStartDate);
			jSettingsObject.put("LastDate", routineLastDate);
			jSettingsObject.put("ExitCount", exitCount);
			jSettingsObject.put("ConsecutiveDays", routineConsecutiveDays);
			jSettingsObject.put("StartDay", routineStartDay);
			jSettingsObject.put("ReminderEnabled", reminderEnabled);
			jSettingsObject.put("ReminderHour", reminderTimeHour);
			jSettingsObject.put("ReminderMinute", reminderTimeMinute);
			jSettingsObject.put("TTSLocale", ttsLocale);
			jSettingsObject.put("History", jSettingsArray);
			if (facebookFriends != null)
			{
				JSONArray facebookFs = new JSONArray();
				for (String s : facebookFriends)
				{
					facebookFs.put(s);
				}
				jSettingsObject.put("Friends", facebookFs);
			}

			// MODE_PRIVATE replaces the whole file on each save, so a failed write leaves a
			// truncated file.
			BufferedOutputStream out = new BufferedOutputStream(context.openFileOutput("settings", Context.MODE_PRIVATE), 16);
			try
			{
				out.write(jSettingsObject.toString().getBytes());
			} finally
			{
				out.close();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reads the settings file back into the static fields. Keys are read in separate groups, so a
	 * missing group leaves those fields at their current values.
	 */
	public static void loadUserData(Context context)
	{
		JSONObject jSettingsObject = new JSONObject();
		try
		{
			BufferedInputStream in = new BufferedInputStream(context.openFileInput("settings"), 16);

			// The file is read to its end, 10000 bytes at a time, however long it has grown.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] byteArray = new byte[10000];
			for (int read = in.read(byteArray); read != -1; read = in.read(byteArray))
				bytes.write(byteArray, 0, read);
			in.close();

			// A missing or unparsable file leaves jSettingsObject empty, and every lookup below
			// then throws.
			jSettingsObject = new JSONObject(bytes.toString());

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			// If any of these three keys is missing, day and exitCount reset to 1, even when Day
			// was read. restTime keeps whatever was last assigned.
			day = jSettingsObject.getInt("Day");
			restTime = jSettingsObject.getInt("Rest");
			exitCount = jSettingsObject.getInt("ExitCount");
		} catch (JSONException e)
		{
			day = 1;
			exitCount = 1;
		}

		realDay = day % totalDays;
		if (realDay == 0)
			realDay = totalDays;

		try
		{
			firstTimeOpen = jSettingsObject.getBoolean("First");
			comment = jSettingsObject.getBoolean("Comment");
			ttsNotified = jSettingsObject.getBoolean("TTSNotified");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			routineStartDate = jSettingsObject.getLong("StartDate");
			routineLastDate = jSettingsObject.getLong("LastDate");
			routineConsecutiveDays = jSettingsObject.getInt("ConsecutiveDays");
			routineStartDay = jSettingsObject.getInt("StartDay");

			JSONArray history = jSettingsObject.getJSONArray("History");
			routineHistory = new ArrayList<String>();
			for (int i = 0; i < history.length(); i++)
			{
				routineHistory.add(history.getString(i));

			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			reminderEnabled = jSettingsObject.getBoolean("ReminderEnabled");
			reminderTimeHour = jSettingsObject.getInt("ReminderHour");
			reminderTimeMinute = jSettingsObject.getInt("ReminderMinute");
			
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			ttsLocale = jSettingsObject.getInt("TTSLocale");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try{
			JSONArray j = jSettingsObject.getJSONArray("Friends");
			// Loaded only when no list is in memory, so a list already built by getFacebookID wins
			// over the file.
			if (facebookFriends == null){
				facebookFriends = new ArrayList<String>();
				for (int i = 0; i < j.length(); i++){
					facebookFriends.add((String) j.get(i));
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: realDay is in 1..days.size() and every trainer code is within the trainers
	 * list. Otherwise get throws IndexOutOfBoundsException.
	 */
	public static void setupDay()
	{
		CodeTimer timer = new CodeTimer();
		timer.startTimer("Image Load");
		GlobalConfig.beforeTrainersToday = new ArrayList<TrainerInfo>();
		GlobalConfig.afterTrainersToday = new ArrayList<TrainerInfo>();

		DayInfo today = days.get(realDay - 1);

		// Trainer codes are 1-based
		for (int code : today.beforeTrainers)
		{
			beforeTrainersToday.add(trainers.get(code - 1));
		}
		for (int code : today.afterTrainers)
		{
			afterTrainersToday.add(trainers.get(code - 1));
		}

		timer.endTimer();

	}

	/**
	 * All app logging goes out at warn level under the tag "Workout".
	 */
	public static void log(String text)
	{
		Log.w("Workout", text);
	}

	/**
	 * Logs in with read permissions and runs exactly one of the two callbacks.
	 */
	public static void authFacebook(final Activity activity, final Runnable onSuccess, final Runnable onFailure)
	{
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("user_birthday");
		permissions.add("email");

		ParseFacebookUtils.logIn(permissions, activity, new LogInCallback()
		{
			@Override
			public void done(ParseUser user, ParseException err)
			{
				if (err != null)
				{
					GlobalConfig.log(err.toString());
					onFailure.run();
				}
				else
				{
					saveUserData(activity);
					// getFacebookID is asynchronous, so onSuccess can run before the Facebook
					// fields are filled.
					getFacebookID(activity);

					onSuccess.run();
				}

			}
		});

	}

	/**
	 * Logs in, then asks for publish permission once the login has opened the session.
	 */
	public static void authFacebook(final Activity activity)
	{
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("user_birthday");
		permissions.add("email");

		ParseFacebookUtils.logIn(permissions, activity, new LogInCallback()
		{
			@Override
			public void done(ParseUser user, ParseException err)
			{
				// These run even after a failed login. getFacebookID then returns at once unless a
				// session is already open.
				saveUserData(activity);
				getFacebookID(activity);

				if (err == null)
				{
					ArrayList<String> permissions2 = new ArrayList<String>();
					permissions2.add("publish_stream");

					ParseFacebookUtils.getSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, permissions2));
				}
			}
		});

	}

	/**
	 * Runs a chain of callbacks. The profile request fills the Facebook fields and Flurry
	 * demographics, then a friends request builds facebookFriends and notifies new friends. It
	 * does nothing without an open session or when facebookID is set.
	 */
	public static void getFacebookID(final Context c)
	{
		if (ParseFacebookUtils.getSession() != null)
		{
			if (ParseFacebookUtils.getSession().isOpened())
			{
				if (facebookID == null)
				{
					final Bundle p = new Bundle(2);

					Request.executeMeRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserCallback()
					{

						@Override
						public void onCompleted(GraphUser user, Response response)
						{
							if (response.getError() == null)
							{
								try
								{
									JSONObject json = response.getGraphObject().getInnerJSONObject();
									try
									{
										// If the graph object carries an error member, the method
										// stops here. The profile fields are read only in the
										// catch, when no error member exists.
										json.getJSONObject("error");
										return;
									} catch (JSONException e)
									{
										facebookID = json.getString("id");
										facebookName = json.getString("name");
										try
										{
											facebookEmail = json.getString("email");
										} catch (JSONException e1)
										{
											facebookEmail = null;
										}
										// A missing name, gender or birthday throws into the outer
										// catch. Flurry data is then skipped, but the friends
										// request still runs.
										String gender = json.getString("gender");
										String birthday = json.getString("birthday");
										Date birth = new Date(birthday);
										Date now = new Date();
										// Whole 365-day years, truncated. For example, 10,000 days
										// since birth gives 27.
										int age = (int) ((now.getTime() - birth.getTime()) / 1000 / 60 / 60 / 24 / 365);
										FlurryAgent.logEvent("Gender: " + gender);
										FlurryAgent.logEvent("Age: " + age);
										FlurryAgent.setAge(age);

										if (gender.equals("male"))
											FlurryAgent.setGender((byte) 1);
										else
											FlurryAgent.setGender((byte) 0);

									}

								} catch (JSONException e)
								{
									e.printStackTrace();
								}

								// Collect friends who use the app and notify those not yet told about this user
								Request.executeMyFriendsRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserListCallback()
								{

									@Override
									public void onCompleted(List<GraphUser> users, Response response)
									{
										if (response.getError() == null && users != null)
										{
											// The previous list is discarded and rebuilt only from
											// friends who have a Status row.
											facebookFriends = new ArrayList<String>();
											List<String> friendsList;
											{

												friendsList = new ArrayList<String>();
												for (GraphUser friend : users)
												{
													friendsList.add(friend.getId());
												}
											}
											try
											{
												ParseQuery friendQuery = new ParseQuery("Status");
												friendQuery.whereContainedIn("FBID", friendsList);

												List<ParseObject> friendUsers = friendQuery.find();
												// After a successful query, friendsList is narrowed
												// to IDs that have a Status row. If the query fails,
												// it keeps every friend's ID.
												friendsList = new ArrayList<String>();
												for (ParseObject obj : friendUsers)
												{
													String name = obj.getString("Name");
													int score = obj.getInt("Day");
													friendsList.add(obj.getString("FBID"));
													facebookFriends.add(String.format(c.getResources().getString(R.string.friends_status), name, score));
												}
											} catch (ParseException e)
											{
												e.printStackTrace();
											}

											List<String> friendsNotified = ParseInstallation.getCurrentInstallation().getList("FriendsNotified");
											if (friendsNotified == null)
												friendsNotified = new ArrayList<String>();

											// Drops friends already notified from this device, so
											// each friend is pushed at most once per installation.
											friendsList.removeAll(friendsNotified);
											if (friendsList.size() > 0)
											{
												ParseQuery friendsInstalled = ParseInstallation.getQuery();
												friendsInstalled.whereContainedIn("FBID", friendsList);

												ParsePush push = new ParsePush();
												push.setQuery(friendsInstalled);
												push.setMessage(String.format(c.getResources().getString(R.string.friends_joined), facebookName));
												try
												{
													push.send();
												} catch (ParseException e)
												{
													e.printStackTrace();
												}
												// IDs are recorded as notified even when send threw.
												friendsNotified.addAll(friendsList);
												ParseInstallation.getCurrentInstallation().put("FriendsNotified", friendsNotified);
												try
												{
													ParseInstallation.getCurrentInstallation().save();
												} catch (ParseException e)
												{
													e.printStackTrace();
												}
											}

											// Saved so the rebuilt friend strings reach the
											// settings file.
											saveUserData(c);
										}
									}
								});
							}

						}
					});

				}
			}
		}
	}
	
	public static void setReminderInfo(boolean enabled, int hour, int minute)
	{
		reminderEnabled = enabled;
		setReminderInfo(hour, minute);
	}
		
	/**
	 * Only stores the values. Scheduling happens in setReminderAlarm and saving in saveUserData,
	 * so callers must call those separately.
	 */
	public static void setReminderInfo(int hour, int minute)
	{
		reminderTimeHour = hour;
		reminderTimeMinute = minute;
	}
	
	/**
	 * Schedules one reminder for the next day; while reminders are disabled it cancels the one
	 * scheduled.
	 */
	public static void setReminderAlarm(Context context){
		if (reminderEnabled){
			// The calendar starts at now, so seconds carry over. For example, at 20:15 with a 7:30
			// reminder, the alarm fires at 07:30 the next day.
			Calendar cal = Calendar.getInstance();
			if (reminderTimeHour > -1)
			{
				cal.set(Calendar.HOUR_OF_DAY, reminderTimeHour);
				cal.set(Calendar.MINUTE, reminderTimeMinute);
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			else
			{
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			Intent intent = new Intent(context, WorkoutAlarm.class);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only the newest reminder
			// stays scheduled.
			PendingIntent sender = PendingIntent.getBroadcast(context, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
		else
		{
			// The same request code and target class make this match the intent scheduled above,
			// so cancel removes that alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, 192837, new Intent(context, WorkoutAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
		}
	}
	
	
	/**
	 * Returns true only when there is an active network and it reports connected.
	 */
	public static boolean isConnected(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();
	    if (info != null) {
	        if (info.isConnected()) {
	            return true;
	        }
	    }

	    return false;
	}

}
