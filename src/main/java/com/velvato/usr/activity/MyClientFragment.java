/*
 * Drives a home screen that shows a grid of contacts from the user's default buddy group (id 0),
 * with a fixed "小绿" entry first and an add tile last, plus service entries that launch other
 * activities. onResume calls bindGroupMembers, whose response goes through showMembers and
 * getMemberInfoList into mGroupMemberAdapter2, and setDefaultGroupMembersN then places one child
 * view per adapter item inside mDefaultGroupRl using margins. Deleting a member, adding members
 * from the contact picker and adding a friend from a scanned code all post to the edit-buddy-group
 * URL and then fetch the list again rather than editing it locally. The fields members and idSet
 * hold the last parsed default group and are shared by the parsing, duplicate-check and picker
 * code. initView must run before initData, because the first layout needs scrRect and
 * mDefaultGroupRl.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UnitUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.ChildGroupLongClickDialog;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ChildGroupAdapter;
import com.velvato.usr.adapter.GroupMemberAdapter;
import com.velvato.usr.adapter.YearCardAdapter;
import com.velvato.usr.data.ChildGroupBean;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.HttpUtility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页客户
 */
@SuppressLint("ResourceAsColor")
public class MyClientFragment extends Fragment implements View.OnClickListener {
    /**
     * Container whose child at index i shows adapter item i; children are reused as convertViews
     * and positioned only through margins.
     */
    public RelativeLayout mDefaultGroupRl; // 通红录
    /**
     * Tapping this title opens the member list screen for group "0" (see
     * gotoChildGroupMemberActivity).
     */
    public TextView mDefaultGroupTitleRl; // 通红录
    private LinearLayout ll400freePhoneCall;

    private RelativeLayout rlSearchExpert;
    private RelativeLayout rlAsk;
    private RelativeLayout rlLawCheck;
    private RelativeLayout rlPersonalLawService;
    private RelativeLayout rlConpayLawService;
    private RelativeLayout rlGstoneService;

    private String TAG = "MyClentFragment";
    /**
     * Window bounds read once in initView; its right edge serves as the usable width in both grid
     * layout methods, so it must be set before either runs.
     */
    private Rect scrRect;
    public static final int MY_CLIENT_TO_TO_MIPCA_CAPTURE_REQUEST_CODE = 108;
    /********************** 群组 *************************/
    private HashSet<String> idSet = new HashSet<String>();
    /** 旧的成员列表 */
    private GroupMemberAdapter mGroupMemberAdapter2;
    /**
     * Request code used both to start AddressBookSelectActivity and to route the result to
     * addMember in onActivityResult; the two must stay equal.
     */
    public static final int PHONE_CONTACTS_REQUEST = 4;
    /**
     * Tile callbacks from the adapter: the delete button removes the member on the server, a tap
     * opens a chat or contact page, and both the add callback and the go-to-group callback open
     * the contact picker.
     */
    private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2 = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {
        @Override
        public void onClickDeleteMember2(MemberInfo memberInfo) {
            deleteGroupMember(memberInfo);
        }

        @Override
        public void onClickItemMember(MemberInfo memberInfo) {
            // The "小绿" tile is built locally without a mid, so it is recognised by its name and
            // opens a client chat instead of the contact page that goContactsOperationActivity
            // would need a mid for.
            if ("小绿".equals(memberInfo.getName())) {
                HttpUtility.createClientChat(MyClientFragment.this.getActivity());
            } else {
                goContactsOperationActivity(memberInfo);
            }
        }

        @Override
        public void onClickAddMember() {
            gotoPhoneActivity();
        }

        @Override
        public void onClickMinusMember() {
            mGroupMemberAdapter2.setShowDeleteButton(1);
        }

        @Override
        public void onClickGoToChildGroupMemberActivity() {
            gotoPhoneActivity();
        }

    };
    /**
     * 长按事件选择对话框，（编辑，删除）
     */
    private ChildGroupLongClickDialog.OnChildGroupLongClickDialog onChildGroupLongClickDialog = new ChildGroupLongClickDialog.OnChildGroupLongClickDialog() {

        // Both dialog buttons act on clickChildGroupBean: the right one asks to delete that group,
        // and the left one opens the name dialog in edit mode (type 1).
        @Override
        public void onRightClick() {
            showDeleteChildGroupDialog(clickChildGroupBean);
        }

        @Override
        public void onLeftClick() {
            showAddOrEditChildGroupDialog(1, clickChildGroupBean);
        }


    };
    /**
     * Group that the long-click dialog's edit and delete actions apply to.
     */
    private ChildGroupBean clickChildGroupBean;
    /**
     * Raw body of the most recent successful group-list response.
     */
    private JSONObject oldJsonObject;
    /**
     * The "bl" array of the default group from the last parsed response; showMembers resets it to
     * an empty array before parsing, and addMember reads it to skip members already present.
     */
    private JSONArray members;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; view lookups wait until onActivityCreated, when getView()
        // returns this layout.
        return inflater.inflate(R.layout.fragment_my_client_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData ends in setDefaultGroupMembersN, which reads scrRect and
        // mDefaultGroupRl that initView assigns.
        initView();
        initData();

    }

