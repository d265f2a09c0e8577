/*
 * Holds one shared fixed-size thread pool, created eagerly in the static instance, which other
 * classes reach through getInstance and feed with execute. Tasks that arrive while every core
 * thread is busy wait in an unbounded queue.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutor {
    public ThreadPoolExecutor executor = null;
    public int corePoolSize;
    public int maxPoolSize;
    public long keepAliveTime = 1L;
    public TimeUnit timeUnit = TimeUnit.HOURS;

    public static AppExecutor instance = new AppExecutor();


    /**
     * Sizes the pool at twice the processor count plus one, e.g. 9 threads on 4 cores. Max equals
     * core, so the pool has no non-core threads for the one-hour keep-alive to reclaim.
     */
    public AppExecutor() {
        //corePoolSize 核心线程数，池子里面就这么多线程
        corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        //maxPoolSize 最大线程数，加任务了队列满了后，会开启非核心线程
        maxPoolSize = corePoolSize;

        executor = new ThreadPoolExecutor(
                //核心线程数，池子里面就这么多线程
                corePoolSize,
                //最大线程数，加任务了队列满了后，会开启非核心线程
                maxPoolSize,
                //线程保活时间，这个应该指的是非核心线程最大存活时间
                keepAliveTime,
                //上面存活时间的参数单位
                timeUnit,
                //这个就是阻塞队列，如果有一个指定长度的队列，那么请用这个ArrayBlockingQueue
                new LinkedBlockingQueue<Runnable>(),
                //线程工厂
                Executors.defaultThreadFactory(),
                //RejectedExecutionHandler,这里表示拒绝时抛出异常
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    public static AppExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        // A null task is dropped quietly instead of reaching ThreadPoolExecutor.execute, which
        // would throw.
        if (r == null) {
            return;
        }

        executor.execute(r);
    }
}
