/*
 * Stores each record as its own .rec file under records/<handler> and gathers the records into one
 * upload package that lists the files it used. A static lock serializes adding, gathering and
 * deleting across all instances in this process, so a package never includes a half-written file.
 * releaseRecordPackage deletes just the files a package read, so records added after it was built
 * wait for the next package.
 */
package unnamed;

import com.taobao.security.proc.ByteBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 待上传的记录：每条记录一个文件，放在记录目录下以处理者命名的子目录中
 */
public class RecordManager {
    private static final Object LOCK = new Object();
    private final File recordDir;

    public RecordManager(DataStore dataStore) {
        recordDir = dataStore.getRecordDir();
    }

    public void addRecord(String handler, String record) throws IOException {
        synchronized (LOCK) {
            File dir = new File(recordDir, handler);
            dir.mkdirs();
            // The name starts with the current time and createTempFile adds a unique part, so two
            // records in the same millisecond don't collide and files sort roughly by creation
            // time.
            File file = File.createTempFile(System.currentTimeMillis() + "_", ".rec", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(record.getBytes("UTF-8"));
            }
        }
    }

    /**
     * 把记录连成一个上传包，每条一行
     *
     * @param byHandlers 为 true 时只取 handlers 中各处理者的记录
     * @return 没有记录时为 null
     */
    public RecordPackage getRecordPackage(boolean byHandlers, List<String> handlers) {
        synchronized (LOCK) {
            File[] dirs = recordDir.listFiles();
            // listFiles gives null when the records directory does not exist yet, as before the
            // first record.
            if (dirs == null) {
                return null;
            }
            Arrays.sort(dirs);
            RecordPackage pkg = new RecordPackage();
            ByteBuilder data = new ByteBuilder();
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                // Skips empty handler directories and, with byHandlers, any handler not in the
                // list. A null list then skips all handlers.
                if (files == null || files.length == 0
                        || (byHandlers && (handlers == null || !handlers.contains(dir.getName())))) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    byte[] record = read(file);
                    // A record that cannot be read is left out of both the data and files, so it
                    // is not deleted and is read again next time.
                    if (record != null) {
                        data.append(record);
                        // Each record ends with a newline, so records "a" and "bc" give 5 bytes:
                        // a, newline, b, c, newline.
                        data.append(new byte[]{'\n'});
                        pkg.files.add(file);
                    }
                }
                pkg.handlers.add(dir.getName());
            }
            if (pkg.files.isEmpty()) {
                return null;
            }
            // Keeps only the first getlength() bytes of the builder's array.
            pkg.data = Arrays.copyOf(data.getByteArray(), data.getlength());
            return pkg;
        }
    }

    /**
     * 删除已上传的记录
     */
    public void releaseRecordPackage(RecordPackage pkg) {
        synchronized (LOCK) {
            for (File file : pkg.files) {
                file.delete();
            }
        }
    }

    private static byte[] read(File file) {
        // Sizes the buffer from the file length and reads until the buffer is full or the stream
        // ends.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            LogUtil.warn("RecordManager", "read " + file + ": " + e);
            return null;
        }
    }

    public static class RecordPackage {
        private byte[] data;
        private final List<String> handlers = new ArrayList<String>();
        private final List<File> files = new ArrayList<File>();

        public byte[] getData() {
            return data;
        }

        public List<String> getHandlers() {
            return handlers;
        }
    }
}
