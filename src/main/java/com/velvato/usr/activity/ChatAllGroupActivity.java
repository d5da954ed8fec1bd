/*
 * Hosts the forward-target fragment in a container and shows it under a "选择会话" title with a back
 * arrow. onCreateView supplies the container layout, and initData attaches a new fragment only if
 * none is already in it. The left button finishes the screen.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.usr.R;
import com.velvato.usr.fragment.ChatAllGroupForwardFragment;

/**
 * 选择会话
 * @Description：选择转发对象Actvitiy
 */
public class ChatAllGroupActivity extends GStoneBaseActivity{
	private ChatAllGroupForwardFragment mChatAllGroupForwardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_contain_fragment, null);
	}

	@Override
	protected void initView() {
		setTitle("选择会话");
		setLeftDrawable(R.drawable.back);
	}

	@Override
	protected void initData() {
		// The fragment is reused if the system restored it, otherwise created here and attached
		// straight away. fragment_container comes from the layout inflated in onCreateView, which
		// must already exist.
		mChatAllGroupForwardFragment = (ChatAllGroupForwardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (mChatAllGroupForwardFragment == null) {
			mChatAllGroupForwardFragment = new ChatAllGroupForwardFragment();
			// Only a newly created fragment is added. A restored one is already attached, and
			// adding it again would fail.
			showContentyView();
		}
	}

	/**
	 * 显示正常页面
	 */
	private void showContentyView() {
		// Any failure of the transaction is printed, and the container is left empty.
		try {
			FragmentTransaction tran =  getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, mChatAllGroupForwardFragment).show(mChatAllGroupForwardFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeftCLick() {
		// The back arrow closes the screen without setting a result.
		finish();
	}
	
	@Override
	protected void onRightClick() {
		super.onRightClick();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
