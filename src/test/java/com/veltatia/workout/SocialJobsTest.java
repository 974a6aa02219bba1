/*
 * Robolectric tests that drive the phone menu (a TabActivity) and the tablet menu through the
 * Facebook settings, friends' progress, sharing, the upgrade and the ads. Each test first seeds
 * Facebook test users and Parse "Status" and "_Installation" rows. It then opens a menu with
 * phoneMenu or tabletMenu and walks the screens with click, home, toWorkout, voiceDay or basicDay.
 * Between taps, idle advances the main looper so posted and delayed work finishes. The tests then
 * assert on the test-user edges, Parse rows, sent pushes, toasts and view state. The paid flag is
 * set directly on GlobalConfig.billingObserver, and back pauses and resumes a screen so the
 * assertions see it after a resume.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.Session;
import com.google.ads.AdView;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.veltatia.workout.activities.LikeActivity;
import com.veltatia.workout.activities.MainMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook settings, friends' progress, sharing, the upgrade and the ads, on the host. */
public class SocialJobsTest extends HostShadows {
	/**
	 * Robolectric qualifier for a smallest width of 600dp and a 960x600dp window, so resource
	 * lookups take the large-screen variants.
	 */
	private static final String TABLET = "sw600dp-w960dp-h600dp";

	// 17. Facebook settings

	@Test
	public void facebookSettingsLikeLoginInviteOnPhone() throws Exception {
		// User 11 is built with a trailing "10"; the invite assertions below expect 11's
		// apprequests edge to receive requests from 10.
		Session.addTestUser("10", "Dana Lee", "dana@example.com", "female", "05/20/1990");
		Session.addTestUser("11", "Eli Park", null, null, null, "10");
		TabActivity menu = phoneMenu();
		// As the clicks show, row 0 is Like, row 1 carries the log-in state in its second line,
		// and row 2 is Invite.
		ListView rows = facebookRows(menu);
		assertEquals(menu.getString(R.string.settings_facebook_not_connected), second(rows, 1));
		click(rows, 0);
		// The Like row must open LikeActivity, with its WebView loading the facebook_link URL.
		assertEquals(menu.getString(R.string.facebook_link), likedPage(next()));
		click(rows, 1);
		assertEquals(menu.getString(R.string.settings_facebook_connected), second(rows, 1));
		click(rows, 2);
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		// The request must land in user 11's apprequests edge with a "from" id of 10, the
		// logged-in user.
		assertEquals("10", Session.getTestUserEdge("11", "apprequests").get(0).getJSONObject("from").getString("id"));
		// After offline(), a second invite must bring up the no-connection dialog, and the edge
		// must still hold exactly one request.
		offline();
		click(rows, 2);
		assertEquals(menu.getString(R.string.other_no_connection), text(next(), R.id.dialog_text));
		assertEquals(1, Session.getTestUserEdge("11", "apprequests").size());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void facebookSettingsLikeLoginInviteOnTablet() {
		Session.addTestUser("10", "Dana Lee", "dana@example.com", "female", "05/20/1990");
		Session.addTestUser("11", "Eli Park", null, null, null, "10");
		Activity menu = tabletMenu();
		menu.findViewById(R.id.home_settings).performClick();
		Activity settings = next();
		settings.findViewById(R.id.settings_jump_1).performClick();
		ToggleButton connected = settings.findViewById(R.id.settings_facebook_toggle);
		View invite = settings.findViewById(R.id.settings_facebook_invite);
		// Before login, the toggle must be unchecked and invite disabled; the OR fails the test if
		// either one is on.
		assertFalse(connected.isChecked() || invite.isEnabled());
		settings.findViewById(R.id.settings_facebook_like).performClick();
		assertEquals(menu.getString(R.string.facebook_link), likedPage(next()));
		settings.findViewById(R.id.settings_facebook_log_in).performClick();
		// Two seconds of looper time let the log-in callback arrive before the toggle and invite
		// are checked.
		idle(2);
		assertTrue(connected.isChecked() && invite.isEnabled());
		invite.performClick();
		idle(1);
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.getTestUserEdge("11", "apprequests").size());
	}

