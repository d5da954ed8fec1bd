/*
 * Shows the document-service items on an expert's page, set up from the fragment arguments
 * expert_type, expert_id and expName. initView lays out one item for type 2 or two items for type
 * 1. The prices and click handlers come only later, from UpdateConsultationDate, so the items do
 * nothing until the host calls it. A click on a type 1 item requires login, then asks the server
 * whether the service is already bought. It opens chat for an active service and otherwise opens
 * the purchase screen; a type 2 item only shows an informational dialog.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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

public class DocumentFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout llLine;
	private LinearLayout rlItem1,rlItem2;
	private ImageView ivItem1,ivItem2;
	private TextView tvTitle1,tvExplain1,tvUnit_doc,tvUnit_letter, tvRender;
	private TextView mDraft,mLawyerLetter;
	private TextView tvFeeLink;
	
	/**
	 * Expert id from the arguments, sent as "e"+id in the status query and as destId to the
	 * purchase screen.
	 */
	private int exp_id;
	/**
	 * Prices for the two type 1 items; they stay 0 until UpdateConsultationDate finds the matching
	 * fee names.
	 */
	private float feedraft;
	private float feeconcult;
	
	/**
	 * Fee name matched for the first type 1 item, also used as its key in FeeNameMap.hashMap0.
	 */
	private String serverName_doc = "合同起草/审阅";
	
	private int expertType;
	
	private String expName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_new_document, container, false);
		
		Bundle bundle = getArguments();
		// getInt returns 0 for a missing key, and type 0 matches no branch, so nothing is
		// configured.
		expertType = bundle.getInt("expert_type");
		exp_id = bundle.getInt("expert_id");
		expName = bundle.getString("expName");
		Log.v("expertType_mydocument", String.valueOf(expertType));
		initView(view);
		
		return view;
	}
	
	/**
	 * Needs the views from onCreateView, so it must run after it. Names are matched exactly; if a
	 * fee name repeats, the last one wins. Any expert type other than 1 or 2 leaves the screen
	 * untouched.
	 */
	public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
		for(int i=0; i<feeArrayList.size(); i++) {
    		Fee fee = feeArrayList.get(i);
    		
    		//律师的服务项(合同起草/审阅和律师函)
    		if (expertType == 1) {
    			if(fee.getFee_name().equals(serverName_doc)) {
	    			feedraft = fee.getPrice();
	    			String feeDraft = CurrencyUtils.formatCurrency(getActivity(), feedraft);
	    			mDraft.setText(feeDraft);
	    			ivItem1.setBackgroundResource(R.drawable.studio_icon_contract);
					rlItem1.setOnClickListener(this);
					tvUnit_doc.setText(R.string.unit_one_part);
	    		}
	    		if(fee.getFee_name().equals("律师函")) {
	    			feeconcult = fee.getPrice();
	    			String feeConcult = CurrencyUtils.formatCurrency(getActivity(),feeconcult);
	    			mLawyerLetter.setText(feeConcult);
	    			ivItem2.setBackgroundResource(R.drawable.studio_icon_letter);
					rlItem2.setOnClickListener(this);
					tvUnit_letter.setText(R.string.unit_one_part);
	    		}
    		}
    		//通用机构的业务委托服务项
    		else if (expertType == 2) {
    			if(fee.getFee_name().equals("业务委托")) {
	    			// The price is not stored in a field, because type 2 clicks show a dialog
	    			// instead of buying.
	    			String feeConcult = CurrencyUtils.formatCurrency(getActivity(),fee.getPrice());
	    			mDraft.setText(feeConcult);
	    			ivItem1.setBackgroundResource(R.drawable.studio_icon_entrust);
					rlItem1.setOnClickListener(this);
					tvUnit_doc.setText(R.string.unit_one_part);
					tvRender.setVisibility(View.VISIBLE);
	    		}
    		}
    	}
	}
	
	private void initView(View view) {
		tvRender = (TextView) view.findViewById(R.id.tv_doc_case_render_1);
		// view
		mDraft = (TextView) view.findViewById(R.id.et_Draft);
		mLawyerLetter = (TextView) view.findViewById(R.id.et_LawyerLetter);
		
		llLine = (LinearLayout) view.findViewById(R.id.homepage_Document_consult_line_ll);
		rlItem1 = (LinearLayout) view.findViewById(R.id.homepage_Document_consult_rl1);
		rlItem2 = (LinearLayout) view.findViewById(R.id.homepage_Document_consult_rl2);
		ivItem1 = (ImageView) view.findViewById(R.id.iv_case_document_1);
		ivItem2 = (ImageView) view.findViewById(R.id.iv_case_document_2);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_case_document_1);
		tvExplain1 = (TextView) view.findViewById(R.id.tv_case_document_explain_1);
		
		tvFeeLink = (TextView) view.findViewById(R.id.doc_fee_standard_link);
		
		tvUnit_doc = (TextView) view.findViewById(R.id.lawyer_homepage_contract_draft_unit_tv);
		tvUnit_letter = (TextView) view.findViewById(R.id.lawyer_homepage_lawyer_letter_uint_tv);
		
		// 工作室（通用律所的工作室）
		if (expertType == 2) {
			tvFeeLink.setMovementMethod(LinkMovementMethod.getInstance());
			rlItem2.setVisibility(View.GONE);
			ivItem1.setBackgroundResource(R.drawable.studio_icon_entrust);
			tvTitle1.setText("业务委托");
			tvExplain1.setText("按照照当地规定的标准协商议定收费");
			// Overrides the icon set three lines above, so the gray icon stays until
			// UpdateConsultationDate sets the coloured one.
			ivItem1.setBackgroundResource(R.drawable.studio_icon_entrust_gray);
			llLine.setVisibility(View.GONE);
		} 
		else if(expertType == 1){
			rlItem2.setVisibility(View.VISIBLE);
		}
		
		// Only non-empty price texts are copied into the shared FeeNameMap.hashMap0, keyed by the
		// same fee names UpdateConsultationDate matches.
		if (!mDraft.getText().toString().equals("")) {
			
			if (expertType == 1) {
				FeeNameMap.hashMap0.put(serverName_doc,mDraft.getText().toString());
			} else if(expertType == 2) {
				FeeNameMap.hashMap0.put("业务委托",mDraft.getText().toString());
			}
		}
		
		if((expertType == 1) && (!mLawyerLetter.getText().toString().equals("")))
			FeeNameMap.hashMap0.put("律师函",mLawyerLetter.getText().toString());
		
	}
	
	@Override
	public void onClick(View v) {
		// Item 1 shows the dialog for type 2 and needs login for type 1. Item 2 is shown only for
		// type 1 and always needs login.
		switch(v.getId()) {
		case R.id.homepage_Document_consult_rl1:
			if (expertType == 2) {
				showDialog("业务委托");
				break;
			}
			else if (expertType == 1){
				if(!AppContext.isLogined()){
					Utility.showRequireLoginDialog(getActivity());
					break;
				}
				// Trade type 8 goes with item 1 and 9 with item 2, in both the status query and
				// the purchase intent.
				checkServiceOffered(serverName_doc,feedraft, 8);
			}
			break;
			
		case R.id.homepage_Document_consult_rl2:
			if(!AppContext.isLogined()){
				Utility.showRequireLoginDialog(getActivity());
				return;
			}
			checkServiceOffered("律师函",feeconcult, 9);
			break;
		}
	}
	
	// 查询该服务的状态：状态为0时直接进入聊天，否则跳转到购买服务
	private void checkServiceOffered(final String feeName, final float price, final int tradeType) {
		String url = Config.getQueryServiceUrl();
		
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			
			JSONObject json = new JSONObject();
			json.put("s", AppContext.getCurrentUser().getMid());
			// Destination id is prefixed with "e", so expert 12 is sent as "e12".
			json.put("d", "e" + String.valueOf(exp_id));
			json.put("t", String.valueOf(tradeType));
			client.post(getActivity(), url, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (json.has("s")) {
						JSONArray services = json.getJSONArray("s");
							// Chat opens only for a single-entry list whose status is 0. A missing
							// "s", an empty or longer list, or any other status falls through to
							// purchase.
							if (1 == services.length()) {
								JSONObject service = services.getJSONObject(0);
								int status = service.getInt("s");
								if (status == 0) {
										HttpUtility.doChat(
			                                    getActivity(), 
			                                    AppContext.getCurrentUser().getUid(), 
			                                    exp_id, 
			                                    expName);
									return;
								}
							}
						}
						
						gotoActivity(feeName, price, tradeType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed query does nothing: neither chat nor purchase starts.
				@Override
				public void onFailure(int code, String description) {
					
				}
				
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The price goes as a string, so 150f becomes "150.0". The host activity starts the screen, so
	 * the result arrives in its onActivityResult under LawyerActivity.BUY_SERVICE_REQUEST, not in
	 * this fragment.
	 */
	public void gotoActivity(String feeName, float price, int tradeType){
		Intent intent = new Intent(getActivity(),BuyServiceActivity.class);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("svcName", feeName);
		intent.putExtra("destId", String.valueOf(exp_id));
		// 传入律师的服务费用
		intent.putExtra("fee", String.valueOf(price));
		getActivity().startActivityForResult(intent, LawyerActivity.BUY_SERVICE_REQUEST);
	}
	
	
	private void showDialog(String serviecName) {
		// The service name appears twice in the message, once as the negotiated service and once
		// as the one whose minimum fee is shown.
		String str = serviecName+"涉及按照具体情况协商收费，此处仅为"+serviecName+"最低收费信息，不可直接购买";
		PayStyleDialog dialog = new PayStyleDialog(getActivity(), R.style.PayStyleDialog, str, false);
		dialog.show();
	}
}
