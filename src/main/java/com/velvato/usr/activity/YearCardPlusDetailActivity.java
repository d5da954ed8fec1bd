/*
 * Shows the year card PLUS description in a TextView where two fixed character ranges of the text
 * act as links: one opens YearCardMattersActivity with flag 1, and the other shows a
 * PayStyleDialog. onCreate sets the layout, then the custom action bar, then looks up the
 * TextView, and only then builds the spans, because initData writes into the view that initialize
 * finds. The class also holds a region-picking dialog built on a GridView. Its mAdapter and
 * AreaData items keep at most one region selected, and the dialog's submit button reads that
 * region back.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.widget.PayStyleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Function：年卡PLUS业务说明，说明文字中的部分内容可点击
 */
public class YearCardPlusDetailActivity extends Activity {
	private TextView yPlusdDetailTextview;
	/**
	 * The span offsets in initData are character indices into this string, so any edit to the text
	 * moves which words the two links cover.
	 */
	private String DetailText = "365天内,遇有特性化法律事项，阿禾将推荐合适专业领域和地区的律师接手承办相关事务\n\n"+
			     "客户和承办律师之间可以在线支付、在线交付法律文件，还可以全流程监管律师费，待任务" +
			     "完成后，得到客户的确认时，在向律师付款\n\n"+
			     "客户和律师将根据案情和律师收费标准另行委托、协商收费，禾木将根据具体案情为用户协商律师费优惠 ";
	/**
	 * Only showDialog assigns this field; the submit listener and the grid's item listener both
	 * read the selection through it.
	 */
	private mAdapter  adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_card_plus);
		// The order matters: initData calls setText on the view that initialize looks up, so
		// running it first would dereference a null field.
		initializeActionBar();
		initialize();
		initData();
	}
	private void initData() {
		SpannableString wordtoSpan = new SpannableString(DetailText);
		// The end offset is exclusive, so this first link covers characters 8 through 14 of
		// DetailText.
		wordtoSpan.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// Overriding updateDrawState keeps the custom link colour but removes the
				// underline that ClickableSpan draws by default.
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.text_card_blue));
				ds.setUnderlineText(false);
			}


			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(YearCardPlusDetailActivity.this,YearCardMattersActivity.class);
				// YearCardMattersActivity receives flag 1 as an int extra.
				intent.putExtra("flag", 1);
				startActivity(intent);
				
			}

		}, 8, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The second link covers characters 70 through 77; both ranges must lie inside DetailText,
		// or setSpan throws IndexOutOfBoundsException.
		wordtoSpan.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(
						R.color.text_card_blue));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// A new dialog instance is built with the PayStyleDialog theme and shown on every
				// tap of this link.
				PayStyleDialog dialog = new PayStyleDialog(
						YearCardPlusDetailActivity.this, R.style.PayStyleDialog,
						getResources().getString(R.string.drawer_finances),
						false);
				dialog.show();
				
			}

		}, 70, 78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		yPlusdDetailTextview.setText(wordtoSpan);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
		// neither link would fire.
		yPlusdDetailTextview.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private void initialize() {
		yPlusdDetailTextview = (TextView)findViewById(R.id.tv_plus_detail);	
	}

	/**
	 * 功能：自定义actionBar<br>
	 */
	private void initializeActionBar() {
		// getActionBar returns null when the theme has no action bar, so this method needs a theme
		// that provides one.
		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM on its own hides the default title and home icon and leaves only the
		// inflated custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone_rtext);

		View barView = actionBar.getCustomView();
		View leftBar = barView.findViewById(R.id.action_left);
		TextView title = (TextView) barView.findViewById(R.id.action_title);
		title.setText(R.string.year_card_plus);
		// The right-hand action is hidden, and the left view works as a back button by finishing
		// the activity.
		barView.findViewById(R.id.action_right).setVisibility(View.GONE);
		leftBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * 功能：地区界面<br>
	 */
	private void showDialog(){
		AlertDialog.Builder chargeStandardDailogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater  = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.charge_standard_dailog, null);
		chargeStandardDailogBuilder.setView(convertView);
		AlertDialog dialog = chargeStandardDailogBuilder.create();
		dialog.show();
		TextView submit = (TextView) convertView.findViewById(R.id.tv_submit);
		//提交按钮
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelectArea returns the first selected item or null, so when nothing is
				// selected a toast appears instead of a region name.
				AreaData selectArea  =adapter.getSelectArea();
				if (selectArea==null) {
					ToastUtils.makeText(YearCardPlusDetailActivity.this, "不能为空", 0);
				}else{
					ToastUtils.makeText(YearCardPlusDetailActivity.this,selectArea.getAreaName(), 0);
				}
			}
		});
		// The region2 array is copied into an ArrayList because the list from Arrays.asList has a
		// fixed size.
		final List<String> array12 = Arrays.asList(getResources().getStringArray(R.array.region2));
		final List<String> list = new ArrayList<String>(array12);
		adapter = new mAdapter(this, getAreaArrayList(list));
		GridView area = (GridView)convertView.findViewById(R.id.gv_Area);	
		area.setAdapter(adapter);
		area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView areaTextView= (TextView) view.findViewById(R.id.tv_Area);
				AreaData item = (AreaData) adapter.getItem(position);
				// Tapping the item named 更多 swaps the whole grid to the region array without its
				// first entry. Any earlier selection is lost, because getAreaArrayList creates new
				// AreaData objects that all start unselected.
				if(item.getAreaName().equals("更多")){
					final List<String> array = Arrays.asList(getResources().getStringArray(R.array.region));
					final List<String> list = new ArrayList<String>(array);					
					list.remove(0);
					adapter.setItems(getAreaArrayList(list));
					adapter.notifyDataSetChanged();
				}else{	
				// Clearing every other item first and then toggling this one keeps at most one
				// selection. Tapping an unselected item selects it alone, and tapping the selected
				// item leaves nothing selected.
				adapter.setSelectClear(position);
				 if(item.isSelect()){
					 item.setSelect(false);
						adapter.notifyDataSetChanged();
				 }else{
					 item.setSelect(true);
					adapter.notifyDataSetChanged();
				 }
				
				}
			}
		});
		
	}
	/**
	 * Wraps each string in a new unselected AreaData and keeps the input order; an empty list
	 * gives an empty grid.
	 */
	private ArrayList<AreaData> getAreaArrayList(List<String> list_Str) {
		ArrayList<AreaData> Arealist = new ArrayList<AreaData>();
			for(int i=0;i<list_Str.size();i++){
				AreaData areaData = new AreaData();
				areaData.setSelect(false);
				areaData.setAreaname(list_Str.get(i));
				Arealist.add(areaData);
			}
		return Arealist;
	}
	/**
	 * 实体类
	 */
	class AreaData{
		private String areaname;
		private boolean isSelect;
		public AreaData() {
			super();
		}
		public AreaData(String areaname, boolean isSelset) {
			super();
			this.areaname = areaname;
			this.isSelect = isSelset;
		}
		public String getAreaName() {
			return areaname;
		}
		public void setAreaname(String areaname) {
			this.areaname = areaname;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
	}
	/**
	 * ViewHolder
	 */
	class ViewHolder{
		TextView tvArea;
	}
	/**
	 * BaseAdapter
	 *
	 */
	public class mAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<AreaData> items;
		private Context context;
			
		public mAdapter(Context context, ArrayList<AreaData> items) {
			super();
			this.context = context;
			this.items = items;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so the same id can point to a different item after setItems
			// replaces the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AreaData data = items.get(position);
			ViewHolder holder;

			// Each row is inflated once and then reused; the ViewHolder stored in the row's tag
			// saves the findViewById lookup on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_area_item, parent, false);
				holder = new ViewHolder();
				holder.tvArea = (TextView) convertView.findViewById(R.id.tv_Area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvArea.setText(data.getAreaName());
			// Both branches set the text colour and the background, because a recycled row may
			// still carry the other state.
			if(data.isSelect()){
				holder.tvArea.setTextColor(getResources().getColor(R.color.white));
				holder.tvArea.setBackgroundResource(R.drawable.blue_box_border2);
			}else{
				holder.tvArea.setTextColor(getResources().getColor(R.color.text_card));
				holder.tvArea.setBackgroundResource(R.drawable.blue_box_border1);
			}
			return convertView;
		}
		
		/**
		 * Replaces the list without notifying the grid, so callers must call notifyDataSetChanged
		 * afterwards, as the item listener does.
		 */
		public void setItems(ArrayList<AreaData> items){
			this.items = items;
		}
		public void setSelect(int position,boolean isSelset){
			 items.get(position).setSelect(isSelset);
		}
		/**
		 * Leaves the item at position unchanged so the caller can toggle it afterwards.
		 */
		public void setSelectClear(int position){
			for(int i=0;i<items.size();i++){
				if(i != position){
					items.get(i).setSelect(false);
				}
			}
		}
		/**
		 * Scans the items in order and returns the first selected one, or null when none is
		 * selected.
		 */
		public AreaData getSelectArea(){
			for(int i=0;i<items.size();i++){
				AreaData data = items.get(i);
				if(data.isSelect()){
					return data;
				}
			}
			return null;
		}
	}
}
