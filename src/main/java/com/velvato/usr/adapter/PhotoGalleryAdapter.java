/*
 * Pages a ViewPager over a list of image names, inflating one photo page per position and caching
 * it in views. A page that is destroyed and later rebuilt is therefore reused instead of inflated
 * again. When photoType is 1 the image comes from AvatarLoader, and the default image is shown as
 * a placeholder only if the file is not cached locally. Otherwise MyFileStorage is read first, and
 * on a miss the file is downloaded and then read back. A progress bar stays up until a load
 * succeeds or fails, every callback posts its view changes through the Activity's UI thread, and
 * tap and long-press listeners set on the adapter are forwarded to each page.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.gstonechat.widget.photoview.PhotoView;
import com.velvato.gstonechat.widget.photoview.PhotoViewAttacher;
import com.velvato.usr.R;

import java.util.ArrayList;

/**
 * @Title PhotoGalleryAdapter(Photo viewer adapter, which can download image from alicloud and cache it locally)
 */
public class PhotoGalleryAdapter extends PagerAdapter{

	private Activity context;
	private ArrayList<String> photos;
	/**
	 * Holds one slot per photo, pre-filled with null in the constructor so instantiateItem can set
	 * slots by index. A null slot means that page has not been inflated yet.
	 */
	private ArrayList<View> views;
	private IAsyncTask task;
	private int defaultImage;
	private View.OnClickListener onClick;
	private View.OnLongClickListener onLongClick;
	private int photoType;

	public PhotoGalleryAdapter(Context ctx, 
			ArrayList<String> photos,
			int defaultImage,
			int photoType){
		// The context must be an Activity: the cast fails otherwise, and the load callbacks need
		// it for runOnUiThread.
		this.context = (Activity)ctx;
		this.photos = photos;
		views = new ArrayList<View>();
		if (photos != null) {
			for (int i=0;i<photos.size(); i++){
				views.add(null);
			}
		}
		this.defaultImage = defaultImage;
		this.photoType = photoType;
	}

	public void setOnClickListener(View.OnClickListener l){
		this.onClick = l;
	}

	public void setOnLongClickListener(View.OnLongClickListener l){
		this.onLongClick = l;
	}
	@Override
	public int getCount() {
		return photos == null?0:photos.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the page view itself, so the key object and the view are the
		// same instance.
		return v == (View)obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the page; the view stays in views and is reused when this position is
		// instantiated again.
		container.removeView(views.get(position));
	}

	@Override 
	public Object instantiateItem(ViewGroup container, int position) {

		View v = null;
		try {
			v = views.get(position);
			
			if (v == null){
				v = LayoutInflater.from(context).inflate(R.layout.row_photo_view, container, false);
				
				views.set(position, v);
			}

			final ImageView iv = (ImageView)v.findViewById(R.id.item_photo);
			((PhotoView)iv).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					// onClick is read at tap time, so a listener set after the page was built
					// still receives taps.
					if (onClick != null)
						onClick.onClick(view);
				}
			});

			((PhotoView)iv).setOnLongClickListener(onLongClick);
			final ProgressBar pbLoading = (ProgressBar)v.findViewById(R.id.pbLoading);
			String filename = photos.get(position);

			if (task != null)
				task.cancel();
			task = null;			

			if (photoType == 1){
				AvatarLoader obj = new AvatarLoader();

				// A defaultImage of 0 means no placeholder. The placeholder is also skipped when
				// the file is already cached locally.
				if (obj.isLocalCached(context, filename, 0) || defaultImage == 0) {
				} else {
					iv.setImageResource(defaultImage);
				}
				pbLoading.setVisibility(View.VISIBLE);

				obj.loadAvatar(context,
						filename,
						1,
						new IBitmapCallback() {

					@Override
					public void OnSuccess(String objectKey, final Bitmap bmp) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pbLoading.setVisibility(View.GONE);
								iv.setImageBitmap(bmp);
							}
						});
					}

					@Override
					public void OnFailure(String objectKey) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pbLoading.setVisibility(View.GONE);
							}
						});
					}
				});
			}else{
				// The local copy is tried first. Only a null result starts a download, after which
				// the file is read again by the object key the callback returns.
				Bitmap bmp = MyFileStorage.getMyImage(context,
						filename, 1);
				if (bmp!=null){
					iv.setImageBitmap(bmp);
				}else{
					pbLoading.setVisibility(View.VISIBLE);
					MyFileStorage.downloadImage(context,
							filename,
							1,
							new SaveCallback() {

						@Override
						public void onSuccess(String objectKey) {
							final Bitmap bmp = MyFileStorage.getMyImage(context,
									objectKey, 1);
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
									iv.setImageBitmap(bmp);
								}
							});
						}

						@Override
						public void onFailure(String objectKey, OSSException ossException) {
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
								}
							});
						}

						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
						}
					});
				}
			}
			// If any exception is thrown before this point, the page is not added, but v is still
			// returned and may be null.
			container.addView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
