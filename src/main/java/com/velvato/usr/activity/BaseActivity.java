/*
 * Template base for this app's screens. onCreate sets the layout the subclass names, creates a
 * main-thread Handler and builds the custom action bar, which calls resetNavigation. It then runs
 * initView and initData and finally registers a broadcast receiver, which onDestroy unregisters.
 * Subclasses must supply the layout id, views, data, title and message handling. Clicks, activity
 * results and broadcasts reach optional no-op hooks they may override.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.usr.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    protected ActionBar mActionBar;
    /**
     * Static, so the same four worker threads are shared by every subclass instance and outlive
     * any single activity.
     */
    protected static ExecutorService mThreadPool = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper with this activity as callback, so every message ends up in
     * handleSelfMsg on the UI thread.
     */
    public Handler mHandler;
    protected Bundle mBundle;
    protected Context mContext;
    protected IntentFilter mIntentFilter;

    protected TextView centralTitle, right, rightTv;
    protected ImageView chatGroupBtn;
    protected ImageView left;
    protected CustomProgressDialog mLoading;
    /**
     * Forwards each broadcast to handleBroadCastReceiver, which subclasses override; the default
     * ignores it.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadCastReceiver(context, intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any abstract hook runs, because subclasses such as BalanceDetailsActivity use
        // mContext inside initView.
        mContext = BaseActivity.this;
        mLoading = new CustomProgressDialog(mContext, "");
        setContentView(setConentViewLayoutId());
        // Created before initView and initData so both may post messages to it.
        mHandler = new Handler(getMainLooper(), this);
        // Runs before initView, so centralTitle, right and the other bar views are ready there.
        // Without an action bar they stay null and resetNavigation is never called.
        initActionBar();

        initView();
        initData();
        // mBundle and mIntentFilter are created only after initView and initData, so both are
        // still null inside those hooks.
        mBundle = new Bundle();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("");
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    protected abstract int setConentViewLayoutId();

    protected abstract void initView();

    protected abstract void initData();


    private void initActionBar() {
        mActionBar = this.getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater mInflater = (LayoutInflater) BaseActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(
                    R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(mCustomView, layout);

            // Both the back area and the back icon route to onClick, which finishes the activity.
            mCustomView.findViewById(R.id.actionbar_custom_back).setOnClickListener(this);
            left = (ImageView) mCustomView.findViewById(R.id.back_iv);
            chatGroupBtn = (ImageView) mCustomView.findViewById(R.id.action_right);
            left.setVisibility(View.VISIBLE);
            centralTitle = (TextView) mCustomView.findViewById(R.id.actionbar_custom_tv);
            right = (TextView) mCustomView.findViewById(R.id.actionbar_custom_right_tv);
            rightTv = (TextView) mCustomView.findViewById(R.id.lv_right_tv);
            // Hidden by default; a subclass that needs the right-hand text makes it visible,
            // usually in resetNavigation.
            right.setVisibility(View.GONE);
            left.setOnClickListener(this);
            right.setOnClickListener(this);
            // Called only after all bar views are found, so subclasses can set the title and
            // right-hand views here.
            resetNavigation();
        }
    }

    public abstract void resetNavigation();

    @Override
    public boolean handleMessage(Message msg) {
        // The returned boolean tells the Handler whether the message was consumed.
        return handleSelfMsg(msg);
    }

    protected abstract boolean handleSelfMsg(Message msg);

    public void handleOnclick(View v) {

    }

    /**
     * Back ids close the screen. Any other view that uses this activity as its listener, including
     * the right-hand text, goes to handleOnclick, which does nothing unless overridden.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_custom_back:
            case R.id.back_iv:
                finish();
                break;

            default:
                handleOnclick(view);
                break;
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the callActivityResult hook after the framework's own handling, so
        // subclasses need not override onActivityResult.
        callActivityResult(requestCode, resultCode, data);
    }

    public void callActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void handleBroadCastReceiver(Context context, Intent intent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and printed so onDestroy still completes.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
