/*
 * Shows a pull-to-refresh, page-by-page list of circle feeds inside a host activity, requesting
 * PAGE_COUNT items at a time. Each row shows the avatar, text, a picture grid, likes and comments.
 * The first load starts in onActivityCreated. After that, the refresh and load-more callbacks post
 * onto the handler, change page and call loadFeeds, and a request counter lets only the newest
 * response change the list. Each parsed feed is also put in the static map by id. mergeReceived
 * copies comments and likes collected by NewCircleMessageActivity into those beans on every resume
 * and after every load. Like requests run one at a time under the loving flag, and picture cells
 * draw from local storage or download, then check the view's tag before painting.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMMessage;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.VelvaToCircleCommentBean;
import com.velvato.usr.data.VelvaToCircleFeedBean;
import com.velvato.usr.data.VelvaToCircleFeedLoveBean;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.helper.GoToFeedDetailActivityHelper;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.widget.MyGridView;
import com.velvato.usr.widget.XListView;
import com.velvato.usr.widget.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绿石圈动态列表。
 * 
 * TYPE_ALL（1）列出自己和好友的动态，TYPE_USER（2）列出某个用户的动态。列表头显示该用户的头像、
 * 名字，查看自己的圈子时还显示未读的圈子消息（通知类型 15）条数，点开进入 NewCircleMessageActivity。
 * 每条动态可以点赞、评论（CircleCommentActivity），点图片看大图。
 * 
 * 读到的动态按 id 存进 OPTION_FEED_BEAN_MAP，评论界面发表成功后直接把新评论加进其中，
 * 回到列表时刷新显示即可，不必重新请求。
 * 
 * 服务端数据（列表在 "s" 中，详情为一个对象）：fid 动态id，u 发布人uri，nm 发布人名称，p 发布人头像，
 * fc 动态内容，ts 发布时间（毫秒），il 图片列表（文件存储中的文件名），
 * lv 点赞列表 [{u, cnm}]，cm 评论列表 [{u, cnm, cc 内容, cts 时间, d 回复的评论id}]，新的在前。
 */
