/*
 * Shows a card's price and terms, with tappable text spans, a consent checkbox and two buttons.
 * onCreate sets up the action bar, then the views, which also build the description spans and
 * attach the listeners; initData does nothing. The checkbox state is mirrored into isChecked,
 * which the buy button reads. The question button posts a JSON request to create a chat group and,
 * on success, opens that group's chat.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.widget.PayStyleDialog;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GstoneCardActivity extends Activity implements View.OnClickListener{

	private TextView cost;
	private TextView discount;
	private TextView discountDescription;
	private TextView description;
	private CheckBox cb;
	private Button buy;
	private Button has_question;
	/**
	 * Tag for the log lines written by the HTTP callback.
	 */
	private static String TAG = "MyClentFragment";
	/**
	 * Mirrors the checkbox; only the checkbox listener writes it.
	 */
	private boolean isChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gstone_card);
		initActionBar();
		initView();
		initData();
	}
	
	private void initView(){
		
		cost = (TextView) findViewById(R.id.gstone_card_cost);
		discount = (TextView) findViewById(R.id.tv_discount);
		discountDescription = (TextView) findViewById(R.id.discount_description);
		String sWord = getResources().getString(R.string.discount);
		// The resource strings are format patterns; 9 and 9800 fill their single argument.
		String sFinalAge = String.format(sWord, 9);
		discount.setText(sFinalAge);
		String sCardCost = getResources().getString(R.string.year_card_money);
		String sCardCosts = String.format(sCardCost, 9800);
		cost.setText(sCardCosts);
		cb = (CheckBox) findViewById(R.id.gstone_cb);
		buy = (Button) findViewById(R.id.btn_buy_gstone_card);
		has_question = (Button) findViewById(R.id.btn_has_question);
		description = (TextView) findViewById(R.id.gstone_description);
		setDescriptionText();
		setListener();
	}
	
	private void setListener(){
		
		has_question.setOnClickListener(this);
		buy.setOnClickListener(this);
		// Checked gives the buy button the blue background, unchecked gives it the gray one.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				isChecked = checked;
				if(isChecked){
					buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_bg));
				}else{
					buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
				}
			}
		});
	}
	
	private void setDescriptionText(){
		String sDescription = "个案代理,小绿推荐安排合适领域和地域的律师或其组合团队办理,根据案情和收费标准另行委托、协商收费。";
		Spannable wordtoSpan = new SpannableString( sDescription);
		// Characters 0 to 4 get both a color and a click span; EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge out of the span.
		wordtoSpan.setSpan(new ForegroundColorSpan(R.color.yc_text_blue),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				String str = "复杂事项/案件，系指如下任一情况：\n \n1、审阅、起草、签发个案特性化文件、合同、律师函；\n2、涉及专门调研的咨询；\n3、代理诉讼、调解或仲裁；\n4、代理或参与重大谈判；\n5、审阅、起草、建立劳动、知识产权等个性化规章制度；\n6、尽职调查；\n7、投融资；\n8、股票发行、上市；\n9、定制化股份期权方案；\n10、涉外事务；\n11、法制培训；\n12、其他个案特性化的专项法律事务。 ";
				// The text is a numbered list shown in a PayStyleDialog.
				new PayStyleDialog(GstoneCardActivity.this, R.style.PayStyleDialog, str,false).show();
				
			}
		}, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 35 to 39 get the same color plus a click that only shows a toast.
        wordtoSpan.setSpan(new ForegroundColorSpan(R.color.yc_text_blue), 35, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ClickableSpan() {

        	@Override
        	public void onClick(View widget) {
        		ToastUtils.makeText(GstoneCardActivity.this, "点击收费标准", Toast.LENGTH_SHORT);
        	}
        }, 35, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        description.setText(wordtoSpan);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        
        String sDescriptions = "可添加他人共享,依9800元/年/人扣抵余额，享受基础服务;也可用于扣抵个案代理的九折律师费。";
        Spannable des = new SpannableString(sDescriptions);
        // Only colors characters 41 to 43; this text has no click spans.
        des.setSpan(new ForegroundColorSpan(R.color.yc_text_yellow), 41, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        discountDescription.setText(des);
	}

	private void initData(){
		
	}
	
	private void initActionBar() {
		// When there is no action bar the whole custom bar, including the back button and title,
		// is skipped.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// 加载自定义 actionbar
			View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_my_custom, null);
			// The custom layout fills the bar; its back view finishes the activity.
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView centralTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			centralTitle.setText("绿石卡详情");
		}
	}
	
	@Override
	public void onClick(View v) {
		
		new Intent();
		switch (v.getId()) {
			
		case R.id.btn_has_question:
			// Type 4 with only the current user's uri, since hisUri is null.
			createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);
			break;
			
		case R.id.btn_buy_gstone_card:
			
			// An unchecked box only produces a prompt toast.
			if(!isChecked){
				ToastUtils.makeText(getApplicationContext(), "请勾选同意上述说明!", Toast.LENGTH_SHORT);
			}
			
			break;
		}
	}
	
	/**
	 * Builds the member list from hostUri and, when non-empty, hisUri: with only a host, "ml" is
	 * [hostUri]. "t" carries the type.
	 */
	public void createChatGroup(String hostUri, String hisUri,int type){
		String url = "https://chat-server.example/usr/CreateGroup.do?v=2.2.2";
		RequestParams params = new RequestParams();
		ArrayList<String> uriList = new ArrayList<String>();
		uriList.add(hostUri);
		if(!TextUtils.isEmpty(hisUri))
		uriList.add(hisUri);
		JSONArray jsonArray = new JSONArray(uriList);
		params.put("ml", jsonArray);
		params.put("t", type);
		// With the JSON streamer, loopj sends the params as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);
		
		Log.v("url", url);
		Log.v("params", params.toString());
		try {
			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.i(TAG, ""+json.toString());
					// optLong yields 0 when "gi" is missing, and that 0 is still used to open the
					// chat.
					Long groupId = json.optLong("gi");
					Log.v("groupId", String.valueOf(groupId));
					IntentUtils.goGroupChatActivity(GstoneCardActivity.this, String.valueOf(groupId), "小绿", null);
					
				}
				
				@Override
				public void onFailure(int code, String description) {
					LogUtil.i(TAG, description+code);
					
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
