/*
 * A vertical form view for withdrawing balance to an Alipay account: it inflates its layout,
 * fetches the remaining daily withdrawal count and the saved accounts from the server, and submits
 * a withdrawal once the user enters the payment password. Construction inflates the layout, then
 * onFinishInflate binds the views before initData attaches text watchers and starts the info
 * request. Every edit runs check, which sets whether the confirm button is enabled. A confirm
 * click checks balance, amount, account format and whether a payment password exists, then goes
 * initDialog, initData(String) and jump. The host must be an Activity whose intent may carry a
 * "money" extra.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.adapter.ActvSearchAdapter;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.MoneyFilter;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.MEditText;
import com.velvato.common.widget.WithDrawPopwindow;
import com.velvato.common.widget.pwd.PaymentCustomDialog;
import com.velvato.usr.R;
import com.velvato.usr.activity.CreatePayPwdActivity;
import com.velvato.usr.activity.WithDrawResultActivity;
import com.velvato.usr.utils.SelectorUtil;
import com.velvato.usr.utils.Tools;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the confirm button and watches text in both input fields, so check runs
 * after every edit.
 */
public class WithDraw extends LinearLayout implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener {
	/**
	 * Preferences key under which saveAlipayAccount stores the last account entered, inside the
	 * file named by SP_NAME_CONFIG.
	 */
	public static final String SP_KEY_ALIPAY_ACCOUNT_ID = "alipay_account_ID";
	public static final String SP_NAME_CONFIG = "config";
	public static final int START_TIP = 3;
	private static final String TAG = WithDraw.class.getSimpleName();
	private TextView ok;
	private Activity mContext;
	private AutoCompleteTextView et_alipay_account;
	/**
	 * 提现金额
	 */
	private EditText et_withdraw_money;
	/**
	 * Field texts captured when confirm is clicked; str_alipay_account is the value
	 * initData(String) sends as the account.
	 */
	String str_alipay_account, str_withdraw_money;
	/**
	 * 余额
	 */
	private String money = "";

	/**
	 * 可用余额
	 */
	private TextView availableBanlanceTv;
	TextView withDrawCountTv;
	
	private String alipay_account;
	private MEditText aliActNameEdit;

	/**
	 * Shared by all three constructors; casting to Activity means a non-Activity context throws
	 * ClassCastException.
	 */
	public void init(Context context) {
		mContext = (Activity) context;
		this.setOrientation(LinearLayout.VERTICAL);
		View.inflate(context, R.layout.with_draw_layout, this);
	}

	public WithDraw(Context context) {
		super(context);
		init(context);
	}

