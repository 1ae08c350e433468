/*
 * Sends bytes as an application/octet-stream POST with 10-second connect and read timeouts and
 * returns the whole response body. It returns null for any status other than 200 or for any
 * exception, which is logged. The connection is disconnected in finally whenever it was opened.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 HTTP POST 上传数据
 */
public class HttpUploader {
    private static final int TIMEOUT = 10000;

    /**
     * @return 服务器应答的内容，失败时为 null
     */
    public static byte[] post(String url, byte[] data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // A fixed length streams the body without buffering, and exactly data.length bytes
            // must then be written.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                // The loop ends at end of stream, when read returns -1.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            return body.toByteArray();
        } catch (Exception e) {
            LogUtil.warn("HttpUploader", "post failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
