/*
 * Static helpers over one preferences file: the unlock type read with a default, and checks that
 * digest a candidate and compare it with the stored digest.
 */
package com.alibaba.adi.collie.ui.lock.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.adi.collie.CoreApplication;
import com.taobao.security.proc.DigestUtils;

import java.nio.charset.Charset;

/**
 * 解锁方式和密码的设置，保存在SharedPreferences "lock_settings"中：
 * unlock_type（NUMBER / PATTERN / SLIDE，未设置时为SLIDE），
 * lock_pattern 和 lock_pin（图案与数字密码文本的SHA-256十六进制摘要）。
 */
public class LockPatternUtils {

    public enum UnlockType {
        NUMBER, PATTERN, SLIDE
    }

    public static final String PREFS_NAME = "lock_settings";
    public static final String KEY_UNLOCK_TYPE = "unlock_type";
    public static final String KEY_PATTERN = "lock_pattern";
    public static final String KEY_PIN = "lock_pin";

    private static SharedPreferences prefs() {
        return CoreApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UnlockType getUnlockType() {
        // A stored value that is not an enum name makes valueOf throw.
        return UnlockType.valueOf(prefs().getString(KEY_UNLOCK_TYPE, UnlockType.SLIDE.name()));
    }

    public static boolean isSlideUnlockMode() {
        return getUnlockType() == UnlockType.SLIDE;
    }

    static boolean checkPattern(String pattern) {
        // With nothing stored the comparison is against null and returns false, so no pattern
        // passes until one is saved.
        return digest(pattern).equals(prefs().getString(KEY_PATTERN, null));
    }

    static boolean checkPin(String pin) {
        return digest(pin).equals(prefs().getString(KEY_PIN, null));
    }

    private static String digest(String text) {
        // Fixed to UTF-8 so the digest does not depend on the platform charset.
        return DigestUtils.sha256ToHex(text.getBytes(Charset.forName("UTF-8")));
    }
}
