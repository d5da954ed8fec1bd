/*
 * Loads the buddy list once and keeps the full sorted list in contacts. Whenever data arrives or
 * the search text changes, SelectAdapter shows a filtered copy of it. The ordered id list
 * selection decides what is returned and which rows are checked. memberIds marks existing members,
 * who are shown checked and disabled and can never be picked. initView must run before the load
 * finishes, because fillContacts ends in filter, which needs adapter, etSearch and tvEmpty.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从通讯录（好友列表 BuddyList.do）里选择联系人，按拼音首字母排序，可以按名字搜索。
 * 
 * 参数：
 * <ul>
 * <li>flag（int）：2 表示单选，点一个联系人就返回；其他值为多选，点"确定"返回</li>
 * <li>ids（HashSet&lt;String&gt;）：已在群组中的成员id，不能再选，也不会返回</li>
 * <li>show_type（int）：1 表示把 ids 里的成员也列出来（打勾、标"已在群组中"），其他值时不列出</li>
 * <li>invitation（boolean）：true 时标题为"添加成员"</li>
 * <li>requestCode（int）：原样放回结果里</li>
 * </ul>
 * 结果（RESULT_OK）：
 * <ul>
 * <li>单选：selectLinkman（String，联系人id，如u12）和 name（String，联系人名称）</li>
 * <li>多选：selectLinkman（ArrayList&lt;String&gt;，选中的联系人id）和 names（ArrayList&lt;String&gt;，对应的名称）</li>
 * </ul>
 * 两种情况都带 requestCode。取消时 RESULT_CANCELED。
 */
public class AddressBookSelectActivity extends GStoneBaseActivity {

	/** 参数：选择方式 */
	public static final String EXTRA_FLAG = "flag";
	/** 参数：已在群组中的成员id */
	public static final String EXTRA_IDS = "ids";
	/** 参数：是否邀请加入团队 */
	public static final String EXTRA_INVITATION = "invitation";
	/** 参数：显示方式 */
	public static final String EXTRA_SHOW_TYPE = "show_type";
	/** 参数及结果：请求码 */
	public static final String EXTRA_REQUEST_CODE = "requestCode";
	/** 结果：选中的联系人id（单选 String，多选 ArrayList&lt;String&gt;） */
	public static final String EXTRA_SELECT_LINKMAN = "selectLinkman";
	/** 结果（单选）：联系人名称 */
	public static final String EXTRA_NAME = "name";
	/** 结果（多选）：联系人名称 */
	public static final String EXTRA_NAMES = "names";

	/** flag：单选 */
	public static final int FLAG_SINGLE = 2;
	/** show_type：列出已在群组中的成员 */
	public static final int SHOW_TYPE_MEMBERS = 1;

	private ListView listView;
	private EditText etSearch;
	private TextView tvEmpty;
	private Button btnOk;

	private SelectAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparatorForAddressBook pinyinComparator;

	/** 全部联系人（已排序） */
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/** 已在群组中的成员id */
	private Set<String> memberIds = new HashSet<String>();
	/** 选中的联系人id，按选择的先后 */
	private ArrayList<String> selection = new ArrayList<String>();

	/**
	 * True only when flag is 2. Any other value, including a missing one, means multiple choice.
	 */
	private boolean single;
	private int showType;
	private int requestCode;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_address_book_select, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		Intent intent = getIntent();
		single = intent.getIntExtra(EXTRA_FLAG, 0) == FLAG_SINGLE;
		showType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
		requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
		// Only a Collection is read. Each non-null item is stored through toString, so an Integer
		// 12 becomes "12".
		Serializable ids = intent.getSerializableExtra(EXTRA_IDS);
		if (ids instanceof Collection) {
			for (Object id : (Collection<Object>) ids) {
				if (id != null) {
					memberIds.add(id.toString());
				}
			}
		}

		// Only the title changes; the invitation flag has no other effect on how selection works.
		if (intent.getBooleanExtra(EXTRA_INVITATION, false)) {
			setTitle(getString(R.string.chatl_address_invite_title));
		} else {
			setTitle(getString(R.string.chatl_address_select_title));
		}
		setLeftDrawable(R.drawable.back);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();

		listView = (ListView) findViewById(R.id.lv_address_select);
		etSearch = (EditText) findViewById(R.id.et_address_select_search);
		tvEmpty = (TextView) findViewById(R.id.tv_address_select_empty);
		btnOk = (Button) findViewById(R.id.btn_address_select_ok);

