/*
 * Checks the rules that the game tests rest on, each on its own without the render loop running.
 * Most tests build a CanvasView directly, call its thread's methods or private ones by reflection,
 * and read the results back through Host.field. The sound tests drive the SoundManager singleton
 * and inspect the shadowed SoundPool and MediaPlayer. charsOf gives a Paint with fixed-width
 * characters, so that line breaks can be worked out by hand.
 */
package com.evrelix.knifeofdeath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool.Playback;

/** The rules that the jobs rest on: buttons, text wrapping, knives per level, sound levels, music. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buttonCountsItsLeftAndTopEdgesOnly() {
	// Going by the asserts, the button spans x from 10 up to 40 and y from 20 up to 60: the left
	// and top edges count as hits, the right and bottom edges do not.
	CanvasView.GameButton button = new CanvasView(context, null).new GameButton(0, 10, 20, 30, 40, null);
	assertTrue(button.isHit(10, 20));
	assertTrue(button.isHit(39.9, 59.9));
	assertFalse(button.isHit(40, 30));
	assertFalse(button.isHit(20, 60));
	assertFalse(button.isHit(9.9, 30));
	assertFalse(button.isHit(20, 19.9));
    }

    /** A paint whose every character is charWidth pixels wide. */
    private static Paint charsOf(int charWidth) {
	return new Paint() {
	    @Override
	    public int breakText(CharSequence text, int start, int end, boolean forwards, float width, float[] measured) {
		// The number of characters that fit is the width divided by charWidth, capped at the
		// characters left.
		return Math.min(end - start, (int) width / charWidth);
	    }
	};
    }

    @Test
    public void textWrapsAtSpacesAndSplitsLongWords() {
	CanvasView view = new CanvasView(context, null);
	// Leading spaces are dropped, words join while they fit, and a word longer than a line is cut;
	// lines of at most 8 characters show that 20 of the 28 are not used for text.
	view.getThread().formatText("  one two three abcdefghijkl", 8 + 20, charsOf(1));
	assertEquals(Arrays.asList("one two ", "three ", "abcdefgh", "ijkl"),
		Host.field(CanvasView.class, view, "mFormatTextArray"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resultTextWrapsToHalfTheScreenOnDenseScreens() throws Exception {
	CanvasView view = new CanvasView(context, null);
	// Half of 640 is 320, room for about 10 characters of 30 pixels, so "You hit the" at 11 does
	// not fit and the break falls after "You hit ".
	view.getThread().setSurfaceSize(640, 1066);
	view.mTextPaintSmall = charsOf(30);
	Method nextPlayer = view.getThread().getClass().getDeclaredMethod("nextPlayer", int.class);
	nextPlayer.setAccessible(true);
	nextPlayer.invoke(view.getThread(), CanvasView.STATE_LOSE);
	assertEquals(Arrays.asList("You hit ", "the girl!"), Host.field(CanvasView.class, view, "mFormatTextArray"));
    }

    @Test
    public void knivesPerLevelAreCappedAtTen() throws Exception {
	CanvasView view = new CanvasView(context, null);
	Field level = CanvasView.class.getDeclaredField("mPlayLevel");
	level.setAccessible(true);
	long[] knives = (long[]) Host.field(CanvasView.class, view, "mCountRemaining");
	int[][] expected = {{7, 10}, {8, 10}};
	for (int[] row : expected) {
	    // Both the field and the argument are set; levels 7 and 8 each give 10 knives, in elements
	    // 0 and 3 alike.
	    level.setInt(view, row[0]);
	    view.loadGameLevel(row[0]);
	    assertEquals(row[1], knives[0]);
	    assertEquals(row[1], knives[3]);
	}
	// Speed grows by 10 per level from 60 at level 0, so level 8 leaves 60 + 80 = 140.
	assertEquals(140, view.mWheelSpeed, 0);
    }

    @Test
    public void soundIsPannedAndClampedToTheStreamVolume() {
	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	// Stream volume 10 scales every sound by 10 / max.
	audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
	int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	SoundManager sounds = SoundManager.getInstance();
	sounds.initManager(context, 4);
	sounds.loadSound(CanvasView.SOUND_WIN, R.raw.win);
	// Volume 0.8 at pan 0.5 halves the left side to 0.4, pan -1 silences the right, and volume 2
	// at pan 0 comes out at exactly 1 on both sides.
	sounds.playSound(CanvasView.SOUND_WIN, 0.8f, 0.5f, 1f, 0, 5);
	sounds.playSound(CanvasView.SOUND_WIN, 0.8f, -1f, 1f, 0, 5);
	sounds.playSound(CanvasView.SOUND_WIN, 2f, 0f, 1f, 0, 5);
	List<Playback> played = shadowOf((SoundPool) Host.field(SoundManager.class, null, "mSoundPool"))
		.getResourcePlaybacks(R.raw.win);
	sounds.cleanup();
	assertEquals(0.4 * 10 / max, played.get(0).leftVolume, 0.001);
	assertEquals(0.8 * 10 / max, played.get(0).rightVolume, 0.001);
	assertEquals(0.8 * 10 / max, played.get(1).leftVolume, 0.001);
	assertEquals(0, played.get(1).rightVolume, 0.001);
	assertEquals(1, played.get(2).leftVolume, 0.001);
	assertEquals(1, played.get(2).rightVolume, 0.001);
    }

    @Test
    public void musicPlaysStopsAndEnds() {
	// Every source reports a 500 ms length, so the shadow player can prepare and start.
	ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
	SoundManager sounds = SoundManager.getInstance();
	sounds.initManager(context, 4);
	sounds.playMusic(R.raw.music_softer, false);
	MediaPlayer first = (MediaPlayer) Host.field(SoundManager.class, null, "mMusicPlayer");
	assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
	sounds.stopMusic();
	assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
	// Starting new music releases the previous player, taking it to END, not just to STOPPED.
	sounds.playMusic(R.raw.opening, true);
	assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	MediaPlayer second = (MediaPlayer) Host.field(SoundManager.class, null, "mMusicPlayer");
	assertTrue(second.isLooping());
	sounds.cleanup();
	// cleanup releases the current player and clears the field.
	assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	assertNull(Host.field(SoundManager.class, null, "mMusicPlayer"));
    }
}
