/*
 * Keeps a lazily created, process-wide singleton that tracks open activities. addActivity and
 * removeActivity clean out dead entries while they walk the list, and exit finishes every live
 * activity and empties the list. All three methods and getInstance are synchronized, so calls from
 * different threads run one at a time.
 */
package com.velvato.usr.controller;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面栈管理：记录打开过的界面，需要时一次关闭全部。
 * 
 * 这不是程序的 Application（那是 GStoneApplication），只是一个单例；按弱引用保存界面，
 * 已关闭或已回收的界面在下次访问时移除，不会因为记录而泄漏。
 */
public class MyApplication {

	private static MyApplication instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private MyApplication() {
	}

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * 记录一个界面，同一个界面只记一次
	 * 
	 * @param activity
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		Iterator<WeakReference<Activity>> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity a = iterator.next().get();
			// A finishing activity is dropped when the loop reaches it, so one that is finishing
			// and added again ends up with a fresh entry at the end.
			if (a == null || a.isFinishing()) {
				iterator.remove();
			} else if (a == activity) {
				return;
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 不再记录某个界面
	 * 
	 * @param activity
	 */
	public synchronized void removeActivity(Activity activity) {
		Iterator<WeakReference<Activity>> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity a = iterator.next().get();
			if (a == null || a == activity) {
				iterator.remove();
			}
		}
	}

	/**
	 * 关闭所有记录的界面
	 */
	public synchronized void exit() {
		// The list is cleared after the loop and not inside it, so nothing changes the list while
		// it is being iterated.
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
