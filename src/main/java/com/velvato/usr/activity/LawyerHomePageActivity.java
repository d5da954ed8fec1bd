/*
 * Shows one expert's profile page and the tabs of services under it. onCreate reads the expert id
 * and type from the launching intent into static fields, sets up the custom action bar, then the
 * tab strip, the pager and its adapter, and only then sends the profile request, because the
 * response handler writes to the title view and to mAdapter. The JSON reply fills the header
 * texts, switches the award, language and free-phone buttons on or off, and passes the fee list to
 * the first two tab fragments. The radio-button strip and the ViewPager drive each other through
 * the listeners set in setListener.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerHomePageActivity extends FragmentActivity implements OnClickListener {
	
	private TextView etName, etGrade, etCompany, etSignature;
	private CircleImageView civPortrait;
	private ImageButton btnFreePhone, btnAward, btnLanguage;
	private TextView tvActionBarTitle;
	
	/**
	 * Stored from the response but never read again here.
	 */
	private String urlPortrait;
	private boolean freeCall;  //是否能免费和律师进行电话沟通
	private boolean freeAward;  //是否有获奖记录
	private boolean freeLanguager;
	private int ft; //是否开通免费电话咨询
	private String languageStr;
	
	/**
	 * These are static, so every instance of this activity shares them, and they hold the values
	 * of the last expert that was opened.
	 */
	public static int destId;
	public static int expert_id;
	public static int expert_type;
	
	private DisplayMetrics dm;
	/**
	 * One fifth of the screen width; both the indicator and each tab button use it, so five tabs
	 * fit across the screen.
	 */
	private int indicatorWidth; // tabWidth 是indicator的宽度
	private HorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;// 动画图片
	private ViewPager viewPager;
	public static String[] tabTitle;
	
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	
	/**
	 * The x position the indicator currently sits at, so the next animation starts from there
	 * instead of from zero.
	 */
	private int currentIndicatorLeft = 0;
	
	/**
	 * Filled from the "f" array of the response and handed to the adapter, which passes it to
	 * fragments through a shared Bundle.
	 */
	private ArrayList<Fee> feeArrayList = new ArrayList<Fee>();
	private ArrayList<String> languageList = new ArrayList<String>();
	
	private void getExpertData(){

		AsyncHttpClient client = HttpUtility.getClient();
		// With expert_type 2 and expert_id 15 the query becomes "?v=1.0.3&t=2&ei=15"; the avatar
		// below is looked up as "e15.png" before the request returns.
		String url = "https://api.example/usr/ExpertInfo.do?"+"v=1.0.3"
				+"&"+"t"+"="+expert_type+"&"+"ei"+"="+expert_id;
		Utility.setAvatar(this, "e"+expert_id+".png", civPortrait);
		client.get(url, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.v("response", response.toString());
				Log.v("get", "ok");
				try {
					// optString gives the fallback when a key is missing, so a reply without "g"
					// shows the default grade text instead of leaving it blank.
					etName.setText(response.optString("n", ""));
					tvActionBarTitle.setText(response.optString("n", "")+"律师");
					
					etGrade.setText(response.optString("g", "律师"));
					etCompany.setText(response.optString("cn", ""));
					etSignature.setText(response.optString("s"));
					urlPortrait = response.optString("p", "");
					// A missing "h" sets the no-award image, and a non-empty array makes the
					// button active. An empty array changes nothing, so freeAward stays false and
					// the button keeps whatever image the layout gives it.
					if(!response.has("h")){  //h  Honor 表示获奖记录
						btnAward.setBackgroundResource(R.drawable.lhp_award_no);
					}else{
						JSONArray jaArray = response.getJSONArray("h");
						if(jaArray.length()>0){
							btnAward.setBackgroundResource(R.drawable.lhp_award);  //若有获奖记录，则显示按钮
							btnAward.setClickable(true);
							freeAward = true;
						}
					}
					if(!response.has("ll")){  //ll LanguageList 表示可使用的语种列表

						btnLanguage.setBackgroundResource(R.drawable.lhp_language_no);
					}else{
						JSONArray ja=response.getJSONArray("ll");					
						if(ja.length()==0){	
							btnLanguage.setBackgroundResource(R.drawable.lhp_language_no); 
						}else{						
							JSONArray jsonArray_language=response.getJSONArray("ll");
							
							// Each entry is cast to String, so the array is expected to hold only
							// strings.
							for(int i=0;i<jsonArray_language.length();i++){				
								languageList.add((String)jsonArray_language.get(i));						
							} 
							// Joins the names with "、": ["A","B","C"] becomes "A、B、C", the text
							// shown later by the language dialog.
							if(languageList.size()>0){
								StringBuilder builder = new StringBuilder();
								for(int i=0;i<languageList.size();i++){
									builder.append(languageList.get(i));	
									if(i<languageList.size()-1){
										builder.append("、");
									}
								}
								languageStr = builder.toString();
							}
							btnLanguage.setBackgroundResource(R.drawable.lhp_language);	
							btnLanguage.setClickable(true);
							freeLanguager = true;
						}						
					}

					// getJSONArray throws if "f" is missing, and the catch then skips the
					// free-phone check and the fragment update below; the fee list stays empty.
					JSONArray jsonArray_fee = response.getJSONArray("f");  //f 表示服务费用
					System.out.println("jsonArray_fee="+jsonArray_fee);
					for(int i = 0; i < jsonArray_fee.length(); i++){
						JSONObject object = (JSONObject) jsonArray_fee.get(i);
						Fee fee = new Fee();
						fee.setFee_name(object.optString("fn"));
						// The price goes through toString before parsing, so both a JSON number 50
						// and a string "50" give 50.0f.
						fee.setPrice(Float.parseFloat(object.opt("p").toString()));

						feeArrayList.add(fee);
					}
					// Only the value 1 turns the phone button on. Any other value keeps freeCall
					// false, and the click then shows the "not enabled" dialog.
					ft = response.getInt("ft");  //ft  FreeTest 表示免费电话咨询
					if (ft == 1) {
						btnFreePhone.setBackgroundResource(R.drawable.lhp_phone);  //判断是否免费和律师在线交流
						freeCall = true;
					}

					// This runs on the main thread after the request, so the two fee fragments
					// already exist in the adapter's list when they get the fees.
					mAdapter.updateDate(feeArrayList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// This overload handles a non-JSON error body: the toast shows a description
				// looked up from the HTTP status code.
				Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode),
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// 无响应内容时（如网络错误）显示错误码描述
				if (errorResponse != null) {
					// When the server sent a JSON error body, its raw text is shown; otherwise the
					// message falls back to the status-code description.
					Toast.makeText(getApplicationContext(), errorResponse.toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lawyer_home_page);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		expert_id = bundle.getInt("expert_id");
		// The key is read as "exper_type", while MyAwardsActivity is sent "expert_type". A key
		// that is missing gives 0 from Bundle.getInt.
		expert_type = bundle.getInt("exper_type");
		
		// Must run before getExpertData, because the response handler writes the expert's name
		// into tvActionBarTitle, which is assigned here.
		initActionBar();
		
		initView();
		
		setListener();
		
		getExpertData();
	}

	private void initView() {
		etName = (TextView) findViewById(R.id.lawyer_homepage_name_tv);
		etGrade = (TextView) findViewById(R.id.lawyer_homepage_grade_tv);
		etCompany = (TextView) findViewById(R.id.lawyer_homepage_company_tv);
		etSignature = (TextView) findViewById(R.id.lawyer_homepage_signature);
		civPortrait = (CircleImageView) findViewById(R.id.lawyer_homepage_imageview);
		btnFreePhone = (ImageButton) findViewById(R.id.lawyer_homepage_phone_free_btn);
		btnAward = (ImageButton) findViewById(R.id.lawyer_homepage_awards_btn);
		btnLanguage = (ImageButton) findViewById(R.id.lawyer_homepage_language_btn);
		
		btnFreePhone.setOnClickListener(this);
		btnAward.setOnClickListener(this);
		btnLanguage.setOnClickListener(this);

		tabTitle = getResources().getStringArray(R.array.title);
        //初始化 组件
        viewPager = (ViewPager) findViewById(R.id.lawyer_homepage_only_view_pager);
        mHsv = (HorizontalScrollView) findViewById(R.id.mHsv_ov);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content_ov);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator_ov);
        //得到 屏幕宽度
        dm = getResources().getDisplayMetrics();
        // On a screen 1080 px wide each tab and the indicator are 216 px wide.
        indicatorWidth = dm.widthPixels/5;
        // 设置 滚动条 的 参数
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;//滚动条的长度=标题栏TextView的长度
        iv_nav_indicator.setLayoutParams(cursor_Params);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initNavigationHSV();
        ((RadioButton) findViewById(0)).setChecked(true);

        mAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
	}
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// The standard home icon and title are hidden, so only the inflated custom layout with
			// its back button and title text shows.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Assigned only when an action bar exists.
			tvActionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
		}
	}
	@Override
	public void onClick(View v) {
		// Each of the three buttons decides from a flag set by the profile response, so before the
		// reply arrives every button takes its "no" branch.
		switch (v.getId()) {
		case R.id.lawyer_homepage_phone_free_btn:
			if(freeCall){		
				showDialog(R.drawable.lhp_free_call_yes, "开通初步问询");
			}else{
				showDialog(R.drawable.lhp_free_call_no, "未开通初步问询");
			}
			break;
		case R.id.lawyer_homepage_awards_btn:
			if(freeAward){				
				Intent intent = new Intent(this, MyAwardsActivity.class);
				// The awards screen gets the same type and id that were used for the profile
				// request.
				intent.putExtra("expert_type", expert_type);
				intent.putExtra("expert_id", expert_id);
				startActivity(intent);
			}else{
				showDialog(R.drawable.lhp_free_call_no, "尚未上传获奖记录！");
			}
			break;
		case R.id.lawyer_homepage_language_btn:
			if(freeLanguager){
				// For the list ["A","B"] the text reads "能熟练使用A、B语工作".
				showDialog(R.drawable.lhp_free_call_yes, "能熟练使用"+languageStr+"语工作");
			}else{
				showDialog(R.drawable.lhp_free_call_no, "尚未设置其它语言！");
			}
			break;
			
		default:
			break;
		}
	}
	private void showDialog(int src, String text) {
		// The second argument is a theme value passed straight to the AlertDialog.Builder
		// constructor.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
		View view = LayoutInflater.from(this).inflate(R.layout.lawyer_homepage_dialog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Button button = (Button) view.findViewById(R.id.lawyer_homepage_dialog_btn);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is already shown, but view is the same object that was set on it, so the
		// image and text set below still appear in it.
		ImageView imageView = (ImageView) view.findViewById(R.id.lawyer_homepage_dialog_imageview);
		imageView.setBackgroundResource(src);
		TextView textView = (TextView) view.findViewById(R.id.lawyer_homepage_dialog_tv);
		textView.setText(text);
	}
	/**
	 * 初始化 带有滚动条的 HorizontalScrollView
	 */
	private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        for(int i = 0; i < tabTitle.length; i++){
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            // Each button's id equals its index, and onCheckedChanged relies on this by using
            // checkedId as a child index.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            rb.setTextSize(16f);
            // The width matches indicatorWidth, so the indicator's x offset and each button's
            // getLeft line up.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        	rb.setPadding(0, 0, 0, 0);
            rb.setLayoutParams(lp);
            rg_nav_content.addView(rb);
        }
    }
	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Clicking the matching radio button sends the swipe through onCheckedChanged.
                // That calls setCurrentItem on the page that is already selected, so the loop
                // stops there.
                if(rg_nav_content!=null&&rg_nav_content.getChildCount()>i){
                    rg_nav_content.getChildAt(i).performClick();
				}
			}
            @Override
            public void onPageScrollStateChanged(int i) {
           }
        });
		// A limit of 6 keeps all six pages that getItem can build alive while the user moves
		// between tabs.
		viewPager.setOffscreenPageLimit(6);
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // The indicator slides from the last stored x to the checked button's left
                    // edge; setFillAfter keeps it there after the 100 ms animation.
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            rg_nav_content.getChildAt(checkedId).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);
                    viewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();

                    // The strip scrolls so the checked tab lands in the third slot. With 216 px
                    // tabs, tab 4 (left 864) scrolls to 864 − 432 = 432. For tabs 0 and 1 the
                    // target is negative, and HorizontalScrollView clamps that to the start. Needs
                    // at least three tabs.
                    mHsv.smoothScrollTo(
                            (checkedId>1?rg_nav_content.getChildAt(checkedId).getLeft():0)
                                    -rg_nav_content.getChildAt(2).getLeft()
                            , 0);
                }

            }
        });
	}

   public class TabFragmentPagerAdapter extends FragmentPagerAdapter{
       /**
        * Only positions 0 and 1 are served from this list; the agency and private-lawyer entries
        * added here are never returned by getItem.
        */
       private List<Fragment> fragmentlist = new ArrayList<Fragment>();
       /**
        * One Bundle object is shared as arguments by the first two fragments, so the values
        * getItem puts in it later are seen by both.
        */
       Bundle fee_bundle = new Bundle();

       public TabFragmentPagerAdapter(FragmentManager fm) {
           super(fm);
           initialzeFragments(fee_bundle);
       }
       private void initialzeFragments(Bundle fee_bundle) {
    	   Fragment ft1 =new MyConsultationFragment();
    	   ft1.setArguments(fee_bundle);
    	   fragmentlist.add(ft1);
    	   Fragment ft2 =new MyDocumentFragment();
    	   ft2.setArguments(fee_bundle);
    	   fragmentlist.add(ft2);
    	   MyAgencyFragment ft3=new MyAgencyFragment();
    	   fragmentlist.add(ft3);
    	   MyPrivateLawyerFragment ft4=new MyPrivateLawyerFragment();
    	   fragmentlist.add(ft4);
	}
       
       /**
        * Casts list entries 0 and 1, so the order set in initialzeFragments has to stay
        * consultation first, document second.
        */
       private void updateDate(ArrayList<Fee> feeList) {
    	   MyConsultationFragment ft1 = (MyConsultationFragment) fragmentlist.get(0);
    	   ft1.UpdateConsultationDate(feeList);
    	   MyDocumentFragment ft2 = (MyDocumentFragment) fragmentlist.get(1);
    	   ft2.UpdateConsultationDate(feeList);
       };

       @Override
       public Fragment getItem(int i) {
    	   Fragment ft=null;
    	   // FragmentPagerAdapter calls getItem only for a position its FragmentManager does not
    	   // hold yet. The name and fees stored here are whatever the view and list hold at that
    	   // moment, which may be before the profile reply has come in.
    	   fee_bundle.putString("exp_name", etName.getText().toString());
    	   fee_bundle.putInt("expert_id", expert_id);
    	   fee_bundle.putParcelableArrayList("feeList", feeArrayList);
           switch (i){
               case 0:
                   ft = fragmentlist.get(0);
                   break;
               case 1:
                   ft = fragmentlist.get(1);
                   break;
               case 2:
            	   ft=new MyAgencyFragment();
            	   ft.setArguments(fee_bundle);
            	   break;
               case 3:
            	   ft=new MyPrivateLawyerFragment();
            	   ft.setArguments(fee_bundle);
            	   break;
               case 4:
            	   // The evaluation page gets its own Bundle with the id under the key "ei", not
            	   // the shared fee bundle.
            	   ft=new EvaluationFragment();
            	   Bundle bundle = new Bundle();
            	   bundle.putInt("ei", expert_id);
                   ft.setArguments(bundle);
            	   break;
               case 5:                   
            	   Bundle bundle1 = new Bundle();
            	   bundle1.putInt("expert_type",  expert_type);
                   bundle1.putInt("expert_id", expert_id);
            	   ft = new MyAboutMeFragment();
                   ft.setArguments(bundle1);
            	   break;
               default:
            	   break;
           }           
        // Positions outside 0 to 5 return null.
        return ft;
    }
	@Override
	public int getCount() {
	// The page count follows the string array, so it must have one title for each case in getItem.
	return tabTitle.length;
	}

   }

}
