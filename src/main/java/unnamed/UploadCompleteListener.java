/*
 * A single-method callback that carries the lockKey string.
 */
package unnamed;

/**
 * 后台上传线程结束时的回调
 */
public interface UploadCompleteListener {
    void onServiceUploadCompleteCallback(String lockKey);
}
