/*
 * Lets the user type a suggestion and send it to the feedback endpoint. The submit button only
 * starts the request when the trimmed text is non-empty. Once the server accepts it, the button
 * stops taking clicks and a dialog opens; its button shows a confirmation toast and closes the
 * activity. A failed request shows the description that Utility maps from the error code.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FeedbackActivity extends Activity{

	private EditText etSuggestion;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initActionBar();
		etSuggestion=(EditText) findViewById(R.id.feedback_suggestion_edit_text);
		btnSubmit = (Button) findViewById(R.id.feedback_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String suggestion = etSuggestion.getText().toString().trim();
				// Whitespace-only input counts as empty here, though submitSuggestion sends the
				// untrimmed text.
				if(!suggestion.equals("")){
					submitSuggestion();
				}else{
					Toast.makeText(getApplicationContext(), "您还未输入内容", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	private void initActionBar(){
		ActionBar actionBar=getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
			
			actionBar.setCustomView(actionBarLayout, layout);
			
			View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("问题反馈和建议");
		}
	}
	
	/**
	 * Sends the text as "c" and a fixed "attachment" value as "a"; setUseJsonStreamer makes
	 * RequestParams send the body as JSON.
	 */
	private void submitSuggestion(){
		String url = "https://api.legal.example/usr/Feedback.do?v=1.0.3";
		RequestParams params = new RequestParams();
		String suggestion = etSuggestion.getText().toString();
		params.put("c", suggestion);
		params.put("a", "attachment");
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, url,params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					// Disabled only after success, so a failed submit can be retried but an
					// accepted one cannot be sent twice.
					btnSubmit.setClickable(false);
					showDialog();
				}
				
				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_LONG).show();
					
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * The dialog's own button dismisses it and finishes the activity; the success toast appears
	 * only when that button is tapped.
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.feedback_dalog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		view.findViewById(R.id.feedback_dialog_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
