/*
 * Builds the account page: rows that each open a screen once the user is logged in, or show a
 * login prompt otherwise, plus controls for login, register, update check and logout. onCreateView
 * inflates the layout and then calls initMyView to bind the views and listeners. onResume
 * refreshes the avatar, the display name, panel visibility and the logout button background from
 * the login state held by AppContext. Logout passes through a confirmation TipsDialog whose
 * buttons are handled by itemsOnClick, which signs out before opening the login screen and
 * finishing the host activity.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.TextUtil;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.TipsDialog;

public class MyVelvaToFragment extends Fragment {

    /**
     * Root view inflated in onCreateView. initMyView finds every control through it, so it must be
     * assigned first.
     */
    private View thisView;
    private CircleImageView circleImageView;
    private TextView nickName;
    /**
     * Panel made visible by onResume when a user is logged in.
     */
    private LinearLayout linearLayoutLogin;
    /**
     * Login and register panel that onResume hides when a user is logged in.
     */
    private LinearLayout loginAndLogout;
    /**
     * Update-check row that onResume hides when a user is logged in.
     */
    private RelativeLayout relativeLayoutUpdate;

    /**
     * Opens the logout confirmation. onResume swaps its background between the login and
     * cancellation styles depending on login state.
     */
    private Button btnLogout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView=inflater.inflate(R.layout.activity_my_green_stone,container,false);
        initMyView();

        return thisView;
    }

    private void initMyView(){

        circleImageView= (CircleImageView)thisView.findViewById(R.id.my_velvato_image_user);
        nickName=(TextView)thisView.findViewById(R.id.my_velvato_text_nickname);
        linearLayoutLogin=(LinearLayout) thisView.findViewById(R.id.my_velvato_when_login_linear_layout);
        loginAndLogout=(LinearLayout)thisView.findViewById(R.id.my_velvato_layout_login_rl);
        relativeLayoutUpdate=(RelativeLayout)thisView.findViewById(R.id.my_velvato_update_rl);

        // Each gated row below follows the same pattern. The login check runs at click time, not
        // at setup, so logging in later enables the row without rebuilding the view.
        thisView.findViewById(R.id.my_velvato_consult_history_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    // Chat history gets its screen title through the "title" extra rather than
                    // through gotoActivity.
                    Intent intent=new Intent(getActivity(),ChatHistoryActivity.class);
                    intent.putExtra("title","咨询对话历史");
                    startActivity(intent);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(), LoginActivity.class);
                }


            }
        });

        thisView.findViewById(R.id.my_velvato_tender_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(TendersReleaseActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_tender_m_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(MyTendersManageActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_doc_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(MyDocumentActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_card_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(MyCardActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_account_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(AcountManagerActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_certificate_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(MyCertificateActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_setting_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsLogin())
                {
                    gotoActivity(SettingActivity.class);
                }
                else
                {
                    Utility.showRequreLoginDialog(getActivity(),LoginActivity.class);
                }

            }
        });

        thisView.findViewById(R.id.my_velvato_update_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check is not gated on login. It is given the activity's framework
                // FragmentManager, not this fragment's support manager.
                HttpUtility.checkUpdate(1,getActivity(),getActivity().getFragmentManager());
            }
        });

        btnLogout=(Button)thisView.findViewById(R.id.my_velvato_btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String showContent="确定注销当前账号吗?";
                // A new dialog is created on every tap and kept in tip_dialog so that itemsOnClick
                // can dismiss it on cancel.
                tip_dialog= new TipsDialog(getActivity(), R.style.PayStyleDialog, showContent, true, itemsOnClick);
                tip_dialog.show();

            }
        });

        thisView.findViewById(R.id.my_velvato_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(LoginActivity.class);
            }
        });

        thisView.findViewById(R.id.my_velvato_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(RegisterActivity.class);
            }
        });

        // Tapping the avatar opens the card editor and is gated on login like the rows above.
        thisView.findViewById(R.id.my_velvato_layout_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), EditMyCardActivity.class);
                    startActivity(intent);
                } else {
                    Utility.showRequreLoginDialog(getActivity(), LoginActivity.class);
                }
            }
        });

    }

    /**
     * Starts the target activity with no extras. It serves the rows whose screens need no
     * parameters.
     */
    private void gotoActivity(Class<?> target){
        Intent intent = new Intent(getActivity(),target);
        startActivity(intent);
    }

    /**
     * The avatar file name is the user id with a "u" prefix, so uid 42 loads "u42.png". onResume
     * calls this only when AppContext reports a login, because the current user is read directly.
     */
    public void loadAvatar() {
        int id = AppContext.getCurrentUser().getUid();
        Utility. setAvatar(getActivity(), "u"+id + ".png", circleImageView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When logged out, the logout button takes the login-button background; when logged in, it
        // takes the cancellation background.
        if(!checkIsLogin()) {
            btnLogout.setBackgroundResource(R.drawable.login_1_btn_selector);
        }
        else{
            btnLogout.setBackgroundResource(R.drawable.my_velvato_button_cancellation);
        }

        if(AppContext.isLogined()) {
            loadAvatar();

            AppUser au = AppContext.getCurrentUser();
            // The display name is the stored name if set, otherwise the masked phone number. If
            // both are null or empty, the text view keeps whatever it showed before.
            if (au.getName()==null || au.getName().equals("")){
                // no name set: fall back to the masked phone number
                String tempPhoneNum = au.getPn();
                if (tempPhoneNum!=null && !tempPhoneNum.equals("")){
                    nickName.setText(TextUtil.maskPhoneNumber(tempPhoneNum));
                }
            }else {
                Log.v("PhoneNum2",au.getName());
                nickName.setText(au.getName());
            }


            // When logged in, the user panel replaces the login and register panel, the update row
            // is hidden and the logout button is shown.
            linearLayoutLogin.setVisibility(View.VISIBLE);
            loginAndLogout.setVisibility(View.GONE);

            relativeLayoutUpdate.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);

        }else{
            // When logged out, the name is cleared and the default head image is shown. Panel
            // visibility is not changed in this branch.
            nickName.setText("");
            circleImageView.setImageResource(R.drawable.headimage);
        }
    }


    /**
     * Confirmation dialog assigned by the logout button's handler just before it is shown, so it
     * is set whenever its buttons fire itemsOnClick.
     */
    TipsDialog tip_dialog;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog. OK signs out only if someone is logged in, chat
            // library first and then the app context. In either case it opens the login screen and
            // finishes the host activity.
            switch (v.getId()) {
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;
                case R.id.btn_tip_ok:

                    if(checkIsLogin())
                    {
                        GStoneChatLib.getInstance().logout();
                        AppContext.signout(getActivity());
                    }

                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }

        }
    };

    /**
     * The login flag is read from AppContext on each call, so every gate and the onResume refresh
     * reflect the current state.
     */
    private boolean checkIsLogin() {
        return  AppContext.isLogined();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

}
