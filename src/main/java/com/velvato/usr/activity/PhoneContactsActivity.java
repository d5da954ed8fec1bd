/*
 * Loads the phone's numbers once in onCreate and shows them immediately as unregistered. It then
 * fires two independent requests: one marks contacts as registered with their user uri and type,
 * the other collects friend uris. Each reply calls buildList, which recomputes friend flags from
 * friendUris and regroups everything from the contacts list, so the replies may arrive in either
 * order. The mode is fixed by how the page was started. With a calling activity, it shows a
 * checkable list of registered contacts and returns the choice; otherwise it shows a sectioned
 * list that opens ContactsOperationActivity.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ContactSelectionAdapter;
import com.velvato.usr.adapter.PhoneContactAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.content.PhonebookMgr;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.ActionBarUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机通讯录
 * 
 * 读取手机里的手机号码，向服务器查询哪些号码已注册（Config.getQueryByPhoneNum，t=2）、哪些已是好友
 * （Config.URL_BUDDYLIST）。
 * <ul>
 * <li>浏览（添加朋友页打开）：分"已注册用户"和"邀请加入"两组显示，点一行打开联系人页，在那里加好友、删好友或短信邀请。</li>
 * <li>选择（用startActivityForResult打开，如招标页"转发"）：只列出已注册的联系人，
 * 勾选后点"确定"，以RESULT_OK返回"selectLinkman"（所选联系人的用户uri列表，ArrayList&lt;String&gt;）和
 * "selectPhones"（对应的手机号列表）。</li>
 * </ul>
 * 服务器结果回来之前先按本地通讯录显示（都算未注册）。需要READ_CONTACTS权限，没有权限时列表为空。
 */
public class PhoneContactsActivity extends Activity {

	private static final String TAG = "PhoneContactsActivity";

	/** 返回的所选用户uri列表 */
	public static final String RESULT_SELECT_LINKMAN = "selectLinkman";
	/** 返回的所选手机号列表 */
	public static final String RESULT_SELECT_PHONES = "selectPhones";

	/**
	 * Request code for ContactsOperationActivity, checked in onActivityResult.
	 */
	private static final int CONTACTSOPERATIONCODE = 1;

	private boolean selectMode;
	private PinnedSectionListView pListView;
	private ListView lvSelect;
	private TextView tvEmpty;
	private Button btnOk;

	/** 本地通讯录（每个号码一条） */
	private final ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/** 所有本地号码，传给联系人页 */
	private final ArrayList<String> localPhoneList = new ArrayList<String>();
	/** 浏览模式显示的列表（含分组标题） */
	private final ArrayList<ContactInfo> showList = new ArrayList<ContactInfo>();
	/** 选择模式显示的列表（已注册的联系人） */
	private final ArrayList<ContactInfo> selectList = new ArrayList<ContactInfo>();
	/** 好友的uri，null表示还没取到 */
	private Set<String> friendUris = null;
	/** 是否已取到注册信息（选择模式在此之前不提示列表为空） */
	private boolean registeredLoaded = false;

