/*
 * Checks MainActivity's startup timing, voice picker, auto-close and close button under
 * Robolectric, with every clip reported as 100 s long. launch() stamps t0 and then builds the
 * activity, and until(ms) idles the main looper up to ms after that stamp. Every timing in a test
 * is therefore relative to its latest launch, and launch must run before until. The chosen voice
 * is stored in the "sharedFile" preferences under the key "value", and tests seed that key before
 * launching.
 */
package com.weltalin.travellingdoaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STOPPED;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Clock reading taken when the latest activity was built; launch writes it and until reads it.
     */
    private long t0;

    @Before
    public void registerClips() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedFile", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        t0 = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void until(long ms) {
        // Idles only the gap still left. For example, if t0 is 1000 and the clock is now 2900,
        // until(2100) idles 200 ms to reach 3100.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(t0 + ms - SystemClock.uptimeMillis()));
    }

    /**
     * Passes only if the player was built from the given raw resource and is currently playing.
     */
    private static void assertClip(int raw, MediaPlayer media) {
        assertEquals(raw, shadowOf(media).getSourceResId());
        assertEquals(STARTED, shadowOf(media).getState());
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int checked(MainActivity activity) {
        return ((RadioGroup) activity.findViewById(R.id.radiogp)).getCheckedRadioButtonId();
    }

    @Test
    public void launchChecksSavedVoiceAndPlaysItsClipAfterTwoSeconds() {
        MainActivity activity = launch();
        // With no stored value, radioButton1 is expected to be checked, and the clip is expected
        // to start between 1.9 s and 2.1 s.
        assertEquals(R.id.radioButton1, checked(activity));
        until(1900);
        assertNull(activity.media);
        until(2100);
        assertClip(R.raw.duaaalsafar, activity.media);

        // commit writes synchronously, so the relaunch below reads 4.
        prefs().edit().putInt("value", 4).commit();
        activity = launch();
        assertEquals(R.id.radioButton4, checked(activity));
        until(2100);
        assertClip(R.raw.voice4, activity.media);
    }

    @Test
    public void storedValueOutsideOneToFiveKeepsDefaults() {
        prefs().edit().putInt("value", 6).commit();
        MainActivity activity = launch();
        // A stored 6 leaves every button unchecked, yet the default clip still plays.
        assertEquals(-1, checked(activity));
        until(2100);
        assertClip(R.raw.duaaalsafar, activity.media);
    }

    @Test
    public void closesItselfWhenTheClipTimeIsUp() {
        MainActivity activity = launch();
        // The close is expected between 31.05 s and 31.15 s after launch, and it stops the player.
        until(31050);
        assertFalse(activity.isFinishing());
        until(31150);
        assertTrue(activity.isFinishing());
        assertEquals(STOPPED, shadowOf(activity.media).getState());
    }

    @Test
    public void settingsButtonTogglesPickerAndOpenPickerHoldsOffClose() {
        MainActivity activity = launch();
        View picker = activity.findViewById(R.id.radiogp);
        assertEquals(View.INVISIBLE, picker.getVisibility());
        click(activity, R.id.imageButton);
        assertEquals(View.VISIBLE, picker.getVisibility());
        click(activity, R.id.imageButton);
        assertEquals(View.INVISIBLE, picker.getVisibility());
        // The third click leaves the picker open, and at 32 s the activity has still not closed.
        click(activity, R.id.imageButton);
        until(32000);
        assertFalse(activity.isFinishing());
        assertClip(R.raw.duaaalsafar, activity.media);
    }

    @Test
    public void choosingVoiceSavesItAndSwitchesClipOnlyOncePlaying() {
        MainActivity activity = launch();
        // Picking before playback saves 3, but the clip that starts at about 2 s is still the
        // default one.
        click(activity, R.id.radioButton3);
        assertEquals(3, prefs().getInt("value", 0));
        assertNull(activity.media);
        until(2100);
        assertClip(R.raw.duaaalsafar, activity.media);

        MediaPlayer first = activity.media;
        // Once a clip is playing, a new pick releases the old player (END) and starts the chosen
        // clip at once.
        click(activity, R.id.radioButton2);
        assertEquals(2, prefs().getInt("value", 0));
        assertEquals(END, shadowOf(first).getState());
        assertClip(R.raw.voice2, activity.media);

        click(activity, R.id.radioButton4);
        // After switching to voice4, the close no longer comes at about 31 s; it is expected by
        // 80.3 s (2100 + 78200 ms).
        until(31200);
        assertFalse(activity.isFinishing());
        assertClip(R.raw.voice4, activity.media);
        until(2100 + 78200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonStopsClipAndFinishesEvenBeforePlayback() {
        MainActivity activity = launch();
        // Closing before playback finishes at once, and no player is created later.
        click(activity, R.id.button);
        assertTrue(activity.isFinishing());
        until(2100);
        assertNull(activity.media);

        activity = launch();
        until(2100);
        click(activity, R.id.button);
        assertTrue(activity.isFinishing());
        assertEquals(STOPPED, shadowOf(activity.media).getState());
    }
}
