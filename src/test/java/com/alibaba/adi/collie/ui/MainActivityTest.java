/*
 * Drives MainActivity with synthetic touches. It covers the toolbox drag, slide, pattern and PIN
 * unlocks, toolbar actions, wallpaper rotation, the first-start guide, the torch, the pager's
 * touch areas and the bottom-tap nudge. Gestures are built from single touches, and drag steps 15
 * px at a time so move animations see positions along the way. storeLock writes the unlock type
 * and the SHA-256 hex of the secret into lock_settings, and the tests call it before start. Each
 * test builds its own activity through start.
 */
package com.alibaba.adi.collie.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;
import com.alibaba.adi.collie.business.wallpaper.WallpaperScheduling;
import com.alibaba.adi.collie.ui.huoyan.BaseModeDemoActivity;
import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.view.MyRelativeLayout;
import com.alibaba.adi.collie.ui.wallpaper.WallpaperActivity;
import com.taobao.security.proc.DigestUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import unnamed.GuideStore;

/**
 * The lock screen as the program starts it: touches go to MainActivity.dispatchTouchEvent and
 * the main looper is idled after each, so MoveAnimation's handler steps run.
 * The screen is 320x470 px; toolbox 80 px, bottom slide area 80 px, lock layout 300 px.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * Shared by every event of one gesture, because MotionEvent carries the gesture's down time.
     */
    private long downTime;

    @Before
    public void setUp() {
        // Turns the first-start guide off for every test, since while it shows a toolbox drag has
        // no effect, as the guide test checks.
        GuideStore.putBoolean("home_show_guide", false);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs messages posted during creation, so layout and first animations are done before the
        // first touch.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stored value is the SHA-256 hex of the secret, not the secret itself.
     */
    private static void storeLock(String type, String key, String secret) {
        CoreApplication.instance.getSharedPreferences("lock_settings", Context.MODE_PRIVATE).edit()
                .putString("unlock_type", type)
                .putString(key, DigestUtils.sha256ToHex(secret.getBytes(StandardCharsets.UTF_8))).commit();
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a down starts a new gesture time. Moves and the up reuse it.
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Idling here means each event meets the layout the previous one left.
        idle();
    }

    private void drag(float x, float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        // Example: drag(160, 150, 300) sends a down at 150 and moves at 165, 180 and on to 285,
        // then a final move and the up at 300.
        float step = toY > fromY ? 15 : -15;
        for (float y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);
    }

    private int[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre of the view in screen coordinates, used as the touch point.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void tap(View view) {
        int[] c = center(view);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
    }

    private void typePin(String pin) {
        View grid = view(R.id.LockNumLayout);
        for (char c : pin.toCharArray()) {
            // Each key of the number pad is found by its tag, which is the digit as a string.
            tap(grid.findViewWithTag(String.valueOf(c)));
        }
    }

    private void drawPattern(String pattern) {
        ViewGroup grid = (ViewGroup) view(R.id.lock_pattern_grid);
        int[] c = null;
        for (int i = 0; i < pattern.length(); i++) {
            // Dots are numbered 0 to 8 row by row, so dot 5 is row 1, column 2.
            int dot = pattern.charAt(i) - '0';
            c = center(((ViewGroup) grid.getChildAt(dot / 3)).getChildAt(dot % 3));
            // The first dot starts the gesture and each later dot is one move, so the path jumps
            // straight between dot centres.
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c[0], c[1]);
        }
        // Lifts at the last dot. An empty pattern would leave c null and fail here.
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void openToolbox() {
        // A drag from 150 to 300 pulls the 80 px toolbox fully down, with its top at 0.
        drag(160, 150, 300);
        assertEquals(0, view(R.id.ToolBox).getTop());
    }

    @Test
    public void dragDownShowsToolboxAndDragUpOrTapOutsideHidesIt() {
        start();
        openToolbox();
        assertTrue(view(R.id.toolbar_camera_button).isClickable());
        // Dragging back up hides the toolbox at -80, its own height above the screen, and its
        // buttons stop taking clicks.
        drag(160, 300, 150);
        assertEquals(-80, view(R.id.ToolBox).getTop());
        assertFalse(view(R.id.toolbar_camera_button).isClickable());

        openToolbox();
        // A tap on the pager below the open toolbox also closes it.
        tap(view(R.id.ViewPager));
        assertEquals(-80, view(R.id.ToolBox).getTop());
    }

    @Test
    public void savedStateRecreatesTheLockScreenOnTheHomePage() {
        Context context = CoreApplication.instance;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Bundle saved = new Bundle();
        // The first activity goes through pause, stop, state save and destroy, as when the system
        // recreates the screen.
        Robolectric.buildActivity(MainActivity.class, launch).setup().pause().stop().saveInstanceState(saved).destroy();

        // The second starts from the saved bundle and must land on the default page with a working
        // toolbox.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup(saved).get();
        idle();
        assertEquals(FragmentPagerActivityContext.DEFAULT_PAGE_INDEX, ((ViewPager) view(R.id.ViewPager)).getCurrentItem());
        assertTrue(activity.isCurrentHomePage());
        openToolbox();
    }

    @Test
    public void slideUpUnlocks() {
        start();
        // With no lock stored, a drag up from the bottom area to 100 finishes the activity.
        drag(160, 400, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternUnlocksOnlyWithTheStoredPattern() {
        storeLock("PATTERN", "lock_pattern", "0125");
        start();
        // With a pattern stored, the same kind of drag raises the 300 px lock layout so its top is
        // 470 minus 300.
        drag(160, 400, 150);
        assertEquals(470 - 300, view(R.id.LockLayout).getTop());
        assertEquals(View.VISIBLE, view(R.id.LockPatternLayout).getVisibility());

        // A prefix of the stored pattern is rejected with the error hint and does not finish the
        // activity.
        drawPattern("012");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.lock_pattern_error),
                ((TextView) view(R.id.lock_pattern_hint)).getText().toString());

        drawPattern("0125");
        // A one-second idle lets the unlock's delayed steps run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinUnlocksOnlyWithTheStoredPin() {
        storeLock("NUMBER", "lock_pin", "1234");
        start();
        drag(160, 400, 150);
        assertEquals(View.VISIBLE, view(R.id.LockNumLayout).getVisibility());

        // A PIN one digit off fails and shows the PIN error text.
        typePin("1235");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.lock_num_error),
                ((TextView) view(R.id.lock_num_hint)).getText().toString());

        typePin("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelHidesThePinPad() {
        storeLock("NUMBER", "lock_pin", "1234");
        start();
        drag(160, 400, 150);
        // Cancel drops the pad back to 470 below the screen and returns the container to 0, and
        // the toolbox still opens afterwards.
        tap(view(R.id.lock_num_cancel));
        assertEquals(470, view(R.id.LockLayout).getTop());
        assertEquals(0, view(R.id.ContainerLayout).getTop());
        assertFalse(activity.isFinishing());
        openToolbox();
    }

    @Test
    public void cameraActionOpensTheCameraOnceUnlocked() {
        storeLock("NUMBER", "lock_pin", "1234");
        start();
        openToolbox();
        // With a PIN stored, the camera button closes the toolbox and raises the lock layout
        // instead of starting the camera.
        tap(view(R.id.toolbar_camera_button));
        assertEquals(-80, view(R.id.ToolBox).getTop());
        assertEquals(470 - 300, view(R.id.LockLayout).getTop());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only after the right PIN does the still-image camera intent go out, and then the
        // activity finishes.
        typePin("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAndSettingsActionsOpenTheirScreensAtOnceWithSlideUnlock() {
        // Parallel arrays, where each button index maps to the activity that button must start.
        Class<?>[] screens = {BaseModeDemoActivity.class, WallpaperActivity.class};
        int[] buttons = {R.id.toolbar_scan_button, R.id.toolbar_setting_button};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets a fresh activity, because the previous one has finished.
            start();
            openToolbox();
            tap(view(buttons[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    private int backgroundPixel() {
        // Samples the centre pixel of the container's background bitmap to tell the wallpapers
        // apart.
        Bitmap shown = ((BitmapDrawable) view(R.id.ContainerLayout).getBackground()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void backgroundShowsTheChosenWallpapersInTurn() {
        WallpaperManagerX wallpapers = WallpaperManagerX.getInstance();
        WallpaperConfigItem[] pkg = wallpapers.getWallpapers(WallpaperManagerX.WallpaperSource.PACKAGE);
        // All package wallpapers are set available, then only pkg[1] and the added file are marked
        // used, and the checks below expect the background to alternate between them.
        wallpapers.setStatus(pkg, WallpaperManagerX.WallpaperStatus.AVAILABLE);
        wallpapers.setStatus(new WallpaperConfigItem[] {pkg[1]}, WallpaperManagerX.WallpaperStatus.USED);
        assertNotNull(wallpapers.addWallpapers(new File("assets/wallpapers/4.png"), WallpaperManagerX.WallpaperStatus.USED));
        start();
        assertEquals(0xFF3A9D5D, backgroundPixel());
        // Advancing one update interval switches to the other wallpaper, and the next interval
        // switches back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WallpaperScheduling.getUpdateIntervalMillis()));
        assertEquals(0xFF8E44AD, backgroundPixel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WallpaperScheduling.getUpdateIntervalMillis()));
        assertEquals(0xFF3A9D5D, backgroundPixel());
    }

    @Test
    public void guideShowsOnFirstStartOnlyAndJumpHidesIt() {
        GuideStore.putBoolean("home_show_guide", true);
        start();
        View jump = view(R.id.jump_but);
        assertTrue(jump.isShown());
        // While the guide shows, a drag that would open the toolbox leaves it at -80.
        drag(160, 150, 300);
        assertEquals(-80, view(R.id.ToolBox).getTop());

        tap(jump);
        // Jump removes the guide view from the hierarchy rather than hiding it, and the toolbox
        // works again.
        assertNull(view(R.id.jump_but));
        openToolbox();

        // A second start shows no guide, so the dismissal persists.
        start();
        assertNull(view(R.id.jump_but));
    }

    @Test
    public void lightTogglesTheTorch() throws Exception {
        CameraManager cameras = (CameraManager) CoreApplication.instance.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera id 0 with the shadow CameraManager so the light button has a camera to
        // switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        start();
        openToolbox();
        tap(view(R.id.toolbar_light_button));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tap(view(R.id.toolbar_light_button));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void moveAnimationMovesSidewaysAndHookeRunsItsCurveFromTheStart() {
        MyRelativeLayout box = new MyRelativeLayout(CoreApplication.instance);
        box.layout(10, 20, 110, 70);
        MyRelativeLayout[] boxes = {box};
        new MoveAnimation(boxes, MoveAnimation.HORIZONTAL_MOVEMENT, new boolean[] {false})
                .onMoveTo(30, MoveAnimation.MOVE_RIGHT);
        idle();
        assertArrayEquals(new int[] {40, 20, 140, 70}, new int[] {box.getLeft(), box.getTop(), box.getRight(), box.getBottom()});

        MoveAnimation vertical = new MoveAnimation(boxes, MoveAnimation.VERTICAL_MOVEMENT, new boolean[] {false});
        // inAccelerate from 0 to 50 moves the box down 50, so its top goes from 20 to 70.
        vertical.inAccelerate(0, 50, 2, 1, MoveAnimation.MOVE_DOWN);
        idle();
        assertEquals(70, box.getTop());
        List<Integer> offsets = new ArrayList<>();
        vertical.setMoveCallback(offsets::add);
        vertical.inHooke(0, 100, 2, 1, MoveAnimation.MOVE_DOWN); // offset n*n at step n, held at 100
        idle();
        // The first callback value 1 is step 1's offset, so the curve runs from its start.
        assertEquals(Integer.valueOf(1), offsets.get(0));
        // Held at 100, the box ends 100 below 70, at 170.
        assertEquals(170, box.getTop());
    }

    @Test
    public void pagerContextAreasAreExclusiveAtTheirEdges() {
        start();
        FragmentPagerActivityContext areas = new FragmentPagerActivityContext(null, null, 1, 300);
        // Each area is probed on both sides of its edges, and the checks exclude 0 and 80 for the
        // toolbox, 390 for the bottom area, and 170 and 470 for the lock layout.
        assertFalse(areas.inToolbox(0));
        assertTrue(areas.inToolbox(79));
        assertFalse(areas.inToolbox(80));
        assertFalse(areas.inBottomArea(390));
        assertTrue(areas.inBottomArea(391));
        assertFalse(areas.inLockLayout(170));
        assertTrue(areas.inLockLayout(469));
        assertFalse(areas.inLockLayout(470));
        assertFalse(areas.inTriggerHomeTap(376));
        assertTrue(areas.inTriggerHomeTap(377));
        assertTrue(areas.isHomePageSelected());
        // Page 0 is not the home page.
        areas.setPageIndex(0);
        assertFalse(areas.isHomePageSelected());
    }

    /** Taps the point quickly or holds it for holdMillis; returns how far the screen was nudged up. */
    private int press(float y, long holdMillis) throws InterruptedException {
        // Records the lowest top the container reports through layout changes during the press, so
        // its negation is how far the screen was nudged up.
        final int[] top = {0};
        View container = view(R.id.ContainerLayout);
        View.OnLayoutChangeListener listener = (v, l, t, r, b, ol, ot, or, ob) -> top[0] = Math.min(top[0], t);
        container.addOnLayoutChangeListener(listener);
        touch(MotionEvent.ACTION_DOWN, 160, y);
        // Holds for real time between the down and the up.
        Thread.sleep(holdMillis);
        touch(MotionEvent.ACTION_UP, 160, y);
        container.removeOnLayoutChangeListener(listener);
        // Every press must leave the container back at top 0, whether it nudged or not.
        assertEquals(0, container.getTop());
        return -top[0];
    }

    @Test
    public void onlyAQuickTapAtTheBottomNudgesTheScreen() throws Exception {
        start();
        // A quick tap at 420 in the bottom area nudges the screen up 47 px. Holding for 250 ms, or
        // tapping higher at 250, does not.
        assertEquals(47, press(420, 0));
        assertEquals(0, press(420, 250));
        assertEquals(0, press(250, 0));
        // A tap at 380 still nudges on the home page, but after switching to page 0 it does not,
        // while 420 still does.
        assertEquals(47, press(380, 0));
        ((ViewPager) view(R.id.ViewPager)).setCurrentItem(0, false);
        idle();
        assertEquals(0, press(380, 0));
        assertEquals(47, press(420, 0));
    }

    @Test
    public void shortDragsSpringBackAndLongOnesCarryOn() {
        start();
        // A 30 px drag down springs the toolbox back to -80, while a 50 px drag carries it open to
        // 0.
        drag(160, 150, 180);
        assertEquals(-80, view(R.id.ToolBox).getTop());
        drag(160, 150, 200);
        assertEquals(0, view(R.id.ToolBox).getTop());
        drag(160, 300, 150);

        // With slide unlock, a 50 px drag up neither finishes the activity nor leaves the
        // container moved.
        drag(160, 400, 350);
        assertFalse(activity.isFinishing());
        assertEquals(0, view(R.id.ContainerLayout).getTop());

        storeLock("PATTERN", "lock_pattern", "0125");
        // With a pattern lock, a 20 px drag up leaves the lock layout at 470, while a 50 px drag
        // raises it to 170.
        drag(160, 400, 380);
        assertEquals(470, view(R.id.LockLayout).getTop());
        drag(160, 400, 350);
        assertEquals(170, view(R.id.LockLayout).getTop());
        // Dragging down from 100, a 20 px drag keeps the layout raised and a 60 px drag lowers it
        // back to 470.
        drag(160, 100, 120);
        assertEquals(170, view(R.id.LockLayout).getTop());
        drag(160, 100, 160);
        assertEquals(470, view(R.id.LockLayout).getTop());
        assertFalse(activity.isFinishing());
    }
}
