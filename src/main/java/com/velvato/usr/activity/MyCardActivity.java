/*
 * Shows the signed-in user's profile card and avatar, reloading both every time the screen
 * resumes, and hands the shown values to EditMyCardActivity when the avatar is tapped. onCreate
 * binds the views once. onResume calls getPersonalDatas, which starts an avatar download keyed by
 * the user id and an authenticated user-info request that fills the text views. The edit screen
 * copies text straight from the views, so it gets whatever the last successful load displayed.
 * Returning from it runs onResume again, so the card is fetched fresh.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

public class MyCardActivity extends Activity {

    private TextView name, email, duty, telephone, company, address, homepage, signature;
    private CircleImageView myIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        initializeActionBar();
        initView();
    }

    /**
     * 初始化顶部titleBar
     */
    private void initializeActionBar() {
        ActionBar bar = getActionBar();
        // Passing only the custom flag to setDisplayOptions turns off the home icon and the title.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_chat);

        View customView = bar.getCustomView();
        ((TextView) customView.findViewById(R.id.action_title)).setText("个人资料");

        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right action is hidden; back is the only control in the bar.
        customView.findViewById(R.id.action_right).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the card each time the user comes back
        // from the edit screen.
        getPersonalDatas();
    }

    private void initView() {
        name = (TextView) findViewById(R.id.tv_card_nickname);
        email = (TextView) findViewById(R.id.tv_card_email);
        duty = (TextView) findViewById(R.id.tv_card_duty);
        telephone = (TextView) findViewById(R.id.tv_card_tel);
        company = (TextView) findViewById(R.id.tv_card_company);
        address = (TextView) findViewById(R.id.tv_card_address);
        homepage = (TextView) findViewById(R.id.tv_card_homepage);
        signature = (TextView) findViewById(R.id.tv_card_signature);
        myIcon = (CircleImageView) findViewById(R.id.u_card_icon);

        myIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values come from the views, so before the first load succeeds they are the
                // layout's initial text.
                String str_name = name.getText().toString();
                String str_company = company.getText().toString();
                String str_duty = duty.getText().toString();
                String str_email = email.getText().toString();
                String str_phone = telephone.getText().toString();
                String str_address = address.getText().toString();
                String str_homepage = homepage.getText().toString();
                String str_signature = signature.getText().toString();

                Intent intent = new Intent(getApplicationContext(), EditMyCardActivity.class);
                intent.putExtra("str_name", str_name);
                intent.putExtra("str_company", str_company);
                intent.putExtra("str_duty", str_duty);
                intent.putExtra("str_email", str_email);
                intent.putExtra("str_phone", str_phone);
                intent.putExtra("str_address", str_address);
                intent.putExtra("str_homepage", str_homepage);
                intent.putExtra("str_signature", str_signature);
                startActivity(intent);
            }
        });
    }

    private void getPersonalDatas() {
        final User user = new User(this);
        final String uid = String.valueOf(user.getUserId());

        AvatarLoader avatarLoader = new AvatarLoader();
        try {
            // The avatar object key is "u" plus the user id plus ".png"; for example, id 42 gives
            // u42.png.
            avatarLoader.loadAvatar(getApplicationContext(), "u" + uid + ".png", new IBitmapCallback() {
                @Override
                public void OnSuccess(String objectKey, final Bitmap bmp) {
                    // The bitmap is applied through runOnUiThread, because view updates must run
                    // on the main thread.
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
            e.printStackTrace();
        }

        // The user id is sent as the uid query parameter.
        String url = "https://app.service.example/usr/UserInfo.do?v=1.0.3&uid=" + uid;
        Header[] headers = new Header[1];
        // The single auth header is built from this exact URL, the user id, the stored token and
        // the GET method, so the URL it signs must be the one requested.
        headers[0] = CryptoUtility.genAuthHeader(url, String.valueOf(user.getUserId()),
                User.getToken(getApplicationContext()), "GET");
        HttpUtility.getClient().get(getApplicationContext(), url, headers, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing n falls back to the stored phone number. The other fields use
                    // getString, so the first missing key throws, leaving that field and all later
                    // ones with their previous text.
                    name.setText(response.optString("n", User.getPhoneNum(getApplicationContext())));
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failed request shows a description of the status code, and the views keep
                // their previous values.
                Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
