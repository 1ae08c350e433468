// Stand-in for the kakalib scan library's processer that looks a decoded code up on a service
// (outside code and a service that can't be had): it shows the decoded text.
package com.etao.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.etao.kakalib.KakaLibScanController;

public class KakaLibDecodeResultAccessMtopProcesser extends KakaLibAbsDecodeResultProcesser {

    public KakaLibDecodeResultAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity activity) {
        super(scanController, activity);
    }

    @Override
    public void processResult(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
