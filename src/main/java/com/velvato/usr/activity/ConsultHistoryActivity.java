/*
 * Lists the chat groups the logged-in user belongs to as a consultation history. fetchData runs on
 * every onResume: it loads the groups from the chat server on a worker thread, then replaces the
 * adapter contents on the UI thread. A user who is not logged in gets a login dialog instead.
 * Long-pressing an odd row opens a bottom dialog whose confirm action starts EvaluateActivity.
 * Pull-to-refresh and load-more only close their indicators after two seconds and do not reload
 * the groups.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.velvato.usr.R;
import com.velvato.usr.adapter.QuestionAdapter;
import com.velvato.usr.utils.User;
import com.velvato.usr.widget.BottomDialog;
import com.velvato.usr.widget.XListView;

import java.util.List;

public class ConsultHistoryActivity extends Activity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, RemoveFragment.OnFragmentInteractionListener, XListView.IXListViewListener{

	private XListView listView;
	private QuestionAdapter adapter;
	/**
	 * Position passed to removeQuestionAtPosition when a "remove" fragment interaction arrives.
	 */
	private int positionLongClicked;
	private TextView mTitleCenter;
	private Button mTitleRight;
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_history);
		
		// The custom bar layout is kept in a field because initView looks up the title views
		// inside it, so it has to be inflated before initView runs.
		actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		
		// The view with this id closes the screen.
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
	}

	private void initView() {
    	mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
    	// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
    	// puts it.
    	mTitleRight.setVisibility(View.INVISIBLE);
    	mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
    	mTitleCenter.setText("咨询和对话历史");
    	
		listView = (XListView) findViewById(R.id.consult_history_xlist);
		adapter = new QuestionAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		handler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.v("onResume", "QuestionsPostedFragment");
		// Runs each time the screen returns, so the list reflects groups joined or left elsewhere.
		fetchData();
	}
	public void fetchData(){
		if(User.isLogin(this)){
			// The server call blocks, so it runs on a worker thread; the list is filled on the UI
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//从环信服务器获取此用户参与的所有群组详情
						final List<EMGroup> grouplist = EMGroupManager.getInstance().getGroupsFromServer();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clearing and refilling happen in the same UI-thread task, so the
								// list never shows old and new groups together. If the server call
								// throws, this task never runs and the previous rows stay.
								adapter.clear();
								for(int i=0;i<grouplist.size();i++){
									adapter.add(grouplist.get(i));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		else {
			// Shown on every resume while the user is logged out.
			new RequireLoginDialogFragment().show(getFragmentManager());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Only odd positions open the dialog; even positions do nothing on a long press.
		if(position % 2 == 1){
			final BottomDialog dialog = new BottomDialog(ConsultHistoryActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setOnConfirmListener1(new BottomDialog.OnConfirmListener1() {

				@Override
				public void confirm1() {
					Toast.makeText(ConsultHistoryActivity.this, "111111",Toast.LENGTH_SHORT).show();
				}
			});
			dialog.setOnConfirmListener(new BottomDialog.OnConfirmListener() {

				@Override
				public void confirm() {
					Intent intent = new Intent(ConsultHistoryActivity.this, EvaluateActivity.class);
					startActivity(intent);
				}
			});
			dialog.showMyDialog();
		}
		
		// Returning false leaves the long press unconsumed, so the list may still treat it as an
		// ordinary click.
		return false;
	}

	@Override
	public void onFragmentInteraction(String which) {
		if ("remove".equals(which)) {
			removeQuestionAtPosition(positionLongClicked);
		}
	}
	
	private EMGroup getQuestionAt(int pos) {
		return adapter.getItem(pos);
	}
	
	private void removeQuestionAtPosition(int pos) {
	}
	
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The delay only keeps the refresh header visible for a while. No data is reloaded here;
        // the list is refilled by fetchData from onResume.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                            onLoad();
                        }
                    }, 2000);

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                            onLoad();
            }
        }, 2000);
    }
    
}
