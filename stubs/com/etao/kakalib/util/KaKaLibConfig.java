// Stand-in for the settings of the kakalib scan library (outside code that can't be had).
package com.etao.kakalib.util;

public class KaKaLibConfig {

    /** Whether the scan screen reports its use; read when the scan fragment is created. */
    public static boolean needUserTrack = true;
}
