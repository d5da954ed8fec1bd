/*
 * Moves a signed-in account to a new phone number. BindingPhoneEveActivity first checks the number
 * currently bound, then BindingPhoneActivity takes a calling code, a new number and that number's
 * SMS code. The calling-code picker is only checked for a loaded list; its result is fed back with
 * receiveResult instead of a row click. Success shows in AppContext, where the current user's
 * number becomes the new one.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingPhoneTest {

	private final Screens screens = new Screens();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aUserMovesTheAccountToANewNumberProvenByItsCode() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");

		Activity eve = screens.start(new Intent(RuntimeEnvironment.getApplication(), BindingPhoneEveActivity.class));
		// A number other than the bound one is refused with a toast, and no navigation follows.
		type(eve, R.id.binding_phone_input_et, "13000000000");
		eve.findViewById(R.id.binding_phone_input_btn).performClick();
		assertEquals("请正确输入已绑定的手机号", ShadowToast.getTextOfLatestToast());
		type(eve, R.id.binding_phone_input_et, phone.number);
		eve.findViewById(R.id.binding_phone_input_btn).performClick();
		Activity bind = screens.run(200);
		assertEquals(BindingPhoneActivity.class, bind.getClass());

		// the calling code comes from the list that ships with the app
		bind.findViewById(R.id.binding_phone_region_code).performClick();
		Activity codes = screens.run(200);
		ListView list = (ListView) codes.findViewById(R.id.country_calling_code_lv);
		shadowOf(list).populateItems();
		assertTrue(list.getAdapter().getCount() > 10);
		// Delivers the picker's RESULT_OK carrying code +86 straight into the binding screen's
		// onActivityResult.
		shadowOf(bind).receiveResult(new Intent(bind, CountryCallingCodeActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("code", "+86"));
		assertEquals("+86", ((TextView) bind.findViewById(R.id.binding_phone_region_code)).getText().toString());

		Phone next = new Phone();
		type(bind, R.id.binding_phone_intput_etd, next.number);
		bind.findViewById(R.id.binding_phone_getSMCode_Btn).performClick();
		screens.run(1000);
		// A made-up code is tried before the real one, so the same screen and new number are used
		// for both attempts.
		type(bind, R.id.binding_phone_input_SMCode_et, "000000");
		bind.findViewById(R.id.binding_phone_btn).performClick();
		screens.run(2000);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.binding_phone_input_SMCode_et, next.lastCode());
		bind.findViewById(R.id.binding_phone_btn).performClick();
		screens.run(2000);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(next.number, AppContext.getCurrentUser().getPn());
	}
}
