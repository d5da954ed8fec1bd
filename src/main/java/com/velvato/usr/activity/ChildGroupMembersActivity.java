/*
 * Shows the members of one buddy group, picked by the "group_id" extra, in a four-column grid with
 * extra add and minus cells. bindGroupMembers fetches every buddy group. showMembers then calls
 * getMemberInfoList, which keeps the matching group's "bl" array in members, and builds the cell
 * list. Adding goes through the contact picker's result into addMember. Deleting is done by
 * deleteGroupMember. Both post to the edit URL and fetch the groups again on success. The static
 * IS_CHANGE_GROUP_MEMEBER flag makes onResume reload, and closing returns the group name to the
 * caller.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.usr.R;
import com.velvato.usr.adapter.GroupMemberAdapter;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildGroupMembersActivity  extends Activity implements View.OnClickListener {

	private View mEmptyView;
	private MyGridView mChildGroupMemberGv;
	private GroupMemberAdapter mGroupMemberAdapter2;
	private Activity mActivity;
	private String TAG = "ChildGroupMembersActivity";
	private String groupId,groupName;	
	/**
	 * Raw member array of the matched group, reset by every getMemberInfoList call. addMember uses
	 * it to skip contacts who are already members.
	 */
	private JSONArray members; 
	/**
	 * Static, so it is shared across instances. It is reset to 0 in both onCreate and onDestroy.
	 */
	public static int SHOW_DELETE_BUTTON = 0;  	
	/**
	 * Mids of the current members, rebuilt in showMembers and passed to the contact picker as
	 * "ids".
	 */
	private HashSet<String> idSet = new HashSet<String>();
	/**
	 * Set to 1 just before an add or delete request. While it is 1, onResume reloads the members.
	 */
	public static int IS_CHANGE_GROUP_MEMEBER = 0;
	public  static final int PHONECONTACTSREQUEST = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		SHOW_DELETE_BUTTON = 0;
		setContentView(R.layout.activity_child_group_members);
		groupId = getIntent().getStringExtra("group_id");
		groupName = getIntent().getStringExtra("group_name");
		initializeActionBar();
		initView();
	}

	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_chat);
		View customView = actionBar.getCustomView();
		((TextView) customView.findViewById(R.id.action_title)).setText("我的顾问");
		View view = customView.findViewById(R.id.action_left);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		customView.findViewById(R.id.action_right).setVisibility(View.INVISIBLE);
	}
	
	private void closeWindow() {
		if (!TextUtils.isEmpty(groupName)) {
			Intent data= new Intent();
			data.putExtra("name",groupName );
			// -1 is RESULT_OK. When groupName is empty, no result is set and the caller gets the
			// default result.
			setResult(-1, data);
		}
		finish();
	}

	private void initView() {

		mEmptyView = findViewById(R.id.child_group_member_empty_v);
		mChildGroupMemberGv = (MyGridView) findViewById(R.id.child_group_member_gv);
		mEmptyView.setOnClickListener(this);		
		// Empty placeholder adapter, used until the first response replaces it in showMembers.
		mGroupMemberAdapter2 = new GroupMemberAdapter(mActivity, 1, "",mGroupMemberAdapterClick2);
		mChildGroupMemberGv.setAdapter(mGroupMemberAdapter2);
		bindGroupMembers();
	}

	private void bindGroupMembers() {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, Config.getBuddyGroupListUrl(),
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								LogUtil.i(TAG, "json: " + json.toString());
								showMembers(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int code, String description) {
							ToastUtils.makeText(ChildGroupMembersActivity.this, description,
									Toast.LENGTH_SHORT);
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showMembers(JSONObject json) {
		try {
			List<MemberInfo> newList = new ArrayList<MemberInfo>();
			// A new adapter on each response, so appendData starts from an empty list instead of
			// adding to the old cells.
			mGroupMemberAdapter2 = new GroupMemberAdapter(mActivity, 1, "",
					mGroupMemberAdapterClick2);
			mChildGroupMemberGv.setAdapter(mGroupMemberAdapter2);

			// Each call to getMemberInfoList parses again and reassigns members, so the list is
			// built twice from the same json.
			if (getMemberInfoList(json).size() > 0) {
				newList.addAll(getMemberInfoList(json));
			}
			idSet.clear();
			if (newList.size() > 0) {
				for (int i = 0; i < newList.size(); i++) {
					MemberInfo idMemberInfo = newList.get(i);
					idSet.add(idMemberInfo.getMid());
				}
			}
			// The add cell (showType 1) is always there. The minus cell (showType 2) is added only
			// when the group has at least one member.
			if (newList.size() == 0) {
				MemberInfo addMemberInfo = new MemberInfo();
				addMemberInfo.setShowType(1);
				newList.add(addMemberInfo);
			} else {
				MemberInfo addMemberInfo = new MemberInfo();
				addMemberInfo.setShowType(1);
				newList.add(addMemberInfo);
				
				MemberInfo minousMemberInfo = new MemberInfo();
				minousMemberInfo.setShowType(2);
				newList.add(minousMemberInfo);
			}
			// fill the last grid row with empty cells
			int dataCount = newList.size();
			int columnCount = 4;
			// Rounds up to a whole number of rows. For example, 3 members plus add and minus make
			// 5 cells; allCount = 4*((5+3)/4) = 8, so 3 empty cells of showType 3 are added.
			int allCount = columnCount * ((dataCount + columnCount - 1) / columnCount);
			int emptyCount = allCount - dataCount;
			while (emptyCount > 0) {
				emptyCount--;
				MemberInfo emptyMemberInfo = new MemberInfo();
				emptyMemberInfo.setShowType(3);
				newList.add(emptyMemberInfo);
			}
			mGroupMemberAdapter2.appendData(newList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty area turns delete mode off. The minus cell's callback turns it on.
		case R.id.child_group_member_empty_v:
			if (mGroupMemberAdapter2 != null
					&& mGroupMemberAdapter2.getShowDeleteButton() == 1) {
				mGroupMemberAdapter2.setShowDeleteButton(0);
			}
			break;
		}
	}

	private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2 = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {

		@Override
		public void onClickItemMember(MemberInfo memberInfo) {
			goContactsOperationActivity(memberInfo);
		}

		@Override
		public void onClickDeleteMember2(MemberInfo memberInfo) {
			deleteGroupMember(memberInfo);
		}

		@Override
		public void onClickAddMember() {
			gotoPhoneActivity();
		}

		@Override
		public void onClickMinusMember() {
			mGroupMemberAdapter2.setShowDeleteButton(1);
		}
		
		@Override
		public void onClickGoToChildGroupMemberActivity() {
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. In that case super is called inside the try, after
		// the switch.
		if (RESULT_OK == resultCode)
			try {
				switch (requestCode) {
				case PHONECONTACTSREQUEST:
					addMember(data);
					break;
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Drops picks that are already in members, comparing against each member's "i". For example,
	 * picks [a, b] with b already present post only [a]. If no response has filled members yet,
	 * nothing is filtered. A group id that is not numeric throws in parseInt, and the outer catch
	 * swallows it.
	 */
	private void addMember(Intent data) {
		List<String> selection = data
				.getStringArrayListExtra("selectLinkman");
		try {
			if (members != null) {
				ArrayList<String> arrString = new ArrayList<String>();
				for (int i = 0; i < selection.size(); i++) {
					String uri = selection.get(i);
					for (int j = 0; j < members.length();j++) {
						if (uri.equals(members.getJSONObject(j).optString("i"))) {
							arrString.add(uri);
						}
					}
				}
				selection.removeAll(arrString);
			}
			if (selection.size() != 0) {
				IS_CHANGE_GROUP_MEMEBER = 1;
				JSONArray arrayJson = new JSONArray();
				for (String str : selection) {
					LogUtil.i(TAG, "selection str" +str);
					arrayJson.put(str);
				}
				if (selection.size() > 0) {

					RequestParams params = new RequestParams();
					// Add requests send "o" as 1. deleteGroupMember sends 3 to the same URL.
					params.put("o", Integer.parseInt("1"));
					params.put("i", Integer.parseInt(groupId));

					params.put("bl", arrayJson);
					params.setUseJsonStreamer(true);
					GStoneHttpClient client = GStoneHttpClient.create(true);
					client.post(mActivity, Config.getEditBuddyGroupUrl(),
							params, new IJSONCallback() {

								@Override
								public void onSuccess(JSONObject json) {
									try {
										LogUtil.i(TAG, "delete member return json: "
														+ json.toString());
										bindGroupMembers();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int code, String description) {
									ToastUtils.makeText(mActivity, description,
											Toast.LENGTH_SHORT);
								}
							}, true);

				}
			} else {
				LogUtil.i(TAG, "selection size:" + selection.size());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void gotoPhoneActivity() {
		Intent intent = new Intent(this, AddressBookSelectActivity.class);
		intent.putExtra("ids", idSet);
		intent.putExtra("invitation", true);
		intent.putExtra("show_type", 1);
		intent.putExtra("requestCode", PHONECONTACTSREQUEST);
		startActivityForResult(intent, PHONECONTACTSREQUEST);
	}

	@Override
	public void onBackPressed() {

		closeWindow();
	}

	/**
	 * Scans every group and keeps the "bl" of the last one whose "i" equals groupId. A group
	 * without an integer "i" throws, and the empty catch stops the scan with whatever matched so
	 * far. A member missing "i" or "t" ends parsing early, and the members parsed before it are
	 * kept.
	 */
	private List<MemberInfo> getMemberInfoList(JSONObject json) {
		members = new JSONArray();
		try {
			JSONArray bgJsonArray = json.getJSONArray("bg");
			JSONObject bgJSONObject = new JSONObject();
			for (int i = 0; i < bgJsonArray.length(); i++) {
				bgJSONObject = bgJsonArray.getJSONObject(i);
				String jsonId = String.valueOf(bgJSONObject.getInt("i"));
				LogUtil.i(TAG, "i: " + jsonId);
				if (bgJSONObject.has("bl") && bgJSONObject.has("i")
						&& jsonId.equals(groupId) && bgJSONObject.has("bl")) {
					members = bgJSONObject.getJSONArray("bl");
					LogUtil.i(TAG,"showMembers:" + members.toString());
				}
			}
		} catch (Exception e) {
		}
		List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
		try {
			if (members != null) {
				for (int i = 0; i < members.length(); i++) {
					JSONObject obj = members.getJSONObject(i);
					MemberInfo member = new MemberInfo();
	
					member.setMid(obj.getString("i"));
					member.setType(obj.getInt("t"));
					member.setName(obj.optString("n"));
					member.setHeadPath(obj.optString("p"));
					member.setCertifiStatus(obj.optInt("sts"));
					memberInfoList.add(member);				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(TAG, "memberlsit size:" + memberInfoList.size());
		return memberInfoList;
	}

	/**
	 * Only the member's mid goes into "bl". oJson is built only to be logged.
	 */
	private void deleteGroupMember(final MemberInfo memberInfo) {

		LogUtil.i(TAG, "uid:" + AppContext.getCurrentUser().getUid());
		HashMap<String, String> mJsonMap = new HashMap<String, String>();
		mJsonMap.put("i", memberInfo.getMid());
		mJsonMap.put("t", memberInfo.getType() + "");
		mJsonMap.put("n", memberInfo.getName());
		JSONObject oJson = new JSONObject(mJsonMap);
		JSONArray arrayJson = new JSONArray();
		arrayJson.put(memberInfo.getMid());
		LogUtil.i(TAG, "ojson :" + oJson.toString());
		LogUtil.i(TAG, "arrayJson :" + arrayJson.toString());
		IS_CHANGE_GROUP_MEMEBER = 1;
		RequestParams params = new RequestParams();
		params.put("o", Integer.parseInt("3"));
		params.put("i", Integer.parseInt(groupId));
		params.put("bl", arrayJson);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(mActivity, Config.getEditBuddyGroupUrl(), params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								LogUtil.i(TAG, "delete member return json: "
												+ json.toString());
								bindGroupMembers();
								// bindGroupMembers returns before its response arrives, so this
								// removal runs first. showMembers later rebuilds idSet from the
								// reply anyway.
								idSet.remove(memberInfo.getMid());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int code, String description) {
							ToastUtils
									.makeText(mActivity, description, Toast.LENGTH_SHORT);
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goContactsOperationActivity(MemberInfo item) {
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUsr_uri(item.getMid());
		contactInfo.setPhoneNumber("");
		contactInfo.setType(item.getType());
		contactInfo.setName(item.getName());
		contactInfo.setInFriendList(true);
		contactInfo.setRegistered(true);
		Intent intent = null;
		// A mid starting with "e" opens the expert screen with the rest parsed as an int, so "e42"
		// gives expert_id 42. Any other mid opens the contact screen with a ContactInfo marked as
		// registered and already a friend.
		if (item.getMid().startsWith("e")) {
			intent = new Intent(this, LawyerActivity.class);
			intent.putExtra("expert_id",
					Integer.parseInt(item.getMid().substring(1)));
			intent.putExtra("OperationNum", 0);
			intent.putExtra("fromWhere", 3);
		} else {
			intent = new Intent(mActivity, ContactsOperationActivity.class);
			intent.putExtra("ContactInfo", contactInfo);
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The grid check makes sure initView has run before a reload is attempted.
		if (mChildGroupMemberGv != null && IS_CHANGE_GROUP_MEMEBER == 1) {
			bindGroupMembers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SHOW_DELETE_BUTTON = 0;
	}
}
