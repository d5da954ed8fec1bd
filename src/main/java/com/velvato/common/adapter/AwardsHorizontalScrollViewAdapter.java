/*
 * Adapter whose getView binds each position's file name to an ImageView through showImage. Each
 * ImageView's tag records the name it should currently show. That lets a download that finishes
 * after the row has been recycled tell that its bitmap no longer belongs there.
 */
package com.velvato.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.R;
import com.velvato.common.storage.MyFileStorage;

import java.util.List;

/**
 * 横向滑动条的图片适配器（获奖证书等图片的缩略图）。
 * photos 是图片在文件服务器上的文件名；本地已缓存缩略图时直接显示，否则先下载缩略图再显示。
 * 配合 MyAwardsHorizontalScrollView.initDatas(adapter, count) 使用。
 */
public class AwardsHorizontalScrollViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mPhotos;

	public AwardsHorizontalScrollViewAdapter(Context context, List<String> photos) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mPhotos = photos;
	}

	@Override
	public int getCount() {
		// A null photo list counts as empty. getItem and getView still assume the list is
		// non-null.
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.awards_horizontal_scroll_view_adapter_item, parent, false);
		}
		// 图片控件的 tag 用来记录它正在显示的文件名
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_horizontal_scroll_item);
		showImage(img, mPhotos.get(position));
		return convertView;
	}

	/**
	 * 显示一张缩略图：先读本地缓存，没有时从服务器下载后再读
	 */
	private void showImage(final ImageView imageView, final String filename) {
		// The tag is set and the old picture cleared before any early return, so a reused view
		// never keeps the previous row's image.
		imageView.setTag(filename);
		imageView.setImageDrawable(null);
		// Empty or null names leave the view blank.
		if (filename == null || filename.length() == 0) {
			return;
		}
		try {
			// On a cache hit the image is shown at once and no download starts.
			Bitmap bmp = MyFileStorage.getMyImage(mContext, filename);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				return;
			}
			// Progress and failure are ignored, so a failed download simply leaves the view blank.
			MyFileStorage.downloadImage(mContext, filename, new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					// The file is read again from local storage after the download. A null result
					// leaves the view blank.
					final Bitmap bitmap = MyFileStorage.getMyImage(mContext, filename);
					if (bitmap == null) {
						return;
					}
					// post runs the update on the view's UI thread, whichever thread the callback
					// arrives on.
					imageView.post(new Runnable() {

						@Override
						public void run() {
							// 视图已被复用显示别的图片时不再设置
							if (filename.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}

				@Override
				public void onProgress(String objectKey, int currentSize, int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
				}
			});
		} catch (Exception e) {
			// 文件名不合法（如没有扩展名）或读写失败时不显示图片
			e.printStackTrace();
		}
	}

}
