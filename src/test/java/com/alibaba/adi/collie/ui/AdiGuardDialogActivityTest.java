/*
 * Checks that the guard dialog's OK and cancel buttons store state 1 or 0 and finish the activity,
 * and that the stored state then decides whether a screen-off broadcast starts MainActivity.
 * screenOff clears earlier started activities and sends the broadcast. It then runs the main
 * looper so the receiver fires and returns the activity that was started, or null.
 */
package com.alibaba.adi.collie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.adi.collie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GuardManager;

@RunWith(RobolectricTestRunner.class)
public class AdiGuardDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void okStoresOneAndScreenOffThenStartsTheLockScreen() {
        AdiGuardDialogActivity activity = Robolectric.buildActivity(AdiGuardDialogActivity.class).setup().get();
        activity.findViewById(R.id.adi_guard_ok).performClick();
        assertEquals(1, GuardManager.config.getGuardState());
        assertTrue(activity.isFinishing());

        // With state 1 stored, screen off must start the lock screen.
        Intent started = screenOff();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cancelStoresZeroAndTheGuardStartedAtLaunchThenStartsNothing() {
        GuardManager.config.setGuardState(1);
        app.onCreate(); // a launch with the stored state 1 starts the guard
        AdiGuardDialogActivity activity = Robolectric.buildActivity(AdiGuardDialogActivity.class).setup().get();
        activity.findViewById(R.id.adi_guard_cancel).performClick();
        assertEquals(0, GuardManager.config.getGuardState());
        assertTrue(activity.isFinishing());

        // The receiver registered at launch is still there, so null shows that it now reads state
        // 0 and starts nothing.
        assertNull(screenOff());
    }

    private Intent screenOff() {
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
