/*
 * Shows an expert's profile screen, filled from an expert id that arrives in the launching
 * intent's "expId" extra. On every resume it reloads the avatar and fetches the expert's info as
 * JSON. The JSON fills the name, grade, company and description, up to three case rows and three
 * publication rows, with hint views shown when a list is absent. The same id is passed to the
 * avatar viewer and to three detail screens opened from the section headers. While the chat
 * library reports a login, a broadcast receiver listens for new chat messages. It then reloads the
 * profile or only the avatar, based on an attribute of the latest "admin" conversation message.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.widget.CircleImageView;

import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionActivity extends Activity implements View.OnClickListener{

    private TextView tv_LawyerName;
    private TextView  Intro_rl_Introduce,Intro_rl_case,Intro_rl_publisher;
    private TextView tv_LawyerGrade,tv_CompanyName,tv_description;
    /**
     * Non-null only while a registration made by registerRefreshNewInfoReceiver is in place; a
     * successful unregister sets it back to null.
     */
    private RefreshNewInfoBroadcastReceiver receiver;
    private TextView tvPostenTime,tvPostenDescription,tvPostenJournal,tvPostenWebsite;
    private TextView tv_caseList,tv_caseList2,tv_caseList3;
    private LinearLayout ll_case,ll_publish;
    /**
     * -1 when the launching intent has no expId extra; every request, avatar load and navigation
     * below reads this field.
     */
    private int expId;
    private TextView tvNOdata,tv_NoCase;
    /**
     * Scratch values overwritten for each case entry while the case rows are filled.
     */
    private String caseTime,caseDescription;
    private CircleImageView avatar;
    /**
     * Holds the case array from the most recent successful load that had a non-empty "cs" list.
     */
    JSONArray jsonArray_case;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initActionBar();
        initView();
        // Read after initView, but the click listeners read the field only when clicked, and the
        // first request runs in onResume, so both see the value set here.
        expId=getIntent().getIntExtra("expId",-1);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so coming back from a detail screen shows
        // fresh data; the receiver is re-registered here because registration first removes any
        // earlier one.
        getLawyerUserData();
        registerRefreshNewInfoReceiver();
    }
    private void initView() {
        Intro_rl_Introduce = (TextView)findViewById(R.id.Intro_rl_about);
        Intro_rl_case= (TextView)findViewById(R.id.intro_rl_case);
        Intro_rl_publisher= (TextView)findViewById(R.id.intro_rl_publisher);
        avatar=(CircleImageView) findViewById(R.id.intro_civ_imageview);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 IntentUtils.goAvatarPhotoViewerActivity(IntroductionActivity.this, 0, expId);
            }
        });

        tv_LawyerName=(TextView)findViewById(R.id.intro_name_tv);
        tv_LawyerGrade=(TextView)findViewById(R.id.intro_grade_tv);
        tv_CompanyName=(TextView)findViewById(R.id.intro_company_tv);
        tv_description=(TextView)findViewById(R.id.intro_tv_description);
        tv_NoCase=(TextView)findViewById(R.id.tv_NoCase);
        ll_case=(LinearLayout)findViewById(R.id.ll_case);
        tv_caseList=(TextView)findViewById(R.id.intro_tv_case1);
        tv_caseList2=(TextView)findViewById(R.id.intro_tv_case2);
        tv_caseList3=(TextView)findViewById(R.id.intro_tv_case3);

        ll_publish=(LinearLayout)findViewById(R.id.ll_publish);
        tvPostenTime=(TextView)findViewById(R.id.intro_posten_time_tv);
        tvPostenDescription=(TextView)findViewById(R.id.intro_posten_description_tv);
        tvPostenJournal=(TextView)findViewById(R.id.intro_posten_journal_tv);
        tvPostenWebsite=(TextView)findViewById(R.id.intro_posten_website_tv);
        // URL auto-linking together with LinkMovementMethod makes web addresses in this text
        // tappable.
        tvPostenWebsite.setAutoLinkMask(Linkify.WEB_URLS);
        tvPostenWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        tvNOdata=(TextView)findViewById(R.id.tv_NoPublish);
        Intro_rl_Introduce.setOnClickListener(this);
        Intro_rl_case.setOnClickListener(this);
        Intro_rl_publisher.setOnClickListener(this);

    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_my_custom,
                    null);
            ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            //显示定制的ActionBar
            // 返回按钮
            v.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            TextView ab_tv=(TextView)v.findViewById(R.id.actionbar_custom_tv);
            ab_tv.setText("简介");

        }
    }

    /**
     * Sets the avatar from expId at once, then sends an authorized GET with the id as the ei query
     * parameter; all view updates happen in the callback.
     */
    private void getLawyerUserData(){
        Util.setExpAvatar(this, expId, avatar, R.drawable.headimage);
        String url = "https://service.example/usr/ExpertInfo.do?v=1.0.3&ei="+expId;

        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(IntroductionActivity.this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    // optString with a "" default gives empty text when a key is missing; "g"
                    // relies on optString's own default, which is also an empty string.
                    tv_LawyerName.setText(jo.optString("n",""));
                    tv_LawyerGrade.setText(jo.optString("g"));
                    tv_CompanyName.setText(jo.optString("cn",""));
                    // Only a non-empty description replaces the view's text, so an empty or
                    // missing value keeps whatever text the view already has.
                    if(jo.optString("ed")!=null&&!jo.optString("ed").equals("")){

                        tv_description.setText(jo.optString("ed"));
                    }

                    try {
                        // The case block is shown only for a present, non-empty "cs" array;
                        // otherwise the no-case hint replaces it.
                        if((jo.has("cs"))&&(jo.optJSONArray("cs").length()!= 0)){
                            tv_NoCase.setVisibility(View.GONE);
                            ll_case.setVisibility(LinearLayout.VISIBLE);
                            jsonArray_case=jo.optJSONArray("cs");
                            // Length 1 fills row one, length 2 rows one and two, and any longer
                            // array rows one to three, hiding unused rows; e.g. 5 cases show rows
                            // 1 to 3 and entries 4 and 5 are not displayed. Each row gets its
                            // position prefix plus the entry's cd text.
                            if(jo.optJSONArray("cs").length()==1){
                                JSONObject jo1=(JSONObject)jsonArray_case.get(0);
                                caseTime=Util.ts2Date2(jo1.optString("t"));
                                caseDescription=jo1.optString("cd");

                                tv_caseList.setText("1、"+caseDescription);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.GONE);
                                tv_caseList3.setVisibility(View.GONE);

                            }else if(jo.optJSONArray("cs").length()==2){
                                JSONObject jo1=(JSONObject)jsonArray_case.get(0);
                                caseTime=Util.ts2Date2(jo1.optString("t"));
                                caseDescription=jo1.optString("cd");
                                tv_caseList.setText("1、"+caseDescription);
                                JSONObject jo2=(JSONObject)jsonArray_case.get(1);
                                caseTime=Util.ts2Date2(jo2.optString("t"));
                                caseDescription=jo2.optString("cd");
                                tv_caseList2.setText("2、"+caseDescription);
                                tv_caseList2.setGravity(Gravity.START);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.VISIBLE);
                                tv_caseList3.setVisibility(View.GONE);
                            }else{
                                JSONObject jo1=(JSONObject)jsonArray_case.get(0);
                                caseTime=Util.ts2Date2(jo1.optString("t"));
                                caseDescription=jo1.optString("cd");
                                tv_caseList.setText("1、"+caseDescription);
                                JSONObject jo2=(JSONObject)jsonArray_case.get(1);
                                caseTime=Util.ts2Date2(jo2.optString("t"));
                                caseDescription=jo2.optString("cd");
                                tv_caseList2.setText("2、"+caseDescription);
                                tv_caseList2.setGravity(Gravity.START);
                                JSONObject jo3=(JSONObject)jsonArray_case.get(2);
                                caseDescription=jo3.optString("cd");
                                tv_caseList3.setText("3、"+caseDescription);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.VISIBLE);
                                tv_caseList3.setVisibility(View.VISIBLE);
                            }

                        }

                        else{
                            tv_NoCase.setVisibility(View.VISIBLE);
                            ll_case.setVisibility(LinearLayout.GONE);
                        }
                        // When "pp" is present the no-publication hint is hidden; an empty array
                        // also hides the list block, and otherwise the pd values of entries 0, 1
                        // and 2 fill the time, description and journal views, numbered 1 to 3. The
                        // website view is hidden in every branch.
                        if(jo.has("pp")){
                            tvNOdata.setVisibility(View.GONE);
                            JSONArray jsonArray_publisher=jo.getJSONArray("pp");
                            if(jsonArray_publisher.length()<1){//没有论文
                                tvPostenWebsite.setVisibility(View.GONE);
                                ll_publish.setVisibility(LinearLayout.GONE);
                            }else{
                                tvPostenWebsite.setVisibility(View.GONE);
                                ll_publish.setVisibility(LinearLayout.VISIBLE);
                                JSONObject jo1=(JSONObject) jsonArray_publisher.get(0);
                                tvPostenTime.setText("1、"+jo1.optString("pd"));
                                JSONObject jo2=(JSONObject) jsonArray_publisher.get(1);
                                tvPostenDescription.setText("2、"+jo2.optString("pd"));
                                JSONObject jo3=(JSONObject) jsonArray_publisher.get(2);
                                tvPostenJournal.setText("3、"+jo3.optString("pd"));

                            }

                        }else{
                            tvPostenWebsite.setVisibility(View.GONE);
                            tvNOdata.setVisibility(View.VISIBLE);

                        }

                    }catch (JSONException e){
                      e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.Intro_rl_about:

                intent.setClass(getApplicationContext(),GAAIntroduceActivity.class);
                intent.putExtra("expId",expId);
                startActivity(intent);
            break;
            case R.id.intro_rl_case:

                intent.setClass(getApplicationContext(),CaseActivity.class);
                intent.putExtra("expId",expId);
                startActivity(intent);
                break;
            case R.id.intro_rl_publisher:

                intent.setClass(getApplicationContext(),PostenActivity.class);
                intent.putExtra("expId",expId);
                startActivity(intent);
                break;

        }


    }
    /**
     * Removing any earlier receiver first means repeated onResume calls leave at most one
     * registered. Registration happens only when the chat library reports a login, so a logged-out
     * user gets no live refresh. The filter uses the chat manager's new-message action with
     * priority 10 for ordered delivery.
     */
    private void registerRefreshNewInfoReceiver(){
        try{
            this.unregisterRefreshNewInfoReceiver();
            if(GStoneChatLib.getIsLogined()){
                this.receiver = new RefreshNewInfoBroadcastReceiver();
                IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                filter.setPriority(10);
                this.registerReceiver(this.receiver, filter);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Any exception from unregisterReceiver is swallowed, and in that case the field is left
     * non-null.
     */
    private void unregisterRefreshNewInfoReceiver(){
        try{
            if(this.receiver != null){
                this.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        }catch(Exception ex){
        }
    }

    /**
     * Reads the "nt" int attribute of the admin conversation's last message, defaulting to 0 when
     * absent, so such messages trigger neither branch. The message count is checked first so that
     * a last message exists. An info update re-runs the full fetch, which also reloads the avatar;
     * an avatar update only reloads the image.
     */
    private void refreshInfo(){
        EMConversation conv = EMChatManager.getInstance().getConversation("admin");
        if(conv != null){
            try{
                if(conv.getMsgCount() != 0){
                    // notify type 11 reloads the profile, 13 reloads the avatar
                    int notify_type = conv.getLastMessage().getIntAttribute("nt", 0);
                    if(notify_type == NoticeType.INFO_UPDATE){
                       getLawyerUserData();
                    }
                    if(notify_type == NoticeType.AVATAR_UPDATE){
                        Util.setExpAvatar(this, expId, avatar,R.drawable.headimage);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires for every new-message broadcast, whoever sent it; refreshInfo decides from the admin
     * conversation whether anything is reloaded.
     */
    private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshInfo();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed here and before each re-registration, so it stays registered
        // while the activity is paused or stopped.
        this.unregisterRefreshNewInfoReceiver();

    }
}
