/*
 * Shows the prices of three consultation services for one expert and starts the service the user
 * picks. onCreateView looks up the views and reads the expert id, type and name from the fragment
 * arguments. UpdateConsultationDate, called afterwards with the fee list, fills the price rows,
 * keeps each raw price in a field, and makes clickable only the rows that have a fee. When a
 * logged-in user clicks a row, the server is asked whether a service record already exists. If it
 * does, a chat with the expert opens; otherwise BuyServiceActivity is started for a result from
 * the host activity.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultationFragment extends Fragment implements View.OnClickListener {
	 private TextView tv_photoPrice, tv_phonePrice, tv_dialoguePrice;
	 private LinearLayout ll_imgtext_concult, ll_tel_concult, ll_faceToFace_concult;
    private ImageView ivImgConsult, ivTelConsult, ivMeetConsult;
    /**
     * Raw prices for the image-text, phone and meeting services. Each stays 0 until
     * UpdateConsultationDate sees a fee with the matching name.
     */
    private float feeText, feetel, feeconcult;
    private int exp_id, exp_type;
    private String expName;
    private Fee fee;
    private TextView tv_unit_txt,tv_unit_phone,tv_unit_dia;

    public ConsultationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_my_new_consultation, container, false);
        FeeNameData(view);
        return view;
    }
    /**
     * Must run after onCreateView, because it writes to the views that FeeNameData looked up.
     * Names are matched exactly, so a fee with any other name is ignored, and a row with no
     * matching fee never gets a click listener.
     */
    public void UpdateConsultationDate(ArrayList<Fee> feeArrayList) {
    	System.out.println("feeArrayList="+feeArrayList);
    	for(int i=0;i<feeArrayList.size();i++)
    	{
    		fee = feeArrayList.get(i);
    		if(fee.getFee_name().equals("图文咨询"))
    		{
    			feeText = fee.getPrice();
    				 // This local String hides the float field of the same name. The field set
    				 // just above keeps the number that onClick later passes to
    				 // checkServiceOffered.
    				 String feeText = CurrencyUtils.formatCurrency(getActivity(), fee.getPrice());
                        tv_photoPrice.setText(feeText);

                ivImgConsult.setBackgroundResource(R.drawable.studio_icon_graphic);
                ll_imgtext_concult.setOnClickListener(this);
                tv_unit_txt.setText(R.string.unit_one);
    		}
    		
    		if(fee.getFee_name().equals("电话咨询"))
    		{
    			feetel = fee.getPrice();
    			     String feeTel = CurrencyUtils.formatCurrency(getActivity(), fee.getPrice());
                    tv_phonePrice.setText(feeTel);

                ivTelConsult.setBackgroundResource(R.drawable.studio_icon_phone);
                ll_tel_concult.setOnClickListener(this);
                tv_unit_phone.setText(R.string.unit_20minute);
    		}
    		
    		if(fee.getFee_name().equals("会面咨询"))
    		{
    			feeconcult = fee.getPrice();
    				 String feeConcult = CurrencyUtils.formatCurrency(getActivity(), fee.getPrice());
                        tv_dialoguePrice.setText(feeConcult);

                ivMeetConsult.setBackgroundResource(R.drawable.studio_icon_meeting);
                ll_faceToFace_concult.setOnClickListener(this);
    			tv_unit_dia.setText(R.string.unit_hour);
    		}
    		
    	}
    	
    }
    
    private void FeeNameData(View view) {
        tv_photoPrice = (TextView) view.findViewById(R.id.et_photoPrice);
        tv_phonePrice = (TextView) view.findViewById(R.id.et_phonePrice);
        tv_dialoguePrice = (TextView) view.findViewById(R.id.et_dialoguePrice);
        ll_imgtext_concult = (LinearLayout) view.findViewById(R.id.lawyer_homepage_img_text_concult_ll);
        ll_tel_concult = (LinearLayout) view.findViewById(R.id.lawyer_homepage_tel_concult_ll);
        ll_faceToFace_concult = (LinearLayout) view.findViewById(R.id.lawyer_homepage_face_to_face_concult_ll);
        ivImgConsult = (ImageView)view.findViewById(R.id.lhp_img_text_consult_new_iv);
        ivTelConsult = (ImageView)view.findViewById(R.id.lhp_consult_phone_new_iv);
        ivMeetConsult = (ImageView)view.findViewById(R.id.lhp_meet_new_iv);
         tv_unit_txt = (TextView)view.findViewById(R.id.lawyer_homepage_img_text_concult_unit_tv);
        tv_unit_phone = (TextView)view.findViewById(R.id.lawyer_homepage_tel_concult_unit_tv);
        tv_unit_dia = (TextView)view.findViewById(R.id.lawyer_homepage_face_to_face_concult_unit_tv);
        // The else-if chain puts at most one entry into the shared map: the first of the three
        // price views whose current text is not empty.
        if(!tv_photoPrice.getText().toString().equals("")){
        	FeeNameMap.hashMap0.put("图文咨询", tv_photoPrice.getText().toString());
        }else if(!tv_phonePrice.getText().toString().equals("")){
        	FeeNameMap.hashMap0.put("电话咨询", tv_phonePrice.getText().toString());
        }else if(!tv_dialoguePrice.getText().toString().equals("")){
        	FeeNameMap.hashMap0.put("会面咨询", tv_dialoguePrice.getText().toString());
        }  

         // getArguments must return a bundle here. Missing int keys read as 0, and a missing name
         // reads as null.
         Bundle bundle = getArguments();
         exp_id = bundle.getInt("expert_id");
         exp_type = bundle.getInt("expert_type");
         expName = bundle.getString("expName");
        }
    interface SavePraminfoListener{
    	public int getExpType();
    	public void OnEditPranminfo();
    	public boolean getIsEditable();
    	public void onFeeChanged(Fee fee);
    }


    @Override
    public void onClick(View v) {
        // Each row passes its service name, its stored price and a trade type (2, 3 or 7) to the
        // server check.
        switch (v.getId()){
			case R.id.lawyer_homepage_img_text_concult_ll:
				// Each service requires a login first; without one, only the login dialog appears.
				if (!AppContext.isLogined()) {
				    Utility.showRequireLoginDialog(getActivity());
				} else {
				    checkServiceOffered("图文咨询", feeText, 2);
				}
				break;
			case R.id.lawyer_homepage_tel_concult_ll:
				if (!AppContext.isLogined()) {
				Utility.showRequireLoginDialog(getActivity());
				} else {
				    checkServiceOffered("电话咨询", feetel, 3);
				}
				break;
			case R.id.lawyer_homepage_face_to_face_concult_ll:
				if (!AppContext.isLogined()) {
				    Utility.showRequireLoginDialog(getActivity());
				} else {
				    checkServiceOffered("会面咨询", feeconcult, 7);
				}
				break;
		}
		 
    }
    
    
    
  //先询问服务器，如不存在服务记录，则跳转到购买服务流程
    private void checkServiceOffered(final String feeName, final float price, final int tradeType){
    	String url = Config.getQueryServiceUrl();
		try {
			GStoneHttpClient httpclient = GStoneHttpClient.create(true);
			final JSONObject params = new JSONObject();
			// Body fields: "s" is the current user's member id, "d" is the expert id prefixed with
			// "e" (expert 15 gives "e15"), and "t" is the trade type as text.
			params.put("s", AppContext.getCurrentUser().getMid());
			params.put("d", "e" + String.valueOf(exp_id));
			params.put("t", String.valueOf(tradeType));
			httpclient.post(getActivity(), url, params,	
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								if (response.has("s")) {
									final JSONArray statuses = response.getJSONArray("s");
									// Only a reply whose "s" array holds exactly one entry with
									// status 0 opens the chat. A missing array, any other length
									// or any other status falls through to the purchase screen.
									if (1 == statuses.length()) {
										int status = statuses.getJSONObject(0).getInt("s");
										if (status == 0) {
											//goto conversation activity
											HttpUtility.doChat(getActivity(), AppContext.getCurrentUser().getUid(), exp_id, expName);
											// Returning here skips the purchase step below.
											return;
										} 
									}
								} 
								gotoActivity(feeName, price, tradeType);
							} catch (Exception e) {
								// A JSON error in the reply opens neither screen.
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int errorCode, String errorDescription) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
	 * 跳转到购买服务
	 * @param svcName
	 * @param fee
	 * @param tradeType
	 */
	public void gotoActivity(String svcName, float fee, int tradeType){
	    Intent intent = new Intent(getActivity(), BuyServiceActivity.class);
	    intent.putExtra("tradeType", tradeType);
	    intent.putExtra("svcName", svcName);
	    intent.putExtra("destId", String.valueOf(exp_id));
	    // The price is sent as text, so 50f arrives as "50.0".
	    intent.putExtra("fee", String.valueOf(fee));
	    // Started from the host activity, so the result is delivered to that activity's
	    // onActivityResult with the request code LawyerActivity.BUY_SERVICE_REQUEST.
	    getActivity().startActivityForResult(intent, LawyerActivity.BUY_SERVICE_REQUEST);
	}
	
}
