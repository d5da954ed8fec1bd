/*
 * Shows another user's profile card, chosen by the "uid" int extra of the launching intent.
 * onCreate installs a custom action bar and caches the card's views, and every onResume requests
 * that user's profile over HTTPS with a signed auth header. On success the text views are filled
 * from short JSON keys, and the avatar is fetched separately through AvatarLoader and posted to
 * the UI thread. Request failures show a toast built from the HTTP status code.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.usr.R;
import com.velvato.usr.utils.CryptoUtility;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 他人名片页面
 */
public class OthersCardActivity extends Activity {

    /**
     * These views are bound once in initView and written only from the HTTP and avatar callbacks
     * in getPersonalDatas.
     */
    private TextView company;
    private TextView telephone;
    private TextView duty;
    private TextView email;
    private TextView homepage;
    private TextView address;
    private TextView signature;
    private CircleImageView myIcon;
    private TextView name;
    private TextView portrait;
    private ImageView iv_back_mycard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_card);
        initActionBar();
        // Views are bound here, before onResume starts the request, so the response callbacks
        // never see null fields.
        initView();
    }

    private void initActionBar() {
        // Without an action bar (for example under a no-action-bar theme) the whole custom header
        // is skipped, including the back and share handlers.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's XML layout params, which is why
            // explicit MATCH_PARENT params are passed to setCustomView below.
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_card, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            actionBarLayout.findViewById(R.id.actionbar_mycard_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView tv = (TextView) actionBarLayout.findViewById(R.id.actionbar_mycard_tv);
            tv.setText("个人资料");
            Button btn_share_card = (Button) actionBarLayout.findViewById(R.id.actionbar_mycard_right_Button);
            btn_share_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), "share", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile reloads each time the activity returns to the foreground; a missing extra
        // becomes 0, so "uid=0" is requested.
        getPersonalDatas(String.valueOf(getIntent().getIntExtra("uid", 0)));
    }

    private void initView() {
        name = (TextView) findViewById(R.id.tv_card_nickname);// 昵称
        email = (TextView) findViewById(R.id.tv_card_email);// 电子邮箱

        duty = (TextView) findViewById(R.id.tv_card_duty);// 职务
        telephone = (TextView) findViewById(R.id.tv_card_tel);// 手机
        company = (TextView) findViewById(R.id.tv_card_company);// 公司
        address = (TextView) findViewById(R.id.tv_card_address);// 地址
        homepage = (TextView) findViewById(R.id.tv_card_homepage);// 主页
        signature = (TextView) findViewById(R.id.tv_card_signature);// 签名
        myIcon = (CircleImageView) findViewById(R.id.u_card_icon);

    }

    private void getPersonalDatas(String userId) {
        // The request is signed with the logged-in user's id and token from User, not with the uid
        // being viewed.
        User user = new User(this);

        String subUrl = "/UserInfo.do";
        String qs = "?v=1.0.3&uid=" + userId;
        String url = "https://api.example/usr" + subUrl + qs;

        // userid
        Header header[] = {CryptoUtility.genAuthHeader(url,String.valueOf(user.getUserId()), User.getToken(getApplicationContext()),
                "GET")};

        // Params are null because the query is already in the URL; the handler is created on the
        // UI thread in onResume, so its callbacks can update views directly.
        HttpUtility.getClient().get(getApplicationContext(), url, header, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {//头像地址
                    // The avatar object key is "u" plus the "p" value, e.g. "p":"7.png" gives
                    // "u7.png"; if "p" is absent the JSONException skips the avatar and every text
                    // field.
                    final String headUrl = "u" + response.getString("p");
                    AvatarLoader avatarLoader = new AvatarLoader();
                    try {
                        avatarLoader.loadAvatar(getApplicationContext(), headUrl, new IBitmapCallback() {
                            @Override
                            public void OnSuccess(String objectKey, final Bitmap bmp) {
                                // The avatar callback is not assumed to run on the UI thread, so
                                // the bitmap is posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        myIcon.setImageBitmap(bmp);
                                    }
                                });
                            }

                            @Override
                            public void OnFailure(String objectKey) {
                                Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (OSSException e) {
                        // An avatar error is only logged and does not stop the text fields below
                        // from being filled.
                        e.printStackTrace();
                    }

                    // Each getString throws on a missing key and ends the block, so a response
                    // lacking "t" sets name, email and duty but leaves telephone and everything
                    // after it untouched.
                    name.setText(response.getString("n"));
                    email.setText(response.getString("e"));

                    duty.setText(response.getString("d"));
                    telephone.setText(response.getString("t"));
                    company.setText(response.getString("co"));
                    address.setText(response.getString("a"));
                    homepage.setText(response.getString("h"));
                    signature.setText(response.getString("s"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // The status code is mapped to a readable message by Utility; the response body is
                // not shown.
                Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
