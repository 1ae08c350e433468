/*
 * Carries one wallpaper path and a selection flag across an Intent or Bundle as a Parcelable; the
 * path is fixed, while the flag can be toggled after creation.
 */
package com.alibaba.adi.collie.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大图浏览中的一张壁纸：路径和是否选中
 */
public class WallpaperViewEntity implements Parcelable {
    private final String mPath;
    private boolean mSelected;

    public WallpaperViewEntity(String path, boolean selected) {
        mPath = path;
        mSelected = selected;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        // The flag travels as an int, 1 or 0, and is read back as true for any nonzero value;
        // createFromParcel must read path then flag, in the same order they are written here.
        dest.writeInt(mSelected ? 1 : 0);
    }

    public static final Creator<WallpaperViewEntity> CREATOR = new Creator<WallpaperViewEntity>() {
        @Override
        public WallpaperViewEntity createFromParcel(Parcel source) {
            return new WallpaperViewEntity(source.readString(), source.readInt() != 0);
        }

        @Override
        public WallpaperViewEntity[] newArray(int size) {
            return new WallpaperViewEntity[size];
        }
    };
}
