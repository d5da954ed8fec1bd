/*
 * Drives the year-card screens under Robolectric as a freshly registered, logged-in user. It
 * starts each activity with a "flag" extra through the shared Screens helper, checks the texts
 * each screen shows, and clicks through to a card's page, the plus page and the service chat.
 * After every start or click, screens.run is called and its result is taken as the screen now in
 * front, so a click has to be followed by run before the next screen is read. The last check ties
 * both question buttons to one chat group.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.YearCardBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Year cards: the list with the server's cards, a card's page, the 365 card and its pages, the questions to 小绿. */
@RunWith(RobolectricTestRunner.class)
public class YearCardsTest {

	private final Screens screens = new Screens();

	/**
	 * Each screen starts fresh with only the flag extra, and the activity returned by run is the
	 * one the checks read.
	 */
	private Activity open(Class<? extends Activity> cls, int flag) {
		screens.start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("flag", flag));
		return screens.run(1500);
	}

	private static void assertShows(Activity a, String text) {
		List<String> texts = Screens.texts(a);
		// The failure message is the full list of texts found, so a missing string shows what was
		// there instead.
		assertTrue(texts.toString(), texts.contains(text));
	}

	@Test
	public void cardsTheirPagesAndTheQuestionsOpenTheServiceChat() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");

		Activity list = open(YearCardListActivity.class, 0);
		// the server's 365 card at its one-year price, then the three cards the app always lists
		assertShows(list, "365年卡");
		assertShows(list, "￥365");
		assertShows(list, "绿石卡");
		ListView lv = (ListView) list.findViewById(R.id.activity_year_card_list_lv);
		// Position 4 must hold 绿钻卡, so the list needs at least five entries; the click then uses
		// child view 2 and position 2 together, and that row is expected to open
		// GstoneCardActivity.
		assertEquals("绿钻卡", ((YearCardBean) lv.getItemAtPosition(4)).getName());
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Activity card = screens.run(500);
		assertEquals(GstoneCardActivity.class, card.getClass());
		assertShows(card, "9800元/年");
		// With the agreement unticked, buying is expected to stop at this toast rather than move
		// on.
		card.findViewById(R.id.btn_buy_gstone_card).performClick();
		assertEquals("请勾选同意上述说明!", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.btn_has_question).performClick();
		Activity chat = screens.run(2000);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("小绿", chat.getIntent().getStringExtra("title"));

		Activity detail = open(YearCardDetailActivity.class, 0);
		assertShows(detail, "¥365");
		detail.findViewById(R.id.buy_year_card_btn).performClick();
		assertEquals("请同意产品说明", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.ll_365_add_10).performClick();
		Activity plus = screens.run(500);
		assertEquals(YearCardPlusDetailActivity.class, plus.getClass());

		Activity matters = open(YearCardMattersActivity.class, 1);
		// The flag picks the text shown: 1 here expects year_card_tips6, and 2 on the question
		// screen below expects year_card_tips2.
		assertShows(matters, matters.getString(R.string.year_card_tips6));
		assertShows(open(YearCardAccountActivity.class, 0), "5万元");

		Activity ques = open(SelecYearCardQuesActivity.class, 2);
		assertShows(ques, ques.getString(R.string.year_card_tips2));
		ques.findViewById(R.id.tv_submit).performClick();
		Activity again = screens.run(2000);
		assertEquals(ChatActivity.class, again.getClass());
		// the same customer-service group as before
		assertEquals(chat.getIntent().getStringExtra("groupId"), again.getIntent().getStringExtra("groupId"));
	}
}
