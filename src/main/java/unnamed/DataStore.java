/*
 * Holds the directory files/configFileDir/resourceIdentifier and hands out two PersistentConfig
 * objects kept in it, plus the records subdirectory that RecordManager uses. Each config is
 * created on first request and cached until release. The getters and release are synchronized, so
 * concurrent callers share one cached instance per file.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 一个资源标识的上传数据：上传时间配置、公共配置和待上传的记录，
 * 都在应用文件目录下的 configFileDir/resourceIdentifier 中
 */
public class DataStore {
    private final File dir;
    private PersistentConfig uploadTimeConfig;
    private PersistentConfig commonConfig;

    public DataStore(Context context, String resourceIdentifier, String configFileDir) {
        dir = new File(new File(context.getFilesDir(), configFileDir), resourceIdentifier);
    }

    /**
     * 键为有记录待上传的处理者，值为其最近一次记录的时间
     */
    public synchronized PersistentConfig getUploadTimeConfig() {
        if (uploadTimeConfig == null) {
            uploadTimeConfig = new PersistentConfig(new File(dir, "upload_time.properties"));
        }
        return uploadTimeConfig;
    }

    public synchronized PersistentConfig getCommonConfig() {
        if (commonConfig == null) {
            commonConfig = new PersistentConfig(new File(dir, "common.properties"));
        }
        return commonConfig;
    }

    File getRecordDir() {
        return new File(dir, "records");
    }

    /**
     * 配置在 commit() 时已写入文件，这里只丢掉缓存的配置
     */
    public synchronized void release() {
        // A later getter builds a fresh PersistentConfig, and its constructor rereads the file.
        uploadTimeConfig = null;
        commonConfig = null;
    }
}
