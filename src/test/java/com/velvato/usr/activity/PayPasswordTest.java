/*
 * Walks one account through its payment password. It is created with a texted code, changed only
 * when the old password matches, and replaced through the forget screen with a new code. The reset
 * screen stays open the whole time and is reused for the last check, so its fields are simply
 * typed over. Every toast is read from ShadowToast after a 2000 ms run, which gives each request
 * time to finish.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
public class PayPasswordTest {

	private final Screens screens = new Screens();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private Activity open(Class<? extends Activity> cls) {
		return screens.start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@Test
	public void aPaymentPasswordIsCreatedChangedWithTheOldOneAndRecoveredByCode() throws Exception {
		Phone phone = new Phone().register("secret12");
		screens.logIn(phone.number, "secret12");

		Activity manager = open(PwdManagerActivity.class);
		manager.findViewById(R.id.pwd_manager_pay_rl).performClick();
		Activity create = screens.run(200);
		assertEquals(CreatePayPwdActivity.class, create.getClass());
		create.findViewById(R.id.getSMCodeBtn_pay).performClick();
		screens.run(1000);
		type(create, R.id.inputSMCodeEdt_pay, phone.lastCode());
		type(create, R.id.pay_pwd, "123456");
		type(create, R.id.pay_repwd, "123456");
		create.findViewById(R.id.btn_create_paypwd_ok).performClick();
		screens.run(2000);
		assertTrue(create.isFinishing());
		// Creation must also update the user held in AppContext, whose getPayPwd then reports 1.
		assertEquals(1, AppContext.getCurrentUser().getPayPwd());

		Activity reset = open(ResetPayPwdActivity.class);
		// 654321 is not the created 123456, so the change is refused.
		type(reset, R.id.old_pay_pwd, "654321");
		type(reset, R.id.reset_pay_pwd, "222222");
		type(reset, R.id.reset_pay_repwd, "222222");
		reset.findViewById(R.id.btn_reset_pay_pwd_ok).performClick();
		screens.run(2000);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.old_pay_pwd, "123456");
		type(reset, R.id.reset_pay_pwd, "222222");
		type(reset, R.id.reset_pay_repwd, "222222");
		reset.findViewById(R.id.btn_reset_pay_pwd_ok).performClick();
		// 123456 matches, so the password becomes 222222.
		screens.run(2000);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

		Activity forget = open(ForgetPayPwdActivity.class);
		// The forget screen requests a new code, and lastCode now returns that one rather than the
		// code used at creation.
		forget.findViewById(R.id.btn_forget_getSMCodeBtn_pay).performClick();
		screens.run(1000);
		type(forget, R.id.forget_inputSMCodeEdt_pay, phone.lastCode());
		type(forget, R.id.forget_new_pay_pwd, "333333");
		type(forget, R.id.forget_new_pay_repwd, "333333");
		forget.findViewById(R.id.btn_forget_paypwd_ok).performClick();
		screens.run(2000);
		assertEquals("找回密码成功！", ShadowToast.getTextOfLatestToast());

		// the recovered password is now the old one that a change needs
		type(reset, R.id.old_pay_pwd, "222222");
		type(reset, R.id.reset_pay_pwd, "444444");
		type(reset, R.id.reset_pay_repwd, "444444");
		reset.findViewById(R.id.btn_reset_pay_pwd_ok).performClick();
		screens.run(2000);
		// Recovery set 333333, so 222222, the password before recovery, is refused as the old one.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}
}
