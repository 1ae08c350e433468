/*
 * Keeps string pairs in memory and mirrors them to a properties file. The constructor and prepare
 * replace the map with the file's contents, and the mutators change only the map. commit writes
 * the whole map back and creates the parent directories, so changes that are not committed are
 * lost at the next prepare. Every method is synchronized on the instance.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 保存在 properties 文件中的配置：prepare() 读入，commit() 写回
 */
public class PersistentConfig {
    private final File file;
    private HashMap<String, String> values = new HashMap<String, String>();

    public PersistentConfig(File file) {
        this.file = file;
        prepare();
    }

    public synchronized void prepare() {
        HashMap<String, String> loaded = new HashMap<String, String>();
        // A missing file gives an empty map, and a read error is logged and keeps any keys loaded
        // before it.
        if (file.exists()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                LogUtil.warn("PersistentConfig", "read " + file + ": " + e);
            }
            for (String key : props.stringPropertyNames()) {
                loaded.put(key, props.getProperty(key));
            }
        }
        values = loaded;
    }

    public synchronized Map<String, ?> getAll() {
        // Returns a copy, so callers can iterate it while others change the map.
        return new HashMap<String, String>(values);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized void putLong(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public synchronized boolean commit() {
        Properties props = new Properties();
        props.putAll(values);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
            return true;
        } catch (IOException e) {
            LogUtil.warn("PersistentConfig", "write " + file + ": " + e);
            return false;
        }
    }
}
