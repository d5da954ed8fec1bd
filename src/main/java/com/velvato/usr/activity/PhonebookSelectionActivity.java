/*
 * Shows the device's phonebook entries as a selectable list and posts the chosen ones to the
 * server as members of a question. onCreate first builds the custom action bar, then reads the
 * question id and fills the list from PhonebookMgr. The plus button calls addMember, which reads
 * the adapter's current selection, so the list must already be bound when it is tapped. A
 * successful post returns RESULT_OK to the launching screen and closes this one.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ContactSelectionAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.content.PhonebookMgr;
import com.velvato.usr.data.ContactInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonebookSelectionActivity extends Activity {

	/**
	 * Parsed from the "questionId" string extra; the value 0 is checked in addMember as meaning no
	 * question.
	 */
	private long questionId;
	private ListView lvContacts;
	private ContactSelectionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook_selection);
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {		
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	bar.setDisplayShowCustomEnabled(true);
    	bar.setCustomView(R.layout.actionbar_gstone);	
    	
    	View custom = bar.getCustomView();
    	((TextView)custom.findViewById(R.id.action_title)).setText(R.string.phonebook);
    	View leftBtn = custom.findViewById(R.id.action_left);
    	leftBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
    	ImageView rightBtn = (ImageView) custom.findViewById(R.id.action_right);
    	rightBtn.setImageResource(R.drawable.plus);
    	rightBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				addMember();
			}
		});
    	rightBtn.setVisibility(View.VISIBLE);
	}
	
	private void initialize(){
		// Long.parseLong throws NumberFormatException when the extra is absent or not numeric, so
		// callers must pass the id as a numeric string.
		questionId = Long.parseLong(getIntent().getStringExtra("questionId"));
		
		lvContacts = (ListView) findViewById(R.id.lvContacts);
		
		bindListView();
	}
	
	private void closeWindow() {
		finish();
	}
	
	private void addMember(){
		if(0 == questionId){			
			finish();
		}
			
		// The adapter holds the checked entries as strings; they are copied in order into the JSON
		// array.
		List<String> selection = adapter.getSelection();
		try{				
			JSONArray arr = new JSONArray();
			for(int i = 0;i < selection.size(); i++){
				arr.put(selection.get(i));
			}
			
			String url = Config.getAddMemberUrl();
			RequestParams params = new RequestParams();
			// "qi" carries the question id and "pnl" the array of selected entries, e.g. two
			// checked contacts give a two-element array.
			params.put("qi", questionId);
			params.put("pnl", arr);
			
			GStoneHttpClient client = new GStoneHttpClient();
			// Authorization is enabled so the post goes out as the signed-in user.
			client.setEnableAuthorization(true);
			client.post(this, url, params, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject rsp) {
					try {
						// RESULT_OK tells the launching activity that members were added before
						// this screen finishes.
						setResult(Activity.RESULT_OK);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorDescription) {
				}
				
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void bindListView(){
		ArrayList<ContactInfo> local = new ArrayList<ContactInfo>();
    	// PhonebookMgr fills the passed list in place rather than returning a new one.
    	PhonebookMgr.getPhonebookMobile(this, local);
    	
    	adapter = new ContactSelectionAdapter(this, 0, local);
		lvContacts.setAdapter(adapter);
	}
	
}
