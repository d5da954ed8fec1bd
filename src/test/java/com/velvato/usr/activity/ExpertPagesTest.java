/*
 * Checks the screens around an expert's page under Robolectric: the introduction with its about,
 * publications and honours pages, a review's details, and rating a consultation from a chat's
 * member list. Each test registers and logs in a new account through Screens, opens a screen with
 * the extras it reads, and uses screens.run to wait and take the front activity. Data the screens
 * need (a peer review, a chat group) is created first with signed, which signs POSTs with the
 * current user's uid and token the way the app does. That means a login must come before any
 * signed call; post is package-visible and ExpertReviewsTest reuses it.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneAuthProvider;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An expert's introduction, publications and honours; a review's details; rating a consultation. */
@RunWith(RobolectricTestRunner.class)
public class ExpertPagesTest {

	private final Screens screens = new Screens();

	private void login(Phone phone, String password) {
		// logIn returns the front activity after login, and getting MainActivity means the login
		// was accepted.
		assertEquals(MainActivity.class, screens.logIn(phone.number, password).getClass());
	}

	/** The expert's page, as the search list opens it. */
	private Activity expertPage(int ei) {
		// Opened by int expert_id only, as the search list does, and given 1500 ms to load.
		Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("expert_id", ei));
		screens.run(1500);
		return page;
	}

	@Test
	public void theIntroductionOpensTheOverviewAndThePublicationsNewestFirst() throws Exception {
		login(new Phone().register("secret12"), "secret12");
		expertPage(504).findViewById(R.id.tvOverview).performClick();
		Activity intro = screens.run(1500);
		assertEquals(IntroductionActivity.class, intro.getClass());

		intro.findViewById(R.id.Intro_rl_about).performClick();
		Activity about = screens.run(1500);
		assertEquals(GAAIntroduceActivity.class, about.getClass());
		List<String> texts = Screens.texts(about);
		assertTrue(texts.toString(), texts.contains("许清禾"));
		assertTrue(texts.toString(), texts.contains("南湾律师事务所"));
		assertTrue(texts.toString(), texts.contains("为科技企业提供知识产权布局与维权服务。"));
		// the introduction lists the first three publications
		texts = Screens.texts(intro);
		assertTrue(texts.toString(), texts.contains("3、从申请时机与地域选择谈初创企业的专利布局"));
		about.finish();
		// Finishing the about page brings the introduction back in front.
		assertEquals(intro, screens.run(200));

		intro.findViewById(R.id.intro_rl_publisher).performClick();
		Activity posten = screens.run(1500);
		assertEquals(PostenActivity.class, posten.getClass());
		// The no-data text is hidden when the expert has publications.
		assertEquals(View.GONE, posten.findViewById(R.id.posten_no_data_tv).getVisibility());
		texts = Screens.texts(posten);
		int newest = texts.indexOf("结合常见案例分析商标近似判断中的误区");
		int middle = texts.indexOf("从申请时机与地域选择谈初创企业的专利布局");
		int oldest = texts.indexOf("梳理软件著作权侵权案件中权属与实质性相似的举证方法");
		// newest >= 0 makes sure the first title is present; the strict comparisons then require
		// that the other two exist too and come in that order.
		assertTrue(texts.toString(), newest >= 0 && middle > newest && oldest > middle);
		assertTrue(texts.toString(), texts.contains("发表于：商事法律评论"));
		assertTrue(texts.toString(), texts.contains("2023年06月01日"));
	}

	@Test
	public void anExpertsHonoursOpenFromThePageAndSayWhenThereAreNone() throws Exception {
		login(new Phone().register("secret12"), "secret12");
		// Expert 504 has an award, and the empty-state view is hidden; expert 502 below has none,
		// so the empty message is shown instead.
		expertPage(504).findViewById(R.id.tvWinning).performClick();
		Activity awards = screens.run(1500);
		assertEquals(MyAwardsActivity.class, awards.getClass());
		List<String> texts = Screens.texts(awards);
		assertTrue(texts.toString(), texts.contains("年度知识产权优秀律师"));
		assertTrue(texts.toString(), texts.contains("由地方律师协会评选"));
		assertTrue(texts.toString(), texts.contains("2023年01月01日"));
		assertEquals(View.GONE, awards.findViewById(R.id.tv_NoAwardsData).getVisibility());

		expertPage(502).findViewById(R.id.tvWinning).performClick();
		Activity none = screens.run(1500);
		assertEquals(MyAwardsActivity.class, none.getClass());
		assertTrue(Screens.texts(none).contains("暂无获奖信息"));
	}

	@Test
	public void aReviewInTheListOpensItsDetails() throws Exception {
		// The other account's uri is read from its own login before this login, so the later
		// current user is the reviewer, not the one reviewed.
		String otherUri = uriOf(new Phone().register("secret34"), "secret34");
		login(new Phone().register("secret12"), "secret12");
		// Posted as the current user, who is therefore the author; the delete option on the
		// details page depends on that.
		assertEquals(1000, post(otherUri, "专业可靠 回复及时").optInt("c"));

		Activity list = screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewsListActivity.class)
				.putExtra("uri", otherUri).putExtra("name", "张先生"));
		screens.run(1000);
		ListView rows = (ListView) list.findViewById(R.id.reviewsListView);
		// Builds row 0 straight from the adapter and clicks that view, so the listener set in
		// getView opens the details.
		rows.getAdapter().getView(0, null, rows).performClick();
		Activity details = screens.run(500);
		assertEquals(CommentDetailsActivity.class, details.getClass());
		List<String> texts = Screens.texts(details);
		assertTrue(texts.toString(), texts.contains("专业可靠 回复及时"));
		// the signed-in user wrote it: he may delete it
		assertTrue(texts.toString(), texts.contains("删除点评"));
	}

	@Test
	public void aConsultationIsRatedWithStarsAndNotWithout() throws Exception {
		login(new Phone().register("secret12"), "secret12");
		// the member list of a chat with the expert (CreateGroup.do t=1) names the expert and opens the rating
		String gi = signed(com.velvato.common.config.Config.getCreateGroupUrl(), "application/json", new JSONObject()
				.put("ml", new JSONArray().put("e503")).put("t", 1).toString()).getString("gi");
		Activity members = screens.start(new Intent(RuntimeEnvironment.getApplication(), ChatMembersActivity.class)
				.putExtra("groupId", gi));
		screens.run(1000);
		assertEquals("高远山", ((TextView) members.findViewById(R.id.tvExpert)).getText().toString());
		members.findViewById(R.id.reviewContainer).performClick();
		Activity rate = screens.run(500);
		assertEquals(EvaluateActivity.class, rate.getClass());
		assertTrue(Screens.texts(rate).contains("高远山"));
		RatingBar stars = (RatingBar) rate.findViewById(R.id.rb_evaluate);
		// With zero stars the phone refuses the submit with a toast, and the rating screen stays
		// in front.
		stars.setRating(0);
		rate.findViewById(R.id.btn_evaluate_submit).performClick();
		screens.run(500);
		assertEquals("请先选择星级", ShadowToast.getTextOfLatestToast());
		assertEquals(rate, screens.front());

		stars.setRating(4);
		// Four stars are labelled 满意 as soon as the rating changes, before anything is submitted.
		assertEquals("满意", ((TextView) rate.findViewById(R.id.tv_evaluate_score)).getText().toString());
		((EditText) rate.findViewById(R.id.et_evaluate_content)).setText("分析到位");
		rate.findViewById(R.id.btn_evaluate_submit).performClick();
		screens.run(1500);
		assertTrue(rate.isFinishing());
		assertEquals("评价成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The list for expert 503 is read with a plain GET; it holds exactly this one rating, with
		// its stars and text.
		JSONArray s = Phone.call("GET", "http://api.example/usr/CommentList.do?ei=503&c=20&p=0", null).getJSONArray("s");
		assertEquals(1, s.length());
		assertEquals(4, s.getJSONObject(0).getInt("s"));
		assertEquals("分析到位", s.getJSONObject(0).getString("c"));

		// the server refuses a rating without stars
		assertEquals(1001, comment(new JSONObject().put("ei", 503).put("s", 0).put("c", "没有星")).optInt("c"));
	}

	/** The uri ("u" and the uid) of an account, as its own login answers it. */
	private static String uriOf(Phone phone, String password) throws Exception {
		// Reads the "ja" field of the login reply, which is taken here as the account's uri.
		return phone.logInToServer(password).getString("ja");
	}

	static JSONObject post(String uri, String text) throws Exception {
		String url = com.velvato.common.config.Config.getEachotherReviewUrl();
		// Only the text is URL-encoded; the uri is sent as it is, so it must already be safe in a
		// form body.
		return signed(url, "application/x-www-form-urlencoded",
				"uri=" + uri + "&c=" + java.net.URLEncoder.encode(text, "UTF-8"));
	}

	private static JSONObject comment(JSONObject body) throws Exception {
		return signed(com.velvato.usr.config.Config.URL_COMMENT, "application/json", body.toString());
	}

	/** A POST signed as the app signs the current user's requests. */
	private static JSONObject signed(String url, String type, String body) throws Exception {
		// Needs a logged-in current user; without one, getCurrentUser gives nothing to sign with.
		AppUser user = AppContext.getCurrentUser();
		GStoneAuthProvider auth = new GStoneAuthProvider(user.getUid(), user.getToken());
		// The signature is made for this URL and method, so init must get the same values the
		// request uses, and must run before getAuthorizationString.
		auth.init(url, "POST");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", auth.getAuthorizationString());
		c.setRequestProperty("Content-Type", type);
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The "\A" delimiter reads the whole reply as one token, which must be a JSON object.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