	public WithDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WithDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * initView must bind the views before initData registers listeners on them, so this order
	 * matters.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initData();
	}

	/**
	 * Sets the initial button state, then requests withdrawal info; on a success code "ct" becomes
	 * the remaining count and "al" supplies the saved accounts, after which the dropdowns are
	 * built and check runs again because availCount may now be 0.
	 */
	private void initData() {
		checking();
		ok.setOnClickListener(this);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		String url = Config.getWithDrawInfoUrl();
		Log.e(TAG, "url=" + url);
		try {
			client.get(mContext, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.e(TAG, "json=" + json);
					if (json.optInt("c") == ErrorCode.SUCCESS) {
						availCount = json.optInt("ct");
						// Negative counts are clamped, e.g. a "ct" of -2 becomes 0, which makes
						// check disable the button.
						availCount = availCount <= 0 ? 0 : availCount;
						withDrawCountTv.setText("每笔提现金额不少于50元,本日还可提现"
								+ availCount + "次");
						// New entries are appended to the existing list, which is created here
						// only if it is null.
						if (list == null) {
							list = new ArrayList<String>();
						}
						JSONArray optArray = json.optJSONArray("al");
						if (optArray != null && optArray.length() > 0) {
							for (int i = 0; i < optArray.length(); i++) {
								String alipayStory = optArray.optString(i);
								list.add(alipayStory);
							}
						}
						popInit();
						check();
					}
				}

				// Autocomplete suggestions start after 3 typed characters, and the first saved
				// account is passed to the adapter; the popup is built only outside test mode and
				// only when accounts exist.
				private void popInit() {
					if (list != null && !list.isEmpty()) {
						et_alipay_account.setThreshold(3);
						et_alipay_account.setDropDownBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_light));
						et_alipay_account.setAdapter(new ActvSearchAdapter<String>(
								mContext, R.layout.item, list, list.get(0)));
					}
					if (!isTest) {
						if (list != null && !list.isEmpty()) {
							withDrawPop = new WithDrawPopwindow(mContext);
							withDrawPop.addItems(list);
							withDrawPop
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											withDrawPop.disMiss();
											Object item = parent
													.getItemAtPosition(position);
											// Picking an item fills the account field and puts the
											// cursor at its end.
											if (item != null
													&& item instanceof String) {
												et_alipay_account
														.setText((String) item);
												et_alipay_account
														.setSelection(((String) item)
																.length());
											}
										}
									});
						}
					}
				}

				// Shows the description that ErrorCode maps to the failure code.
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mContext,
							ErrorCode.getErrorCodeDescription(code));
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}

			}, true);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

	}

	// 是否是为了测试
	boolean isTest = false;
	private WithDrawPopwindow withDrawPop;
	int iPopWidth = 0;
	/**
	 * 本日剩余可提现次数
	 */
	int availCount = 3;
	/**
	 * 记录支付宝账号
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * Reads the balance text from the host Activity's "money" extra; input filters limit the
	 * account to 50 and the name to 30, and the amount field uses MoneyFilter.
	 */
	private void initView() {
		ok = (TextView) findViewById(R.id.btn_withdraw_ok);
		et_alipay_account = (AutoCompleteTextView) findViewById(R.id.et_alipay_account);
		et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
		et_alipay_account.setText(alipay_account);
		money = mContext.getIntent().getStringExtra("money");

		availableBanlanceTv = (TextView) findViewById(R.id.tv_availavle_balance);
		withDrawCountTv = (TextView) findViewById(R.id.tv_withdraw_count);
		withDrawCountTv.setSelected(true);
		aliActNameEdit = (MEditText) findViewById(R.id.et_alipay_account_name);
		et_alipay_account.setFilters(new InputFilter[] { new MyInputFilter(50,
				mContext, true, true) });
		aliActNameEdit.setFilters(new InputFilter[] { new MyInputFilter(30,
				mContext, true, true) });
		et_withdraw_money.setFilters(new InputFilter[] { new MoneyFilter() });
		if (!TextUtils.isEmpty(money)) {
			// Drops the last character of the balance before showing it, e.g. "120.50元" is
			// displayed as 120.50.
			String iMoney = money.substring(0, money.length() - 1);
			availableBanlanceTv.setText(Html
					.fromHtml("可用余额: <font color=\"#FF8700\">" + iMoney
							+ "</font>元"));
		}
		ok.setBackgroundDrawable(SelectorUtil.defBg(mContext));
		tipInit();
	}

	/**
	 * Installs the hook the name field invokes through call; it shows a one-button dialog saying
	 * the name is optional, and the isFinishing checks keep it from showing on or dismissing from
	 * a closing Activity.
	 */
	void tipInit() {
		aliActNameEdit.call = new MEditText.ICallBack() {

			@Override
			public void call() {
				final TipsDialog tip = new TipsDialog(mContext);
				if (!mContext.isFinishing()) {
					tip.show();
					tip.tv.setText("姓名信息仅用于辅助校验核对帐号,非必填项");
					tip.btn_cancle.setVisibility(View.GONE);
					tip.line.setVisibility(View.GONE);
					tip.btn_ok.setText("知道了");
					tip.btn_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!mContext.isFinishing() && tip.isShowing()) {
								tip.dismiss();
							}
						}
					});
				}
			}
		};
	}

	private void checking() {
		et_alipay_account.addTextChangedListener(this);
		et_withdraw_money.addTextChangedListener(this);
		check();
	}

	private void check() {
		String actName = et_alipay_account.getText().toString().trim();
		String withDraw = et_withdraw_money.getText().toString().trim();
		if (TextUtils.isEmpty(actName)) {
			ok.setEnabled(false);
		} else if (TextUtils.isEmpty(withDraw)) {
			ok.setEnabled(false);
		} else if (availCount <= 0) {
			ok.setEnabled(false);
		} else {
			ok.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		check();
	}

	/**
	 * Confirm runs its checks in order: balance, empty fields, minimum amount, amount against
	 * balance, account format, and payment password; the first failure shows a toast and stops.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_custom_back:
			str_alipay_account = et_alipay_account.getText().toString();
			mContext.finish();
			break;
		case R.id.btn_withdraw_ok:
			double parseDouble = 0.0;
			if (!TextUtils.isEmpty(money)) {
				try {
					// If money has no "元", tempMoney stays empty, parsing throws, and parseDouble
					// becomes ERROR, which skips the amount-versus-balance check below.
					String tempMoney = "";
					if (money.contains("元")) {
						tempMoney = money.replace("元", "");
					}
					parseDouble = Double.parseDouble(tempMoney);
					LogUtil.e(TAG, "&PARSE_DOUBLE=" + parseDouble);
					// A balance under 50 ends the click before the fields are read.
					if (parseDouble < WITHDRAW_MIN_MONEY) {
						ToastUtils.makeText(mContext, "余额不足");
						break;
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
					parseDouble = ERROR;
				}
			}

			str_alipay_account = et_alipay_account.getText().toString()
					.trim();

			str_withdraw_money = et_withdraw_money.getText().toString().trim();
			// The account is stored before any validation, so rejected input is saved too.
			saveAlipayAccount(str_alipay_account);
			if (str_withdraw_money == null || str_withdraw_money.equals("")
					|| str_alipay_account == null
					|| str_alipay_account.equals("")) {
				ToastUtils.makeText(mContext, "账号或金额，不能为空！");
			} else {
				double inputMoney = Double.parseDouble(str_withdraw_money);
				// With a balance of 120.50, an input of 40 gets the minimum message and 130 gets
				// 余额不足; 60 passes.
				if (inputMoney < WITHDRAW_MIN_MONEY) {
					ToastUtils.makeText(mContext, "每次提现不少于"
							+ WITHDRAW_MIN_MONEY + "元");
					break;
				} else if (parseDouble != ERROR && inputMoney > parseDouble) {
					ToastUtils.makeText(mContext, "余额不足");
					break;
				}
				boolean pass = false;

				// The account passes if it matches either the email pattern or the phone pattern.
				if (checkEmail(str_alipay_account)) {
					pass = true;
				}
				if (checkPhoTel(str_alipay_account)) {
					pass = true;
				}
				if (!pass) {
					ToastUtils.makeText(mContext, "账号不合法(请输入邮箱或手机号)");
					break;
				}
				if (AppContext.getCurrentUser().getPayPwd() == 0) // 0代表没有设置支付密码
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("您还未创建支付密码,马上去创建");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(mContext,
											CreatePayPwdActivity.class);
									mContext.startActivity(intent);
								}

							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					break;
				}
				// Reassigned without trim, so surrounding spaces are sent with the request.
				str_alipay_account = et_alipay_account.getText().toString();
				initDialog();
			}
			break;
		}

	}

	/**
	 * 最小提现金额
	 */
	private int WITHDRAW_MIN_MONEY = 50;

	/**
	 * Marks an unparseable balance; because the check uses !=, only this exact value turns off the
	 * balance comparison.
	 */
	private double ERROR = -1.111;

	/**
	 * Nothing is posted until the user confirms the password dialog, whose onOK passes the entered
	 * text to initData(String).
	 */
	private void initDialog() {
		final PaymentCustomDialog customDialog = new PaymentCustomDialog(
				mContext, R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);
		PaymentCustomDialog.InputDialogListener inputDialogListener = new PaymentCustomDialog.InputDialogListener() {

			@Override
			public void onOK(String text) {
				initData(text);
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * Posts the account as "ap", the amount as a float under "a" and the encrypted password under
	 * "p"; the amount is read again from the field at send time, or forced to 0.01 in test mode.
	 */
	private void initData(String payPwd) {
		String url = Config.getWithDrawUrl();
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		params.put("ap", str_alipay_account);
		String withDrawMoney = et_withdraw_money.getText().toString().trim();
		if (isTest) {
			withDrawMoney = "0.01";
		}
		params.put("a", Float.parseFloat(withDrawMoney));
		params.put("p", Utility.encripher(payPwd));
		try {
			client.post(mContext, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Any success callback opens the result screen; the JSON content is not
					// checked here.
					jump();
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mContext,
							ErrorCode.getErrorCodeDescription(code),
							Toast.LENGTH_LONG);
				}
			}, true);
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * Passes both field texts as "account" and "balance" to WithDrawResultActivity through
	 * Tools.activityJump.
	 */
	private void jump() {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		String account = et_alipay_account.getText().toString();
		String balance = et_withdraw_money.getText().toString();
		LogUtil.e("JULY", "&account=" + account + "\nbalance=" + balance);
		maps.put("account", account);
		maps.put("balance", balance);
		Tools.activityJump(mContext, WithDrawResultActivity.class, true, maps);
	}

	/**
	 * 记录上次提现的支付宝账号
	 * 
	 * @param str_alipay_account
	 */
	void saveAlipayAccount(String str_alipay_account) {
		// Writes synchronously with commit and does nothing when mContext is null.
		SharedPreferences sp = null;
		if (mContext != null) {
			sp = mContext.getSharedPreferences(SP_NAME_CONFIG,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SP_KEY_ALIPAY_ACCOUNT_ID, str_alipay_account);
			editor.commit();
		}
	}

	/**
	 * EMAIL REGEX
	 */
	private static final String EMAIL_REGEX = "[a-zA-Z0-9]+([-._+][a-zA-Z0-9]+)*[@][a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*";

	public boolean checkEmail(String email) {
		if (email.matches(EMAIL_REGEX)) {
			return true;
		}
		return false;
	}

	/**
	 * 校验手机或电话号码
	 * 
	 * @param cellphone
	 * @return
	 */
	public boolean checkPhoTel(String cellphone) {
		// matches() tests the whole string: 11 digits such as 13800000000, a 7–8 digit local
		// number, 3-4-4 dashed digits, or a 3–4 digit area code plus number such as 010-12345678,
		// optionally with a 1–4 digit extension.
		String regex = "(\\d{11})|^((\\d{3})-(\\d{4})-(\\d{4})|(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(cellphone);
		return m.matches();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the saved-account popup under the account field on gaining focus, only if popInit
		// built it.
		if (hasFocus) {
			if (withDrawPop != null) {
				withDrawPop.shoAsDropDown(et_alipay_account);
			}
		}
	}
}
