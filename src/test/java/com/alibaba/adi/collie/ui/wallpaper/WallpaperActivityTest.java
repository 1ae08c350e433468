package com.alibaba.adi.collie.ui.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX.WallpaperSource;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX.WallpaperStatus;
import com.alibaba.adi.collie.ui.settings.ImageCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is a singleton shared by every test, so stored statuses and files can carry over
     * between tests.
     */
    private final WallpaperManagerX manager = WallpaperManagerX.getInstance();
    private ActivityController<WallpaperActivity> controller;
    private WallpaperActivity activity;

    @Before
    public void clearFileWallpapers() {
        // The app folder is fixed once per class loader, so pictures added by earlier tests may remain.
        for (WallpaperConfigItem item : manager.getWallpapers(WallpaperSource.FILE)) {
            new File(item.getImagePath()).delete();
        }
        // Every test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 10 ms apart, for about 5 s. Idling the main looper lets results
        // posted from background loading reach the views.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Waits until both grids have loaded: the back button (the title) shows again. */
    private void waitForGrids() throws Exception {
        waitFor(() -> title().getVisibility() == View.VISIBLE);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        activity = controller.get();
        waitForGrids();
    }

    private TextView title() {
        return activity.findViewById(R.id.BackImageView);
    }

    private String titleFor(int count) {
        // Formats with the same locale the screen uses, so the count text matches exactly.
        return String.format(Locale.CHINA, activity.getString(R.string.setting_wallpaper_title), count);
    }

    /** The visible cells of a grid in order; in the chosen grid the add tile is last. */
    private List<ImageGridItem> cells(int tableId) {
        List<ImageGridItem> cells = new ArrayList<>();
        ViewGroup table = activity.findViewById(tableId);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Rows are padded with hidden cells, and only visible cells are collected.
                if (row.getChildAt(c).getVisibility() == View.VISIBLE) {
                    cells.add((ImageGridItem) row.getChildAt(c));
                }
            }
        }
        return cells;
    }

    private static void tick(ImageGridItem cell) {
        cell.findViewById(R.id.wallpaper_item_checkbox).performClick();
    }

    private File picture(String name) throws Exception {
        File file = tmp.newFile(name);
        ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void bothGridsFillAndTheTitleCountsTheChosen() throws Exception {
        manager.addWallpapers(picture("a.png"), WallpaperStatus.USED);
        manager.addWallpapers(picture("b.png"), WallpaperStatus.AVAILABLE);
        start();

        List<ImageGridItem> pkg = cells(R.id.tl_wallpaper_in_pkg);
        // There are four package wallpapers, and all of them are chosen here.
        assertEquals(4, pkg.size());
        for (ImageGridItem cell : pkg) {
            assertTrue(cell.isChecked());
        }
        List<ImageGridItem> chosen = cells(R.id.tl_wallpaper_choosen);
        // The chosen grid holds a.png (used), b.png (available) and the add tile.
        assertEquals(3, chosen.size());
        assertTrue(chosen.get(0).isChecked());
        assertFalse(chosen.get(1).isChecked());
        // The add tile carries no wallpaper item.
        assertNull(chosen.get(2).getWallpaperConfigItem());
        // Four package wallpapers plus a.png make 5 chosen.
        assertEquals(titleFor(5), title().getText().toString());

        tick(chosen.get(1));
        assertTrue(chosen.get(1).isChecked());
        assertEquals(titleFor(6), title().getText().toString());
    }

    @Test
    public void pausedAndResumedWhileTheGridsLoadItLoadsOnceAndLeavesNoDialogShowing() throws Exception {
        // Pausing and resuming while loading must not load twice: eight cells would show instead
        // of four.
        controller = Robolectric.buildActivity(WallpaperActivity.class).create().start().resume().pause().resume();
        activity = controller.get();
        waitForGrids();
        assertEquals(4, cells(R.id.tl_wallpaper_in_pkg).size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void uncheckingTheLastChosenIsRefused() throws Exception {
        WallpaperConfigItem[] pkg = manager.getWallpapers(WallpaperSource.PACKAGE);
        // Only pkg[0] stays used, so it is the last chosen one.
        manager.setStatus(new WallpaperConfigItem[]{pkg[1], pkg[2], pkg[3]}, WallpaperStatus.AVAILABLE);
        start();
        assertEquals(titleFor(1), title().getText().toString());

        ImageGridItem last = cells(R.id.tl_wallpaper_in_pkg).get(0);
        tick(last);
        assertTrue(last.isChecked());
        assertEquals(activity.getString(R.string.setting_wallpaper_must_select_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTwentyFifthIsRefusedByTickAndByAdding() throws Exception {
        File pic = picture("p.png");
        // Twenty used files plus four package wallpapers reach the cap of 24.
        for (int i = 0; i < 20; i++) {
            manager.addWallpapers(pic, WallpaperStatus.USED);
        }
        manager.addWallpapers(pic, WallpaperStatus.AVAILABLE);
        start();
        assertEquals(titleFor(24), title().getText().toString());
        String tooMany = String.format(Locale.CHINA, activity.getString(R.string.setting_wallpaper_select_too_many), 24);

        List<ImageGridItem> chosen = cells(R.id.tl_wallpaper_choosen);
        // Index 20 is the one available file, and ticking it would make 25.
        ImageGridItem twentyFifth = chosen.get(20);
        tick(twentyFifth);
        assertFalse(twentyFifth.isChecked());
        assertEquals(tooMany, ShadowToast.getTextOfLatestToast());
        assertEquals(titleFor(24), title().getText().toString());

        // Clearing the toasts proves the next toast comes from tapping the add tile.
        ShadowToast.reset();
        // Index 21 is the add tile. At the cap it shows the same refusal and starts no picker.
        chosen.get(21).findViewById(R.id.wallpaper_item_image).performClick();
        assertEquals(tooMany, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The image paths of the chosen wallpapers, as the lock screen reads them. */
    private String[] usedPaths() {
        List<String> used = new ArrayList<>();
        for (WallpaperConfigItem item : manager.getWallpapers(WallpaperStatus.USED)) {
            used.add(item.getImagePath());
        }
        return used.toArray(new String[0]);
    }

    @Test
    public void backSavesTheStatusesForTheNextRead() throws Exception {
        String added = manager.addWallpapers(picture("a.png"), WallpaperStatus.AVAILABLE);
        start();
        // Unticks wallpapers/1.png.
        tick(cells(R.id.tl_wallpaper_in_pkg).get(0));
        // Ticks the added file.
        tick(cells(R.id.tl_wallpaper_choosen).get(0));

        activity.onBackPressed();
        // The activity finishes only after back has saved, so this polls rather than asserting at
        // once.
        waitFor(() -> activity.isFinishing());

        // Used order is the package wallpapers first, then the files.
        assertArrayEquals(new String[]{"wallpapers/2.png", "wallpapers/3.png", "wallpapers/4.png", added}, usedPaths());
    }

    @Test
    public void aPickedPictureIsCroppedAndComesBackAsACheckedChosenWallpaper() throws Exception {
        start();
        List<ImageGridItem> chosen = cells(R.id.tl_wallpaper_choosen);
        chosen.get(chosen.size() - 1).findViewById(R.id.wallpaper_item_image).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The activity is stopped while the picker is in front, and the results arrive in that
        // state.
        controller.pause().stop();

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("photo.png"))));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The real crop activity runs on the crop intent, and its result is handed back unchanged.
        Activity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        controller.restart().resume();
        waitForGrids();

        chosen = cells(R.id.tl_wallpaper_choosen);
        // The grid holds the cropped file and the add tile.
        assertEquals(2, chosen.size());
        assertTrue(chosen.get(0).isChecked());
        WallpaperConfigItem[] files = manager.getWallpapers(WallpaperSource.FILE);
        assertEquals(1, files.length);
        assertEquals(files[0].getImagePath(), chosen.get(0).getWallpaperConfigItem().getImagePath());
        // Four package wallpapers plus the new file make 5.
        assertEquals(titleFor(5), title().getText().toString());
    }

    /** Opens the package wallpaper at index in the viewer, taps it there to toggle it and goes back. */
    private WallpaperViewActivity toggleInViewer(int index) throws Exception {
        cells(R.id.tl_wallpaper_in_pkg).get(index).findViewById(R.id.wallpaper_item_image).performClick();
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only paused, since the viewer is opened on top of it.
        controller.pause();

        WallpaperViewActivity viewer = Robolectric.buildActivity(WallpaperViewActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = viewer.findViewById(R.id.viewpager_wallpapers_bounce);
        assertEquals(index, pager.getCurrentItem());
        // Each page view is tagged with its index, and a tap on it toggles the selection.
        pager.findViewWithTag(index).performClick();
        viewer.onBackPressed();

        // The viewer result carries the toggle back to the grid.
        shadowOf(activity).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        controller.resume();
        waitForGrids();
        return viewer;
    }

    @Test
    public void theViewerTogglesASelectionAndHandsItBack() throws Exception {
        start();
        WallpaperViewActivity viewer = toggleInViewer(1);
        assertFalse(((CheckBox) viewer.findViewById(R.id.btn_setting_checked)).isChecked());
        // The count uses full-width parentheses, so the exact characters matter.
        assertTrue(((TextView) viewer.findViewById(R.id.BackImageView)).getText().toString().endsWith("（3）"));
        assertFalse(cells(R.id.tl_wallpaper_in_pkg).get(1).isChecked());
        assertTrue(cells(R.id.tl_wallpaper_in_pkg).get(0).isChecked());
        assertEquals(titleFor(3), title().getText().toString());
    }

    /** Answers a query for content://picked/PATH with PATH in the DATA column. */
    public static class PickedFileProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void afterARefusedPickTheViewersChangeStillShowsAndIsSaved() throws Exception {
        // Registers the provider under the "picked" authority that the URI below uses.
        Robolectric.buildContentProvider(PickedFileProvider.class).create("picked");
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        start();
        List<ImageGridItem> chosen = cells(R.id.tl_wallpaper_choosen);
        chosen.get(chosen.size() - 1).findViewById(R.id.wallpaper_item_image).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause().stop();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked" + text.getAbsolutePath())));
        // A text file is refused with this toast, and no crop is started.
        assertEquals("无效图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        controller.restart().resume();
        waitForGrids();

        // Index 1 is wallpapers/2.png, and unticking it must survive the refused pick.
        toggleInViewer(1);
        assertFalse(cells(R.id.tl_wallpaper_in_pkg).get(1).isChecked());
        activity.onBackPressed();
        waitFor(() -> activity.isFinishing());
        // wallpapers/2.png has left the used list, so the viewer change was saved.
        assertArrayEquals(new String[]{"wallpapers/1.png", "wallpapers/3.png", "wallpapers/4.png"}, usedPaths());
    }
}
