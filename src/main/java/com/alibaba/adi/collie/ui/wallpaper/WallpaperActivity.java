/*
 * Lets the user choose which wallpapers are in use from two grids: one backed by PkgImageAdapter,
 * and one backed by ChoosenImageAdapter whose last item is left out of every loop here. Each
 * resume reloads both adapters and shows a blocking dialog until mHandler has received a load
 * message for each grid. Adding an image goes from the system picker to ImageCropActivity, which
 * writes mCroppedImageTmpFile; that file is registered with WallpaperManagerX and checked. Tapping
 * an item opens WallpaperViewActivity, and its result is written back into the check states.
 * Leaving runs FinishAsyncTask, which requires 1 to 24 checked items and moves changed items
 * between USED and AVAILABLE.
 */
package com.alibaba.adi.collie.ui.wallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;
import com.alibaba.adi.collie.model.WallpaperViewEntity;
import com.alibaba.adi.collie.ui.BaseActivity;
import com.alibaba.adi.collie.ui.crop.view.FileType;
import com.alibaba.adi.collie.ui.settings.ImageCropActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BrowserUtil;
import unnamed.EventRecorder;
import unnamed.LogUtil;
import unnamed.PathUtil;
import unnamed.ScreenUtil;
import unnamed.StorageUtil;

public class WallpaperActivity extends BaseActivity {
    /**
     * Message codes handled by mHandler; each one clears the loading flag for one grid.
     */
    public static final int WHAT_PKG_WALLPAPERS_LOADED = 1;
    public static final int WHAT_CHOOSEN_WALLPAPERS_LOADED = 2;
    private static final int REQ_CODE_PICK_IMG = 100;
    private static final int REQ_CODE_CROP_IMG = 101;
    private static final int REQ_CODE_VIEW_IMG = 102;
    public static final String TAG = "WallpaperManagerX";
    /**
     * Set when the add flow starts and cleared on every exit from the picker or cropper, so
     * onResume does not reload the grids while that flow is still in progress.
     */
    private boolean mIsChoosingImage = false;
    /**
     * True from refresh() in onResume until mHandler gets that grid's load message; while either
     * flag is set, back and finish are ignored and onResume does not start another reload.
     */
    private volatile boolean mIsPkgAdapterOnLoading;
    private volatile boolean mIsChoosenAdapterOnLoading;

