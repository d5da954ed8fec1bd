/*
 * Fixes the call order for the tender-management tab pages: createView then initViews on every
 * view creation, and initNetData once the host activity is created, so subclasses only fill in the
 * three steps.
 */
package com.velvato.usr.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * @ClassName: ManagerBaseFragment
 * @Description: 招标任务管理中四个标签页（编辑中、发布中、已中标、流标）的基类
 * 
 * 子类依次提供：createView 创建根视图，initViews 查找并初始化控件，initNetData 请求网络数据。
 * 每次创建视图（ViewPager 把页面移出后再移回也会重新创建）都会先 createView 再 initViews；
 * 视图所在的界面创建完成后调用 initNetData。
 */
public abstract class ManagerBaseFragment extends Fragment {

	/**
	 * 创建本页的根视图
	 * 
	 * @param inflater
	 * @return 根视图，不能为 null
	 */
	public abstract View createView(LayoutInflater inflater);

	/**
	 * 在 createView 返回的视图中查找控件并设置适配器、监听
	 */
	public abstract void initViews();

	/**
	 * 请求本页的网络数据，此时控件已初始化
	 */
	public abstract void initNetData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews runs after createView, so subclasses can store the returned root and search
		// it, but they have no container to use.
		View view = createView(inflater);
		initViews();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views initViews prepared exist when the request starts.
		initNetData();
	}
}
