/*
 * Shows balance history as a paged list that fetches more rows from the server, with
 * authorization, as the user scrolls. Three fields hold the paging state: nextPage, loading and
 * hasMore. onAttachedToWindow starts the first request, and the scroll listener asks for more once
 * the last row is visible. loadPage checks these fields, so only one request runs at a time and
 * none runs after a short or failed page. Each JSON row is stored next to a BalanceDetailsBean
 * built from it: getView draws from the raw fields, and getItemAtPosition hands callers the bean.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 余额明细列表：显示到界面上时向服务器取交易记录（TradeList.do，每页 PAGE_SIZE 条，
 * 滚到底部取下一页），每行显示交易类型、时间、金额和交易后余额。
 * 列表的每一项（getItemAtPosition）是 BalanceDetailsBean：tradeNo 为交易号，
 * balanceType 为 2（提现，交易类型 77）、1（收入）或 0（支出）。
 * 行的点击由使用者通过 blanceDetlLv 设置。
 */
public class BalanceDetailsView extends LinearLayout {

	/**
	 * Values of BalanceDetailsBean.balanceType. IncomeDetailView also checks TYPE_INCOME to choose
	 * the amount's sign.
	 */
	public static final int TYPE_EXPENSE = 0;
	public static final int TYPE_INCOME = 1;
	public static final int TYPE_WITHDRAW = 2;

	/** 交易类型 77 为提现 */
	private static final int TRADE_TYPE_WITHDRAW = 77;
	/**
	 * Also marks the end of the data: a page returning fewer rows than this stops further
	 * requests.
	 */
	private static final int PAGE_SIZE = 20;

	/** 明细列表 */
	public ListView blanceDetlLv;
	/**
	 * Shown only when the adapter has no rows after a response.
	 */
	private TextView emptyView;
	private DetailsAdapter adapter;
	/** 下一次要取的页（从 0 开始） */
	private int nextPage = 0;
	/**
	 * True while a request is in flight, so repeated scroll callbacks do not start another.
	 */
	private boolean loading = false;
	/**
	 * Cleared by a short page or any failure; nothing in this class sets it back to true.
	 */
	private boolean hasMore = true;

	public BalanceDetailsView(Context context) {
		super(context);
		init(context);
	}

	public BalanceDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Inflated with attachToRoot true, so the layout's views become children of this
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.balance_details_view, this, true);
		blanceDetlLv = (ListView) findViewById(R.id.balance_details_list);
		emptyView = (TextView) findViewById(R.id.balance_details_empty);
		adapter = new DetailsAdapter();
		blanceDetlLv.setAdapter(adapter);
		blanceDetlLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With 20 rows, 8 visible starting at row 12, 12 + 8 >= 20 triggers a load. The
				// totalItemCount check keeps an empty list from firing, since the first page comes
				// from onAttachedToWindow.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage();
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// nextPage stays 0 until a page succeeds, so reattaching after data has loaded does not
		// refetch. A first request still in flight is blocked by loading.
		if (nextPage == 0) {
			loadPage();
		}
	}

	private void loadPage() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		// Captured so the callback advances from the page actually requested.
		final int page = nextPage;
		// For example, the first request asks for c=20 rows starting at p=0.
		String url = String.format("%1$s/%2$s/TradeList.do?v=%3$s&ft=0&c=%4$d&p=%5$d",
				Config.HOST, AppContext.getEnvTypeName(), Config.VERSION, PAGE_SIZE, page);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(getContext(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					loading = false;
					// Rows come from the "s" array; a missing array counts as zero rows and ends
					// paging.
					JSONArray array = response.optJSONArray("s");
					int n = array == null ? 0 : array.length();
					for (int i = 0; i < n; i++) {
						JSONObject row = array.optJSONObject(i);
						if (row != null) {
							adapter.add(row);
						}
					}
					nextPage = page + 1;
					// A full page of 20 sets nextPage to 1 and keeps paging. A page of 7 rows
					// appends them and stops paging.
					hasMore = n >= PAGE_SIZE;
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onFailure(int code, String desc) {
					loading = false;
					// A failed page stops all further requests, so scrolling to the bottom no
					// longer retries.
					hasMore = false;
					emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onFailure() {
					loading = false;
					hasMore = false;
				}
			});
		} catch (MalformedURLException e) {
			// Only loading is reset here, so a later scroll can try the same page again.
			loading = false;
			e.printStackTrace();
		}
	}

	/** 把一条交易记录变成列表项 */
	private static BalanceDetailsBean toBean(JSONObject row) {
		BalanceDetailsBean bean = new BalanceDetailsBean();
		bean.tradeNo = row.optString("tn");
		// Checked first, so type 77 is a withdrawal whatever its "ft" value.
		if (row.optInt("t") == TRADE_TYPE_WITHDRAW) {
			bean.balanceType = TYPE_WITHDRAW;
		} else if (row.optInt("ft") == 1) {
			bean.balanceType = TYPE_INCOME;
		} else {
			bean.balanceType = TYPE_EXPENSE;
		}
		return bean;
	}

	private class DetailsAdapter extends BaseAdapter {
		private List<JSONObject> rows = new ArrayList<JSONObject>();
		/**
		 * Parallel to rows: index i in both lists describes the same trade.
		 */
		private List<BalanceDetailsBean> beans = new ArrayList<BalanceDetailsBean>();

		/**
		 * Always appends to both lists together, which keeps their indexes aligned.
		 */
		void add(JSONObject row) {
			rows.add(row);
			beans.add(toBean(row));
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the bean, not the JSON row, so click handlers on blanceDetlLv receive a
			// BalanceDetailsBean.
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so no value is left
			// over from a previous trade.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.balance_details_view_item, parent, false);
			}
			JSONObject row = rows.get(position);
			BalanceDetailsBean bean = beans.get(position);

			((TextView) convertView.findViewById(R.id.balance_details_item_type))
					.setText(Util.getTradeStyle(row.optInt("t")));
			((TextView) convertView.findViewById(R.id.balance_details_item_time))
					.setText(Util.ts2Date1(String.valueOf(row.optLong("ts"))));
			// A missing "f" is shown as 0.00.
			String amount = String.format("%.2f", row.optDouble("f", 0));
			TextView tvAmount = (TextView) convertView.findViewById(R.id.balance_details_item_amount);
			// Only income gets a plus sign and the green color; expense and withdrawal both show a
			// minus.
			if (bean.balanceType == TYPE_INCOME) {
				tvAmount.setText("+" + amount);
				tvAmount.setTextColor(getResources().getColor(R.color.widget_income_green));
			} else {
				tvAmount.setText("-" + amount);
				tvAmount.setTextColor(getResources().getColor(R.color.widget_text));
			}
			((TextView) convertView.findViewById(R.id.balance_details_item_remain))
					.setText(getResources().getString(R.string.balance_details_remain_format,
							String.format("%.2f", row.optDouble("r", 0))));
			return convertView;
		}
	}
}
