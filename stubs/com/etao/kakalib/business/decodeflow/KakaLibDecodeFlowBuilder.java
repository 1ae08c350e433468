// Stand-in for the kakalib scan library's decode flow builder (outside code that can't be had).
package com.etao.kakalib.business.decodeflow;

import com.etao.kakalib.KakaLibScanController;
import com.etao.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class KakaLibDecodeFlowBuilder {

    /** Frames: QR codes and the 1D bar codes. */
    public static KakaLibAbsDecodeFlow buildDecodeQRAndBarCodeFlow(KakaLibScanController controller,
            KakaLibAbsDecodeResultProcesser processer) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return new KakaLibAbsDecodeFlow(reader, processer) {
        };
    }

    /** Album pictures: QR codes. */
    public static KakaLibQRCodeFromAlbumDecodeFlow buildQRCodeFromAlbumDecodeFlow(KakaLibScanController controller,
            KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibQRCodeFromAlbumDecodeFlow(processer);
    }
}
