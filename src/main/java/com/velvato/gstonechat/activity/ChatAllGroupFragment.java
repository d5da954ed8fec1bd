/*
 * Shows the chat groups fetched from the server in a list, with a search row as the list header.
 * onActivityCreated wires the list and its listeners, then calls refresh, which requests the group
 * list URL; a successful reply hands its "s" array to displayAllGroups. The raw array text is kept
 * in listText so the search row can pass it to the host activity. Both group clicks and the search
 * row go through the host, which must implement IChatHistoryActivity. The list is fetched again
 * whenever the fragment is shown again or resumes while not hidden.
 */
package com.velvato.gstonechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.adapter.ChatGroupAdapter;
import com.velvato.gstonechat.data.ChatGroupInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAllGroupFragment extends Fragment {
	public RelativeLayout errorItem;
	public TextView errorText;
    private ChatGroupAdapter  adapter;
	private ListView  listView;
	/**
	 * While false, onActivityCreated looks up the views, attaches the listeners and loads data;
	 * when true it skips all of that.
	 */
	private boolean reuse;
	/**
	 * Last value passed to onHiddenChanged; onResume fetches only while this is false.
	 */
	private boolean hidden;
	private View  vSearch;
	private View  thisView;
	/**
	 * JSON text of the last group array shown; it stays null until the first successful load.
	 */
	private String listText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_conversation_group, container, false);			
		return thisView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    if (!reuse) {
			errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
			errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);      
			
			listView = (ListView)getView().findViewById(R.id.list);
		    // The row is inflated against listView without being attached, so its layout params
		    // resolve. Once added as a header it takes position 0, and the groups start at
		    // position 1.
		    vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, listView, false);
		    vSearch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					getActivity().getActionBar().hide();
					IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();					
					Intent data = new Intent();
					// If no load has finished yet, listText is still null here.
					data.putExtra("list", listText);
					// 30: open the search view
					activity.onCommand(ChatAllHistoryFragment.COMMAND_SEARCH, data);					
				}    	
			});
			listView.addHeaderView(vSearch);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    @Override
	    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		try{	        			
	           			// The position counts the header row, and getItemAtPosition maps it
	           			// through the header-wrapped adapter to the group. A failed cast or
	           			// callback is only printed, so a bad click does nothing visible.
	           			ChatGroupInfo group = (ChatGroupInfo) parent.getItemAtPosition(position);
	           			IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
	           			activity.onChatGroupItemClick(group);
	        		}catch (Exception ex){
	        			ex.printStackTrace();
	        		}
	        	
	           	}
	      	});          
		      
	        // onCreateContextMenu below adds no items of its own.
	        registerForContextMenu(listView);  	          
	        refresh();   	  
	        }	        
	}
	
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,  android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// delete_message is reported as handled by returning true. Every other item goes to the
		// default handling.
		if (item.getItemId() == R.id.delete_message) {					
		}else {
			return super.onContextItemSelected(item);
		}
		return true;
	}  	      
	
	/**
	 * Each call starts a new network request. onActivityCreated, onHiddenChanged and onResume can
	 * all trigger one.
	 */
	public void refresh() {		
		loadAllGroups();
	}	
	
	private void loadAllGroups()
	{		
        try	{
        	String url = Config.getGroupListUrl();
     		GStoneHttpClient httpClient = GStoneHttpClient.create(true);
     		httpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try{
						// A reply without "s", or with "s" set to null, leaves the current list as
						// it is.
						if (!jsonObj.isNull("s"))
						{
							JSONArray arr = jsonObj.getJSONArray("s");					 	    	
							displayAllGroups(arr);
						}
					}catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String error) {
       		      	// The error code is mapped to readable text. The list keeps whatever it showed
       		      	// before.
       		      	Toast.makeText(getActivity(), Util.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT).show();  	
				}						
			}, false);				
 		}catch (Exception ex){
 			ex.printStackTrace();
 		}
	}
	
	private void displayAllGroups(JSONArray arr)
	{
		Log.v("chat_arr", arr.toString());
		
		try	{
			listText = arr.toString();
			// The first load builds the adapter through the static factory and attaches it. Later
			// loads refill that same adapter and notify it, so the list keeps its scroll position.
			if(adapter == null)
			{
				adapter = ChatGroupAdapter.load(getActivity(),arr);
				
			  	listView.setAdapter(adapter);
		        
		        // Position 1 is the first group, so the list opens with the search header scrolled
		        // just out of view.
		        listView.setSelection(1);		       		        
			}
			else
			{
				adapter.load(arr);
				adapter.notifyDataSetChanged();
			}				
		}	catch (Exception ex){
			ex.printStackTrace();
		}	
	}
	
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	    this.hidden = hidden;
		if (!hidden) {
			refresh();
		}		
	}
	
	public void onResume() {
		super.onResume();
		
		// Shows the action bar again after the search row's click hid it.
		getActivity().getActionBar().show();		
		
   	 	if(!hidden) {
	        refresh();
	        }
	 }	
	
	/**
	 * Redraws the current rows from data the adapter already holds, without fetching again.
	 */
	public void refreshMessage() 
	{
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}		
	}	
}
