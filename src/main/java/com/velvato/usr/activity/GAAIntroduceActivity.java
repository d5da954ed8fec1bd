/*
 * Shows the profile of one expert, whose id arrives in the "expId" extra (-1 if absent). After the
 * views are bound, getLawyerUserData starts the avatar load and then fetches name, grade, company
 * and description with an authorized GET. The description field scrolls on its own, and when empty
 * a centered placeholder is shown in its place. Tapping the avatar opens the avatar photo viewer
 * for the same expert.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.widget.CircleImageView;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class GAAIntroduceActivity extends Activity {
	private CircleImageView avatar;
	private int expId;
	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade;
	private TextView tv_CompanyName;
	private TextView tv_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaaintroduce);
		initActionBar();
		// Read before initView so the avatar click listener and the request both use the real id.
		expId = getIntent().getIntExtra("expId",-1);
		initView();
		getLawyerUserData();
	}

	private void initView() {
		tv_description = (TextView) findViewById(R.id.tv_gaaintroduce_description);
	    // Lets a long description scroll inside the TextView instead of being cut off.
	    tv_description.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		avatar = (CircleImageView) findViewById(R.id.intro_civ_imageview);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 0 and the expert id are passed straight to IntentUtils, which picks the
				// viewer.
				IntentUtils.goAvatarPhotoViewerActivity(GAAIntroduceActivity.this, 0, expId);
			}
		});
		tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv);
		tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv);
		tv_CompanyName = (TextView) findViewById(R.id.intro_company_tv);
	}

	private void getLawyerUserData() {
		// Starts the avatar load before the network request, using R.drawable.headimage as the
		// fallback image.
		Util.setExpAvatar(GAAIntroduceActivity.this, expId, avatar,R.drawable.headimage);
        String url = "https://api.legal.example/usr/ExpertInfo.do?v=1.0.3&ei="+expId;
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
			client.get(this,url,new IJSONCallback() {
			    @Override
			    public void onSuccess(JSONObject response) {
			        tv_LawyerName.setText(response.optString("n",""));
			        // Without a fallback argument, optString returns an empty string when "g" is
			        // missing.
			        tv_LawyerGrade.setText(response.optString("g"));
			        String savedCompName = response.optString("cn", "");
			        tv_CompanyName.setText(savedCompName);
			        // A missing or empty "ed" leads to the placeholder text, which is centered,
			        // while real text is aligned to the top so it reads from the start.
			        if (response.optString("ed") != null
									&& !response.optString("ed").equals("")) {
			            tv_description.setText(response.optString("ed"));
			            tv_description.setGravity(Gravity.TOP);
			        }else{
			            tv_description.setText("暂无简介");
			            tv_description.setGravity(Gravity.CENTER);
			        }
			    }

			    @Override
			    public void onFailure(int errorType, String errorMsg) {
			         // Shows the server's message directly, unlike the other screens, which map
			         // the error code through Utility.
			         Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			     }
			},true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(actionBarLayout, layout);

			View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("简介");
		}
	}
}
