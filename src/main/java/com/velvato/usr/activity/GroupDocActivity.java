/*
 * Loads a group's shared items from the server and lists only those that are Word or PDF
 * documents. Tapping a document opens it in DocViewerActivity. The group id comes from the
 * launching intent. A single authorised GET is issued in onCreate once the views exist. On success
 * the callback fills docList, attaches a new adapter, and shows the empty-state text when nothing
 * qualified.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.DocumentsAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.DocData;
import com.velvato.usr.utils.Utility;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDocActivity extends Activity {
	private String groupID;
    private ListView xlv;
    /**
     * Filled only by the success callback. The adapter is built over this list.
     */
    private ArrayList<DocData> docList = new ArrayList<DocData>();
    private DocumentsAdapter adapter;
    /**
     * Empty-state view, made visible when no entry passes the document filter.
     */
    private TextView tvRender;




    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_doc);
	    groupID = getIntent().getStringExtra("groupID");
		// initView runs before the request so that xlv and tvRender exist when the callback uses
		// them.
		initView();
		initActionBar();
        getGroupDocList(groupID);
	}

    private void initActionBar(){
        ActionBar mActionBar = getActionBar();
        // setDisplayOptions replaces every display flag, leaving only the custom view shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.actionbar_gstone);
        View mLayout = mActionBar.getCustomView();
        TextView mTitle = (TextView)mLayout.findViewById(R.id.action_title);
        mTitle.setText(R.string.group_document);
        View mLeft = mLayout.findViewById(R.id.action_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        ImageView mRight = (ImageView)mLayout.findViewById(R.id.action_right);
        mRight.setVisibility(View.GONE);
    }

    private void initView(){
        tvRender = (TextView)findViewById(R.id.group_doc_tv);
        xlv = (ListView)findViewById(R.id.group_doc_xlv);
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while reading the row or starting the viewer is caught and
                // printed, so a bad row never crashes the list.
                if (id >= 0) {
                	try{
                		DocData p = (DocData) parent.getItemAtPosition(position);
	                    Intent docviewIntent = new Intent();
	                    docviewIntent.putExtra("filename", p.getDoc_name());
	            	    docviewIntent.putExtra("name", p.getObj_name());
	            	    docviewIntent.putExtra("view", 1);
	                    goDocViewerActivity(docviewIntent);
                	}catch(Exception e ){
                		e.printStackTrace();
                	}
                	
                }
            }
            });
    }
    private void goDocViewerActivity(Intent data){
        Intent intent = new Intent(this,DocViewerActivity.class);
        // Copies the filename, name and view extras from the temporary intent into the one that
        // targets the viewer.
        intent.putExtras(data);
        startActivity(intent);
    }

	private void getGroupDocList(String groupID){
		// Config builds the URL from the group id and the fixed value 1000.
		String url = Config.getGroupDocUrl(groupID, 1000);
		GStoneHttpClient httpClient = new GStoneHttpClient();
		// Turns on authorisation for this request.
		httpClient.setEnableAuthorization(true);
        try {
            httpClient.get(this, url, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject object) {
					try {
						// If "s" is missing, a JSONException is thrown and caught below. No
						// adapter is then set, and the empty-state view keeps its layout
						// visibility.
						JSONArray jArray = object.getJSONArray("s");
						for(int i=0;i<jArray.length();i++){
							JSONObject jo = (JSONObject)jArray.get(i);
							DocData ex = new DocData();
							
							// Only entries whose "t" is 1 are considered. An entry of that type
							// without "p.ext" throws and ends the whole loop, so later entries are
							// lost and the adapter is never set.
							if(jo.optInt("t", 0)==1){
								ex.setCreated_time(jo.optLong("ts"));
								JSONObject jsonObject = jo.getJSONObject("p").getJSONObject("ext");
								// The MIME type must match one of these two strings exactly. Any
								// other value, or a missing "mm", which optString returns as an
								// empty string, skips the entry.
								if(jsonObject.optString("mm").equals("application/msword")||jsonObject.optString("mm").equals("application/pdf")){
									ex.setDoc_name(jsonObject.getString("fn"));
									ex.setObj_name(jsonObject.optString("on"));
									docList.add(ex);
								}
								                                   
                        }
						}
						// A new adapter is created on each success, over the same docList.
						adapter = new DocumentsAdapter(GroupDocActivity.this, docList);
						xlv.setAdapter(adapter);
						if(docList.size() > 0) {
						    tvRender.setVisibility(View.GONE);
						}
						else {
						    tvRender.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}

                @Override
                public void onFailure(int code, String desc) {
		    	    // On failure the list stays empty and the error code is turned into a readable
		    	    // message in a long toast.
		    	    Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_LONG).show();
                }
           });
        } catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
