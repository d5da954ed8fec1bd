/*
 * Shows the signed-in user's documents as a server-fetched list, in one of two modes chosen by the
 * "choose" intent extra. In pick mode, tapping a row returns that document's names to the caller
 * and closes. Otherwise, tapping opens a viewer, and a context menu offers rename, forward, upload
 * and delete. The action-bar button starts a QR scan that leads to a web login. Uploads go to file
 * storage first and are then registered with the server, after which the whole list is reloaded.
 * Menu actions keep the chosen row in fields that later dialog and activity-result callbacks read
 * back.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.gstonechat.Constant;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.adapter.DocumentsAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.DocData;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.ExDialog;
import com.velvato.usr.widget.SearchDialog;
import com.velvato.usr.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDocumentActivity extends Activity {
	/**
	 * Page size sent as "c" by bindDocuments; since only page 0 is ever requested here, this caps
	 * the list at 10000 entries.
	 */
	private static int count = 10000;

	/**
	 * Request code for the file explorer, shared by the empty-list upload label and the Upload
	 * menu item, so both end in the same upload path.
	 */
	private static final int REQUEST_EX = 1;

	/**
	 * Menu item ids passed to menu.add and matched again in onContextItemSelected.
	 */
	private static final int FILE_RENAME = 0;
	private static final int FILE_FORWARD = 1;
	private static final int FILE_UPLOAD = 2;
	private static final int FILE_DELETE = 3;

	private static final int DOC = 5;
	/**
	 * Request code for the contact picker opened by forwardDoc; its result starts tansmitDoc.
	 */
	private static final int FORWARD_DOC = 4;
	/**
	 * Also sent to LoginWebActivity as the "type" extra, besides serving as the request code.
	 */
	private static final int LOGIN_WEB_REQUEST = 5;
	private static final int SCAN_QR_REQUEST = 6;

	private ArrayList<String> fileNameList = new ArrayList<String>();
	private ListView lv;
	/**
	 * Document targeted by the last context-menu choice; the rename dialog and delete confirmation
	 * read it later, so onContextItemSelected must run first.
	 */
	DocData data;
	private DocumentsAdapter adapter;
	/**
	 * Adapter index of that document, -1 until a context item is chosen; delete uses it to drop
	 * the row locally.
	 */
	private int position = -1;
	/**
	 * Display name and object name captured on Forward; read when the contact picker returns.
	 */
	private String selectedfileName;
	private String selectedObjectName;
	/**
	 * Used by doForwardDoc: docName holds the object name and filename holds the display name,
	 * despite the field names.
	 */
	private String docName;
	private String filename;
	private ProgressBar circleProgressBar;
	private TextView tv_uploadDoc;
	/**
	 * True in pick mode; set from the launching intent before the action bar and list listeners
	 * are built.
	 */
	private boolean chooseDoc = false;
	TipsDialog tip_dialog;

	/**
	 * Null whenever no receiver is registered, which unregisterRefreshNewInfoReceiver relies on.
	 */
	private RefreshNewInfoBroadcastReceiver receiver;
	private SearchDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydocument);
		// Read before initActionBar because that method hides the scan button in pick mode.
		chooseDoc = getIntent().getBooleanExtra("choose", false);
		initActionBar();
		initSearchDialog();
		lv = (ListView) findViewById(R.id.lv_document);
		// Pick mode: the tapped item's display name and object name go back as "fn" and "on" with
		// RESULT_OK, then the activity finishes.
		if (chooseDoc) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (id >= 0) {
						try {
							DocData item = (DocData) parent
									.getItemAtPosition(position);
							Intent intent = new Intent();
							intent.putExtra("fn",
									item.getDoc_name());
							intent.putExtra("on", item.getObj_name());
							MyDocumentActivity.this.setResult(RESULT_OK, intent);
							MyDocumentActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

		} else {
			// Browse mode uses different extra keys, "filename" and "name", for the same two
			// values when opening the viewer.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (id >= 0) {
						try {
							DocData item = (DocData) parent
									.getItemAtPosition(position);
							Intent intent = new Intent();
							intent.putExtra("filename",
									item.getDoc_name());
							intent.putExtra("name", item.getObj_name());
							goDocViewerActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

		}
		circleProgressBar = (ProgressBar) this
				.findViewById(R.id.circleProgressBar);
		tv_uploadDoc = (TextView) this.findViewById(R.id.tv_uploadDoc);
		// The upload label opens the explorer at /sdcard for any MIME type; the chosen path comes
		// back under REQUEST_EX.
		tv_uploadDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();

				intent.putExtra("explorer_title",
						getString(R.string.dialog_read_from_dir));
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(MyDocumentActivity.this, ExDialog.class);
				startActivityForResult(intent, REQUEST_EX);
			}
		});

		// The list stays empty until bindDocuments' success callback installs a fresh adapter.
		lv.setAdapter(null);

		// The context menu exists only in browse mode, so rename, forward, upload and delete are
		// unreachable while picking.
		if (!chooseDoc)
			lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

					menu.setHeaderTitle("操作");
					menu.add(0, FILE_RENAME, 0, "重命名");
					menu.add(0, FILE_FORWARD, 0, "转发");
					menu.add(0, FILE_UPLOAD, 0, "上传");
					menu.add(0, FILE_DELETE, 0, "删除");
				}
			});
		bindDocuments(0);
		
	}

	/**
	 * Copies every extra of the given intent onto an explicit viewer intent.
	 */
	private void goDocViewerActivity(Intent data) {
		Intent intent = new Intent(this, DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause limits list reloads to while this
		// screen is visible.
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterRefreshNewInfoReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The storage object name is the MD5 of the full local path plus the extension, dot
			// included. For "/sdcard/a/report.pdf" it is the path's hash followed by ".pdf"; a
			// path with no dot gets the bare hash.
			case REQUEST_EX: {
				String fPath = data.getStringExtra("path");// 本地文件路径fPath，文件名
				Uri fileUri = Uri.fromFile(new File(fPath));
				String filename = Utility.getMD5(fPath);
				int dotIndex = fPath.lastIndexOf(".");
				String fileType = dotIndex >= 0 ? fPath.substring(dotIndex) : "";
				try {
					// Each callback switches to the UI thread with runOnUiThread before touching
					// views.
					MyFileStorage.uploadFile(getApplicationContext(), fileUri,
							filename + fileType, new SaveCallback() {

								@Override
								public void onSuccess(final String objectName) {
									Log.v("DocUpload", "OK");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											uploadDoc(objectName, fPath);

										}
									});

								}

								@Override
								public void onFailure(final String objectPath,
										OSSException error) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											circleProgressBar.setVisibility(View.GONE);
											Toast.makeText(getApplicationContext(), "上传失败",
													Toast.LENGTH_SHORT).show();
										}
									});
								}

								@Override
								public void onProgress(String arg0,
										final int arg1, final int arg2) {
									// Integer percentage: 512 of 2048 gives 512*100/2048 = 25.
									int p = arg1 * 100 / arg2;
									final int progress = p;
									MyDocumentActivity.this
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													circleProgressBar.setMax(100);

													circleProgressBar
															.setVisibility(View.VISIBLE);
													circleProgressBar
															.setProgress(progress);
													// The bar is shown on every update and hidden again
													// once it reaches 100.
													if (progress == 100) {
														circleProgressBar
																.setVisibility(View.GONE);
													}
												}
											});
								}

							});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OSSException e) {
					e.printStackTrace();
				}
				break;
			}

			// The scanned text is first posted by finishScan; the web login opens only if that
			// post succeeds.
			case SCAN_QR_REQUEST:
				String QRString = data.getStringExtra("result");
				finishScan(QRString);// QRString是编码成二维码所需的数据
				break;
			// "selectLinkman" carries the chosen contact's uri, which becomes the second group
			// member in tansmitDoc.
			case FORWARD_DOC: {
				String uri = data.getStringExtra("selectLinkman");
				Log.v("fadeback_uri", uri);
				// Uses the names captured when the forward menu item was chosen; the contact's name
				// is the chat's title.
				tansmitDoc(AppContext.getCurrentUser().getMid(), uri,
						data.getStringExtra("name"), selectedObjectName,selectedfileName);
			}

			}
		}
	}

	/**
	 * Passes the QR data, the request code as "type", and the current user's uid converted to a
	 * string.
	 */
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);// QRString是编码成二维码所需的数据
		intent.putExtra("type", LOGIN_WEB_REQUEST);
		// A RESULT_OK from LoginWebActivity comes back under LOGIN_WEB_REQUEST, which
		// onActivityResult leaves unhandled.
		String uid = Integer.toString(AppContext.getCurrentUser().getUid());
		intent.putExtra("value", uid);// value为绑定的用户id，即uid
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	/**
	 * Posts the QR text as "si" with authorization enabled; success opens the web login, and
	 * failure toasts the text for the error code.
	 */
	private void finishScan(final String QRString) {

		try {
			String url = Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();

			client.setEnableAuthorization(true);

			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers an uploaded file: "dn" is the part after the last '/', so "/sdcard/a/report.pdf"
	 * gives "report.pdf", and "on" is the storage object name. On success the whole list is
	 * reloaded instead of a row being inserted.
	 */
	private void uploadDoc(String filename, String filePath) {
		try {
			String url = "https://app.example/usr/Doc.do?v=1.0.3";
			RequestParams params = new RequestParams();
			String name = filePath.substring(filePath.lastIndexOf("/") + 1);
			params.put("dn", name);// 文件名
			params.put("on", filename);// 转为md5的文件名，加上后缀
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						bindDocuments(0);// 刷新页面
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the action bar with a custom layout: left closes the activity, and right opens the
	 * QR scanner, hidden in pick mode.
	 */
	private void initActionBar() {
		// 自定义Actionbar
		ActionBar bar = MyDocumentActivity.this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);
		View customView = bar.getCustomView();
		TextView tv_title = (TextView) customView
				.findViewById(R.id.action_title);
		tv_title.setText(R.string.my_document);
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView actionRight = (ImageView) customView
				.findViewById(R.id.action_right);
		if (chooseDoc)
			actionRight.setVisibility(View.GONE);
		else
			actionRight.setVisibility(View.VISIBLE);
		actionRight.setImageResource(R.drawable.icon_web);// 设置右侧按钮的图标
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MipcaActivityCapture.class);
				startActivityForResult(intent, SCAN_QR_REQUEST);
			}
		});
	}

	/**
	 * Records the menu's row index and item into the shared fields before switching, so later
	 * dialog and result callbacks act on that row. Exceptions are only logged, and the method
	 * always returns the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			this.position = info.position;
			data = (DocData) adapter.getItem(this.position);
			switch (item.getItemId()) {
			case FILE_RENAME: {
				// This local is the same item as the field; the rename dialog's confirm handler
				// reads the field, not this local.
				DocData data = (DocData) adapter.getItem(this.position);
				String oldName = data.getDoc_name();
				showRemarkDialog(oldName);
				break;
			}
			// Captures the names for both forward paths before opening the contact picker.
			case FILE_FORWARD:
				docName = data.getObj_name();
				filename = data.getDoc_name();// doc名
				selectedfileName = data.getDoc_name();
				selectedObjectName = data.getObj_name();
				forwardDoc();
				break;
			case FILE_UPLOAD:
				Intent intent = new Intent();
				intent.putExtra("explorer_title",
						getString(R.string.dialog_read_from_dir));
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(this, ExDialog.class);
				startActivityForResult(intent, REQUEST_EX);
				break;
			// Only shows a confirmation here; the server call happens in itemsOnClick when OK is
			// pressed.
			case FILE_DELETE:
				String str = "是否删除该文件?";
				tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, str,
						true, itemsOnClick);
				tip_dialog.show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onContextItemSelected(item);
	}

	// 重命名
	private void showRemarkDialog(String name) {

		// 用于得到备注名称
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Reuses the delete-dialog layout, revealing its edit box for the new name.
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view
				.findViewById(R.id.et_reMarkName);
		ReMark.setText(name);
		// Selects the text before the last dot so typing replaces the base name but keeps the
		// extension; "report.pdf" selects "report".
		if (name.contains(".")) {
			Selection.setSelection(ReMark.getText(), 0, ReMark.getText()
					.toString().lastIndexOf("."));
		}
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("请为该文件输入新名称");

		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String reMarkName = ReMark.getText().toString();
				// Empty input only raises a toast; the dialog still closes, as AlertDialog buttons
				// dismiss it by default.
				if (reMarkName != null && !reMarkName.equals("")) {
					// The local item is renamed immediately, without waiting for the server;
					// resetName's success redraws the list.
					resetName(data.getDoc_id(), reMarkName);
					data.setDoc_name(reMarkName);
				} else {
					Toast.makeText(getApplicationContext(), "请输入备注名称",
							Toast.LENGTH_SHORT).show();
				}
			}

		}).setNegativeButton("取消", null);

		AlertDialog alertDialog = builder.create();

		// Dialog buttons can be fetched for styling only after show() has built them.
		alertDialog.show();
		// 改变按钮文字颜色
		Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xff43b0e2);
		btpositiv.setTextSize(18.0f);

		Button btnegative = alertDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xff43b0e2);
		btnegative.setTextSize(18.0f);
	}

	/**
	 * Handles the delete confirmation: OK sends the delete and removes the row at position
	 * locally; deleteDoc's success then reloads the list from the server.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				deleteDoc(data.getDoc_id());
				adapter.remove(position);
				tip_dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Pins the search dialog to the top of the window and stretches it to the display width.
	 */
	private void initSearchDialog() {
		dialog = new SearchDialog(this, listener);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_search);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		lp.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Search keywords are only printed; no filtering happens.
	 */
	SearchDialog.OnSearchKeywordsListener listener = new SearchDialog.OnSearchKeywordsListener() {

		@Override
		public void getSeachKeywords(String keywords) {
			System.out.println("----------search----回调-------" + keywords);
		}
	};

	/**
	 * Fetches one page of documents and builds a new adapter from the "s" array, replacing any
	 * previous adapter. Rename and delete therefore always act on the latest list.
	 */
	private void bindDocuments(int page) {
		try {
			String url = "https://app.example/usr/DocList.do?v=1.0.3&p="
					+ page + "&c=" + count;
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray arr = json.getJSONArray("s");
						adapter = new DocumentsAdapter(MyDocumentActivity.this,
								arr);
						// An empty list hides the ListView and shows the upload label, except in
						// pick mode, where both stay hidden.
						if (adapter.getCount() == 0) {
							if(chooseDoc)
								tv_uploadDoc.setVisibility(View.GONE);
							else
							tv_uploadDoc.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							tv_uploadDoc.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}
						lv.setAdapter(adapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(MyDocumentActivity.this,
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends "di" and "dn" as a JSON body. uploadDoc, resetName and deleteDoc post to the same
	 * endpoint and differ only in the parameters they send.
	 */
	private void resetName(int doc_id, String doc_name) {
		try {
			String url = "https://app.example/usr/Doc.do?v=1.0.3";
			RequestParams params = new RequestParams();
			params.put("di", doc_id);// 文件ID
			params.put("dn", doc_name);// 文件名
			params.setUseJsonStreamer(true);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "更改成功！",
								Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(MyDocumentActivity.this,
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only "di"; success reloads the whole list and failure toasts the text for the error
	 * code.
	 */
	private void deleteDoc(int doc_id) {
		try {
			String url = "https://app.example/usr/Doc.do?v=1.0.3";
			RequestParams params = new RequestParams();
			params.put("di", doc_id);// 文件ID
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindDocuments(0);// 刷新页面
					Toast.makeText(getApplicationContext(), "删除成功",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(MyDocumentActivity.this,
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the contact picker with flag 2; the choice comes back under FORWARD_DOC.
	 */
	private void forwardDoc() {
		Intent intent;

		intent = new Intent(this, AddressBookSelectActivity.class);
		intent.putExtra("flag", 2);
		startActivityForResult(intent, FORWARD_DOC);

	}

	/**
	 * Creates a group of type 99 with the two uris as members, sent as JSON. On success it builds
	 * the file message and opens that group's chat titled with the contact's name. Failures are
	 * silently ignored.
	 */
	private void tansmitDoc(String myUri, String hisUri, String name, final String objectName,final String fileName) {
		String url = "https://app.example/usr/CreateGroup.do?v=1.0.3";
		RequestParams params = new RequestParams();
		int groupType = 99;
		params.put("t", Integer.valueOf(groupType));
		ArrayList<String> uriList = new ArrayList<String>();
		uriList.add(myUri);
		uriList.add(hisUri);
		JSONArray uriJsonArray = new JSONArray(uriList);
		params.put("ml", uriJsonArray);
		params.setUseJsonStreamer(true);

		GStoneHttpClient client;
		try {
			client = GStoneHttpClient.create(true);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("json", json.toString());
					// optLong yields 0 when "gi" is absent, so the chat would then open under
					// group id "0".
					long group_id = json.optLong("gi");
					final EMMessage message;
					Log.v("objectName", objectName);
                    Log.v("fileName", fileName);
					
					message = buildMsg(objectName,fileName);
					
					// A null message, meaning an unsupported file type, ends the forward without
					// opening any chat.
					if (message != null)
						IntentUtils.goGroupChatActivity(MyDocumentActivity.this,
								String.valueOf(group_id), name,message);

				}

				@Override
				public void onFailure(int code, String description) {

				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
    /**
     * Chooses a MIME type from the object name's text after its last dot, lowercased. doc, docx,
     * xls, xlsx and ppt all map to "application/msword", and pdf maps to "application/pdf".
     * "a1.PDF" yields application/pdf, while "a1.pptx" or a name with no dot returns null.
     */
    private EMMessage buildMsg(String objectName,String fileName){
    	String mime=null;
		EMMessage message=null;
		
		int index = objectName.lastIndexOf('.'); // 只能是最后一个点
		if (index >= 0) {
			String extension = objectName.substring(index + 1).toLowerCase(Locale.getDefault());
			Log.v("extension", extension);
			if (extension.equals("doc")||extension.equals("docx")||
				extension.equals("xls")||extension.equals("xlsx")||
				extension.equals("ppt")) {
				mime = "application/msword";
			} else if (extension.equals("pdf")) {
				mime = "application/pdf";
			}

			if (mime != null) {

				// A text message whose attributes carry the sender's name, the file type marker,
				// both names and the MIME type; the body shows the display name.
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setAttribute("nm", AppContext
						.getCurrentUser().getName());
				message.setChatType(EMMessage.ChatType.Chat); // 设置为单聊
				message.setAttribute("mt", Constant.EXT_TYPE_FILE);
				message.setAttribute("fn", fileName);
				message.setAttribute("on", objectName); // 设置对象名
				message.setAttribute("mm", mime); // MIME类型
				TextMessageBody body = new TextMessageBody(fileName); // 消息提示
				message.addBody(body);
			} 

		} 
		return message;
    	
    }

	/**
	 * The array holds exactly one entry after put, so the length check always passes. It posts
	 * type 4 with the object name as "ri" and the display name as "d", then opens the returned
	 * group chat.
	 */
	private void doForwardDoc(String selection) {
		try {
			JSONArray arr = new JSONArray();
			arr.put(selection);
			if (arr.length() > 0) {
				String url = Config.getInviteReviewUrl();
				RequestParams params = new RequestParams();
				params.put("t", 4);
				params.put("ri", docName);
				params.put("d", filename);
				params.put("rl", arr);
				GStoneHttpClient client = new GStoneHttpClient();
				client.setEnableAuthorization(true);
				client.post(this, url, params, new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							IntentUtils.goGroupChatActivity(
									MyDocumentActivity.this,
									json.getString("gi"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String description) {

					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every new-message broadcast triggers refreshInfo, which decides whether a reload is needed.
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}

	/**
	 * Registers only when the chat library reports a login; otherwise receiver stays null and the
	 * later unregister does nothing.
	 */
	private void registerRefreshNewInfoReceiver() {
		try {
			if (GStoneChatLib.getIsLogined()) {
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(
						EMChatManager.getInstance()
								.getNewMessageBroadcastAction());
				registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field keeps a second pause from unregistering the same receiver again.
	 */
	private void unregisterRefreshNewInfoReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads the list only when the latest message in the "admin" conversation has an "nt"
	 * attribute equal to DOC_UPDATE. A missing attribute reads as 0, and earlier messages are not
	 * checked.
	 */
	private void refreshInfo() {
		EMConversation conv;
		conv = EMChatManager.getInstance().getConversation(
				"admin");
		if (conv != null) {
			try {
				if (conv.getMsgCount() != 0) {
					EMMessage msg = conv.getLastMessage();
					int nt = msg.getIntAttribute("nt",
							0);
					if (nt == NoticeType.DOC_UPDATE)
						bindDocuments(0);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
