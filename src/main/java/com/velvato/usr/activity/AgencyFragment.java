/*
 * Shows an expert's two agency-service fee cards and routes taps on them to an info dialog, a chat
 * or a purchase screen. onCreateView reads the expert type, id and name from the arguments before
 * initView, which sets titles and icons by type. The cards get prices, coloured icons and click
 * listeners only when a caller passes a fee list to UpdateConsultationDate, which needs the views
 * to exist. On a tap, type 1 shows a "cannot buy directly" dialog, while type 2 requires login and
 * asks the server whether the service was already bought, then opens chat or BuyServiceActivity.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.data.FeeNameMap;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.PayStyleDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgencyFragment extends Fragment implements View.OnClickListener{

	/**
	 * Only 1 and 2 are handled; any other value leaves titles, names and click listeners unset.
	 */
	private int expertType;//专家类型
	private TextView case_agency_tv ;//案件代理谈及到的金额
	private TextView project_agency_tv;//专项代理谈及到的金额
	private ImageView ivCaseAgency,ivProjectAgency;
	private TextView tvTitle1,tvTitle2;
	private TextView tvRender1,tvRender2;
	private TextView tvExplain1,tvExplain2;
	private LinearLayout rlCaseAgency,rlProjectAgency;
	private TextView tvUnit1,tvUnit2;
	private TextView tvFeeLink;
	/**
	 * Stays 0 until UpdateConsultationDate finds a matching fee; this value is sent as the
	 * purchase price.
	 */
	private float feeCaseAgency;
	private float feeProjectAgency;
	private int exp_id;
	/**
	 * Set in initView by expert type and used as the dialog text and purchase service name; null
	 * for other types.
	 */
	private String serviceName1;
	private String serviceName2;
	private String expName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_new_agency, container, false);
		// getArguments() must be non-null and hold these keys; expertType has to be read before
		// initView because initView branches on it.
		expertType=getArguments().getInt("expert_type");
		exp_id=getArguments().getInt("expert_id");
		expName = getArguments().getString("expName");
		initView(view);
		return view;
	}
	
	/**
	 * Each fee whose name matches one of the current type's two names fills that card, and a later
	 * duplicate overwrites an earlier one; e.g. type 2 with a 代理纳税 fee priced 100 sets
	 * feeProjectAgency to 100 and shows it formatted, with the tax icon and per-month unit, on the
	 * second card.
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeList) {
		for (int i = 0; i < feeList.size(); i++) {
			Fee f = feeList.get(i);
			// 律师
			if (expertType == 1) {
				//案件代理
				if (f.getFee_name().equals("案件代理")) {
					feeCaseAgency = f.getPrice();
					String feeCaseA = CurrencyUtils.formatCurrency(getActivity(), feeCaseAgency);
					case_agency_tv.setText(feeCaseA);
					ivCaseAgency.setBackgroundResource(R.drawable.studio_icon_case);
					// The listener is attached only here, so a card stays unclickable until a
					// matching fee arrives.
					rlCaseAgency.setOnClickListener(this);
					tvRender1.setVisibility(View.VISIBLE);
					tvUnit1.setText(R.string.unit_one);
				}
				//专项代理
				if(f.getFee_name().equals("专项代理")){
					feeProjectAgency = f.getPrice();
					String feePro = CurrencyUtils.formatCurrency(getActivity(), feeProjectAgency);
					project_agency_tv.setText(feePro);
					ivProjectAgency.setBackgroundResource(R.drawable.studio_icon_project);
					rlProjectAgency.setOnClickListener(this);
					tvRender2.setVisibility(View.VISIBLE);
					tvUnit2.setText(R.string.unit_one);
				}
			//会计师
			} else if(expertType==2){
				// The type 2 branches leave the render labels alone, so they stay hidden from
				// initView.
				if (f.getFee_name().equals("代理记账")) {
					feeCaseAgency = f.getPrice();
					String feeAcc = CurrencyUtils.formatCurrency(getActivity(),f.getPrice());
					case_agency_tv.setText(feeAcc);
					ivCaseAgency.setBackgroundResource(R.drawable.studio_icon_account);
					rlCaseAgency.setOnClickListener(this);
					tvUnit1.setText(R.string.unit_month);
				}
				if (f.getFee_name().equals("代理纳税")) {
					feeProjectAgency = f.getPrice();
					String feeAgen = CurrencyUtils.formatCurrency(getActivity(),f.getPrice());
					project_agency_tv.setText(feeAgen);
					ivProjectAgency.setBackgroundResource(R.drawable.studio_icon_tax);
					rlProjectAgency.setOnClickListener(this);
					tvUnit2.setText(R.string.unit_month);
				}
			}
		}
	}
	private void initView(View view) {
		case_agency_tv = (TextView) view.findViewById(R.id.et_AgencyCotent);
		project_agency_tv = (TextView) view.findViewById(R.id.et_ProjectCotent);
		ivCaseAgency = (ImageView) view.findViewById(R.id.iv_agency_case_1);
		ivProjectAgency=(ImageView)view.findViewById(R.id.iv_agency_case_2);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_agency_title_1);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_agency_title_2);
		tvRender1=(TextView)view.findViewById(R.id.tv_agency_case_render_1);
		tvRender2=(TextView)view.findViewById(R.id.tv_agency_case_render_2);
		tvExplain1=(TextView)view.findViewById(R.id.tv_agency_case_explain_1);
		tvExplain2=(TextView)view.findViewById(R.id.tv_agency_case_explain_2);
		rlCaseAgency = (LinearLayout) view.findViewById(R.id.lawyer_homepage_case_agency_rl);
		rlProjectAgency = (LinearLayout) view.findViewById(R.id.lawyer_homepage_contract_draft_rl);
		tvUnit1 = (TextView) view.findViewById(R.id.lawyer_homepage_case_agency_unit);
		tvUnit2 = (TextView) view.findViewById(R.id.lawyer_homepage_project_agency_unit);
		tvFeeLink = (TextView) view.findViewById(R.id.fee_standard_link);
		
		// Type 2 starts with gray icons; UpdateConsultationDate swaps in the coloured ones once a
		// price is known.
		if(expertType==2){
			ivCaseAgency.setBackgroundResource(R.drawable.studio_icon_account_gray);
			ivProjectAgency.setBackgroundResource(R.drawable.studio_icon_tax_gray);
			tvTitle1.setText("代理记账");
			serviceName1="代理记账";
			tvTitle2.setText("代理纳税");
			serviceName2="代理纳税";
			tvRender1.setVisibility(View.INVISIBLE);
			tvRender2.setVisibility(View.INVISIBLE);
			tvExplain1.setText("参照当地规定的标准协商议定收费");
			tvExplain2.setText("参照当地规定的标准协商议定收费");
			tvFeeLink.setText((R.string.accountant_fee_standard_link));
		}else if(expertType==1){
			serviceName1="案件代理";
			serviceName2="专项代理";
		}
		// Without LinkMovementMethod, links in the fee-standard text would not respond to taps.
		tvFeeLink.setMovementMethod(LinkMovementMethod.getInstance());
	
		
		// Copies whatever text the amount views hold at this point into the shared static
		// FeeNameMap.hashMap0, keyed by fee name, skipping empty text.
		if(!case_agency_tv.getText().toString().equals("")){
			if(expertType==1)
				FeeNameMap.hashMap0.put("案件代理", case_agency_tv.getText().toString());
			else if(expertType==2)
				FeeNameMap.hashMap0.put("代理记账", case_agency_tv.getText().toString());
		}
		if(!project_agency_tv.getText().toString().equals("")){
			if(expertType==1)
				FeeNameMap.hashMap0.put("专项代理", project_agency_tv.getText().toString());
			else if(expertType==2)
				FeeNameMap.hashMap0.put("代理纳税", project_agency_tv.getText().toString());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lawyer_homepage_case_agency_rl:
			// Lawyers can only read the info dialog; no login or server call is needed.
			if (expertType == 1) {// 如果是律师
				showDialog(serviceName1);
			} else if (expertType == 2) {
				// The login check has to come first because checkServiceOffered reads the current
				// user's id.
				if (!AppContext.isLogined()) {
					Utility.showRequireLoginDialog(getActivity());
				} else {
					// 判断是否已经服务，没有服务付服务，服务了就跳转聊天，本界面是tradeType=11,另一个是12
					checkServiceOffered(serviceName1,feeCaseAgency,11);
				}
			}
			break;
		case R.id.lawyer_homepage_contract_draft_rl:
			if (expertType == 1) {// 如果是律师
				showDialog(serviceName2);
			} else if (expertType == 2) {
				// 判断是否已经服务，没有服务付服务，服务了就跳转聊天，本界面是tradeType=12,另一个是11
				if (!AppContext.isLogined()) {
					Utility.showRequireLoginDialog(getActivity());
				} else {
					checkServiceOffered(serviceName2, feeProjectAgency, 12);
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 点击展示dialog
	 * @param serviecName
	 */
	private void showDialog(String serviecName) {
		// String.valueOf keeps a null name from throwing; it appears as the text "null".
		String content = new StringBuilder(String.valueOf(serviecName)).append("涉及按照具体情况协商收费，此处仅为")
				.append(serviecName).append("最低收费信息，不可直接购买").toString();
		PayStyleDialog mydialog = new PayStyleDialog(getActivity(),
				R.style.PayStyleDialog, content, false);
		mydialog.show();
	}
	/**
	 * 判断是否服务过 
	 * @param feeName 
	 * @param price
	 * @param tradeType 
	 */
	private void checkServiceOffered(final String feeName, final float price, final int tradeType) {
		// Posts "s" = user mid, "d" = "e" plus the expert id (exp_id 42 gives "e42") and "t" = the
		// trade type; both clicks reach one of chat or purchase only through onSuccess.
		String url = Config.getQueryServiceUrl();
		try {
			// 获取客户端
			GStoneHttpClient client = GStoneHttpClient.create(true);
			JSONObject json = new JSONObject();
			json.put("s", AppContext.getCurrentUser().getMid());
			json.put("d", "e" + String.valueOf(exp_id));
			json.put("t", String.valueOf(tradeType));
			
			// 传入参数，获取数据
			client.post(getActivity(), url, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// 如果有s标志进入，没标志则跳到购买
						if (json.has("s")) {
							JSONArray array = json.getJSONArray("s");
							// Any array length other than 1, or a status other than 0, falls
							// through to the purchase screen.
							if (1 == array.length()) {
								int status = array.getJSONObject(0).getInt("s");
								if (status == 0) {
									// 已服务过，跳到聊天界面
									HttpUtility.doChat(getActivity(), AppContext.getCurrentUser().getUid(), exp_id, expName);
									return;
								}
							}
						}
						//未服务过，跳到购买服务界面
						gotoActivity(feeName,price,tradeType);
						
					} catch (Exception e) {
						// A malformed response is only printed, so neither chat nor purchase
						// opens.
						e.printStackTrace();
					}
				}

				// A request failure produces no visible result for the tap.
				@Override
				public void onFailure(int code, String message) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送请购信息，跳转到购买服务界面
	 */
	public void gotoActivity(String feeName,float price,int tradeType) {
		// Every value except tradeType travels as a String.
		Intent it = new Intent(getActivity(), BuyServiceActivity.class);
		it.putExtra("tradeType",tradeType);
		it.putExtra("svcName", feeName);
		it.putExtra("destId", String.valueOf(exp_id));
		it.putExtra("fee", String.valueOf(price));
		// Started through the host activity, so the result comes back to the activity's
		// onActivityResult with BUY_SERVICE_REQUEST, not to this fragment.
		getActivity().startActivityForResult(it, LawyerActivity.BUY_SERVICE_REQUEST); 
	}
}
