/*
 * Extends ListView with a header whose layout height grows as the user drags down at the top and a
 * footer whose content bottom margin grows as the user drags up at the bottom. onTouchEvent
 * divides each MOVE's vertical change by OFFSET_RADIO and passes it to updateHeaderHeight or
 * updateFooterHeight, which also switch the hint between normal and ready. On release a ready
 * header or footer starts a refresh or a load, and resetHeaderHeight or resetFooterHeight start
 * the shared Scroller. computeScroll writes the Scroller's values back into the header height or
 * footer margin, choosing by mScrollBack.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 支持下拉刷新和上拉加载更多的 ListView。
 * 列表头部固定有一个刷新头（占第 0 行，所以数据从 position 1 开始），
 * 第一次 setAdapter 时在尾部加一个“查看更多”。
 * 下拉超过刷新头高度后松手调用 IXListViewListener.onRefresh，
 * 上拉超过一段距离松手或点“查看更多”调用 onLoadMore；
 * 数据回来后由使用者调用 stopRefresh / stopLoadMore 收起。
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: normal shows the pull hint, ready the release hint, loading the
	 * progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Values of mScrollBack, telling computeScroll whether the Scroller's Y is the header height
	 * or the footer margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过这个距离（dp）松手才加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	/** 手指移动距离与头尾伸缩距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is tracked, and the next event then
	 * starts one.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// 刷新头
	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Pulling the header past this height arms a refresh, and while refreshing the header rests at
	 * this height.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多
	private View mFooterView;
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	/**
	 * PULL_LOAD_MORE_DELTA_DP in pixels; at density 2.0, 50 dp gives 100 px of footer margin.
	 */
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Installed through super, so the overridden setOnScrollListener, which only stores the
		// caller's listener, cannot replace it.
		super.setOnScrollListener(innerScrollListener);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// 刷新头平时高度为 0，下拉时才露出来
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added before setAdapter can run, so it comes first among the list's header views.
		addHeaderView(mHeaderView);

		// Inflated here, but attached to the list only on the first setAdapter.
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP
				* getResources().getDisplayMetrics().density);
		// 在调用 setPullLoadEnable(true) 之前不显示“查看更多”
		mFooterViewContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，并且排在使用者自己加的尾部之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; the header view keeps whatever height it has.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否允许加载更多；关闭时“查看更多”隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears mPullLoading, so a load still marked as running no longer blocks the
			// footer click or a pull-up.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click while a load runs is ignored, so onLoadMore is not called twice for
					// one page.
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/** 刷新结束，收起刷新头 */
	public void stopRefresh() {
		// Calls made while no refresh runs do nothing, so a late or repeated stopRefresh leaves
		// the header alone.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With mPullRefreshing already false, resetHeaderHeight animates the header from its
			// resting height down to 0.
			resetHeaderHeight();
		}
	}

	/** 加载更多结束，恢复“查看更多” */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 刷新头上显示的上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 使用者的滚动监听；XListView 自己也要监听滚动，所以这里转发 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private OnScrollListener innerScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mScrollListener != null) {
				mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
	};

	private void setHeaderState(int state) {
		// Returning early on an unchanged state keeps MOVE events from setting the same hint text
		// again on every step of a drag.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_READY:
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	/**
	 * Unlike the header, the footer's state is not stored, so every call sets the views again.
	 */
	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_loading);
			break;
		default:
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		// The header's visible height is its layout height, which the constructor starts at 0.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamping at 0 lets an upward drag shrink the header without going below zero.
		if (height < 0) {
			height = 0;
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		// The cast requires the footer content to sit inside a LinearLayout in the footer layout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example: 60 px showing plus a 36 px downward move divided by 1.8 adds 20, giving 80;
		// with a full height of 60 the hint switches to ready.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// 拉头时列表停在顶部
		setSelection(0);
	}

	/** 松手或刷新结束后收起刷新头：刷新中停在刷新头高度，否则收到 0 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below its full height stays where it is rather than
		// growing back to full height.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		// Example: while refreshing, a 140 px header with a 60 px full height animates to 60; with
		// no refresh running it animates to 0.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// startScroll moves Y from the current height by the difference over SCROLL_DURATION ms;
		// computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a margin of 90 plus a delta of 20 gives 110, above a threshold of 100, so
			// the hint shows ready.
			setFooterState(margin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// The footer always returns to a margin of 0, whether or not a load is running.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Setting the flag first means a click or release during the load sees it and does not
		// start a second one.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isAtBottom() {
		// The last adapter position, the footer once an adapter is set, must be on screen; a count
		// of 0 never counts as the bottom.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If this view did not see the DOWN, the first event it does see starts the gesture with a
		// delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: moving from raw Y 400 to 436 gives +36, a downward pull.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header shows, upward moves also go here, shrinking the header before the
			// list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && isAtBottom()
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉高“查看更多”
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 抬起或取消
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header was pulled past its full height and none
				// is running; the header is then animated back either way.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (isAtBottom()) {
				// The same rule for the footer, with the margin compared against
				// mPullLoadMoreDelta.
				if (mEnablePullLoad && !mPullLoading
						&& getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always reaches ListView too, which scrolls the list and handles item clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true until the animation ends; each frame writes the current
		// Y and asks for another draw.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
