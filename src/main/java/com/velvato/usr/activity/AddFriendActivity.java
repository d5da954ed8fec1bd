/*
 * Add-friend hub that offers search and phone-contact entry points. It receives the user's current
 * contacts as a serializable "ContactInfo" extra and collects each contact's usr_uri. The URI list
 * goes to the search screen under "friendUriList". The action bar is hidden just before search
 * opens and shown again in onResume when the user comes back.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AddFriendActivity extends Activity implements OnClickListener {
	/**
	 * Replaced in onCreate by the intent extra, which becomes null when the extra is absent.
	 */
	private ArrayList<ContactInfo> friendList=new ArrayList<ContactInfo>();
	/**
	 * Contact URIs in the same order as friendList; empty when no extra was passed.
	 */
	private ArrayList<String> friendUriList=new ArrayList<String>();

	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initActionBar();
		initView();
		// Unchecked cast of the extra; when it is missing, the result is null and the loop below
		// is skipped.
		friendList=(ArrayList<ContactInfo>)getIntent().getSerializableExtra("ContactInfo");
		if(friendList!=null){
			for(int i=0;i<friendList.size();i++){
				friendUriList.add(friendList.get(i).getUsr_uri());
			}
		}
	}

	private void initView() {
		findViewById(R.id.add_friends_search_tv).setOnClickListener(this);
		findViewById(R.id.add_friends_go_phone_contract_tv).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the bar hidden in onClick before the search screen was opened.
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
	}
	
	private void initActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom,
					null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AddFriendActivity.this.finish();
				}
			});
			TextView tvtitle = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			tvtitle.setText("添加朋友");
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is reused and its target set per case; clicks on any other id start nothing.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.add_friends_search_tv:
			// The search screen is shown without this bar; onResume brings the bar back on return.
			if(actionBar.isShowing()){
				actionBar.hide();
			}
			intent.setClass(this, SearchContactActivity.class);
			// Hands the search screen the URIs of the user's existing contacts.
			intent.putStringArrayListExtra("friendUriList", friendUriList);
			startActivity(intent);
			break;
			
		case R.id.add_friends_go_phone_contract_tv:
			intent.setClass(this, PhoneContactsActivity.class);
			startActivity(intent);
			
			break;
		}
	}
	
}
