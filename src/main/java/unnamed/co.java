package unnamed;

import java.io.File;

/**
 * 文件路径工具
 */
public class co {
    /**
     * @return 路径中的文件名
     */
    public static String c(String path) {
        return new File(path).getName();
    }
}
