/*
 * Lets the user write a post of text plus up to MAX_PICTURES images and publish it. Each picked
 * image is copied into local image storage under its MD5 name and kept in mPictures. refreshTiles
 * rebuilds the grid's tile list from mPictures after every change. Pressing send uploads the
 * pictures one at a time through chained callbacks, then posts the text and the name list.
 * mIsSending blocks a second send until a success or failure path clears it.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.storage.LocalFile;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.adapter.WriteFeedPictureAdapter;
import com.velvato.usr.data.WriteFeedPictureBean;
import com.velvato.usr.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发动态：文字和最多 9 张图片（WriteFeedPictureAdapter）。
 * 
 * 从相册选的图片以其 MD5 为文件名复制进本地图片仓库（MyFileStorage 读图片的地方），
 * 发表时逐张上传到文件存储，再把文字和文件名列表（il）发给 PublishFeed.do；成功后以 RESULT_OK 关闭，
 * 圈子列表随之刷新。图片格子：点图片看大图，“+”选图，“-”切换删除模式，删除模式下点图片删除。
 */
public class WriteFeedActivity extends GStoneBaseActivity implements
		WriteFeedPictureAdapter.WriteFeedPictureOnClick {

	private static final String TAG = "WriteFeedActivity";

	/** 最多图片数 */
	public static final int MAX_PICTURES = 9;

	/**
	 * Request code that onActivityResult checks, so only the gallery pick result is handled.
	 */
	private static final int REQUEST_PICK = 1;

	private EditText mEtContent;
	private WriteFeedPictureAdapter mAdapter;
	/** 已选图片在本地图片仓库中的文件名 */
	private ArrayList<String> mPictures = new ArrayList<String>();
	/**
	 * Set when a send starts and cleared on every success or failure path, so repeated taps on
	 * send while uploads run are ignored.
	 */
	private boolean mIsSending = false;
	/**
	 * Main-looper handler that brings upload callbacks back to the UI thread before they touch
	 * state or show toasts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_write_feed, null);
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.write_feed_title));
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.icon_send_news);
		mEtContent = (EditText) findViewById(R.id.write_feed_et);
		MyGridView gv = (MyGridView) findViewById(R.id.write_feed_picture_gv);
		mAdapter = new WriteFeedPictureAdapter(this, this);
		gv.setAdapter(mAdapter);
		// Builds the first grid; with no pictures it holds only the add tile.
		refreshTiles();
	}

	/**
	 * 图片格子：已选图片，未满时加“+”，有图片时加“-”
	 */
	private void refreshTiles() {
		// Rebuilds the adapter's own list in place rather than replacing it, so the adapter keeps
		// working on the same list object.
		List<WriteFeedPictureBean> tiles = mAdapter.getList();
		tiles.clear();
		for (String name : mPictures) {
			// Type 0 tiles carry the picture's absolute path; onClickPicture and onClickDelete
			// take the file name back from it.
			tiles.add(new WriteFeedPictureBean(0, ExternalFileStorage.getImageFile(this, name).getAbsolutePath(), 0));
		}
		// Example: 3 pictures give 3 picture tiles, an add tile and a minus tile (5 tiles); 9
		// pictures give 9 picture tiles and a minus tile, with no add tile.
		if (mPictures.size() < MAX_PICTURES) {
			tiles.add(new WriteFeedPictureBean(1, null, R.drawable.icon_add_picture));
		}
		if (mPictures.isEmpty()) {
			// When no pictures are left, delete mode is switched off so that a later pick does not
			// start in it.
			mAdapter.setShowMinus(false);
		} else {
			tiles.add(new WriteFeedPictureBean(2, null, R.drawable.icon_minus_picture));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickPicture(ArrayList<String> imgPathList, int pos) {
		// The viewer is given bare file names, the same form mPictures stores, not absolute paths.
		ArrayList<String> names = new ArrayList<String>();
		for (String path : imgPathList) {
			names.add(new File(path).getName());
		}
		Intent intent = new Intent(this, PhotoViewerActivity.class);
		intent.putExtra("pos", pos);
		intent.putStringArrayListExtra("photos", names);
		startActivity(intent);
	}

	@Override
	public void onClickDelete(WriteFeedPictureBean pictureBean) {
		// The name comes from the tile's path, which refreshTiles built from that same name. The
		// refresh also drops the minus tile when the last picture goes.
		mPictures.remove(new File(pictureBean.getPath()).getName());
		refreshTiles();
	}

	@Override
	public void onClickAdd() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void onClickMinus() {
		mAdapter.setShowMinus(!mAdapter.isShowMinus());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks and results that have no URI.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			Uri uri = data.getData();
			// The content MD5 is the stored name, so the same image picked twice maps to one name
			// and is added only once.
			String name = LocalFile.getFileMD5(this, uri);
			// The limit is checked again here so that mPictures never grows past MAX_PICTURES.
			if (!mPictures.contains(name) && mPictures.size() < MAX_PICTURES) {
				LocalFile.moveFile(this, uri, ExternalFileStorage.getImageFile(this, name));
				mPictures.add(name);
			}
		} catch (Exception e) {
			// A failed hash or copy is only logged; the grid is still refreshed below with the
			// list unchanged.
			LogUtil.e(TAG, "pick: " + e);
		}
		refreshTiles();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		String content = mEtContent.getText().toString().trim();
		// A post needs text or at least one picture; text made only of whitespace counts as empty
		// after trim.
		if (content.length() == 0 && mPictures.isEmpty()) {
			ToastUtils.makeText(this, getString(R.string.write_feed_empty));
			return;
		}
		if (mIsSending) {
			return;
		}
		mIsSending = true;
		// Uploads a copy of the list, so deleting a tile during a send cannot shift the indices
		// the upload chain walks.
		upload(new ArrayList<String>(mPictures), 0, content);
	}

	/**
	 * 逐张上传图片，全部上传后发表
	 */
	private void upload(final ArrayList<String> names, final int index, final String content) {
		// Ends the chain once every index is done. For example, two names run upload at index 0,
		// then 1, then 2, and index 2 publishes. An empty list publishes at once.
		if (index >= names.size()) {
			publish(names, content);
			return;
		}
		final String name = names.get(index);
		try {
			// Each picture is uploaded under its stored name, so the names sent later in il match
			// the uploaded objects.
			MyFileStorage.uploadFile(this, Uri.fromFile(ExternalFileStorage.getImageFile(this, name)), name,
					new SaveCallback() {

						@Override
						public void onSuccess(String objectKey) {
							// Posting to the main looper runs the next step on the UI thread,
							// whatever thread the callback arrives on.
							handler.post(new Runnable() {

								@Override
								public void run() {
									upload(names, index + 1, content);
								}
							});
						}

						@Override
						public void onFailure(String objectKey, OSSException ossException) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									uploadFailed();
								}
							});
						}

						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
						}
					});
		} catch (Exception e) {
			// A synchronous error ends the chain the same way a failed callback does; the next
			// send starts again from index 0.
			LogUtil.e(TAG, "upload: " + e);
			uploadFailed();
		}
	}

	private void uploadFailed() {
		// Clears the send flag so the user can press send again.
		mIsSending = false;
		ToastUtils.makeText(this, getString(R.string.write_feed_upload_failed));
	}

	private void publish(ArrayList<String> names, String content) {
		RequestParams params = new RequestParams();
		params.put("fc", content);
		// il is a JSON array of the picture names, in the order they were picked.
		params.put("il", new JSONArray(names));
		// Sends the parameters as a JSON body, so il goes out as a real array.
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, Config.getPublishFeedUrl(), params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					mIsSending = false;
					// RESULT_OK tells the caller that the post went through.
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					mIsSending = false;
					ToastUtils.makeText(WriteFeedActivity.this, ErrorCode.getErrorCodeDescription(code));
				}
			}, true);
		} catch (Exception e) {
			// Clears the flag when the request could not be started; otherwise send would stay
			// blocked.
			mIsSending = false;
			e.printStackTrace();
		}
	}
}
