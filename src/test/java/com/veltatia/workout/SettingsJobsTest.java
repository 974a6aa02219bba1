/*
 * Drives the app's settings screens end to end on the host, for the phone layout set by the
 * class's qualifiers and for the tablet layout that individual tests switch to. Each test starts
 * the app through the launcher path, reaches the settings, acts on views, dialogs, keys or
 * touches, then checks the shown text, the static GlobalConfig fields, the saved settings file,
 * scheduled alarms and started intents. Private helpers hide how phone settings live as a tab
 * inside the TabActivity while tablet settings are a separate activity with one swappable panel.
 * The menu field is set by phoneSettings or ratePrompt and read later by back and by steps that
 * press the tab host's own buttons.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltatia.workout.activities.AboutActivity;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.activities.NewExerciseActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.receivers.WorkoutAlarm;
import com.veltatia.workout.tablet.fragments.AboutFragment;
import com.veltatia.workout.tablet.fragments.FacebookSettingsFragment;
import com.veltatia.workout.tablet.fragments.NewSessionFragment;
import com.veltatia.workout.tablet.fragments.NotificationSettingsFragment;
import com.veltatia.workout.tablet.fragments.SetRestTimeFragment;
import com.veltatia.workout.tablet.fragments.TTSSettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings on the phone (third tab of the main menu) and on the tablet (SettingsActivity). */
@Config(qualifiers = "w360dp-h640dp")
public class SettingsJobsTest extends HostShadows {
	/**
	 * Smallest width 600dp with a landscape size, so resources pick the tablet layouts and the
	 * tablet activities are launched.
	 */
	private static final String TABLET = "sw600dp-w960dp-h600dp";
	private static final String MARKET = "market://details?id=com.veltatia.workout";
	private static final String IVONA = "market://details?id=com.ivona.tts";
	private static final String ONLINE = "https://info.vendor.example/a6w/android/en";
	private static final String OFFLINE = "file:///android_asset/About/index.html";
	/**
	 * The tab host of the phone main menu; null until phoneSettings or ratePrompt runs, and back()
	 * needs it.
	 */
	private TabActivity menu;

	// 12. New session from a chosen day, phone.
	@Test
	public void phoneNewSessionRestartsOnChosenDay() {
		Activity settings = phoneSettings();
		// Progress is planted first so the assertions after the restart prove it was cleared, not
		// just never set.
		long before = ongoingRoutine();
		click(list(settings), 0);
		Activity picker = next();
		// The picker's third child is its plus button; from the fresh-install day 1, two clicks
		// reach day 3.
		View plus = ((ViewGroup) picker.findViewById(R.id.rest_picker)).getChildAt(2);
		plus.performClick();
		plus.performClick();
		picker.findViewById(R.id.rest_close).performClick();
		assertTrue(settings.isFinishing());
		// A new session relaunches from the splash screen, and the menu tab host follows it.
		assertTrue(next() instanceof SplashActivity);
		TabActivity again = (TabActivity) next();
		assertNewSessionOnDay3(before, again.getLocalActivityManager().getCurrentActivity());
	}

