/*
 * Launches MainActivity under Robolectric with every media source reported as 90 s long and prints
 * the label of the checked voice button, or "none". It then steps the main looper until the
 * activity finishes. Each time activity.media changes from null to a player, it prints the elapsed
 * time and the clip's raw resource name, and it ends with the time the app closed.
 */
package com.weltalin.travellingdoaa;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its host would: Robolectric stands in for the device, and ShadowMediaPlayer
 * plays each clip silently for 90 s. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // MediaInfo takes the duration in milliseconds and a preparation delay, so every clip
        // lasts 90000 ms and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        long t0 = SystemClock.uptimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A result of -1 means no button in the group is checked.
        int checked = activity.radioGroup.getCheckedRadioButtonId();
        System.out.println("Checked: " + (checked == -1 ? "none"
                : ((RadioButton) activity.findViewById(checked)).getText()));
        while (!activity.isFinishing()) {
            boolean before = activity.media == null;
            shadowOf(getMainLooper()).runOneTask();
            // Only a change from null to a player is printed, so a player replaced by another
            // player goes unreported.
            if (before && activity.media != null) {
                System.out.printf("%.1f s: clip %s started%n", (SystemClock.uptimeMillis() - t0) / 1000.0,
                        activity.getResources().getResourceEntryName(shadowOf(activity.media).getSourceResId()));
            }
        }
        System.out.printf("%.1f s: app closed%n", (SystemClock.uptimeMillis() - t0) / 1000.0);
    }
}