    /**
     * Fixed output path for the cropper. Its parent directory is created in onCreate, the file is
     * deleted before each crop, and it is read back after the crop result arrives.
     */
    public static final File mCroppedImageTmpFile = new File(StorageUtil.APP_DIR, "wallpaperx" + File.separator + "temp" + File.separator + "croppedImage.png");
    /**
     * Decoded once in onCreate and shared by every instance; stays null if decoding ran out of
     * memory.
     */
    public static Bitmap sNoMediaBitmap;
    private TextView mTitle;
    private ImageTableLayout mImagesChoosen;
    private ChoosenImageAdapter mChoosenImageAdapter;
    private Button mBackBtn;
    private ImageTableLayout mImagesInPkg;
    private PkgImageAdapter mPkgImageAdapter;
    private ProgressDialog mLoadingDialog;
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PKG_WALLPAPERS_LOADED:
                    mImagesInPkg.notifyDataChanged();
                    mIsPkgAdapterOnLoading = false;
                    break;
                case WHAT_CHOOSEN_WALLPAPERS_LOADED:
                    mImagesChoosen.notifyDataChanged();
                    mIsChoosenAdapterOnLoading = false;
                    break;
            }
            // Only the second of the two load messages finishes the reload. For example, if the
            // package grid loads first, it only refreshes that grid; when the chosen grid's
            // message arrives, the title, back button and dialog are updated.
            if (!mIsPkgAdapterOnLoading && !mIsChoosenAdapterOnLoading) {

                // The title shows the checked total across both grids, not the USED count that
                // initContentData put there.
                int cnt = mPkgImageAdapter.getCheckedCount() + mChoosenImageAdapter.getCheckedCount();
                setTitleNum(cnt);

                setButtonsEnabled(true);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        }
    };
    /**
     * Starts the add flow. It first checks the 24-item limit and that storage is mounted, then
     * saves both grids' check states before the picker covers this screen.
     */
    View.OnClickListener mAddWallpaperClickedListener = new View.OnClickListener() {
        public void onClick(View view) {
            EventRecorder.record("AddWallPaper");
            mIsChoosingImage = true;
            int cnt = mPkgImageAdapter.getCheckedCount() + mChoosenImageAdapter.getCheckedCount();
            // Uses >= because the new image is checked after cropping. With 23 checked the add
            // goes ahead and reaches 24; with 24 checked it is refused and the flag is reset.
            if (cnt >= 24) {
                Toast.makeText(WallpaperActivity.this,
                        String.format(Locale.CHINA, getString(R.string.setting_wallpaper_select_too_many),
                                24), Toast.LENGTH_SHORT).show();
                mIsChoosingImage = false;
                return;
            }

            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Toast.makeText(WallpaperActivity.this, getString(R.string.setting_wallpaper_no_sdcard),
                        Toast.LENGTH_SHORT).show();
                mIsChoosingImage = false;
                return;
            }

            mPkgImageAdapter.saveCheckStatus();
            mChoosenImageAdapter.saveCheckStatus();

            // pick image graph from phone
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PICK_IMG);

            //动画
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
    /**
     * Opens the viewer over the chosen grid. It passes the path and check state of each chosen
     * item except the last, the tapped item's index, false as the grid flag, and the total checked
     * count.
     */
    View.OnClickListener mChoosenItemClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Modify checked state before launch view
            mPkgImageAdapter.saveCheckStatus();
            mChoosenImageAdapter.saveCheckStatus();

            int cnt = mChoosenImageAdapter.getCount() - 1;  // one should be sub,or all will pass to WallpaperViewActivity
            ArrayList<WallpaperViewEntity> urls = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                String url = mChoosenImageAdapter.getItem(i).getWallpaperConfigItem().getImagePath();
                boolean isSelect = mChoosenImageAdapter.getItem(i).isChecked();
                WallpaperViewEntity entity = new WallpaperViewEntity(url, isSelect);
                urls.add(entity);
            }
            // The index comes from the adapter's own lookup of the tapped view, so it lines up
            // with the list built above.
            int position = mChoosenImageAdapter.getIndex(view);
            int num = mPkgImageAdapter.getCheckedCount() + mChoosenImageAdapter.getCheckedCount();
            Intent intent = WallpaperViewActivity.makeIntent(
                    WallpaperActivity.this,
                    urls,
                    position,
                    false,     // is for choosen or pkg
                    num);
            startActivityForResult(
                    intent,
                    REQ_CODE_VIEW_IMG);

            //动画
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    };
    /**
     * Same as the chosen-grid listener, except that every package item is passed and the grid flag
     * is true, which tells the result handler which adapter to update.
     */
    View.OnClickListener mPkgItemClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Modify checked state before launch view
            mPkgImageAdapter.saveCheckStatus();
            mChoosenImageAdapter.saveCheckStatus();

            int cnt = mPkgImageAdapter.getCount();
            ArrayList<WallpaperViewEntity> urls = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                String url = mPkgImageAdapter.getItem(i).getWallpaperConfigItem().getImagePath();
                boolean isSelect = mPkgImageAdapter.getItem(i).isChecked();
                WallpaperViewEntity entity = new WallpaperViewEntity(url, isSelect);
                urls.add(entity);
            }
            int position = mPkgImageAdapter.getIndex(view);
            int num = mPkgImageAdapter.getCheckedCount() + mChoosenImageAdapter.getCheckedCount();
            Intent intent = WallpaperViewActivity.makeIntent(
                    WallpaperActivity.this,
                    urls,
                    position,
                    true,
                    num);
            startActivityForResult(
                    intent,
                    REQ_CODE_VIEW_IMG);
            //动画
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    };
    /**
     * Reacts to a check toggle with the total read after the tap. When the total is 25 or more the
     * item is unchecked again, and when it is zero the item is checked again, each with a toast.
     * Otherwise the title is updated.
     */
    View.OnClickListener mOnImageSelectedListener = new View.OnClickListener() {
        public void onClick(View view) {
            ImageGridItem imageGridItem = (ImageGridItem) view;
            int checkedCnt = mChoosenImageAdapter.getCheckedCount() + mPkgImageAdapter.getCheckedCount();
            if (checkedCnt > 24) {
                imageGridItem.setChecked(false);
                Toast.makeText(WallpaperActivity.this,
                        String.format(Locale.CHINA, getString(R.string.setting_wallpaper_select_too_many),
                                24), Toast.LENGTH_SHORT).show();
            } else if (checkedCnt <= 0) {
                imageGridItem.setChecked(true);
                Toast.makeText(WallpaperActivity.this, getString(R.string.setting_wallpaper_must_select_one),
                        Toast.LENGTH_SHORT).show();
            } else {
                setTitleNum(checkedCnt);
            }
        }
    };
    /**
     * Validates the selection and writes status changes off the UI thread. The activity finishes
     * only on RET_SUCC; the other codes just show a toast and leave the screen open.
     */
    class FinishAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private final int MAX_WAIT_TIMES = 40;
        private final int RET_SUCC = 0;
        private final int RET_SELECT_TOO_MANY = 1;
        private final int RET_SELECT_ZERO = 2;
        private ProgressDialog mProgressDialog;

        protected Integer doInBackground(Void... v) {

            // Every branch below assigns a code, so the value returned is never null when
            // onPostExecute unboxes it in its switch.
            Integer integer = null;
            int checkedCnt = mChoosenImageAdapter.getCheckedCount()
                    + mPkgImageAdapter.getCheckedCount();
            if (checkedCnt <= 0) {
                integer = RET_SELECT_ZERO;
            } else if (checkedCnt > 24) {
                integer = RET_SELECT_TOO_MANY;
            } else {
                List<WallpaperConfigItem> availableList = new ArrayList<>();
                List<WallpaperConfigItem> usedList = new ArrayList<>();
                // Only items whose check state differs from their stored status are collected.
                // Checked but AVAILABLE goes to usedList, and unchecked but USED goes to
                // availableList. For example, three items that are checked and USED are left out
                // entirely. The chosen grid's last item is skipped.
                for (int i = 0; i < mChoosenImageAdapter.getCount() - 1; i++) {
                    ImageGridItem imageGridItem = mChoosenImageAdapter.getItem(i);
                    if (imageGridItem.isChecked()
                            && imageGridItem.getWallpaperConfigItem().getStatus() == WallpaperManagerX.WallpaperStatus.AVAILABLE) {
                        usedList.add(imageGridItem.getWallpaperConfigItem());
                    } else if (!imageGridItem.isChecked()
                            && imageGridItem.getWallpaperConfigItem().getStatus() == WallpaperManagerX.WallpaperStatus.USED) {
                        availableList.add(imageGridItem.getWallpaperConfigItem());
                    }
                }
                for (int i = 0; i < mPkgImageAdapter.getCount(); i++) {
                    ImageGridItem imageGridItem = mPkgImageAdapter.getItem(i);
                    if (imageGridItem.isChecked()
                            && imageGridItem.getWallpaperConfigItem().getStatus() == WallpaperManagerX.WallpaperStatus.AVAILABLE) {
                        usedList.add(imageGridItem.getWallpaperConfigItem());
                    } else if (!imageGridItem.isChecked()
                            && imageGridItem.getWallpaperConfigItem().getStatus() == WallpaperManagerX.WallpaperStatus.USED) {
                        availableList.add(imageGridItem.getWallpaperConfigItem());
                    }
                }
                // Items are released to AVAILABLE before the newly checked ones are marked USED.
                WallpaperManagerX.getInstance().setStatus(availableList.toArray(new WallpaperConfigItem[0]), WallpaperManagerX.WallpaperStatus.AVAILABLE);
                WallpaperManagerX.getInstance().setStatus(usedList.toArray(new WallpaperConfigItem[0]), WallpaperManagerX.WallpaperStatus.USED);

                integer = RET_SUCC;
            }

            return integer;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground reads the checked counts.
            mPkgImageAdapter.clearCheckStatus();
            mChoosenImageAdapter.clearCheckStatus();
            mProgressDialog = new ProgressDialog(WallpaperActivity.this);
            mProgressDialog.setMessage(getString(R.string.setting_wallpaper_processing_change));
            mProgressDialog.show();
        }

        protected void onPostExecute(Integer retValue) {
            super.onPostExecute(retValue);

            // The dialog is dismissed before any branch, so it also closes when validation fails.
            mProgressDialog.dismiss();

            switch (retValue) {
                case RET_SUCC:
                    WallpaperActivity.this.finish();
                    break;

                case RET_SELECT_TOO_MANY:
                    Toast.makeText(WallpaperActivity.this,
                            String.format(Locale.CHINA, WallpaperActivity.this.getString(R.string.setting_wallpaper_select_too_many),
                                    24), Toast.LENGTH_SHORT).show();
                    break;

                case RET_SELECT_ZERO:
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getString(R.string.setting_wallpaper_must_select_one),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Accepts a file only if its absolute path equals the image path of a chosen item other than
     * the last; the first match's check state decides. Files that match no item are rejected.
     */
    private final FileFilter mTempWallpaperFileFilter = new FileFilter() {
        public boolean accept(File path) {
            for (int i = 0; i < mChoosenImageAdapter.getCount() - 1; i++) {
                ImageGridItem gridItem = mChoosenImageAdapter.getItem(i);
                if (gridItem != null && gridItem.getWallpaperConfigItem().getImagePath().equals(path.getAbsolutePath())) {
                    return gridItem.isChecked();
                }
            }

            return false;
        }
    };

    /**
     * Views, adapters and the initial title are set up before super.onCreate. After that it
     * creates the crop directory and decodes the shared placeholder bitmap once per process. On
     * OutOfMemoryError it logs, shows a toast and requests a garbage collection, leaving the
     * bitmap null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initContentView();
        initContentData();
        super.onCreate(savedInstanceState);
        File parent = mCroppedImageTmpFile.getParentFile();
        if (parent != null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        if (sNoMediaBitmap == null) {
            try {
                sNoMediaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_media);
            } catch (java.lang.OutOfMemoryError oe) {
                LogUtil.warn(TAG, "OOM when trying to load bitmap resource no_media");
                Toast.makeText(this, getString(R.string.setting_wallpaper_oom), Toast.LENGTH_SHORT).show();
                System.gc();
            }
        }
    }

    /**
     * Both adapters share the selection listener and mHandler. Each grid gets its own item-click
     * listener, and only the chosen grid also gets the add listener.
     */
    private void initContentView() {
        setContentView(R.layout.activity_wallpaper);

        mTitle = (TextView) findViewById(R.id.BackImageView);
        mImagesChoosen = (ImageTableLayout) findViewById(R.id.tl_wallpaper_choosen);
        mImagesInPkg = (ImageTableLayout) findViewById(R.id.tl_wallpaper_in_pkg);
        mgoToWallPaperMarket = (Button) findViewById(R.id.gotoWallPaperMarket);

        mPkgImageAdapter = new PkgImageAdapter(getApplicationContext(), mOnImageSelectedListener, mPkgItemClickListener, mHandler);

        mImagesInPkg.setAdapter(mPkgImageAdapter);

        mChoosenImageAdapter = new ChoosenImageAdapter(
                getApplicationContext(),
                mOnImageSelectedListener,
                mChoosenItemClickListener,
                mAddWallpaperClickedListener,
                mHandler);
        mImagesChoosen.setAdapter(mChoosenImageAdapter);

        mBackBtn = (Button) findViewById(R.id.BackImageView);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventRecorder.record("WallPaperBack");
                // A back tap during a reload does nothing, so the status writes never run against
                // half-loaded adapters.
                if (!mIsChoosenAdapterOnLoading && !mIsPkgAdapterOnLoading) {
                    new FinishAsyncTask().execute();
                }
            }
        });

        mgoToWallPaperMarket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventRecorder.record("MoreWallPaper");

                // Passes the screen width, height and density in dpi as integer query values.
                String urlStr = String.format("http://market.example/?c=wallpaper&w=%d&h=%d&dpi=%d",
                        ScreenUtil.getScreenWidth(WallpaperActivity.this),
                        ScreenUtil.getScreenHeight(WallpaperActivity.this),
                        ScreenUtil.getDensityDpi(WallpaperActivity.this));
                BrowserUtil.openUrl(
                        WallpaperActivity.this,
                        urlStr);
            }
        });
    }

    /**
     * Sets a first title from the number of wallpapers WallpaperManagerX holds as USED. mHandler
     * replaces it with the checked total once both grids have loaded.
     */
    private void initContentData() {
        int selected = WallpaperManagerX.getInstance().getWallpapers(WallpaperManagerX.WallpaperStatus.USED).length;
        setTitleNum(selected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the picker or cropper, or while a load is still running, skips the
        // reload. Any other resume reloads both adapters and blocks input with a non-cancelable
        // dialog until both load messages arrive.
        if (!mIsChoosingImage && !mIsPkgAdapterOnLoading && !mIsChoosenAdapterOnLoading) {

            mChoosenImageAdapter.refresh();
            mIsChoosenAdapterOnLoading = true;

            mPkgImageAdapter.refresh();
            mIsPkgAdapterOnLoading = true;

            // Hides the back button until both loads finish, matching the non-cancelable dialog.
            setButtonsEnabled(false);

            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingDialog.setMessage(getString(R.string.setting_wallpaper_loading));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
        }
    }

    /**
     * Saves check states on every pause, so edits survive leaving for the picker, cropper or
     * viewer.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Store checkStatus
        mChoosenImageAdapter.saveCheckStatus();
        mPkgImageAdapter.saveCheckStatus();
    }

    /**
     * Enabling here means showing the button; disabling removes it from the layout with GONE.
     */
    private void setButtonsEnabled(boolean enable) {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The back key goes through the same validation and status write as the back button. During a
     * reload it is ignored, and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (!mIsChoosenAdapterOnLoading && !mIsPkgAdapterOnLoading) {
            new FinishAsyncTask().execute();
        }
    }

    /**
     * onActivityResult runs before onResume. Because of that, whether mIsChoosingImage is still
     * set at this point decides whether the coming resume reloads the grids.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_PICK_IMG:
                /** after choosing the image complete **/
                if (resultCode == RESULT_OK) {
                    try {
                        // A null result intent, or any exception from cropImage, ends in the catch
                        // below, which shows a toast and clears the choosing flag.
                        Uri imageUri = data.getData();

                        // On success the crop screen is launched and the flag stays set, so the
                        // resume that follows skips the reload.
                        cropImage(imageUri);

                    } catch (Exception e) {
                        Toast.makeText(this, "无效图片", Toast.LENGTH_SHORT).show();
                        mIsChoosingImage = false;
                    }
                } else {
                    mIsChoosingImage = false;
                }
                break;


            case REQ_CODE_CROP_IMG:
                /** after crop the image complete **/
                if (resultCode == RESULT_OK) {
                    // The file was deleted before the crop started, so its presence here means
                    // this crop produced it.
                    if (mCroppedImageTmpFile.exists() && mCroppedImageTmpFile.isFile()) {
                        // Registers the cropped file as AVAILABLE; an empty or null returned path
                        // counts as failure and is only logged.
                        String newFilePath = WallpaperManagerX.getInstance()
                                .addWallpapers(mCroppedImageTmpFile, WallpaperManagerX.WallpaperStatus.AVAILABLE);
                        if (newFilePath != null && newFilePath.length() > 0) {

                            // set new image checked
                            mChoosenImageAdapter.setOldCheckStatus(newFilePath, true);
                        } else {
                            LogUtil.warn(
                                    TAG,
                                    "add wallpaper from file failed "
                                            + mCroppedImageTmpFile.getAbsolutePath());
                        }
                    }
                } else {
                    LogUtil.warn(TAG, "REQ_CODE_CROP_IMG: resultCode is not RESULT_OK, not adding wallpaper");
                }

                // The title is recomputed whether or not the add succeeded. Clearing the flag lets
                // the following onResume reload both grids, so a newly added image shows up.
                int cnt = mChoosenImageAdapter.getCheckedCount() + mPkgImageAdapter.getCheckedCount();
                setTitleNum(cnt);
                mIsChoosingImage = false;

                break;

            // getResult fills urls with path and check state pairs and reports which grid they
            // came from. Each pair is then written back to that adapter by path, and a result
            // other than RESULT_OK changes nothing.
            case REQ_CODE_VIEW_IMG:
                if (resultCode == RESULT_OK) {
                    ArrayList<WallpaperViewEntity> urls = new ArrayList<>();
                    boolean isPkg = WallpaperViewActivity.getResult(this, data, urls);

                    if (isPkg) {
                        for (WallpaperViewEntity e : urls) {
                            LogUtil.warn(TAG, String.format("%s : %s", PathUtil.getFileName(e.getPath()), e.isSelected()));
                            mPkgImageAdapter.setOldCheckStatus(e.getPath(), e.isSelected());
                        }
                    } else {
                        for (WallpaperViewEntity e : urls) {
                            LogUtil.warn(TAG, String.format("%s : %s", PathUtil.getFileName(e.getPath()), e.isSelected()));
                            mChoosenImageAdapter.setOldCheckStatus(e.getPath(), e.isSelected());
                        }
                    }

                }
                break;

        }
    }

    /**
     * Deletes any previous crop output, then resolves the picked image to a file path and starts
     * the cropper. A URI with an authority is looked up through the content resolver's DATA
     * column, and one without an authority is used as a file path directly.
     */
    private void cropImage(Uri imageUri) {

        if (mCroppedImageTmpFile.exists()) {
            mCroppedImageTmpFile.delete();
        }

        if (!TextUtils.isEmpty(imageUri.getAuthority())) {
            // authority is not null, it is a uri from content provider
            Cursor cursor = getContentResolver().query(imageUri, new String[]{ImageColumns.DATA}, null, null, null);

            // If the query returns no cursor, nothing is launched and the choosing flag is reset.
            if (null == cursor) {
                // Returning here skips the transition animation below, and no crop result will
                // arrive.
                mIsChoosingImage = false;
                return;
            }

            String path;
            try {
                // Reads the first row only. The cursor is closed in finally even if reading the
                // column throws, and that exception reaches the caller's catch.
                cursor.moveToFirst();

                // get the real path
                path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
            } finally {
                cursor.close();
            }

            // judge the file is image file
            FileType fileType = FileType.getFileType(path);
            // A null type means the path is not a recognised image, so the cropper is not started
            // and the add flow ends.
            if (fileType != null) {
                Intent intentCrop = new Intent(this, ImageCropActivity.class);

                // put in the path
                intentCrop.putExtra("path", path);
                intentCrop.putExtra("save_path", mCroppedImageTmpFile.getAbsolutePath());
                startActivityForResult(intentCrop, REQ_CODE_CROP_IMG);
            } else {
                Toast.makeText(this, "无效图片", Toast.LENGTH_SHORT).show();
                mIsChoosingImage = false;
            }
        } else {
            // authority is null, it is a uri from file
            Intent intentCrop = new Intent(this, ImageCropActivity.class);

            intentCrop.putExtra("path", imageUri.getPath());
            intentCrop.putExtra("save_path", mCroppedImageTmpFile.getAbsolutePath());
            startActivityForResult(intentCrop, REQ_CODE_CROP_IMG);
        }

        //动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the market page. Assigned in initContentView, which runs before super.onCreate.
     */
    private Button mgoToWallPaperMarket;

    /**
     * Formats the count into the title string resource. It is called with either the USED total or
     * the checked total, depending on the caller.
     */
    private void setTitleNum(int num) {
        mTitle.setText(String.format(Locale.CHINA, getString(R.string.setting_wallpaper_title), num));
    }

}
