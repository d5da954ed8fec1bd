/*
 * A search dialog that raises the soft keyboard and holds a SearchView plus an EditText with a
 * clear button. The clear button appears on any text change and is hidden again once the field is
 * empty. Pressing the keyboard's search action stores the text in keywords, passes it to listener
 * and dismisses. Submitting in the SearchView only dismisses, without reporting the query.
 */
package com.velvato.usr.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.velvato.usr.R;

public class SearchDialog extends Dialog {
	private Context context;
	private SearchView searchView;
	public String keywords;
	private EditText editText;
	private ImageButton imageButton;
	/**
	 * Set only by the two-argument constructor or by direct assignment; the editor-action handler
	 * calls it without a null check, so it must be set before a search is made.
	 */
	public OnSearchKeywordsListener listener;
	public SearchDialog(Context context) {
		super(context);
		this.context=context;
	}

	public interface OnSearchKeywordsListener{
		void getSeachKeywords(String keywords);
	}

	public SearchDialog(Context context, OnSearchKeywordsListener listener) {
		super(context);
		this.context=context;
		this.listener = listener;
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}

	protected SearchDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		/**
		 * 初始化一些操作
		 */
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		searchView = (SearchView) findViewById(R.id.search_expert_search_view);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				dismiss();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves suggestion handling to the SearchView's default
				// behaviour.
				return false;
			}
		});

		imageButton = (ImageButton) findViewById(R.id.search_dialog_image_btn);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher below, which hides this button again.
				editText.setText("");
			}
		});
		editText = (EditText) findViewById(R.id.search_dialog_edit_text);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				imageButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// onTextChanged always shows the button, so this check is what hides it when the
				// text becomes empty, for example after the last character is deleted.
				if(editText.getText().toString().equals("")){
					imageButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so the EditText handles them normally.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keywords = editText.getText().toString();
					listener.getSeachKeywords(keywords);
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
}
