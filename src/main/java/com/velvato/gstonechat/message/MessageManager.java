/*
 * Keeps a list of observers and reports changes to them on the main thread once handleMessage has
 * done its work for each message. The list is a CopyOnWriteArrayList, so dispatch walks a
 * snapshot, and an observer may unregister itself inside its own callback without upsetting the
 * loop. notifyObserver either calls dispatch directly or posts it through a main-thread Handler
 * that is created lazily, so a call from a background thread returns before any observer runs.
 */
package com.velvato.gstonechat.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easemob.chat.EMMessage;
import com.velvato.gstonechat.util.PushUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息处理的基类。
 * 
 * 收到的消息交给 handleMessage 处理：本类记下推送统计，子类（如 UserMsgManager）先调用父类，
 * 再按消息的通知类型（nt）保存数据，然后用 notifyObserver 通知登记的观察者（通常是界面）刷新。
 * 子类自己提供单例。
 */
public abstract class MessageManager {

	/**
	 * 消息观察者：处理完一类消息后被通知
	 */
	public interface MessageObserver {
		/**
		 * 有消息处理完毕，在主线程调用
		 * 
		 * @param type
		 *            消息类型，由子类约定（如通知类型 nt）
		 */
		void onMessageChanged(int type);
	}

	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	private Handler mainHandler;

	protected MessageManager() {
	}

	/**
	 * 处理一条收到的消息。子类覆盖时先调用本方法。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            收到的消息
	 */
	public void handleMessage(Context context, EMMessage message) {
		// Null input records no statistics. Because nothing is returned to the caller, a subclass
		// that called this first still goes on with its own handling.
		if (context == null || message == null) {
			return;
		}
		// 按天、消息类型和通知类型统计，同一条消息只记一次
		PushUtil.pushStatistics(context, message);
	}

	/**
	 * 登记观察者，同一个只登记一次
	 */
	public void registerObserver(MessageObserver observer) {
		// contains relies on the observer's equals, so two different objects that are equal count
		// as one registration.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * 取消登记（界面销毁时调用）
	 */
	public void unregisterObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 通知所有观察者。在主线程调用时直接通知，否则转到主线程。
	 * 
	 * @param type
	 *            消息类型
	 */
	public void notifyObserver(final int type) {
		// With no observers nothing is posted, so the Handler is never created.
		if (observers.isEmpty()) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(type);
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					dispatch(type);
				}
			});
		}
	}

	private void dispatch(int type) {
		for (MessageObserver observer : observers) {
			// An observer that throws is logged and skipped, so the observers after it still
			// receive the type.
			try {
				observer.onMessageChanged(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that two background threads notifying at the same moment create only one
	 * Handler.
	 */
	private synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
