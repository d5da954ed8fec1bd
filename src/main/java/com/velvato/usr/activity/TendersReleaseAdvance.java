/*
 * Collects filter choices on one screen and returns them to TendersReleaseActivity as a result.
 * The choices are a set of type indexes, a set of region indexes, five numbered content checkboxes
 * and a grade. onCreate runs initActionBar, initData, initView and receiveData in that order: the
 * arrays and default lists must exist before the adapters are built, and the checkbox listeners
 * must be attached before earlier choices are restored. Type and region choices are edited in
 * dialogs against Boolean maps and copied into the lists only on confirm. The action bar's done
 * button calls save, which packs the lists and the grade into the result Intent.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.adapter.TendersReleaseRegionAdapter;
import com.velvato.usr.adapter.TendersReleaseTypeAdapter;
import com.velvato.usr.adapter.TendersTypeDialogAdapter;
import com.velvato.usr.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class TendersReleaseAdvance extends Activity implements
		OnCheckedChangeListener, OnClickListener, OnItemClickListener {
	private LinearLayout mLLType;
	private LinearLayout mLLRegion;
	private LinearLayout mLLGrade;

	private GridView mGvType;
	private MyGridView mMgRegion;
	private TextView mTvGrade;

	// Labels loaded from resource arrays in initData. The lists and maps store indexes into types
	// and regions, and grads is indexed directly by grade when the grade dialog confirms.
	private String[] types;
	private String[] regions;
	private String[] grads;
	private Context context;

	// 布尔值表示当前类型是否被选中
	private Map<Integer, Boolean> radioMaps = new HashMap<Integer, Boolean>();
	// Working selection state for the type and region dialogs, keyed by array index, with every
	// index present after initData. Each dialog resets its map from the matching list before
	// opening, so edits made in a cancelled dialog are dropped the next time it opens.
	private Map<Integer, Boolean> typeMaps = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> regionMaps = new HashMap<Integer, Boolean>();

	// 记录已经选择的类型位置
	private List<Integer> typeList = new ArrayList<Integer>();
	// typeList and regionList hold the confirmed indexes shown by the main grids. The adapters
	// wrap these same list objects, so the lists are cleared and refilled in place and
	// notifyDataSetChanged is enough to redraw. Index 0 is the "不限" entry and the fallback when
	// nothing is chosen.
	private List<Integer> regionList = new ArrayList<Integer>();
	private List<Integer> radioList = new ArrayList<Integer>();

	// Top的actionBar
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;

	// Shared by both dialogs; whichever dialog is open replaces it on every tap.
	private BaseAdapter typeAdapter;
	private BaseAdapter regionAdapter;
	private BaseAdapter typeDialogAdapter;

	private CheckBox mRbOffer;
	private CheckBox mRbScheme;
	private CheckBox mRbExperience;
	private CheckBox mRbIntroduce;
	private CheckBox mRbAptitude;

	// listPos is the first visible item of the region dialog grid when scrolling last stopped.
	// grade is -1 until a value is received or the grade dialog opens.
	private int listPos;
	private int grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tenders_release_advance);

		context = TendersReleaseAdvance.this;

		// initView reads types and regions and wraps typeList and regionList, so initData must run
		// first. receiveData must run last because its setChecked calls only update radioMaps once
		// initView has attached the listeners, and save later reads radioMaps.
		initActionBar();
		initData();
		initView();
		receiveData();
	}

	// 获取从上一个页面传递过来的grade，regionList，typeList，radioList
	private void receiveData() {
		Intent intent = getIntent();
		// -1 marks that no earlier result was passed in; in that case the default lists from
		// initData stay.
		grade = intent.getIntExtra("grade", -1);

		if (grade != -1) {
			// 说明是从上一个发布中返回结果后传过来的
			this.typeList.clear();
			this.regionList.clear();
			this.radioList.clear();

			// The lists are refilled in place, so the adapters built in initView keep seeing the
			// same objects.
			this.typeList.addAll(intent
					.getIntegerArrayListExtra("typeList"));
			this.regionList.addAll(intent
					.getIntegerArrayListExtra("regionList"));
			this.radioList.addAll(intent
					.getIntegerArrayListExtra("radioList"));

			dataSynchroniz(grade, typeList, regionList, radioList);
		}
	}

	// 同步数据以及控件显示
	private void dataSynchroniz(int grade, List<Integer> typeList,
			List<Integer> regionList, List<Integer> radioList) {
		// Grades 0 to 3 set a fixed label; any other value leaves the text view unchanged.
		switch (grade) {
		case 0:
			mTvGrade.setText("不限");
			break;
		case 1:
			mTvGrade.setText("5年以下");
			break;
		case 2:
			mTvGrade.setText("5~10年");
			break;
		case 3:
			mTvGrade.setText("10年以上");
			break;

		default:
			break;
		}

		if (typeList != null && typeList.size() != 0) {
			// A null or empty list keeps the adapter built in initView.
			typeAdapter = new TendersReleaseTypeAdapter(context, typeList, types);
			mGvType.setAdapter(typeAdapter);
		}

		if (regionList != null && regionList.size() != 0) {
			regionAdapter = new TendersReleaseRegionAdapter(context, regionList,
					regions);
			mMgRegion.setAdapter(regionAdapter);
		}

		if (radioList != null && radioList.size() != 0) {
			for (Integer in : radioList) {
				// Numbers 1 to 5 map to the checkboxes in the same numbering onCheckedChanged
				// uses, so each setChecked(true) also marks that key true in radioMaps. Example: a
				// list holding 2 and 5 checks scheme and aptitude and sets keys 2 and 5.
				switch (in) {
				case 1:
					mRbOffer.setChecked(true);
					break;
				case 2:
					mRbScheme.setChecked(true);
					break;
				case 3:
					mRbExperience.setChecked(true);
					break;
				case 4:
					mRbIntroduce.setChecked(true);
					break;
				case 5:
					mRbAptitude.setChecked(true);
					break;
				default:
					break;
				}
			}
		}
	}

	// 初始化actionBar
	private void initActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.release_advance_actionbar, null);

		// 获取ActionBar
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// 不显示标题
		actionBar.setDisplayShowTitleEnabled(false);
		// 设置actionBarLayout自定义
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// 返回按钮的监听
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new OnClickListener() {

					// Finishing here sets no result, so the caller does not receive the choices
					// made on this screen.
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});

		// 完成按钮的监听
		actionBarLayout.findViewById(R.id.iv_tenders_release_more)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
	}

	// 完成按钮
	private void save() {
		// radioMaps holds the live checkbox state, so radioList is rebuilt from it and keys whose
		// value is false are dropped. Example: boxes 1 and 4 checked give a radioList holding 1
		// and 4.
		Iterator<Integer> it = radioMaps.keySet().iterator();

		// 以当前勾选状态为准重新生成radioList
		radioList.clear();
		while (it.hasNext()) {
			Integer in = it.next();
			if (radioMaps.get(in)) {
				radioList.add(in);
			}
		}

		// The three lists travel as Serializable extras under the same keys receiveData reads.
		Intent intent = new Intent(context, TendersReleaseActivity.class);
		intent.putExtra("typeList", (Serializable) typeList);
		intent.putExtra("regionList", (Serializable) regionList);
		intent.putExtra("radioList", (Serializable) radioList);
		// A grade that was never set (-1) is reported as 0.
		if (grade == -1) {
			intent.putExtra("grade", 0);
		} else {
			intent.putExtra("grade", grade);
		}
		// -1 is the value of Activity.RESULT_OK; finish then returns this Intent to the caller.
		setResult(-1, intent);
		finish();
	}

	// 初始化数据
	private void initData() {
		// Every index of types and regions gets a false entry, so the dialog code can unbox
		// map.get for any index of those arrays. radioMaps uses keys 1 to 5 to match the checkbox
		// numbering.
		grads = this.getResources().getStringArray(R.array.prefectureGrades);

		types = this.getResources().getStringArray(R.array.prefectureTypes);
		for (int i = 0; i < types.length; i++) {
			typeMaps.put(i, false);
		}

		regions = this.getResources().getStringArray(R.array.region);
		for (int i = 0; i < regions.length; i++) {
			regionMaps.put(i, false);
		}

		radioMaps.put(1, false);
		radioMaps.put(2, false);
		radioMaps.put(3, false);
		radioMaps.put(4, false);
		radioMaps.put(5, false);

		// Both lists start with index 0, so the main grids show that entry until another choice is
		// confirmed or receiveData replaces the lists.
		typeList.add(0);

		regionList.add(0);
	}

	// 控件的初始化
	private void initView() {
		mLLType = (LinearLayout) findViewById(R.id.ll_object_type);
		mLLType.setOnClickListener(this);
		mLLRegion = (LinearLayout) findViewById(R.id.ll_object_region);
		mLLRegion.setOnClickListener(this);
		mLLGrade = (LinearLayout) findViewById(R.id.ll_release_advance_grade);
		mLLGrade.setOnClickListener(this);

		// Tapping any cell of either main grid reopens the matching dialog through onItemClick.
		mGvType = (GridView) findViewById(R.id.gv_release_type);
		mGvType.setOnItemClickListener(this);
		mMgRegion = (MyGridView) findViewById(R.id.gv_release_region);
		mMgRegion.setOnItemClickListener(this);

		mRbOffer = (CheckBox) findViewById(R.id.rb_content_offer);
		mRbOffer.setOnCheckedChangeListener(this);
		mRbScheme = (CheckBox) findViewById(R.id.rb_content_scheme);
		mRbScheme.setOnCheckedChangeListener(this);
		mRbExperience = (CheckBox) findViewById(R.id.rb_content_experience);
		mRbExperience.setOnCheckedChangeListener(this);
		mRbIntroduce = (CheckBox) findViewById(R.id.rb_content_introduce);
		mRbIntroduce.setOnCheckedChangeListener(this);
		mRbAptitude = (CheckBox) findViewById(R.id.rb_content_aptitude);
		mRbAptitude.setOnCheckedChangeListener(this);

		// The transparent selector hides the default press highlight on grid cells.
		mGvType.setSelector(new ColorDrawable(Color.TRANSPARENT));
		typeAdapter = new TendersReleaseTypeAdapter(context, typeList, types);
		mGvType.setAdapter(typeAdapter);

		mMgRegion = (MyGridView) findViewById(R.id.gv_release_region);
		mMgRegion.setSelector(new ColorDrawable(Color.TRANSPARENT));
		regionAdapter = new TendersReleaseRegionAdapter(context, regionList,
				regions);
		mMgRegion.setAdapter(regionAdapter);

		// The grade label is clickable as well as its row, and both open the grade dialog.
		mTvGrade = (TextView) findViewById(R.id.spinner_release_grade);
		mTvGrade.setOnClickListener(this);
	}

	// 多选框选中时的监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox writes its state under its fixed number, 1 to 5; save later turns the true
		// keys into radioList.
		switch (buttonView.getId()) {
		case R.id.rb_content_offer:
			if (isChecked) {
				radioMaps.put(1, true);
			} else {
				radioMaps.put(1, false);
			}
			break;
		case R.id.rb_content_scheme:
			if (isChecked) {
				radioMaps.put(2, true);
			} else {
				radioMaps.put(2, false);
			}
			break;
		case R.id.rb_content_experience:
			if (isChecked) {
				radioMaps.put(3, true);
			} else {
				radioMaps.put(3, false);
			}
			break;
		case R.id.rb_content_introduce:
			if (isChecked) {
				radioMaps.put(4, true);
			} else {
				radioMaps.put(4, false);
			}
			break;
		case R.id.rb_content_aptitude:
			if (isChecked) {
				radioMaps.put(5, true);
			} else {
				radioMaps.put(5, false);
			}
			break;
		default:
			break;
		}
	}

	// 按钮的单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_object_type:
			startTypeDialog();
			break;
		case R.id.ll_object_region:
			startRegionDialog();
			break;
		case R.id.ll_release_advance_grade:
			startGradeDialog();
			break;
		case R.id.spinner_release_grade:
			startGradeDialog();
			break;
		default:
			break;
		}
	}

	// 地区选择框
	private void startRegionDialog() {
		// 首先将regionMaps中已选中的项置为true
		for (Integer in : regionMaps.keySet()) {
			// The map is rebuilt from the confirmed list, so edits from an earlier cancelled
			// dialog do not carry over.
			regionMaps.put(in, false);
		}
		for (Integer in : regionList) {
			// Mark the confirmed selection in the map before building the dialog. Entries that are
			// not in the list are cleared just above.
			regionMaps.put(in, true);
		}

		// 创建dialog
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		// 设置AlertDialog加载的布局
		View v = View.inflate(context, R.layout.layout_release_region, null);
		final GridView gridView = (GridView) v
				.findViewById(R.id.gv_release_region_dialog);

		typeDialogAdapter = new TendersTypeDialogAdapter(regionList, regions,
				context, regionMaps);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(typeDialogAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is exclusive: checking it clears every other entry, and checking any
				// other entry clears it. Tapping a checked entry unchecks it, so every entry can
				// end up false. Example: starting from {0}, tapping 3 gives {3}, tapping 7 gives
				// {3, 7}, and tapping 0 gives {0}.
				if (position == 0) {
					// 说明选中的是"不限"项,只要是将此项的标识置为true，其余项同时置为false即可
					if (regionMaps.get(position)) {
						regionMaps.put(position, false);
					} else {
						regionMaps.put(position, true);
						for (Integer in : regionMaps.keySet()) {
							if (in != position)
								regionMaps.put(in, false);
						}
					}
				} else {
					// 说明选中的不是"不限"项
					if (regionMaps.get(position)) {
						regionMaps.put(position, false);
					} else {
						regionMaps.put(position, true);
						// 将regionMaps中的"不限"(position = 0)项置为false
						regionMaps.put(0, false);
					}
				}

				// 重新加载GridView设置数据,这样实现列表的动态刷新
				// 解决了视图与数据不同步的问题
				typeDialogAdapter = new TendersTypeDialogAdapter(regionList,
						regions, context, regionMaps);
				// Setting a new adapter resets the scroll position, so setSelection jumps back to
				// the item the scroll listener below recorded.
				gridView.setAdapter(typeDialogAdapter);
				gridView.setSelection(listPos);
			}
		});

		// 取消按钮的监听
		TextView cancel = (TextView) v
				.findViewById(R.id.tv_release_region_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 确定按钮的监听
		TextView confirm = (TextView) v
				.findViewById(R.id.tv_release_region_confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先清空regionList集合
				regionList.clear();
				// 将regionMaps中选择的项位置加入集合中
				for (Integer in : regionMaps.keySet()) {
					// Only entries whose value is true are copied into the confirmed list.
					if (regionMaps.get(in) != null && regionMaps.get(in)) {
						regionList.add(in);
					}
				}

				// If every entry was unchecked, the list falls back to index 0, so confirming
				// never leaves the list empty. Cancel skips this step entirely.
				if (regionList.size() == 0) {
					regionList.add(0);
				}

				// 刷新GridView,这样实现动态的添加删除数据
				regionAdapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});

		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// GridView停止滑动时，记录最上面一个可见Item的position
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The position is recorded only when scrolling stops, and it is restored after
					// the next tap rebuilds the adapter.
					listPos = view.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(v);
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void startGradeDialog() {
		// Opening the dialog turns -1 into 0 even if it is then cancelled, which is the same value
		// save would report.
		if (grade == -1)
			grade = 0;

		// 创建dialog
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		// 设置AlertDialog加载的布局
		View v = View.inflate(context, R.layout.layout_release_grade, null);
		final RadioButton one = (RadioButton) v
				.findViewById(R.id.rb_release_grade_one);
		final RadioButton two = (RadioButton) v
				.findViewById(R.id.rb_release_grade_two);
		final RadioButton three = (RadioButton) v
				.findViewById(R.id.rb_release_grade_three);
		final RadioButton four = (RadioButton) v
				.findViewById(R.id.rb_release_grade_four);
		
		// The initial check is applied before the listeners below are attached, so it does not
		// write to selected.
		setCheckedRadio(grade, one, two, three, four);
		// A one-element array lets the anonymous listeners write the pending choice. Cancel leaves
		// grade at its old value.
		final int[] selected = { grade };

		// Each listener unchecks the other three to keep the four buttons exclusive. Those uncheck
		// calls reach the other listeners with isChecked false, which changes nothing. Buttons
		// one, two and three give 1, 2 and 3, and button four gives 0.
		one.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					two.setChecked(false);
					three.setChecked(false);
					four.setChecked(false);
					// The checked choice is held in selected and copied to grade on confirm.
					selected[0] = 1;
				}
			}
		});

		two.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					one.setChecked(false);
					three.setChecked(false);
					four.setChecked(false);
					selected[0] = 2;
				}
			}
		});

		three.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					two.setChecked(false);
					one.setChecked(false);
					four.setChecked(false);
					selected[0] = 3;
				}
			}
		});

		four.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					two.setChecked(false);
					three.setChecked(false);
					one.setChecked(false);
					selected[0] = 0;
				}
			}
		});

		TextView confirm = (TextView) v
				.findViewById(R.id.tv_release_grade_confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				grade = selected[0];
				// grads is indexed by grade, so the prefectureGrades array needs an entry for each
				// grade from 0 to 3.
				mTvGrade.setText(grads[grade]);
				dialog.dismiss();
			}
		});

		// 取消按钮的监听
		TextView cancel = (TextView) v
				.findViewById(R.id.tv_release_grade_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(v);
		dialog.show();
	}

	// Maps a grade to its checked button the same way the listeners do: 0 checks four, and 1, 2
	// and 3 check one, two and three. Any other grade leaves the buttons as inflated.
	private void setCheckedRadio(int grade, RadioButton one, RadioButton two, RadioButton three, RadioButton four) {
		switch (grade) {
		case 0:
			one.setChecked(false);
			two.setChecked(false);
			three.setChecked(false);
			four.setChecked(true);
			break;
		case 1:
			one.setChecked(true);
			two.setChecked(false);
			three.setChecked(false);
			four.setChecked(false);
			break;
		case 2:
			one.setChecked(false);
			two.setChecked(true);
			three.setChecked(false);
			four.setChecked(false);
			break;
		case 3:
			one.setChecked(false);
			two.setChecked(false);
			three.setChecked(true);
			four.setChecked(false);
			break;
		default:
			break;
		}
	}

	// Follows the same flow as startRegionDialog, applied to typeMaps and typeList, but without
	// restoring the scroll position after each tap.
	private void startTypeDialog() {
		// 首先将typeMaps中已选中的项置为true
		for (Integer in : typeMaps.keySet()) {
			typeMaps.put(in, false);
		}
		for (Integer in : typeList) {
			typeMaps.put(in, true);
		}

		// 创建dialog
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		// 设置AlertDialog加载的布局
		View v = View.inflate(context, R.layout.layout_release_type, null);
		final GridView gridView = (GridView) v
				.findViewById(R.id.gv_release_type_dialog);

		typeDialogAdapter = new TendersTypeDialogAdapter(typeList, types,
				context, typeMaps);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(typeDialogAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rule as the region dialog: position 0 excludes every other entry, and any
				// other entry clears position 0.
				if (position == 0) {
					// 说明选中的是"不限"项,只要是将此项的标识置为true，其余项同时置为false即可
					if (typeMaps.get(position)) {
						typeMaps.put(position, false);
					} else {
						typeMaps.put(position, true);
						for (Integer in : typeMaps.keySet()) {
							if (in != position)
								typeMaps.put(in, false);
						}
					}
				} else {
					// 说明选中的不是"不限"项
					if (typeMaps.get(position)) {
						typeMaps.put(position, false);
					} else {
						typeMaps.put(position, true);
						// 将typeMaps中的"不限"(position = 0)项置为false
						typeMaps.put(0, false);
					}
				}

				// 重新加载GridView设置数据,这样实现列表的动态刷新
				// 解决了视图与数据不同步的问题
				typeDialogAdapter = new TendersTypeDialogAdapter(typeList,
						types, context, typeMaps);
				gridView.setAdapter(typeDialogAdapter);
			}
		});

		// 取消按钮的监听
		TextView cancel = (TextView) v
				.findViewById(R.id.tv_release_grade_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 确定按钮的监听
		TextView confirm = (TextView) v
				.findViewById(R.id.tv_release_grade_confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先清空typeList集合
				typeList.clear();
				// 将typeMaps中选择的项位置加入集合中
				for (Integer in : typeMaps.keySet()) {
					if (typeMaps.get(in) != null && typeMaps.get(in)) {
						typeList.add(in);
					}
				}

				// Falls back to index 0 when nothing is checked. typeAdapter wraps typeList, so
				// notifying it redraws the main grid.
				if (typeList.size() == 0) {
					typeList.add(0);
				}

				// 刷新GridView,这样实现动态的添加删除数据
				typeAdapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(v);
		dialog.show();
	}

	// GridView的单击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is ignored; any cell opens the full dialog, which preselects entries
		// from the confirmed list.
		switch (parent.getId()) {
		case R.id.gv_release_type:
			startTypeDialog();
			break;
		case R.id.gv_release_region:
			startRegionDialog();
			break;
		default:
			break;
		}
	}
}
