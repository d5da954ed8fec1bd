/*
 * Shows a waiting screen while it polls the server for the payment result of the trade number
 * passed in the "tradeNum" intent extra. Three Timers run on background threads and only post
 * message codes to mHandler, which does the work on the main thread: code 0 animates the dots,
 * code 1 sends one status request and code 2 counts elapsed seconds. A status of 0 shows a success
 * toast and closes the page. Ten seconds without success, or an error reported through
 * onFailure(int), closes the page and opens PaymentRegetResultActivity with the same trade number.
 * onDestroy cancels all three timers.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.usr.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 根据传入的 tradeNum 轮询支付结果
 */

public class PaymentResultWaittingActivity extends GStoneBaseActivity {
	private LinearLayout llWaittingDot;//等待的"...."
	private Timer mTimer = new Timer();//控制点的"...."
	private Timer netTimer = new Timer();//定时查询支付结果
	private Timer countTimer = new Timer();//控制等待的时间
	private String tradeNum;//交易流水号
	/**
	 * Starts at 1000 ms; initData adds 1000 to it before using it as the poll period, so polls run
	 * every 2000 ms.
	 */
	private long requestTime = 1000;
	/**
	 * Seconds counted by code-2 messages; a count of 10 ends polling.
	 */
	private int count;//支付超过默认时间
	private TextView tvSecondDot;//第二个"."


	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_payment_result_waitting, null);
	}

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		setTitle("账户充值");
		llWaittingDot = (LinearLayout) findViewById(R.id.payment_result_waitting_dot_ll);
		tvSecondDot = (TextView) findViewById(R.id.payment_result_waitting_cicle_dot_tv);

		// The first dot appears after 700 ms and another every 200 ms; the handler clears the row
		// after a fourth, so it cycles through one, two and three dots, then empty.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}
		}, 700, 200);

//		二阶动画
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.38f, Animation.RELATIVE_TO_PARENT, 0.38f);
		animation.setRepeatMode(Animation.INFINITE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(3000);
		animation.setFillAfter(true);


		// This rotation turns the dot -360 degrees about its own centre while the other turns it
		// +360 about a point at 0.38 of the parent's size. With equal 3000 ms durations the dot's
		// net turn is zero while it travels round that point.
		RotateAnimation animationSecond = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSecond.setRepeatMode(Animation.INFINITE);
		animationSecond.setRepeatCount(Animation.INFINITE);
		animationSecond.setInterpolator(new LinearInterpolator());
		animationSecond.setDuration(3000);
		animationSecond.setFillAfter(true);


		// false lets each rotation keep its own LinearInterpolator instead of sharing one set by
		// the AnimationSet.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animationSecond);
		animationSet.addAnimation(animation);
		tvSecondDot.startAnimation(animationSet);
		tvSecondDot.getParent();


	}//initView() end

	/**
	 * 轮询超时或查询失败时进入重新获取结果的页面
	 */
	private void gotoPaymentRegetResultActivity() {
		// Passes the same trade number on so the next page can query that trade again.
		Intent regetPayResultActivity = new Intent(this, PaymentRegetResultActivity.class);
		regetPayResultActivity.putExtra("tradeNum", tradeNum);
		startActivity(regetPayResultActivity);
	}


	@Override
	protected void initData() {
		// Read here, before the timers start, so every poll message uses this trade number.
		tradeNum = getIntent().getStringExtra("tradeNum");
		/**
		 * 进入这个页面以后每隔2s就去网络获取交易结果
		 */
		netTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 2000, requestTime += 1000);

		/**
		 * 为了控制轮询交易结果的时间（10秒）
		 */
		countTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0://每隔200ms去添加一个"."
					TextView textView = new TextView(PaymentResultWaittingActivity.this);
					textView.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(params);
					textView.setText(".");
					textView.setGravity(Gravity.TOP);
					textView.setTextColor(getResources().getColor(R.color.text_green));
					textView.setTextSize(12f);
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					if (msg.what == 0) {
						llWaittingDot.addView(textView);
						if (llWaittingDot.getChildCount() > 3) {
							// The fourth dot is removed together with the others in the same call,
							// so at most three are ever drawn.
							llWaittingDot.removeAllViewsInLayout();
						}
					}
					break;
				case 1:
					// Each poll is a separate request, and a new one starts every 2 s whether or
					// not the last has answered.
					getPaymentResult(tradeNum);
					break;
				case 2:
					count++;
					if (count > 9) {//超过10秒仍无结果
						// Both timers are cancelled before leaving, so no further poll or tick is
						// posted while the page switches to the retry page.
						countTimer.cancel();
						netTimer.cancel();
						finish();
						gotoPaymentRegetResultActivity();
					}
					break;
			}
		}
	};

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 根据交易的tradeNum去网络查询到底是否支付成功
	 *
	 * @param tradeNum
	 */
	private void getPaymentResult(String tradeNum) {
		String url = Config.getTradeStatusUrl(tradeNum);

		NetHttpClient.create(true).get(this, url, new JSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// Any status other than 0, or a reply without "s", leaves the timers running so
				// the next poll asks again.
				if (json.has("s")) {
					int paymentResult = json.optInt("s");
					if (paymentResult == 0) {//服务器给出的结果为0表示支付成功
						// Only the poll timer stops here; countTimer and mTimer are cancelled in
						// onDestroy once finish takes effect.
						netTimer.cancel();
						tvSecondDot.getAnimation().cancel();
						Toast.makeText(getApplicationContext(),"支付成功",Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}

			@Override
			public void onFailure(int code, String description) {
				// Shows the code and message but keeps polling; the 10-second limit still applies.
				Toast.makeText(getApplicationContext(), code + ": " + description, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int err) {
				super.onFailure(err);
				// As on the timeout: both timers stop and this page closes before the retry page opens.
				countTimer.cancel();
				netTimer.cancel();
				finish();
				gotoPaymentRegetResultActivity();
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the timer threads from posting to mHandler after the page is gone,
		// whichever path closed it.
		netTimer.cancel();
		countTimer.cancel();
        mTimer.cancel();
	}
}// class end
