package com.velvato.common.net;

/**
 * 异步任务接口类
 * 
 * 
 */
public interface IAsyncTask {
	
	/**
	 * 取消任务
	 */
	void cancel();
	
	/**
	 * 是否已取消
	 * @return boolean类型的结果
	 */
	boolean isCancelled();
}
