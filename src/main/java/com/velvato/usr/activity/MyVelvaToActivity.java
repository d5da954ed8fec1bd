/*
 * Builds the account screen: a custom action bar with a title and back button, and rows that each
 * pass a target activity class to the inherited gotoActivity or start one directly. onResume runs
 * after onCreate and on every return to the screen. It switches between the logged-in layout
 * (avatar, name and logout button) and the logged-out layout (login/register area and update row)
 * according to AppContext.isLogined(). Logout leaves chat, clears the stored login state and opens
 * LoginActivity. The layout swap for the new state happens in the next onResume, not in the click
 * handler.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.GActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.TextUtil;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

/**
 * 我的绿石
 */
public class MyVelvaToActivity extends GActivity {

    //自定义圆角
    private CircleImageView circleImageView;
    //用户名
    private TextView nickName;
    //登录后显示的布局
    private LinearLayout linearLayoutLogin;
    //登录的布局
    private LinearLayout loginAndLogout;
    /**
     * The update-check row is visible only while logged out.
     */
    private RelativeLayout relativeLayoutUpdate;
    //注销
    private Button btnLogout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_green_stone);

        // Both calls look up views, so they must run after setContentView.
        initializeActionBar();
        initMyView();
    }

    private void initMyView() {
        circleImageView = (CircleImageView)findViewById(R.id.my_velvato_image_user);
        nickName = (TextView)findViewById(R.id.my_velvato_text_nickname);
        linearLayoutLogin = (LinearLayout)findViewById(R.id.my_velvato_when_login_linear_layout);
        loginAndLogout=(LinearLayout)findViewById(R.id.my_velvato_layout_login_rl);
        relativeLayoutUpdate=(RelativeLayout)findViewById(R.id.my_velvato_update_rl);

        /** 咨询历史 */
        findViewById(R.id.my_velvato_consult_history_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The history screen receives its title through the "title" extra.
                Intent intent=new Intent(MyVelvaToActivity.this,ChatHistoryActivity.class);
                intent.putExtra("title","咨询对话历史");
                MyVelvaToActivity.this.startActivity(intent);
            }
        });

        /** 招标 */
        findViewById(R.id.my_velvato_tender_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(TendersReleaseActivity.class);
            }
        });
        /** 招标管理 */
        findViewById(R.id.my_velvato_tender_m_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(MyTendersManageActivity.class);
            }
        });
        /** 我的文档  */
        findViewById(R.id.my_velvato_doc_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(MyDocumentActivity.class);
            }
        });
        /** 我的卡包 */
        findViewById(R.id.my_velvato_card_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(MyCardActivity.class);
            }
        });
        /** 账户管理 */
        findViewById(R.id.my_velvato_account_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(AcountManagerActivity.class);
            }
        });
        /** 登记管理 */
        findViewById(R.id.my_velvato_certificate_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(MyCertificateActivity.class);
            }
        });
        /** 设置 */
        findViewById(R.id.my_velvato_setting_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(SettingActivity.class);
            }
        });

        findViewById(R.id.my_velvato_update_rl).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Passes 1, the application context and this activity's FragmentManager.
                HttpUtility.checkUpdate(1,getApplicationContext(),getFragmentManager());
            }
        });


        // Shown or hidden only by onResume, according to login state.
        btnLogout=(Button)findViewById(R.id.my_velvato_btn_logout);

        /** 注销 */
        btnLogout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //退出聊天
                GStoneChatLib.getInstance().logout();
                //清除本地登录状态
                AppContext.signout(MyVelvaToActivity.this);
                //再次登录
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                // This activity is not finished, so it stays on the back stack, and onResume
                // redraws it for the new login state when the user returns.
                MyVelvaToActivity.this.startActivity(intent);
            }
        });

        /**登录 */
        findViewById(R.id.my_velvato_btn_login).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(LoginActivity.class);
            }
        });

        /**注册 */
        findViewById(R.id.my_velvato_btn_register).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gotoActivity(RegisterActivity.class);
            }
        });


        /**跳转编辑绿石卡片 */
        findViewById(R.id.my_velvato_layout_avatar).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            // Starts the card editor directly rather than through gotoActivity.
            Intent  intent=new Intent(MyVelvaToActivity.this, EditMyCardActivity.class);
            MyVelvaToActivity.this.startActivity(intent);
            }
        });

    }



    /**
     * 加载头像
     */
    private void loadAvatar(){
        // Reads the current user, so it is called only when logged in. The avatar file name is
        // built from the uid; for example, uid 42 gives "u42.png".
        int id = AppContext.getCurrentUser().getUid();
        Utility.setAvatar(MyVelvaToActivity.this, "u" + id + ".png",circleImageView);
    }

  /**
   * 初始化bar
   */
    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display options, so the inflated
        // actionbar_chat view is all the bar shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_chat);
        View barView = actionBar.getCustomView();

        TextView action_title_tv = (TextView) barView
                .findViewById(R.id.action_title);
        action_title_tv.setText("我的绿石");

        View action_left_btn = barView.findViewById(R.id.action_left);
        action_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only finishes this activity.
                MyVelvaToActivity.this.finish();
            }
        });

        // The right button of the shared bar layout has no use on this screen and is hidden.
        barView.findViewById(R.id.action_right).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* 判断是否登录 */
        if (AppContext.isLogined()) {
            // Runs on every resume, so a login or logout done on another screen shows up when the
            // user comes back here.
            loadAvatar();//加载头像

            AppUser user = AppContext.getCurrentUser();
            // A null or empty name falls back to the masked phone number from getPn().
            if(user.getName()==null||user.getName().equals("")) {
                nickName.setText(TextUtil.maskPhoneNumber(user.getPn()));
            }
            else {
                Log.v("PhoneNum2",user.getName());
                nickName.setText(user.getName());
            }
            linearLayoutLogin.setVisibility(View.VISIBLE);
            loginAndLogout.setVisibility(View.GONE);
            relativeLayoutUpdate.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            // Resets to the default head image so an avatar from an earlier session is not left
            // showing after logout.
            circleImageView.setImageResource(R.drawable.headimage);
            linearLayoutLogin.setVisibility(View.GONE);
            loginAndLogout.setVisibility(View.VISIBLE);
            relativeLayoutUpdate.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
        }
    }



}
