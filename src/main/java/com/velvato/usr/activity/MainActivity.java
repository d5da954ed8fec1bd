package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.usr.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主页：底部标签切换首页(main_tab 0)与我的(main_tab 3)；通知打开时按其main_tab选中标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 本地已有的群组 */
	public static List<ChatGroupInfo> CHAT_GROUP_LIST = new ArrayList<ChatGroupInfo>();
	/** 本地已有群组的ID */
	public static Set<String> CHAT_GROUP_IDS_SET = new HashSet<String>();

	private static final int[] TAB_IDS = { R.id.main_tab_home, 0, 0, R.id.main_tab_me };
	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_IDS) {
			if (id != 0) {
				findViewById(id).setOnClickListener(this);
			}
		}
		showTab(getIntent().getIntExtra("main_tab", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent.getIntExtra("main_tab", currentTab));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int tab) {
		if (tab < 0 || tab >= TAB_IDS.length || TAB_IDS[tab] == 0) {
			tab = 0;
		}
		if (tab == currentTab) {
			return;
		}
		if (fragments[tab] == null) {
			fragments[tab] = tab == 0 ? new MyClientFragment() : new MyVelvaToFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragments[tab]).commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] != 0) {
				findViewById(TAB_IDS[i]).setSelected(i == tab);
			}
		}
		currentTab = tab;
	}

	/**
	 * 重新获取通讯录数据
	 * @param context 上下文
	 */
	public static void getAddressBookData(Context context) {
	}
}
