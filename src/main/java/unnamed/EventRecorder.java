/*
 * Writes one record holding "time,event" under the package name, with the time in milliseconds. It
 * then stamps the package's upload-time entry with the same time and starts Yolanda with the
 * upload URL and the package name as extras. If writing the record fails, the method logs and
 * returns before touching the config or starting the service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;
import com.ut.module.data.Yolanda;

import java.io.File;

/**
 * 事件记录：把事件存为本应用的一条待上传记录，再启动后台上传服务 Yolanda
 */
public class EventRecorder {
    private static final String TAG = "EventRecorder";

    public static void record(String event) {
        Context context = CoreApplication.instance;
        String pkg = context.getPackageName();
        DataStore dataStore = new DataStore(context, pkg, ".UTSystemConfig" + File.separator + pkg);
        long now = System.currentTimeMillis();
        try {
            new RecordManager(dataStore).addRecord(pkg, now + "," + event);
        } catch (Exception e) {
            LogUtil.warn(TAG, "record " + event + ": " + e);
            return;
        }
        PersistentConfig uploadTime = dataStore.getUploadTimeConfig();
        // prepare rereads the file, so entries that other writers saved since the config was
        // cached survive when commit rewrites it.
        uploadTime.prepare();
        uploadTime.putLong(pkg, now);
        uploadTime.commit();
        dataStore.release();
        Intent intent = new Intent(context, Yolanda.class);
        intent.putExtra("url", context.getString(R.string.upload_url));
        intent.putExtra("resourceIdentifier", pkg);
        context.startService(intent);
    }
}
