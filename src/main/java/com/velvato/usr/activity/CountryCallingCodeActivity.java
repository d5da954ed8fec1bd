/*
 * Lists country names with their calling codes and returns the one the user taps. getlocaData
 * parses a bundled XML asset into CountryCallingCode beans and gives each one a sort letter.
 * initView then sorts the list, binds it to the adapter and wires a side letter bar. The adapter's
 * SectionIndexer methods use each entry's sort-letter character code as its section. That same
 * code lets the side bar jump to a letter and decides which rows show a letter header. A tap
 * returns the name and code as "country" and "code" extras with RESULT_OK.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvato.common.data.CountryCallingCode;
import com.velvato.common.utils.PinyinComparatorForCallingCode;
import com.velvato.usr.R;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.widget.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 国家区号选择界面
 * 
 */
public class CountryCallingCodeActivity extends Activity {
	private ListView listView;
	private CountryCallingCodeAdapter mAdapter;
	private CharacterParser characterParser;
	private List<CountryCallingCode> callingCodesList;
	private PinyinComparatorForCallingCode pinyinComparator;
	private SideBar sideBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_calling_code);

		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_my_custom, null);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);

		v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CountryCallingCodeActivity.this.finish();
					}
				});
		((TextView) v.findViewById(R.id.actionbar_custom_tv))
				.setText("选择地区");
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForCallingCode();
		listView = (ListView) findViewById(R.id.country_calling_code_lv);
		sideBar = (SideBar) findViewById(R.id.country_calling_code_sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		// Must run before the sort. The list is created only when the parser reports
		// START_DOCUMENT, so if opening or parsing fails before then, callingCodesList stays null.
		getlocaData();
		// The adapter shows a header on the first row of each letter in list order, so this sort
		// decides where headers appear.
		Collections.sort(callingCodesList, pinyinComparator);
		mAdapter = new CountryCallingCodeAdapter(this,callingCodesList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选择之后拿到数值 返回
				CountryCallingCode countryCallingCode = (CountryCallingCode) mAdapter.getItem(position);
				Intent intent  = new Intent();
				intent.putExtra("country", countryCallingCode.getName());
				intent.putExtra("code", countryCallingCode.getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getlocaData() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream is = getAssets().open("country_calling_code.xml");
			parser.setInput(is, "UTF-8");
			int type = parser.getEventType();
			CountryCallingCode countryCallingCode = null;
			// Pull loop: each <country> start tag creates a bean, <name> and <code> fill the
			// current bean, and the </country> end tag appends it to the list.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					callingCodesList = new ArrayList<CountryCallingCode>();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if ("country".equals(nodeName)) {
						countryCallingCode = new CountryCallingCode();
					} else if ("name".equals(nodeName)) {
						// After nextText the parser sits on the matching end tag. next() then
						// moves past it, so name and code end tags never reach the END_TAG branch.
						String name = parser.nextText();
						countryCallingCode.setName(name);
						String pinyin = characterParser.converterToPinYin(name);
						// The sort letter is the upper-cased first character of the name's pinyin.
						// For example, pinyin starting with "a" gives "A". Anything outside A-Z
						// becomes "#". An empty pinyin string would make substring throw, and that
						// exception is not caught here.
						String sortString = pinyin.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							countryCallingCode.setSortLetters(sortString.toUpperCase());
						} else {
							countryCallingCode.setSortLetters("#");
						}
					} else if ("code".equals(nodeName)) {
						countryCallingCode.setCode(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String nodeName2 = parser.getName();
					if ("country".equals(nodeName2)) {
						callingCodesList.add(countryCallingCode);
					}
					break;
				}
				type = parser.next();// 指向下一个节点
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also serves as the section index that the side bar and row headers use, keyed by the char
	 * code of each entry's sort letter.
	 */
	public class CountryCallingCodeAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
		private List<CountryCallingCode> list;
		private Context context;

		public CountryCallingCodeAdapter(Context context,List<CountryCallingCode> list) {
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is not reused.
			View v = inflater.inflate(R.layout.country_calling_code_list_item, null);
			TextView sectionTitle = (TextView) v.findViewById(R.id.section_title);
			TextView countryName = (TextView) v.findViewById(R.id.country_calling_code_country_name);
			TextView countryCode = (TextView) v.findViewById(R.id.country_calling_code_country_code);
			final CountryCallingCode group = list.get(position);
			if (list.size() > 0) {
				int section = getSectionForPosition(position);
				// A header shows only on the first row of its letter. Example: letters A, A, B
				// give section 'A' at position 1, whose first row is 0, so no header there.
				// Position 2 is the first 'B', so it gets one.
				if (position == getPositionForSection(section)) {
					sectionTitle.setVisibility(View.VISIBLE);
					sectionTitle.setText(group.getSortLetters());
				} else {
					sectionTitle.setVisibility(View.GONE);
				}
				countryName.setText(group.getName());
				countryCode.setText(group.getCode());
			}
			return v;
		}
		
		@Override
		public Object[] getSections() {
			// No section objects are supplied; sections here are plain char codes.
			return null;
		}

		@Override
		public int getPositionForSection(int section){
			// Linear scan that returns the first row whose sort letter equals the section, or -1.
			// It runs once per getView call.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		@Override
		public int getSectionForPosition(int position) {
			// For example, 'A' gives 65, the value getPositionForSection compares against.
			return list.get(position).getSortLetters().charAt(0);
		}
	}
}
