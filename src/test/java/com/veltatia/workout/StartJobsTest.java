/*
 * Robolectric tests for app start, the start-up dialogs, the home screen, crash reports, the
 * reminder alarm, pushes, the history and friends screens, and GlobalConfig's day and settings
 * rules. Much state lives in static GlobalConfig fields. A test sets these, then relaunch saves
 * them to the settings file and calls newInstall, so the next startApp runs over that file. The
 * crash tests swap the default uncaught-exception handler and restore it in a finally block, so
 * the swap stays scoped to each test.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.Session;
import com.parse.ParseInstallation;
import com.veltatia.workout.activities.DialogActivity;
import com.veltatia.workout.activities.ErrorActivity;
import com.veltatia.workout.activities.FriendsActivity;
import com.veltatia.workout.activities.HistoryActivity;
import com.veltatia.workout.activities.HomeActivity;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.activities.PictureMessageActivity;
import com.veltatia.workout.activities.RoutineActivity;
import com.veltatia.workout.activities.SettingsActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.receivers.PushReceiver;
import com.veltatia.workout.fragments.FacebookSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main menu, home, crash reports, reminders and pushes, run from the launcher. */
public class StartJobsTest extends HostShadows {

	private static final String TABLET = "sw600dp-w960dp-h600dp";
	/**
	 * Menu class used by the tablet tests, kept apart from the phone MainMenuActivity.
	 */
	private static final Class<? extends Activity> TABLET_MENU = com.veltatia.workout.tablet.activities.MainMenuActivity.class;

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private String str(int id) {
		return app().getString(id);
	}


	/**
	 * Uses the default locale and the current date, matching how the expected home and history
	 * strings are built; a test that crosses midnight would see two different dates.
	 */
	private String today() {
		return new SimpleDateFormat("MMMM dd").format(new Date());
	}

	/** The app saves its settings file, then runs as a new process over it. */
	private void relaunch() {
		GlobalConfig.saveUserData(app());
		newInstall();
	}

