/*
 * Tests two ways of asking a question, with a fresh user each time. The first starts AskActivity
 * directly and checks the success toast and the entry in the consultation history. The second asks
 * from the home page and checks that the chat it opens stays listed under the messages tab and in
 * the chat history under the me tab.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking a question (AskActivity, Commit.do) opens a consultation that the consultation history
 * (ConsultHistoryActivity, the user's chat groups) then lists by the question's words; one asked on
 * the home page (问律师, ProblemActivity) is a conversation under 消息 and 咨询对话历史.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

	private final Screens screens = new Screens();

	@Test
	public void anAskedQuestionIsListedInTheConsultationHistory() throws Exception {
		Phone phone = new Phone().register("secret12");
		assertEquals(MainActivity.class, screens.logIn(phone.number, "secret12").getClass());

		// AskActivity is started directly by intent, not reached by navigating.
		Activity ask = screens.start(new Intent(RuntimeEnvironment.getApplication(), AskActivity.class));
		assertTrue(Screens.texts(ask).toString(), Screens.texts(ask).contains("我要提问"));
		((EditText) ask.findViewById(R.id.edit_ask)).setText("公司拖欠工资怎么办");
		// The send button sits in the action bar's custom view, not in the content layout.
		ask.getActionBar().getCustomView().findViewById(R.id.btn_add_line).performClick();
		screens.run(1000);
		assertEquals("问题发送成功，请到我的咨询查看", ShadowToast.getTextOfLatestToast());

		// A new history screen is started after the question is sent, so it loads a list that
		// already holds it.
		Activity history = screens.start(new Intent(RuntimeEnvironment.getApplication(), ConsultHistoryActivity.class));
		screens.run(500);
		assertTrue(Screens.texts(history).toString(), Screens.texts(history).contains("公司拖欠工资怎么办"));
	}

	@Test
	public void aQuestionAskedOnTheHomePageIsUnderMessagesAndTheChatHistory() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		// The home page's ask tile opens the question screen. Its content field and submit button
		// are filled in and pressed below.
		main.findViewById(R.id.my_client_ask_rl).performClick();
		Activity ask = screens.run(200);
		((EditText) ask.findViewById(R.id.problem_content_et)).setText("房东不退押金怎么办");
		ask.findViewById(R.id.problem_submit_btn).performClick();
		Activity chat = screens.run(1500);
		assertEquals(ChatActivity.class, chat.getClass());
		// Leaving the chat with back must keep the conversation, so the checks below can find it.
		chat.onBackPressed();
		screens.run(500);

		main.findViewById(R.id.main_tab_message).performClick();
		screens.run(1000);
		assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("房东不退押金怎么办"));
		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		// The history row on the me tab must open ChatHistoryActivity.
		main.findViewById(R.id.my_velvato_consult_history_rl).performClick();
		Activity history = screens.run(1000);
		assertEquals(ChatHistoryActivity.class, history.getClass());
		assertTrue(Screens.texts(history).toString(), Screens.texts(history).contains("房东不退押金怎么办"));
	}
}
