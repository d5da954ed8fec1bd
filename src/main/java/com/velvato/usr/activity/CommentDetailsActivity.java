/*
 * Shows one review passed in the "item" extra, with avatar, nickname, timestamp and content. A
 * delete label is visible only when the current user wrote the review or matches the user passed
 * in the "uri" extra. onCreate reads both extras before initView, which needs them for that check,
 * and then runs initData, which fills the views that initView found. Tapping delete only shows a
 * toast.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.data.ReviewsData;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

public class CommentDetailsActivity extends Activity {
	private String uri;
	private CircleImageView avator;
	private TextView name, time, content, deleteComment;
	private ReviewsData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_details);

		// Compared in initView with the current user's uri to decide whether delete is offered.
		uri = getIntent().getStringExtra("uri");
		data = (ReviewsData) getIntent().getSerializableExtra("item");
		initActionBar();
		initView();
		// Must run after initView, because it writes into the views that initView looks up.
		initData();
	}

	private void initData() {
		// The avatar name is the reviewer's uri with ".png" appended.
		Utility.setAvatar(this, data.getUri() + ".png", avator);
		name.setText(data.getNickname());
		// The timestamp is shown as its raw number, converted by string concatenation.
		time.setText(data.getTimestep() + "");
		content.setText(data.getContent());
	}

	private void initView() {
		avator = (CircleImageView) findViewById(R.id.head_iv);
		name = (TextView) findViewById(R.id.comment_usrname_tv);
		time = (TextView) findViewById(R.id.comment_time_tv);
		content = (TextView) findViewById(R.id.detail_comment_content);
		deleteComment = (TextView) findViewById(R.id.tv_delete_comment);

		String currentUri = AppContext.getCurrentUser().getUri();
		// Both data's uri and the "uri" extra must be non-null here, or equals throws.
		if (data.getUri().equals(currentUri) || uri.equals(currentUri)) {
			deleteComment.setVisibility(View.VISIBLE);
		} else {
			deleteComment.setVisibility(View.GONE);
		}

		deleteComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.makeText(getApplicationContext(), "删除点评", 0);
			}
		});
	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			// 消除原有样式
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout params below make the custom view fill the
			// whole bar.
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			// 返回按钮及监听器
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentDetailsActivity.this.finish();
						}
					});
			// 标题
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText("点评详情");
		}
	}
}
