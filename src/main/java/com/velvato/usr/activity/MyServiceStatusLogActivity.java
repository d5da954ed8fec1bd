/*
 * Shows one service package, passed in the intent, as a header with name, status, period and icon,
 * and lists its purchase log below. initView binds the adapter to logList before any data exists.
 * initData then reads the package and requests the log for its type. The callback appends the
 * parsed entries to logList and notifies the adapter. Each row's text reads the activity's sp
 * field, which initData sets before the request starts.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.data.ServicePackage;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务开通日志
 * 
 */
public class MyServiceStatusLogActivity extends GStoneBaseActivity {

	private ListView lv;
	private ServiceLogAdapter adapter;

	private SimpleDraweeView sdvIcon;
	private TextView tvTitle;
	private TextView tvBuy;
	private TextView tvTime;

	private ServicePackage sp;

	/**
	 * Created at field initialization so the adapter built in initView can hold it before the log
	 * arrives.
	 */
	private ArrayList<LogData> logList = new ArrayList<LogData>();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_my_service_status_log, null);
	}

	@Override
	protected void initView() {
		setTitle("服务开通日志");
		setLeftDrawable(R.drawable.back);

		lv = (ListView) findViewById(R.id.service_status_log_list_lv);
		lv.setHeaderDividersEnabled(false);
		lv.setFooterDividersEnabled(false);
		adapter = new ServiceLogAdapter(this, logList);
		lv.setAdapter(adapter);

		sdvIcon = (SimpleDraweeView) findViewById(R.id.service_status_item_icon);
		tvTitle = (TextView) findViewById(R.id.service_status_item_content_name_tv);
		tvTime = (TextView) findViewById(R.id.service_status_item_content_time_tv);
		tvBuy = (TextView) findViewById(R.id.service_status_item_content_pay_tv);

		// INVISIBLE rather than GONE keeps the reused row layout's spacing while hiding the buy
		// label.
		tvBuy.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initData() {
		// The package must be present: its type builds the log URL, and its name, status, dates
		// and icon fill the header.
		sp = getIntent().getParcelableExtra("servicePackage");
		getServiceStatusLog(sp.getType());
		tvTitle.setText(sp.getServiceName() + "（"
				+ (sp.getStatus() == 0 ? "服务中" : "已过期") + "）");
		String periodLabel = "服务期间：";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		tvTime.setText(periodLabel + sdf.format(new Date(sp.getStartDate()))
				+ "至" + sdf.format(new Date(sp.getDueDate())));
		sdvIcon.setImageURI(sp.getIconUri());
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	class ServiceLogAdapter extends BaseAdapter {

		public ServiceLogAdapter(Context context, ArrayList<LogData> data) {
			super();
			this.context = context;
			this.data = data;
		}

		private Context context;
		private ArrayList<LogData> data;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused through the ViewHolder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_service_status_log_item, parent, false);
				holder.tvTime1 = (TextView) convertView
						.findViewById(R.id.my_service_status_log_time_1);
				holder.tvTime2 = (TextView) convertView
						.findViewById(R.id.my_service_status_log_time_2);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.my_service_status_log_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LogData item = data.get(position);
			Date date = new Date(item.buyTime);
			// The purchase time in milliseconds is shown twice: as the date with Chinese unit
			// characters, and as 24-hour time on a second line.
			holder.tvTime1.setText(new SimpleDateFormat("yyyy年MM月dd日")
					.format(date));
			holder.tvTime2.setText(new SimpleDateFormat("HH:mm:ss")
					.format(date));
			// optString returns "" for a missing key, so an entry without an invite code takes the
			// plain-purchase text with the package name and month count.
			if (TextUtils.isEmpty(item.inviteCode)) {
				holder.tvContent.setText("您成功购买了"
						+ sp.getServiceName() + "，" + item.limitTime
						+ "个月");
			} else {
				// The invite-code text shows the code in 【】 brackets, the invite title, the
				// included service in parentheses, then the month count.
				StringBuilder builder = new StringBuilder();
				builder.append("您通过优惠码【");
				builder.append(item.inviteCode);
				builder.append("】成功购买了");
				builder.append(item.inviteTitle);
				builder.append("（");
				builder.append(item.includeService);
				builder.append("），");
				builder.append(item.limitTime);
				builder.append("个月");
				holder.tvContent.setText(builder.toString());
			}
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tvTime1;
		private TextView tvTime2;
		private TextView tvContent;
	}

	/**
	 * Requests the log for one package type; a failure leaves the list empty and shows nothing.
	 */
	private void getServiceStatusLog(int serviceType) {
		String url = Config.getLegalServiceLogUrl(serviceType);
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// Entries are parsed only when the "bl" key is present and its array is
					// non-empty.
					if (json.has("bl")) {
						JSONArray ja = json.optJSONArray("bl");
						if (ja.length() > 0) {
							handleData(logList, ja);
						}
					}
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	class LogData {
		private long buyTime;
		private String inviteCode;
		private int limitTime;
		private String inviteTitle;
		private String includeService;
	}

	/**
	 * Appends one LogData per entry to logList without clearing it, then notifies the adapter,
	 * which shares the same list.
	 */
	private void handleData(ArrayList<LogData> logList, JSONArray ja) {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject object = ja.optJSONObject(i);
			LogData data = new LogData();
			data.buyTime = object.optLong("bt");
			data.inviteCode = object.optString("ic");
			data.limitTime = object.optInt("lt");
			data.inviteTitle = object.optString("it");
			data.includeService = object.optString("si");
			logList.add(data);
		}
		adapter.notifyDataSetChanged();
	}

}
