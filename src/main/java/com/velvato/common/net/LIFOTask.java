package com.velvato.common.net;

import java.util.concurrent.FutureTask;

/**
 * 后进先出的任务类
 */
public final class LIFOTask extends FutureTask<Object> implements
		Comparable<LIFOTask> {

	private int priority;
	private String name;

	/**
	 * 创建后进先出的任务类
	 * 
	 * @param runnable
	 *            任务
	 */
	public LIFOTask(Runnable runnable) {
		this(runnable, null);
	}

	/**
	 * 创建带名称后进先出的任务类
	 * 
	 * @param runnable
	 *            任务
	 * @param name
	 *            任务名
	 */
	public LIFOTask(Runnable runnable, String name) {
		super(runnable, null);
		// Each new task takes the next value of a shared counter, so a task created later compares
		// less than one created earlier.
		priority = counter++;
		this.name = name;
	}

	/**
	 * 比对两个任务的顺序
	 * 
	 * @param other
	 *            另一个任务
	 * @return 当前大于另一个任务返回1，当前小于另一个任务返回-1，相等返回0
	 */
	@Override
	public int compareTo(LIFOTask other) {
		// Two tasks compare equal only when they hold the same counter value.
		return priority > other.priority ? -1 : priority < other.priority ? 1
				: 0;
	}

	/**
	 * 获取任务名
	 * 
	 * @return 任务名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置任务名
	 * 
	 * @param name
	 *            任务名
	 */
	public void setName(String name) {
		this.name = name;
	}

	private static int counter = 0;
}