@SuppressLint("InflateParams")
public class VelvaToCircleFeedListFragment extends Fragment implements
		IXListViewListener {

	private static final String TAG = "VelvaToCircleFeedListFragment";

	/** 自己和好友的动态 */
	public static final int TYPE_ALL = 1;
	/** 某个用户的动态 */
	public static final int TYPE_USER = 2;

	/** 打开评论界面的请求码 */
	public static final int REQUEST_COMMENT = 108;

	/** 打开发动态界面的请求码（MyVelvaToCircleActivity 也用 109 表示发表后刷新） */
	public static final int REQUEST_WRITE = 109;

	/** 圈子消息的通知类型 */
	public static final int NOTICE_TYPE_CIRCLE = 15;

	/**
	 * Sent as the c parameter. A page that returns at least this many items turns load-more on;
	 * fewer turns it off.
	 */
	private static final int PAGE_COUNT = 10;

	private static final String ARG_TYPE = "type";
	private static final String ARG_URI = "uri";
	private static final String ARG_NAME = "name";
	private static final String ARG_HEAD_PATH = "head_path";
	private static final String ARG_IS_CERTIFIED = "is_certified";
	private static final String ARG_FROM_WHERE = "fromWhere";

	/** 已读到的动态，按动态id；评论界面发表后直接往其中的评论列表里加 */
	public static final Map<Long, VelvaToCircleFeedBean> OPTION_FEED_BEAN_MAP = new HashMap<Long, VelvaToCircleFeedBean>();

	/**
	 * Stays TYPE_USER when the fragment was created without arguments.
	 */
	private int type = TYPE_USER;
	private String uri;
	private String name;
	private String headPath;
	private boolean isCertified;
	/**
	 * Passed as which_page to the comment screen; -1 when no arguments were given.
	 */
	private int fromWhere = -1;

	private View rootView;
	private XListView mListView;
	private ImageView mIvHeadAvatar;
	private TextView mTvHeadName;
	private TextView mTvHeadCertified;
	private TextView mTvHeadWrite;
	private LinearLayout mLLNotice;
	private ImageView mIvNoticeAvatar;
	private TextView mTvNotice;
	private TextView mTvEmpty;

	private ArrayList<VelvaToCircleFeedBean> feeds = new ArrayList<VelvaToCircleFeedBean>();
	private FeedAdapter adapter;
	/**
	 * Index of the page last requested. Load-more increments it before requesting, and a failed
	 * request for a later page steps it back.
	 */
	private int page = 0;
	/**
	 * Incremented by every loadFeeds call. Each callback captures its own value and ignores
	 * success unless the values still match, so a slow older response cannot overwrite a newer
	 * refresh.
	 */
	private int requestSeq = 0;
	/**
	 * True while a like request is in flight. love() returns early while it is set, so repeated
	 * taps cannot stack requests, and every outcome resets it.
	 */
	private boolean loving = false;
	private CircleNotice circleNotice;

	/**
	 * Main-thread handler for posted page loads and picture paints. onDestroy removes everything
	 * still pending on it.
	 */
	private Handler handler = new Handler();

	/**
	 * @param type
	 *            TYPE_ALL 或 TYPE_USER
	 * @param uri
	 *            用户uri（TYPE_USER 时列出此人的动态）
	 * @param name
	 *            用户名称
	 * @param headPath
	 *            用户头像文件名，空时按 uri 取
	 * @param isCertified
	 *            是否已认证
	 * @param fromWhere
	 *            从哪里打开，写评论时作为 which_page 传给评论界面
	 */
	public static VelvaToCircleFeedListFragment newInstance(int type,
			String uri, String name, String headPath, boolean isCertified,
			int fromWhere) {
		// Arguments go into a Bundle so the fragment manager can restore them when it recreates
		// the fragment; onCreate reads them back.
		VelvaToCircleFeedListFragment fragment = new VelvaToCircleFeedListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putString(ARG_URI, uri);
		args.putString(ARG_NAME, name);
		args.putString(ARG_HEAD_PATH, headPath);
		args.putBoolean(ARG_IS_CERTIFIED, isCertified);
		args.putInt(ARG_FROM_WHERE, fromWhere);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt(ARG_TYPE, TYPE_USER);
			uri = args.getString(ARG_URI);
			name = args.getString(ARG_NAME);
			headPath = args.getString(ARG_HEAD_PATH);
			isCertified = args.getBoolean(ARG_IS_CERTIFIED, false);
			fromWhere = args.getInt(ARG_FROM_WHERE, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_velva_to_circle_feed_list,
				container, false);
		mListView = (XListView) rootView.findViewById(R.id.xlv_circle_feed);
		mTvEmpty = (TextView) rootView.findViewById(R.id.tv_circle_feed_empty);

		View header = inflater.inflate(
				R.layout.fragment_velva_to_circle_feed_list_header, null);
		mIvHeadAvatar = (ImageView) header
				.findViewById(R.id.iv_circle_header_avatar);
		mTvHeadName = (TextView) header.findViewById(R.id.tv_circle_header_name);
		mTvHeadCertified = (TextView) header
				.findViewById(R.id.tv_circle_header_certified);
		mTvHeadWrite = (TextView) header.findViewById(R.id.tv_circle_header_write);
		mTvHeadWrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started from the host activity, so the result arrives at the activity's
				// onActivityResult rather than directly here.
				getActivity().startActivityForResult(new Intent(getActivity(), WriteFeedActivity.class), REQUEST_WRITE);
			}
		});
		mLLNotice = (LinearLayout) header
				.findViewById(R.id.ll_circle_header_notice);
		mIvNoticeAvatar = (ImageView) header
				.findViewById(R.id.iv_circle_header_notice_avatar);
		mTvNotice = (TextView) header.findViewById(R.id.tv_circle_header_notice);
		mLLNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNewCircleMessage();
			}
		});
		mListView.addHeaderView(header);

		adapter = new FeedAdapter();
		mListView.setAdapter(adapter);
		mListView.setPullRefreshEnable(true);
		// Load-more starts off. loadFeeds turns it on only after a page comes back full.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去下拉头和列表头
				int index = position - mListView.getHeaderViewsCount();
				// Subtracting getHeaderViewsCount turns a list position into a feed index. If it
				// returns 2, position 2 is feed 0. Only the all-feeds list opens details.
				if (index >= 0 && index < feeds.size() && type == TYPE_ALL) {
					new GoToFeedDetailActivityHelper(getActivity(), feeds
							.get(index), feeds.get(index).getFeedId(),
							GoToFeedDetailActivityHelper.FROM_CIRCLE_FEED_LIST)
							.gotoFeedDetail();
				}
			}
		});

		showHeader();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title needs the host activity, which is why it is set here rather than in
		// onCreateView. page is reset before the first load.
		initHostTitle();
		page = 0;
		loadFeeds();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Comments and likes received on the message screen are merged into the beans first, then
		// the list is redrawn and the unread notices are counted again.
		mergeReceived();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getCircleNotice();
	}

	@Override
	public void onDestroy() {
		// Drops pending page loads and picture paints so none of them touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
			// 新评论已由评论界面加进 OPTION_FEED_BEAN_MAP 中的动态
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_WRITE && resultCode == Activity.RESULT_OK) {
			// 新发表的动态在第一页
			onRefresh();
		}
	}

	/**
	 * 是否在看自己的圈子
	 */
	private boolean isMine() {
		AppUser user = AppContext.getCurrentUser();
		// The all-feeds list always counts as the user's own. Otherwise the uri must equal the
		// current user's. A null user or null uri gives false.
		return type == TYPE_ALL
				|| (user != null && uri != null && uri.equals(user.getUri()));
	}

	/**
	 * 放在 GStoneBaseActivity 中时设置其标题，并显示标题栏左边的返回按钮（点击由该界面的 onLeftCLick 处理）
	 */
	private void initHostTitle() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		String title;
		if (type == TYPE_ALL) {
			title = getString(R.string.circle_title_all);
		} else if (isMine()) {
			title = getString(R.string.circle_title_mine);
		} else {
			title = getString(R.string.circle_title_user,
					TextUtils.isEmpty(name) ? "" : name);
		}
		activity.setTitle(title);
		// The left icon is changed only in a GStoneBaseActivity host and only when that view is an
		// ImageView.
		if (activity instanceof GStoneBaseActivity) {
			View left = activity
					.findViewById(com.velvato.common.R.id.gstone_base_left_iv);
			if (left instanceof ImageView) {
				((ImageView) left).setImageResource(R.drawable.back);
				left.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showHeader() {
		AppUser user = AppContext.getCurrentUser();
		String headUri = uri;
		String headName = name;
		// For the all-feeds list, the header shows the current user and passes no headPath, so the
		// avatar is found by uri.
		if (type == TYPE_ALL && user != null) {
			headUri = user.getUri();
			headName = user.getName();
		}
		mTvHeadName.setText(headName == null ? "" : headName);
		mTvHeadCertified.setVisibility(isCertified ? View.VISIBLE : View.GONE);
		// 只在自己的圈子里发动态
		mTvHeadWrite.setVisibility(isMine() ? View.VISIBLE : View.GONE);
		setAvatar(mIvHeadAvatar, headUri,
				type == TYPE_ALL ? null : headPath);
		// The notice row starts hidden; getCircleNotice decides on resume whether to show it.
		mLLNotice.setVisibility(View.GONE);
	}

	/**
	 * 显示头像：有头像文件名时用它，否则按 uri 取
	 */
	private void setAvatar(ImageView iv, String userUri, String path) {
		// The placeholder is set first, so it stays when there is neither a path nor a uri. A uri
		// such as "abc" becomes the file name "abc.png".
		iv.setImageResource(R.drawable.headimage);
		String filename = null;
		if (!TextUtils.isEmpty(path)) {
			filename = path;
		} else if (!TextUtils.isEmpty(userUri)) {
			filename = userUri + ".png";
		}
		if (filename != null && getActivity() != null) {
			Util.setAvatar(getActivity(), filename, iv, R.drawable.headimage);
		}
	}

	/**
	 * 读未读的圈子消息，有时在列表头显示条数和最新一条的头像；只在看自己的圈子时显示
	 */
	public void getCircleNotice() {
		Activity activity = getActivity();
		// mLLNotice is null until onCreateView has run, so an earlier call returns here.
		if (activity == null || mLLNotice == null) {
			return;
		}
		if (!isMine()) {
			mLLNotice.setVisibility(View.GONE);
			return;
		}
		// count is reset before the query, so if the query throws before count is set, the row
		// ends up hidden.
		int count = 0;
		circleNotice = null;
		try {
			LocalDataManager dataManager = LocalDataManager
					.getInstance(activity);
			ArrayList<EMMessage> unread = dataManager
					.queryNoticeMessageUnreadByNoticeType(NOTICE_TYPE_CIRCLE);
			count = unread.size();
			if (count > 0) {
				// The first message in the returned list provides the avatar, name and feed id
				// shown in the header.
				EMMessage last = unread.get(0);
				circleNotice = new CircleNotice();
				circleNotice.setCommentType(last.getIntAttribute("ct", 0));
				circleNotice.setFeedId(last.getIntAttribute("fid", 0));
				circleNotice.setNotifyType(NOTICE_TYPE_CIRCLE);
				circleNotice.setUri(last.getStringAttribute("u", ""));
				circleNotice.setName(last.getStringAttribute("cnm", ""));
				circleNotice.setHeadPath(last.getStringAttribute("p", ""));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getCircleNotice: " + e.getMessage());
		}
		if (count > 0) {
			mTvNotice.setText(getString(R.string.circle_new_notice, count));
			setAvatar(mIvNoticeAvatar, circleNotice.getUri(),
					circleNotice.getHeadPath());
			mLLNotice.setVisibility(View.VISIBLE);
		} else {
			mLLNotice.setVisibility(View.GONE);
		}
	}

	private void gotoNewCircleMessage() {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), NewCircleMessageActivity.class);
		// Passes a new list holding the current feeds, so the extra is not the same list object
		// this fragment keeps changing.
		intent.putExtra("feedbeans", new ArrayList<VelvaToCircleFeedBean>(feeds));
		startActivity(intent);
	}

	/**
	 * 把在圈子消息界面收到的新评论、新点赞加进已读到的动态
	 */
	private void mergeReceived() {
		// Entries are keyed by feed id. Feeds that are not in the map, for example those not yet
		// loaded, are skipped. This runs on every resume and every load, so the duplicate checks
		// below keep an item from being added twice.
		LongSparseArray<VelvaToCircleCommentBean> comments = NewCircleMessageActivity.newCommentReceived;
		for (int i = 0; i < comments.size(); i++) {
			VelvaToCircleFeedBean bean = OPTION_FEED_BEAN_MAP.get(comments
					.keyAt(i));
			VelvaToCircleCommentBean comment = comments.valueAt(i);
			if (bean != null && comment != null
					&& !containsComment(bean, comment)) {
				// Inserting at index 0 keeps the comment list newest first.
				bean.getCommentList().add(0, comment);
			}
		}
		LongSparseArray<VelvaToCircleFeedLoveBean> loves = NewCircleMessageActivity.newLoveReceived;
		for (int i = 0; i < loves.size(); i++) {
			VelvaToCircleFeedBean bean = OPTION_FEED_BEAN_MAP.get(loves
					.keyAt(i));
			VelvaToCircleFeedLoveBean love = loves.valueAt(i);
			if (bean != null && love != null
					&& findLove(bean, love.getUri()) < 0) {
				// A like is added only if that uri has not liked the feed yet, and it goes to the
				// end of the list.
				bean.getLoveList().add(love);
			}
		}
	}

	private static boolean containsComment(VelvaToCircleFeedBean bean,
			VelvaToCircleCommentBean comment) {
		for (VelvaToCircleCommentBean c : bean.getCommentList()) {
			// Comments carry no id here, so a comment counts as the same when its time, uri and
			// content all match.
			if (c.getTime() == comment.getTime()
					&& TextUtils.equals(c.getUri(), comment.getUri())
					&& TextUtils.equals(c.getContent(), comment.getContent())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index, or -1 when the uri is absent. The index is used both to test for a like
	 * and to remove one.
	 */
	private static int findLove(VelvaToCircleFeedBean bean, String loverUri) {
		List<VelvaToCircleFeedLoveBean> loves = bean.getLoveList();
		for (int i = 0; i < loves.size(); i++) {
			if (TextUtils.equals(loves.get(i).getUri(), loverUri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 把一条动态的 JSON 读成 VelvaToCircleFeedBean
	 */
	public static VelvaToCircleFeedBean parseFeed(JSONObject object) {
		VelvaToCircleFeedBean bean = new VelvaToCircleFeedBean();
		// org.json opt getters give 0 or an empty string for missing keys, so a partial object
		// parses without throwing.
		bean.setFeedId(object.optLong("fid"));
		bean.setUri(object.optString("u"));
		bean.setNickName(object.optString("nm"));
		bean.setHeadPath(object.optString("p"));
		bean.setContent(object.optString("fc"));
		bean.setTime(object.optLong("ts"));
		JSONArray pictures = object.optJSONArray("il");
		if (pictures != null) {
			for (int i = 0; i < pictures.length(); i++) {
				String picture = pictures.optString(i);
				// Empty picture names are dropped, so the grid shows only names that can be
				// loaded.
				if (!TextUtils.isEmpty(picture)) {
					bean.getPictureList().add(picture);
				}
			}
		}
		JSONArray loves = object.optJSONArray("lv");
		if (loves != null) {
			for (int i = 0; i < loves.length(); i++) {
				JSONObject o = loves.optJSONObject(i);
				if (o == null) {
					continue;
				}
				VelvaToCircleFeedLoveBean love = new VelvaToCircleFeedLoveBean();
				love.setUri(o.optString("u"));
				love.setNickName(o.optString("cnm"));
				bean.getLoveList().add(love);
			}
		}
		JSONArray comments = object.optJSONArray("cm");
		if (comments != null) {
			for (int i = 0; i < comments.length(); i++) {
				JSONObject o = comments.optJSONObject(i);
				if (o == null) {
					continue;
				}
				VelvaToCircleCommentBean comment = new VelvaToCircleCommentBean();
				comment.setUri(o.optString("u"));
				comment.setNickName(o.optString("cnm"));
				comment.setContent(o.optString("cc"));
				comment.setTime(o.optLong("cts"));
				comment.setDestination(o.optLong("d"));
				bean.getCommentList().add(comment);
			}
		}
		return bean;
	}

	/**
	 * 请求第 page 页动态；第 0 页替换列表，其余追加
	 */
	private void loadFeeds() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The page and the sequence number are captured now, because both fields may change before
		// the response arrives.
		final int requestPage = page;
		final int seq = ++requestSeq;
		StringBuilder url = new StringBuilder(Config.getCircleFeedListUrl());
		// The u parameter is sent only for a single user's list. UTF-8 is always available, so the
		// raw fallback is effectively never used.
		if (type == TYPE_USER && !TextUtils.isEmpty(uri)) {
			try {
				url.append("&u=").append(URLEncoder.encode(uri, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				url.append("&u=").append(uri);
			}
		}
		// For example, page 2 gives "&c=10&p=2".
		url.append("&c=").append(PAGE_COUNT).append("&p=").append(requestPage);
		try {
			GStoneHttpClient.create(true).get(activity, url.toString(),
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							// Ignores responses that are stale or that arrive after the fragment
							// is detached.
							if (seq != requestSeq || !isAdded()) {
								return;
							}
							// Page 0 replaces the list, and any other page appends to it.
							if (requestPage == 0) {
								feeds.clear();
							}
							JSONArray array = json.optJSONArray("s");
							int n = array == null ? 0 : array.length();
							for (int i = 0; i < n; i++) {
								JSONObject object = array.optJSONObject(i);
								if (object == null) {
									continue;
								}
								VelvaToCircleFeedBean bean = parseFeed(object);
								// The map entry is overwritten with the newly parsed object, so
								// the map and the list hold the same instance that the comment
								// screen later changes.
								OPTION_FEED_BEAN_MAP.put(bean.getFeedId(), bean);
								feeds.add(bean);
							}
							// For example, 10 items turn load-more on and 7 turn it off.
							mListView.setPullLoadEnable(n >= PAGE_COUNT);
							// Freshly parsed beans lack items received locally, so those are
							// merged again before drawing.
							mergeReceived();
							adapter.notifyDataSetChanged();
							updateEmpty();
							onLoad();
						}

						@Override
						public void onFailure() {
							onFailure(0, null);
						}

						@Override
						public void onFailure(int code, String description) {
							LogUtil.e(TAG, "loadFeeds " + code + " " + description);
							// The page steps back only if this is still the latest request and
							// page has not moved, so the next load-more retries the same page. A
							// failed page 3 sets page to 2, and load-more asks for 3 again.
							if (seq == requestSeq && page > 0
									&& page == requestPage) {
								page--;
							}
							// Only the view updates need the fragment to be attached; the page
							// rollback above happens either way.
							if (isAdded()) {
								updateEmpty();
								onLoad();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEmpty() {
		if (mTvEmpty != null) {
			mTvEmpty.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.formatTime(System.currentTimeMillis()));
	}

	/**
	 * 重新读第一页
	 */
	@Override
	public void onRefresh() {
		// Runs on the main thread through the handler. If the fragment is destroyed before it
		// runs, onDestroy drops it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				page = 0;
				loadFeeds();
			}
		});
	}

	@Override
	public void onLoadMore() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				page++;
				loadFeeds();
			}
		});
	}

	/**
	 * 点赞或取消点赞
	 */
	private void love(final VelvaToCircleFeedBean bean) {
		final Activity activity = getActivity();
		final AppUser user = AppContext.getCurrentUser();
		if (activity == null || user == null || loving) {
			return;
		}
		// Whether this call likes or unlikes depends on whether the current user's uri is in the
		// list at tap time.
		final boolean cancel = findLove(bean, user.getUri()) >= 0;
		RequestParams params = new RequestParams();
		params.put("fid", bean.getFeedId());
		// t：0 点赞，1 取消点赞
		params.put("t", cancel ? 1 : 0);
		// loopj sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		loving = true;
		try {
			GStoneHttpClient.create(true).post(activity,
					Config.getLoveFeedUrl(), params, new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							loving = false;
							// The index is found again at response time because a merge may have
							// changed the list since the tap. This avoids a double add or removing
							// the wrong entry.
							int index = findLove(bean, user.getUri());
							if (cancel) {
								if (index >= 0) {
									bean.getLoveList().remove(index);
								}
							} else if (index < 0) {
								VelvaToCircleFeedLoveBean love = new VelvaToCircleFeedLoveBean();
								love.setUri(user.getUri());
								love.setNickName(user.getName());
								bean.getLoveList().add(love);
							}
							// The bean is updated even when the fragment is detached; only the
							// redraw needs it attached.
							if (isAdded()) {
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int code, String description) {
							loving = false;
							// A deleted feed gets its own message; other codes show the generic
							// description for that code.
							if (code == ErrorCode.CONTENT_DELETED) {
								ToastUtils.makeText(activity,
										activity.getString(R.string.circle_feed_deleted));
							} else {
								ToastUtils.makeText(activity,
										ErrorCode.getErrorCodeDescription(code));
							}
						}
					}, false);
		} catch (Exception e) {
			loving = false;
			e.printStackTrace();
		}
	}

	private void gotoComment(VelvaToCircleFeedBean bean) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), CircleCommentActivity.class);
		intent.putExtra("feed_id", bean.getFeedId());
		intent.putExtra("which_page", fromWhere);
		intent.putExtra("comment_id", 0L);
		intent.putExtra("comment_nickname", bean.getNickName());
		// Started from the fragment, so the result comes back to this fragment's onActivityResult,
		// where REQUEST_COMMENT only redraws.
		startActivityForResult(intent, REQUEST_COMMENT);
	}

	private void gotoPhotos(VelvaToCircleFeedBean bean, int position) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
		intent.putExtra("pos", position);
		// Sends the feed's picture names together with the tapped index, so the viewer can open on
		// that picture.
		intent.putStringArrayListExtra("photos", bean.getPictureList());
		startActivity(intent);
	}

	/**
	 * 动态列表
	 */
	private class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feeds.size();
		}

		@Override
		public Object getItem(int position) {
			return feeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_velva_to_circle_feed_list_item, null);
				holder = new FeedHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_circle_feed_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_content);
				holder.pictures = (MyGridView) convertView
						.findViewById(R.id.gv_circle_feed_pictures);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_time);
				holder.love = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_love);
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_comment);
				holder.loves = (TextView) convertView
						.findViewById(R.id.tv_circle_feed_loves);
				holder.comments = (LinearLayout) convertView
						.findViewById(R.id.ll_circle_feed_comments);
				holder.pictureAdapter = new PictureAdapter();
				holder.pictures.setAdapter(holder.pictureAdapter);
				convertView.setTag(holder);
			} else {
				holder = (FeedHolder) convertView.getTag();
			}
			final VelvaToCircleFeedBean bean = feeds.get(position);

			setAvatar(holder.avatar, bean.getUri(), bean.getHeadPath());
			holder.name.setText(bean.getNickName());
			holder.content.setText(bean.getContent());
			holder.content.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE
					: View.VISIBLE);
			holder.time.setText(Util.displayTime(bean.getTime()));

			holder.pictureAdapter.setPictures(bean.getPictureList());
			holder.pictures.setVisibility(bean.getPictureList().isEmpty() ? View.GONE
					: View.VISIBLE);
			// A new listener is set on each bind, so a recycled row opens the pictures of the feed
			// it now shows.
			holder.pictures
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							gotoPhotos(bean, pos);
						}
					});

			AppUser user = AppContext.getCurrentUser();
			// The label flips between like and cancel depending on whether the current user's uri
			// is in the list. With no user it always offers like.
			boolean loved = user != null && findLove(bean, user.getUri()) >= 0;
			holder.love.setText(loved ? R.string.circle_love_cancel
					: R.string.circle_love);
			holder.love.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					love(bean);
				}
			});
			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoComment(bean);
				}
			});

			// 点赞的人
			List<VelvaToCircleFeedLoveBean> loves = bean.getLoveList();
			if (loves.isEmpty()) {
				holder.loves.setVisibility(View.GONE);
			} else {
				// For example, the names A, B and C are joined as "A、B、C" before being put into
				// the string resource.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < loves.size(); i++) {
					if (i > 0) {
						sb.append("、");
					}
					sb.append(loves.get(i).getNickName());
				}
				holder.loves.setText(getString(R.string.circle_loves, sb.toString()));
				holder.loves.setVisibility(View.VISIBLE);
			}

			// 评论，新的在前
			holder.comments.removeAllViews();
			for (VelvaToCircleCommentBean comment : bean.getCommentList()) {
				TextView tv = new TextView(getActivity());
				tv.setTextColor(getResources().getColor(R.color.tc_text_dark));
				tv.setText(getString(R.string.circle_comment_line,
						comment.getNickName(), comment.getContent()));
				holder.comments.addView(tv);
			}
			holder.comments.setVisibility(bean.getCommentList().isEmpty() ? View.GONE
					: View.VISIBLE);
			return convertView;
		}
	}

	private static class FeedHolder {
		ImageView avatar;
		TextView name;
		TextView content;
		MyGridView pictures;
		PictureAdapter pictureAdapter;
		TextView time;
		TextView love;
		TextView comment;
		TextView loves;
		LinearLayout comments;
	}

	/**
	 * 一条动态的图片：先用本地缓存，没有时从文件存储下载
	 */
	private class PictureAdapter extends BaseAdapter {

		private List<String> pictures = new ArrayList<String>();

		void setPictures(List<String> list) {
			// Null becomes an empty list. Any other list is kept as given, not copied, so later
			// changes to the bean show up on the next redraw.
			pictures = list == null ? new ArrayList<String>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView iv;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_velva_to_circle_feed_list_picture, null);
			}
			iv = (ImageView) convertView
					.findViewById(R.id.iv_circle_feed_picture);
			final String filename = pictures.get(position);
			// The file name is stored on the view so a late download can tell whether the view has
			// since been recycled for another picture.
			iv.setTag(filename);
			iv.setImageResource(R.color.tc_picture_bg);
			final Context context = getActivity();
			if (context == null) {
				return convertView;
			}
			// Tries the locally stored copy first and downloads only on a miss.
			Bitmap bmp = MyFileStorage.getMyImage(context, filename, 1);
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			} else {
				try {
					MyFileStorage.downloadImage(context, filename, 1,
							new SaveCallback() {

								@Override
								public void onSuccess(String objectKey) {
									// The saved image is read again by its key, and painting is
									// posted to the fragment's handler rather than done inside the
									// callback.
									final Bitmap b = MyFileStorage.getMyImage(
											context, objectKey, 1);
									handler.post(new Runnable() {

										@Override
										public void run() {
											// 行被复用后不再显示旧图片
											if (b != null
													&& filename.equals(iv.getTag())) {
												iv.setImageBitmap(b);
											}
										}
									});
								}

								// A failed download leaves the background placeholder in place.
								@Override
								public void onFailure(String objectKey,
										OSSException ossException) {
								}

								@Override
								public void onProgress(String objectKey,
										int byteCount, int totalSize) {
								}
							});
				} catch (Exception e) {
					LogUtil.e(TAG, "downloadImage: " + e.getMessage());
				}
			}
			return convertView;
		}
	}
}
