/*
 * Pages full-screen images for a ViewPager from a list of paths. Each page view is built the first
 * time it is shown and cached in mViews at the same index. A page holds a zoomable
 * SubsamplingScaleImageView, a progress bar and an error image. photoType decides whether a path
 * is shown as a local URI or fetched through handlerNetPhoto, whose download listener switches the
 * progress and error views. Taps and long presses on the image go to optional caller listeners,
 * and refreshUi removes a path and makes the pager rebuild its pages.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.dordenex.fresco.ui.widget.ImageDownloadListener;

import java.util.ArrayList;

/**
 * 
 * @Descripton:ViewPager图片浏览的适配器
 * 
 */

public class BigPhotoAdapter extends PagerAdapter
{
	private ArrayList<String> mPhotoPathList;
	private Activity mActivity;
	/**
	 * Holds one slot per path, null until instantiateItem inflates that page; the constructor
	 * sizes it to match the path list.
	 */
	private ArrayList<View> mViews;
	private int mDefaultImage;
	/**
	 * Accepts 0, 2 or 3, as described at the constructor; any other value leaves the image unset.
	 */
	private int mPhotoType;
	private View.OnClickListener onClick;
	View.OnLongClickListener onLongClick;
	/**
	 * An optional callback that receives the long-pressed page's path along with the view.
	 */
	OnLongclickCallBack onLongclickCallBack;

	public void setOnClickListener(View.OnClickListener l)
	{
		onClick = l;
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClick)
	{
		this.onLongClick = onLongClick;
	}

	/*
	 * 图片的数量
	 */
	@Override
	public int getCount()
	{
		// A null path list counts as zero pages.
		return (mPhotoPathList == null) ? 0 : mPhotoPathList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// Each page is identified by its own view, which instantiateItem returns as the key.
		return (arg0 == (View) arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, final int position,
			Object object)
	{
		// Only detaches the view; it stays cached in mViews and is added back when the page is
		// shown again.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = null;
		final ProgressBar pbLoading;
		final ImageView loadErrorIv;
		try
		{
			// A cached view is reused when present, so each slot is inflated at most once.
			v = mViews.get(position);
			if (v == null)
			{
				v = LayoutInflater.from(mActivity).inflate(
						R.layout.row_photo_view, container, false);
				mViews.set(position, v);
			}

			final String filename = mPhotoPathList.get(position);
			final SubsamplingScaleImageView iv = (SubsamplingScaleImageView) v
					.findViewById(R.id.item_photo);
			pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
			loadErrorIv = (ImageView) v.findViewById(R.id.loading_error_iv);
			// The defaultImage passed to the constructor becomes the background of the error view.
			loadErrorIv.setBackgroundResource(mDefaultImage);
			iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (onClick != null)
					{
						onClick.onClick(view);
					}
				}
			});
			iv.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					// Both long-press hooks may run, the path callback first, and returning true
					// reports the press as handled.
					if (onLongclickCallBack != null)
						onLongclickCallBack.onLongClick(view, filename);
					if (BigPhotoAdapter.this.onLongClick != null)
						BigPhotoAdapter.this.onLongClick.onLongClick(view);
					return true;
				}
			});
			
			
			LogUtil.i("PhotoGall", "photo type :"+mPhotoType+"| path:"+filename);

			// For example, in type 0 the path dir/a.jpg loads as a local URI, while a bare a.jpg
			// is fetched over the network. Type 2 always treats the path as local, and type 3
			// always fetches it.
			if (mPhotoType == 0)
			{
				// 含有路径分隔符的视为本地图片，否则从网络加载
				if (filename.contains("/"))
				{
					iv.setImage(ImageSource.uri(filename));
				} else
				{
					handlerNetPhoto(filename, iv, pbLoading, loadErrorIv);
				}

			} else if (mPhotoType == 2)
			{
				iv.setImage(ImageSource.uri(filename));
			} else if (mPhotoType == 3)
			{
				handlerNetPhoto(filename, iv, pbLoading, loadErrorIv);
			}
			container.addView(v);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Function:处理网络图片<br>
	 * Params:<br>
	 * filename：网络地址<br>
	 * iv：ImageView<br>
	 * pbLoading：进度条<br>
	 * loadErrorIv：加载错误的Iv<br>
	 */
	private void handlerNetPhoto(String filename,final SubsamplingScaleImageView iv,
			final ProgressBar pbLoading, final ImageView loadErrorIv)
	{
		// The download address is a fixed base joined to the bare file name.
		String path = "http://image-bucket.example/"
				+ filename;
		ImageDownloadListener downLoadListener = new ImageDownloadListener()
		{
			@Override
			public void onUpdate(int progress)
			{

			}

			@Override
			public void onFinish()
			{
				pbLoading.setVisibility(View.GONE);
				loadErrorIv.setVisibility(View.GONE);
			}

			@Override
			public void onFailure()
			{
				// Only the network-only type checks connectivity and shows a toast when no network
				// is found. Every failure hides the progress bar and shows the error image.
				if (mPhotoType == 3)
				{
					boolean flag = AndroidUtil.isNetworkAvailable(mActivity);
					if (!flag)
					{
						ToastUtils.makeText(mActivity, "没有检查到网络");
					}
				}
				pbLoading.setVisibility(View.GONE);
				loadErrorIv.setVisibility(View.VISIBLE);
			}
			
		};
		
		// The progress bar appears before the load starts and is hidden again by onFinish or
		// onFailure.
		pbLoading.setVisibility(View.VISIBLE);
		iv.setImageDownloadListener(downLoadListener);
		iv.setImageUri(path);

	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes the ViewPager drop and re-create every page on
		// notifyDataSetChanged, so a removal in refreshUi shows at once.
		return POSITION_NONE;
	}

	/**
	 * 刷新UI界面<br>
	 */
	public void refreshUi(int position)
	{
		// A null or empty list is ignored; a position outside the list throws
		// IndexOutOfBoundsException from remove.
		if (null != mPhotoPathList && !mPhotoPathList.isEmpty())
		{
			mPhotoPathList.remove(position);
			notifyDataSetChanged();
		}
	}
	/**
	 * photoType: 显示方式 
	 * 0:	路径含"/"时显示本地图片，否则显示网络图片
	 * 2:	仅仅显示本地图片
	 * 3:	仅仅显示从网络上抓取的图片
	 */
	public BigPhotoAdapter(Context context, ArrayList<String> photoPathList,
			int defaultImage, int photoType)
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) context;
		mPhotoPathList = photoPathList;
		mDefaultImage = defaultImage;
		mPhotoType = photoType;
		mViews = new ArrayList<View>();
		// mViews gets one null slot per path so that instantiateItem can index it by position.
		if (photoPathList != null)
		{
			for (int i = 0; i < photoPathList.size(); i++)
				mViews.add(null);
		}
	}
	public BigPhotoAdapter(Context context, ArrayList<String> photoPathList,
			int defaultImage, int photoType,
			OnLongclickCallBack onLongclickCallBack)
	{
		this(context, photoPathList, defaultImage, photoType);
		this.onLongclickCallBack = onLongclickCallBack;
	}
	public interface OnLongclickCallBack
	{
		void onLongClick(View v, String path);
	}
	
}
