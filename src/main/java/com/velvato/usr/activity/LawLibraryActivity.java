/*
 * Shows the law library page from Config in a WebView with zoom and wide-viewport fitting, plus a
 * button that opens a group chat. The button posts a group-creation request, and the group id in
 * the reply is passed to ChatActivity. The back key goes through page history first, while the
 * toolbar button closes the screen at once.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.UiUtils;
import com.velvato.usr.R;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawLibraryActivity extends GStoneBaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private Button btn;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_law_library, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		super.initView();
		setLeftDrawable(R.drawable.back);
		webView = (WebView) findViewById(R.id.law_library_web_view);
		btn = (Button) findViewById(R.id.law_library_btn);
		btn.setOnClickListener(this);

		Drawable normalBgDrawable = UiUtils.makeShapDrawable(this,
				R.color.law_library_btn, null, null, R.dimen.corner_radius);

		Drawable pressedBgDrawable = UiUtils.makeShapDrawable(this,
				R.color.law_library_btn_pressed, null, null,
				R.dimen.corner_radius);

		btn.setBackgroundDrawable(UiUtils.makeStateListDrawable(normalBgDrawable,
				pressedBgDrawable));
		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even if stale, and the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
		// the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		String url = Config.getLawlibraryUrl();
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// Keeps every followed link inside this WebView rather than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		setTitle("法律文库");
	}

	/*
	 * 接管back按钮
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean handled = false;
		// Only the back key with page history is consumed; other keys, and back on the first page,
		// go to the default handling.
		if (keyCoder == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCoder, event);
		}
		return handled;
	}

	@Override
	protected void onLeftCLick() {
		// The toolbar back button ignores page history and closes the screen directly.
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.law_library_btn:
			// Passes type 4 and no second member, so the group is requested with only the current
			// user.
			createChatGroup(AppContext.getCurrentUser().getUri(), null, 4); 
			break;

		}
	}
	
	public void createChatGroup(String hostUri, String hisUri, int type) {
		String url = "https://service.example/usr/CreateGroup.do?v=2.2.2";
		RequestParams params = new RequestParams();
		ArrayList<String> list = new ArrayList<String>();
		list.add(hostUri);
		// The second member is added only when non-empty, so the list holds one or two URIs.
		if (!TextUtils.isEmpty(hisUri))
			list.add(hisUri);
		JSONArray jsonArray = new JSONArray(list);

		params.put("ml", jsonArray);
		params.put("t", Integer.valueOf(type));
		// Sends the parameters as a JSON body, with ml as an array of member URIs and t as the
		// number.
		params.setUseJsonStreamer(true);
		Log.v("url", url);
		Log.v("params", params.toString());
		try {
			GStoneHttpClient.create(true).post(this, url, params,new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					// optLong yields 0 when gi is missing, and that 0 is still passed on as the
					// group id.
					Long groupId = response.optLong("gi");
					Log.v("groupId", String.valueOf(groupId));
					Intent intent = new Intent(LawLibraryActivity.this, ChatActivity.class);
					// CLEAR_TOP reuses an existing ChatActivity in the task and closes the screens
					// above it; the group id is passed as a string.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", String.valueOf(groupId));
					intent.putExtra("title", "小绿");
					startActivity(intent);
				}
				
				@Override
				public void onFailure(int errorCode, String errorDescription) {
					
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
