/*
 * Shows one of two explanation screens, chosen by the int extra "flag", which defaults to 1 when
 * absent. The flag is read before the action bar and text are set up. initialize must run before
 * initData because initData writes to textTv. Flag 1 selects the legal matters title and the
 * year_card_tips6 text, flag 2 selects the process monitoring title and the drawer_finances text,
 * and any other value leaves the layout defaults.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 包含 365+法律事务，365+过程监察的说明
 */
public class YearCardMattersActivity extends Activity {
	private TextView textTv;
	private TextView submitTv;
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yearcard_matters);
		flag = getIntent().getIntExtra("flag", 1);

		initializeActionBar();
		initialize();
		initData();
	}
	

	private void initData() {
		switch (flag) {
		case 1:
			textTv.setText(R.string.year_card_tips6);
			break;
		case 2:
			textTv.setText(R.string.drawer_finances);
			break;
		default:
			break;
		}
	}

	private void initialize() {
		textTv = (TextView) findViewById(R.id.tv_text);
		submitTv = (TextView) findViewById(R.id.tv_submit);

		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		// Replaces all display options with the custom view alone, which hides the stock icon and
		// title.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);

		View customView = bar.getCustomView();
		View actionLeft = customView.findViewById(R.id.action_left);
		TextView actionTitle = (TextView) customView
				.findViewById(R.id.action_title);

		switch (flag) {
		case 1:
			actionTitle.setText(R.string.year_card_legal_matters);
			break;
		case 2:
			actionTitle.setText(R.string.year_card_process_monitoring);
			break;
		default:
			break;
		}
		// The right action is hidden, so only the left action remains, and it closes the screen.
		customView.findViewById(R.id.action_right).setVisibility(View.GONE);

		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
