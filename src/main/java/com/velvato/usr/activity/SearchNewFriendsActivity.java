/*
 * Filters a copy of the friend notices passed in the Intent and shows the matches in a list. Every
 * keystroke trims the text, stores it in search and rebuilds results through filterData. The
 * adapter reads results by reference. A tapped row opens the verification screen (tag 0) or the
 * contact screen for a result. onActivityResult edits buddyNotifies by uri and then runs
 * filterData again, so the list always reflects the edited copy.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 搜索新的朋友
 * 
 * 新的朋友页（NewFriendActivity）点搜索框打开本页，Intent的"list"是那一页的好友通知（ContactInfo列表，tag：
 * 0待接受、1等待验证、2和3已添加）。按名字（包含）或拼音（前缀）筛选；点待接受的一行打开验证页，其他打开联系人页。
 * 从验证页接受回来（operation为4）时该行变为已添加，删除通知（operation为3）或联系人页删除好友后移除对应的行。
 */
@SuppressLint("InflateParams")
public class SearchNewFriendsActivity extends Activity {

	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	private static final int CONTACTSOPERATIONCODE = 1;
	private static final int NEWFRIEND_ACCEPT_CODE = 2;

	private ClearEditText etSearch;
	private TextView tvCancel;
	private ListView lvResult;
	private TextView tvNoResult;
	/** 全部通知 */
	private List<ContactInfo> buddyNotifies = new ArrayList<ContactInfo>();
	/** 当前显示的筛选结果 */
	private List<ContactInfo> results = new ArrayList<ContactInfo>();
	private NewFriendAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparatorForAddressBook pinyinComparator;
	private String search = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_new_friends);
		// The window sits at the top and fills the screen.
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Object list = getIntent().getSerializableExtra("list");
		if (list instanceof List) {
			// The list is copied, so removals here never touch the list held by the Intent; a
			// missing or non-List extra leaves buddyNotifies empty.
			buddyNotifies = new ArrayList<ContactInfo>((List<ContactInfo>) list);
		}
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();
		initView();
	}

	private void initView() {
		etSearch = (ClearEditText) findViewById(R.id.search_new_friends_et);
		tvCancel = (TextView) findViewById(R.id.search_new_friends_cancel_tv);
		lvResult = (ListView) findViewById(R.id.search_new_friends_lv);
		tvNoResult = (TextView) findViewById(R.id.search_new_friends_no_result_tv);

		// The adapter holds the same results list that filterData clears and refills, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new NewFriendAdapter(this, results);
		lvResult.setAdapter(adapter);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is kept so onActivityResult can run the same filter again.
				search = s.toString().trim();
				filterData(search);
			}
		});
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactInfo contactInfo = adapter.getItem(position);
				// Tag 0 (waiting to be accepted) goes to verification. Every other tag goes to the
				// contact screen.
				if (contactInfo.getTag() == 0) {
					gotoContactPassVerificationActivity(contactInfo);
				} else {
					gotoContactsOperationActivity(contactInfo);
				}
			}
		});
	}

	/**
	 * 名字包含关键字，或名字的拼音以关键字开头（不区分大小写）即匹配。关键字为空时不显示列表。
	 */
	void filterData(String filterStr) {
		results.clear();
		if (TextUtils.isEmpty(filterStr)) {
			adapter.notifyDataSetChanged();
			lvResult.setVisibility(View.INVISIBLE);
			tvNoResult.setVisibility(View.GONE);
			return;
		}
		// Only the pinyin test is case-insensitive. With keyword "Zh", a name whose pinyin is
		// "zhangsan" matches by prefix, while the name test still uses "Zh" as typed.
		String lower = filterStr.toLowerCase(Locale.getDefault());
		for (ContactInfo info : buddyNotifies) {
			String name = info.getName();
			// Notices without a name can never match and are skipped.
			if (name == null) {
				continue;
			}
			if (name.contains(filterStr)
					|| characterParser.converterToPinYin(name).toLowerCase(Locale.getDefault())
							.startsWith(lower)) {
				results.add(info);
			}
		}
		// Matches are ordered by PinyinComparatorForAddressBook, not in their original order.
		Collections.sort(results, pinyinComparator);
		adapter.notifyDataSetChanged();
		// A non-empty keyword with no match shows the no-result text instead of the list.
		if (results.isEmpty()) {
			lvResult.setVisibility(View.INVISIBLE);
			tvNoResult.setVisibility(View.VISIBLE);
		} else {
			lvResult.setVisibility(View.VISIBLE);
			tvNoResult.setVisibility(View.GONE);
		}
	}

	private void gotoContactPassVerificationActivity(ContactInfo contactInfo) {
		Intent intent = new Intent(this, ContactPassVerificationActivity.class);
		intent.putExtra("ContactInfo", contactInfo);
		startActivityForResult(intent, NEWFRIEND_ACCEPT_CODE);
	}

	private void gotoContactsOperationActivity(ContactInfo contactInfo) {
		Intent intent = new Intent(this, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", contactInfo);
		startActivityForResult(intent, CONTACTSOPERATIONCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data carrying a "uri" changes anything. Cancels and results
		// without a uri leave the list as it is.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String uri = data.getStringExtra("uri");
		if (uri == null) {
			return;
		}
		switch (requestCode) {
		// Any OK result with a uri from the contact screen removes that contact's notices.
		case CONTACTSOPERATIONCODE:
			removeForUri(uri);
			break;
		case NEWFRIEND_ACCEPT_CODE:
			int operation = data.getIntExtra("operation", -1);
			// Operation 4 marks every notice with this uri as tag 3 (added). Operation 3 removes
			// them. Other operations change nothing but still re-filter.
			if (operation == 4) {
				// 已接受：显示为已添加
				for (ContactInfo info : buddyNotifies) {
					if (uri.equals(info.getUsr_uri())) {
						info.setTag(3);
						info.setInFriendList(true);
						info.setRegistered(true);
					}
				}
			} else if (operation == 3) {
				// 通知已删除
				removeForUri(uri);
			}
			break;
		default:
			break;
		}
		// Rebuilds results from the edited buddyNotifies, so accepted or removed rows show at
		// once.
		filterData(search);
	}

	private void removeForUri(String uri) {
		// The iterator lets matching notices be removed during the loop, every duplicate with the
		// same uri included.
		Iterator<ContactInfo> it = buddyNotifies.iterator();
		while (it.hasNext()) {
			if (uri.equals(it.next().getUsr_uri())) {
				it.remove();
			}
		}
	}

	/**
	 * 搜索结果行：名字、来源、状态（接受/等待验证/已添加）和头像
	 */
	private class NewFriendAdapter extends BaseAdapter {

		private final Context mContext;
		private final List<ContactInfo> list;

		NewFriendAdapter(Context context, List<ContactInfo> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ContactInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_new_friend_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_friend_name);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_friend_message);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_friend_state);
				holder.civAvatar = (CircleImageView) convertView.findViewById(R.id.civ_phone_contacts);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactInfo info = list.get(position);
			// A null name is shown as an empty string so the suffixes and labels below never print
			// "null".
			String name = info.getName() == null ? "" : info.getName();
			// Types 1 to 3 append a profession to the name; any other type shows the bare name.
			switch (info.getType()) {
			case 1:
				holder.tvTitle.setText(name + "律师");
				break;
			case 2:
				holder.tvTitle.setText(name + "会计师");
				break;
			case 3:
				holder.tvTitle.setText(name + "保荐人");
				break;
			default:
				holder.tvTitle.setText(name);
				break;
			}
			// Rows are recycled, so the state view is reset first. Only tag 0 sets a listener
			// again, which also makes it clickable.
			holder.tvState.setOnClickListener(null);
			holder.tvState.setClickable(false);
			// Tags 1 and 2 are phone contacts. Tag 3 and any unknown tag fall to default, which
			// shows "added" for a platform user.
			switch (info.getTag()) {
			case 0:
				holder.tvState.setText("接受");
				holder.tvMessage.setText("平台用户: " + name);
				holder.tvState.setTextColor(getResources().getColor(R.color.white));
				holder.tvState.setBackgroundResource(R.drawable.btn_invite_selector);
				holder.tvState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContactPassVerificationActivity(info);
					}
				});
				break;
			case 1:
				holder.tvState.setText("等待验证");
				holder.tvMessage.setText("手机联系人: " + name);
				holder.tvState.setTextColor(getResources().getColor(R.color.textgray));
				holder.tvState.setBackgroundResource(0);
				break;
			case 2:
				holder.tvState.setText("已添加");
				holder.tvMessage.setText("手机联系人: " + name);
				holder.tvState.setTextColor(getResources().getColor(R.color.textgray));
				holder.tvState.setBackgroundResource(0);
				break;
			default:
				holder.tvState.setText("已添加");
				holder.tvMessage.setText("平台用户: " + name);
				holder.tvState.setTextColor(getResources().getColor(R.color.textgray));
				holder.tvState.setBackgroundResource(0);
				break;
			}
			// The avatar is looked up as the user's uri plus ".png"; without a uri the default
			// head is shown.
			if (info.getUsr_uri() != null) {
				Utility.setAvatar(SearchNewFriendsActivity.this, info.getUsr_uri() + ".png",
						holder.civAvatar, R.drawable.contacts_default_head);
			} else {
				holder.civAvatar.setImageResource(R.drawable.contacts_default_head);
			}
			return convertView;
		}

		final class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			TextView tvState;
			CircleImageView civAvatar;
		}
	}
}
