/*
 * Shows a paged, pull-to-refresh list of experts loaded from a remote query endpoint. The list is
 * filtered either by three drop-down filters (field, region, grade) or by keywords typed into a
 * search dialog. Each filter pick, refresh, keyword search or back step sets page to 0, clears
 * expertsDataArrayList and calls getExpertsItems, whose callback appends parsed rows to that same
 * list the adapter displays. requestSeq tags every request so only the newest response is applied.
 * popflag and flag record which drop-down is open so it can be closed and its header style
 * restored later.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ExpertsItemAdapter;
import com.velvato.usr.adapter.SearchExpertsPopuWinAdapter;
import com.velvato.usr.data.ExpertsItem;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.SearchDialog;
import com.velvato.usr.widget.SearchDialog.OnSearchKeywordsListener;
import com.velvato.usr.widget.XListView;
import com.velvato.usr.widget.XListView.IXListViewListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExpertsActivity extends Activity implements OnClickListener, IXListViewListener {
	/**
	 * Set when a keyword query URL is built; it makes the next back press reload the unfiltered
	 * list instead of closing the screen.
	 */
	private boolean IsSeacher = false;
	private TextView professionalFieldTextView;
	private TextView regionTextView;
	private TextView gradeTextView;
	private ImageView professionalFieldImageView;
	private ImageView regionImageView;
	private ImageView gradeImageView;
	/**
	 * Shared by the adapter and the network callback; the callback only appends, so callers clear
	 * this list before requesting page 0.
	 */
	private ArrayList<ExpertsItem> expertsDataArrayList = new ArrayList<ExpertsItem>();// 存放刷新添加的数据用于显示
	private ExpertsItemAdapter adapter;
	private SearchDialog dialog;
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Read from the launching intent (default 1); it selects the problem-type array and the title,
	 * is sent as the t parameter, and is passed on to LawyerActivity.
	 */
	private int type;// 区分模块
	/**
	 * Page size for filter queries; keyword queries use 100 instead.
	 */
	private int count = 20;// 默认设置为20条
	/**
	 * onLoadMore increments this; a failed request that is still the newest decrements it again.
	 */
	private int page = 0;
	/**
	 * When non-null, onLoadMore pages through keyword results; getExpertsItems sets it back to
	 * null on any request without keywords.
	 */
	private String searchKeywords;
	/**
	 * Incremented by every getExpertsItems call; each callback compares its captured value with
	 * this to detect that it is stale.
	 */
	private int requestSeq = 0;
	private String[] problemtypesItems;
	private String[] regionItems;
	private String[] lawyerTypeItems;
	private String problemType = "";
	private int problemTypesWhich;
	private PopupWindow selectPopupWindow = null;
	private LinearLayout linearLayout;
	private LinearLayout ll_field;
	private LinearLayout ll_region;
	private LinearLayout ll_grade;
	/**
	 * Positions chosen in the three drop-downs, sent as s, a and g; 0 is the first item in each
	 * array.
	 */
	private int special = 0;
	private int area = 0;
	private int grade = 0;
	/**
	 * True while a drop-down PopupWindow is showing.
	 */
	boolean popflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_experts);

		type = getIntent().getIntExtra("type", 1);
		initSearchDialog();
		initActionBar();
		initView();
		regionItems = getResources().getStringArray(R.array.region);
		lawyerTypeItems = getResources().getStringArray(R.array.lawyerTypes);

		// Types other than 1, 2 and 3 leave problemtypesItems unset.
		getProblemTypeItems(type);
		// First load: page 0 with all three filters at position 0.
		getExpertsItems(0, count, type, null, special, area, grade); // 默认加载类型
		Log.v("lawyerTypeItems", lawyerTypeItems.toString());
	}

	/**
	 * 问题类型选择
	 * 
	 * @param expertType
	 */
	private void getProblemTypeItems(int expertType) {

		switch (expertType) {
		case 1:// 律师
			problemtypesItems = getResources().getStringArray(R.array.problemTypes);
			break;
		case 2:// 会计师
			problemtypesItems = getResources().getStringArray(R.array.accountantExpertIn);
			break;
		case 3:// 投行
			problemtypesItems = getResources().getStringArray(R.array.investmentBankExpertIn);
			break;
		default:
			break;

		}

	}

	/**
	 * 设置自定义actionbar
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom,
					null);
			LayoutParams layout = new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			// actionbar back
			View actionBarBackView = actionBarLayout
					.findViewById(R.id.actionbar_custom_back);
			actionBarBackView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// 设置title
			TextView titleText = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			// Only types 1 and 2 set a title; any other type keeps the layout's default text.
			if (type == 1)
				titleText.setText(R.string.search_lawyer);
			else if (type == 2)
				titleText.setText(R.string.search_accountant);

			// 隐藏右上角文字框
			TextView rightTv = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_right_tv);
			rightTv.setVisibility(View.INVISIBLE);

			// 获取右上角显示搜索框的imagebutton按钮
			ImageButton rightIb = (ImageButton) findViewById(R.id.actionbar_custom_right_imageButton);
			rightIb.setVisibility(View.VISIBLE);
			rightIb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keywords entered here come back through listener.getSeachKeywords.
					dialog.show();

				}
			});
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		linearLayout = (LinearLayout) findViewById(R.id.search_expert_linear_layout);
		ll_field = (LinearLayout) findViewById(R.id.ll_field);
		ll_region = (LinearLayout) findViewById(R.id.ll_region);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);

		ll_field.setOnClickListener(this);
		ll_grade.setOnClickListener(this);
		ll_region.setOnClickListener(this);

		mHandler = new Handler();
		professionalFieldTextView = (TextView) findViewById(R.id.search_expert_professional_field);
		professionalFieldTextView.setOnClickListener(this);
		regionTextView = (TextView) findViewById(R.id.search_expert_region);
		regionTextView.setOnClickListener(this);
		gradeTextView = (TextView) findViewById(R.id.search_expert_grade);
		gradeTextView.setOnClickListener(this);

		professionalFieldImageView = (ImageView) findViewById(R.id.search_expert_professional_field_img);
		regionImageView = (ImageView) findViewById(R.id.search_expert_region_img);
		gradeImageView = (ImageView) findViewById(R.id.search_expert_grade_img);

		mListView = (XListView) findViewById(R.id.search_experts_XListiView);
		adapter = new ExpertsItemAdapter(SearchExpertsActivity.this, expertsDataArrayList);

		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and the rest are shifted by one, so row n maps to
				// expertsDataArrayList index n-1.
				if (position == 0)
					return;
				
				ExpertsItem item = expertsDataArrayList.get(position - 1);
				Log.v("someone", item.toString());
				// 传递律师id给LawyerActivity
				Intent intent = new Intent(SearchExpertsActivity.this, LawyerActivity.class);
				intent.putExtra("expert_type", type);
				intent.putExtra("expert_id", item.getUid());
				startActivity(intent);
			}
		});
	}

	/**
	 * 
	 * @param arrayList
	 *            popuWindow显示的数据
	 * @param flag
	 *            0代表专业领域，1 代表区域 ，2代表 等级
	 */
	private void initPopuWindow(String[] arrayList, final int flag) {
		// A new PopupWindow is built on every open; flag decides which filter the clicked position
		// updates and which header gets restored.
		final View popuWindowLayout = getLayoutInflater().inflate(R.layout.search_experts_popu_window, null);
		ListView lv = (ListView) popuWindowLayout.findViewById(R.id.search_experts_popu_window_lv);
		SearchExpertsPopuWinAdapter popuWinAdapter = new SearchExpertsPopuWinAdapter(this, arrayList);
		lv.setAdapter(popuWinAdapter);
		// Tapping the dimmed area around the list closes the popup without changing any filter.
		popuWindowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPopupWindow.dismiss();
				popflag = false;
				whichSetback(flag);

			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each case stores the position, resets its header style, shows the chosen label,
				// then reloads page 0 with the other two filters kept. For example, picking region
				// 3 while special is 2 and grade is 0 requests p=0&s=2&a=3&g=0.
				switch (flag) {
				case 0:
					special = position;
					whichSetback(flag);
					professionalFieldTextView.setText(problemtypesItems[position]);
					page 	= 0;
					expertsDataArrayList.clear();
					getExpertsItems(0, count, type, null, special, area, grade);
					break;
				case 1:
					area 	= position;
					whichSetback(flag);
					regionTextView.setText(regionItems[position]);
					page 	= 0;
					expertsDataArrayList.clear();
					getExpertsItems(0, count, type, null, special, area, grade);
					break;
				case 2:
					grade 	= position;
					whichSetback(flag);
					gradeTextView.setText(lawyerTypeItems[position]);
					page 	= 0;
					expertsDataArrayList.clear();
					getExpertsItems(0, count, type, null, special, area, grade);
					break;
				default:
					break;
				}
				selectPopupWindow.dismiss();
				popflag = false;

			}
		});
		// 创建popuWindow
		selectPopupWindow = new PopupWindow(popuWindowLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		selectPopupWindow.setOutsideTouchable(true);
		// Semi-transparent black backdrop that fills the MATCH_PARENT popup behind the list.
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		selectPopupWindow.setBackgroundDrawable(cd);
	}

	/**
	 * 
	 * @param flag
	 *            恢复对应按钮的默认样式
	 */
	private void whichSetback(int flag) {
		// Maps flag 0/1/2 to its header text and arrow; any other value, such as the initial -1,
		// does nothing.
		switch (flag) {
		case 0:
			setback(professionalFieldTextView, professionalFieldImageView);
			break;
		case 1:
			setback(regionTextView, regionImageView);
			break;
		case 2:
			setback(gradeTextView, gradeImageView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The popup is focusable, so the activity window regaining focus while popflag is set
		// means it closed some other way; this finishes the close and restores the header named by
		// flag.
		if (popflag && hasFocus) {
			selectPopupWindow.dismiss();
			popflag = false;
			whichSetback(flag);

		}
	}

	/**
	 * Last drop-down opened via onClick; it is read by onWindowFocusChanged.
	 */
	int flag = -1;

	/**
	 * 初始化search搜索对话框
	 */
	private void initSearchDialog() {

		// listener is a field initializer, so it is already assigned when onCreate runs this.
		dialog = new SearchDialog(this, listener);
		// set dialog layout
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_search);
		// 得到当前dialog的窗口对象
		Window dialogWindow = dialog.getWindow();
		// 得到布局参数
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is pinned to the top of the screen and stretched to the full display width.
		dialogWindow.setGravity(Gravity.TOP);

		WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = d.getWidth(); // 设置宽度

		dialogWindow.setAttributes(lp);

	}

	/**
	 * Collapsed header style: black text with a down arrow.
	 */
	private void setback(TextView tv, ImageView iv) {
		tv.setTextColor(getResources().getColor(R.color.black_search_exp));
		iv.setBackgroundResource(R.drawable.search_lawyer_down);

	}

	/**
	 * Active header style: blue text with an up arrow.
	 */
	private void setbule(TextView tv, ImageView iv) {
		tv.setTextColor(getResources().getColor(R.color.blue_new));
		iv.setBackgroundResource(R.drawable.search_lawyer_up);

	}

	@Override
	public void onClick(View v) {
		// The container and its text view share a case, so a tap on either opens the same
		// drop-down.
		switch (v.getId()) {
		case R.id.ll_field:
		case R.id.search_expert_professional_field: // 按住专业领域的操作
			initPopuWindow(problemtypesItems, 0);
			// Dropped below the filter bar, shifted up by 2 pixels.
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag = true;
			setbule(professionalFieldTextView, professionalFieldImageView);
			flag = 0;
			break;
		case R.id.ll_region:
		case R.id.search_expert_region: // 按住区域的按钮
			initPopuWindow(regionItems, 1);
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag = true;
			setbule(regionTextView, regionImageView);
			flag = 1;
			break;
		case R.id.ll_grade:
		case R.id.search_expert_grade: // 按住等级
			initPopuWindow(lawyerTypeItems, 2);
			selectPopupWindow.showAsDropDown(linearLayout, 0, -2);
			popflag = true;
			setbule(gradeTextView, gradeImageView);
			flag = 2;
			break;

		default:
			break;
		}
	}

	/**
	 * Stops both XListView indicators and stamps the refresh time; the callers run this before
	 * sending the request, so the spinners stop without waiting for the response.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Utility.getCurrentTime());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then reloads page 0 with the current filters; this discards keyword
		// results because no keywords are passed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				page = 0;
				expertsDataArrayList.clear();// 先清空数据再刷新
				getExpertsItems(0, count, type, null, special, area, grade);
				// Notifying right after the clear shows the empty list until the response appends
				// new rows.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Runs immediately; keyword results continue in pages of 100 with filters zeroed,
		// otherwise in filter pages of count.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onLoad();
				page = page + 1;
				if (searchKeywords != null)
					getExpertsItems(page, 100, type, searchKeywords, 0, 0, 0);
				else
					getExpertsItems(page, count, type, null, special, area, grade);

			}
		});
	}

	/**
	 * 选择问题类型对话框
	 */
	public void showProblemTypesDialog() {
		// Single-choice picker preselected at index 0; choosing the "不限" item leaves problemType
		// unchanged. Confirming updates the field label and clears the list, but does not start a
		// new request.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择问题类型");
		builder.setSingleChoiceItems(problemtypesItems, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						problemTypesWhich = which;
						if (!problemtypesItems[which].equals("不限")) {
							problemType = problemtypesItems[problemTypesWhich];
						}
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				professionalFieldTextView.setText(problemtypesItems[problemTypesWhich]);
				 expertsDataArrayList.clear();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * A keyword search resets paging and requests page 0 with 100 rows and all filters zeroed.
	 */
	OnSearchKeywordsListener listener = new OnSearchKeywordsListener() {

		@Override
		public void getSeachKeywords(String keywords) {
			expertsDataArrayList.clear();			
			page = 0;
			searchKeywords = keywords;
			//去服务器查询，根据“keywords”加条件进行查询
			getExpertsItems(0, 100, type, keywords, 0, 0, 0);

			
		}
		
	};

	public void getExpertsItems(final int page, int count, int type,
			String serachKey, int special, int region, int grade) {
		// Captured by the callback; every later call makes this value stale.
		final int seq = ++requestSeq;
		try {
			String url;
			// Null or empty keywords take the filter branch.
			if (serachKey != null && !serachKey.equals(""))// 如果是搜索，则获取搜索页面
			{
				url = "https://api.experts.example/usr/QueryExpert.do?v=1.0.3&t="
						+ type + "&k="+ URLEncoder.encode(serachKey, "UTF-8") + "&c=" + count + "&p=" + page;
						
				// The keyword branch resets area and the field and region labels; special and
				// grade keep their values.
				IsSeacher = true;
				area = 0;
				professionalFieldTextView.setText(R.string.search_expert_professional_field);
				regionTextView.setText(R.string.search_expert_region);
			} else{
				// Clearing this makes later load-more calls use the filters. Example URL with type
				// 1, count 20, page 2, special 1, region 0 and grade 3:
				// ...t=1&c=20&p=2&s=1&a=0&g=3.
				searchKeywords = null;
				url = "https://api.experts.example/usr/QueryExpert.do?v=1.0.3&t="
						+ type + "&c=" + count + "&p="
						+ page + "&s=" + special + "&a=" + region + "&g="
						+ grade;
			}



			
			Log.v("search_url", url);
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onFailure(int statusCode, String error) {
					Log.v("code", error + statusCode);
					onFailure();
				}

				@Override
				public void onFailure() {
					// The page is rolled back only if this is the newest request, it asked for
					// page > 0, and the activity's page still equals it. So a failed load of page
					// 3 leaves page at 2, and the next load-more asks for 3 again.
					if (seq == requestSeq && page > 0 && page == SearchExpertsActivity.this.page) {
						SearchExpertsActivity.this.page--;
					}
				}

				@Override
				public void onSuccess(JSONObject response) {
					// Responses from superseded requests are dropped, so old rows are not appended
					// after a clear.
					if (seq != requestSeq) {
						return;
					}
					Log.v("query_experts_list", "ok");
					System.out.println("请求的数据:" + response);
					try {
						// Rows come from the "s" array. Missing numbers become 0, missing strings
						// become "", and missing fees become -1.
						JSONArray exptListJsonArray = response.getJSONArray("s");
						for (int i = 0; i < exptListJsonArray.length(); i++) {
							ExpertsItem expertsDatas = new ExpertsItem();
							JSONObject jSONObject = (JSONObject) exptListJsonArray
									.get(i);
							expertsDatas.setUid(jSONObject.optInt("ei"));
							expertsDatas.setName(jSONObject.optString("en", ""));
							expertsDatas.setGrade(jSONObject.optString("g", ""));
							expertsDatas.setType(jSONObject.optInt("t"));
							expertsDatas.setCompany(jSONObject.optString("c", ""));
							expertsDatas.setIndtroduction(jSONObject.optString("d", ""));
							expertsDatas.setText_fee((float) jSONObject.optDouble("tf",
									-1));
							expertsDatas.setPhone_fee((float) jSONObject.optDouble("pf",
									-1));
							Log.v("expt", jSONObject.toString());
							expertsDataArrayList.add(expertsDatas);
						}

					} catch (JSONException e) {
						// A malformed entry stops parsing there; rows already appended stay, and
						// the adapter is still notified.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			// Catches an encoding failure from URLEncoder, in which case no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back unwinds one step per press: the keyword search first, then the region filter, then
		// the field filter, each reloading page 0. Only when none is active does the activity
		// close; grade is not checked.
		if (IsSeacher == true) {
			page = 0;
			expertsDataArrayList.clear();
			getExpertsItems(0, count, type, null, special, area, grade);
			IsSeacher = false;
		} else if (area != 0) {
			area = 0;
			page = 0;
			regionTextView.setText(R.string.search_expert_region);
			expertsDataArrayList.clear();
			getExpertsItems(0, count, type, null, special, area, grade);
		} else if (special != 0) {
			special = 0;
			page = 0;
			professionalFieldTextView.setText(R.string.search_expert_professional_field);
			expertsDataArrayList.clear();
			getExpertsItems(0, count, type, null, special, area, grade);
		} else {
			super.onBackPressed();
		}

	}
}
