/*
 * Toggles the torch on the first camera id reported by CameraManager and swaps its image to match;
 * the on/off state is tracked in this view, not read back from the camera.
 */
package com.alibaba.adi.collie.ui.gadgets;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.adi.collie.R;

import unnamed.LogUtil;

/**
 * 手电筒开关：通过CameraManager打开或关闭闪光灯，图片表示开关状态
 */
public class FlashlightWidget extends ImageView {
    public static final String TAG = FlashlightWidget.class.getSimpleName();

    private boolean mTorchOn = false;

    public FlashlightWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 打开或关闭手电筒
     */
    public void toggle() {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length > 0) {
                // State and image change only after setTorchMode returns, so a failure leaves both
                // as they were; with no cameras nothing happens.
                manager.setTorchMode(ids[0], !mTorchOn);
                mTorchOn = !mTorchOn;
                setImageResource(mTorchOn ? R.drawable.torch_on : R.drawable.torch_off);
            }
        } catch (CameraAccessException e) {
            LogUtil.warn(TAG, "torch: " + e.getMessage());
        }
    }
}
