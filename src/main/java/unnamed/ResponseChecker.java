/*
 * A response counts as success only when, after trimming, it equals "success". null fails.
 */
package unnamed;

/**
 * 判断上传服务器的应答是否表示成功
 */
public class ResponseChecker {
    public static final String SUCCESS = "success";

    public static boolean isSuccess(String response) {
        return response != null && SUCCESS.equals(response.trim());
    }
}