	// 12. New session from a chosen day, tablet.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletNewSessionRestartsOnChosenDay() {
		Activity settings = tabletSettings();
		long before = ongoingRoutine();
		settings.findViewById(R.id.settings_new_session_plus).performClick();
		settings.findViewById(R.id.settings_new_session_plus).performClick();
		assertEquals("3", text(settings, R.id.settings_new_session_num));
		settings.findViewById(R.id.settings_new_session_continue).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(next() instanceof SplashActivity);
		// On the tablet the screen after the splash is the main activity itself, not a tab host.
		assertNewSessionOnDay3(before, next());
	}

	// 13. Rest time, phone: picker, saved, shown in the settings row.
	@Test
	public void phoneRestTimeSavedAndShownInRow() throws Exception {
		// A fresh install has a rest time of 60, shown in row 4 of the settings list.
		ListView list = list(phoneSettings());
		assertEquals("60 seconds", second(list, 4));
		click(list, 4);
		// The tab host is paused as when the picker covers it, so the resume below makes the row
		// read the new value.
		getInstrumentation().callActivityOnPause(menu);
		Activity picker = next();
		View plus = ((ViewGroup) picker.findViewById(R.id.rest_picker)).getChildAt(2);
		// Each click adds one second: 60 + 5 = 65.
		for (int i = 0; i < 5; i++) {
			plus.performClick();
		}
		picker.findViewById(R.id.rest_close).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(65, GlobalConfig.restTime);
		assertEquals(65, saved().getInt("Rest"));
		getInstrumentation().callActivityOnResume(menu);
		idle();
		assertEquals("65 seconds", second(list, 4));
	}

	// 13. Rest time, tablet: +/- panel, saved on continue.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletRestTimeSaved() throws Exception {
		FragmentActivity settings = (FragmentActivity) tabletSettings();
		settings.findViewById(R.id.settings_jump_4).performClick();
		assertEquals("60", text(settings, R.id.settings_set_rest_num));
		for (int i = 0; i < 5; i++) {
			settings.findViewById(R.id.settings_set_rest_plus).performClick();
		}
		settings.findViewById(R.id.settings_set_rest_continue).performClick();
		idle();
		assertEquals(65, GlobalConfig.restTime);
		assertEquals(65, saved().getInt("Rest"));
		// Continue on the rest panel brings back the new session panel.
		assertTrue(panel(settings) instanceof NewSessionFragment);
	}

	// 14. Reminders, phone: a set time through the time picker schedules the alarm; every 24 h; off.
	@Test
	public void phoneReminderAtSetTimeSchedulesAlarm() throws Exception {
		Activity settings = phoneSettings();
		click(list(settings), 2);
		ListView rows = list(settings);
		// Reminders start on, in every-24-hours mode: reminderEnabled is true and reminderTimeHour
		// is -1 after a fresh install.
		assertEquals("On", second(rows, 0));
		assertEquals("Every 24 hours", second(rows, 1));
		// Row 1 switches the mode; row 2 then opens the time picker.
		click(rows, 1);
		assertEquals("At a set time of day", second(rows, 1));
		click(rows, 2);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// With no hour chosen yet, the picker opens at midnight.
		assertEquals(0, shadowOf(picker).getHourOfDay());
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The row shows the chosen time in 12-hour form.
		assertEquals("07:30 AM", second(rows, 1));
		assertAlarmTomorrowAt(settings, 7, 30);
		assertEquals(7, saved().getInt("ReminderHour"));
		long before = System.currentTimeMillis();
		// Tapping row 1 again goes back to every 24 hours and clears the hour to -1.
		click(rows, 1);
		assertEquals(-1, GlobalConfig.reminderTimeHour);
		assertEquals("Every 24 hours", second(rows, 1));
		assertAlarmIn24Hours(settings, before);
		// Turning reminders off marks both rows Off, saves the flag and cancels the alarm.
		click(rows, 0);
		assertFalse(GlobalConfig.reminderEnabled);
		assertEquals("Off", second(rows, 0));
		assertEquals("Off", second(rows, 1));
		assertFalse(saved().getBoolean("ReminderEnabled"));
		assertNoAlarm(settings);
	}

	// 14. Reminders, tablet: toggle, a set time through the time picker, every 24 h.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletReminderToggleAndTime() throws Exception {
		Activity settings = tabletSettings();
		settings.findViewById(R.id.settings_jump_2).performClick();
		// The panel shows the toggle and the two mode labels; the chosen mode's label is black,
		// the other grey.
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.settings_notifications_toggle);
		TextView set = (TextView) settings.findViewById(R.id.settings_notifications_set);
		TextView every = (TextView) settings.findViewById(R.id.settings_notifications_24h);
		assertTrue(toggle.isChecked());
		// Every 24 hours is in use on a fresh install, so the set-time label starts grey.
		assertEquals(Color.GRAY, set.getCurrentTextColor());
		set.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.BLACK, set.getCurrentTextColor());
		assertAlarmTomorrowAt(settings, 21, 5);
		assertEquals(21, saved().getInt("ReminderHour"));
		long before = System.currentTimeMillis();
		every.performClick();
		assertEquals(-1, GlobalConfig.reminderTimeHour);
		assertEquals(-1, saved().getInt("ReminderHour"));
		assertAlarmIn24Hours(settings, before);
		toggle.performClick();
		assertFalse(GlobalConfig.reminderEnabled);
		// With reminders off, both mode labels stop taking taps.
		assertFalse(set.isEnabled());
		assertFalse(every.isEnabled());
		assertFalse(saved().getBoolean("ReminderEnabled"));
		assertNoAlarm(settings);
	}

	// 16. Voice guidance, phone: a voice the device has, a file per statement with progress, the
	// workout plays them by path; back in settings the voice is kept, reset, and the store link.
	@Test
	public void phoneVoiceFilesMadeAndPlayedByPath() throws Exception {
		germanVoice();
		List<Runnable> background = new ArrayList<>();
		// Background tasks are collected instead of run, so the progress dialog can be checked
		// while the voice files are still unmade.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records every media player the app creates, so the last one's data source tells which
		// file played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity settings = phoneSettings();
		click(list(settings), 5);
		ListView rows = list(settings);
		// The voice sub-screen created the engine; it reports ready here.
		engineReady();
		assertEquals("Ivan(English)", second(rows, 0));
		click(rows, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, GlobalConfig.ttsLocale);
		assertTrue(second(rows, 0).startsWith("German ("));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Picking a voice queues exactly one task that writes all statement files.
		assertEquals(1, background.size());
		background.get(0).run();
		idle();
		String[] statements = settings.getResources().getStringArray(R.array.tts_statements);
		// The bar ends two steps short of the statement count, truncated: with 10 statements, (10
		// - 2) / 10 * 100 = 80.
		assertEquals((int) ((statements.length - 2) / (float) statements.length * 100), progress.getProgress());
		assertFalse(progress.isShowing());
		for (String s : statements) {
			// Each file is named by the part of its statement before the first comma.
			assertTrue(s, voice(s.split(",")[0]).isFile());
		}
		menu.findViewById(R.id.home_home).performClick();
		idle();
		// Home tab, start button, then the message screen's continue button lead into the routine.
		menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_start).performClick();
		next().findViewById(R.id.picture_message_continueButton).performClick();
		Activity routine = next();
		// The routine's first spoken line comes from the made file, not from the engine.
		assertEquals(DataSource.toDataSource(voice("lets_start_the_workout").getPath()), last(players));
		routine.findViewById(R.id.routine_next_button).performClick();
		// The move to the exercise screen is delayed, so the main looper runs two seconds of
		// posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(next() instanceof NewExerciseActivity);
		assertEquals(DataSource.toDataSource(voice("set1").getPath()), last(players));
		menu.findViewById(R.id.home_settings).performClick();
		idle();
		// Coming back to the settings tab shows the main list again, not the voice sub-screen.
		assertEquals("Set the day", list(settings).getAdapter().getItem(0));
		click(list(settings), 5);
		rows = list(settings);
		engineReady();
		assertTrue(second(rows, 0).startsWith("German ("));
		// Row 1 resets to the default voice and saves -1; row 2 opens the store page for the voice
		// app.
		click(rows, 1);
		assertEquals(-1, GlobalConfig.ttsLocale);
		assertEquals("Ivan(English)", second(rows, 0));
		click(rows, 2);
		assertMarket(IVONA, started());
	}

	// 16. Voice guidance, tablet: pick a voice, reset to the default one, the store link.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletVoicePickResetAndStoreLink() throws Exception {
		germanVoice();
		// Tasks run at once here, so the files exist as soon as the voice is chosen.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity settings = tabletSettings();
		settings.findViewById(R.id.settings_jump_5).performClick();
		engineReady();
		assertEquals("Ivan(English)", text(settings, R.id.settings_tts_current));
		settings.findViewById(R.id.settings_tts_set).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, GlobalConfig.ttsLocale);
		assertTrue(text(settings, R.id.settings_tts_current).startsWith("German ("));
		assertTrue(voice("set1").isFile());
		settings.findViewById(R.id.settings_tts_reset).performClick();
		assertEquals(-1, GlobalConfig.ttsLocale);
		assertEquals(-1, saved().getInt("TTSLocale"));
		assertEquals("Ivan(English)", text(settings, R.id.settings_tts_current));
		settings.findViewById(R.id.settings_tts_ivona).performClick();
		assertMarket(IVONA, started());
	}

	// 16. Voice guidance, phone: an engine ready before the list is laid out names the voice once it
	// is; leaving the screen shuts the engine down.
	@Test
	public void phoneVoiceEngineReadyBeforeLayoutAndShutDownOnLeaving() {
		Activity settings = phoneSettings();
		// Unlike click(), this does not idle, so the engine reports ready before the sub-screen's
		// list is laid out; engineReady then idles and the row must still show the voice name.
		list(settings).performItemClick(list(settings).getChildAt(5), 5, 5);
		engineReady();
		assertEquals("Ivan(English)", second(list(settings), 0));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Leaving the voice sub-screen must shut the engine down.
		back(settings);
		assertTrue(shadowOf(tts).isShutdown());
	}

	// 23. About, phone: logo, more button and settings row; online and offline; mail and store links.
	@Test
	public void phoneAboutOnlineOfflineAndLinks() {
		Activity settings = phoneSettings();
		// The logo and the more button both open the about page while the device is online.
		menu.findViewById(R.id.main_logo).performClick();
		assertEquals(ONLINE, shadowOf(web(next())).getLastLoadedUrl());
		menu.findViewById(R.id.home_more).performClick();
		assertEquals(ONLINE, shadowOf(web(next())).getLastLoadedUrl());
		// Without a network the about page loads the bundled copy from the app's assets.
		offline();
		click(list(settings), 6);
		WebView web = web(next());
		assertEquals(OFFLINE, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page's client takes over mail links: the address goes into EXTRA_EMAIL and the
		// subject query into EXTRA_SUBJECT of a send intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Workout"));
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Workout", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Store links are taken over too and open as a view intent.
		assertTrue(client.shouldOverrideUrlLoading(web, MARKET));
		assertMarket(MARKET, started());
	}

	// 23. About, tablet: the more button online, the settings panel offline.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletAboutFromMoreAndPanel() {
		Activity main = tabletMain();
		main.findViewById(R.id.home_more).performClick();
		assertEquals(ONLINE, shadowOf(web(next())).getLastLoadedUrl());
		main.findViewById(R.id.home_settings).performClick();
		FragmentActivity settings = (FragmentActivity) next();
		offline();
		settings.findViewById(R.id.settings_jump_6).performClick();
		// On the tablet the about panel's own view is the WebView.
		assertEquals(OFFLINE, shadowOf((WebView) panel(settings).getView()).getLastLoadedUrl());
	}

	// 24. Rate the app: the prompt on day 5 and the settings row.
	@Test
	public void rateFromPromptAndSettingsRow() throws Exception {
		Activity prompt = ratePrompt();
		assertEquals(prompt.getString(R.string.other_comment), text(prompt, R.id.dialog_text));
		prompt.findViewById(R.id.dialog_2).performClick();
		assertMarket(MARKET, started());
		// Choosing to rate saves Comment as true in the settings file.
		assertTrue(saved().getBoolean("Comment"));
		menu.findViewById(R.id.home_settings).performClick();
		idle();
		// Row 3 of the phone settings list opens the same store page.
		click(list(menu.getLocalActivityManager().getCurrentActivity()), 3);
		assertMarket(MARKET, started());
	}

	// 24. Rate from the prompt and the settings row on a phone without a store app: the store's
	// web page opens.
	@Test
	public void rateWithoutStoreAppOpensWebPage() {
		Activity prompt = ratePrompt();
		// From here an intent that no activity resolves fails to start; only the store's web page
		// is registered, so the store-app link fails and the app falls back to APP_LINK.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.APP_LINK));
		shadowOf(prompt.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
		prompt.findViewById(R.id.dialog_2).performClick();
		assertMarket(GlobalConfig.APP_LINK, started());
		menu.findViewById(R.id.home_settings).performClick();
		idle();
		click(list(menu.getLocalActivityManager().getCurrentActivity()), 3);
		assertMarket(GlobalConfig.APP_LINK, started());
	}

	/** An old user's start on day 5, when the rate prompt is due: the prompt. */
	private Activity ratePrompt() {
		// Values are saved to the settings file before launch, so the app starts as an old user on
		// day 5 instead of with the fresh-install values.
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = true;
		GlobalConfig.day = 5;
		GlobalConfig.saveUserData(RuntimeEnvironment.getApplication());
		menu = (TabActivity) startApp(MainMenuActivity.class);
		// The screen started after the main menu is the prompt.
		return next();
	}

	// 26. Settings navigation, phone: sub-screens over the list, back returns to it.
	@Test
	public void phoneSubScreensAndBack() {
		Activity settings = phoneSettings();
		// The phone settings list has seven rows, numbered 0 to 6 by the other tests.
		assertEquals(7, list(settings).getAdapter().getCount());
		int[] rows = { 1, 2, 5 };
		String[] firsts = { "Like the Facebook page", "Daily reminder", "Voice language" };
		for (int i = 0; i < rows.length; i++) {
			click(list(settings), rows[i]);
			assertEquals(firsts[i], list(settings).getAdapter().getItem(0));
			// numFragments counts the sub-screens laid over the list: one while a sub-screen
			// shows, zero after back.
			assertEquals(1, MainMenuActivity.numFragments);
			back(settings);
			assertEquals("Set the day", list(settings).getAdapter().getItem(0));
			assertEquals(0, MainMenuActivity.numFragments);
		}
	}

	// 26. Settings navigation, tablet: each jump row shows its panel and only its own arrow.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletJumpRowsShowOneArrow() {
		FragmentActivity settings = (FragmentActivity) tabletSettings();
		// The new session panel, arrow 0, shows first.
		assertArrow(settings, 0);
		int[] jumps = { R.id.settings_jump_1, R.id.settings_jump_2, R.id.settings_jump_4, R.id.settings_jump_5,
				R.id.settings_jump_6, R.id.settings_jump_0 };
		// Each jump row's number is its arrow's index; arrow 3 belongs to the store link, which
		// opens no panel.
		int[] arrows = { 1, 2, 4, 5, 6, 0 };
		Class<?>[] panels = { FacebookSettingsFragment.class, NotificationSettingsFragment.class,
				SetRestTimeFragment.class, TTSSettingsFragment.class, AboutFragment.class, NewSessionFragment.class };
		for (int i = 0; i < jumps.length; i++) {
			settings.findViewById(jumps[i]).performClick();
			assertArrow(settings, arrows[i]);
			assertEquals(panels[i], panel(settings).getClass());
		}
		settings.findViewById(R.id.settings_jump_3).performClick();
		assertMarket(MARKET, started());
		// After the store link the arrow stays on the new session panel.
		assertArrow(settings, 0);
		settings.findViewById(R.id.settings_home).performClick();
		assertTrue(settings.isFinishing());
	}

	// 26. Settings navigation, tablet: Back from a panel, then its row opens it again with its arrow.
	@Test
	@Config(qualifiers = TABLET)
	public void tabletBackThenSameRowReopensPanel() {
		FragmentActivity settings = (FragmentActivity) tabletSettings();
		settings.findViewById(R.id.settings_jump_1).performClick();
		// Back is sent as a down and an up event, as a device does.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Back from a panel returns to the new session panel and its arrow.
		assertArrow(settings, 0);
		settings.findViewById(R.id.settings_jump_1).performClick();
		assertEquals(FacebookSettingsFragment.class, panel(settings).getClass());
		assertArrow(settings, 1);
	}

	// Rule: rows at and after the adapter's disabled position are grey and ignore taps.
	@Test
	public void disabledReminderRowsIgnoreTaps() {
		Activity settings = phoneSettings();
		for (int i = 0; i < 7; i++) {
			// All seven main rows take taps.
			assertTrue(list(settings).getAdapter().isEnabled(i));
		}
		click(list(settings), 2);
		ListView rows = list(settings);
		ListAdapter adapter = rows.getAdapter();
		// With reminders on in every-24-hours mode, row 2 (set time) is disabled.
		assertTrue(adapter.isEnabled(1));
		assertFalse(adapter.isEnabled(2));
		assertEquals(Color.GRAY, ((TextView) rows.getChildAt(2).findViewById(R.id.base_list_text)).getCurrentTextColor());
		// A real touch on the disabled row opens no time picker.
		tap(rows, 2);
		assertNull(ShadowDialog.getLatestDialog());
		tap(rows, 0);
		assertFalse(GlobalConfig.reminderEnabled);
		// With reminders off, rows 1 and 2 are both disabled.
		assertFalse(adapter.isEnabled(1));
		assertFalse(adapter.isEnabled(2));
		tap(rows, 1);
		assertEquals(-1, GlobalConfig.reminderTimeHour);
		// Tapping the disabled mode row leaves the hour at -1 and the row Off.
		assertEquals("Off", second(rows, 1));
	}

	// Rule: the new session day wraps 1..42, the rest time stops at 15 and 120.
	@Test
	@Config(qualifiers = TABLET)
	public void newSessionDayWrapsAndRestTimeClamps() {
		Activity settings = tabletSettings();
		settings.findViewById(R.id.settings_new_session_minus).performClick();
		// The day wraps: minus from 1 gives 42, and plus from 42 gives 1.
		assertEquals("42", text(settings, R.id.settings_new_session_num));
		settings.findViewById(R.id.settings_new_session_plus).performClick();
		assertEquals("1", text(settings, R.id.settings_new_session_num));
		settings.findViewById(R.id.settings_jump_4).performClick();
		// From 60, 45 clicks reach 15; the 46th shows the lower bound holds.
		for (int i = 0; i < 46; i++) {
			settings.findViewById(R.id.settings_set_rest_minus).performClick();
		}
		assertEquals("15", text(settings, R.id.settings_set_rest_num));
		// From 15, 105 clicks reach 120; the 106th shows the upper bound holds.
		for (int i = 0; i < 106; i++) {
			settings.findViewById(R.id.settings_set_rest_plus).performClick();
		}
		assertEquals("120", text(settings, R.id.settings_set_rest_num));
	}

	private Activity phoneSettings() {
		menu = (TabActivity) startApp(MainMenuActivity.class);
		// The dialog shown after start is dismissed through its second button before settings can
		// be reached.
		next().findViewById(R.id.dialog_2).performClick();
		menu.findViewById(R.id.home_settings).performClick();
		idle();
		// Phone settings run as the tab host's current child activity.
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	private Activity tabletMain() {
		// The tablet main menu is its own activity, not a tab host, so menu stays unset.
		Activity main = startApp(com.veltatia.workout.tablet.activities.MainMenuActivity.class);
		next().findViewById(R.id.dialog_2).performClick();
		return main;
	}

	private Activity tabletSettings() {
		tabletMain().findViewById(R.id.home_settings).performClick();
		// The tablet settings screen is a separate activity started from the main menu.
		return next();
	}

	/** Progress so far in the routine; returns the time before the new session. */
	private static long ongoingRoutine() {
		// Four consecutive days and one history entry, both of which a new session must clear.
		GlobalConfig.routineConsecutiveDays = 4;
		GlobalConfig.routineHistory.add("Day 1 June 01");
		return System.currentTimeMillis();
	}

	private static void assertNewSessionOnDay3(long before, Activity home) {
		assertEquals(3, GlobalConfig.day);
		assertEquals(3, GlobalConfig.routineStartDay);
		assertEquals(0, GlobalConfig.routineConsecutiveDays);
		assertTrue(GlobalConfig.routineHistory.isEmpty());
		// The start date must be set at or after the moment taken before the restart.
		assertTrue(GlobalConfig.routineStartDate >= before);
		assertTrue(text(home, R.id.home_day).startsWith("Day 3"));
	}

	private static Fragment panel(FragmentActivity settings) {
		// The settings screen's single panel slot; on the phone its fragment's view is the
		// settings ListView.
		return settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
	}


	private static JSONObject saved() throws Exception {
		// The app writes its settings as one JSON object into the file named settings in its files
		// directory.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings");
		return new JSONObject(new String(Files.readAllBytes(file.toPath())));
	}

	/** The host keeps alarms per context: the one the app set them through is asked. */
	private static void assertAlarmTomorrowAt(Context app, int hour, int minute) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(WorkoutAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Tomorrow's day of the year is taken after adding a day, so 31 December rolls over to 1
		// January on both sides.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_YEAR, 1);
		int day = when.get(Calendar.DAY_OF_YEAR);
		when.setTimeInMillis(alarm.triggerAtTime);
		// Day, hour and minute are compared as one unpadded string, so a failure shows all three;
		// 21:05 on day 120 reads as 120 21:5 on each side.
		assertEquals(day + " " + hour + ":" + minute, when.get(Calendar.DAY_OF_YEAR) + " " + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));
	}

	/** The reminder the app set last rings a day after it was set, at or after before. */
	private static void assertAlarmIn24Hours(Context app, long before) {
		long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime;
		// The alarm was set between before and now, so its time must fall within that window moved
		// one day later.
		assertTrue(at >= before + AlarmManager.INTERVAL_DAY && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
	}

	private static void assertNoAlarm(Context app) {
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	private static void assertMarket(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static void assertArrow(Activity settings, int shown) {
		int[] arrows = { R.id.settings_arrow_0, R.id.settings_arrow_1, R.id.settings_arrow_2, R.id.settings_arrow_3,
				R.id.settings_arrow_4, R.id.settings_arrow_5, R.id.settings_arrow_6, R.id.settings_arrow_7 };
		for (int i = 0; i < arrows.length; i++) {
			// Only the given arrow may be visible; all others must be invisible, not gone.
			assertEquals("arrow " + i, i == shown ? View.VISIBLE : View.INVISIBLE, settings.findViewById(arrows[i]).getVisibility());
		}
	}

	/** The engine has a German voice of its own variant: plain de_DE is then LANG_COUNTRY_AVAILABLE. */
	private static void germanVoice() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE", "voice1"));
	}

	/**
	 * The engine reports ready, and later finishes each file it is asked to write; the screen then
	 * draws its next frame.
	 */
	private static void engineReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The file result is set before the ready call so each file write the app starts
		// afterwards finishes with success.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
	}

	private static File voice(String name) {
		// Voice files live under Workout/Voices on external storage, one .wav per statement name.
		return new File(Environment.getExternalStorageDirectory(), "Workout/Voices/" + name + ".wav");
	}

	private static DataSource last(List<ShadowMediaPlayer> players) {
		// Only the last player created holds the file the app played most recently.
		return players.get(players.size() - 1).getDataSource();
	}

	private static WebView web(Activity about) {
		// AboutActivity adds its fragment to the content frame, and that fragment's view is the
		// WebView.
		return (WebView) ((AboutActivity) about).getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}


	/** Back as the device delivers it while the shown tab screen's list holds the focus. */
	private void back(Activity settings) {
		// The tab host hands the key to the focused view's screen, so the list must hold the focus
		// first.
		list(settings).requestFocus();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A finger's tap on a row, which the list passes on only for enabled rows. */
	private static void tap(ListView list, int row) {
		// The touch lands mid-width, 10 pixels below the row's top, inside the row.
		float x = list.getWidth() / 2f;
		float y = list.getChildAt(row).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// The list handles a tap through posted work, so a second of the main looper is run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static ListView list(Activity settings) {
		return (ListView) panel((FragmentActivity) settings).getView();
	}

	private static void click(ListView list, int row) {
		// performItemClick calls the listener directly without asking isEnabled; tap() is used
		// where that check matters.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	private static String second(ListView list, int row) {
		// The row's second text line holds its current value.
		return ((TextView) list.getChildAt(row).findViewById(R.id.base_list_text_second)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started() {
		// Takes the next started intent from the queue; null if no activity was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
