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
 * (ConsultHistoryActivity, the user's chat groups) then lists by the question's words.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

	private final Screens screens = new Screens();

	@Test
	public void anAskedQuestionIsListedInTheConsultationHistory() throws Exception {
		Phone phone = new Phone().register("secret12");
		assertEquals(MainActivity.class, screens.logIn(phone.number, "secret12").getClass());

		Activity ask = screens.start(new Intent(RuntimeEnvironment.getApplication(), AskActivity.class));
		assertTrue(Screens.texts(ask).toString(), Screens.texts(ask).contains("我要提问"));
		((EditText) ask.findViewById(R.id.edit_ask)).setText("公司拖欠工资怎么办");
		ask.getActionBar().getCustomView().findViewById(R.id.btn_add_line).performClick();
		screens.run(1000);
		assertEquals("问题发送成功，请到我的咨询查看", ShadowToast.getTextOfLatestToast());

		Activity history = screens.start(new Intent(RuntimeEnvironment.getApplication(), ConsultHistoryActivity.class));
		screens.run(500);
		assertTrue(Screens.texts(history).toString(), Screens.texts(history).contains("公司拖欠工资怎么办"));
	}
}
