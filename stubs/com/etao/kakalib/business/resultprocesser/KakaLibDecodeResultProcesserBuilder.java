// Stand-in for the kakalib scan library's processer builder (outside code that can't be had).
package com.etao.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.etao.kakalib.KakaLibScanController;

public class KakaLibDecodeResultProcesserBuilder {

    /** Shows the raw text of a QR code read from an album picture. */
    public static KakaLibAbsDecodeResultProcesser builderQrFromAlbumRawProcesser(KakaLibScanController controller,
            final FragmentActivity activity) {
        return new KakaLibAbsDecodeResultProcesser(controller, activity) {
            @Override
            public void processResult(String text) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        };
    }
}
