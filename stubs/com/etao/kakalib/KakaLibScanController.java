// Stand-in for the kakalib scan library's controller (outside code that can't be had): it sends
// preview frames to the current preview decode flow and album pictures to the album decode flow.
package com.etao.kakalib;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.etao.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.etao.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;

public class KakaLibScanController {

    private final FragmentActivity activity;
    private KakaLibAbsDecodeFlow registeredFlow;
    private KakaLibAbsDecodeFlow currentPreviewDecodeFlow;
    private KakaLibQRCodeFromAlbumDecodeFlow albumDecodeFlow;

    public KakaLibScanController(CaptureCodeFragment fragment, FragmentActivity activity) {
        this.activity = activity;
    }

    public void registerDecodeResultProcesser(KakaLibAbsDecodeFlow flow) {
        registeredFlow = flow;
    }

    public void setCurrentPreviewDecodeFlow(KakaLibAbsDecodeFlow flow) {
        currentPreviewDecodeFlow = flow;
    }

    public void setmAlbumDecodeFlow(KakaLibQRCodeFromAlbumDecodeFlow flow) {
        albumDecodeFlow = flow;
    }

    void decodePreviewFrame(byte[] data, int width, int height) {
        KakaLibAbsDecodeFlow flow = currentPreviewDecodeFlow != null ? currentPreviewDecodeFlow : registeredFlow;
        if (flow != null) {
            flow.decodeFrame(data, width, height);
        }
    }

    void decodeAlbumPicture(Uri uri) {
        if (albumDecodeFlow != null) {
            albumDecodeFlow.decodePicture(activity.getContentResolver(), uri);
        }
    }
}
