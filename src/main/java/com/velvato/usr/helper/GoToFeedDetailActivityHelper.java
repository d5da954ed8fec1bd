/*
 * Opens a feed item in its poster's circle screen, preferring data already on hand over a network
 * call. gotoFeedDetail first uses the bean passed in, then the shared OPTION_FEED_BEAN_MAP cache
 * keyed by feedId. A bean is usable only when its uri is non-empty. Otherwise requestFeed fetches
 * the item, fills in the id, caches it and opens it, or it shows a deleted notice. Every path ends
 * in open or a toast, and both skip their work once the activity is finishing.
 */
package com.velvato.usr.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.activity.MyVelvaToCircleActivity;
import com.velvato.usr.activity.VelvaToCircleFeedListFragment;
import com.velvato.usr.data.VelvaToCircleFeedBean;

import org.json.JSONObject;

/**
 * 打开一条动态：在发布人的圈子（MyVelvaToCircleActivity）中查看。
 * 
 * 没有传入动态时先在已读到的动态（VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP）中找，
 * 再找不到时向服务端请求这条动态；动态已删除时提示。
 */
public class GoToFeedDetailActivityHelper {

	private static final String TAG = "GoToFeedDetailActivityHelper";

	/** 从圈子消息界面打开 */
	public static final int FROM_CIRCLE_NOTICE_ACTIVITY = 1;
	/** 从动态列表打开 */
	public static final int FROM_CIRCLE_FEED_LIST = 2;

	private Activity activity;
	private VelvaToCircleFeedBean feedBean;
	private long feedId;
	private int from;

	/**
	 * @param activity
	 *            当前界面
	 * @param feedBean
	 *            要打开的动态，不知道时为 null
	 * @param feedId
	 *            动态id
	 * @param from
	 *            从哪里打开，FROM_CIRCLE_NOTICE_ACTIVITY 等
	 */
	public GoToFeedDetailActivityHelper(Activity activity,
			VelvaToCircleFeedBean feedBean, long feedId, int from) {
		this.activity = activity;
		this.feedBean = feedBean;
		this.feedId = feedId;
		this.from = from;
	}

	public void gotoFeedDetail() {
		// A null activity ends the call here, so requestFeed, open and showDeleted can use it
		// without checking.
		if (activity == null) {
			return;
		}
		VelvaToCircleFeedBean bean = feedBean;
		if (bean == null) {
			bean = VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.get(feedId);
		}
		// A passed or cached bean without a uri counts as incomplete, so it falls through to the
		// server request instead of opening an empty circle.
		if (bean != null && !TextUtils.isEmpty(bean.getUri())) {
			open(bean);
			return;
		}
		requestFeed();
	}

	private void requestFeed() {
		try {
			GStoneHttpClient.create(true).get(activity,
					Config.getFeedDetailUrl(feedId), new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							VelvaToCircleFeedBean bean = VelvaToCircleFeedListFragment
									.parseFeed(json);
							// The parsed reply may lack an id, so the requested feedId is copied
							// in. This keeps the cache key and the feed_id extra equal to what was
							// asked for.
							if (bean.getFeedId() == 0) {
								bean.setFeedId(feedId);
							}
							// An empty uri in a successful reply is handled the same way as the
							// CONTENT_DELETED error code.
							if (TextUtils.isEmpty(bean.getUri())) {
								showDeleted();
								return;
							}
							VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.put(
									bean.getFeedId(), bean);
							open(bean);
						}

						@Override
						public void onFailure(int code, String description) {
							LogUtil.e(TAG, "requestFeed " + code + " " + description);
							if (code == ErrorCode.CONTENT_DELETED) {
								showDeleted();
							} else {
								ToastUtils.makeText(activity,
										ErrorCode.getErrorCodeDescription(code));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDeleted() {
		// The reply arrives later, so the toast is skipped if the activity has started closing in
		// the meantime.
		if (!activity.isFinishing()) {
			ToastUtils.makeText(activity,
					activity.getString(R.string.circle_feed_deleted));
		}
	}

	private void open(VelvaToCircleFeedBean bean) {
		if (activity.isFinishing()) {
			return;
		}
		// The from value passes through unchanged as fromWhere; for example, FROM_CIRCLE_FEED_LIST
		// arrives as 2.
		Intent intent = new Intent(activity, MyVelvaToCircleActivity.class);
		intent.putExtra("uri", bean.getUri());
		intent.putExtra("name", bean.getNickName());
		intent.putExtra("head_path", bean.getHeadPath());
		intent.putExtra("fromWhere", from);
		intent.putExtra("feed_id", bean.getFeedId());
		activity.startActivity(intent);
	}
}
