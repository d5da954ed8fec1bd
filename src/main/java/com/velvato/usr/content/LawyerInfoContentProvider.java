/*
 * Turns JSON review records into ReviewInfo objects; formatReviews maps each array element through
 * formatReviewInfo and keeps the array order.
 */
package com.velvato.usr.content;

import com.velvato.usr.data.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LawyerInfoContentProvider
{
	public static ReviewInfo formatReviewInfo(JSONObject jsonObject) {
		ReviewInfo review = new ReviewInfo();
		// The opt getters return "" or 0 for a missing key instead of throwing, so a record with
		// missing fields still yields a ReviewInfo.
		review.setName(jsonObject.optString("n"));
		review.setStars(jsonObject.optInt("s"));
		review.setContent(jsonObject.optString("c"));
		review.setTimestamp(jsonObject.optLong("ts"));
		return review;
	}

	public static List<ReviewInfo> formatReviews(JSONArray jsonArray)
			throws JSONException
	{
		List<ReviewInfo> results = new ArrayList<ReviewInfo>();
		for (int i=0; i<jsonArray.length(); ++i) {
			// getJSONObject throws JSONException if an element is not an object, and that ends the
			// whole list.
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ReviewInfo reviewInfo = formatReviewInfo(jsonObject);
			results.add(reviewInfo);
		}

		return results;
	}
}