		adapter = new SelectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactInfo contact = adapter.getItem(position);
				onContactClick(contact);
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
				// Runs the whole list through filter again on every edit.
				filter(s.toString());
			}
		});

		// 单选时点联系人就返回，不要"确定"按钮
		if (single) {
			btnOk.setVisibility(View.GONE);
		} else {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnSelection();
				}
			});
		}
		// Selection is still empty at this point, so the button starts disabled.
		showSelectionCount();
	}

	@Override
	protected void initData() {
		// Without a login no request is made and the empty text is shown.
		if (AppContext.isLogined()) {
			loadContacts();
		} else {
			showEmpty();
		}
	}

	@Override
	protected void onLeftCLick() {
		// A cancel returns no data and no request code.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 取好友列表："s" 数组，每项 n 名称、u 联系人id、t 类型（0用户 1律师 2会计师 3保荐人）、
	 * r 关系（1、2 为好友，和通讯录页面一样）
	 */
	private void loadContacts() {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, Config.URL_BUDDYLIST, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A reply with no "s" array passes null, which fillContacts turns into an
					// empty list.
					fillContacts(json.optJSONArray("s"));
				}

				@Override
				public void onFailure(int code, String desc) {
					// The server's own description comes first. If it is empty, the code's
					// standard text is used.
					String text = desc;
					if (text == null || text.length() == 0) {
						text = Utility.getErrorCodeDescription(code);
					}
					Toast.makeText(AddressBookSelectActivity.this, text, Toast.LENGTH_SHORT).show();
					showEmpty();
				}

				@Override
				public void onFailure() {
					showEmpty();
				}
			}, true);
		} catch (Exception e) {
			// Failing to build or send the request leaves the screen showing the empty state, not
			// a blank list.
			e.printStackTrace();
			showEmpty();
		}
	}

	private void fillContacts(JSONArray array) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		// Records every id that was kept. It is used both to drop duplicates and to prune the old
		// selection.
		Set<String> seen = new HashSet<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				int r = json.optInt("r");
				String uri = json.optString("u", "");
				// 只要好友；没有id或重复的不要
				if ((r != 1 && r != 2) || uri.length() == 0 || seen.contains(uri)) {
					continue;
				}
				// 已在群组中的成员只在 show_type 为 1 时列出
				if (memberIds.contains(uri) && showType != SHOW_TYPE_MEMBERS) {
					continue;
				}
				// This runs after the member check, so hidden members never reach seen and are
				// later pruned from selection.
				seen.add(uri);
				ContactInfo contact = new ContactInfo();
				String name = json.optString("n", "");
				if (name.length() == 0) {
					// The placeholder also decides the sort letter and is what the search matches.
					name = "未填写姓名";
				}
				contact.setName(name);
				contact.setUsr_uri(uri);
				contact.setType(json.optInt("t"));
				contact.setRelation(r);
				contact.setRegistered(true);
				contact.setInFriendList(true);
				contact.setSortLetters(getSortLetter(name));
				// The checked flag mirrors membership at load time; the adapter reads selection
				// and memberIds instead.
				contact.setChecked(memberIds.contains(uri));
				list.add(contact);
			}
		}
		// The list is sorted before filtering, so filtered lists keep the same order, which the
		// group headers depend on.
		Collections.sort(list, pinyinComparator);
		contacts = list;
		// 去掉已不在列表里的选择
		ArrayList<String> kept = new ArrayList<String>();
		for (String uri : selection) {
			if (seen.contains(uri)) {
				kept.add(uri);
			}
		}
		selection = kept;
		// The current search text is applied again, so a reload respects what has already been
		// typed.
		filter(etSearch.getText().toString());
		showSelectionCount();
	}

	/**
	 * 名字拼音的首字母，不是 A-Z 时为"#"
	 */
	private String getSortLetter(String name) {
		String letter = "#";
		try {
			String pinyin = characterParser.converterToPinYin(name);
			if (pinyin != null && pinyin.length() > 0) {
				// For example, a pinyin starting with "z" gives "Z", while one starting with a
				// digit gives "#".
				String first = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
				if (first.matches("[A-Z]")) {
					letter = first;
				}
			}
		} catch (Exception e) {
			// A conversion error leaves the letter as "#".
			e.printStackTrace();
		}
		return letter;
	}

	/**
	 * 按名字（或拼音）过滤，空字符串显示全部
	 */
	private void filter(String key) {
		// The key is trimmed and lowercased once, and both the name and the pinyin are lowercased
		// before comparing.
		String k = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
		List<ContactInfo> shown = new ArrayList<ContactInfo>();
		for (ContactInfo contact : contacts) {
			if (k.length() == 0 || matches(contact, k)) {
				shown.add(contact);
			}
		}
		adapter.setList(shown);
		// tvEmpty is shown when nothing matches, whether the search found nothing or the list
		// itself is empty.
		if (shown.isEmpty()) {
			showEmpty();
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	private boolean matches(ContactInfo contact, String key) {
		String name = contact.getName() == null ? "" : contact.getName();
		// A plain substring test on the name comes first. Pinyin conversion, which runs for each
		// contact on every keystroke, is only a fallback.
		if (name.toLowerCase(Locale.getDefault()).indexOf(key) > -1) {
			return true;
		}
		try {
			String pinyin = characterParser.converterToPinYin(name);
			return pinyin != null && pinyin.toLowerCase(Locale.getDefault()).indexOf(key) > -1;
		} catch (Exception e) {
			return false;
		}
	}

	private void showEmpty() {
		tvEmpty.setVisibility(View.VISIBLE);
	}

	private boolean isMember(ContactInfo contact) {
		return memberIds.contains(contact.getUsr_uri());
	}

	private void onContactClick(ContactInfo contact) {
		if (contact == null) {
			return;
		}
		// Members are rejected before the single or multiple branch, so neither mode can return
		// them.
		if (isMember(contact)) {
			Toast.makeText(this, R.string.chatl_address_member, Toast.LENGTH_SHORT).show();
			return;
		}
		if (single) {
			Intent data = new Intent();
			data.putExtra(EXTRA_SELECT_LINKMAN, contact.getUsr_uri());
			data.putExtra(EXTRA_NAME, contact.getName());
			data.putExtra(EXTRA_REQUEST_CODE, requestCode);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		String uri = contact.getUsr_uri();
		// Clicking a row toggles it. An id is removed at its position, so picking it again puts it
		// at the end of the order.
		if (selection.contains(uri)) {
			selection.remove(uri);
			contact.setChecked(false);
		} else {
			selection.add(uri);
			contact.setChecked(true);
		}
		// The adapter holds the same ContactInfo objects and reads selection in getView, so a
		// refresh is all the row needs.
		adapter.notifyDataSetChanged();
		showSelectionCount();
	}

	/**
	 * The button is also updated in single mode, where it is hidden.
	 */
	private void showSelectionCount() {
		if (selection.isEmpty()) {
			btnOk.setText(R.string.chatl_address_ok);
			btnOk.setEnabled(false);
		} else {
			btnOk.setText(getString(R.string.chatl_address_ok_count, selection.size()));
			btnOk.setEnabled(true);
		}
	}

	/**
	 * 多选：返回选中的联系人id和名称
	 */
	private void returnSelection() {
		if (selection.isEmpty()) {
			return;
		}
		// The ids go out in the order they were picked.
		ArrayList<String> ids = new ArrayList<String>(selection);
		ArrayList<String> names = new ArrayList<String>();
		for (String uri : ids) {
			String name = "";
			// The name is looked up in the full list, not the filtered one, so contacts hidden by
			// the search are still named. Every selected id survives the pruning in fillContacts,
			// so a match is found.
			for (ContactInfo contact : contacts) {
				if (uri.equals(contact.getUsr_uri())) {
					name = contact.getName();
					break;
				}
			}
			names.add(name);
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_SELECT_LINKMAN, ids);
		data.putStringArrayListExtra(EXTRA_NAMES, names);
		data.putExtra(EXTRA_REQUEST_CODE, requestCode);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 联系人名称后加上专家类型
	 */
	private static String getDisplayName(ContactInfo contact) {
		String name = contact.getName();
		// Type codes follow loadContacts: 0 and unknown values show the plain name.
		switch (contact.getType()) {
		case 1:
			return name + "律师";
		case 2:
			return name + "会计师";
		case 3:
			return name + "保荐人";
		default:
			return name;
		}
	}

	/**
	 * 联系人列表：首字母分组、勾选框、头像、名称
	 */
	private class SelectAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * filter replaces this list, but it holds the same ContactInfo objects as contacts.
		 */
		private List<ContactInfo> list = new ArrayList<ContactInfo>();

		SelectAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void setList(List<ContactInfo> list) {
			this.list = list;
			notifyDataSetChanged();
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
			// The position doubles as the id, so ids change whenever the filter changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_address_book_select_item, parent, false);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.tv_address_select_catalog);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_address_select);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_address_select_avatar);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_address_select_name);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_address_select_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactInfo contact = list.get(position);
			String letter = contact.getSortLetters();
			// 每组第一个显示首字母
			if (position == 0 || !letter.equals(list.get(position - 1).getSortLetters())) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(letter);
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
			}

			boolean member = isMember(contact);
			holder.cbCheck.setVisibility(single ? View.GONE : View.VISIBLE);
			// Whether a row is checked comes from selection and memberIds, not from the contact's
			// own checked flag.
			holder.cbCheck.setChecked(member || selection.contains(contact.getUsr_uri()));
			// Disabling the box does not stop the row click. onContactClick shows the member toast
			// instead.
			holder.cbCheck.setEnabled(!member);
			holder.tvState.setVisibility(member ? View.VISIBLE : View.GONE);
			holder.tvName.setText(getDisplayName(contact));

			// The default avatar is set first, so a recycled row does not show the previous
			// contact's picture while the new one loads.
			holder.ivAvatar.setImageResource(R.drawable.default_avatar);
			Utility.setAvatar(AddressBookSelectActivity.this, contact.getUsr_uri() + ".png",
					holder.ivAvatar, R.drawable.default_avatar);
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tvCatalog;
		CheckBox cbCheck;
		ImageView ivAvatar;
		TextView tvName;
		TextView tvState;
	}
}
