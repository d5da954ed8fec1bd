/*
 * Shows six service categories, each expandable into its sub-items, drawn from two parallel string
 * arrays. A submit button asks the server to create a chat group for the current user. onCreate
 * sets up the custom action bar, the button and the list. createChatGroup posts the member list
 * and a type as a JSON body. Its success callback reads the new group id from the response and
 * opens ChatActivity for that group.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ExpandableAdapter;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Add365Activity extends Activity {

	/**
	 * Parallel to childs: childs[i] holds the rows shown under groups[i], so both arrays must keep
	 * the same length (six here) and the same order.
	 */
	private String[] groups = {"公司法务", "企业规章制度", "股权", "劳动用工", "合同", "风险处置"};
	/**
	 * Rows differ in length (7, 6, 7, 6, 13 and 13 entries). In the last row the lettered items
	 * are separate children at the same level as the numbered ones, not nested under item (2).
	 */
	private String[][] childs = new String[][]{
			{"(1) 公司章程", "(2) 增减注册资本", "(3) 股东会、董事会、监事会决议", "(4) 公司担保", "(5) 授权委托", "(6) 公司清算", "(7) 其他常规公司法务事项"},
			{"(1)财务制度", "(2)考勤制度", "(3)公章管理制度", "(4)休假制度及文件", "(5)员工手册", "(6)其他常规企业规章制度"},
			{"(1) 股东出资", "(2) 股权转让", "(3) 股份代持", "(4) 股份期权", "(5) 投资条款清单", "(6) 投融资协议", "(7) 其他常规股权事项"},
			{"(1)劳动合同的签订及履行", "(2) 劳动合同的解除与终止", "(3) 劳动合同续签", "(4) 保密与竞业限制协议", "(5) 劳动纠纷预案", "(6) 其他常规劳动用工事项"},
			{"(1) 互联网用户协议", "(2) 购销合同", "(3) 技术服务合同", "(4)  借款合同", "(5) 租赁合同", "(6) 融资租赁合同", "(7) 加工承揽合同", "(8) 建设工程合同", "(9)运输合同", "(10) 保管、仓储合同", "(11) 委托合同", "(12) 行纪、居间、中介合同", "(13) 其他常见合同"},
			{"(1) 欠款催收律师函", "(2) 常见诉讼文书，包括但不限于", "a.起诉状", "b.答辩状", "c.上诉状", "d.反诉状", "e.撤诉申请", "f.强制执行申请", "g.财产保全", "h.证据保全", "i.证人出庭", "j. 司法鉴定", "k.其他常见风险处置事项"}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add365);
		initActionBar();
		final TextView view = (TextView) findViewById(R.id.list_title_text);
		Button submit = (Button) findViewById(R.id.expandable_button);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null hisUri leaves the current user as the only member of the new group; 4 is
				// sent unchanged as the "t" field.
				createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);
			}
		});
		ExpandableListView elistview = (ExpandableListView) findViewById(R.id.expandable_list_view);
		// Removes the default expand/collapse arrow, and the next line removes the row separators,
		// so the adapter's own row layout controls the look.
		elistview.setGroupIndicator(null);
		elistview.setDivider(null);  
		elistview.setAdapter(new ExpandableAdapter(Add365Activity.this, groups, childs));
	}

	/**
	 * Replaces the stock title bar with a custom view whose back button closes this screen.
	 * Nothing happens when the window has no action bar.
	 */
	private void initActionBar() {
		ActionBar mActionBar = this.getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mCustomView = mInflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(mCustomView, layout);

			mCustomView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView centralTitle = (TextView) mCustomView.findViewById(R.id.actionbar_custom_tv);
			centralTitle.setText("365+之基础服务");
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createChatGroup(String hostUri, String hisUri, int type){

		String url = "https://api.example/usr/CreateGroup.do?v=2.2.2";
		RequestParams params = new RequestParams();

		// The host is always first in the list. hisUri is appended only when it is non-empty, so
		// null and "" both give a one-member list.
		List<String> uriList = new ArrayList<String>();
		uriList.add(hostUri);
		if(!TextUtils.isEmpty(hisUri))
			uriList.add(hisUri);

		JSONArray jsonArray = new JSONArray(uriList);
		params.put("ml", jsonArray);
		// boxed so the JSON streamer sends it as a number
		params.put("t", Integer.valueOf(type));

		// With the JSON streamer the params go out as a JSON object, so "ml" is sent as a real
		// array rather than as form fields.
		params.setUseJsonStreamer(true);
		Log.v("url",url);
		Log.v("params",params.toString());
		try {
			GStoneHttpClient.create(true).post(this, url, params,
					new IJSONCallback() {

				@Override
				public void onSuccess(final JSONObject response) {
					// optLong yields 0 when "gi" is missing or not numeric, so a malformed
					// response still opens the chat, with groupId "0".
					Long groupId = response.optLong("gi");
					Log.v("groupId",String.valueOf(groupId));

					Intent intent = new Intent(Add365Activity.this, ChatActivity.class);
					// If a ChatActivity is already in the task, the activities above it are
					// cleared and that instance receives this intent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatType", 2);
					// The id is passed as a String, not a long, so the receiver must read it with
					// getStringExtra.
					intent.putExtra("groupId",String.valueOf(groupId));
					intent.putExtra("title",
							"小绿");
					startActivity(intent);
				}

				@Override
				public void onFailure(final int statusCode,final String responseString) {
				}

			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
