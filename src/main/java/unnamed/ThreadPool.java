/*
 * One shared cached pool that reuses idle threads and creates new ones as needed.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPool {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
