/*
 * Exposes the awards image-strip adapter under this name for another screen; the list of image
 * names passes straight to the parent constructor.
 */
package com.velvato.usr.adapter;

import android.content.Context;

import com.velvato.common.adapter.AwardsHorizontalScrollViewAdapter;

import java.util.List;

/**
 * 名	　称：标书图片横向滑动条的适配器
 * 与获奖图片的横向滑动条相同：images 是图片在文件服务器上的文件名，显示缩略图。
 * 配合 MyHorizontalScrollView.initDatas(adapter, count) 使用。
 */
public class HorizontalScrollViewAdapter extends AwardsHorizontalScrollViewAdapter {

	public HorizontalScrollViewAdapter(Context context, List<String> images) {
		super(context, images);
	}

}
