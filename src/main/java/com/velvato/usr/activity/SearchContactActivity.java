package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.usr.R;
import com.velvato.usr.adapter.PhoneContactAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.content.PhonebookMgr;
import com.velvato.usr.data.ContactInfo;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactActivity extends Activity {
    private PhoneContactAdapter phoneContactAdapter;
    private PinnedSectionListView pListView;
    private ArrayList<ContactInfo> contactsForShow = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> contacts;
    private EditTextWithDelete etSearch;
    private TextView tvCancel, tvNoRestult;
    private ArrayList<String> friendUriList = new ArrayList<String>();
    private ArrayList<ContactInfo> expertsDataArrayList = new ArrayList<ContactInfo>();
    public static ArrayList<String> localPhoneList = new ArrayList<String>();
    private ArrayList<ContactInfo> contactsList = new ArrayList<ContactInfo>();
    private boolean hasAddSection2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seacrch_contacts);

        // Pins the window to the top and fills the screen.
        getWindow().setGravity(Gravity.TOP);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        initData();
    }

    private void initData() {
        // The caller must supply "friendUriList"; the next line dereferences it, so a missing
        // extra ends in a NullPointerException.
        friendUriList = getIntent().getStringArrayListExtra("friendUriList");
        Log.v("friendUriList", friendUriList.toString());
        contacts = new ArrayList<ContactInfo>();
        PhonebookMgr.getPhonebookMobile(this, contacts);
        validatePhone(contacts);
    }

    private void initView() {
        phoneContactAdapter = new PhoneContactAdapter(this, contactsList);
        pListView = (PinnedSectionListView) findViewById(R.id.search_contact_phone_psl);
        pListView.setAdapter(phoneContactAdapter);
        tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);
        etSearch = (EditTextWithDelete) findViewById(R.id.search_contacts_et);
        tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contactsForShow.clear();
                Log.v("s", s.toString());
                // Empty input clears the list and hides both the list and the no-result text, and
                // sends no expert request.
                if (s.length() == 0) {
                    contactsList.clear();
                    pListView.setVisibility(View.INVISIBLE);
                    tvNoRestult.setVisibility(View.GONE);
                    phoneContactAdapter.notifyDataSetChanged();
                } else {
                    // Input starting with "1" is matched as a phone-number prefix; any other input
                    // is matched as a substring of the contact name. For example, "138" matches
                    // "13812345678" but not "01380".
                    if (s.toString().startsWith("1")) {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).getPhoneNumber().startsWith(s.toString())) {
                                contactsForShow.add(contacts.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).getName().contains(s.toString())) {
                                contactsForShow.add(contacts.get(i));
                            }
                        }
                    }
                    contactsList.clear();//查询前先清空list
                    if (!contactsForShow.isEmpty()) {//该部分内容不为空则添加数据到contactsList里面
                        ContactInfo info = new ContactInfo();
                        // Item type 1 marks a section header row and 0 a contact row; the click
                        // handler opens only type 0 rows.
                        info.setItemType(1);
                        info.setSectionTitle("手机联系人");
                        contactsList.add(info);
                        for (int i = 0; i < contactsForShow.size(); i++) {
                            ContactInfo info1 = contactsForShow.get(i);
                            // These are the same objects held in contacts, so the item type is set
                            // on the phonebook entries themselves.
                            info1.setItemType(0);
                            contactsList.add(info1);
                        }
                    }
                    phoneContactAdapter.notifyDataSetChanged();
                    expertsDataArrayList.clear();
                    // Reset before each request so that the reply for this query adds the second
                    // section header at most once.
                    hasAddSection2 = false;
                    getExpertsItems(0, 1000, 1, s.toString(), 0, 0, 0);
                }

            }
        });
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on section headers (item type 1) are ignored.
                if (phoneContactAdapter.getCurrentItem(position).getItemType() == 0) {
                    Intent intent = new Intent(SearchContactActivity.this, ContactsOperationActivity.class);
                    intent.putExtra("ContactInfo", phoneContactAdapter.getCurrentItem(position));
                    intent.putStringArrayListExtra("localPhoneList", localPhoneList);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends every local phone number to the server and, from the reply, marks each matching
     * contact as registered or not and as a friend or not.
     */
    private void validatePhone(final ArrayList<ContactInfo> contacts) {
        String url = Config.getQueryByPhoneNum();
        RequestParams params = new RequestParams();

        // localPhoneList is static and only ever appended to here; it is also passed to
        // ContactsOperationActivity on item click.
        for (int i = 0; i < contacts.size(); i++) {
            localPhoneList.add(contacts.get(i).getPhoneNumber());
        }
        JSONArray jaArray = new JSONArray(localPhoneList);
        params.put("pl", jaArray);
        params.put("t", Integer.valueOf(2));
        params.setUseJsonStreamer(true);
        Log.v("url", url);
        Log.v("params", params.toString());
        try {
            GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    Log.v("json", json.toString());
                    try {
                        JSONArray jsonArray = json.getJSONArray("s");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = (JSONObject) jsonArray.get(i);
                            // An empty or absent "u" means the number has no account on the
                            // server.
                            String uri = jObject.optString("u", "");
                            String phone = jObject.optString("p");
                            // Replies are matched to contacts by exact phone-number string, so
                            // every contact with that number is updated.
                            for (int j = 0; j < contacts.size(); j++) {
                                ContactInfo contactInfo = contacts.get(j);
                                if (contactInfo.getPhoneNumber().equals(phone)) {
                                    // Falls back to -1 when the reply carries no "t".
                                    contactInfo.setType(jObject.optInt("t", -1));
                                    contactInfo.setItemType(0);
                                    if (uri.equals("")) {
                                        contactInfo.setRegistered(false);
                                        contactInfo.setInFriendList(false);
                                    } else {
                                        contactInfo.setRegistered(true);
                                        contactInfo.setUsr_uri(uri);// 取得服务器上该手机号联系人的usr_uri
                                        if (friendUriList.contains(uri)) {
                                            contactInfo.setInFriendList(true);
                                        } else {
                                            contactInfo.setInFriendList(false);
                                        }

                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String description) {
                    Log.v("Error", description + "  coed:" + code);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这个方法并非获取所有的专家，只能根据keywords获取符合条件的专家
     *
     * @param page     the page index
     * @param count    the count
     * @param type     the type set on each returned contact
     * @param keywords the keywords
     */
    public void getExpertsItems(int page, int count, final int type, String keywords, int special, int region, int grade) {
        try {
            final String query = keywords;
            String url = "https://api.example/usr/QueryExpert.do?v=1.0.3&k="
                    + URLEncoder.encode(keywords, "UTF-8") + "&c=" + count + "&p=" + page;
            Log.v("search_url", url);
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (!query.equals(etSearch.getText().toString())) {
                        return;
                    }
                    Log.v("query_experts_list", "ok");
                    System.out.println("请求的数据:" + jsonObject);
                    // Cleared again here because the list is filled only from this reply.
                    expertsDataArrayList.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("s");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ContactInfo contactInfo = new ContactInfo();
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            contactInfo.setName(object.optString("en", ""));
                            contactInfo.setRegistered(true);
                            // Expert URIs get an "e" prefix, so they are compared with
                            // friendUriList in that form.
                            String uriString = "e" + object.optString("ei");
                            contactInfo.setUsr_uri(uriString);// 取得服务器上专家的uri
                            contactInfo.setItemType(0);
                            if (friendUriList.contains(uriString)) {
                                contactInfo.setInFriendList(true);
                            } else {
                                contactInfo.setInFriendList(false);
                            }
                            contactInfo.setType(type);
                            expertsDataArrayList.add(contactInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The header is added only when experts were returned, so an empty reply adds
                    // no empty section.
                    if (!expertsDataArrayList.isEmpty() && !hasAddSection2) {
                        ContactInfo section = new ContactInfo();
                        section.setItemType(1);
                        section.setSectionTitle("绿石用户");
                        contactsList.add(section);
                        hasAddSection2 = true;
                    }
                    for (int i = 0; i < expertsDataArrayList.size(); i++) {
                        ContactInfo contactInfo1 = expertsDataArrayList.get(i);
                        contactInfo1.setItemType(0);
                        contactsList.add(contactInfo1);
                        Log.v("contactsListSize:", contactsList.size() + "");
                    }
                    // The list and the no-result text only become visible here, after the expert
                    // reply (or its failure), even if phone contacts already matched.
                    if (contactsList.isEmpty()) {
                        pListView.setVisibility(View.INVISIBLE);
                        tvNoRestult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoRestult.setVisibility(View.GONE);
                        pListView.setVisibility(View.VISIBLE);
                    }
                    phoneContactAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errCode, String errInfo) {
                    Log.v("code", errInfo + errCode);
                    onFailure();
                }

                @Override
                public void onFailure() {
                    if (query.equals(etSearch.getText().toString())) {
                        tvNoRestult.setVisibility(contactsList.isEmpty() ? View.VISIBLE : View.GONE);
                        pListView.setVisibility(contactsList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
