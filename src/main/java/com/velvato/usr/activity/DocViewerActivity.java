/*
 * Shows a document named by the launching intent in a DocViewer and lets the user open the file in
 * another app or forward it to a contact. Forwarding starts a contact picker for a result, and
 * onActivityResult passes the pick to tansmitDoc. tansmitDoc posts a two-member group-creation
 * request; when it succeeds, buildMsg turns the document into a text message that carries file
 * attributes, and the group chat is opened with it. The docName and filename fields, read once in
 * initialize, feed every one of these paths.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.FileUtils;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.gstonechat.Constant;
import com.velvato.gstonechat.widget.DocViewer;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.IntentUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DocViewerActivity extends Activity {
    /**
     * Request code handed to startActivityForResult in forwardDoc and matched again in
     * onActivityResult.
     */
    private static final int FORWARD_DOC = 1;

    private DocViewer docViewer;
    private View tvForward;
    private View tvSign;
    private View tvOpenOther;

    /**
     * Object name of the document: what the viewer displays, the key for the local file lookup and
     * the "on" attribute of the forwarded message.
     */
    private String docName;
    /**
     * Display file name, sent as the "fn" attribute and as the message body text.
     */
    private String filename;
    private int view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_viewer);

        initialize();
    }

    private void initialize() {
        docViewer = (DocViewer) findViewById(R.id.docViewer);

        tvForward = findViewById(R.id.tvForward);
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardDoc();
            }
        });

        tvSign = findViewById(R.id.tvSign);

        tvOpenOther = findViewById(R.id.tvOpenOther);
        tvOpenOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileInOtherApp();
            }
        });

        docName = getIntent().getStringExtra("name");
        filename = getIntent().getStringExtra("filename");
        // Defaults to -1 when the extra is absent, which keeps the forward button visible; only
        // the value 1 hides it.
        view = getIntent().getIntExtra("view", -1);
        
        if (1 == view) {
            tvForward.setVisibility(View.GONE);
        }

        if (docName != null) {
            docViewer.displayDocFile(docName);
        }
    }

    private void forwardDoc() {
        Intent intent = new Intent(this, AddressBookSelectActivity.class);
        // The picker is told flag 2, and its result comes back through onActivityResult under
        // FORWARD_DOC.
        intent.putExtra("flag", 2);
        this.startActivityForResult(intent, FORWARD_DOC);
    }

    /**
     * Wraps the one selection in a JSON array under "rl" and posts it with authorization enabled.
     * On success it opens the group chat whose id is the response's "gi" string. Failures are
     * ignored.
     */
    private void doForwardDoc(String selection) {
        try {
            JSONArray arr = new JSONArray();
            arr.put(selection);
            if (arr.length() > 0) {
                String url = Config.getInviteReviewUrl();
                RequestParams params = new RequestParams();
                params.put("t", 4);
                params.put("ri", docName);
                params.put("d", filename);
                params.put("rl", arr);

                GStoneHttpClient client = new GStoneHttpClient();
                client.setEnableAuthorization(true);
                client.post(this, url, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            IntentUtils.goGroupChatActivity(
                                    DocViewerActivity.this,
                                    json.getString("gi"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String description) {

                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFileInOtherApp() {
        try {
            // Resolves docName to a file in the app's storage and hands it to the file-opening
            // helper; any exception is only printed, so the user sees nothing.
            File file = MyFileStorage.getMyFile(this, docName);
            FileUtils.openFile(file, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns here without calling super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case FORWARD_DOC:
            try {
            	// The picker's "selectLinkman" becomes the second group member and its "name" is
            	// passed on to the chat screen; the current user's mid is always the first member.
            	tansmitDoc(AppContext.getCurrentUser().getMid(), data.getStringExtra("selectLinkman"), data.getStringExtra("name"), docName, filename);
            	
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Creates a group for the two users and, on success, opens that group's chat carrying a
     * message built from objectName and fileName. Network failures are ignored.
     */
    private void tansmitDoc(String myUri, String hisUri, final String name, final String objectName, final String fileName) {
    	//创建群组
    	String url = "https://chat-service.example/usr/CreateGroup.do?v=1.0.3";
    	RequestParams params = new RequestParams();
    	int groupType = 99;
        params.put("t", Integer.valueOf(groupType));
    	
    	ArrayList<String> uriList = new ArrayList<String>();
        uriList.add(myUri);
        uriList.add(hisUri);
        // Member list is exactly two URIs in a fixed order: own URI first, then the picked
        // contact.
        JSONArray uriJsonArray = new JSONArray(uriList);
    	
        params.put("ml", uriJsonArray);

        // Sends the params as a JSON body, so "ml" goes out as a real array rather than as form
        // fields.
        params.setUseJsonStreamer(true);
        try {
			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("json", json.toString());
					// optLong yields 0 when "gi" is missing, so the chat would open with group id
					// "0".
					long group_id = json.optLong("gi");
					Log.v("objectName", objectName);
					Log.v("fileName", fileName);
				
				    EMMessage message = buildMsg(objectName, fileName);
					
					// buildMsg returns null for any unsupported extension; in that case the chat
					// is not opened at all.
					if (message != null) {
						IntentUtils.goGroupChatActivity(
				                DocViewerActivity.this,
				                String.valueOf(group_id),
				                name, message);
					}	
				}

				@Override
				public void onFailure(int code, String description) {
					
				}
				
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}       	
    }
    
    /**
     * Chooses a MIME type from the text after the last dot, lowercased. For example, "Plan.DOCX"
     * gives "docx" and maps to application/msword, "a.b.pdf" gives "pdf", and "readme" (no dot) or
     * "x.pptx" leave mime null, so the method returns null.
     */
    private EMMessage buildMsg(String objectName, String fileName) {
    	EMMessage message = null;
        String mime = null;
        int index = objectName.lastIndexOf(".");
        if (index >= 0) {
            String extension = objectName.substring(index + 1).toLowerCase(Locale.getDefault());
            Log.v("extension", extension);
            if (extension.equals("doc") ||
                    extension.equals("docx") ||
                    extension.equals("xls") ||
                    extension.equals("xlsx") ||
                    extension.equals("ppt")) {
                mime = "application/msword";

            } else if (extension.equals("pdf")) {
                mime = "application/pdf";

            }
        }

        if (mime != null) {
            // The message is text-typed; the file details travel only in its attributes, and the
            // body holds just the file name.
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setAttribute("nm", AppContext.getCurrentUser().getName());
            message.setChatType(EMMessage.ChatType.Chat);
            message.setAttribute("mt", Constant.EXT_TYPE_FILE);
            message.setAttribute("fn", fileName);
            message.setAttribute("on", objectName);
            message.setAttribute("mm", mime);
            TextMessageBody body = new TextMessageBody(fileName);
            message.addBody(body);
        }
        return message;
    }
}
