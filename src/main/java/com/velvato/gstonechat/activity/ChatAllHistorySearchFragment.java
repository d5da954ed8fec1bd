/*
 * Filters a group list received as JSON text and shows the groups that have a member whose name
 * contains the query. onActivityCreated parses the "list" string extra of the host activity's
 * launching intent into arr and sends item clicks to the host's IChatHistoryActivity. search
 * lowercases the query, then either clears the list (empty query) or runs refresh. refresh
 * rebuilds ChatGroupInfo objects from arr on every call and keeps the matches. A group without a
 * name gets one built from its members.
 */
package com.velvato.gstonechat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.utils.TextUtil;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.adapter.ChatGroupAdapter;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAllHistorySearchFragment extends Fragment {
	public RelativeLayout errorItem;
	public TextView errorText;
    /**
     * Replaced by a new adapter on every filter run.
     */
    private ChatGroupAdapter adapter;
	private ListView listView;
	private JSONArray  arr;
	/**
	 * Lowercased query from the last call to search; refresh filters on this value.
	 */
	private String     searchText;
	private boolean hidden;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_history_search, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

        // This reads the activity's launching intent, not the fragment's arguments. If the extra
        // is missing or cannot be parsed, arr stays null and every search shows an empty list.
        String text = getActivity().getIntent().getStringExtra("list");
        
        if(text!=null)
        {
        	try
        	{
        	    arr = new JSONArray(text);
        	 }
        	catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        

		listView = (ListView)getView().findViewById(R.id.list);	    

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		try{	        			
           			ChatGroupInfo group = (ChatGroupInfo) parent.getItemAtPosition(position);
           			IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
           			activity.onChatGroupItemClick(group);
        		}catch (Exception ex){
        			ex.printStackTrace();
        		}
        	}
      	});
	        
	}
	
	public void onCreateContextMenu(android.view.ContextMenu menu1, View v,  android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu1, v, menuInfo);
		this.getActivity().getMenuInflater().inflate(R.menu.delete_message, menu1);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
	
	public void refresh() 
	{
		filterGroup(searchText);
	}
	
    /**
     * An empty list gives "", and a single member gives that member's name. Otherwise the names of
     * every member other than the current user are joined by single spaces. For example, members
     * Ann (current user), Bo and Cy give "Bo Cy". If every member is the current user, the result
     * is "".
     */
    private static String formatGroupName(ArrayList<MemberInfo> members) {
    	
        String groupName = "";
        if (members.size() == 0) {
            groupName = "";
        } else if (1 == members.size()) {
            groupName = members.get(0).getName();
        } else {           	
        	// Join the names of all members except the current user
        	String mid = AppContext.getCurrentUser().getMid();
        	StringBuffer nickBuf = new StringBuffer();	            
            for (int i = 0; i < members.size(); i++) {
                MemberInfo member = members.get(i);               
              	if(!member.getMid().equals(mid))
              	{
      			  	// The first name gets no separator, so the result never starts with a space.
      			  	if(nickBuf.length() == 0)
      			  	{
      			  		nickBuf.append(member.getName());
      			  	}
      			  	else
      			  	{
      			  		nickBuf.append(" " + member.getName());
      			  	}           	
              	}               
           }          
           groupName = nickBuf.toString();
        }
        return groupName;
    }	
		
	/**
	 * Matching looks only at member names, not at the group's own name. The keys "gi", "mb", and
	 * each member's "i" and "t", are read with getString, getJSONArray or getInt, so a missing key
	 * throws JSONException. That exception is caught below, which ends the whole filter and leaves
	 * the previous adapter in place.
	 */
	private void filterGroup(String key) 
	{	
		try {
	    	ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
	    	if(arr!=null)
	    	{
	    		for(int i=0;i<arr.length();i++)
	    		{
	    			// Becomes true as soon as any member's name contains the key.
	    			boolean flag = false;
	    			JSONObject obj = arr.getJSONObject(i);
	    			ChatGroupInfo item = new ChatGroupInfo();	    			
	    			item.setGroupId(obj.getString("gi"));
	    			item.setOwnerId(obj.optString("oi"));
	    			item.setExpertId(obj.optInt("ei"));
	    			
	    			item.setGroupName(obj.optString("gn"));
	    			item.setOwnerName(obj.optString("on"));
	    			item.setExpertName(obj.optString("en"));	    			
	    			
	    			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
	    			JSONArray memeberArr = obj.getJSONArray("mb");
	    			for(int j=0;j<memeberArr.length();j++)
	    			{
	    				JSONObject memberObj = memeberArr.getJSONObject(j);
	    				//i:mid,t:type,n:name
	    				String memName = memberObj.optString("n");
	    				
	    				MemberInfo mItem = new MemberInfo();	
	    				mItem.setMid(memberObj.getString("i"));
	    				mItem.setType(memberObj.getInt("t"));
	    				mItem.setName(memberObj.optString("n"));
	    				members.add(mItem);
	    				
	    				if(memName!=null)
	    				{
	    					// The key was already lowercased in search, so the match ignores case.
	    					// For example, key "an" matches "Ann" because "ann".indexOf("an") is
	    					// 0.
	    					if(memName.toLowerCase().indexOf(key)>-1)
	    					{
	    				       flag = true;
	    					}
	    				}
	    			}
	    			
	    			//Set the groupname
		    		if (TextUtil.isEmpty(item.getGroupName())) {    	    					
	   				     // This runs only when "gn" is empty. A group with exactly one member
	   				     // entry takes the current user's name; any other group is named by
	   				     // formatGroupName.
	   				     if(1==memeberArr.length())
                          {
	                    	  item.setGroupName(AppContext.getCurrentUser().getName());
                          }
	   				     else
	   				     {
	   				    	 item.setGroupName(formatGroupName(members));
	   				     }	    					    					
	    			}
		    		
	    			item.setMembers(members);
	    			
	    			if(flag)
	    			{
	    				list.add(item);	
	    			}
	    		}
	    	}
	    	
	        // A new adapter is attached on every run, even when list is empty.
	        adapter = new ChatGroupAdapter(this.getActivity(), list);
	      	listView.setAdapter(adapter);
	        
	        // Each new result starts scrolled to the top.
	        listView.setSelection(0);	    	
		}catch (Exception ex){
			ex.printStackTrace();
		}		
		
	}	
	
	public void search(String str)
	{
		// The default locale is used, the same one the no-argument toLowerCase in filterGroup uses
		// on member names.
		searchText = str.toLowerCase(Locale.getDefault());
   	    if(searchText==null||"".equals(searchText))
   	    {
   	    	// An empty query clears the list, rather than showing every group.
   	    	listView.setAdapter(null);
   	    }
   	    else
   	    {
   	       refresh();
   	    }				
	}
	
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	    this.hidden = hidden;
	}
	
	public void onResume() {
		super.onResume();
	 }		
}
