/*
 * Shows the details and progress of one cash withdrawal and reports its state to the host
 * Activity. onAttach keeps the Activity as listener if it implements OnWithdrawCashStateListener,
 * and onCreateView binds the text views. onActivityCreated reads the trade number from the
 * arguments, then either reports STATE_UNKNOWN at once or starts loadDetail. The server answer
 * goes through showDetail, which fills the views, colours the three steps and passes the state to
 * notifyState.
 */
package com.velvato.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;

import org.json.JSONObject;

/**
 * 提现详情
 * 
 * 参数 "tradeNum"（提现的交易流水号）。向服务器查询这笔交易（交易详情接口），显示金额、账户、申请时间和进度
 * （提交申请、处理中、到账），并把交易状态告诉所在的Activity（OnWithdrawCashStateListener）。
 */
public class WithdrawCashFramgment extends Fragment {

	/** 状态：未知（没有交易号或查询失败） */
	public static final int STATE_UNKNOWN = -1;
	/** 状态：提现成功（已到账） */
	public static final int STATE_SUCCESS = 0;
	/** 状态：处理中 */
	public static final int STATE_PROCESSING = 1;
	/** 状态：提现失败 */
	public static final int STATE_FAILED = 2;
	/** 状态：交易关闭 */
	public static final int STATE_CLOSED = 3;
	/** 状态：已退回余额 */
	public static final int STATE_REFUNDED = 4;

	/**
	 * 提现状态的回调，所在的Activity实现
	 */
	public interface OnWithdrawCashStateListener {
		/**
		 * @param state
		 *            STATE_* 之一
		 */
		void OnWithdrawCashState(int state);
	}

	/**
	 * Null when the Activity does not implement the interface, or after onDetach; notifyState then
	 * reports nothing.
	 */
	private OnWithdrawCashStateListener listener;
	private String tradeNum;

