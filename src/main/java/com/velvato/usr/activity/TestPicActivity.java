/*
 * Lets the user pick up to MAX_PICK images from the device media store and hands back their file
 * paths. onCreate builds both grids and starts LoadImagesTask. That task queries the media store
 * off the UI thread, groups rows by album in newest-first order, and passes the list to
 * onImagesLoaded. The album grid and the image grid share one screen and only swap visibility, and
 * the image grid's visibility is the state that the back key, the back button and load completion
 * all check. toggle keeps two things in step: each item's isSelected flag and the ordered
 * selectedPaths list, which done() delivers.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;
import com.velvato.usr.data.MyImageBucket;
import com.velvato.usr.data.MyImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选择图片：先列出相册，点开一个相册后勾选图片，点"完成"把所选图片的路径交回。
 * 
 * 调用者用 extra "ID" 说明由谁打开：ID_TENDERS_RELEASE（1，发布招标）时以 set=1、photos=路径列表
 * 回到已打开的 TendersReleaseActivity（由其 onNewIntent 接收）；其他值时以 setResult(RESULT_OK)
 * 带回同样的 photos。
 */
@SuppressLint("InflateParams")
public class TestPicActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TestPicActivity";

	/** 由发布招标界面打开 */
	public static final int ID_TENDERS_RELEASE = 1;

	/** 一次最多选择的图片数 */
	public static final int MAX_PICK = 9;

	/** 交回的图片路径列表 */
	public static final String EXTRA_PHOTOS = "photos";

	/**
	 * Read once in onCreate from the "ID" extra, with 0 when the extra is absent. Only the value
	 * ID_TENDERS_RELEASE changes how done() delivers the paths.
	 */
	private int fromId;

	private TextView mTvBack;
	private TextView mTvTitle;
	private TextView mTvCancel;
	private TextView mTvEmpty;
	private GridView mGvBucket;
	private GridView mGvImage;
	private Button mBtDone;

	/**
	 * Replaced as a whole by onImagesLoaded. It stays empty until the background query returns, so
	 * the first showBuckets shows the empty hint.
	 */
	private List<MyImageBucket> buckets = new ArrayList<MyImageBucket>();
	/**
	 * The items of the album that is open now. showBucket copies references from the album's own
	 * list, so the MyImageItem objects are shared with buckets and their isSelected flags survive
	 * leaving and reopening an album.
	 */
	private List<MyImageItem> images = new ArrayList<MyImageItem>();
	/** 已选图片的路径，按选择的先后 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	private BucketAdapter bucketAdapter;
	private ImageAdapter imageAdapter;
	/**
	 * One third of the screen width in pixels, used as the decode size for every thumbnail. For
	 * example, a 1080-pixel-wide screen gives 360x360 resize options.
	 */
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_pic);
		fromId = getIntent().getIntExtra("ID", 0);
		thumbSize = getResources().getDisplayMetrics().widthPixels / 3;
		initView();
		// Started after initView so the grids and adapters exist by the time onPostExecute calls
		// onImagesLoaded.
		new LoadImagesTask(this).execute();
	}

	private void initView() {
		mTvBack = (TextView) findViewById(R.id.tv_test_pic_back);
		mTvTitle = (TextView) findViewById(R.id.tv_test_pic_title);
		mTvCancel = (TextView) findViewById(R.id.tv_test_pic_cancel);
		mTvEmpty = (TextView) findViewById(R.id.tv_test_pic_empty);
		mGvBucket = (GridView) findViewById(R.id.gv_test_pic_bucket);
		mGvImage = (GridView) findViewById(R.id.gv_test_pic_image);
		mBtDone = (Button) findViewById(R.id.bt_test_pic_done);

		mTvBack.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
		mBtDone.setOnClickListener(this);

		bucketAdapter = new BucketAdapter();
		mGvBucket.setAdapter(bucketAdapter);
		mGvBucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into buckets because this grid has no header views.
				showBucket(buckets.get(position));
			}
		});

		imageAdapter = new ImageAdapter();
		mGvImage.setAdapter(imageAdapter);
		mGvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggle(images.get(position));
			}
		});

		// At this point buckets is still empty, so the empty hint shows until the load finishes.
		// updateDone then sets the button to 0 of MAX_PICK and disables it.
		showBuckets();
		updateDone();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_test_pic_back:
			goBack();
			break;
		case R.id.tv_test_pic_cancel:
			finish();
			break;
		case R.id.bt_test_pic_done:
			done();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an album is open, back returns to the album list instead of closing. Returning
		// true consumes the event, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mGvImage.getVisibility() == View.VISIBLE) {
			showBuckets();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在图片页时回到相册列表，在相册列表时关闭
	 */
	private void goBack() {
		if (mGvImage.getVisibility() == View.VISIBLE) {
			showBuckets();
		} else {
			finish();
		}
	}

	private void showBuckets() {
		mTvTitle.setText(R.string.test_pic_title);
		mGvImage.setVisibility(View.GONE);
		mGvBucket.setVisibility(View.VISIBLE);
		// The adapter is refreshed here because buckets may have been replaced while the album
		// grid was hidden.
		bucketAdapter.notifyDataSetChanged();
		mTvEmpty.setVisibility(buckets.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showBucket(MyImageBucket bucket) {
		// Clearing first means no items from the previous album remain. An album whose list is
		// null opens as an empty grid.
		images.clear();
		if (bucket.imageList != null) {
			images.addAll(bucket.imageList);
		}
		mTvTitle.setText(bucket.bucketName);
		mGvBucket.setVisibility(View.GONE);
		mGvImage.setVisibility(View.VISIBLE);
		mTvEmpty.setVisibility(View.GONE);
		imageAdapter.notifyDataSetChanged();
		// Scrolls to the top so a new album does not open at the previous album's scroll position.
		mGvImage.setSelection(0);
	}

	/**
	 * 勾选或取消一张图片，最多 MAX_PICK 张
	 */
	private void toggle(MyImageItem item) {
		// The limit only blocks adding; deselecting always works. With nine selected, tapping a
		// tenth image shows the toast and changes nothing, while tapping a checked image drops the
		// count to eight.
		if (item.isSelected) {
			item.isSelected = false;
			selectedPaths.remove(item.imagePath);
		} else {
			if (selectedPaths.size() >= MAX_PICK) {
				Toast.makeText(this,
						getString(R.string.test_pic_max, MAX_PICK),
						Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			selectedPaths.add(item.imagePath);
		}
		imageAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		// The text shows the count against the limit, for example 3 of 9. The button stays
		// disabled while nothing is selected, so the empty check in done() is a second guard.
		mBtDone.setText(getString(R.string.test_pic_done, selectedPaths.size(),
				MAX_PICK));
		mBtDone.setEnabled(!selectedPaths.isEmpty());
	}

	/**
	 * 交回所选图片
	 */
	private void done() {
		if (selectedPaths.isEmpty()) {
			Toast.makeText(this, R.string.test_pic_none, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (fromId == ID_TENDERS_RELEASE) {
			// 回到下面已打开的发布界面，由它的 onNewIntent 接收
			Intent intent = new Intent(this, TendersReleaseActivity.class);
			// CLEAR_TOP removes the activities stacked above the existing TendersReleaseActivity.
			// SINGLE_TOP makes that existing instance receive this intent instead of being
			// recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("set", 1);
			intent.putStringArrayListExtra(EXTRA_PHOTOS, selectedPaths);
			startActivity(intent);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_PHOTOS, selectedPaths);
			setResult(RESULT_OK, data);
		}
		// Finishes in both branches, so the picker never stays open after a successful pick.
		finish();
	}

	private void onImagesLoaded(List<MyImageBucket> result) {
		buckets.clear();
		buckets.addAll(result);
		// If an album is open, the view is left alone. The new list appears the next time
		// showBuckets runs.
		if (mGvImage.getVisibility() != View.VISIBLE) {
			showBuckets();
		}
	}

	/**
	 * 从系统媒体库读出所有图片，按相册分组；新的在前
	 */
	static List<MyImageBucket> queryBuckets(Context context) {
		// Insertion order is kept, and rows arrive sorted by DATE_MODIFIED descending. So the
		// first album is the one holding the most recently modified image, and each album's first
		// item is its newest, which BucketAdapter uses as the cover.
		Map<String, MyImageBucket> map = new LinkedHashMap<String, MyImageBucket>();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				// getColumnIndex returns -1 for a missing column, which the >= 0 checks below
				// guard against.
				int idIndex = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = dataIndex >= 0 ? cursor.getString(dataIndex)
							: null;
					// Rows whose file is no longer on disk are skipped, so they appear in no album
					// and no count.
					if (TextUtils.isEmpty(path) || !new File(path).exists()) {
						continue;
					}
					String bucketName = bucketIndex >= 0 ? cursor
							.getString(bucketIndex) : null;
					// When the store gives no album name, the name of the file's parent directory
					// is used. For example, /sdcard/DCIM/Camera/a.jpg goes into "Camera".
					if (TextUtils.isEmpty(bucketName)) {
						File parent = new File(path).getParentFile();
						bucketName = parent != null ? parent.getName() : "";
					}
					MyImageBucket bucket = map.get(bucketName);
					if (bucket == null) {
						bucket = new MyImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<MyImageItem>();
						map.put(bucketName, bucket);
					}
					MyImageItem item = new MyImageItem();
					item.imageId = idIndex >= 0 ? cursor.getString(idIndex)
							: null;
					item.imagePath = path;
					item.thumbnailPath = path;
					bucket.imageList.add(item);
					// Updated on every add, so count always equals the list size at the end.
					bucket.count = bucket.imageList.size();
				}
			}
		} catch (Exception e) {
			// 没有读取权限等情况下按没有图片处理
			LogUtil.e(TAG, "queryBuckets: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If the query throws partway through, the albums gathered so far are still returned.
		return new ArrayList<MyImageBucket>(map.values());
	}

	private void showThumb(SimpleDraweeView view, String path) {
		// An empty path clears the view rather than leaving a recycled image in place.
		if (TextUtils.isEmpty(path)) {
			view.setImageURI((Uri) null);
			return;
		}
		// The resize options make Fresco decode at thumbSize instead of full resolution. Passing
		// the old controller lets Fresco reuse it when the view is recycled.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.fromFile(new File(path)))
				.setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
				.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setOldController(view.getController())
				.setImageRequest(request).build();
		view.setController(controller);
	}

	/**
	 * 在后台读媒体库，读完后回到界面
	 */
	private static class LoadImagesTask extends
			AsyncTask<Void, Void, List<MyImageBucket>> {
		/**
		 * Cleared in onPostExecute so the task keeps no reference after delivering.
		 */
		private TestPicActivity activity;
		private Context appContext;

		LoadImagesTask(TestPicActivity activity) {
			this.activity = activity;
			// The application context is used for the background query.
			this.appContext = activity.getApplicationContext();
		}

		@Override
		protected List<MyImageBucket> doInBackground(Void... params) {
			return queryBuckets(appContext);
		}

		@Override
		protected void onPostExecute(List<MyImageBucket> result) {
			// Results are dropped when the activity is already finishing.
			if (!activity.isFinishing()) {
				activity.onImagesLoaded(result);
			}
			activity = null;
		}
	}

	/**
	 * 相册列表：封面（最新一张）、名称、张数
	 */
	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BucketHolder holder;
			if (convertView == null) {
				convertView = View.inflate(TestPicActivity.this,
						R.layout.activity_test_pic_bucket_item, null);
				holder = new BucketHolder();
				holder.cover = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_test_pic_bucket_cover);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_test_pic_bucket_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_test_pic_bucket_count);
				convertView.setTag(holder);
			} else {
				holder = (BucketHolder) convertView.getTag();
			}
			MyImageBucket bucket = buckets.get(position);
			holder.name.setText(bucket.bucketName);
			holder.count.setText(getString(R.string.test_pic_count,
					bucket.count));
			// The cover is the album's first item, which is its newest given the query order. An
			// empty or null list clears the cover.
			String cover = null;
			if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
				cover = bucket.imageList.get(0).thumbnailPath;
			}
			showThumb(holder.cover, cover);
			return convertView;
		}
	}

	private static class BucketHolder {
		SimpleDraweeView cover;
		TextView name;
		TextView count;
	}

	/**
	 * 一个相册的图片，已选的显示勾
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				convertView = View.inflate(TestPicActivity.this,
						R.layout.activity_test_pic_image_item, null);
				holder = new ImageHolder();
				holder.image = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_test_pic_image);
				holder.check = (ImageView) convertView
						.findViewById(R.id.iv_test_pic_check);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			MyImageItem item = images.get(position);
			showThumb(holder.image, item.thumbnailPath);
			// The check icon follows the item's isSelected flag, which toggle updates before
			// notifying this adapter.
			holder.check.setImageResource(item.isSelected ? R.drawable.istrue
					: R.drawable.isfalse);
			return convertView;
		}
	}

	private static class ImageHolder {
		SimpleDraweeView image;
		ImageView check;
	}
}