	private PhoneContactAdapter phoneContactAdapter;
	private ContactSelectionAdapter selectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);
		// getCallingActivity is non-null only when started with startActivityForResult, which is
		// what turns on select mode.
		selectMode = getCallingActivity() != null;
		ActionBarUtil.setCustomBar(this, getText(selectMode ? R.string.acct_phone_contacts_select_title : R.string.acct_phone_contacts_title), null);
		initView();
		loadLocalContacts();
		// Built before any request, so the local numbers appear at once and an empty phonebook
		// shows the empty text.
		buildList();
		// With no local numbers, neither request is sent, so registeredLoaded and friendUris keep
		// their initial values.
		if (!contacts.isEmpty()) {
			validatePhone();
			loadFriendList();
		}
	}

	private void initView() {
		pListView = (PinnedSectionListView) findViewById(R.id.phone_contacts_psl);
		lvSelect = (ListView) findViewById(R.id.phone_contacts_select_lv);
		tvEmpty = (TextView) findViewById(R.id.phone_contacts_empty_tv);
		btnOk = (Button) findViewById(R.id.phone_contacts_ok_btn);

		if (selectMode) {
			pListView.setVisibility(View.GONE);
			lvSelect.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			selectionAdapter = new ContactSelectionAdapter(this, 0, selectList);
			lvSelect.setAdapter(selectionAdapter);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnSelection();
				}
			});
		} else {
			pListView.setVisibility(View.VISIBLE);
			lvSelect.setVisibility(View.GONE);
			btnOk.setVisibility(View.GONE);
			phoneContactAdapter = new PhoneContactAdapter(this, showList);
			pListView.setAdapter(phoneContactAdapter);
			pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ContactInfo info = phoneContactAdapter.getCurrentItem(position);
					// 分组标题不响应
					if (info.getItemType() == 0) {
						gotoContactsOperationActivity(info);
					}
				}
			});
		}
	}

	/**
	 * 读取本地通讯录：同一号码只留一条，去掉自己的号码
	 */
	private void loadLocalContacts() {
		ArrayList<ContactInfo> all = new ArrayList<ContactInfo>();
		try {
			// PhonebookMgr fills all; an exception leaves whatever was added so far, possibly
			// nothing.
			PhonebookMgr.getPhonebookMobile(this, all);
		} catch (Exception e) {
			// 没有读取通讯录的权限等
			Log.w(TAG, "read contacts failed", e);
		}
		String myPhone = null;
		AppUser user = AppContext.getCurrentUser();
		if (user != null) {
			myPhone = user.getPn();
		}
		CharacterParser parser = CharacterParser.getInstance();
		Set<String> seen = new HashSet<String>();
		for (ContactInfo info : all) {
			String phone = info.getPhoneNumber();
			// The first entry for a number wins, and the user's own number (getPn) is dropped so
			// it can't be invited or selected.
			if (phone == null || seen.contains(phone) || phone.equals(myPhone)) {
				continue;
			}
			seen.add(phone);
			info.setItemType(0);
			info.setRegistered(false);
			info.setInFriendList(false);
			// The letter is the first character of the converted name, upper-cased. If it isn't
			// A–Z (for example "1"), or the conversion is empty, it becomes "#".
			String letter = parser.converterToPinYin(info.getName()).length() > 0 ? parser
					.converterToPinYin(info.getName()).substring(0, 1).toUpperCase() : "#";
			info.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			contacts.add(info);
			localPhoneList.add(phone);
		}
		Collections.sort(contacts, new PinyinComparatorForAddressBook());
	}

	/**
	 * 查询哪些号码已注册：返回s数组，每项p为号码，u为用户uri（空表示未注册），t为用户类型
	 */
	private void validatePhone() {
		RequestParams params = new RequestParams();
		// Every distinct local number is sent in one request as the JSON array "pl".
		params.put("pl", new JSONArray(localPhoneList));
		params.put("t", Integer.valueOf(2));
		try {
			GStoneHttpClient.create(true).post(this, Config.getQueryByPhoneNum(), params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							JSONArray array = json.optJSONArray("s");
							if (array == null) {
								return;
							}
							Map<String, JSONObject> byPhone = new HashMap<String, JSONObject>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								if (item != null) {
									// Keyed by number, so if the reply repeats a number the last
									// item wins.
									byPhone.put(item.optString("p"), item);
								}
							}
							for (ContactInfo info : contacts) {
								JSONObject item = byPhone.get(info.getPhoneNumber());
								// Contacts absent from the reply keep their current state, which
								// starts as unregistered.
								if (item == null) {
									continue;
								}
								String uri = item.optString("u", "");
								// The type is stored even for unregistered numbers; a missing "t"
								// gives -1.
								info.setType(item.optInt("t", -1));
								if (uri.length() == 0) {
									info.setRegistered(false);
									// An empty "u" clears any uri, so the contact drops out of the
									// registered group.
									info.setUsr_uri(null);
								} else {
									info.setRegistered(true);
									info.setUsr_uri(uri);
								}
							}
							// Set in both callbacks; if the reply lacks "s", nothing changes and
							// the flag stays false.
							registeredLoaded = true;
							buildList();
						}

						@Override
						public void onFailure(int code, String desc) {
							Log.v(TAG, "QueryByMobile failed: " + code + " " + desc);
							registeredLoaded = true;
							buildList();
						}
					}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取好友列表：s数组中r为1或2的是好友
	 */
	private void loadFriendList() {
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		client.setSilence(true);
		try {
			client.get(this, Config.URL_BUDDYLIST, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Set<String> uris = new HashSet<String>();
					JSONArray array = json.optJSONArray("s");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							if (item == null) {
								continue;
							}
							int r = item.optInt("r");
							String uri = item.optString("u", "");
							if ((r == 1 || r == 2) && uri.length() > 0) {
								uris.add(uri);
							}
						}
					}
					// Assigned only on success; after a failure friendUris stays null and
					// buildList marks no one as a friend.
					friendUris = uris;
					buildList();
				}

				@Override
				public void onFailure(int code, String desc) {
					Log.v(TAG, "BuddyList failed: " + code + " " + desc);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按当前的注册、好友信息重建显示的列表
	 */
	private void buildList() {
		ArrayList<ContactInfo> registered = new ArrayList<ContactInfo>();
		ArrayList<ContactInfo> others = new ArrayList<ContactInfo>();
		for (ContactInfo info : contacts) {
			if (info.isRegistered()) {
				// Friend status is recomputed on every rebuild, so a contact whose uri left
				// friendUris loses the mark.
				info.setInFriendList(friendUris != null && friendUris.contains(info.getUsr_uri()));
				registered.add(info);
			} else {
				info.setInFriendList(false);
				others.add(info);
			}
		}

		if (selectMode) {
			selectList.clear();
			selectList.addAll(registered);
			selectionAdapter.notifyDataSetChanged();
			// The empty text appears only once the registration reply has arrived, or when there
			// are no contacts at all. For example, 5 contacts and no reply yet leaves it hidden.
			boolean empty = selectList.isEmpty() && (contacts.isEmpty() || registeredLoaded);
			// With no contacts, the empty text explains the phonebook is empty; otherwise it says
			// none are registered.
			tvEmpty.setText(contacts.isEmpty() ? R.string.acct_phone_contacts_empty
					: R.string.acct_phone_contacts_no_registered);
			tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
			return;
		}

		showList.clear();
		// A header is added only for a non-empty group. For example, 2 registered and 3 other
		// contacts give 7 rows.
		if (!registered.isEmpty()) {
			showList.add(section(getString(R.string.acct_phone_contacts_registered)));
			showList.addAll(registered);
		}
		if (!others.isEmpty()) {
			showList.add(section(getString(R.string.acct_phone_contacts_unregistered)));
			showList.addAll(others);
		}
		phoneContactAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(showList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Header rows carry item type 1 and a title, and have no number or uri.
	 */
	private static ContactInfo section(String title) {
		ContactInfo info = new ContactInfo();
		info.setItemType(1);
		info.setSectionTitle(title);
		return info;
	}

	/**
	 * 返回勾选的已注册联系人
	 */
	private void returnSelection() {
		// getSelection returns phone numbers, which are mapped back to entries in selectList.
		ArrayList<String> phones = selectionAdapter.getSelection();
		ArrayList<String> uris = new ArrayList<String>();
		ArrayList<String> selectedPhones = new ArrayList<String>();
		for (String phone : phones) {
			for (ContactInfo info : selectList) {
				if (phone.equals(info.getPhoneNumber()) && info.getUsr_uri() != null
						&& !uris.contains(info.getUsr_uri())) {
					uris.add(info.getUsr_uri());
					selectedPhones.add(phone);
				}
			}
		}
		// Nothing is returned until at least one registered contact is chosen; the page stays
		// open.
		if (uris.isEmpty()) {
			ToastUtils.makeText(this, getString(R.string.acct_phone_contacts_none_selected));
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(RESULT_SELECT_LINKMAN, uris);
		data.putStringArrayListExtra(RESULT_SELECT_PHONES, selectedPhones);
		setResult(RESULT_OK, data);
		finish();
	}

	private void gotoContactsOperationActivity(ContactInfo info) {
		Intent intent = new Intent(this, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", info);
		// All local numbers go with it, not only the tapped contact's.
		intent.putStringArrayListExtra("localPhoneList", localPhoneList);
		startActivityForResult(intent, CONTACTSOPERATIONCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 联系人页删除好友后返回被删除的uri
		if (requestCode == CONTACTSOPERATIONCODE && resultCode == RESULT_OK && data != null) {
			String uri = data.getStringExtra("uri");
			if (uri != null && friendUris != null) {
				// Only the removed friend is dropped locally, without another buddy request. If
				// friends were never loaded, the result is ignored.
				friendUris.remove(uri);
				buildList();
			}
		}
	}
}
