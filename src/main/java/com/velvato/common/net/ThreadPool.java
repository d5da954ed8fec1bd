/*
 * Runs Runnables on a fixed pool of threadNum threads with an unbounded first-in, first-out queue;
 * clear removes cancelled tasks that are still waiting.
 */
package com.velvato.common.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

	/**
	 * 建立线程池
	 * 
	 * @param threadNum
	 *            线程池线程总数
	 */
	public ThreadPool(int threadNum) {
		executor = new ThreadPoolExecutor(threadNum, threadNum, 0L,
				TimeUnit.SECONDS, workQueue);
	}

	/**
	 * 提交任务
	 * 
	 * @param task
	 *            新任务
	 * @return 队列Future
	 */
	public Future<?> submitTask(Runnable task) {
		return executor.submit(task);
	}

	/**
	 * 清除队列
	 */
	public void clear() {
		executor.purge();
	}

	/**
	 * Field initializers run before the constructor body, so the executor gets this queue.
	 */
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	private ThreadPoolExecutor executor;
}
