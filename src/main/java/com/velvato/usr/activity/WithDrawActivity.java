/*
 * Sets up the withdrawal screen: it loads the layout, sets the "提现" title and finds the WithDraw
 * view. It loads no data here, and handleSelfMsg returns false for every message.
 */
package com.velvato.usr.activity;

import android.os.Message;

import com.velvato.usr.R;
import com.velvato.usr.widget.WithDraw;

public class WithDrawActivity extends BaseActivity
{
	WithDraw iWithDrawView;
	
	@Override
	protected int setConentViewLayoutId()
	{
		return R.layout.activity_with_draw_layout;
	}

	@Override
	public void resetNavigation()
	{
		centralTitle.setText("提现");
	}

	@Override
	protected void initView()
	{
		iWithDrawView = (WithDraw)findViewById(R.id.with_draw_view);
	}

	@Override
	protected void initData()
	{
		
	}

	@Override
	protected boolean handleSelfMsg(Message msg)
	{
		return false;
	}

}
