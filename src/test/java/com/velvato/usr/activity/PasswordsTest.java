/*
 * Covers password recovery from the login screen, a password change by a signed-in user, and the
 * refused WeChat sign-in. logsIn tries a login, reads AppContext.isLogined and signs out again. So
 * each check starts logged out, and one test can try the new password and then the old one. Codes
 * texted to a Phone are read back with lastCode.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class PasswordsTest {

	private final Screens screens = new Screens();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private Activity loginScreen() {
		return screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/**
	 * The activity in front after logIn is what signout is given. Signing out before returning
	 * keeps the next try from starting already logged in.
	 */
	private boolean logsIn(Phone phone, String password) {
		Activity front = screens.logIn(phone.number, password);
		boolean in = AppContext.isLogined();
		AppContext.signout(front);
		return in;
	}

	@Test
	public void aForgottenPasswordIsReplacedWithTheTextedCode() throws Exception {
		Phone phone = new Phone().register("oldpass1");
		loginScreen().findViewById(R.id.login_forget_pwd_tv).performClick();
		Activity retrieve = screens.run(200);
		assertEquals(RetrievePasswordActivity.class, retrieve.getClass());
		type(retrieve, R.id.retrievePwd_phoneNum, phone.number);
		retrieve.findViewById(R.id.retrievePwd_getVerfycode_btn).performClick();
		// The 1000 ms run lets the code request finish before lastCode reads the texted code.
		screens.run(1000);
		type(retrieve, R.id.retrievePwd_verifyCode_editText, phone.lastCode());
		type(retrieve, R.id.retrievePwd_newPwd, "newpass2");
		type(retrieve, R.id.retrievePwd_newPwd_rePutIn, "newpass2");
		retrieve.findViewById(R.id.retrievePwd_button).performClick();
		screens.run(2000);
		// A finishing screen marks success; both passwords are then checked through real logins.
		assertTrue(retrieve.isFinishing());

		assertTrue(logsIn(phone, "newpass2"));
		assertFalse(logsIn(phone, "oldpass1"));
	}

	@Test
	public void aSignedInUserChangesThePasswordOnlyWithTheRightOldOne() throws Exception {
		Phone phone = new Phone().register("oldpass1");
		screens.logIn(phone.number, "oldpass1");
		Activity reset = screens.start(new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));

		type(reset, R.id.resetPwd_original_pwd, "notmine9");
		type(reset, R.id.resetPwd_new_pwd, "newpass2");
		type(reset, R.id.resetPwd_reInput_new_pwd, "newpass2");
		reset.findViewById(R.id.resetPwd_okbtn).performClick();
		screens.run(2000);
		// A wrong old password leaves the screen open and empties its old-password field.
		assertEquals("", ((EditText) reset.findViewById(R.id.resetPwd_original_pwd)).getText().toString());
		assertFalse(reset.isFinishing());

		type(reset, R.id.resetPwd_original_pwd, "oldpass1");
		type(reset, R.id.resetPwd_new_pwd, "newpass2");
		type(reset, R.id.resetPwd_reInput_new_pwd, "newpass2");
		reset.findViewById(R.id.resetPwd_okbtn).performClick();
		screens.run(2000);
		assertTrue(reset.isFinishing());
		// Signed out here because logsIn performs a fresh login for each check.
		AppContext.signout(reset);
		assertTrue(logsIn(phone, "newpass2"));
		assertFalse(logsIn(phone, "oldpass1"));
	}

	@Test
	public void theWeChatSignInIsRefused() {
		// No account is logged in for this case; the WeChat button must end in the error toast
		// with AppContext still logged out.
		Activity login = loginScreen();
		login.findViewById(R.id.login_wechat_btn).performClick();
		screens.run(500);
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.isLogined());
	}
}
