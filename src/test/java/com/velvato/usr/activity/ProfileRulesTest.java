package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The checks the profile, certificate and document screens make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	private final Screens screens = new Screens();

	/** Logs a new account in; the first answers in a fresh sandbox may take a while. */
	private Activity login() throws Exception {
		Activity main = screens.logIn(new Phone().register("secret12").number, "secret12");
		for (int i = 0; i < 5 && !(main instanceof MainActivity); i++) {
			main = screens.run(1000);
		}
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	@Test
	public void anEmptyNameIsRefusedByTheFieldEditor() throws Exception {
		// nothing in the tree starts the one-field editor: started as its code expects, flag 4 the name
		Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("flag", 4).putExtra("contant", "  "));
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		screens.run(200);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.edit_info_contatn_et)).setText(" 张明 ");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("张明", shadowOf(edit).getResultIntent().getStringExtra("info"));
	}

	@Test
	public void aCardWithABadEmailIsNotSent() throws Exception {
		login();
		Activity edit = screens.start(new Intent(RuntimeEnvironment.getApplication(), EditMyCardActivity.class));
		screens.run(1000);
		((EditText) edit.findViewById(R.id.et_card_Email)).setText("zm@");
		edit.findViewById(R.id.btn_save_cardInfo).performClick();
		screens.run(1000);
		assertEquals("邮箱地址不合法！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
