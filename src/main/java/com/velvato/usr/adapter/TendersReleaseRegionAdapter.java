/*
 * Reuses the selected-type adapter unchanged for regions, passing the region names as its lookup
 * array and adding no behaviour of its own.
 */
package com.velvato.usr.adapter;

import android.content.Context;

import java.util.List;

/**
 * 名	　称：招标信息-已选的地区
 * 与已选类型的显示相同：每格显示 regions[list.get(position)]。
 */
public class TendersReleaseRegionAdapter extends TendersReleaseTypeAdapter {

	public TendersReleaseRegionAdapter(Context context, List<Integer> list, String[] regions) {
		super(context, list, regions);
	}

}
