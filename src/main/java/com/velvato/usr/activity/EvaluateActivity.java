/*
 * Collects a star rating and an optional comment, and keeps two labels in step with them through
 * listeners. It posts both to Config.URL_COMMENT. initData reads the extras and loads the avatar
 * only for a non-zero id. It also paints both labels once, because the listeners fire only on
 * later changes. submit() checks login, then the expert id, then the score, and then sends; only a
 * success response returns the values and closes.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.Utility;

import org.json.JSONObject;

/**
 * 评价一次咨询：给专家打 1 到 5 颗星并写几句评价（选填），提交到评价接口（Comment.do）。
 * 
 * 参数：expertId（int，专家id），expertName（String，专家名称）。
 * 提交成功时 setResult(RESULT_OK)，附带 expertId、score（星级）和 content（评价内容），然后关闭。
 * 没有专家id时不能提交；没有登录时提示登录。
 */
public class EvaluateActivity extends GStoneBaseActivity {

	/** 参数：专家id */
	public static final String EXTRA_EXPERT_ID = "expertId";
	/** 参数：专家名称 */
	public static final String EXTRA_EXPERT_NAME = "expertName";
	/** 返回：星级 */
	public static final String EXTRA_SCORE = "score";
	/** 返回：评价内容 */
	public static final String EXTRA_CONTENT = "content";

	/** 评价内容最多字数 */
	private static final int MAX_LENGTH = 200;

	/** 各星级的说明 */
	private static final String[] SCORE_TEXTS = { "请选择星级", "很不满意", "不满意", "一般", "满意", "非常满意" };

	/**
	 * 0 means "no expert": a missing extra gives 0, which skips the avatar load and blocks
	 * submission.
	 */
	private int expertId;
	private String expertName;

	private ImageView ivAvatar;
	private TextView tvExpert;
	private RatingBar rbScore;
	private TextView tvScore;
	private EditText etContent;
	private TextView tvCount;
	private Button btnSubmit;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_evaluate, null);
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.chatl_evaluate_title));
		setLeftDrawable(R.drawable.back);

		ivAvatar = (ImageView) findViewById(R.id.iv_evaluate_avatar);
		tvExpert = (TextView) findViewById(R.id.tv_evaluate_expert);
		rbScore = (RatingBar) findViewById(R.id.rb_evaluate);
		tvScore = (TextView) findViewById(R.id.tv_evaluate_score);
		etContent = (EditText) findViewById(R.id.et_evaluate_content);
		tvCount = (TextView) findViewById(R.id.tv_evaluate_count);
		btnSubmit = (Button) findViewById(R.id.btn_evaluate_submit);

		rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				showScore();
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		expertId = intent.getIntExtra(EXTRA_EXPERT_ID, 0);
		expertName = intent.getStringExtra(EXTRA_EXPERT_NAME);

		// Null and empty names both leave the label blank.
		if (expertName != null && expertName.length() > 0) {
			tvExpert.setText(expertName);
		} else {
			tvExpert.setText("");
		}
		if (expertId != 0) {
			Utility.setExpAvatar(this, expertId, ivAvatar);
		}
		showScore();
		showCount();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	/**
	 * 星级（0 到 5 的整数）
	 */
	private int getScore() {
		// Math.round turns a half-star rating into a whole one, so 3.5 becomes 4 and 2.4 becomes
		// 2. The clamp keeps the result a valid index into the six SCORE_TEXTS entries, 0 to 5.
		int score = Math.round(rbScore.getRating());
		if (score < 0) {
			score = 0;
		}
		if (score > 5) {
			score = 5;
		}
		return score;
	}

	private void showScore() {
		tvScore.setText(SCORE_TEXTS[getScore()]);
	}

	private void showCount() {
		// This counts the untrimmed text as typed, while submit() trims it and cuts it to
		// MAX_LENGTH before sending.
		tvCount.setText(getString(R.string.chatl_evaluate_count, etContent.getText().length()));
	}

	/**
	 * 检查输入后提交评价
	 */
	private void submit() {
		// Login is checked first, so a signed-out user sees the login prompt rather than an expert
		// or score message.
		if (!AppContext.isLogined()) {
			new RequireLoginDialogFragment().show(getFragmentManager());
			return;
		}
		if (expertId == 0) {
			Toast.makeText(this, R.string.chatl_evaluate_no_expert, Toast.LENGTH_SHORT).show();
			return;
		}
		final int score = getScore();
		// 0 means no star is chosen; it maps to the prompt entry of SCORE_TEXTS and is refused
		// here.
		if (score == 0) {
			Toast.makeText(this, R.string.chatl_evaluate_no_score, Toast.LENGTH_SHORT).show();
			return;
		}
		String text = etContent.getText().toString().trim();
		// Long text is cut rather than refused, so 250 characters go out as the first 200. An
		// empty comment is allowed.
		if (text.length() > MAX_LENGTH) {
			text = text.substring(0, MAX_LENGTH);
		}
		// The text is copied into a final local so the callback returns exactly what was sent.
		final String content = text;

		try {
			// ei 专家id，s 星级，c 评价内容（和评价列表 CommentList.do 的字段一致）
			JSONObject json = new JSONObject();
			json.put("ei", expertId);
			json.put("s", score);
			json.put("c", content);

			// 提交时显示加载框，挡住重复点击
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, Config.URL_COMMENT, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					Toast.makeText(EvaluateActivity.this, R.string.chatl_evaluate_success,
							Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra(EXTRA_EXPERT_ID, expertId);
					data.putExtra(EXTRA_SCORE, score);
					data.putExtra(EXTRA_CONTENT, content);
					setResult(RESULT_OK, data);
					finish();
				}

				@Override
				public void onFailure(int code, String desc) {
					// The server's description is preferred; when it is null or empty, the code is
					// turned into text. The screen stays open, so the user can submit again.
					String text = desc;
					if (text == null || text.length() == 0) {
						text = Utility.getErrorCodeDescription(code);
					}
					Toast.makeText(EvaluateActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (Exception e) {
			// Any exception while building the body or starting the request is only printed to the
			// log. No message is shown and the screen is left as it was.
			e.printStackTrace();
		}
	}
}
