/*
 * Drives the whole game end to end. Before each test, the best score in preferences is seeded to
 * 150; then MainActivity is launched through Host, the window is tapped at pixel points, and the
 * test waits on the render thread with Host.waitFor, which reads state under the holder's lock.
 * Private helpers read CanvasView and SoundManager fields by reflection and pin the wheel so
 * throws land where aimed. They chain into play, win and lose sequences that later tests reuse.
 * Assertions cover game state, texts on the last posted canvas, sounds recorded by the shadowed
 * SoundPool, and the activity's intents and dialogs.
 */
package com.evrelix.knifeofdeath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, through MainActivity launched as the app is. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Rebuilt before each test; tests that close it themselves either replace it or set it to
     * null.
     */
    private Host host;

    @Before
    public void launch() {
	// Written under the activity's class name with commit, which writes synchronously, so the
	// value is stored before the launch on the next line; launchShowsTheMenu then finds 150 in
	// mBestScore.
	RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), 0)
		.edit().putLong("high_score", 150).commit();
	host = new Host(null);
    }

    @After
    public void close() {
	// A test that already closed the host and set it to null is not closed a second time here.
	if (host != null) {
	    host.close();
	}
    }

    private long knives() {
	// mCountRemaining is an array; element 0 is the count that each throw lowers by one.
	return ((long[]) Host.field(CanvasView.class, host.view, "mCountRemaining"))[0];
    }

    private long score() {
	return ((long[]) Host.field(CanvasView.class, host.view, "mScore"))[0];
    }

    private int level() {
	return (Integer) Host.field(CanvasView.class, host.view, "mPlayLevel");
    }

    /** Number of sounds that SoundManager loaded. */
    private int soundsLoaded() {
	// The field is static, hence the null owner.
	return ((java.util.Map<?, ?>) Host.field(SoundManager.class, null, "mSoundPoolMap")).size();
    }

    /** The texts drawn in the last frame posted. */
    private String drawnText() {
	// posted is replaced on every frame, so the texts come from whichever frame the render thread
	// posted last.
	ShadowCanvas canvas = shadowOf(host.holder.posted);
	StringBuilder texts = new StringBuilder();
	for (int index = 0; index < canvas.getTextHistoryCount(); index++) {
	    texts.append(canvas.getDrawnTextEvent(index).text).append('\n');
	}
	return texts.toString();
    }

    private ShadowSoundPool sounds() {
	return shadowOf((SoundPool) Host.field(SoundManager.class, null, "mSoundPool"));
    }

    /** Whether the last frame drawn holds the button; the render thread rebuilds them under the holder's lock. */
    private boolean has(int button) {
	// Walks the linked list from mButtonArray through nextButton, matching on v, under the same
	// lock that waitFor takes.
	synchronized (host.holder) {
	    for (CanvasView.GameButton b = host.view.mButtonArray; b != null; b = b.nextButton) {
		if (b.v == button) {
		    return true;
		}
	    }
	    return false;
	}
    }

    /** Taps Play and waits for the first game frame. */
    private void play() {
	assertTrue(host.waitFor(() -> has(CanvasView.BUTTON_PLAY)));
	// Tapping at 160,160 on the menu hits Play; the Throw button appearing shows that game frames
	// are being drawn.
	host.tap(160, 160);
	assertTrue(host.waitFor(() -> has(CanvasView.BUTTON_THROW)));
    }

    /** Holds the wheel at an angle, so that a knife lands where it aims. */
    private void holdWheel(double angle) {
	synchronized (host.holder) {
	    // Speed 0 stops the turning, and both fields are set under one lock, so no frame steps the
	    // angle in between.
	    host.view.mWheelSpeed = 0;
	    host.view.mWheelAngle = angle;
	}
    }

    /** Throws at the wheel centre + (dx, dy) dp and waits for the knife to land. */
    private void throwAt(int dx, int dy) {
	// Read before the tap, so the wait below tells this throw apart from an earlier one.
	long left = knives();
	host.tap(160 + dx, 160 + dy);
	// Both conditions are needed: the count must drop by one and the throw state must be back at
	// inactive before the knife counts as landed.
	assertTrue(host.waitFor(() -> knives() == left - 1
		&& host.view.mThrowState == CanvasView.THROWSTATE_INACTIVE));
    }

    private void result(int mode, int button) {
	// Waiting for mButtonDelay to reach 0 as well means that result buttons accept taps as soon as
	// this returns.
	assertTrue(host.waitFor(() -> host.view.mMode == mode && has(button) && host.view.mButtonDelay == 0));
    }

    private void win() {
	play();
	// Level one gives three knives; these three spots all miss the fatal point, and the points
	// they score add up to 200 + 50 + 10 = 260.
	holdWheel(0);
	throwAt(-30, 10);
	throwAt(-40, 45);
	throwAt(-60, 80);
	result(CanvasView.STATE_WIN, CanvasView.BUTTON_NEXT);
    }

    private void lose() {
	holdWheel(0);
	// 0,60 from the centre is the fatal spot, as fatalHitLosesAndIgnoresTapsForASecond shows.
	throwAt(0, 60);
	result(CanvasView.STATE_LOSE, CanvasView.BUTTON_REPLAY);
    }

    @Test
    public void launchShowsTheMenu() {
	assertTrue(host.waitFor(() -> has(CanvasView.BUTTON_PLAY)));
	assertEquals(CanvasView.STATE_READY, host.view.mMode);
	assertTrue(drawnText().contains(host.activity.getString(R.string.menu_start)));
	assertEquals(View.VISIBLE, host.activity.findViewById(R.id.text).getVisibility());
	// The info and more-apps buttons share one parent, which lies over the content at bottom
	// centre.
	View buttons = (View) host.activity.findViewById(R.id.button1).getParent();
	assertEquals(buttons, host.activity.findViewById(R.id.more_app).getParent());
	assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
		((FrameLayout.LayoutParams) buttons.getLayoutParams()).gravity);
	assertEquals(5, soundsLoaded());
	// The 150 seeded in launch.
	assertEquals(150, host.view.mBestScore);
	// While invalid is set, lockCanvas returns null for 100 ms; the frame is then cleared and the
	// surface restored, and a new frame must arrive, so the loop survives frames with no canvas.
	host.holder.invalid = true;
	Host.sleep(100);
	host.holder.posted = null;
	host.holder.invalid = false;
	assertTrue(host.waitFor(() -> host.holder.posted != null));
    }

    @Test
    public void playStartsLevelOne() {
	play();
	assertEquals(CanvasView.STATE_RUNNING, host.view.mMode);
	assertEquals(0, score());
	// Level one starts with 3 knives and wheel speed 60.
	assertEquals(3, knives());
	assertEquals(60, host.view.mWheelSpeed, 0);
	double angle = host.view.mWheelAngle;
	// The angle must grow by more than 10 during the wait, which proves that the wheel turns.
	assertTrue(host.waitFor(() -> host.view.mWheelAngle > angle + 10));
	// The level is shown counting from 1, while mPlayLevel counts from 0, as nextReplayAndMenu
	// reads 1 after Next.
	assertTrue(drawnText().contains(host.activity.getString(R.string.message_level) + " 1"));
    }

    @Test
    public void throwScoresNearTheCentreAndSticksToTheWheel() {
	play();
	// With the wheel held at 30, the splat stores rotAngle 30 and so turns with the wheel; the hit
	// at -30,10 scores 200.
	holdWheel(30);
	throwAt(-30, 10);
	assertTrue(sounds().wasResourcePlayed(R.raw.knife));
	assertEquals(2, knives());
	assertEquals(200, score());
	assertTrue(host.view.mKnifeStick);
	assertEquals(30, host.view.mSplatArray.rotAngle, 0);
	assertEquals(CanvasView.STATE_RUNNING, host.view.mMode);
    }

    @Test
    public void throwsAreIgnoredOutsideTheCircleInFlightAndWithNoKnivesLeft() {
	play();
	holdWheel(0);
	// 145 below the centre lies outside the wheel: no knife is used.
	host.tap(160, 160 + 145);
	Host.sleep(300);
	assertEquals(3, knives());
	host.tap(160 - 30, 160 + 10);
	// This tap comes while the previous knife is still in flight and is ignored, so only one knife
	// is used.
	host.tap(160 - 40, 160 + 45);
	assertTrue(host.waitFor(() -> host.view.mKnifeStick
		&& host.view.mThrowState == CanvasView.THROWSTATE_INACTIVE));
	assertEquals(2, knives());
	throwAt(-40, 45);
	throwAt(-60, 80);
	// No knives are left, so this tap throws nothing and only three knife sounds were ever played.
	host.tap(160 - 30, 160 + 10);
	Host.sleep(300);
	assertEquals(CanvasView.THROWSTATE_INACTIVE, host.view.mThrowState);
	assertEquals(3, sounds().getResourcePlaybacks(R.raw.knife).size());
    }

    @Test
    public void knivesAwayFromTheGirlScoreByDistance() {
	play();
	holdWheel(0);
	// Points fall with distance: -40,45 adds 50, -60,80 adds 10, -90,90 adds none.
	throwAt(-40, 45);
	assertEquals(50, score());
	throwAt(-60, 80);
	assertEquals(60, score());
	throwAt(-90, 90);
	assertEquals(60, score());
    }

    @Test
    public void hitPointIsTurnedBackByTheWheelAngle() {
	play();
	// With the wheel at 90, a hit at 60,0 is turned back onto the point that 0,60 marks at angle
	// 0, which is fatal.
	holdWheel(90);
	throwAt(60, 0);
	assertTrue(host.waitFor(() -> host.view.mMode == CanvasView.STATE_LOSE));
    }

    @Test
    public void minorHitBleedsWithoutPoints() {
	play();
	holdWheel(0);
	// -60,-35 is a minor hit: small splat, light sound, no points.
	throwAt(-60, -35);
	assertEquals(CanvasView.BLOODSPLAT_SMALL, host.view.mBloodArray.type);
	assertTrue(sounds().wasResourcePlayed(R.raw.hit_light));
	assertEquals(0, score());
	assertEquals(CanvasView.STATE_RUNNING, host.view.mMode);
    }

    @Test
    public void fatalHitLosesAndIgnoresTapsForASecond() {
	play();
	holdWheel(0);
	throwAt(0, 60);
	assertEquals(CanvasView.STATE_LOSE, host.view.mMode);
	assertEquals(CanvasView.BLOODSPLAT_LARGE, host.view.mBloodArray.type);
	assertTrue(sounds().wasResourcePlayed(R.raw.hit_big_crop));
	// 230,444 is where Replay or Next appears; 200 ms after the loss the tap is still ignored,
	// since the button delay has not run out.
	host.tap(230, 444);
	Host.sleep(200);
	assertEquals(CanvasView.STATE_LOSE, host.view.mMode);
	result(CanvasView.STATE_LOSE, CanvasView.BUTTON_MENU);
	// The lose sound comes later than the fatal-hit sound, so it is waited for.
	assertTrue(host.waitFor(() -> sounds().wasResourcePlayed(R.raw.lose)));
	String drawn = drawnText();
	assertTrue(drawn.contains(host.activity.getString(R.string.message_youlose)));
	assertTrue(drawn.contains(host.activity.getString(R.string.message_lose)));
	assertTrue(drawn.contains(host.activity.getString(R.string.option_replay)));
    }

    @Test
    public void lastKnifeWinsAfterThreeSeconds() {
	win();
	assertTrue(host.waitFor(() -> sounds().wasResourcePlayed(R.raw.win)));
	assertTrue(has(CanvasView.BUTTON_MENU));
	String drawn = drawnText();
	assertTrue(drawn.contains(host.activity.getString(R.string.message_complete)));
	assertTrue(drawn.contains(host.activity.getString(R.string.message_victory)));
    }

    @Test
    public void nextReplayAndMenu() {
	win();
	// Next moves to level index 1 with 4 knives and speed 70, and keeps the 260 points earned in
	// win.
	host.tap(230, 444);
	assertTrue(host.waitFor(() -> host.view.mMode == CanvasView.STATE_RUNNING));
	assertEquals(1, level());
	assertEquals(4, knives());
	assertEquals(70, host.view.mWheelSpeed, 0);
	assertEquals(260, score());
	assertTrue(host.waitFor(() -> has(CanvasView.BUTTON_THROW)));
	lose();
	// Replay after a loss restarts at level index 0 with 3 knives and 0 points.
	host.tap(230, 444);
	assertTrue(host.waitFor(() -> host.view.mMode == CanvasView.STATE_RUNNING));
	assertEquals(0, level());
	assertEquals(3, knives());
	assertEquals(0, score());
	assertTrue(host.waitFor(() -> has(CanvasView.BUTTON_THROW)));
	lose();
	// 90,444 is Menu, which returns to the ready state.
	host.tap(90, 444);
	assertTrue(host.waitFor(() -> host.view.mMode == CanvasView.STATE_READY));
    }

    @Test
    public void pauseAndResume() {
	play();
	// Pausing the activity pauses the game at once, and the frozen angle shows that the wheel
	// stops.
	host.controller.pause();
	assertEquals(CanvasView.STATE_PAUSE, host.view.mMode);
	double angle = host.view.mWheelAngle;
	Host.sleep(300);
	assertEquals(angle, host.view.mWheelAngle, 0);
	host.controller.resume();
	assertEquals(CanvasView.STATE_RUNNING, host.view.mMode);
	assertTrue(host.waitFor(() -> host.view.mWheelAngle != angle));
	// Losing window focus also pauses the game, and regaining it resumes play.
	host.controller.windowFocusChanged(false);
	assertEquals(CanvasView.STATE_PAUSE, host.view.mMode);
	host.controller.windowFocusChanged(true);
	assertEquals(CanvasView.STATE_RUNNING, host.view.mMode);
    }

    @Test
    public void optionsMenuStopClosesAndResumeDoesNothing() {
	// Item 2 leaves the activity running, item 3 is not handled, and item 1 finishes it.
	assertTrue(shadowOf(host.activity).clickMenuItem(2));
	assertFalse(host.activity.isFinishing());
	assertFalse(host.activity.onOptionsItemSelected(new RoboMenuItem(3)));
	assertTrue(shadowOf(host.activity).clickMenuItem(1));
	assertTrue(host.activity.isFinishing());
    }

    @Test
    public void bestScoreIsKeptAcrossLaunchesAndInTheInstanceState() {
	play();
	holdWheel(0);
	throwAt(-30, 10);
	// 200 beats the seeded 150 and becomes the best score straight away.
	assertEquals(200, host.view.mBestScore);
	Bundle state = new Bundle();
	host.controller.saveInstanceState(state);
	host.close();
	host = new Host(null);
	// A fresh launch with no saved state reads the 200 back from preferences.
	assertEquals(200, host.view.mBestScore);
	host.close();
	// With preferences reset to 0, the 200 can only come from the bundle, and so can the changed
	// mDifficulty.
	RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), 0)
		.edit().putLong("high_score", 0).commit();
	state.putInt("mDifficulty", CanvasView.DIFFICULTY_HARD);
	host = new Host(state);
	assertEquals(200, host.view.mBestScore);
	assertEquals(CanvasView.DIFFICULTY_HARD, host.view.mDifficulty);
    }

    @Test
    public void infoButtonOpensTheDialogAndSendsMail() {
	host.activity.findViewById(R.id.button1).performClick();
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	ShadowAlertDialog shadow = shadowOf(dialog);
	assertEquals(host.activity.getString(R.string.title), shadow.getTitle().toString());
	assertEquals(host.activity.getString(R.string.message1), shadow.getMessage().toString());
	// The positive button starts a mailto SENDTO intent; idle runs what the click posted.
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	host.idle();
	Intent mail = shadowOf(host.activity).getNextStartedActivity();
	assertEquals(Intent.ACTION_SENDTO, mail.getAction());
	assertEquals("mailto", mail.getData().getScheme());
	// From here startActivity fails when no activity handles the intent, so the second click must
	// fall back to the message2 toast.
	shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	host.idle();
	assertEquals(host.activity.getString(R.string.message2), ShadowToast.getTextOfLatestToast());
	dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	host.idle();
	assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsSearchesTheStore() {
	View more = host.activity.findViewById(R.id.more_app);
	more.performClick();
	Intent search = shadowOf(host.activity).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, search.getAction());
	assertEquals("market", search.getData().getScheme());
	// With the check on and nothing to handle the market link, the click starts no activity.
	shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	more.performClick();
	assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void analyticsSessionAndAdFlagFollowTheGame() {
	// The analytics session starts during the launch in the before-each setup.
	assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("onStartSession"));
	// The ad flag is set through posted main-looper work, hence the 600 ms idles; it stays false
	// on the menu and turns true in play, when the text view is hidden.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	assertFalse(host.activity.adVisible);
	play();
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	assertTrue(host.activity.adVisible);
	assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.text).getVisibility());
	host.close();
	host = null;
	// Closing the activity ends the analytics session.
	assertEquals("onEndSession", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
    }

    @Test
    public void shutdownEndsTheThreadAndReleasesEverything() {
	// Both are kept before close, since the view drops its thread reference during shutdown.
	Thread thread = host.view.getThread();
	CanvasView view = host.view;
	host.close();
	host = null;
	assertFalse(thread.isAlive());
	assertNull(view.getThread());
	assertNull(view.mWheelImage);
	assertNull(Host.field(SoundManager.class, null, "mSoundPool"));
	assertNull(view.getRootView().findViewById(R.id.button1));
    }
}
