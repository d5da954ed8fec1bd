/*
 * Hosts a VelvaToCircleFeedListFragment in a container, built from intent extras only when "uri"
 * is non-empty. While the activity is resumed, and only if the chat library reports a login, it
 * listens for the chat new-message broadcast. Each broadcast message is handed to MessageUtil, and
 * the fragment is asked to reload its notice. The notice is also reloaded on every resume. A
 * REQUEST_WRITE result with RESULT_OK makes the fragment refresh.
 */
package com.velvato.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.data.CircleNotice;
import com.velvato.usr.R;
import com.velvato.usr.hx.GStoneChatLib;
import com.velvato.usr.utils.MessageUtil;

/**
 * 绿石圈列表
 * 
 */
public class MyVelvaToCircleActivity extends GStoneBaseActivity {
	
	private String uri;
	private String name;
	private String mHeadPath;
	private boolean mIsCertified;
	private VelvaToCircleFeedListFragment mCircleFragment;

	private int fromWhere;
	
	/**
	 * Outer-activity reference used by the inner receiver when it passes a context to MessageUtil.
	 */
	private MyVelvaToCircleActivity mActivity = this;

	CircleNotice circleNotice = null;

	/** 刷新最新朋友圈信息 **/
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this call comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity顶部的标题栏
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_contain_fragment, null);
	}

	@Override
	protected void initView() {
	}
	
	@Override
	protected void initData() {
		uri = getIntent().getStringExtra("uri");
		name = getIntent().getStringExtra("name");
		// -1 when the caller passed no "fromWhere".
		fromWhere = getIntent().getIntExtra("fromWhere", -1);
		mHeadPath = getIntent().getStringExtra("head_path");
		mIsCertified = getIntent().getBooleanExtra("is_certified", false);
		
		// With an empty or missing uri no fragment is created, and the container stays empty.
		if(!TextUtils.isEmpty(uri)) {
			// Reuses a fragment the manager already holds in the container, for example after
			// recreation, so a second copy is not added.
			mCircleFragment = (VelvaToCircleFeedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (mCircleFragment == null) {
				mCircleFragment = VelvaToCircleFeedListFragment.newInstance(2, uri, name, mHeadPath, mIsCertified, fromWhere);
				showContentyView();
			}
		}
	}

	private void showContentyView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			// Any exception from the transaction is printed, and the fragment is then not shown.
			tran.add(R.id.fragment_container, mCircleFragment).show(mCircleFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onLeftCLick() {
		// Closes the screen without calling the base handler.
		finish();
	}
	
	@Override
	protected void onRightClick() {
		super.onRightClick();
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			
			// Without a chat login no receiver is created; receiver stays null, so the unregister
			// step does nothing.
			if(GStoneChatLib.getIsLogined()) {
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
				// The priority orders this receiver against other receivers of the same action
				// when the broadcast is ordered.
				intentFilter.setPriority(10);
				registerReceiver(receiver, intentFilter);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override 
	protected void onResume() { 
		super.onResume(); 
		// Registered on each resume and removed on each pause, so registrations stay paired.
		registerRefreshNewInfoReceiver(); 
		
		if(mCircleFragment != null) {
			mCircleFragment.getCircleNotice();
		}
	} 
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		unregisterRefreshNewInfoReceiver(); 
	} 
	
	private void unregisterRefreshNewInfoReceiver() { 
		try {
			if(receiver != null) {
				unregisterReceiver(receiver);
				// Reset so a later pause without a new registration does not unregister the same
				// receiver twice.
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * 刷新界面的广播接收器
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id; the message itself is fetched from the
			// chat manager.
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// 发出提示
			MessageUtil.handlerNewMessage(mActivity, message);
			
			if(mCircleFragment != null) {
				mCircleFragment.getCircleNotice();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results act, and REQUEST_WRITE is the only request code handled; it reloads the
		// fragment's feed.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case VelvaToCircleFeedListFragment.REQUEST_WRITE:
				mCircleFragment.onRefresh();
				break;
			}
		}
	}
	
	
}
