/*
 * Returns the locally stored reviews for an eid at once, then fetches reviews from the server. The
 * callback receives only the entries newer than the stored copy, and those are saved locally
 * first. The returned list and the callback's list therefore differ: the first is the cached set,
 * the second only the newly arrived entries.
 */
package com.velvato.usr.controller;

import android.content.Context;
import android.util.Log;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.NetCallback;
import com.velvato.usr.content.LawyerInfoContentProvider;
import com.velvato.usr.data.ReviewInfo;
import com.velvato.usr.db.Reviews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawyerController {

	private static final String TAG = "LawyerController";
	
	public List<ReviewInfo> getReviews(final Context context, final int eid,
			final NetCallback<List<ReviewInfo>> callback) {
		return getReviews(context, eid, callback, false);
	}
	
	public List<ReviewInfo> getReviews(final Context context, final int eid,
			final NetCallback<List<ReviewInfo>> callback, boolean showLoading) {
		List<ReviewInfo> list = null;
		try {
			Reviews reviews = new Reviews();
			list = reviews.getReviews(context, eid);
			
			GStoneHttpClient client = GStoneHttpClient.create(true);
			String url = Config.getReviewsUrl(eid);
			client.get(context, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (!json.isNull("s")) {
							Reviews reviews = new Reviews();
							long latestTimestamp = reviews.getLatestReviewTime(context, eid);
							JSONArray ja = json.getJSONArray("s");
							ArrayList<ReviewInfo> list = new ArrayList<ReviewInfo>();
							for (int i=0; i<ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								ReviewInfo info = LawyerInfoContentProvider.formatReviewInfo(jo);
								// Stops at the first entry whose timestamp equals the newest
								// stored one; for example, a stored 500 and server timestamps 700,
								// 600, 500, 400 give a list of 700 and 600. If no entry matches,
								// every entry is kept.
								if (info.getTimestamp() == latestTimestamp) {
									break;
								}
								list.add(info);
							}
							if (list.size() > 0){
								reviews.add(context, eid, list);
							}
							callback.onSuccess(list);
						} else {
							// An absent or null s field reports null rather than an empty list.
							callback.onSuccess(null);
						}
					} catch (Exception e) {
						// An exception here is only printed, so the callback is not called at all.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					callback.onFailure(statusCode, content);
				}
				
			}, showLoading);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// Null when the local read throws; a failure after that read still returns the cached
		// list.
		return list;
	}
	
}
