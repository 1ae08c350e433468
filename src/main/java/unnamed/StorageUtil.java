/*
 * The collie folder on primary external storage, resolved once when the class loads.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的文件夹
 */
public class StorageUtil {
    public static final File APP_DIR = new File(Environment.getExternalStorageDirectory(), "collie");
}
