/*
 * Runs tasks one at a time, in the order they were submitted, on a thread pool shared by all
 * instances. Each task is wrapped so that when it ends, even by throwing, scheduleNext sends the
 * next queued task to the pool. mActive is null exactly when nothing from this queue is running.
 * When adapter is set, it is told through RssAppCallBack when a run of tasks starts and when the
 * queue becomes empty.
 */
package com.obsalin.core;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadQueue {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * The pool size follows the CPU count: with 4 cores that is 5 core threads and at most 9.
     * Threads beyond the core count are only added once the 128-slot work queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingDeque<Runnable>(128);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            // Thread numbering starts at 1 and counts up across the whole static pool.
            return new Thread(r, "Serial thread #" + mCount.getAndIncrement());
        }
    };
    private static final ThreadPoolExecutor THREAD_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    private Runnable mActive;
    private ArrayDeque<Runnable> mArrayDeque = new ArrayDeque<Runnable>();
    public JsAdapterHelper adapter;

    /**
     * execute and scheduleNext lock the same instance, so the deque and mActive are never changed
     * by two threads at once.
     */
    public synchronized void execute(final Runnable task) {
        mArrayDeque.offer(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    // Because this runs in finally, the chain continues even when a task throws.
                    scheduleNext();
                }
            }
        });
        // Only an idle queue starts itself; when a task is already running, its finally block
        // picks up the new one, which keeps execution serial.
        if (mActive == null) {
            if(adapter!=null){
                Bundle bundle = new Bundle();
                bundle.putString("adapter", "onThreadQueueStart");
                adapter.RssAppCallBack("JsAdapter", bundle);
            }
            scheduleNext();
        }

    }

    private synchronized void scheduleNext() {
        if ((mActive = mArrayDeque.poll()) != null) {
            THREAD_EXECUTOR.execute(mActive);
        }else{
            if(adapter!=null){
                Bundle bundle = new Bundle();
                bundle.putString("adapter", "onThreadQueueComplete");
                adapter.RssAppCallBack("JsAdapter", bundle);
            }
        }
    }


}
