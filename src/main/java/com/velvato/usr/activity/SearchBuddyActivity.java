/*
 * Shows a searchable, pinyin-sorted list of contacts passed in through the intent extra "list".
 * Typing filters the list by name substring or pinyin prefix, and an empty query hides it. Tapping
 * a row opens ContactsOperationActivity for a result. An OK result removes every contact whose
 * usr_uri matches the returned "uri" and refreshes the adapter. SortGroupMemberAdapter renders
 * rows with a type-dependent title and an avatar loaded from usr_uri, and it holds a reference to
 * whichever list it was last given, so the full and filtered lists may be the same object.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("InflateParams")
public class SearchBuddyActivity extends Activity {

    private ListView pListView;
    private ClearEditText mClearEditText;
    private TextView tvCancel;
    private TextView tvNoRestult;
    /**
     * Replaced by the intent extra in initData; the adapter and filterData may work on this same
     * instance.
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
    private SortGroupMemberAdapter adapter;
    /**
     * The last query typed, reused by deleteForUri to re-filter once the list is empty.
     */
    private String search;
    private Context context;
    private CharacterParser characterParser;
    private PinyinComparatorForAddressBook pinyinComparator;
    private static final int CONTACTSOPERATIONCODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seacrch_buddys);
        context = this;
        // The window is pinned to the top of the screen and stretched to full width and height.
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters: initView sorts contactInfos, so initData must load it first.
        initData();
        initView();
    }


    private void initData() {
        Intent data = getIntent();
        //0-人 1-律师 2-会计师 3-保荐人
        contactInfos = (List<ContactInfo>) data.getSerializableExtra("list");
    }


    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorForAddressBook();
        // Sorted in place, so the adapter starts with the same list object showing every contact
        // in pinyin order.
        Collections.sort(contactInfos, pinyinComparator);
        adapter = new SortGroupMemberAdapter(context, contactInfos);
        pListView = (ListView)findViewById(R.id.search_contact_phone_psl);
        pListView.setAdapter(adapter);
        tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);
        mClearEditText = (ClearEditText) findViewById(R.id.search_contacts_et);
        tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shown on every change; filterData hides it again when the query is empty or
                // nothing matches.
                pListView.setVisibility(View.VISIBLE);
                search = s.toString();
                filterData(search);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
              // The position indexes the adapter's current list, which may be the filtered one, so
              // getclickItem returns the contact actually shown.
              gotoContactsOperationActivity(adapter.getclickItem(position));
            }
        });
    }


    private void gotoContactsOperationActivity(ContactInfo groupMember) {
        Intent mIntent = new Intent(context,ContactsOperationActivity.class);
        mIntent.putExtra("ContactInfo",groupMember);
        startActivityForResult(mIntent,CONTACTSOPERATIONCODE);
    }

    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and deleteForUri then reads "uri" from the returned intent.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case CONTACTSOPERATIONCODE:
                    deleteForUri(data);
                    break;
                default:
                    break;
            }
        }
    }


    private void deleteForUri(final Intent data) {
        String uri = data.getStringExtra("uri");
        // Matches are collected first and removed with removeAll after the loop, so the iteration
        // never sees the list change under it.
        List<ContactInfo> deleteList = new ArrayList<ContactInfo>();
        Iterator<ContactInfo> it = contactInfos.iterator();
        while(it.hasNext()){
            ContactInfo next = it.next();
            if(uri.equals(next.getUsr_uri())){
                deleteList.add(next);
            }
        }
        contactInfos.removeAll(deleteList);
        Collections.sort(contactInfos, pinyinComparator);
        // The adapter is pointed at the full remaining list rather than the filtered one.
        // filterData runs again only when nothing is left: with contactInfos empty, an empty or
        // non-empty query both end with the list hidden and the no-result text visible.
        adapter.updateListView(contactInfos);
        if(contactInfos.size() == 0){
            filterData(search);
        }
    }


    @SuppressLint("DefaultLocale")
    private void filterData(String filterStr){
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();
        // With an empty query the "filtered" list is contactInfos itself, and both the list and
        // the no-result text are hidden.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = contactInfos;
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.GONE);
        }else{
            filterDateList.clear();
            for(ContactInfo sortModel : contactInfos){
                String name = sortModel.getName();
                // A contact matches when the query appears anywhere in its name or when the pinyin
                // of its name starts with the query; both tests are case-sensitive.
                if(name.indexOf(filterStr.toString()) != -1 ||
                        characterParser.converterToPinYin(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // When the query is empty this also re-sorts contactInfos, since it is the same list.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        // An empty result hides the list and shows the no-result text.
        if(filterDateList.size() == 0){
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Backs the ListView and implements SectionIndexer using each contact's sort letters, but
     * getSections supplies no section objects.
     */
    public  class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer{

        private List<ContactInfo> list = null;
        private Context mContext;

        public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }


        /**
         * Keeps the given list by reference and redraws; later changes to that list appear after
         * the next notify.
         */
        public void updateListView(List<ContactInfo> list){
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public ContactInfo getclickItem(int position) {
            return list.get(position);
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view; the holder stored in the
            // tag saves repeated findViewById calls.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_phone_contacts_item2, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.phone_title);
                viewHolder.civPhoneAvator = (CircleImageView)view.findViewById(R.id.civ_phone_contacts);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            viewHolder.civPhoneAvator.setTag(position);
            if(list.size() > 0){
                ContactInfo groupMember = list.get(position);

                // Types 1 to 3 append a role suffix to the name; any other type leaves the title
                // text a recycled row already had.
                switch (groupMember.getType()) {
                    case 0:
                          viewHolder.tvTitle.setText(groupMember.getName());
                        break;
                    case 1:
                        viewHolder.tvTitle.setText(groupMember.getName()+"律师");
                        break;
                    case 2:
                        viewHolder.tvTitle.setText(groupMember.getName()+"会计师");
                        break;
                    case 3:
                        viewHolder.tvTitle.setText(groupMember.getName()+"保荐人");
                        break;
                    default:
                        break;
                }

                // The avatar file name is the contact's usr_uri plus ".png".
                String imgfileName = groupMember.getUsr_uri() + ".png";
                Utility.setAvatar((Activity)context,imgfileName ,viewHolder.civPhoneAvator);
            }
            
            return view;
        }


        /**
         * Returns the character code of the first sort letter at the given position, e.g. 'A'
         * gives 65.
         */
        public int getSectionForPosition(int section) {
            return list.get(section).getSortLetters().charAt(0);
        }


        /**
         * Scans from the top for the first row whose uppercased first sort letter equals section
         * as a char code, e.g. section 66 matches 'B'; returns -1 when no row matches.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        class ViewHolder {
            TextView tvTitle;
            CircleImageView civPhoneAvator;
            TextView tvPhoneNumber;
        }
    }
}
