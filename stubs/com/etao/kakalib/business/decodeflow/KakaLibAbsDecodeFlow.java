// Stand-in for the kakalib scan library's decode flow (outside code that can't be had): ZXing
// decodes each frame and a found code's text goes to the flow's processer.
package com.etao.kakalib.business.decodeflow;

import com.etao.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public abstract class KakaLibAbsDecodeFlow {

    private final Reader reader;
    private final KakaLibAbsDecodeResultProcesser processer;

    protected KakaLibAbsDecodeFlow(Reader reader, KakaLibAbsDecodeResultProcesser processer) {
        this.reader = reader;
        this.processer = processer;
    }

    public void decodeFrame(byte[] data, int width, int height) {
        decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    protected void decode(LuminanceSource source) {
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return; // no code here: the next frame is read as usual
        } finally {
            reader.reset();
        }
        processer.processResult(text);
    }
}
