/*
 * Robolectric tests that walk the app from its home screen through the trainer pages, the routine,
 * a workout and the pages after it, on phone and tablet layouts. home(day) writes a user's state
 * into GlobalConfig and saves it, starts the app past any splash screen and returns the screen
 * holding the start button. click, idle and shows then drive and inspect the screens on the main
 * looper's clock. A @Before hook records every raw sound handed to a media player into cues, so
 * the voice workout's spoken order can be checked. Tests write GlobalConfig's static fields
 * directly and read the saved settings file back.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.Session;
import com.veltatia.workout.activities.ExerciseActivity;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.activities.NewExerciseActivity;
import com.veltatia.workout.activities.PictureMessageActivity;
import com.veltatia.workout.activities.RoutineActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.receivers.WorkoutAlarm;
import com.viewpagerindicator.TitleProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workout: from the home screen's start button through the routine and a workout to the pages after it. */
public class WorkoutJobsTest extends HostShadows {
	/**
	 * Smallest width 600dp selects the tablet resources, and tests run with it expect the
	 * activities from the tablet package.
	 */
	private static final String TABLET = "sw600dp-w960dp-h600dp";

	/** The voice cues the workout screens load, by raw resource name, in order. */
	private final List<String> cues = new ArrayList<String>();

	/** Every sound plays 100 ms; the host names each raw sound a player is given. */
	@Before
	public void shortSounds() throws Exception {
		// Every data source reports a 100 ms sound with no preparation delay, so each cue finishes
		// 100 ms after it starts on the looper clock; the idle amounts in playTwoSets are counted
		// in these steps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Raw resources sit in one packed file, so each one's start offset tells them apart; this
		// maps each offset to the resource's field name.
		final Map<Long, String> names = new HashMap<Long, String>();
		for (Field f : R.raw.class.getFields()) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(f.getInt(null));
			names.put(afd.getStartOffset(), f.getName());
		}
		// Called with the offset of each file descriptor a player is given. The name at that
		// offset is added to cues, or null if no raw resource starts there, and the returned key
		// gives each sound its own data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			cues.add(names.get(offset));
			return "raw:" + offset;
		});
	}

	@Test
	public void startShowsTrainerPagesAndTheTutorialThenTheRoutine() {
		// Day 11 has one trainer page before the workout, so with the tutorial the pager holds two
		// pages.
		click(home(11), R.id.home_start);
		Activity pictures = next();
		assertTrue(pictures instanceof PictureMessageActivity);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(shows(pager, "Today every exercise goes up to 10 reps."));
		assertTrue(shows(pager, pictures.getString(R.string.picture_message_tutorial)));
		// Continue stays hidden until the last page is shown; the next-page arrow then hides in
		// its place.
		assertEquals(View.INVISIBLE, pictures.findViewById(R.id.picture_message_continueButton).getVisibility());
		click(pictures, R.id.picture_next_page);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.picture_message_continueButton).getVisibility());
		assertEquals(View.INVISIBLE, pictures.findViewById(R.id.picture_next_page).getVisibility());
		click(pictures, R.id.picture_message_continueButton);
		assertTrue(pictures.isFinishing());
		assertTrue(next() instanceof RoutineActivity);
	}

	@Test
	public void theBeginScreenTurnedShowsTheTutorialOnce() {
		// Turning the screen rebuilds it; still two pages means the tutorial page is not added a
		// second time.
		click(home(11), R.id.home_start);
		assertEquals(2, pagesAfterTurning(PictureMessageActivity.class));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletBeginScreenTurnedShowsTheTutorialOnce() {
		click(home(11), R.id.home_start);
		assertEquals(2, pagesAfterTurning(com.veltatia.workout.tablet.activities.PictureMessageActivity.class));
	}

	@Test
	public void routineShowsAboutAndExercisePagesThenStartsTheVoiceWorkout() {
		click(home(2), R.id.home_start);
		click(next(), R.id.picture_message_continueButton);
		Activity routine = next();
		ViewPager pager = (ViewPager) routine.findViewById(R.id.viewpager);
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		// One about page plus seven exercise pages, the last titled Bicycle.
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("The routine", titles.getTitle(0));
		assertEquals("Bicycle", titles.getTitle(7));
		assertTrue(shows(pager, routine.getString(R.string.routine_description)));
		assertTrue(shows(pager, routine.getString(R.string.routine_about_2)));
		pager.setCurrentItem(7);
		// Lets the page change finish before its text is checked.
		idle(1000);
		assertTrue(shows(pager, "Bicycle: lie on your back"));
		// The reminder is set on the tap itself, but the workout screen starts only after a delay:
		// nothing is started until 100 ms have passed.
		click(routine, R.id.routine_next_button);
		assertEquals(WorkoutAlarm.class.getName(), reminder(routine));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		idle(100);
		assertTrue(next() instanceof NewExerciseActivity);
		assertTrue(routine.isFinishing());
	}

	@Test
	public void theRoutineScreenClosedForTheWorkoutLeavesNoAnimationRunning() {
		click(home(2), R.id.home_start);
		click(next(), R.id.picture_message_continueButton);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The routine is built by hand so its controller can take it through pause, stop and
		// destroy.
		ActivityController<RoutineActivity> routine = Robolectric.buildActivity(RoutineActivity.class, started).setup();
		((ViewPager) routine.get().findViewById(R.id.viewpager)).setCurrentItem(7);
		idle(1000);
		click(routine.get(), R.id.routine_next_button);
		idle(100);
		assertTrue(routine.get().isFinishing());
		routine.pause().stop().destroy();
		idle(5000);
		// Duration.ZERO here means the main looper has no task left, so nothing from the routine's
		// pages is still scheduled after it is gone.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRoutineJumpsToPagesAndStartsTheVoiceWorkoutForAPaidUser() {
		Activity main = home(10);
		GlobalConfig.billingObserver.setPaid(true);
		click(main, R.id.home_start);
		// For a paid user the trainer screen has already finished when it is reached, and the
		// routine follows without a tap.
		assertTrue(next().isFinishing());
		Activity routine = next();
		assertTrue(routine instanceof com.veltatia.workout.tablet.activities.RoutineActivity);
		ViewPager pager = (ViewPager) routine.findViewById(R.id.viewpager);
		assertEquals(8, pager.getAdapter().getCount());
		// The arrow marks the current page: it leaves page 0 and shows on page 7 after the jump.
		assertEquals(View.VISIBLE, routine.findViewById(R.id.exercise_arrow_0).getVisibility());
		click(routine, R.id.exercise_jump_7);
		assertEquals(7, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, routine.findViewById(R.id.exercise_arrow_0).getVisibility());
		assertEquals(View.VISIBLE, routine.findViewById(R.id.exercise_arrow_7).getVisibility());
		click(routine, R.id.routine_next_button);
		assertEquals(WorkoutAlarm.class.getName(), reminder(routine));
		idle(100);
		assertTrue(next() instanceof com.veltatia.workout.tablet.activities.NewExerciseActivity);
	}

	@Test
	public void routineStartsTheWorkoutWhenTheStartVoiceFileIsMissing() {
		GlobalConfig.ttsLocale = 0;
		// The start cue cannot be opened, and the workout screen must still follow the routine.
		missing("lets_start_the_workout");
		assertTrue(startWorkout(home(2)) instanceof NewExerciseActivity);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRoutineStartsTheWorkoutWhenTheStartVoiceFileIsMissing() {
		GlobalConfig.ttsLocale = 0;
		missing("lets_start_the_workout");
		assertTrue(startWorkout(home(2)) instanceof com.veltatia.workout.tablet.activities.NewExerciseActivity);
	}

	@Test
	public void voiceWorkoutCuesRepsSetsRestAndPauseThenAdvancesTheDay() throws Exception {
		Activity workout = startWorkout(home(2));
		assertTrue(workout instanceof NewExerciseActivity);
		playTwoSets(workout, PictureMessageActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletVoiceWorkoutCuesRepsSetsRestAndPauseThenAdvancesTheDay() throws Exception {
		Activity workout = startWorkout(home(2));
		assertTrue(workout instanceof com.veltatia.workout.tablet.activities.NewExerciseActivity);
		playTwoSets(workout, com.veltatia.workout.tablet.activities.PictureMessageActivity.class);
	}

	@Test
	public void restCountdownGoesOnWhenTheAppComesBack() {
		restThroughBackground(startWorkout(home(2)));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRestCountdownGoesOnWhenTheAppComesBack() {
		restThroughBackground(startWorkout(home(2)));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletVoiceWorkoutGoesOnWhenAVoiceFileIsMissing() {
		GlobalConfig.ttsLocale = 0;
		missing("set1");
		Activity workout = startWorkout(home(2));
		// 350 ms is the 150 + 200 ms after which the normal flow shows five reps left; a failing
		// set1 cue does not hold the count back.
		idle(350);
		assertEquals("Reps: 5", text(workout, R.id.exercise_reps));
	}

	@Test
	public void basicWorkoutRestsBetweenSetsAndFinishTheDay() throws Exception {
		// Day 10 opens the list-based exercise screen rather than the voice one.
		Activity workout = startWorkout(home(10));
		assertTrue(workout instanceof ExerciseActivity);
		ListView list = (ListView) workout.findViewById(R.id.exercise_list);
		assertEquals(6, list.getAdapter().getCount());
		// Asks the adapter for its sixth row directly, since the list need not lay it out on
		// screen.
		assertTrue(shows(list.getAdapter().getView(5, null, list), "Reps: 8"));
		assertEquals("Set 0 of 3", text(workout, R.id.exercise_sets));
		click(workout, R.id.exercise_button);
		assertEquals("Stop", text(workout, R.id.exercise_button));
		assertEquals("Set 1 of 3", text(workout, R.id.exercise_sets));
		click(workout, R.id.exercise_button);
		// Ending a set turns the button into a 60 s rest countdown that can't be tapped; after 30
		// s it reads 30, after 60 s it is tappable again.
		assertEquals("60", text(workout, R.id.exercise_button));
		assertFalse(workout.findViewById(R.id.exercise_button).isClickable());
		idle(30000);
		assertEquals("30", text(workout, R.id.exercise_button));
		idle(30000);
		assertEquals("Stop", text(workout, R.id.exercise_button));
		assertTrue(workout.findViewById(R.id.exercise_button).isClickable());
		click(workout, R.id.exercise_button);
		assertEquals("Set 2 of 3", text(workout, R.id.exercise_sets));
		// Each tap then 60 s moves on a set; after the third the button reads Finish.
		idle(60000);
		click(workout, R.id.exercise_button);
		idle(60000);
		assertEquals("Finish", text(workout, R.id.exercise_button));
		click(workout, R.id.exercise_button);
		// Finishing moves the day from 10 to 11, both in memory and in the saved settings.
		assertEquals(2, next().getIntent().getIntExtra("Marker", -1));
		assertEquals(11, GlobalConfig.day);
		assertEquals(11, saved().getInt("Day"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletBasicWorkoutTurnedShowsItsExercisesAgain() {
		click(home(12), R.id.home_start);
		click(next(), R.id.picture_message_continueButton);
		click(next(), R.id.routine_next_button);
		idle(100);
		assertTrue(shows(turned(com.veltatia.workout.tablet.activities.ExerciseActivity.class), "Reps: "));
	}

	@Test
	public void afterDaySevenTheRewardShowsAndSharingPostsToTheUsersFeed() throws Exception {
		// Registers a test user whose feed the share is later read from.
		Session.addTestUser("1001", "Ann Lee", "ann@example.com", "female", "04/12/1990");
		Activity workout = startWorkout(home(7));
		// Day 7's workout is run through with long idles so every cue and rest ends on its own
		// before each tap.
		idle(71000);
		click(workout, R.id.exercise_button);
		idle(71000);
		click(workout, R.id.exercise_button);
		idle(20000);
		Activity pictures = next();
		assertEquals(2, pictures.getIntent().getIntExtra("Marker", -1));
		assertEquals("Kiip reward for moment 1", ShadowToast.getTextOfLatestToast());
		click(pictures, R.id.picture_message_facebook);
		Activity ask = next();
		assertEquals(pictures.getString(R.string.other_do_facebook), text(ask, R.id.dialog_text));
		click(ask, R.id.dialog_2);
		idle(1000);
		List<JSONObject> feed = Session.getTestUserEdge("1001", "feed");
		assertEquals(1, feed.size());
		assertEquals("I have completed day 7 of my workout routine.", feed.get(0).getString("message"));
		click(pictures, R.id.picture_message_closeButton);
		assertTrue(pictures.isFinishing());
	}

	@Test
	public void afterDayFortyTwoTheRoutineWrapsAndTheFinishedDialogOffersSharing() throws Exception {
		Activity workout = startWorkout(home(42));
		click(workout, R.id.exercise_button);
		// Three tap-and-rest rounds run out the day's sets; the last tap finishes day 42.
		for (int set = 0; set < 3; set++) {
			click(workout, R.id.exercise_button);
			idle(60000);
		}
		click(workout, R.id.exercise_button);
		assertTrue(shows(next(), "You have finished all 42 days. Well done!"));
		// Past the last day the routine starts over at day 1, and a fresh start of the app shows
		// it.
		assertEquals(1, GlobalConfig.realDay);
		Activity home = ((TabActivity) startApp(MainMenuActivity.class)).getLocalActivityManager().getCurrentActivity();
		assertTrue(text(home, R.id.home_day).startsWith("Day 1\n"));
		Activity done = next();
		assertEquals(home.getString(R.string.other_done_routine), text(done, R.id.dialog_text));
		assertEquals("Share on Facebook", text(done, R.id.dialog_2));
		click(done, R.id.dialog_2);
		// Sharing from the done dialog here leads to the other_no_facebook message, not to a post.
		assertEquals(home.getString(R.string.other_no_facebook), text(next(), R.id.dialog_text));
	}

	@Test
	public void dayFilesDropNegativeTrainerCodesBeforeTheWorkoutOnly() {
		// The lists are comma separated with spaces around numbers ignored, as "6, 6 ,8" gives 6,
		// 6, 8. A -1 is dropped from the trainers before the workout but kept in those after it.
		DayInfo day = new DayInfo("6, 6 ,8", 2, "1,2", "-1, 3", "2, -1");
		assertEquals(Arrays.asList(6, 6, 8), day.reps);
		assertEquals(Arrays.asList(1, 2), day.exercises);
		assertEquals(Arrays.asList(3), day.beforeTrainers);
		assertEquals(Arrays.asList(2, -1), day.afterTrainers);
	}

	@Test
	public void setupDayTakesTodaysTrainersByTheirOneBasedCodes() {
		TrainerInfo first = new TrainerInfo("first", -1), second = new TrainerInfo("second", -1), third = new TrainerInfo("third", -1);
		GlobalConfig.trainers = new ArrayList<TrainerInfo>(Arrays.asList(first, second, third));
		GlobalConfig.days = new ArrayList<DayInfo>(Arrays.asList(new DayInfo("6", 1, "1", "1", "1"), new DayInfo("6", 1, "1", "3, 1", "2"),
				new DayInfo("6", 1, "1", "-1", "-1")));
		GlobalConfig.realDay = 2;
		// realDay 2 picks the second DayInfo; its codes "3, 1" are one-based, so they name the
		// third then the first trainer, in that order.
		GlobalConfig.setupDay();
		assertEquals(Arrays.asList(third, first), GlobalConfig.beforeTrainersToday);
		assertEquals(Arrays.asList(second), GlobalConfig.afterTrainersToday);
		GlobalConfig.realDay = 3;
		try {
			// Day 3 keeps -1 after the workout, which becomes index -2 into the trainers and
			// throws.
			GlobalConfig.setupDay();
			throw new AssertionError("a kept negative code after the workout names no trainer");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	/** The voice workout of a two-set day, six reps each, from its first cue to the pages after it. */
	private void playTwoSets(Activity workout, Class<? extends Activity> after) throws Exception {
		// set1 plays 100 ms, then exercise1 starts; both are recorded by 150 ms.
		idle(150);
		assertEquals(Arrays.asList("set1", "exercise1"), cues);
		assertEquals("Set 1 of 2", text(workout, R.id.exercise_sets));
		assertEquals("Exercise 1", text(workout, R.id.exercise_exs));
		assertEquals("Reps: 6", text(workout, R.id.exercise_reps));
		// After the count cue and the switch cue, one rep is counted off: six becomes five.
		idle(200);
		assertEquals(Arrays.asList("set1", "exercise1", "a123", "sswitch"), cues);
		assertEquals("Reps: 5", text(workout, R.id.exercise_reps));
		click(workout, R.id.exercise_button);
		assertEquals("Resume", text(workout, R.id.exercise_button));
		// While paused for 5 s no cue plays: the list stays at four.
		idle(5000);
		assertEquals(4, cues.size());
		click(workout, R.id.exercise_button);
		assertEquals("Pause", text(workout, R.id.exercise_button));
		idle(1100);
		// Resumed, the reps of exercise 1 are counted down to stop, then exercise2 is cued as the
		// 15th sound.
		assertEquals(Arrays.asList("a123", "stop", "exercise2"), cues.subList(12, 15));
		assertEquals("Exercise 2", text(workout, R.id.exercise_exs));
		assertEquals("Reps: 6", text(workout, R.id.exercise_reps));
		idle(7500);
		assertEquals(Arrays.asList("stop", "set_comp_1", "relax_for_60_sec"), last(3));
		// Set 1 ends with its cues and the 60 s rest, already one second in.
		assertEquals("59", text(workout, R.id.exercise_button));
		click(workout, R.id.exercise_button);
		assertEquals("Resume", text(workout, R.id.exercise_button));
		idle(5000);
		click(workout, R.id.exercise_button);
		idle(0);
		// After a 5 s pause the rest reads 58, only one further second: the countdown did not run
		// while paused.
		assertEquals("58", text(workout, R.id.exercise_button));
		idle(59000);
		assertEquals("finishedrest", last(1).get(0));
		assertEquals("Next set", text(workout, R.id.exercise_button));
		click(workout, R.id.exercise_button);
		assertEquals("set2", last(1).get(0));
		assertEquals("Set 2 of 2", text(workout, R.id.exercise_sets));
		idle(10000);
		// The last set's cues close the day, and the pages after it start with Marker 2.
		assertEquals(Arrays.asList("set_comp_2", "you_have_completed_todays_workout"), last(2));
		Activity pictures = next();
		assertTrue(after.isInstance(pictures));
		assertEquals(2, pictures.getIntent().getIntExtra("Marker", -1));
		assertTrue(workout.isFinishing());
		// Day 2 done: the day becomes 3, a history entry is added first, and the settings file
		// holds the new day.
		assertEquals(3, GlobalConfig.day);
		assertTrue(GlobalConfig.routineHistory.get(0).startsWith("Completed day 2 on "));
		assertEquals(3, saved().getInt("Day"));
	}

	/** Shows the screen started last, then turns the device, which makes the screen anew: the new one. */
	private static Activity turned(Class<? extends Activity> type) {
		// Takes the intent the app asked to start and builds that screen; recreate() stands for
		// turning the device and returns the new instance.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(type, started).setup().recreate().get();
	}

	private static int pagesAfterTurning(Class<? extends Activity> type) {
		return ((ViewPager) turned(type).findViewById(R.id.pager)).getAdapter().getCount();
	}

	/** A user at this day of the routine, past the first-open dialogs, opens the app: its home screen. */
	private Activity home(int day) {
		// The flags skip the first-open dialogs; saving makes the app load this state when it
		// starts.
		GlobalConfig.day = day;
		GlobalConfig.firstTimeOpen = false;
		GlobalConfig.ttsNotified = GlobalConfig.comment = true;
		GlobalConfig.saveUserData(RuntimeEnvironment.getApplication());
		Activity main = startApp(Activity.class);
		// Steps through each splash screen until the app's main screen is reached.
		while (main instanceof SplashActivity) {
			main = next();
		}
		// Empties the queue of started intents so only screens started after home is shown are
		// seen later.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A tab host holds the home screen as its current embedded activity, where the start
		// button is.
		return main instanceof TabActivity ? ((TabActivity) main).getLocalActivityManager().getCurrentActivity() : main;
	}

	/** From the start button through a day's single trainer page and the routine to the workout screen. */
	private Activity startWorkout(Activity home) {
		click(home, R.id.home_start);
		click(next(), R.id.picture_message_continueButton);
		click(next(), R.id.routine_next_button);
		// The routine starts the workout screen only after 100 ms.
		idle(100);
		return next();
	}

	/** The app goes to the background 59 s into the rest of a two-set day and comes back 5 s later. */
	private static void restThroughBackground(Activity workout) {
		// 8.7 s into a two-set day the rest countdown reads 59.
		idle(8700);
		assertEquals("59", text(workout, R.id.exercise_button));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(workout);
		idle(5000);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(workout);
		idle(3000);
		// 55 shows the countdown ticking again after onResume; with all 8 s counted it would read
		// 51.
		assertEquals("55", text(workout, R.id.exercise_button));
	}

	/** The voice file of this cue can't be opened, as when it is gone from external storage. */
	private static void missing(String name) {
		// addException makes a player given this path throw FileNotFoundException, as when the
		// file can't be opened.
		String path = Environment.getExternalStorageDirectory().getPath() + "/Workout/Voices/" + name + ".wav";
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
	}

	private List<String> last(int count) {
		// The last count cues in play order; a count above the list's size throws.
		return cues.subList(cues.size() - count, cues.size());
	}

	/** The one reminder scheduled: a day from now when no time was chosen; the receiver it wakes. */
	private static String reminder(Activity activity) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm must be set; whole hours until it fires, by integer division, must be
		// 23 or 24.
		assertEquals(1, alarms.getScheduledAlarms().size());
		long hours = (alarms.getScheduledAlarms().get(0).triggerAtTime - System.currentTimeMillis()) / 3600000;
		assertTrue(hours >= 23 && hours <= 24);
		// The receiver's class name comes from the intent saved in the alarm's pending intent.
		return shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName();
	}

	private static JSONObject saved() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().openFileInput("settings");
		// The \A delimiter makes next() return the whole file, which is parsed as one JSON object.
		return new JSONObject(new Scanner(in).useDelimiter("\\A").next());
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward and runs each task that falls due; idle(0)
		// runs only what is due already.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps a view the user can see. */
	private static void click(Activity activity, int id) {
		// An id missing from the screen gives null and fails here with an exception.
		View view = activity.findViewById(id);
		assertTrue(view.isShown() && view.isClickable());
		// performClick returns true only when a click listener handled the tap.
		assertTrue(view.performClick());
	}


	/**
	 * Searches the whole window, including dialogs' own views.
	 */
	private static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		// A prefix match, so "Reps: " matches any rep count; views are searched whatever their
		// visibility.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
