/*
 * Runs LIFOTask objects on a fixed pool of threadNum threads whose waiting queue hands out the
 * most recently created task first. The ordering only matters for tasks that wait because all
 * threads are busy.
 */
package com.velvato.common.net;

import java.util.Comparator;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LIFOThreadPool {

	/**
	 * 建立线程池
	 * 
	 * @param threadNum
	 *            线程池线程总数
	 */
	public LIFOThreadPool(int threadNum) {
		// The instance initializer below has already built workQueue by the time this runs.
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
	public Future<?> submitTask(LIFOTask task) {
		// Uses execute rather than submit so the queued object is the LIFOTask itself; submit
		// would wrap it, and the comparator would then see no LIFOTask.
		executor.execute(task);
		return task;
	}

	/**
	 * 清除队列
	 */
	public void clear() {
		executor.purge();
	}

	private PriorityBlockingQueue<Runnable> workQueue;
	private ThreadPoolExecutor executor;

	{
		int count = 64;
		workQueue = new PriorityBlockingQueue<Runnable>(count,
				new Comparator<Runnable>() {

					@Override
					public int compare(Runnable lhs, Runnable rhs) {
						if (lhs instanceof LIFOTask
								&& rhs instanceof LIFOTask) {
							LIFOTask lTask = LIFOTask.class.cast(lhs);
							LIFOTask rTask = LIFOTask.class.cast(rhs);
							return lTask.compareTo(rTask);
						} else {
							// Anything other than two LIFOTasks compares as equal.
							return 0;
						}
					}

				});
	}
}
