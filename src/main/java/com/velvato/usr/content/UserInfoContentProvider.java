/*
 * Fills a user profile view from a JSON object. Each of eight keys goes to one TextView id, and a
 * missing or null key shows an empty string, so old text is replaced rather than left in place.
 */
package com.velvato.usr.content;

import android.view.View;
import android.widget.TextView;

import com.velvato.usr.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoContentProvider
{
	/**
	 * Ids not found under rootView are skipped without error; a view that is found is cast to
	 * TextView.
	 */
	private static void setTextViewText(View rootView, int id, String text) {
		View view = rootView.findViewById(id);
		if (null != view) {
			TextView tv = (TextView)view;
			tv.setText(text);
		}
	}

	public static void displayUserInfo(View rootView, JSONObject jsonObject)
			throws JSONException
	{
		String name = "";
		// isNull is true both for a missing key and for an explicit JSON null, so getString runs
		// only when a value is present; a number comes back as its text.
		if (!jsonObject.isNull("n")) {
			name = jsonObject.getString("n");
		}
		setTextViewText(rootView, R.id.tvName, name);

		String position = "";
		if (!jsonObject.isNull("dt")) {
			position = jsonObject.getString("dt");
		}
		setTextViewText(rootView, R.id.tvPosition, position);

		String tel = "";
		if (!jsonObject.isNull("t")) {
			tel = jsonObject.getString("t");
		}
		setTextViewText(rootView, R.id.tvTel, tel);

		String company = "";
		if (!jsonObject.isNull("co")) {
			company = jsonObject.getString("co");
		}
		setTextViewText(rootView, R.id.tvCompany, company);

		String email = "";
		if (!jsonObject.isNull("e")) {
			email = jsonObject.getString("e");
		}
		setTextViewText(rootView, R.id.tvEmail, email);

		String area = "";
		if (!jsonObject.isNull("a")) {
			area = jsonObject.getString("a");
		}
		setTextViewText(rootView, R.id.tvArea, area);

		String web = "";
		if (!jsonObject.isNull("h")) {
			web = jsonObject.getString("h");
		}
		setTextViewText(rootView, R.id.tvCoWeb, web);

		String signature = "";
		if (!jsonObject.isNull("s")) {
			signature = jsonObject.getString("s");
		}
		setTextViewText(rootView, R.id.tvSignature, signature);
	}
}
