/*
 * Returns the last name segment of a path, so "a/b.png" gives "b.png".
 */
package unnamed;

import java.io.File;

/**
 * 文件路径工具
 */
public class PathUtil {
    /**
     * @return 路径中的文件名
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
