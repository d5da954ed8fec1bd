/*
 * Shows the settings screen of a group chat. It fetches the group identified by the "groupId"
 * extra and lays out the members in a four-column grid, where the adapter's last item opens a
 * contact picker to add members. The menu renames the group through an InputDialog whose text
 * comes back via onFragmentResult. It also opens the group files, quits the group, or starts a QR
 * scan whose result is posted to the server before a web login opens. Adding members or renaming
 * goes to the server first and then rebinds the grid or updates the label. On closing, a non-empty
 * group name is returned to the caller.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.FragmentCallback;
import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.UnitUtils;
import com.velvato.common.widget.InputDialog;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.usr.R;
import com.velvato.usr.adapter.MemberAdapter;
import com.velvato.usr.utils.IntentUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMembersActivity extends Activity implements View.OnClickListener, FragmentCallback {

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on QR_SCAN_REQUEST and
	 * PHONECONTACTSREQUEST.
	 */
	private static final int QR_SCAN_REQUEST = 1;
	private static final int LOGIN_WEB_REQUEST = 2;
	private static final int PHONECONTACTSREQUEST = 4;

	private String toChatUser;
	private RelativeLayout layMembers;
	private MemberAdapter adapter;
	/**
	 * Window bounds from SysUtils; only right is read, as the screen width when computing the grid
	 * gap.
	 */
	private Rect scrRect;
	private FrameLayout fl_renameGroup;
	/**
	 * Member array from the latest group-info response; addMember compares each member's "i"
	 * against the picked contacts.
	 */
	private JSONArray members;
	private TextView tvGroupName;
	/**
	 * Holds the name from the server or from the last accepted rename; closeWindow returns it as
	 * the "name" extra.
	 */
	private String groupName;

	private View vReviewContainer;
	private TextView tvExpertName;
	/**
	 * Set together with expertName only when the response has a non-zero "ei" and an "en"; the
	 * review click handler reads both fields.
	 */
	private int eid;
	private String expertName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_members);
		initializeActionBar();
		initView();
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);
		View customView = bar.getCustomView();
		TextView tv = (TextView) customView.findViewById(R.id.action_title);
		tv.setText(R.string.more);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		});

		View actionRight = customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * RESULT_OK and the name are set only for a non-empty name; otherwise finish leaves whatever
	 * result was set before, RESULT_CANCELED by default.
	 */
	private void closeWindow() {
		if (!TextUtils.isEmpty(groupName)) {
			Intent data = new Intent();
			data.putExtra("name", groupName);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private void initView() {
		toChatUser = getIntent().getStringExtra("groupId");

		fl_renameGroup = (FrameLayout) findViewById(R.id.fl_renameGroup);
		layMembers = (RelativeLayout) findViewById(R.id.layMembers);
		View layMenu = findViewById(R.id.layMenu);
		View vRename = layMenu.findViewById(R.id.tvRename);
		vRename.setOnClickListener(this);

		View vFiles = layMenu.findViewById(R.id.tvFiles);
		vFiles.setOnClickListener(this);

		View vWebLogin = layMenu.findViewById(R.id.tvWebLogin);
		vWebLogin.setOnClickListener(this);

		View vQuit = layMenu.findViewById(R.id.btnQuit);
		vQuit.setOnClickListener(this);

		tvGroupName = (TextView) layMenu.findViewById(R.id.tvGroupName);
		scrRect = SysUtils.getWindowRect(this);
		bindGroupMembers();
	}

	/**
	 * Runs when the screen is created and again after members are added, so showMembers has to
	 * handle a grid that is already filled.
	 */
	private void bindGroupMembers() {
		try {
			String url = Config.getGroupInfoUrl(toChatUser);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						showMembers(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorDesc) {
					Toast.makeText(ChatMembersActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMembers(JSONObject json) {
		try {
			if (json.has("ei") && json.getInt("ei") != 0 && json.has("en")) {
				eid = json.getInt("ei");
				expertName = json.getString("en");
				vReviewContainer = findViewById(R.id.reviewContainer);
				tvExpertName = (TextView) vReviewContainer.findViewById(R.id.tvExpert);
				vReviewContainer.setVisibility(View.VISIBLE);
				tvExpertName.setText(json.getString("en"));
				vReviewContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goEvaluateActivity(eid, expertName);
					}
				});
			}

			members = json.getJSONArray("mb");
			// The rename row appears only for more than two members: three members show it, two
			// hide it.
			if (members.length() > 2) {
				fl_renameGroup.setVisibility(View.VISIBLE);
			} else {
				fl_renameGroup.setVisibility(View.GONE);
			}

			groupName = json.optString("gn");
			if (!TextUtils.isEmpty(groupName)) {
				tvGroupName.setText(groupName);
			} else {
				tvGroupName.setText(R.string.unnamed);
			}

			adapter = MemberAdapter.load(this, 0, members);
			int count = adapter.getCount();
			int itemHeight = 0;
			int topMargin = UnitUtils.dip2px(this, 14);
			int leftMargin = UnitUtils.dip2px(this, 20);

			int itemWidth = UnitUtils.dip2px(this, 68);
			// four items per row, spread evenly across the screen width
			int gap = (scrRect.right - (leftMargin * 2) - (itemWidth * 4)) / 3;
			int left = leftMargin;
			int top = topMargin;

			// When the count leaves a single item on the last row (count % 4 == 1, e.g. 5 or 9),
			// the container's padding is cleared.
			if (1 == ((count % 4))) {
				layMembers.setPadding(0, 0, 0, 0);
			}

			for (int i = 0; i < count; i++) {
				View convertView = null;
				// Existing children are passed back as convertView in order, so a rebind updates
				// views in place; only positions past the current child count get new views, which
				// are added below.
				if (layMembers.getChildCount() > i) {
					convertView = layMembers.getChildAt(i);
				}

				View v = adapter.getView(i, convertView, layMembers);
				// The first item's height, measured here if it has not been measured yet, is used
				// for every item, so all rows are the same height.
				if (0 == itemHeight) {
					if (0 == v.getMeasuredHeight()) {
						v.measure(itemWidth, 0);
					}
					itemHeight = v.getMeasuredHeight();
				}
				// The adapter's views must carry RelativeLayout.LayoutParams, because layMembers
				// is a RelativeLayout and items are placed only through left and top margins.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				params.width = itemWidth;
				params.height = itemHeight;
				v.setLayoutParams(params);
				final int position = i;
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The last position, checked against the adapter's count at click time,
						// opens the contact picker; any other position opens that member's profile
						// by getMid.
						if (position == adapter.getCount() - 1) {
							gotoPhoneActivity();
						} else {
							MemberInfo item = adapter.getItem(position);
							IntentUtils.goFriendInfoActivity(ChatMembersActivity.this, item.getMid());
						}
					}
				});

				// After every fourth item the next item wraps to a new row. For example, items 0
				// to 3 share one top, and item 4 starts back at leftMargin, itemHeight + gap
				// lower.
				if (0 == (i + 1) % 4) {
					left = leftMargin;
					top += itemHeight + gap;
				} else {
					left += itemWidth + gap;
				}
				if (null == convertView) {
					layMembers.addView(v);
				}
			}
			// Views left over from an earlier, larger member list are removed so that the grid
			// holds exactly count children.
			if (layMembers.getChildCount() > count) {
				layMembers.removeViews(count, layMembers.getChildCount() - count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRename:
			renameGroup();
			break;
		case R.id.tvFiles:
			goCheckFileActivity();
			break;
		case R.id.tvWebLogin:
			goQRScanActivity();
			break;
		case R.id.btnQuit:
			exitGroup();
			break;
		}

	}

	private void goCheckFileActivity() {
		Intent intent = new Intent(this, GroupDocActivity.class);
		intent.putExtra("groupID", toChatUser);
		startActivity(intent);
	}

	private void goQRScanActivity() {
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}

	/**
	 * Reports "close" = true with RESULT_OK once the user has left the group. This path skips
	 * closeWindow, so no "name" extra goes back.
	 */
	private void goChatGroupActivity() {
		Intent data = new Intent();
		data.putExtra("close", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void goEvaluateActivity(int expertId, String expertName) {
		final Intent intent = new Intent(this, EvaluateActivity.class);
		intent.putExtra("expertId", expertId);
		intent.putExtra("expertName", expertName);
		startActivity(intent);
	}

	/**
	 * The screen closes only after the server confirms; on failure the server's error text is
	 * toasted and the screen stays open.
	 */
	private void exitGroup() {
		try {
			String url = Config.getQuitGroupUrl(toChatUser);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					goChatGroupActivity();
				}

				@Override
				public void onFailure(int errorCode, String errorDesc) {
					Toast.makeText(ChatMembersActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled, and super.onActivityResult is called only for them.
		// A LOGIN_WEB_REQUEST result matches no case.
		if (RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case QR_SCAN_REQUEST:
					finishScan(data.getStringExtra("result"));
					break;
				case PHONECONTACTSREQUEST:
					addMember(data);
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picked contact ids that already belong to the group are removed, and the rest are posted as
	 * a JSON array "m" with the group id as "i". For example, picking A and B, where B matches a
	 * member's "i", posts only [A]. An empty remainder sends nothing, and a successful post
	 * fetches the grid again.
	 */
	private void addMember(Intent data) {

		List<String> selection = data.getStringArrayListExtra("selectLinkman");
		try {
			final JSONArray arr;
			final List<String> selection1 = selection;
			ArrayList<String> arrString = new ArrayList<String>();
			// skip contacts that are already group members
			for (int i = 0; i < selection1.size(); i++) {
				String uri = selection1.get(i);
				for (int j = 0; j < members.length(); j++) {
					if (uri.equals(members.getJSONObject(j).optString("i"))) {
						arrString.add(uri);
					}
				}
			}
			selection1.removeAll(arrString);
			if (selection1.size() > 0) {
				arr = new JSONArray(selection1);
			} else {
				return;
			}
			String url = Config.getAddMemberUrl();
			RequestParams params = new RequestParams();
			params.put("i", toChatUser);
			params.put("m", arr);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					bindGroupMembers();
				}

				@Override
				public void onFailure(int errorCode, String errorDesc) {
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The scanned string is posted as "si", and goWebLoginActivity runs with the same string only
	 * after the server accepts it. A failure shows a fixed scan-failed message, not the server's
	 * text.
	 */
	private void finishScan(String QRString) {
		try {
			final String QR = QRString;
			String url = com.velvato.usr.config.Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			JSONObject params = new JSONObject();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QR);
				}

				@Override
				public void onFailure(int errorCode, String errorDesc) {
					Toast.makeText(ChatMembersActivity.this, R.string.msg_scan_failed, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the scanned string, type 1 and the group id as extras, and starts with
	 * LOGIN_WEB_REQUEST, whose result onActivityResult does not act on.
	 */
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 1);
		intent.putExtra("value", toChatUser);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	/**
	 * The dialog opens with the current name filled in; onFragmentResult treats request code 1 as
	 * its result and passes the "text" extra on to doRename.
	 */
	private void renameGroup() {
		InputDialog dialog = new InputDialog();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.menu_group_rename));
		args.putString("text", groupName);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "rename");
	}

	/**
	 * The stored name and the label change only after the server accepts the rename, so after a
	 * failure closeWindow still returns the old name.
	 */
	private void doRename(final String newName) {
		try {
			String url = Config.getGroupRenameUrl();
			JSONObject json = new JSONObject();
			json.put("i", toChatUser);
			json.put("n", newName);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, url, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					groupName = newName;
					tvGroupName.setText(newName);
				}

				@Override
				public void onFailure(int errorCode, String errorDesc) {
					Toast.makeText(ChatMembersActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void gotoPhoneActivity() {
		Intent intent = new Intent(this, AddressBookSelectActivity.class);
		startActivityForResult(intent, PHONECONTACTSREQUEST);
	}

	/**
	 * Results other than RESULT_OK, such as a cancelled dialog, are ignored.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		try {
			switch (requestCode) {
			case 1:
				String text = data.getStringExtra("text");
				doRename(text);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Back goes through closeWindow, so the name result is set in the same way as with the
	 * action-bar back button.
	 */
	@Override
	public void onBackPressed() {
		closeWindow();
	}
}