	private TextView tvStepSubmit;
	private TextView tvStepProcess;
	private TextView tvStepResult;
	private TextView tvState;
	private TextView tvAmount;
	private TextView tvAccount;
	private TextView tvTradeNo;
	private TextView tvTime;
	private TextView tvDesc;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnWithdrawCashStateListener) {
			listener = (OnWithdrawCashStateListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a response arriving after detach cannot reach an Activity that is gone.
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_withdraw_cash, container, false);
		tvStepSubmit = (TextView) view.findViewById(R.id.withdraw_cash_step_submit_tv);
		tvStepProcess = (TextView) view.findViewById(R.id.withdraw_cash_step_process_tv);
		tvStepResult = (TextView) view.findViewById(R.id.withdraw_cash_step_result_tv);
		tvState = (TextView) view.findViewById(R.id.withdraw_cash_state_tv);
		tvAmount = (TextView) view.findViewById(R.id.withdraw_cash_amount_tv);
		tvAccount = (TextView) view.findViewById(R.id.withdraw_cash_account_tv);
		tvTradeNo = (TextView) view.findViewById(R.id.withdraw_cash_trade_no_tv);
		tvTime = (TextView) view.findViewById(R.id.withdraw_cash_time_tv);
		tvDesc = (TextView) view.findViewById(R.id.withdraw_cash_desc_tv);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments and an empty or absent "tradeNum" are treated alike: no request is
		// made and the state is reported as unknown.
		tradeNum = args == null ? null : args.getString("tradeNum");
		if (TextUtils.isEmpty(tradeNum)) {
			tvState.setText(getString(R.string.withdraw_cash_no_trade));
			notifyState(STATE_UNKNOWN);
			return;
		}
		tvTradeNo.setText(getString(R.string.withdraw_cash_trade_no_label) + "：" + tradeNum);
		loadDetail();
	}

	/**
	 * 查询提现交易的详情
	 */
	private void loadDetail() {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(getActivity(), Config.getTraeDetailUrl(tradeNum), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The request is asynchronous, so the fragment may have been removed by the
					// time it answers. getString and getResources need an attached fragment, hence
					// the isAdded check in every callback.
					if (!isAdded()) {
						return;
					}
					showDetail(json);
				}

				@Override
				public void onFailure(int code, String desc) {
					if (!isAdded()) {
						return;
					}
					// A business error also shows the description of the server's code as a toast;
					// the network-failure callback below only changes the state text.
					tvState.setText(getString(R.string.withdraw_cash_load_failed));
					ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(code));
					notifyState(STATE_UNKNOWN);
				}

				@Override
				public void onFailure() {
					if (!isAdded()) {
						return;
					}
					tvState.setText(getString(R.string.withdraw_cash_load_failed));
					notifyState(STATE_UNKNOWN);
				}
			}, true);
		} catch (Exception e) {
			// Errors thrown while building or sending the request are only logged, so the screen
			// keeps its initial texts and no state is reported.
			e.printStackTrace();
		}
	}

	/**
	 * f--金额 ap--提现账户 ts--申请时间 s--交易状态 td--说明
	 */
	private void showDetail(JSONObject json) {
		// A response without "s" gives STATE_UNKNOWN. Any value outside 0..4 is turned into
		// STATE_UNKNOWN by the default branch, so the listener only ever sees STATE_* values.
		int state = json.optInt("s", STATE_UNKNOWN);
		// The amount "f" is always shown with two decimals: 12.5 becomes "12.50", and a missing
		// amount shows 0.00.
		tvAmount.setText(getString(R.string.withdraw_cash_amount_label) + "："
				+ String.format("%.2f", json.optDouble("f", 0)) + "元");
		String account = json.optString("ap", "");
		// Both visibility branches are set, so the account line is shown or hidden purely from
		// this response; the description line below works the same way.
		if (TextUtils.isEmpty(account)) {
			tvAccount.setVisibility(View.GONE);
		} else {
			tvAccount.setVisibility(View.VISIBLE);
			tvAccount.setText(getString(R.string.withdraw_cash_account_label) + "：" + account);
		}
		// Without "ts" the time view keeps its previous text. The value is read as a long and
		// passed to Util.ts2Date1 as its decimal string.
		if (json.has("ts")) {
			tvTime.setText(getString(R.string.withdraw_cash_time_label) + "："
					+ Util.ts2Date1(String.valueOf(json.optLong("ts"))));
		}
		String desc = json.optString("td", "");
		if (TextUtils.isEmpty(desc)) {
			tvDesc.setVisibility(View.GONE);
		} else {
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(desc);
		}

		int done = getResources().getColor(R.color.pay_step_done);
		int todo = getResources().getColor(R.color.pay_step_todo);
		int failed = getResources().getColor(R.color.pay_step_failed);
		// A trade number exists, so the submit step is always marked done. The result step's text
		// is reset to its neutral label before the switch, so only success and the failure states
		// replace it.
		tvStepSubmit.setTextColor(done);
		tvStepResult.setText(getString(R.string.withdraw_cash_step_result));
		switch (state) {
		case STATE_SUCCESS:
			tvState.setText(getString(R.string.withdraw_cash_state_success));
			tvStepProcess.setTextColor(done);
			tvStepResult.setTextColor(done);
			tvStepResult.setText(getString(R.string.withdraw_cash_result_success));
			break;
		case STATE_PROCESSING:
			tvState.setText(getString(R.string.withdraw_cash_state_processing));
			tvStepProcess.setTextColor(done);
			tvStepResult.setTextColor(todo);
			break;
		// Failed, closed and refunded all colour the result step as failed and show the same
		// failure text; only the state line tells them apart.
		case STATE_FAILED:
			tvState.setText(getString(R.string.withdraw_cash_state_failed));
			tvStepProcess.setTextColor(done);
			tvStepResult.setTextColor(failed);
			tvStepResult.setText(getString(R.string.withdraw_cash_result_failed));
			break;
		case STATE_CLOSED:
			tvState.setText(getString(R.string.withdraw_cash_state_closed));
			tvStepProcess.setTextColor(done);
			tvStepResult.setTextColor(failed);
			tvStepResult.setText(getString(R.string.withdraw_cash_result_failed));
			break;
		case STATE_REFUNDED:
			tvState.setText(getString(R.string.withdraw_cash_state_refunded));
			tvStepProcess.setTextColor(done);
			tvStepResult.setTextColor(failed);
			tvStepResult.setText(getString(R.string.withdraw_cash_result_failed));
			break;
		default:
			state = STATE_UNKNOWN;
			tvState.setText(getString(R.string.withdraw_cash_state_unknown));
			tvStepProcess.setTextColor(todo);
			tvStepResult.setTextColor(todo);
			break;
		}
		notifyState(state);
	}

	/**
	 * The single exit for reporting a state; it does nothing without a listener.
	 */
	private void notifyState(int state) {
		if (listener != null) {
			listener.OnWithdrawCashState(state);
		}
	}
}
