/*
 * Shows a gesture-pattern screen that checks what the user draws against the stored gesture
 * password, then closes. onCreate sets up the title bar, views and listeners and reads the launch
 * extras. onResume builds a fresh gesture view from the currently stored password, and its
 * callbacks drive the result. The "checkOrDelete" extra decides what a correct pattern does: 0
 * shows a confirmation toast and 1 clears the stored password. A wrong pattern shows a shaking red
 * error. A "forgot" link opens a separate recovery screen.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.usr.R;
import com.velvato.usr.utils.GestureContentView;
import com.velvato.usr.utils.GestureDrawline;
import com.velvato.usr.utils.GesturePassword;
import com.velvato.usr.utils.Utility;

/**
 * 手势删除页面
 */
public class GestureDeleteActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key for the caller's phone number. It is read into mParamPhoneNumber and may be null
     * when the caller omits it.
     */
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    /**
     * Extra key for an integer code from the caller. It defaults to 0 when absent.
     */
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    // 手势密码容器
    private FrameLayout mGestureContainer;
    // 手势View
    private GestureContentView mGestureContentView;
    // 忘记手势密码
    private TextView mTextForget, mTextOther;
    // 用户
    private String mParamPhoneNumber;
    private int mParamIntentCode;

    // title
    private TextView mTextTitle;
    // 上次触碰时间点
    private long mExitTime = 0;
    // 提示文本
    private TextView mTextTip;
    /**
     * Success mode taken from the "checkOrDelete" extra, defaulting to 0. With 0 the screen only
     * confirms the pattern, and with 1 it clears the stored password. Any other value just closes
     * the screen on success.
     */
    private int checkOrDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_delete);
        // 初始化标题栏
        initActionBar();
        // 获取传递参数
        ObtainExtraData();
        // 初始化控件
        setUpViews();
        // 初始化事件
        setUpListeners();
        // Reading this last in onCreate is enough, because only the gesture callbacks use it, and
        // they run after onResume.
        checkOrDelete = getIntent().getIntExtra("checkOrDelete", 0);
    }

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        // getActionBar returns null when the theme has no action bar. In that case the custom
        // title and back button are skipped.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // 自定义标题栏布局
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the full-size layout params passed to setCustomView
            // below decide its size.
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            // 布局参数
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置自定义的标题栏
            actionBar.setCustomView(actionBarLayout, layout);

            // 回退
            View actionBarBack = actionBarLayout.findViewById(R.id.actionbar_custom_back);
            // Back only finishes this screen and leaves the stored password untouched.
            actionBarBack.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GestureDeleteActivity.this.finish();
                        }
                    });
            //标题
            TextView actionbarTextView = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            actionbarTextView.setText("删除本地密码");
        }
    }

    /**
     * 获取活动传递值
     */
    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        // findViewById only works after setContentView, which is why onCreate calls setUpViews
        // after it and before setUpListeners.
        mTextTitle = (TextView) findViewById(R.id.text_title);
        // 初始化一个显示各个点的viewGroup
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        //tips
        mTextTip = (TextView) findViewById(R.id.text_tip);
        // 忘记手势密码
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning from another screen picks up the password stored
        // at that moment and not a stale one.
        mGestureContentView = new GestureContentView(this, true, GesturePassword.getGesturePassword(this),
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {
                    }

                    @Override
                    public void checkedSuccess() {
                        // The clear here gets 0L, while the failure path passes 1300L.
                        mGestureContentView.clearDrawlineState(0L);
                        if (checkOrDelete == 0) {
                            Toast.makeText(GestureDeleteActivity.this, "密码正确", Toast.LENGTH_SHORT).show();
                        }
                        if (checkOrDelete == 1) {
                            // Delete mode: clears the saved gesture password and then shows an
                            // image toast.
                            GesturePassword.clear(getApplicationContext());
                            Utility.showToast(GestureDeleteActivity.this, R.drawable.pop_delete);
                        }
                        // Reached on every successful check, whatever the mode.
                        GestureDeleteActivity.this.finish();
                    }

                    @Override
                    public void checkedFail() {
                        mGestureContentView.clearDrawlineState(1300L);
                        mTextTip.setVisibility(View.VISIBLE);
                        // The red colour is applied through an HTML font tag parsed by
                        // Html.fromHtml.
                        mTextTip.setText(Html.fromHtml("<font color='#ff3a3a'>密码错误</font>"));
                        //左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureDeleteActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                    }
                }
        );
        // Attaches the new gesture view to the container; until this runs nothing can be drawn.
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * 按钮监听
     */
    private void setUpListeners() {
        // Only the forgot link is wired to this activity's onClick, so the switch below has a
        // single real case.
        mTextForget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 忘记手势密码
            case R.id.text_forget_gesture:
                // Started without finishing this screen, so backing out of recovery returns here.
                Intent forgetIntent = new Intent(this, ForgotGuestureLockActivity.class);
                startActivity(forgetIntent);
                break;

            default:
                break;
        }
    }
}
