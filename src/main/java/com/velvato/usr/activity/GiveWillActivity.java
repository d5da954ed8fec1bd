/*
 * Lets the user send a gift to an expert by choosing an amount, optionally writing a message, and
 * then going to the payment screen. The expert's id and name arrive as extras, and the name and
 * avatar are only filled in when an id is present. Four text views act as a radio group, and the
 * chosen amount is kept in one field. Commit goes straight to payment when a message was typed.
 * With an empty message it asks for confirmation in a dialog first. The payment screen is started
 * for a result and this screen then closes.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.utils.StringUtil;
import com.velvato.usr.R;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

/**
 * Suppresses the lint warning about inflating layouts with a null parent, which happens for the
 * action bar and the dialog view.
 */
@SuppressLint("InflateParams")
public class GiveWillActivity extends Activity {
    private Context context;
    private ViewGroup actionBarLayout;
    private ActionBar actionBar;
    // 标题栏
    private Button mTitleRight;
    private TextView mTitleCenter;
    private CircleImageView circleImageView;
    private TextView tvName;
    private EditText etSaySomething;
    private Button btnCommit;
    /**
     * These four views stand in for radio buttons. The selection exists only as the value in
     * moneny plus each view's text colour and background.
     */
    private TextView radioButton10;
    private TextView radioButton20;
    private TextView radioButton50;
    private TextView radioButton80;
    /**
     * Chosen amount, sent as the "fee" extra. It starts at 50 and changes only through the four
     * option click handlers.
     */
    private int moneny = 50;

