// Stand-in for the kakalib scan library's result processer (outside code that can't be had): it
// gets the text of each decoded code.
package com.etao.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.etao.kakalib.KakaLibScanController;

public abstract class KakaLibAbsDecodeResultProcesser {

    protected final FragmentActivity activity;

    public KakaLibAbsDecodeResultProcesser(KakaLibScanController scanController, FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract void processResult(String text);
}
