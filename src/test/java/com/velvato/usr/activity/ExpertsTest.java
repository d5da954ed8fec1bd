package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.ExpertsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Finding an expert: the home page's 找专家, its filters, the keyword search and paging. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {

	private final Screens screens = new Screens();

	/** Registers a new account, logs in and opens 找专家 on the home page. */
	private Activity openSearch() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity main = screens.logIn(phone.number, "secret12");
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.my_client_search_expert_rl).performClick();
		Activity search = screens.run(1000);
		assertEquals(SearchExpertsActivity.class, search.getClass());
		return search;
	}

	/** Picks an item of the filter popup that a header opens. */
	private void pick(Activity search, int header, int position) {
		search.findViewById(header).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.search_experts_popu_window_lv);
		options.performItemClick(null, position, position);
		screens.run(1000);
	}

	/** The names of the experts that the list holds (rows below the screen's edge too). */
	private static List<String> names(Activity search) {
		ListView list = (ListView) search.findViewById(R.id.search_experts_XListiView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ExpertsItem) {
				out.add(((ExpertsItem) item).getName());
			}
		}
		return out;
	}

	@Test
	public void findAnExpertByFilterAndKeyword() throws Exception {
		Activity search = openSearch();
		List<String> texts = names(search);
		assertTrue(Screens.texts(search).contains("高级律师"));
		// the lawyers of the seed data, not the accountant
		assertTrue(texts.toString(), texts.contains("林晓舟"));
		assertTrue(texts.toString(), texts.contains("周雨桐"));
		assertTrue(texts.toString(), texts.contains("许清禾"));
		assertFalse(texts.toString(), texts.contains("陈若溪"));

		// region 北京 (position 1), then field 劳动人事 (position 2)
		pick(search, R.id.ll_region, 1);
		texts = names(search);
		assertTrue(Screens.texts(search).contains("北京"));
		assertTrue(texts.toString(), texts.contains("林晓舟"));
		assertTrue(texts.toString(), texts.contains("高远山"));
		assertFalse(texts.toString(), texts.contains("周雨桐"));
		pick(search, R.id.ll_field, 2);
		texts = names(search);
		assertTrue(texts.toString(), texts.contains("高远山"));
		assertFalse(texts.toString(), texts.contains("林晓舟"));

		// the keyword search of the action bar
		search.findViewById(R.id.actionbar_custom_right_imageButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText keyword = (EditText) dialog.findViewById(R.id.search_dialog_edit_text);
		keyword.setText("婚姻");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screens.run(1000);
		texts = names(search);
		assertTrue(texts.toString(), texts.contains("周雨桐"));
		assertFalse(texts.toString(), texts.contains("高远山"));

		// no match: an empty list
		keyword.setText("无此专家");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screens.run(1000);
		assertTrue(names(search).isEmpty());
	}

	@Test
	public void queryExpertPagesAndFilters() throws Exception {
		String base = "http://api.experts.example/usr/QueryExpert.do?v=1.0.3&t=1&s=0&a=0&g=0&c=3";
		JSONArray first = Phone.call("GET", base + "&p=0", null).getJSONArray("s");
		JSONArray second = Phone.call("GET", base + "&p=1", null).getJSONArray("s");
		assertEquals(3, first.length());
		assertEquals(1, second.length());
		assertEquals(0, Phone.call("GET", base + "&p=2", null).getJSONArray("s").length());
		// grade 高级 (3) of accountants: none; of any type with the keyword 会计: the accountant
		assertEquals(0, Phone.call("GET", "http://api.experts.example/usr/QueryExpert.do?v=1.0.3&t=2&s=0&a=0&g=3&c=20&p=0", null)
				.getJSONArray("s").length());
		JSONArray byFirm = Phone.call("GET", "http://service.example/usr/QueryExpert.do?v=2.2.2&k="
				+ java.net.URLEncoder.encode("会计", "UTF-8") + "&c=20&p=0", null).getJSONArray("s");
		assertEquals(1, byFirm.length());
		assertEquals("陈若溪", byFirm.getJSONObject(0).getString("en"));
		// the accountant has no meeting fee in the list, but text and phone fees
		assertEquals(40.0, byFirm.getJSONObject(0).getDouble("tf"), 0.001);
	}

	/** Idles the main looper until the app asks for another activity; returns that request. */
	private static Intent nextStarted(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void anExpertsPageShowsTheInfoAndPricesAndItsBuyButtonOpensBuying() throws Exception {
		Activity search = openSearch();
		int row = names(search).indexOf("林晓舟");
		ListView list = (ListView) search.findViewById(R.id.search_experts_XListiView);
		// row 0 of the list is its pull-to-refresh header
		list.performItemClick(null, row + 1, row + 1);
		Activity page = screens.run(1500);
		assertEquals(LawyerActivity.class, page.getClass());
		List<String> texts = Screens.texts(page);
		assertTrue(texts.toString(), texts.contains("林晓舟工作室"));
		assertTrue(texts.toString(), texts.contains("高级律师"));
		assertTrue(texts.toString(), texts.contains("青禾律师事务所"));
		assertTrue(texts.toString(), texts.contains("执业证号：11010200000001"));
		assertTrue(texts.toString(), texts.contains("执业律师"));
		// the consultation prices from ExpertInfo.do
		assertEquals("50", ((TextView) page.findViewById(R.id.et_photoPrice)).getText().toString());
		assertEquals("300", ((TextView) page.findViewById(R.id.et_dialoguePrice)).getText().toString());
		assertEquals("元/20分钟", ((TextView) page.findViewById(R.id.lawyer_homepage_tel_concult_unit_tv)).getText().toString());
		// the other service pages: 律师函 on 文书, 案件代理 on 代理, 私人律师
		assertEquals("800", ((TextView) page.findViewById(R.id.et_LawyerLetter)).getText().toString());
		assertEquals("5000", ((TextView) page.findViewById(R.id.et_AgencyCotent)).getText().toString());
		assertEquals("600", ((TextView) page.findViewById(R.id.et_PrivatePrice)).getText().toString());

		// 图文咨询, not bought yet (QuerySvc.do lists nothing): the app goes on to buy it
		page.findViewById(R.id.lawyer_homepage_img_text_concult_ll).performClick();
		Intent buy = nextStarted(3000);
		assertEquals(BuyServiceActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("图文咨询", buy.getStringExtra("svcName"));
		assertEquals("50.0", buy.getStringExtra("fee"));
		assertEquals(2, buy.getIntExtra("tradeType", -1));
		assertEquals("501", buy.getStringExtra("destId"));
	}

	@Test
	public void anAccountantsBookkeepingSlotHandsItsPriceToBuying() throws Exception {
		openSearch();
		Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("expert_id", 601));
		screens.run(1500);
		assertEquals("300", ((TextView) page.findViewById(R.id.et_AgencyCotent)).getText().toString());

		// 代理记账, not bought yet: the app goes on to buy it at the accountant's price
		page.findViewById(R.id.lawyer_homepage_case_agency_rl).performClick();
		Intent buy = nextStarted(3000);
		assertEquals(BuyServiceActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("代理记账", buy.getStringExtra("svcName"));
		assertEquals("300.0", buy.getStringExtra("fee"));
		assertEquals(11, buy.getIntExtra("tradeType", -1));
	}

	@Test
	public void theOlderLawyerPagesPrivateLawyerTabShowsItsFeeWhenRecreated() throws Exception {
		// nothing in the tree starts this page: it is started as its code expects, for a lawyer
		// without languages (it reads them as names, the server gives codes). Its tabs are made
		// before the fees arrive; a turned screen makes them again, with the fees, as it restores.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LawyerHomePageActivity.class).putExtra("expert_id", 503);
		ActivityController<LawyerHomePageActivity> page = Robolectric.buildActivity(LawyerHomePageActivity.class, intent).setup();
		screens.run(1500);
		Bundle state = new Bundle();
		page.pause().saveInstanceState(state).stop().destroy();
		page = Robolectric.buildActivity(LawyerHomePageActivity.class, intent).setup(state);
		assertEquals("400.0", ((TextView) page.get().findViewById(R.id.lawyer_homepage_private_lawyer_price_value)).getText().toString());
	}

	@Test
	public void anExpertsIntroductionAndCasesComeFromTheServersData() throws Exception {
		openSearch();
		Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("expert_id", 501));
		screens.run(1500);
		page.findViewById(R.id.tvOverview).performClick();
		Activity intro = screens.run(1500);
		assertEquals(IntroductionActivity.class, intro.getClass());
		List<String> texts = Screens.texts(intro);
		assertTrue(texts.toString(), texts.contains("林晓舟"));
		assertTrue(texts.toString(), texts.contains("长期为中小企业提供常年法律顾问服务，处理合同、股权与劳动纠纷。"));
		assertTrue(texts.toString(), texts.contains("1、代理某制造企业买卖合同纠纷，为客户追回货款"));
		assertTrue(texts.toString(), texts.contains("3、代理员工劳动仲裁案件，双方调解结案"));
		assertTrue(texts.toString(), texts.contains("暂无发表物"));

		intro.findViewById(R.id.intro_rl_case).performClick();
		Activity cases = screens.run(1500);
		assertEquals(CaseActivity.class, cases.getClass());
		texts = Screens.texts(cases);
		assertTrue(texts.toString(), texts.contains("代表性案例"));
		// newest first
		int newest = texts.indexOf("为一家初创公司设计股权架构并起草投资协议");
		int oldest = texts.indexOf("代理某制造企业买卖合同纠纷，为客户追回货款");
		assertTrue(texts.toString(), newest >= 0 && oldest > newest);
		assertTrue(texts.toString(), texts.contains("2023年01月01日"));
	}

	@Test
	public void anExpertsWorkingRoomShowsTheInfoServicesAndNewestReview() throws Exception {
		openSearch();
		// as IntentUtils opens an expert's member page ("e501")
		Activity room = screens.start(new Intent(RuntimeEnvironment.getApplication(), MyWorkingRoomActivity.class)
				.putExtra("expert_id", 501));
		screens.run(1500);
		List<String> texts = Screens.texts(room);
		assertTrue(texts.toString(), texts.contains("林晓舟"));
		assertTrue(texts.toString(), texts.contains("执业证号：11010200000001"));
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("咨询", "文书", "代理", "私人律师")));
		assertTrue(texts.toString(), texts.contains("建议专业，帮我改好了租赁合同。"));
		assertEquals("50", ((TextView) room.findViewById(R.id.et_photoPrice)).getText().toString());
		room.findViewById(R.id.rl_evaluation).performClick();
		assertEquals(CommentActivity.class, screens.run(1000).getClass());
	}

	@Test
	public void theKeywordSearchScreenListsMatchesAndSaysWhenNoneMatch() throws Exception {
		openSearch();
		Activity search = screens.start(new Intent(RuntimeEnvironment.getApplication(), SearchExpertActivity.class));
		EditText keyword = (EditText) search.findViewById(R.id.activity_search_expert_et);
		keyword.setText("知识产权");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screens.run(1000);
		List<String> texts = Screens.texts(search);
		assertTrue(texts.toString(), texts.contains("许清禾"));
		assertFalse(texts.toString(), texts.contains("林晓舟"));

		keyword.setText("无此专家");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screens.run(1000);
		assertEquals("检索结果为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.texts(search).contains("许清禾"));
	}
}
