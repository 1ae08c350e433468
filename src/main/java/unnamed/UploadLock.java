/*
 * An immutable pair of an owner string and a start time. Only the timestamp has a getter.
 */
package unnamed;

/**
 * 后台上传锁：记录上传线程启动的时间
 */
public class UploadLock {
    private final String owner;
    private final long timestamp;

    public UploadLock(String owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