    /**
     * Request code for the payment screen. A RESULT_OK under this code finishes this activity.
     */
    private static final int GIVEWILL_PAY = 1;
    private int expertId;
    private String expertName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_will);
        context = this;
        //获取自定义布局
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
        actionBar = getActionBar();
        // getActionBar is not null-checked here, so this line needs a theme that provides an
        // action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // The right-hand area of the custom bar acts as a close button.
        actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveWillActivity.this.finish();
            }
        });
        // initView must come after setCustomView, because it looks up the title views inside
        // actionBarLayout.
        initView();
        // -1 marks a missing expert id. In that case the name and avatar are left as the layout
        // defines them.
        expertId = getIntent().getIntExtra("expertId", -1);
        expertName = getIntent().getStringExtra("expertName");
        if(expertId != -1) {
            setImage();
        }
    }

    private void setImage() {
        tvName.setText(expertName);
        // The avatar file name is built from the id, so id 42 gives "e42.png".
        Utility.setAvatar(this, "e"+expertId+".png", circleImageView);
    }

    private void initView() {
        mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
        // INVISIBLE hides the button but keeps its space, so the title stays where it is.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
        mTitleCenter.setText("送心意");
        circleImageView = (CircleImageView) findViewById(R.id.civ_instation);
        tvName = (TextView) findViewById(R.id.give_will_name_text_view);
        etSaySomething = (EditText) findViewById(R.id.give_will_say_something_edit_text);
        btnCommit = (Button) findViewById(R.id.give_will_commit);

        radioButton10 = (TextView) findViewById(R.id.tv_give_will10);
        // This handler uses radioButton20, 50 and 80, which are assigned further down. That works
        // because a click can only arrive after initView has returned.
        radioButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option handler follows the same pattern: store its amount, highlight itself
                // in white on the selected background, and reset the other three to the normal
                // blue style.
                moneny = 10;
                radioButton10.setTextColor(getResources().getColor(R.color.white));
                radioButton10.setBackgroundResource(R.drawable.givemind_selected);
                radioButton20.setTextColor(getResources().getColor(R.color.textblue));
                radioButton20.setBackgroundResource(R.drawable.givemind_normal);
                radioButton50.setTextColor(getResources().getColor(R.color.textblue));
                radioButton50.setBackgroundResource(R.drawable.givemind_normal);
                radioButton80.setTextColor(getResources().getColor(R.color.textblue));
                radioButton80.setBackgroundResource(R.drawable.givemind_normal);
            }
        });
        radioButton20 = (TextView) findViewById(R.id.tv_give_will20);
        radioButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneny = 20;
                radioButton20.setTextColor(getResources().getColor(R.color.white));
                radioButton20.setBackgroundResource(R.drawable.givemind_selected);
                radioButton10.setTextColor(getResources().getColor(R.color.textblue));
                radioButton10.setBackgroundResource(R.drawable.givemind_normal);
                radioButton50.setTextColor(getResources().getColor(R.color.textblue));
                radioButton50.setBackgroundResource(R.drawable.givemind_normal);
                radioButton80.setTextColor(getResources().getColor(R.color.textblue));
                radioButton80.setBackgroundResource(R.drawable.givemind_normal);
            }
        });
        radioButton50 = (TextView) findViewById(R.id.tv_give_will50);
        radioButton50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneny = 50;
                radioButton50.setTextColor(getResources().getColor(R.color.white));
                radioButton50.setBackgroundResource(R.drawable.givemind_selected);
                radioButton20.setTextColor(getResources().getColor(R.color.textblue));
                radioButton20.setBackgroundResource(R.drawable.givemind_normal);
                radioButton10.setTextColor(getResources().getColor(R.color.textblue));
                radioButton10.setBackgroundResource(R.drawable.givemind_normal);
                radioButton80.setTextColor(getResources().getColor(R.color.textblue));
                radioButton80.setBackgroundResource(R.drawable.givemind_normal);
            }
        });
        radioButton80 = (TextView) findViewById(R.id.tv_give_will80);
        radioButton80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneny = 80;
                radioButton80.setTextColor(getResources().getColor(R.color.white));
                radioButton80.setBackgroundResource(R.drawable.givemind_selected);
                radioButton20.setTextColor(getResources().getColor(R.color.textblue));
                radioButton20.setBackgroundResource(R.drawable.givemind_normal);
                radioButton50.setTextColor(getResources().getColor(R.color.textblue));
                radioButton50.setBackgroundResource(R.drawable.givemind_normal);
                radioButton10.setTextColor(getResources().getColor(R.color.textblue));
                radioButton10.setBackgroundResource(R.drawable.givemind_normal);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a message of only spaces counts as empty and leads to
                // the confirmation dialog.
                String des = etSaySomething.getText().toString().trim();
                if(des.isEmpty()){
                    commitWill(des);
                }
                else{
                    //直接支付
                    gotoPayByGiveWill(des);
                }
            }

            // Passes the amount and expert id as strings, along with the message text, an empty
            // msgId and fixed tradeType and dt codes.
            private void gotoPayByGiveWill(String des) {
                Intent intent = new Intent(context, BuyServiceActivity.class);
                intent.putExtra("svcName", "送心意");
                intent.putExtra("fee", String.valueOf(moneny));
                intent.putExtra("msgId", "");
                intent.putExtra("tradeType", 1);
                intent.putExtra("dt", 2);
                intent.putExtra("destId", String.valueOf(expertId));
                intent.putExtra("dest", des);
                startActivityForResult(intent, GIVEWILL_PAY);
                // This screen closes as soon as the payment screen is launched.
                finish();
            }

            private void commitWill(final String des) {
                View dialog = View.inflate(context, R.layout.layout_release_policy_dialog2, null);
                TextView commit = (TextView) dialog.findViewById(R.id.tv_release_policy_confirm);
                TextView cancel = (TextView) dialog.findViewById(R.id.tv_release_policy_cancel);
                TextView paymoney = (TextView) dialog.findViewById(R.id.tv_general_dialog_title);
                // The dialog title comes from a string resource, passed through StringUtil.ToDBC
                // before it is shown.
                String paymony = getResources().getString(R.string.givewill_comfirm);
                paymoney.setText(StringUtil.ToDBC(paymony));
                final AlertDialog.Builder db = new AlertDialog.Builder(context);
                final AlertDialog builder = db.create();
                builder.requestWindowFeature(1);
                builder.setView(dialog);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                // Confirm starts payment with the same message, then dismisses the dialog. Cancel
                // only dismisses it and keeps the user on this screen.
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPayByGiveWill(des);
                        builder.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and unknown request codes, are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case GIVEWILL_PAY:
                    finish();
                    break;
                default:break;
            }
        }
    }
}