	/** The host brings a screen back to the front after what covered it closed. */
	private void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		// idle runs only the tasks due now; none of the tests here need delayed work to run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> channels() {
		return ParseInstallation.getCurrentInstallation().getList("channels");
	}

	// 1. Start

	@Test
	public void startReachesPhoneTabsUnpaid() {
		// An unpaid start is subscribed to the Free channel and not to Upgraded, shows three tabs
		// with home current, and switches to the routine tab on home_routine.
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		assertFalse(GlobalConfig.billingObserver.getPaid());
		assertTrue(channels().contains("Free"));
		assertFalse(channels().contains("Upgraded"));
		assertEquals(3, menu.getTabWidget().getTabCount());
		assertTrue(menu.getCurrentActivity() instanceof HomeActivity);
		assertEquals(View.VISIBLE, menu.getCurrentActivity().findViewById(R.id.home_upgrade).getVisibility());
		menu.findViewById(R.id.home_routine).performClick();
		assertTrue(menu.getCurrentActivity() instanceof RoutineActivity);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void startReachesTabletMenuUnpaid() {
		Activity menu = startApp(TABLET_MENU);
		assertFalse(GlobalConfig.billingObserver.getPaid());
		assertTrue(channels().contains("Free"));
		// The tablet menu has no tab host, yet still shows its own upgrade button.
		assertNull(menu.findViewById(android.R.id.tabhost));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.home_v_upgrade).getVisibility());
	}

	// 2. Crash report

	@Test
	public void crashReportIsSentOrDiscarded() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A do-nothing default handler keeps the exceptions thrown in crash() away from the test
		// runner.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {}
		});
		try {
			startApp(MainMenuActivity.class);
			// The crash comes after the menu has started; ErrorActivity is then expected to find
			// and mail its report.
			crash("boom");
			Activity error = startApp(ErrorActivity.class);
			// Ticking contactcheck is what puts "Contact user? true" into the mail body.
			error.findViewById(R.id.contactcheck).performClick();
			error.findViewById(R.id.send_error).performClick();
			// The started activity wraps the real mail intent in EXTRA_INTENT.
			Intent mail = shadowOf(error).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(body.contains("java.lang.IllegalStateException: boom\n\n--------- Stack trace"));
			assertTrue(body.contains("Contact user? true"));
			// After sending, errorReport must report no pending report.
			assertFalse(ErrorActivity.errorReport(error));

			crash("again");
			error = startApp(ErrorActivity.class);
			// The second crash is discarded with back_error: the screen finishes, no report
			// remains, and SplashActivity is started.
			error.findViewById(R.id.back_error).performClick();
			assertTrue(error.isFinishing());
			assertFalse(ErrorActivity.errorReport(error));
			assertTrue(next() instanceof SplashActivity);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private void crash(final String message) throws InterruptedException {
		// Throwing on a separate thread sends the exception to the default handler; join waits
		// until that has happened.
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException(message);
			}
		});
		t.start();
		t.join();
	}

	// 3. Main menu load

	@Test
	@Config(qualifiers = "fr")
	public void menuLoadsProgramSavedDayAndChannels() throws Exception {
		// The deprecated Date constructor takes year minus 1900 and a zero-based month, giving
		// March 5 and March 9, 2020, in local time.
		Date start = new Date(2020 - 1900, 2, 5), last = new Date(2020 - 1900, 2, 9);
		GlobalConfig.day = 7;
		GlobalConfig.routineStartDate = start.getTime();
		GlobalConfig.routineLastDate = last.getTime();
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = true;
		relaunch();
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		// With the fr qualifier, the menu records "fr" as localeCode, but GlobalConfig.locale
		// falls back to en, so the first exercise description must equal the first line of the
		// English asset.
		assertEquals("fr", MainMenuActivity.localeCode);
		assertEquals("en", GlobalConfig.locale);
		BufferedReader en = new BufferedReader(new InputStreamReader(app().getAssets().open("Config/Exercise Descriptions-en.txt")));
		assertEquals(en.readLine(), GlobalConfig.exercises.get(0).description);
		assertEquals(6, GlobalConfig.exercises.size());
		assertEquals(29, GlobalConfig.trainers.size());
		// Both the routine length and the days list hold 42 entries.
		assertEquals(42, GlobalConfig.totalDays);
		assertEquals(42, GlobalConfig.days.size());
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd");
		assertEquals(String.format(str(R.string.home_day), "7", df.format(start), df.format(last)),
				text(menu.getCurrentActivity(), R.id.home_day));
		// The channels must be exactly Free, an empty string and en, in that order.
		assertEquals(Arrays.asList("Free", "", "en"), channels());
		// No dialog is shown because firstTimeOpen is false and ttsNotified is true.
		assertNull(next());
	}

	// 4. Start-up dialogs

	@Test
	public void startDialogsShowWhenDue() {
		Activity menu = startApp(MainMenuActivity.class);
		Activity dialog = next();
		// On the first launch the disclaimer appears; declining it with dialog_1 finishes the
		// menu.
		assertEquals(str(R.string.main_disclaimer), text(dialog, R.id.dialog_text));
		dialog.findViewById(R.id.dialog_1).performClick();
		assertTrue(menu.isFinishing());

		startApp(MainMenuActivity.class);
		// Accepting the disclaimer on the next launch shows nothing further, and the launch after
		// that shows the TTS notice once.
		next().findViewById(R.id.dialog_2).performClick();
		assertNull(next());
		startApp(MainMenuActivity.class);
		assertEquals(str(R.string.tts_notify), text(next(), R.id.dialog_text));
		assertNull(next());

		GlobalConfig.day = 10;
		relaunch();
		startApp(MainMenuActivity.class);
		// At day 10, the trial-expired dialog comes first and the comment request second, and
		// nothing follows them.
		assertEquals(str(R.string.home_trial_expired), text(next(), R.id.dialog_text));
		assertEquals(str(R.string.other_comment), text(next(), R.id.dialog_text));
		assertNull(next());
	}

	@Test
	public void oneAnsweredStartDialogAtATimeAndTheAnswerIsKept() {
		GlobalConfig.day = 5;
		relaunch();
		startApp(MainMenuActivity.class);
		Activity disclaimer = next();
		// At day 5 on a first launch, only the disclaimer is shown, even though later launches
		// bring the comment prompt.
		assertEquals(str(R.string.main_disclaimer), text(disclaimer, R.id.dialog_text));
		assertNull(next());
		disclaimer.findViewById(R.id.dialog_2).performClick();

		newInstall();
		startApp(MainMenuActivity.class);
		Activity prompt = next();
		assertEquals(str(R.string.other_comment), text(prompt, R.id.dialog_text));
		assertNull(next());
		prompt.findViewById(R.id.dialog_2).performClick();
		// Answering the comment prompt with dialog_2 opens APP_MARKET and sets
		// GlobalConfig.comment, and the following launch moves on to the TTS notice.
		assertEquals(GlobalConfig.APP_MARKET, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(GlobalConfig.comment);

		newInstall();
		startApp(MainMenuActivity.class);
		assertEquals(str(R.string.tts_notify), text(next(), R.id.dialog_text));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletDisclaimerAloneOnItsFirstLaunch() {
		GlobalConfig.day = 5;
		relaunch();
		Activity menu = startApp(TABLET_MENU);
		Activity disclaimer = next();
		assertEquals(str(R.string.main_disclaimer), text(disclaimer, R.id.dialog_text));
		assertNull(next());
		// The tablet menu finishes when the disclaimer is declined, just as the phone menu does.
		disclaimer.findViewById(R.id.dialog_1).performClick();
		assertTrue(menu.isFinishing());
	}

	// 5. Home

	@Test
	public void phoneHomeShowsDayFriendsAndOpensBoxes() throws Exception {
		Session.addTestUser("1", "Me", null, null, null);
		Session.addTestUser("2", "Ann", null, null, null, "1");
		Session.addTestUser("3", "Bob", null, null, null, "1");
		Session.addTestUser("4", "Cid", null, null, null, "1");
		status("2", "Ann", 3);
		status("3", "Bob", 5);
		status("4", "Cid", 7);
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		Activity home = menu.getCurrentActivity();
		next().findViewById(R.id.dialog_2).performClick();
		// Before log-in, home shows day 1 with today as the start and "never" as the last day.
		assertEquals(String.format(str(R.string.home_day), "1", today(), "never"), text(home, R.id.home_day));
		assertEquals(str(R.string.friends_login) + "\n\n", text(home, R.id.home_friends));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_friends_more).getVisibility());

		// Before log-in, neither box starts an activity, and the tab shown afterwards is settings.
		home.findViewById(R.id.home_history_box).performClick();
		home.findViewById(R.id.home_friends_box).performClick();
		assertNull(next());
		FragmentActivity settings = (FragmentActivity) menu.getCurrentActivity();
		ListView facebook = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment).getView();
		// Row 1 of the settings list logs in the test user; the null view is accepted by
		// performItemClick.
		facebook.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// incrementDay moves to day 2 and sets the last date to today.
		GlobalConfig.incrementDay(menu);
		menu.findViewById(R.id.home_home).performClick();
		assertEquals(String.format(str(R.string.home_day), "2", today(), today()), text(home, R.id.home_day));
		// Three friends have status rows but two lines are shown, so home_friends_more becomes
		// visible.
		assertEquals("Ann is on day 3\n\nBob is on day 5", text(home, R.id.home_friends));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_friends_more).getVisibility());

		home.findViewById(R.id.home_history_box).performClick();
		// Once logged in, with a finished day behind it, the history box opens HistoryActivity and
		// the friends box opens FriendsActivity.
		assertTrue(next() instanceof HistoryActivity);
		home.findViewById(R.id.home_friends_box).performClick();
		assertTrue(next() instanceof FriendsActivity);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletHomeShowsNoFriendsAndOpensHistory() {
		Session.addTestUser("1", "Me", null, null, null);
		Activity menu = startApp(TABLET_MENU);
		next().findViewById(R.id.dialog_2).performClick();
		assertEquals(String.format(str(R.string.home_day), "1", today(), "never"), text(menu, R.id.home_day));
		assertEquals(str(R.string.friends_login) + "\n\n", text(menu, R.id.home_friends));

		menu.findViewById(R.id.home_history_box).performClick();
		// The history box opens nothing at first, and the friends box opens the tablet settings
		// screen.
		menu.findViewById(R.id.home_friends_box).performClick();
		Activity settings = next();
		assertNull(next());
		settings.findViewById(R.id.settings_facebook_log_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settings.finish();
		GlobalConfig.incrementDay(menu);
		resume(menu);
		// User 1 has no friends in the workout, so after the resume home shows friends_none.
		assertEquals(str(R.string.friends_none) + "\n\n", text(menu, R.id.home_friends));

		menu.findViewById(R.id.home_history_box).performClick();
		assertTrue(next() instanceof HistoryActivity);
		menu.findViewById(R.id.home_friends_box).performClick();
		assertTrue(next() instanceof com.veltatia.workout.tablet.activities.SettingsActivity);
	}

	// 15. Reminder alarm

	@Test
	public void reminderAlarmNotifiesAndSchedulesNext() throws Exception {
		GlobalConfig.day = 3;
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = true;
		relaunch();
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		// Starting shows a PictureMessageActivity first and then the routine.
		menu.getCurrentActivity().findViewById(R.id.home_start).performClick();
		assertTrue(next() instanceof PictureMessageActivity);
		Activity routine = next();
		routine.findViewById(R.id.routine_next_button).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) routine.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Pressing routine_next_button schedules the reminder more than 23 hours ahead.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);

		// Firing the alarm's PendingIntent must post the reminder notification, whose tap opens
		// SplashActivity, and must schedule the next alarm more than 23 hours ahead.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(144322132);
		assertEquals(str(R.string.alarm_title), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(str(R.string.alarm_message), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);
	}

	// 22. Push

	@Test
	public void pushShowsNotificationAndOpensWithMessage() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A push with a message shows that text, and its content intent carries the data URL.
		push("{\"data\":\"http://example.com/a\",\"message\":\"Hi\"}");
		Notification n = shadowOf(nm).getNotification(144322132);
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://example.com/a", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		// Without a message, the notification falls back to other_notification_link while still
		// opening the data URL.
		push("{\"data\":\"http://example.com/b\"}");
		n = shadowOf(nm).getNotification(144322132);
		assertEquals(str(R.string.other_notification_link), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://example.com/b", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		nm.cancelAll();
		// Data that is not JSON must post no notification; cancelAll empties the list first so the
		// size check sees only this push.
		push("not json");
		assertEquals(0, shadowOf(nm).size());

		// Opening the splash screen with push data that is not a link must show that text in a
		// dialog with a close button, finish the splash screen and start the main menu.
		Intent opened = new Intent(app(), SplashActivity.class).putExtra("com.parse.Data", "{\"data\":\"Hello there\"}");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
		Activity dialog = next();
		assertTrue(dialog instanceof DialogActivity);
		assertEquals("Hello there", text(dialog, R.id.dialog_text));
		assertEquals(str(R.string.other_close), text(dialog, R.id.dialog_1));
		assertTrue(splash.isFinishing());
		assertTrue(next() instanceof MainMenuActivity);
	}

	private void push(String data) {
		// Sends the same extras that Parse pushes carry, with an empty channel, straight to
		// PushReceiver; the idle lets the receiver run.
		app().sendBroadcast(new Intent(app(), PushReceiver.class)
				.putExtra("com.parse.Channel", "").putExtra("com.parse.Data", data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 25. History and friends screens

	private void savedHistoryAndFriends() {
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = true;
		// Two increments write two history lines dated today, and relaunch saves them along with
		// three friend lines.
		GlobalConfig.incrementDay(app());
		GlobalConfig.incrementDay(app());
		GlobalConfig.facebookFriends = new ArrayList<String>(Arrays.asList("Ann is on day 3", "Bob is on day 5", "Cid is on day 7"));
		relaunch();
	}

	@Test
	public void phoneScreensShowHistoryFriendsAndInvite() {
		savedHistoryAndFriends();
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		menu.getCurrentActivity().findViewById(R.id.home_history_box).performClick();
		Activity history = next();
		String day = today();
		// Each history line is followed by a blank line, and the invite button is GONE on the
		// history screen.
		assertEquals("Completed day 1 on " + day + "\n\nCompleted day 2 on " + day + "\n\n", text(history, R.id.friends_text));
		assertEquals(View.GONE, history.findViewById(R.id.friends_invite).getVisibility());
		history.findViewById(R.id.friends_close).performClick();
		assertTrue(history.isFinishing());

		menu.getCurrentActivity().findViewById(R.id.home_friends_box).performClick();
		Activity friends = next();
		assertEquals("Ann is on day 3\n\nBob is on day 5\n\nCid is on day 7\n\n", text(friends, R.id.friends_text));
		// Invite finishes the friends screen, and after the menu resumes, the settings tab must be
		// showing FacebookSettingsFragment.
		friends.findViewById(R.id.friends_invite).performClick();
		assertTrue(friends.isFinishing());
		resume(menu);
		assertTrue(menu.getCurrentActivity() instanceof SettingsActivity);
		assertTrue(((FragmentActivity) menu.getCurrentActivity()).getSupportFragmentManager()
				.findFragmentById(R.id.settings_fragment) instanceof FacebookSettingsFragment);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFriendsInviteOpensFacebookSettings() {
		savedHistoryAndFriends();
		Activity menu = startApp(TABLET_MENU);
		menu.findViewById(R.id.home_friends_box).performClick();
		Activity friends = next();
		assertEquals("Ann is on day 3\n\nBob is on day 5\n\nCid is on day 7\n\n", text(friends, R.id.friends_text));
		friends.findViewById(R.id.friends_invite).performClick();
		resume(menu);
		// On the tablet, invite leads to a separate settings activity that hosts the tablet
		// FacebookSettingsFragment.
		FragmentActivity settings = (FragmentActivity) next();
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)
				instanceof com.veltatia.workout.tablet.fragments.FacebookSettingsFragment);
	}

	// Rules

	@Test
	public void incrementDayWrapsAfterLastDayAndMarksFinished() {
		GlobalConfig.day = 41;
		// From day 41, one increment gives realDay 42 with the routine not yet finished.
		GlobalConfig.incrementDay(app());
		assertEquals(42, GlobalConfig.realDay);
		assertFalse(GlobalConfig.finishedRoutine);
		// The next increment makes day 43 but wraps realDay to 1 and marks the routine finished;
		// the first history entry records day 41.
		GlobalConfig.incrementDay(app());
		assertEquals(43, GlobalConfig.day);
		assertEquals(1, GlobalConfig.realDay);
		assertTrue(GlobalConfig.finishedRoutine);
		assertTrue(GlobalConfig.routineHistory.get(0).startsWith("Completed day 41 on"));
		GlobalConfig.finishedRoutine = false;
		// With the flag cleared, a further increment gives realDay 2 and leaves the flag false, so
		// only the wrap sets it.
		GlobalConfig.incrementDay(app());
		assertEquals(2, GlobalConfig.realDay);
		assertFalse(GlobalConfig.finishedRoutine);
	}

	@Test
	public void savedSettingsLoadBackOrFallToDefaults() throws Exception {
		GlobalConfig.day = 12;
		GlobalConfig.restTime = 45;
		GlobalConfig.exitCount = 3;
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.routineStartDate = 1000;
		GlobalConfig.routineHistory.add("h1");
		GlobalConfig.reminderTimeHour = 7;
		GlobalConfig.ttsLocale = 2;
		GlobalConfig.facebookFriends = new ArrayList<String>(Arrays.asList("f1"));
		relaunch();
		// Each saved field loads back, and realDay follows day (12).
		GlobalConfig.loadUserData(app());
		assertEquals(12, GlobalConfig.day);
		assertEquals(12, GlobalConfig.realDay);
		assertEquals(45, GlobalConfig.restTime);
		assertEquals(3, GlobalConfig.exitCount);
		assertFalse(GlobalConfig.firstTimeOpen);
		assertEquals(1000, GlobalConfig.routineStartDate);
		assertEquals(Arrays.asList("h1"), GlobalConfig.routineHistory);
		assertEquals(7, GlobalConfig.reminderTimeHour);
		assertEquals(2, GlobalConfig.ttsLocale);
		assertEquals(Arrays.asList("f1"), GlobalConfig.facebookFriends);

		// Without the settings file, loading falls back to day 1, realDay 1 and exitCount 1.
		app().deleteFile("settings");
		GlobalConfig.loadUserData(app());
		assertEquals(1, GlobalConfig.day);
		assertEquals(1, GlobalConfig.realDay);
		assertEquals(1, GlobalConfig.exitCount);

		GlobalConfig.day = 9;
		// A truncated JSON file must also fall back to defaults, turning the day set here (9) back
		// into 1.
		java.io.OutputStream broken = app().openFileOutput("settings", Context.MODE_PRIVATE);
		broken.write("{\"Day\":".getBytes());
		broken.close();
		GlobalConfig.loadUserData(app());
		assertEquals(1, GlobalConfig.day);
	}

	@Test
	public void aLongHistoryLoadsBackWhole() {
		GlobalConfig.day = 400;
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = true;
		// Writes 399 history lines, for days 1 to 399, to check that a long saved list loads back
		// whole.
		for (int day = 1; day < 400; day++) {
			GlobalConfig.routineHistory.add(String.format(str(R.string.history_day), day) + " " + today());
		}
		relaunch();
		startApp(MainMenuActivity.class);
		assertEquals(400, GlobalConfig.day);
		assertEquals(399, GlobalConfig.routineHistory.size());
	}

	@Test
	public void crashReportListsEveryCause() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This handler records what TopExceptionHandler passes on, so the test can check that the
		// throwable is forwarded exactly once.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			Activity a = Robolectric.buildActivity(Activity.class).get();
			TopExceptionHandler handler = new TopExceptionHandler(a);
			Throwable top = new RuntimeException("top", new IllegalArgumentException("mid", new java.io.IOException("disk")));
			handler.uncaughtException(Thread.currentThread(), top);
			String report = read(a);
			// The report opens with the top throwable and a stack-trace heading, then gives each
			// cause its own Cause section.
			assertTrue(report.startsWith("java.lang.RuntimeException: top\n\n--------- Stack trace ---------\n\n    "));
			assertTrue(report.contains("--------- Cause ---------\n\njava.lang.IllegalArgumentException: mid\n\n    "));
			assertTrue(report.contains("--------- Cause ---------\n\njava.io.IOException: disk\n\n    "));
			// Splitting on the Cause marker gives three pieces, so the marker appears exactly
			// twice, once per cause.
			assertEquals(3, report.split("--------- Cause ---------").length);
			assertEquals(Arrays.asList(top), handedOn);

			handler.uncaughtException(Thread.currentThread(), new RuntimeException("alone"));
			// A throwable with no cause leaves an empty Cause section between dashed lines at the
			// end of the file.
			assertTrue(read(a).endsWith("-------------------------------\n\n--------- Cause ---------\n\n-------------------------------\n"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private String read(Activity a) throws Exception {
		// Each line is put back with a newline, so the returned report always ends with '\n'.
		BufferedReader in = new BufferedReader(new InputStreamReader(a.openFileInput("stack.trace")));
		StringBuilder s = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			s.append(line).append('\n');
		}
		in.close();
		return s.toString();
	}
}
