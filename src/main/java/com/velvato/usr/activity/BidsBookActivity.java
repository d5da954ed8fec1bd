/*
 * Shows one bid on a tender, lets the user confirm it as the winner, and hands a scanned QR code
 * on to a web login. onCreate builds a custom action bar, binds the views in initView, then reads
 * the bidId, time and expertId extras; getTenderTitle and getBidData both depend on those extras.
 * getBidData fills the name, attachment and type fields from the server, and the click handlers
 * and dialogs read them later. confirmBided sets isComfirm and groupId, which unlock the group
 * chat button.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.StringUtil;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class BidsBookActivity extends Activity implements View.OnClickListener {
	// Request codes that tell onActivityResult which launched screen is returning;
	// LOGIN_WEB_REQUEST results reach only the default branch.
	private static final int QR_SCAN_REQUEST = 0x01;
	/** 扫瞄登录Web后台 */
	private static final int LOGIN_WEB_REQUEST = 2;
	// Holds -1 when the intent carries no "bidId" extra, and then neither the title nor the bid
	// details are loaded.
	private int bidId;
	private String title,time;
	private Context context;
	private TextView mTvTitle,mTvDate;
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private TextView mTitleCenter, mTvName,mTvUnit,mTvOffer,mTvPrepay,mTvPayWay,mTvButton;
	// type comes from the "pt" response key; 1 picks the supervised-funds wording in both setData
	// and supervise, and any other value, including 0 when the key is missing, picks direct
	// payment.
	private int type,expertId;
	private String name, attachment;
	private LinearLayout one,two;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_book);
		context=this;
		// The action bar layout must be inflated before initView, because initView looks up the
		// centre title view inside it.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar2, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		actionBarLayout.findViewById(R.id.bt_tenders_title_right)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goQRScanActivity();
					}
				});
		initView();
		// The extras are read after initView but before getTenderTitle, which needs bidId, time
		// and the bound mTvTitle and mTvDate.
		bidId = getIntent().getIntExtra("bidId", -1);
		time=getIntent().getStringExtra("time");
		expertId=getIntent().getIntExtra("expertId", -1);
		getTenderTitle();
		if (bidId != -1) {
			getBidData();
		}
	}

	public void initView() {
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("报价方案");
		mTvTitle=(TextView) findViewById(R.id.tv_bid_book_title);
		mTvName=(TextView) findViewById(R.id.et_bid_book_name);
		mTvName.setOnClickListener(this);
		mTvUnit=(TextView) findViewById(R.id.et_bid_book_unit);
		mTvUnit.setOnClickListener(this);
		mTvOffer=(TextView) findViewById(R.id.et_bid_book_total_price);
		mTvPrepay=(TextView) findViewById(R.id.et_bid_book_prepayment);
		mTvPayWay=(TextView) findViewById(R.id.tv_bid_fund_supervise);
		mTvPayWay.setOnClickListener(this);
		mTvDate=(TextView) findViewById(R.id.tv_bid_book_time1);
		mTvButton=(TextView) findViewById(R.id.tv_bid_book_look);
		mTvButton.setOnClickListener(this);
		one=(LinearLayout) findViewById(R.id.ll_bitdetails_bottom_one);
		one.setOnClickListener(this);
		two=(LinearLayout) findViewById(R.id.ll_bitdetails_bottom_two);
		two.setOnClickListener(this);
	}
	// Copies every extra from the given intent onto a new intent aimed at DocViewerActivity.
	private void goDocViewerActivity(Intent data) {
		Intent intent = new Intent(this, DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_bid_book_name:
			gotoLawyerHome();
			break;
		case R.id.et_bid_book_unit:
			// Passes the trimmed company name shown in the unit field, so it only has content once
			// getBidData has filled that field.
			Util.gotoBaiduWeb(context, mTvUnit.getText().toString().trim());
			break;
		case R.id.tv_bid_fund_supervise:
			supervise(); 
			break;
		case R.id.tv_bid_book_look:
			lookBidScheme();
			break;
		case R.id.ll_bitdetails_bottom_one:
			// isComfirm stays false until confirmBided succeeds, so before that the chat button
			// only shows a toast.
			if (isComfirm) {
				IntentUtils.goGroupChatActivity((Activity) context, String.valueOf(groupId));	
			}else{
				Toast.makeText(context, "请确认中标后再联系他", 0).show();
			}			
			break;
		case R.id.ll_bitdetails_bottom_two:
			comfirm();		
			break;
		default:
			break;
		}
	}
	
	private void lookBidScheme(){
		// Both a null attachment (no response yet) and an empty one count as no document uploaded.
		if (attachment != null && !attachment.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("filename", "投标书.doc");
			intent.putExtra("name" , attachment);
			goDocViewerActivity(intent);	
		}else{
			Toast.makeText(context, "对方没有上传完整报价方案", 0).show();
		}
		
	}
	private void gotoLawyerHome() {
		Intent intent = new Intent(context, MyWorkingRoomActivity.class);
		intent.putExtra("expert_id", expertId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed scan is ignored; any exception from a successful result is caught
		// and printed, so it never reaches the caller.
		if (RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case QR_SCAN_REQUEST:
					// The scanner returns the decoded text in the "result" extra.
					String result = data.getStringExtra("result");
					finishScan(result);
					
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
	}

	// Builds a two-button confirmation dialog that includes the bidder name loaded by getBidData.
	private void comfirm() {
		final View dialogView = View.inflate(this,R.layout.layout_release_policy_dialog2, null);
		TextView title = (TextView) dialogView.findViewById(R.id.tv_general_dialog_title);	
		title.setText("是否确认"+name+"中标？确认后，您将停止接受新的报价方案");
		final TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_release_policy_confirm);
		TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_release_policy_cancel);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogView);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request runs asynchronously, so the dialog closes straight away whether or
				// not the confirmation later succeeds.
				confirmBided();
				
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Shows a one-button info dialog whose text depends on the payment type, run through
	// StringUtil.ToDBC before display.
	private void supervise() {
		View dialogView = View.inflate(this, R.layout.layout_release_policy_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.tv_general_dialog_title);
		if (type==1) {
			title.setText(StringUtil.ToDBC(getResources().getString(R.string.bidbooksupervise)));
		}else{
			title.setText(StringUtil.ToDBC(getResources().getString(R.string.bidbookpay)));
		}
		TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_release_policy_confirm);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(dialogView);
		dialog.show();
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void goQRScanActivity() {
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}

	// Type 3 and the bid id as "value" go with the QR string, so the web login is tied to this
	// bid.
	private void goWebLoginActivity(final String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 3);
		intent.putExtra("value", String.valueOf(bidId));
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	// Posts the scanned string as "si" to the scan-finish endpoint with authorization on; only a
	// successful reply opens the web login screen.
	private void finishScan(final String QRString) {
		try {
			Context context = this;
			String url = Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(context, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}
				@Override
				public void onFailure(int statusCode, String errorDescription) {
					Toast.makeText(BidsBookActivity.this, errorDescription, 0).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Title and date come from the intent only when a bid id was passed and a title exists; the
	// date is set only alongside a title.
	private void getTenderTitle() {
		if (bidId !=-1) {
		   title= getIntent().getStringExtra("title");
		   if (title!=null) {
			   mTvTitle.setText(title);
			   mTvTitle.getPaint().setFakeBoldText(true);
			if (time != null) {
				mTvDate.setText(time);
			}
		}	
	}		
	}
	
	private void getBidData() {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		// With bidId 42 the request goes to ...BidDetail.do?v=1.0.3&bi=42.
		String url = "https://api.example/usr/BidDetail.do?v=1.0.3";
		url+="&bi="+bidId;
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					name=response.optString("bn");
					String unitName=response.optString("cn");
					// optInt returns 0 for a missing key, and the int is widened to float, so an
					// offer of 1200 shows as "1200.0".
					float offer=response.optInt("o");
					float prepay=response.optInt("pp");
					type=response.optInt("pt");
					attachment=response.optString("a");
					// setData has to run after name and type are assigned, because it reads both
					// fields.
					setData(unitName,offer,prepay);
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			},true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}	
	}
	// Writes the fetched values into the form and turns type into a payment-method label.
	private void setData(String unitName, float offer, float prepay) {
		mTvName.setText(name);
		mTvUnit.setText(unitName);
		mTvOffer.setText(String.valueOf(offer));
		mTvPrepay.setText(String.valueOf(prepay));
		String payTyep;
		if (type==1) {
			payTyep="全流程资金监管";
		}else{
			payTyep="直接给付";
		}
		mTvPayWay.setText(payTyep);
  
	}
	private long groupId;
	private boolean isComfirm;
	// Sends the confirmation as an authorized GET with the bid id in the "bi" query parameter.
	private void confirmBided() {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://api.example/usr/ConfirmBid.do?v=1.0.3";
		url+="&bi="+bidId;	
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					isComfirm=true;
					// optLong gives 0 if the response has no "gi" key.
					groupId=json.optLong("gi");
					ToastUtil.toast(getApplicationContext(), "成功中标", "s",R.drawable.dialog_success);
 					// Greying out and disabling the confirm button stops a second confirmation
 					// from this screen.
 					two.setBackgroundColor(getResources().getColor(R.color.light_gray1));
					two.setEnabled(false);	
					// Broadcasts the close request but does not finish this activity, which stays
					// open.
					closeActivity();
				}
				
				@Override
				public void onFailure(int code, String description) {
					
				}
			},true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}	
	}
	// Any receiver registered for the "colse_MyRBAct" action receives this broadcast.
	private void closeActivity(){
		/*发送广播关闭我的需求等页面*/
		Intent mIntent = new Intent("colse_MyRBAct");
		sendBroadcast(mIntent);
	}

}