    private void initView() {
        mDefaultGroupTitleRl = (TextView) getView().findViewById(R.id.my_client_fragment_default_group_title_tv);
        mDefaultGroupTitleRl.setOnClickListener(this);
        mDefaultGroupRl = (RelativeLayout) getView().findViewById(R.id.my_client_fragment_default_group_rl);
        scrRect = SysUtils.getWindowRect(getActivity());

        rlAsk = (RelativeLayout) getView().findViewById(R.id.my_client_ask_rl);
        rlAsk.setOnClickListener(this);
        rlSearchExpert = (RelativeLayout) getView().findViewById(R.id.my_client_search_expert_rl);
        rlSearchExpert.setOnClickListener(this);
        ll400freePhoneCall = (LinearLayout) getView().findViewById(R.id.my_client_400_free_phone_call_tv);
        ll400freePhoneCall.setOnClickListener(this);

        // gstone 服务
        rlConpayLawService = (RelativeLayout) getView().findViewById(R.id.my_client_company_law_service);
        rlConpayLawService.setOnClickListener(this);
        rlPersonalLawService = (RelativeLayout) getView().findViewById(R.id.my_client_personal_law_service);
        rlPersonalLawService.setOnClickListener(this);

        rlLawCheck = (RelativeLayout) getView().findViewById(R.id.my_client_law_check);
        rlLawCheck.setOnClickListener(this);

        rlGstoneService = (RelativeLayout) getView().findViewById(R.id.my_client_gstone_law_service);
        rlGstoneService.setOnClickListener(this);
    }

    private void initData() {
        // The adapter is created here, so onResume's null check keeps bindGroupMembers from
        // running before the fragment has been set up.
        mGroupMemberAdapter2 = new GroupMemberAdapter(getActivity(), 0, "", mGroupMemberAdapterClick2);

        initCustomerService();
    }

    /**
     * Placeholder grid shown before any server data: the "小绿" tile (showType 0) followed by the
     * add tile (showType 1).
     */
    private void initCustomerService() {
        mGroupMemberAdapter2.clear();
        List<MemberInfo> newList = new ArrayList<MemberInfo>();
        MemberInfo greenMemberInfo = new MemberInfo();

        greenMemberInfo.setName("小绿");
        greenMemberInfo.setShowType(0);
        newList.add(greenMemberInfo);

        MemberInfo addMemberInfo = new MemberInfo();
        addMemberInfo.setShowType(1);
        newList.add(addMemberInfo);

        mGroupMemberAdapter2.appendData(newList);

        // Layout is rebuilt after every data change so the child views of mDefaultGroupRl match
        // the adapter count.
        setDefaultGroupMembersN();
    }