	// 18. Friends' progress

	@Test
	public void friendsProgressOnHomePushAndScore() throws Exception {
		// Every MediaPlayer source is made to report a 100 ms duration with no preparation delay,
		// so the voice-guided workout in voiceDay can play through.
		sounds();
		Session.addTestUser("10", "Dana Lee", "dana@example.com", "female", "05/20/1990");
		Session.addTestUser("11", "Ann Fox", null, null, null, "10");
		Session.addTestUser("12", "Bob Ray", null, null, null, "10");
		Session.addTestUser("13", "Cy Lo", null, null, null, "10");
		// User 14 is built without the trailing "10", so its day-9 status and its installation
		// must not appear on home or receive the push.
		Session.addTestUser("14", "Stranger", null, null, null);
		status("11", "Ann Fox", 5);
		status("12", "Bob Ray", 7);
		status("13", "Cy Lo", 3);
		status("14", "Stranger", 9);
		// Only 11, 13 and 14 get installations; 12 has none, so the push is expected to reach 11
		// and 13 only.
		installation("11");
		installation("13");
		installation("14");
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		Activity home = home(menu);
		// Three friends have status rows, but only two lines are shown, so home_friends_more must
		// be visible.
		assertEquals("Ann Fox is on day 5\n\nBob Ray is on day 7", text(home, R.id.home_friends));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_friends_more).getVisibility());
		List<ParsePush> pushes = ParsePush.getSentPushes();
		assertEquals(1, pushes.size());
		assertEquals("Your friend Dana Lee has started the workout.", pushes.get(0).getMessage());
		assertEquals(Arrays.asList("11", "13"), ids(pushes.get(0).getRecipients()));
		// All three friends are recorded in FriendsNotified, including 12, which got no push
		// because it had no installation.
		assertEquals(Arrays.asList("11", "12", "13"), ParseInstallation.getCurrentInstallation().getList("FriendsNotified"));
		// Finishing one voice-guided day must leave exactly one Status row for FBID 10, holding
		// the user's name and Day 1.
		voiceDay(home);
		List<ParseObject> mine = new ParseQuery("Status").whereEqualTo("FBID", "10").find();
		assertEquals(1, mine.size());
		assertEquals("Dana Lee", mine.get(0).getString("Name"));
		assertEquals(1, mine.get(0).getInt("Day"));
	}

	// 19. Share progress

	@Test
	public void shareFromAfterWorkoutPagePostsTheDayCount() throws Exception {
		sounds();
		Session.addTestUser("10", "Dana Lee", "dana@example.com", "female", "05/20/1990");
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		// voiceDay returns trainer, routine, workout and then the after-workout page, so index 3
		// is the page with the share button.
		Activity end = voiceDay(home(menu)).get(3);
		end.findViewById(R.id.picture_message_facebook).performClick();
		Activity ask = next();
		assertEquals(menu.getString(R.string.other_do_facebook), text(ask, R.id.dialog_text));
		// dialog_2 confirms the post; one second of looper time lets the feed post complete before
		// the feed edge is read.
		ask.findViewById(R.id.dialog_2).performClick();
		idle(1);
		List<JSONObject> feed = Session.getTestUserEdge("10", "feed");
		assertEquals(1, feed.size());
		assertEquals("I have completed day 1 of my workout routine.", feed.get(0).getString("message"));
		assertEquals(menu.getString(R.string.facebook_link), feed.get(0).getString("link"));
	}

	@Test
	public void homeFinishedDialogPostsTheDayUnderAProgressBar() throws Exception {
		sounds();
		Session.addTestUser("10", "Dana Lee", "dana@example.com", "female", "05/20/1990");
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		back(menu);
		// Row 0 of the list shown after the resume opens a screen with a rest_picker.
		click(rows(menu), 0);
		Activity setDay = next();
		// Child 2 of the picker is pressed 40 times (day runs 1 to 40), which the rest of the test
		// uses to reach day 41 of the 42-day routine.
		View plus = ((ViewGroup) setDay.findViewById(R.id.rest_picker)).getChildAt(2);
		for (int day = 1; day < 41; day++) {
			plus.performClick();
		}
		setDay.findViewById(R.id.rest_close).performClick();
		// Of the screens started by closing, the second is a new TabActivity menu and the third is
		// a dialog answered with dialog_1.
		next();
		menu = (TabActivity) next();
		next().findViewById(R.id.dialog_1).performClick();
		// Days 41 and 42 are done on the basic timer screen, closing each after-day page and
		// resuming the menu; after the last one, the routine-done dialog is expected.
		for (int day = 41; day <= 42; day++) {
			basicDay(home(menu)).findViewById(R.id.picture_message_closeButton).performClick();
			back(menu);
		}
		Activity finished = next();
		assertEquals(menu.getString(R.string.other_done_routine), text(finished, R.id.dialog_text));
		finished.findViewById(R.id.dialog_2).performClick();
		// Choosing to post must show a CustomProgressBar with the publish message; it must be
		// dismissed once the post completes within one second.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressBar && progress.isShowing());
		assertEquals(menu.getString(R.string.other_publish_to_facebook), shadowOf(progress).getMessage());
		idle(1);
		assertFalse(progress.isShowing());
		assertTrue(Session.getTestUserEdge("10", "feed").get(0).getString("message").startsWith(menu.getString(R.string.facebook_message_1)));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFinishedDialogWithoutLoginShowsNoFacebookNotice() {
		sounds();
		Activity menu = tabletMenu();
		menu.findViewById(R.id.home_settings).performClick();
		Activity settings = next();
		// After new-session minus and continue, the screens that follow are a dialog-free screen,
		// the new menu and a dialog answered with dialog_1; then one basic day brings the
		// routine-done dialog.
		settings.findViewById(R.id.settings_new_session_minus).performClick();
		settings.findViewById(R.id.settings_new_session_continue).performClick();
		next();
		menu = next();
		next().findViewById(R.id.dialog_1).performClick();
		basicDay(menu).findViewById(R.id.picture_message_closeButton).performClick();
		back(menu);
		Activity finished = next();
		assertEquals(menu.getString(R.string.other_done_routine), text(finished, R.id.dialog_text));
		finished.findViewById(R.id.dialog_2).performClick();
		// With no Facebook login, choosing to post must show the no-Facebook notice rather than a
		// progress bar.
		assertEquals(menu.getString(R.string.other_no_facebook), text(next(), R.id.dialog_text));
	}

	// 20. Upgrade

	@Test
	public void upgradeOnPhoneStaysUnpaidUntilPaid() {
		TabActivity menu = phoneMenu();
		Activity home = home(menu);
		View upgrade = home.findViewById(R.id.home_upgrade);
		upgrade.performClick();
		Activity dialog = next();
		assertEquals(menu.getString(R.string.other_upgrade_info), text(dialog, R.id.dialog_text));
		// dialog_2 begins the purchase, yet after a second the observer must still report unpaid,
		// keeping the upgrade button and one ad.
		dialog.findViewById(R.id.dialog_2).performClick();
		idle(1);
		assertFalse(GlobalConfig.billingObserver.getPaid());
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertEquals(1, ads(menu));
		// The paid flag is set directly; after the pause and resume, the menu must hide its
		// upgrade button and drop its ad.
		GlobalConfig.billingObserver.setPaid(true);
		back(menu);
		assertEquals(View.INVISIBLE, upgrade.getVisibility());
		assertEquals(0, ads(menu));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void upgradeOnTabletStaysUnpaidUntilPaid() {
		Activity menu = tabletMenu();
		View upgrade = menu.findViewById(R.id.home_v_upgrade);
		upgrade.performClick();
		Activity dialog = next();
		assertEquals(menu.getString(R.string.other_upgrade_info), text(dialog, R.id.dialog_text));
		dialog.findViewById(R.id.dialog_2).performClick();
		menu.findViewById(R.id.home_routine).performClick();
		Activity routine = next();
		// The routine page has its own upgrade button, which leads to the same dialog.
		routine.findViewById(R.id.routine_upgrade).performClick();
		next().findViewById(R.id.dialog_2).performClick();
		idle(1);
		assertFalse(GlobalConfig.billingObserver.getPaid());
		assertEquals(1, ads(menu));
		assertEquals(1, ads(routine));
		GlobalConfig.billingObserver.setPaid(true);
		back(menu);
		assertEquals(View.INVISIBLE, upgrade.getVisibility());
		assertEquals(0, ads(menu));
		menu.findViewById(R.id.home_routine).performClick();
		routine = next();
		// Once paid, the routine page must show its upgrade button as not clickable and carry no
		// ad.
		assertFalse(routine.findViewById(R.id.routine_upgrade).isClickable());
		assertEquals(0, ads(routine));
	}

	// 21. Ads

	@Test
	public void adsOnPhoneScreensForUnpaidOnly() {
		sounds();
		TabActivity menu = phoneMenu();
		assertEquals(1, ads(menu));
		// Every screen on the way through a voice-guided day, the after-workout page included,
		// must hold exactly one AdView while unpaid; the class name labels any failure.
		for (Activity screen : voiceDay(home(menu))) {
			assertEquals(screen.getLocalClassName(), 1, ads(screen));
		}
		GlobalConfig.billingObserver.setPaid(true);
		// After paying, a fresh trip up to the workout must show no AdView on any screen.
		for (Activity screen : toWorkout(home(menu))) {
			assertEquals(screen.getLocalClassName(), 0, ads(screen));
		}
	}

	@Test
	@Config(qualifiers = TABLET)
	public void adsOnTabletScreensForUnpaidOnly() {
		sounds();
		Activity menu = tabletMenu();
		assertEquals(1, ads(menu));
		for (Activity screen : voiceDay(menu)) {
			assertEquals(screen.getLocalClassName(), 1, ads(screen));
		}
		GlobalConfig.billingObserver.setPaid(true);
		for (Activity screen : toWorkout(menu)) {
			assertEquals(screen.getLocalClassName(), 0, ads(screen));
		}
	}

	// Rules: the Facebook error paths

	@Test
	public void loginWithoutTestUserFailsAndCanBeTriedAgain() {
		TabActivity menu = phoneMenu();
		ListView rows = facebookRows(menu);
		click(rows, 1);
		// With no test user registered, log-in fails with the connect-error dialog; the row stays
		// not connected and the invite row stays disabled.
		assertEquals(menu.getString(R.string.other_error_connect_facebook), text(next(), R.id.dialog_text));
		assertEquals(menu.getString(R.string.settings_facebook_not_connected), second(rows, 1));
		assertFalse(rows.getAdapter().isEnabled(2));
		// A second attempt fails the same way, and home keeps the friends_login prompt followed by
		// a blank line.
		click(rows, 1);
		assertEquals(menu.getString(R.string.other_error_connect_facebook), text(next(), R.id.dialog_text));
		assertEquals(menu.getString(R.string.friends_login) + "\n\n", text(home(menu), R.id.home_friends));
	}

	@Test
	public void inviteWhileTheLoginFailsReportsTheFailedRequest() {
		TabActivity menu = phoneMenu();
		ListView rows = facebookRows(menu);
		// The looper is not run after this tap, so the failing log-in is still pending while home
		// and settings are visited.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		home(menu);
		menu.findViewById(R.id.home_settings).performClick();
		// At this point the invite row is enabled even though the log-in will fail.
		assertTrue(rows.getAdapter().isEnabled(2));
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals(menu.getString(R.string.other_error_connect_facebook), text(next(), R.id.dialog_text));
		// The invite fails along with it, showing the connect-error dialog and a "Network Error"
		// toast.
		assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
	}

	// Rules: friends

	@Test
	public void friendsAlreadyNotifiedGetNoSecondPush() throws Exception {
		Session.addTestUser("10", "Dana Lee", null, null, null);
		Session.addTestUser("11", "Ann Fox", null, null, null, "10");
		Session.addTestUser("12", "Bob Ray", null, null, null, "10");
		status("11", "Ann Fox", 5);
		status("12", "Bob Ray", 7);
		installation("11");
		installation("12");
		// Friend 11 is already in the saved FriendsNotified list, so only 12 may receive a push.
		ParseInstallation.getCurrentInstallation().put("FriendsNotified", new ArrayList<String>(Arrays.asList("11")));
		ParseInstallation.getCurrentInstallation().save();
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		Activity home = home(menu);
		// With only two friends, both fit on home and home_friends_more stays invisible.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_friends_more).getVisibility());
		assertEquals(1, ParsePush.getSentPushes().size());
		assertEquals(Arrays.asList("12"), ids(ParsePush.getSentPushes().get(0).getRecipients()));
		// The new recipient is appended after the existing entry, giving 11 then 12.
		assertEquals(Arrays.asList("11", "12"), ParseInstallation.getCurrentInstallation().getList("FriendsNotified"));
	}

	@Test
	public void noFriendInTheWorkoutShowsNoneAndPushesNothing() {
		Session.addTestUser("10", "Dana Lee", null, null, null);
		Session.addTestUser("11", "Eli Park", null, null, null, "10");
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		// A friend with no Status row counts as no one in the workout: home shows friends_none and
		// no push is sent.
		assertEquals(menu.getString(R.string.friends_none) + "\n\n", text(home(menu), R.id.home_friends));
		assertTrue(ParsePush.getSentPushes().isEmpty());
	}

	@Test
	public void finishedDayUpdatesTheUsersOwnRowAndKeepsItsEmail() throws Exception {
		sounds();
		Session.addTestUser("10", "Dana Lee", "dana@example.com", null, null);
		// The user's own row already exists at day 0 with a different email.
		ParseObject row = status("10", "Dana Lee", 0);
		row.put("Email", "old@example.com");
		row.save();
		TabActivity menu = phoneMenu();
		click(facebookRows(menu), 1);
		voiceDay(home(menu));
		List<ParseObject> mine = new ParseQuery("Status").whereEqualTo("FBID", "10").find();
		// The existing row is updated in place: there is still one row, its Day becomes 1 and its
		// Email stays the old value, not the test user's address.
		assertEquals(1, mine.size());
		assertEquals(1, mine.get(0).getInt("Day"));
		assertEquals("old@example.com", mine.get(0).getString("Email"));
	}

	// The host's part and the way through the app's screens

	private TabActivity phoneMenu() {
		// Opens the phone menu through startApp and answers its first start-up dialog with
		// dialog_2.
		TabActivity menu = (TabActivity) startApp(MainMenuActivity.class);
		next().findViewById(R.id.dialog_2).performClick();
		return menu;
	}

	private Activity tabletMenu() {
		Activity menu = startApp(com.veltatia.workout.tablet.activities.MainMenuActivity.class);
		next().findViewById(R.id.dialog_2).performClick();
		return menu;
	}

	private Activity home(TabActivity menu) {
		menu.findViewById(R.id.home_home).performClick();
		// Pressing home_home switches the tab, so the current tab activity is the home screen.
		return menu.getCurrentActivity();
	}

	private ListView rows(TabActivity menu) {
		FragmentActivity settings = (FragmentActivity) menu.getCurrentActivity();
		// The fragment in settings_fragment has a ListView as its root view; the casts fail if the
		// settings tab is not showing.
		return (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment).getView();
	}

	private ListView facebookRows(TabActivity menu) {
		// Opens the settings tab, lets it settle, then taps row 1 to reach the Facebook page.
		menu.findViewById(R.id.home_settings).performClick();
		idle(1);
		click(rows(menu), 1);
		// The list is looked up again after the tap, so the caller gets the view of whatever
		// fragment now fills settings_fragment.
		return rows(menu);
	}

	private void click(ListView rows, int position) {
		// The position also serves as the item id; getChildAt(position) matches the row only while
		// the list is scrolled to its top.
		rows.performItemClick(rows.getChildAt(position), position, position);
		idle(1);
	}

	/** Home's start, the trainer pages swiped to the last, and the routine: the screens shown up to the workout. */
	private List<Activity> toWorkout(Activity home) {
		home.findViewById(R.id.home_start).performClick();
		Activity trainer = next();
		ViewPager pages = trainer.findViewById(R.id.pager);
		// Jumps to the last trainer page without animation, so that continue leads on to the
		// routine.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		trainer.findViewById(R.id.picture_message_continueButton).performClick();
		Activity routine = next();
		routine.findViewById(R.id.routine_next_button).performClick();
		idle(1);
		// The third screen is the workout screen started by routine_next_button.
		return Arrays.asList(trainer, routine, next());
	}

	/** Through a voice-guided workout played to its end: the screens up to it, then the after-workout page. */
	private List<Activity> voiceDay(Activity home) {
		List<Activity> screens = new ArrayList<Activity>(toWorkout(home));
		// Six hundred seconds of looper time let the voice-guided workout, with its 100 ms clips
		// from sounds, run to its end and open the after-workout page.
		idle(600);
		screens.add(next());
		return screens;
	}

	/** The simple timer screen: start, three sets each ended and rested, then finish. */
	private Activity basicDay(Activity home) {
		// The first tap starts the timer; each loop pass ends a set and waits out restTime + 1
		// seconds of rest; the last tap finishes, making five taps in all.
		View button = toWorkout(home).get(2).findViewById(R.id.exercise_button);
		button.performClick();
		for (int set = 1; set <= 3; set++) {
			button.performClick();
			idle(GlobalConfig.restTime + 1);
		}
		button.performClick();
		return next();
	}

	/** The user comes back to a screen left open under others. */
	private void back(Activity screen) {
		// A pause followed by a resume runs the screen's resume path again, and the one-second
		// idle lets any work it posts finish.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		idle(1);
	}

	private void idle(long seconds) {
		// idleFor moves the paused main looper's clock forward and runs each task that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private void installation(String id) throws Exception {
		// A bare _Installation row whose only field is the FBID that pushes are matched on.
		ParseObject device = new ParseObject("_Installation");
		device.put("FBID", id);
		device.save();
	}

	private List<String> ids(List<ParseObject> objects) {
		// FBIDs are kept in the order of the list, so the assertEquals calls also check recipient
		// order.
		List<String> ids = new ArrayList<String>();
		for (ParseObject object : objects) {
			ids.add(object.getString("FBID"));
		}
		return ids;
	}

	private String likedPage(Activity like) {
		assertTrue(like instanceof LikeActivity);
		// The WebView is expected to be the first child of the content view; the cast fails
		// otherwise.
		WebView page = (WebView) ((ViewGroup) like.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(page).getLastLoadedUrl();
	}


	private String second(ListView rows, int position) {
		// Reads the second text line of the row at that child index.
		return ((TextView) rows.getChildAt(position).findViewById(R.id.base_list_text_second)).getText().toString();
	}

	private int ads(Activity screen) {
		return ads(screen.getWindow().getDecorView());
	}

	private int ads(View view) {
		// Counts the view itself when it is an AdView and then adds the count for each of its
		// children, so nested ads anywhere in the window are included.
		int count = view instanceof AdView ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += ads(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}
}
