package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

import org.json.JSONObject;

public class GstoneWebViewActivity extends GStoneBaseActivity {

	private String mTitle;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String TAG = "WebViewTestActivity";
	private String mWebType;
	private TextView mPromptTv;
	private String mLawPersonUrl;
	private String mLawCompanyUrl;
	/**
	 * Holds the whole dispatch URL for types "1" and "2"; it starts as a single space so no real
	 * page URL matches it before the server answers.
	 */
	private String mLawUrlStart = " ";
	/**
	 * Holds the type "3" dispatch URL up to but not including its '?', and also starts as a single
	 * space.
	 */
	private String mLawExaminationUrlStart = " ";
	private String mLawExaminationUrl;
	/**
	 * Set only by onLeftCLick right before finish, so page-finished callbacks that arrive while
	 * closing skip the redraw and the onResume call.
	 */
	private boolean mIsClosed = false;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_gstone_webview, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings({"deprecation"})
	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		// Must be present, because every later equals call dereferences mWebType, and initData
		// relies on initView having stored it.
		mWebType = getIntent().getStringExtra("web_type");
		mPromptTv = (TextView) findViewById(R.id.actiivty_gstone_webview_prompt_tv);
		mWebView = (WebView) findViewById(R.id.activity_gstone_webview_wv);
		mProgressBar = (ProgressBar) findViewById(R.id.activity_gstone_webview_pb);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages and resources are always fetched from the network and never served from the
		// WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true for every URL keeps navigation in this WebView: preview schemes are
			// handled here in code, and any other URL is reloaded in the same view with loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "url:" + url);
				if (url.startsWith("gstone://FilePreview")) {
					LogUtil.i(TAG, "shouldOverrideUrlLoading:" + url);
					//测试数据
					getFileName("@U0@1-1-1_S12453.docx");
				} else if (url.startsWith("gstone://DocPreview")) {
					String allStr = url.substring(url.indexOf("?") + 1);
					String[] strs = allStr.split("&");
					String fileName = "";
					String ossName = "";
					String fileType = "";
					for (int i = 0; i < strs.length; i++) {
						String splitStr = strs[i];
						// Keys are matched by prefix, so any pair whose key starts with "on",
						// "name" or "type" is taken. A pair with no '=' leaves split with one
						// element; the index error is caught and the value stays empty. Only the
						// text between the first and second '=' is kept.
						if (splitStr.startsWith("on")) {
							try {
								ossName = splitStr.split("=")[1];
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (splitStr.startsWith("name")) {
							try {
								fileName = splitStr.split("=")[1];
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (splitStr.startsWith("type")) {
							try {
								fileType = splitStr.split("=")[1];
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					String fileUri = allStr.lastIndexOf("&") >= 0 ? allStr.substring(0, allStr.lastIndexOf("&")) : allStr;
					LogUtil.i(TAG, "shouldOverrideUrlLoading:" + fileUri);
					Intent intent = new Intent();
					// Only the file name is percent-decoded, turning the example's a%20b.docx into
					// "a b.docx"; the oss name and type are passed as they came.
					intent.putExtra("file_name", Uri.decode(fileName));
					intent.putExtra("oss_name", ossName);
					intent.putExtra("file_type", fileType);
					goPreviewActivity(intent);

				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtil.i(TAG, "shouldInterceptRequest:" + url);
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				LogUtil.i(TAG, "onLoadResource:" + url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.i(TAG, "onPageFinished:" + url + " | mLawUrlStart:" + mLawUrlStart + " | mLawExaminationUrlStart:" +
						mLawExaminationUrlStart);
				// Clearing history at the dispatch page, or at a page marked lp=lastpage, leaves
				// canGoBack false there, so the next back press in onLeftCLick finishes the
				// activity instead of returning to earlier pages.
				if (url.startsWith(mLawUrlStart) || url.contains("lp=lastpage")) {
					LogUtil.i(TAG, "onPageFinished2:" + url);
					mWebView.clearHistory();
				}
				// Unless the user has closed the screen, every finished page forces a redraw and
				// calls the activity's own onResume directly.
				if (!mIsClosed) {
					mWebView.invalidate();
					GstoneWebViewActivity.this.onResume();
				}
				// Pages with a type= parameter set the screen title from their title= value, so
				// title=My%20Case becomes "My Case". With no title value, the fixed title for the
				// current web_type is used; a web_type outside "1" to "4" leaves the title
				// unchanged.
				if(url.contains("type=")){
					LogUtil.i(TAG, "onPageFinished3:" + url);
					//跳转类型 title标题   type类型
					String allStr = url.substring(url.indexOf("?") + 1);
					String[] strs = allStr.split("&");
					String title = "";
					for (int i = 0; i < strs.length; i++) {
						String splitStr = strs[i];
						if (splitStr.startsWith("title")) {
							try {
								title = splitStr.split("=")[1];
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					LogUtil.i(TAG, "onPageFinished3 title:" + title);
					if (!TextUtils.isEmpty(title)){
						setTitle(Uri.decode(title));
					}else{
						if (mWebType.equals("1")) {
							setTitle("个人法务");
						}
						if (mWebType.equals("2")) {
							setTitle("企业法务");
						}
						if (mWebType.equals("3")) {
							setTitle("法律体检");
						}
						if (mWebType.equals("4")) {
							setTitle("需求状况统计");
						}
					}

				}
				// Hides the failure prompt whenever any page finishes loading.
				mPromptTv.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.i(TAG, "onPageStarted:" + url + " | mLawUrlStart:" + mLawUrlStart + " | mLawExaminationUrlStart:" +
						mLawExaminationUrlStart);
				// The URL is rewritten when it starts with either stored prefix. The replacement
				// is the stored dispatch URL for the type plus '&and=' and the current time in
				// milliseconds, and that is what gets logged and passed to the superclass
				// callback. Any type other than "1" or "2" takes the examination URL.
				if (url.startsWith(mLawUrlStart) || url.startsWith(mLawExaminationUrlStart)) {
					if (mWebType.equals("1")) {
						url = mLawPersonUrl + "&and=" + System.currentTimeMillis();
					} else if (mWebType.equals("2")) {
						url = mLawCompanyUrl + "&and=" + System.currentTimeMillis();
					} else {
						url = mLawExaminationUrl + "&and=" + System.currentTimeMillis();
					}
				}
				LogUtil.i(TAG, "onPageStarted2:" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows a fixed failure message in the prompt view; onProgressChanged and
				// onPageFinished hide it again.
				mPromptTv.setVisibility(View.VISIBLE);
				mPromptTv.setText("加载网页失败");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each progress update hides the prompt and moves the bar; at 100 the bar is
				// hidden, and nothing in this class shows it again.
				mPromptTv.setVisibility(View.GONE);
				mProgressBar.setProgress(newProgress);
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// The JavaScript dialog callbacks only log the page URL and keep the default
				// WebView behaviour.
				LogUtil.i(TAG, "onJsPrompt:" + url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				LogUtil.i(TAG, "onJsAlert:" + url);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				LogUtil.i(TAG, "onJsBeforeUnload:" + url);
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				LogUtil.i(TAG, "onJsConfirm:" + url);
				return super.onJsConfirm(view, url, message, result);
			}

		});
	}

	@Override
	protected void initData() {
		// url stays empty here; the page address comes only from the dispatch request below.
		String url = "";
		if (mWebType.equals("2")) {
			setTitle("企业法务");
		}
		if (mWebType.equals("1")) {
			setTitle("个人法务");
		}
		if (mWebType.equals("3")) {
			setTitle("法律体检");
		}

		if (mWebType.equals("4")) {
			setTitle("需求状况统计");
		}
		LogUtil.i(TAG, "url:" + url);

		getDispatchUrl();
	}

	public void getDispatchUrl() {
		try {
			// The request carries authorization and appends the type as dt, e.g. dt=3; the
			// callback acts only when field c equals ErrorCode.SUCCESS.
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.setEnableAuthorization(true);
			client.get(GstoneWebViewActivity.this, Config.getDispatchUrl() + "&dt=" + mWebType, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (ErrorCode.SUCCESS == json.optInt("c")) {
							String url = json.optString("url");
							LogUtil.i(TAG, "url:" + url);

							// Type "4" stores no prefix, so both prefix fields keep their
							// single-space value and onPageStarted never rewrites URLs for it.
							if (mWebType.equals("1")) {
								mLawUrlStart = url;
								mLawPersonUrl = url;
							}
							if (mWebType.equals("2")) {
								mLawUrlStart = url;
								mLawCompanyUrl = url;
							}
							if (mWebType.equals("3")) {
								// The prefix is cut at the '?', so a/b?id=5 gives a/b. A URL
								// without '?' throws here; the catch below swallows it and nothing
								// is loaded.
								mLawExaminationUrlStart = url.substring(0, url.indexOf("?"));
								mLawExaminationUrl = url;
							}
							LogUtil.i(TAG, "url:" + url);
							mWebView.loadUrl(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorDescription) {
					// On failure, a toast shows the description mapped from the error code and the
					// page stays unloaded.
					ToastUtils.makeText(GstoneWebViewActivity.this, ErrorCode.getErrorCodeDescription(errorCode), 0);
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getFileName(String displayName) {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.setEnableAuthorization(true);
			// Sends the display name as dnm with authorization; the success handler only logs the
			// reply.
			client.get(GstoneWebViewActivity.this, Config.getUnscrambleFileName() + "&dnm=" + displayName, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.i(TAG, "json:" + json.toString());
					try {
						json.optInt("c");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorDescription) {
					ToastUtils.makeText(GstoneWebViewActivity.this, ErrorCode.getErrorCodeDescription(errorCode), 0);
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goPreviewActivity(Intent data) {
		Intent intent = new Intent(this, WebViewFilePreviewActivity.class);
		intent.putExtras(data);
		this.startActivity(intent);
	}

	@Override
	protected void onLeftCLick() {
		// Back steps through WebView history first; only when there is none is mIsClosed set and
		// the screen finished.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			mIsClosed = true;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same path as the toolbar back button.
		onLeftCLick();
	}
}
