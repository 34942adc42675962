/*
 * Process-wide scheduled executor with ten core threads, reached through the lazily created get().
 * The execute overloads run a task now, once after a delay, or repeatedly at a fixed rate. Static
 * shutdown() stops the shared pool if it was ever created; the executor rejects any task submitted
 * after that.
 */
package com.tools.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPool{
    ScheduledExecutorService threadPool = null;
	private static ThreadPool instance = null;
	
	public static synchronized ThreadPool get() {
		if(instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}
	public static void shutdown() {
		if(instance != null) {
			instance.threadPool.shutdown();
		}
	}
	public ThreadPool() {
		super();
		threadPool = Executors.newScheduledThreadPool(10);
	}
	public void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
	public void execute(Runnable runnable,long delay,TimeUnit unit) {
		threadPool.schedule(runnable, delay, unit);
	}
	public void execute(Runnable runnable,long initialDelay,long period,TimeUnit unit) {
		threadPool.scheduleAtFixedRate(runnable, initialDelay, period, unit);
	}
}
