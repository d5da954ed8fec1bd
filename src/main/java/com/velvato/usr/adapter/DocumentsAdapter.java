/*
 * Lists documents, built either by parsing a JSONArray into a new list or by wrapping a list the
 * caller supplies. Both ways feed the same getView, which shows only each document's name and a
 * time produced by Util.displayTime. remove deletes from that same list, so the view changes once
 * notifyDataSetChanged is called.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.DocData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<DocData> list;
	
	public DocumentsAdapter(Context context, JSONArray arr) {
		this.context = context;
		list = new ArrayList<DocData>(); 
		loadDocuments(arr);
	}
	
	public DocumentsAdapter(Context context, ArrayList<DocData> list){
		
		this.list = list;
    	this.context = context;
    	
	}
	
	
	/**
	 * Reads short keys per element: "di" (int) and "ts" (long) are required, while "dn", "on" and
	 * "d" default to "". A missing required key throws, and the catch ends the loop. For example,
	 * if element 2 of 5 lacks "ts", only elements 0 and 1 are kept. A null array leaves the list
	 * empty.
	 */
	private void loadDocuments(JSONArray arr){
		if (arr != null){
			try{
				for (int i = 0; i < arr.length(); i++) {
					DocData item = new DocData();
					JSONObject json = arr.getJSONObject(i);
					item.setDoc_id(json.getInt("di"));
					item.setDoc_name(json.optString("dn",""));
					item.setObj_name(json.optString("on",""));
					item.setDescription(json.optString("d",""));
					item.setCreated_time(json.getLong("ts"));
					list.add(item);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void remove(int position){
		list.remove(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * An out-of-range position is printed and yields null rather than throwing.
	 */
	@Override
	public Object getItem(int position) {
		Object item = null;
		try{
			item = list.get(position);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Any exception while binding is printed, and the view, possibly unbound, is still
		// returned.
		try{
			
			ViewHolder holder = null;
			if (convertView  ==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.mydocument_item, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById(R.id.docName);
				holder.tvTime = (TextView)convertView.findViewById(R.id.doc_Time);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			DocData item = list.get(position);
			holder.tvName.setText(item.getDoc_name());
			holder.tvTime.setText(Util.displayTime(item.getCreated_time()));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView tvName;
		public TextView tvTime;
	}

}
