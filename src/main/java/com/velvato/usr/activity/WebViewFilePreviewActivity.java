/*
 * Shows a document preview from the server name passed in the intent and lets the user save the
 * document to their documents list or open its interpreted version. initData reads the intent
 * extras and starts the preview. Unless this instance already shows the interpreted version, it
 * also asks the server for access, which sets isAccount and may supply the interpreted file name.
 * Each click first refreshes isAccount from AppContext for file types "1" and "2". Users without
 * access get the buy-member dialog instead of the download or interpretation action.
 */
package com.velvato.usr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.gstonechat.widget.DocViewer;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线预览界面<br/><br/>
 */
public class WebViewFilePreviewActivity extends GStoneBaseActivity {
	
	private String TAG = "WebViewFilePreviewActivity";
	private WebViewFilePreviewActivity mActivity = this;
	private DocViewer mDocViewer;
	private TextView mDownloadTv;
	private TextView mUnscrambleTv;
	private TextView mContinuePreviewTv;
	private RelativeLayout mSuccessDownloadRl;
	private TextView mMyDocumentTv;
	private String mOssName;
	private String mFileName;
	private String mFileNameUnscramble;
	private String mFileType;
	private String mOssNameUnscramble = "";
	private int mShowType = 0;
	/**
	 * True when this instance was started from the interpretation button to show the interpreted
	 * version. The button then reads "原文" and finishes this instance, returning to the original
	 * preview beneath it.
	 */
	private boolean mIsUnscramble = false;
	private boolean mIsCreateGroup = false;
	/**
	 * Access flag. It is first set by the server reply in getLawLibraryAuth, then overwritten in
	 * onClick for file types "1" and "2"; for any other type only the server result applies.
	 */
	private boolean isAccount = false;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this,R.layout.activity_webview_file_preview,null);
	}

	@Override
	protected void initView() {
		setTitle("在线预览");
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.duty_lawyer_icon);
		mDownloadTv = (TextView) findViewById(R.id.activity_webview_file_preview_down_tv);
		mUnscrambleTv = (TextView) findViewById(R.id.activity_webview_file_preview_unscramble_tv);
		mDocViewer = (DocViewer) findViewById(R.id.activity_webview_file_preview_dv);
		mSuccessDownloadRl = (RelativeLayout) findViewById(R.id.activity_webview_file_preview_download_success_rl);
		mContinuePreviewTv = (TextView) findViewById(R.id.activity_webview_file_preview_download_success_continue_preview_tv);
		mMyDocumentTv = (TextView) findViewById(R.id.activity_webview_file_preview_download_success_my_document_tv);
		setListener();
	}

	@Override
	protected void initData() {
		this.mIsUnscramble = getIntent().getBooleanExtra("is_unscramble", false);
		this.mOssName = getIntent().getStringExtra("oss_name");
		this.mFileName = getIntent().getStringExtra("file_name");
		this.mFileNameUnscramble = mFileName + "-解读版";
		this.mFileType = getIntent().getStringExtra("file_type");
		LogUtil.i(TAG, "oss:"+mOssName+"|filename:"+mFileName+"|type:"+mFileType);
		// With no server name nothing is displayed, but the access request below still runs with
		// the null name.
		if(mOssName != null){
			mDocViewer.setCurrentTask(true);
			mDocViewer.displayDocFile(mOssName);
		}
		
		//先获取访问权限
		if(!mIsUnscramble){
			getLawLibraryAuth(mOssName, mFileType);
		}else{
			mUnscrambleTv.setText("原文");
		}
		
		
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mDownloadTv.setOnClickListener(this);
		mUnscrambleTv.setOnClickListener(this);
		mDownloadTv.setOnClickListener(this);
		mContinuePreviewTv.setOnClickListener(this);
		mMyDocumentTv.setOnClickListener(this);
	}

	/**
	 * 将该文件保存进我的文档
	 * @param ossURL 在服务器中的保存名称
	 * @param fileName 该文档的标题
	 */
	private void downloadMyDocument(final String ossURL, final String fileName){
		try{
			String url = "https://api.example/usr/Doc.do?v=2.2.2";
			RequestParams params = new RequestParams();
			params.put("dn", fileName);
			params.put("on", ossURL);
			params.put("dt", mFileType);
			LogUtil.i(TAG, params.toString());
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			// A successful save shows the success overlay; while it stays visible, onClick will
			// not send another save.
			client.post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					mSuccessDownloadRl.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取解读版文件的名字
	 */
	public void getUnscrambleName(String originOSS){
		try{
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.setEnableAuthorization(true);
			String url = Config.getUnscrambleFileName()+"&dnm="+originOSS;
			client.get(mActivity, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.i(TAG, "json:"+json.toString());
					try{
						int code = json.optInt("c");
						// Only code 1000 with a "udnm" key stores the name. The user must click
						// again to open it, because this call does not open the interpreted
						// version itself.
						if(code == 1000){
							if(json.has("udnm")){
								mOssNameUnscramble = json.optString("udnm");
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mActivity, "udnm"+ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
			}, false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取法库权限
	 */
	private void getLawLibraryAuth(final String oss, String type){
		String url = Config.getLawLibraryAuthUrl(oss, type);
		GStoneHttpClient client;
		try {
			client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					int code = json.optInt("c");
					// Code 1000 grants access and may prefill the interpreted name from "uon", so
					// the first interpretation click can open it directly.
					if (code == 1000) {
						isAccount = true;
						if(json.has("uon")){
							mOssNameUnscramble = json.optString("uon");
						}
					}
				}
				
				@Override
				public void onFailure(int code, String description) {
					// 1016 marks no access without a message; every other failure code shows its
					// description.
					if(code == 1016){
						isAccount = false;
					}else{
						Toast.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 跳转律师服务包
	 */
	private void gotoLawServicePackageActivity(){
		Intent intent = new Intent(this, LawServicePackageActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转365账户界面
	 */
	private void gotoAccount365Activity() {
		Intent accountInent = new Intent(mActivity, Account365Activity.class);
		// File type "2" (company) maps to service type 7 and "1" (personal) to 8; any other or
		// empty type starts the screen without the extra.
		if(!TextUtils.isEmpty(mFileType)){
			//企业服务
			if(mFileType.equals("2")){
				accountInent.putExtra("service_type_365", 7);
			}else if(mFileType.equals("1")){	//个人服务
				accountInent.putExtra("service_type_365", 8);
			}
		}
		mActivity.startActivity(accountInent);
	}
	
	/**
	 * 请求服务器创建聊天群组并进入聊天界面
	 * @param hostUri 发起群组的人
	 * @param hisUri 对方, 可为空
	 * @param request_type 群组类型
	 */
	public void createChatGroup(String hostUri, String hisUri, final int request_type){
		//避免重复请求
		if(!mIsCreateGroup){
			mIsCreateGroup = true;
			String url = "https://api.example/usr/CreateGroup.do?v=2.2.2";
			RequestParams params = new RequestParams();
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(hostUri);
			// The member list always holds the host and adds the other party only when non-empty,
			// e.g. ["hostUri"] or ["hostUri","hisUri"], sent as JSON under "ml".
			if(!TextUtils.isEmpty(hisUri)){
				uriList.add(hisUri);
			}
			JSONArray jsonArray = new JSONArray(uriList);
			params.put("ml", jsonArray);
			params.put("t", Integer.valueOf(request_type));
			params.setUseJsonStreamer(true);
			Log.v("url", url);
			Log.v("params", params.toString());
			try {
				GStoneHttpClient.create(true).post(mActivity , url, params, new IJSONCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						LogUtil.i(TAG, json.toString());
						// optLong returns 0 when "gi" is missing, so the chat would open with
						// group id "0".
						Long groupId = json.optLong("gi");
						Log.v("groupId", String.valueOf(groupId));
						Intent intent = new Intent(mActivity, ChatActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", String.valueOf(groupId));
						intent.putExtra("title", "小绿");
						mActivity.startActivity(intent);
						mIsCreateGroup = false;
					}

					@Override
					public void onFailure(int code, String description) {
						mIsCreateGroup = false;
						LogUtil.i(TAG, description+code);
					}

					@Override
					public void onFailure() {
						mIsCreateGroup = false;
						super.onFailure();
					}

				}, true);
			} catch (Exception e) {
				mIsCreateGroup = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 展示是否购买会员的对话框
	 */
	private void showBuyMemberDialog(){
		final Dialog dialog = new Dialog(mActivity, R.style.gstone_notitle_dialog);
		dialog.getWindow().setContentView(R.layout.dialog_buy_member);
		TextView goBuyTv = (TextView) dialog.findViewById(R.id.dialog_buy_member_button_tv);
		TextView descTv = (TextView) dialog.findViewById(R.id.dialog_buy_member_desc_tv);
		//添加下划线
		descTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		// The buy button leads to the service package screen; the underlined text only closes the
		// dialog.
		goBuyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gotoLawServicePackageActivity();
			}
		});
		
		descTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Access is read from AppContext on every click, so a membership bought on another screen
		// takes effect without restarting this one.
		if("2".equals(mFileType)){
			isAccount = AppContext.hasCompanyServiceAuthourity();
		}else if("1".equals(mFileType)){
			isAccount = AppContext.hasPersonalServiceAuthourity();
		}
		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_webview_file_preview_down_tv:
			if(isAccount){
				// Saving is skipped while the success overlay is shown; "continue preview" hides
				// it, which allows another save.
				if(mSuccessDownloadRl.getVisibility() == View.GONE){
					//将文档保存到我的文档里
					downloadMyDocument(mOssName, mFileName);
				}
				break;
			}
			showBuyMemberDialog();
			break;
			
		case R.id.activity_webview_file_preview_unscramble_tv:
			if(isAccount){
				if(!mIsUnscramble){
					//获取解读版文件的名字
					if(TextUtils.isEmpty(mOssNameUnscramble)){
						getUnscrambleName(mOssName);
					}else{
						//打开解读版
						Intent unscrambleIntent = new Intent(mActivity, WebViewFilePreviewActivity.class);
						unscrambleIntent.putExtra("is_unscramble", true);
						unscrambleIntent.putExtra("file_name", mFileNameUnscramble);
						unscrambleIntent.putExtra("oss_name", mOssNameUnscramble);
						unscrambleIntent.putExtra("file_type", mFileType);
						mActivity.startActivity(unscrambleIntent);
					}
				}else{
					//原文
					finish();
				}
				break;
			}
			showBuyMemberDialog();
			break;
		case R.id.activity_webview_file_preview_download_success_continue_preview_tv:	//继续浏览
			mSuccessDownloadRl.setVisibility(View.GONE);
			break;
		case R.id.activity_webview_file_preview_download_success_my_document_tv:		//查看我的文档
			
			//跳转我的文档界面
			Intent documentIntent = new Intent(mActivity, MyDocumentActivity.class);
			mActivity.startActivity(documentIntent);
			break;
			
			
		default:
			break;
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		// The right title icon opens a client chat through HttpUtility.
		HttpUtility.createClientChat(mActivity);
	}

}
