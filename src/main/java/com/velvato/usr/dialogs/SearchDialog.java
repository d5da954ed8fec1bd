/*
 * Full-screen overlay dialog for searching the chat log of a FindChatLogActivity. Each text change
 * in the search box goes to a Search callback, and the owner fills chatLogLstv or shows
 * searchNoResult. A global layout listener guesses whether the soft keyboard is open from the
 * visible window height and sets bottom margins to match. Tapping a result hides the keyboard and
 * opens the group chat at the message's progress value; cancel, the back key and scrolling dismiss
 * the dialog or the keyboard.
 */
package com.velvato.usr.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;
import com.velvato.usr.activity.FindChatLogActivity;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Tools;
import com.velvato.usr.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class SearchDialog extends Dialog implements android.view.View.OnClickListener {
    private final String TAG = SearchDialog.class.getSimpleName();

    /**
     * The constructor casts its Context to this activity, so any other Context throws
     * ClassCastException; the activity's fields are read and written on item clicks.
     */
    private FindChatLogActivity context;
    public ClearEditText searchEdit;
    public ListView chatLogLstv;
    public LinearLayout searchNoResult;
    private Search search;
    private int screenWidth;
    private int screenHeight;
    /**
     * Read in init; used as the bottom margin while the keyboard looks open, and margins are left
     * alone when it is 0.
     */
    private int navigationBarHeight;

    /**
     * Always applies the overlay style; with no Search set, typing and cancel reach no callback.
     */
    public SearchDialog(Context context, int theme) {
        super(context, R.style.OverlayDialogStyleTheme);
        this.context = (FindChatLogActivity)context;
    }

    public SearchDialog(Context context, Search search) {
        super(context, R.style.OverlayDialogStyleTheme);
        this.context = (FindChatLogActivity)context;
        this.search = search;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first, since the layout listener below uses the views and
        // navigationBarHeight that it sets.
        init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        if (context != null) {
            View contentView = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
            // 根据可见区域的高度判断软键盘是否弹出，并调整列表的边距
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            contentView.getWindowVisibleDisplayFrame(r);
                            // Shadows the screenHeight field; this value is the live root view
                            // height.
                            int screenHeight = contentView.getRootView().getHeight();
                            // Example: root 1920 and visible frame 1000 gives 920, counted as
                            // keyboard open; a difference under 100 counts as closed.
                            int heightDifference = screenHeight - (r.bottom - r.top);
                            if(heightDifference < 100){
                                Log.d("TASK","hide");
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                params.setMargins(0, 0, 0, 0);
                                // When the keyboard is closed only one view is reset: the
                                // no-result view if it is on screen, otherwise the list.
                                if(isShowing() && searchNoResult.getVisibility() == View.VISIBLE){
                                    searchNoResult.setLayoutParams(params);
                                    LogUtil.e("JULY", "&setLayoutParams");
                                } else {
                                    chatLogLstv.setLayoutParams(params);
                                }
                            } else {
                                Log.d("TASK","show");
                                if (navigationBarHeight > 0) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.setMargins(0, 0, 0, navigationBarHeight);
                                    searchNoResult.setLayoutParams(params);
                                    chatLogLstv.setLayoutParams(params);
                                    LogUtil.e("JULY", "&setLayoutParams=============");
                                }
                            }

                        }
                    });
        }

    }



    private void init(){
        // The layout must be set before initView looks up views, and initView must run before
        // initData attaches listeners to them.
        setContentView(R.layout.search_layout);
        screenWidth = Tools.getScreenWidth(context);
        screenHeight = Tools.getScreenHeight(context);
        // Sizes the dialog window to the full screen width and height from Tools.
        getWindow().setLayout(screenWidth, screenHeight);
        navigationBarHeight = Tools.getNavigationBarHeight(context);
        Log.e("JULY", "ONCREATE.......................");
        initView();
        initData();
        openSoftBoard();

    }



    private void openSoftBoard() {
        // Opens the keyboard after 500 ms on the Timer's thread, so the request comes after the
        // dialog window has been created.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Tools.openSoftKeyboard(searchEdit);
            }
        }, 500);
    }

    private void initData() {
        searchEdit.addTextChangedListener(mTextWatcher);
        chatLogLstv.setOnItemClickListener(mOnItemClickListener);
        scrollHandler();
    }

    private void initView() {
        searchEdit = (ClearEditText) findViewById(R.id.txtSearch);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        chatLogLstv = (ListView) findViewById(R.id.common_lstv);
        searchNoResult = (LinearLayout) findViewById(R.id.search_no_result);
        searchEdit.setHint("关键字");

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable edt) {
            String key = edt.toString();
            Log.e("JULY","key==========="+key);
            // Runs a search on every edit, including an empty string after the box is cleared.
            if (search != null) search.beginSearch(key);
        }
    };

    public interface Search {
        void cancel();

        /**
         * @Title: beginSearch
         * @Description: search begin
         * @param query:user input
         */
        void beginSearch(String query);
    }

    @Override
    public void onClick(View v) {
        // Cancel is reported only when the dialog was showing, so a second click does nothing.
        if (isShowing()) {
            dismiss();
            if (search != null) {
                search.cancel();
            }
        }
    }



    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        private EMMessage emMsg;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // canShowResult stays false unless a non-null message is found under the tapped row.
            context.canShowResult = false;
            // Clicks are acted on only when the activity has a non-empty toChatUser.
            if(!TextUtils.isEmpty(context.toChatUser)){
                LogUtil.e("JULY","chatTitle:==="+context.chatTitle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                chatLogLstv.setLayoutParams(params);
                AndroidUtil.setInputmethodHide(context, searchEdit);

                emMsg = (EMMessage) parent.getItemAtPosition(position);
                if(emMsg != null){
                    context.canShowResult = true;
                    // The message's progress value is passed on as the position at which the group
                    // chat opens.
                    int pos = emMsg.progress;
                    IntentUtils.goGroupChatActivity(context, context.userName, context.chatTitle, null,pos);
                }
            }else{
                LogUtil.e("JULY","context.chatTitle isnull:==="   );
            }
        }
    };
    @Override
    public void onBackPressed() {
        // Sends the back key through the cancel path, so the Search callback hears of it before
        // default back handling.
        onClick(null);
        LogUtil.e("TASK", "&====back======================");
        super.onBackPressed();
    }


    private void scrollHandler() {
        chatLogLstv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                LogUtil.e(TAG,"1=SCROLL_STATE_TOUCH_SCROLL=" + scrollState);
                // The keyboard is hidden only when the user starts dragging the list, not during
                // flings or when scrolling stops.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    AndroidUtil.setInputmethodHide(context, searchEdit);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
}
