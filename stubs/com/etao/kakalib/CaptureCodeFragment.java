// Stand-in for the kakalib scan library's camera fragment (outside code that can't be had). The
// camera is a device: whoever plays it hands preview frames to onPreviewFrame. The album button
// lets the user pick a picture, which is decoded too.
package com.etao.kakalib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.etao.kakalib.util.KaKaLibConfig;

import unnamed.LogUtil;

public class CaptureCodeFragment extends Fragment {

    private static final int REQUEST_ALBUM = 1;

    private KakaLibScanController scanController;

    public void setScanController(KakaLibScanController scanController) {
        this.scanController = scanController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (KaKaLibConfig.needUserTrack) {
            LogUtil.info("kakalib", "user track: scan opened");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button album = new Button(getActivity());
        album.setText("Album");
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
            }
        });
        root.addView(album, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** A preview frame as the camera hands it over: luminance (Y) bytes first, row by row. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        scanController.decodePreviewFrame(data, width, height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            scanController.decodeAlbumPicture(data.getData());
        }
    }
}