    /**
     * 获取当前用户的群组成员
     */
    public void bindGroupMembers() {
        // Fetches the buddy group list; on success the raw JSON is kept and rendered through
        // showMembers, and on failure a toast shows the text ErrorCode gives for the status code.
        try {
            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.get(getActivity(), Config.getBuddyGroupListUrl(), new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        oldJsonObject = json;
                        LogUtil.i(TAG, "bind group member return json: " + json.toString());
                        // Any exception while rendering is caught here, so a malformed response
                        // only prints a stack trace and leaves the previous grid in place.
                        showMembers(json);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 界面上显示对应的界面，但是只显示一条分组
     *
     * @param json
     */
    private void showMembers(JSONObject json) {
        // Reset first, so a response without a default group entry yields no members instead of
        // reusing those from the previous fetch.
        members = new JSONArray();
        try {
            mGroupMemberAdapter2.clear();
            List<MemberInfo> newList = new ArrayList<MemberInfo>();
            mGroupMemberAdapter2.clear();
            // 列表第一个，是小绿Tour
            MemberInfo greenMemberInfo = new MemberInfo();
            greenMemberInfo.setName("小绿");
            greenMemberInfo.setShowType(0); // 0：小绿 1：添加人
            newList.add(greenMemberInfo);

            // getMemberInfoList runs twice here; each call parses the response again and rebuilds
            // idSet, and the list from the second call is the one appended.
            if (getMemberInfoList(json).size() > 0) // 除了小绿Tuor 是否有其他人
                newList.addAll(getMemberInfoList(json));

            // 最多显示4个（含小绿Tuor），以及加好友按钮
            List<MemberInfo> tempList = new ArrayList<>();
            // Caps the grid at four people including "小绿": with "小绿" plus 5 members (6 entries)
            // only the first 4 are kept; with 3 entries nothing is cut. Adding the add tile gives
            // at most 5 tiles, one full row for setDefaultGroupMembersN.
            if (newList.size() > 3) {
                for (int i = 0; i < 4; i++) {
                    tempList.add(newList.get(i));
                }
                newList.clear();
                newList.addAll(tempList);
            }

            // 显示加好友按钮
            MemberInfo addMemberInfo = new MemberInfo();
            addMemberInfo.setShowType(1);
            newList.add(addMemberInfo);

            mGroupMemberAdapter2.appendData(newList);
            setDefaultGroupMembersN();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a chat group from the caller's uri and an optional second uri, then opens
     * ChatActivity as a group chat (chatType 2) titled "小绿" using the "gi" group id from the
     * response.
     */
    public void createChatGroup(String myUri, String otherUri, int type) {
        String url = "https://chat.example/usr/CreateGroup.do?v=2.2.2";
        RequestParams params = new RequestParams();
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(myUri);
        // An empty or null otherUri is skipped, so the request can carry only the caller's uri.
        if (!TextUtils.isEmpty(otherUri)) uris.add(otherUri);
        JSONArray jsonArray = new JSONArray(uris);
        params.put("ml", jsonArray);
        params.put("t", Integer.valueOf(type));
        // With the JSON streamer, loopj sends the params as a JSON body, so "ml" goes out as an
        // array and "t" as a number.
        params.setUseJsonStreamer(true);

        Log.v("url", url);
        Log.v("params", params.toString());
        try {
            GStoneHttpClient.create(true).post(getActivity(), url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    LogUtil.i(TAG, json.toString());
                    // optLong yields 0 when "gi" is missing, so the chat would open with groupId
                    // "0".
                    Long groupId = json.optLong("gi");
                    Log.v("groupId", String.valueOf(groupId));
                    Activity activity = getActivity();
                    // The response may arrive after the fragment has left its activity;
                    // getActivity() is then null and nothing is started.
                    if (activity == null) return;
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // CLEAR_TOP makes an existing ChatActivity in the task come forward with the
                    // activities above it removed instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("chatType", 2);
                    intent.putExtra("groupId", String.valueOf(groupId));
                    intent.putExtra("title", "小绿");
                    activity.startActivity(intent);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    LogUtil.i(TAG, error + "" + statusCode);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Four-column version of the grid layout with 63dp tiles. Example at 1080 px and 3x density:
     * side padding 60, tile 189, gap (1080-60-60-756)/3 = 68, so columns start at 60, 317, 574 and
     * 831.
     */
    private void setDefaultGroupMembers2() {
        int size = mGroupMemberAdapter2.getCount();
        int padding = UnitUtils.dip2px(getActivity(), 14);
        int paddingleft = UnitUtils.dip2px(getActivity(), 20);
        int paddingRight = paddingleft;
        int width = UnitUtils.dip2px(getActivity(), 63);
        //每一行显示4个
        int column_space = (scrRect.right - paddingleft - paddingRight - width * 4) / 3;

        int left = paddingleft;
        int top = padding;
        int height = 0;

        View convertView;

        // When the count leaves exactly one tile on the last row, the container padding is set to
        // zero.
        if (1 == size % 4)
            mDefaultGroupRl.setPadding(0, 0, 0, 0);

        for (int i = 0; i < size; i++) {
            convertView = null;
            // Existing children are reused as convertViews so the adapter rebinds them; only
            // positions without a child get a new view added below.
            if (mDefaultGroupRl.getChildCount() > i) {
                convertView = mDefaultGroupRl.getChildAt(i);
            }
            View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
            // The first tile's height is measured once and applied to every tile, so all rows
            // share one height.
            if (height == 0) {
                if (v.getMeasuredHeight() == 0) {
                    // Raw pixel values are passed as measure specs; with no mode bits set they
                    // count as UNSPECIFIED, so the view reports its natural height.
                    v.measure(width, 0);
                }
                height = v.getMeasuredHeight();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);

            // After every fourth tile the next one starts a new row at the left padding, and the
            // row gap reuses the column gap.
            if ((i + 1) % 4 == 0) {
                left = paddingleft;
                top += height + column_space;
            } else {
                left += width + column_space;
            }
            if (convertView == null)
                mDefaultGroupRl.addView(v);
        }

        // Drops children left over from a longer list; for example 6 children and size 3 removes
        // the 3 views from index 3.
        if (mDefaultGroupRl.getChildCount() > size) {
            mDefaultGroupRl.removeViews(size, mDefaultGroupRl.getChildCount() - size);
        }
    }

    /**
     * 显示所有群组
     */
    private void showChildGroup(JSONObject json) {
        // Builds one ChildGroupBean per entry in "bg" except the default group "0", reading "i" as
        // id, "n" as name and, when "bl" is present, its members into a list local to this method.
        LogUtil.i(TAG, "showChildGroup json:" + json.toString());
        JSONArray array = new JSONArray();
        List<ChildGroupBean> childGroupList = new ArrayList<ChildGroupBean>();
        try {
            // getJSONArray throws if "bg" is absent; the catch below then ends parsing with the
            // list as built so far.
            JSONArray bgJsonArray = json.getJSONArray("bg");

            for (int i = 0; i < bgJsonArray.length(); i++) {
                JSONObject bgJSONObject = (JSONObject) bgJsonArray.get(i);
                LogUtil.i(TAG, "showChildGroup bgJSONObject i :" + bgJSONObject.toString());
                if (bgJSONObject.getString("i").equals("0")) {
                    continue;
                }
                LogUtil.i(TAG, "showChildGroup bgJSONObject:" + bgJSONObject.toString());
                ChildGroupBean childGroupBean = new ChildGroupBean();
                childGroupBean.setId(bgJSONObject.getString("i"));
                childGroupBean.setName(bgJSONObject.getString("n"));
                /*== 添加子分组成员的操作步骤==*/
                if (bgJSONObject.has("bl")) {
                    // 子分组的成员信息
                    JSONArray childMemberJson = bgJSONObject.getJSONArray("bl");
                    List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
                    // Member entries are read only when the members field is non-null; otherwise
                    // the group gets an empty member list.
                    if (members != null) {
                        for (int j = 0; j < childMemberJson.length(); j++) {
                            JSONObject obj = childMemberJson.getJSONObject(j);
                            MemberInfo member = new MemberInfo();
                            member.setMid(obj.getString("i"));
                            member.setType(obj.getInt("t"));
                            member.setName(obj.optString("n"));
                            memberInfoList.add(member);
                        }
                    }
                    childGroupBean.setmMemberInfoList(memberInfoList);
                }
                childGroupList.add(childGroupBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除一个群组成员
     *
     * @param memberInfo
     */
    private void deleteGroupMember(MemberInfo memberInfo) {
        // Removes one member from the default group on the server and, on success, fetches the
        // list again.
        LogUtil.i(TAG, "uid:" + AppContext.getCurrentUser().getUid());

        final HashMap<String, String> mJsonMap = new HashMap<String, String>();
        mJsonMap.put("i", memberInfo.getMid());
        mJsonMap.put("t", memberInfo.getType() + "");
        mJsonMap.put("n", memberInfo.getName());
        JSONObject oJson = new JSONObject(mJsonMap);

        JSONArray arrayJson = new JSONArray();
        arrayJson.put(memberInfo.getMid());

        LogUtil.i(TAG, "ojson :" + oJson.toString());
        LogUtil.i(TAG, "arrayJson :" + arrayJson.toString());
        // Request body: "o" = 3, "i" = 0 and "bl" = [mid]. addMember and barcodeAddFriend send the
        // same shape with "o" = 1 to add members to group 0.
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("3"));
        params.put("i", Integer.parseInt("0"));
        params.put("bl", arrayJson);
        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.post(getActivity(), Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "delete member return json: " + json.toString());
                        //刷新群组成员信息
                        bindGroupMembers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通红录列表数据
     *
     * @param json
     * @return
     */
    private List<MemberInfo> getMemberInfoList(JSONObject json) {
        // idSet is rebuilt from scratch each time so it holds exactly the mids of the default
        // group in this response.
        idSet.clear();
        /*** 添加子分组部分 START  ****/

        try {
            // Looks for the "bg" entry whose numeric "i" is 0 and that has "bl"; if "bg" is
            // missing or an entry fails to parse, the exception is swallowed and members keeps its
            // earlier value.
            JSONArray bgJsonArray = json.getJSONArray("bg");
            for (int i = 0; i < bgJsonArray.length(); i++) {
                JSONObject obj = bgJsonArray.getJSONObject(i);
                if (0 == obj.getInt("i") && obj.has("bl")) {
                    members = obj.getJSONArray("bl");
                    LogUtil.i(TAG, "showMembers:" + members.toString());
                }
            }
        } catch (Exception e) {

        }
        /*** 添加子分组部分 END  ****/

        List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
        try {
            // Each member needs "i" and "t"; a missing one throws and ends the loop, returning the
            // members parsed before it. "n", "p" and "sts" are optional and default to an empty
            // string or 0.
            if (members != null) // 成员列表
                for (int i = 0; i < members.length(); i++) {
                    JSONObject obj = members.getJSONObject(i);
                    MemberInfo member = new MemberInfo();
                    member.setMid(obj.getString("i"));
                    member.setType(obj.getInt("t"));
                    member.setName(obj.optString("n"));
                    member.setHeadPath(obj.optString("p"));
                    member.setCertifiStatus(obj.optInt("sts"));
                    idSet.add(member.getMid());
                    memberInfoList.add(member);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "memberlsit size:" + memberInfoList.size());
        return memberInfoList;
    }

    /**
     * 默认群组页面跳转到添加群组成员的android通信录界面
     */
    private void gotoPhoneActivity() {
        // Opens the contact picker with the current member ids as "ids" so they can be told apart.
        // It is started from the activity, so the result reaches the hosting activity and only
        // gets here if that activity passes it to this fragment.
        Intent intent = new Intent(getActivity(), AddressBookSelectActivity.class);
        intent.putExtra("ids", idSet);
        intent.putExtra("invitation", true); //邀请加入团队
        intent.putExtra("show_type", 1);
        intent.putExtra("requestCode", PHONE_CONTACTS_REQUEST);
        getActivity().startActivityForResult(intent, PHONE_CONTACTS_REQUEST);
    }

    /**
     * Handles the picker result: selected uris already in the default group are removed, and the
     * rest are posted with "o" = 1 to group 0.
     */
    public void addMember(Intent data) {
        List<String> selection = data.getStringArrayListExtra("selectLinkman");
        LogUtil.i(TAG, "addMember data:" + data.getDataString());
        LogUtil.i(TAG, "selection size:" + selection.size());
        // Duplicate check against the last parsed members. Example: selection [a, b, c] with b
        // already present collects [b], and removeAll leaves [a, c]. When members is null no
        // entries are removed.
        if (members != null) {
            ArrayList<String> arrString = new ArrayList<String>();
            try { // 获取重复的成员
                for (int i = 0; i < selection.size(); i++) {
                    String uri = selection.get(i);
                    for (int j = 0; j < members.length(); j++) {
                        if (uri.equals(members.getJSONObject(j).optString("i"))) { // 获取重复的成员
                            arrString.add(uri);
                        }
                    }
                }
                selection.removeAll(arrString); // 删除选择的重复成员
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If every selected contact was already a member, no request is sent.
        if (selection.size() == 0) {
            LogUtil.i(TAG, "selection size:" + selection.size());
            return;
        }
        JSONArray arrayJson = new JSONArray();
        for (String str : selection) {
            LogUtil.i(TAG, "selection str" + str);
            arrayJson.put(str);
        }

        try {
            if (selection.size() > 0) {
                RequestParams params = new RequestParams();
                params.put("o", Integer.parseInt("1"));
                params.put("i", Integer.parseInt("0"));
                params.put("bl", arrayJson);
                params.setUseJsonStreamer(true);

                GStoneHttpClient client = GStoneHttpClient.create(true);
                client.post(getActivity(), Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            LogUtil.i(TAG, "delete member return json: " + json.toString());
                            //刷新群组成员信息
                            bindGroupMembers();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                                Toast.LENGTH_SHORT);
                    }
                }, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****** 分组  ******/
    private void showAddOrEditChildGroupDialog(final int type, final ChildGroupBean childGroupBean) {
        // Name dialog for groups: type 0 creates a group and type 1 renames childGroupBean,
        // prefilled with its name and the cursor placed at the end.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText addGroupEt = new EditText(getActivity());
        if (type == 1) {
            addGroupEt.setText(childGroupBean.getName());
            addGroupEt.setSelection(childGroupBean.getName().length());
        }
        builder.setView(addGroupEt);
        builder.setTitle("添加分组");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String groupName = addGroupEt.getText().toString().trim();
                // A blank trimmed name only shows a toast; the dialog still closes, as the
                // positive button dismisses it.
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtils.makeText(getActivity(), "分组名称不能为空",
                            Toast.LENGTH_SHORT);
                } else {
                    if (type == 0) { // 添加
                        addChildGroup(groupName);
                    } else { // 更新
                        // The bean's name is changed before the request is sent, so the local copy
                        // keeps the new name even if the server call fails.
                        childGroupBean.setName(groupName);
                        updateChildGroup(childGroupBean);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Creates a group on the buddy-group URL with "o" = 1 and the name; updateChildGroup sends "o"
     * = 2 with name and id, and deleteChildGroup sends "o" = 3 with the id.
     */
    private void addChildGroup(String groupName) {
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("1"));
        params.put("n", groupName);
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "addChildGroup  return json: " + json.toString());
                        //刷新群组成员信息
                        bindGroupMembers();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void updateChildGroup(ChildGroupBean childGroupBean) {
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("2"));
        params.put("n", childGroupBean.getName());
        params.put("i",childGroupBean.getId());
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "updateChildGroup  return json: " + json.toString());
                        //刷新群组成员信息
                        bindGroupMembers();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void showDeleteChildGroupDialog(final ChildGroupBean childGroupBean) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // The message names the group and says its people move back to the address book before the
        // user confirms.
        alertDialog.setMessage("删除：" + childGroupBean.getName() +
                "\n确定删除该分组？"
                + "\n其中的人员将移回到通讯录");

        alertDialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChildGroup(childGroupBean);

                    }
                });
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    private void deleteChildGroup(ChildGroupBean childGroupBean) {
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("3"));
        params.put("i", childGroupBean.getId());
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "addChildGroup  return json: " + json.toString());
                        //刷新群组成员信息
                        bindGroupMembers();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member screen for the default group "0"; onActivityResult here handles only
     * PHONE_CONTACTS_REQUEST, so the result of this request gets no action in this class.
     */
    private void gotoChildGroupMemberActivity() {
        Intent defaultGroupintent = new Intent(getActivity(),ChildGroupMembersActivity.class);
        defaultGroupintent.putExtra("group_id", "0");
        defaultGroupintent.putExtra("group_name", "客户");
        getActivity().startActivityForResult(defaultGroupintent, ChildGroupAdapter.SHOW_CHILD_GROUP_MEMBER_REQUEST);
    }

    /**
     * 跳转到联系人操作页面。 查看资料、删除好友等
     *
     * @param item
     */
    private void goContactsOperationActivity(MemberInfo item) {
        // Members whose mid starts with "e" are experts: the remainder is parsed as the expert id
        // (mid "e42" gives 42) and must therefore be decimal digits. Other members open
        // ContactsOperationActivity with a ContactInfo marked as a registered friend.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setUsr_uri(item.getMid());
        contactInfo.setPhoneNumber("");
        contactInfo.setType(item.getType());
        contactInfo.setName(item.getName());
        contactInfo.setInFriendList(true);
        contactInfo.setRegistered(true);
        Intent intent = null;
        if (item.getMid().startsWith("e")) {
            intent = new Intent(getActivity(), LawyerActivity.class);
            intent.putExtra("expert_id", Integer.parseInt(item.getMid().substring(1)));
        } else {
            intent = new Intent(getActivity(), ContactsOperationActivity.class);
            LogUtil.i(TAG, "goContactsOperationActivity");
            intent.putExtra("ContactInfo", contactInfo);
        }
        getActivity().startActivity(intent);
    }

    /**
     * 从二维码获取用户id后，用户点击了加好友。
     *
     * @param beforUrl 二维码中的地址
     */
    public void barcodeAddFriend(String beforUrl) {
        // The uid is the value after "=" in the second "&" part: "x?a=1&uid=u9" gives "u9". A
        // string without that shape throws, the outer catch logs it, and no request is sent.
        try {
            String uid = beforUrl.split("&")[1].split("=")[1];
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setMid(uid);

            LogUtil.i(TAG, "uid:" + AppContext.getCurrentUser().getUid());

            final HashMap<String, String> mJsonMap = new HashMap<String, String>();
            mJsonMap.put("i", memberInfo.getMid());

            JSONArray arrayJson = new JSONArray();
            arrayJson.put(memberInfo.getMid());

            LogUtil.i(TAG, "arrayJson :" + arrayJson.toString());
            RequestParams params = new RequestParams();
            params.put("o", Integer.parseInt("1")); //  1:添加好友
            params.put("i", Integer.parseInt("0"));
            params.put("bl", arrayJson);
            params.setUseJsonStreamer(true);

            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.post(getActivity(), Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "barcodeAddFriend return json: " + json.toString());
                        //刷新群组成员信息
                        bindGroupMembers();
                        // Besides refreshing the grid, the address book data held by MainActivity
                        // is reloaded so it includes the new friend.
                        MainActivity.getAddressBookData(MyClientFragment.this.getActivity());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(statusCode),
                            Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Network availability is checked before login, so with no network a logged-out user still
        // sees the network toast, while a logged-in check failing does nothing visible.
        if (!AndroidUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.makeText(getActivity(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
            return;
        }

        // 登陆了才能点击
        if (!AppContext.isLogined()) {
            return;
        }
        switch (v.getId()) {
            case R.id.my_client_fragment_default_group_title_tv:
                /* 跳转通红录界面 */
                gotoChildGroupMemberActivity();
                break;
            case R.id.my_client_ask_rl: // 问律师
                Intent askIntent = new Intent(getActivity(), ProblemActivity.class);
                getActivity().startActivity(askIntent);
                break;
            case R.id.my_client_search_expert_rl:
                Intent intent = new Intent(getActivity(), SearchExpertsActivity.class);
                startActivity(intent);
                break;
            case R.id.my_client_400_free_phone_call_tv:
                // Dials a fixed service number through Util.gotoPhoneCall.
                Util.gotoPhoneCall(getActivity(), "4001234567");
                break;
            case R.id.my_client_company_law_service: // 企业 法务
                // The three web entries open the same activity and differ only in the web_type
                // extra: "2" company, "1" personal, "3" law check.
                Intent intent2 = new Intent(getActivity(), GstoneWebViewActivity.class);
                intent2.putExtra("web_type", "2");
                startActivity(intent2);
                break;
            case R.id.my_client_personal_law_service: // 个人 家事
                Intent intent3 = new Intent(getActivity(), GstoneWebViewActivity.class);
                intent3.putExtra("web_type", "1");
                startActivity(intent3);
                break;
            case R.id.my_client_law_check: // 法律体检
                Intent intent4 = new Intent(getActivity(), GstoneWebViewActivity.class);
                intent4.putExtra("web_type", "3");
                startActivity(intent4);
                break;
            case R.id.my_client_gstone_law_service: // 法律服务
                gotoLawServicePackageActivity();
                break;
            default:
                break;
        }
    }

    private void gotoLawServicePackageActivity() {
        Intent Intent = new Intent(getActivity(), LawServicePackageActivity.class);
        startActivity(Intent);
    }

    private void gotoPrivateLawyerService() {
        // Nothing opens unless the current user has the private lawyer service.
        if (AppContext.getCurrentUser().isHavePrivateLawyerService()) {
            Intent Intent = new Intent(getActivity(), PrivateLawyerServiceActivity.class);
            startActivity(Intent);
        }
    }

    private void gotoAccount356() {

        // Passes the user's advanced 365 account flag and service type 0 to the account screen.
        Intent Intent = new Intent(getActivity(), Account365Activity.class);
        boolean isAdvencedCount = AppContext.is365AdvencedAccount();
        Intent.putExtra("isAdvencedCount", isAdvencedCount);
        Intent.putExtra("service_type_365", 0);

        startActivity(Intent);


    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Fetches again on every resume while logged in, which also picks up changes made on other
        // screens or under another account; the adapter check skips the call before initData has
        // run.
        if (AppContext.isLogined() && (mGroupMemberAdapter2 != null)) { // 如果更换账户后，也需要重新拉取数据
            bindGroupMembers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult");
        // Only RESULT_OK results with data reach addMember, and super is invoked only inside the
        // RESULT_OK branch.
        if (resultCode == Activity.RESULT_OK) { // 返回码 -1 成功
            if (data != null)
                switch (requestCode) {
                    case PHONE_CONTACTS_REQUEST: // 4
                        addMember(data);
                        break;
                    default:
                        break;
                }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Sets the ListView height to the total height of all rows plus the dividers between them, so
     * every row shows without scrolling inside the list. Example: 3 rows of 100 px and a 2 px
     * divider give 300 + 2*2 = 304. The adapter must be a YearCardAdapter for the cast.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        YearCardAdapter listAdapter = (YearCardAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        if (listAdapter != null) {
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) asks each row for its unconstrained size, since rows made outside
                // a layout pass have no measured height yet.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * 默认成员 自适应 n个
     */
    void setDefaultGroupMembersN() {
        // Five-column grid. Example at 1080 px with 60 px side padding and 150 px tiles: gap
        // (1080-60-60-750)/4 = 52 after integer division, so tiles start at 60, 262, 464, 666 and
        // 868, and the last one ends at 1018.
        int size = mGroupMemberAdapter2.getCount();
        int padding = UnitUtils.dip2px(getActivity(), 14);
        int paddingleft = UnitUtils.dip2px(getActivity(), 20);
        int paddingRight = paddingleft;
        int width = getResources().getDimensionPixelSize(R.dimen.avatar_size_new);
        //每一行显示5个
        int column_space = (scrRect.right - paddingleft - paddingRight - width * 5) / 4;

        int left = paddingleft;
        int top = padding;
        int height = 0;

        // When the count leaves exactly one tile on the last row, the container padding is set to
        // zero.
        if (1 == size % 5)
            mDefaultGroupRl.setPadding(0, 0, 0, 0);

        for (int i = 0; i < size; i++) {
            View convertView = null;
            if (mDefaultGroupRl.getChildCount() > i) {
                convertView = mDefaultGroupRl.getChildAt(i);
            }
            View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
            if (height == 0) {
                if (v.getMeasuredHeight() == 0) {
                    // Both raw values carry no mode bits and so count as UNSPECIFIED specs; the
                    // measured height of this first tile becomes the height of all tiles.
                    v.measure(width, width);
                }
                height = v.getMeasuredHeight();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);

            // After every fifth tile the next one wraps to a new row, moving down by the tile
            // height plus the column gap.
            if ((i + 1) % 5 == 0) {
                left = paddingleft;
                top += height + column_space;
            } else {
                left += width + column_space;
            }

            if (convertView == null)
                mDefaultGroupRl.addView(v);
        }

        // Removes children beyond the current count, which happens when a fetch returns fewer
        // members than the grid showed before.
        if (mDefaultGroupRl.getChildCount() > size) {
            mDefaultGroupRl.removeViews(size, mDefaultGroupRl.getChildCount() - size);
        }
    }
}
