/*
 * Exercises registration, password login, logout, and the forced sign-out that follows when the
 * same account logs in elsewhere. Phone models a number known to the server, and the test can read
 * or deliver its texted codes. After each flow, the outcome is checked in AppContext's logged-in
 * state and current user. Registration starts from the guide screen reached after launch, while
 * the login tests start LoginActivity directly.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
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
public class AccountsTest {

	private final Screens screens = new Screens();

	/**
	 * Sets an EditText's content directly, with no key events or focus change.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Launches, waits 5 s for the guide, then taps its register entry; the activity returned is
	 * the registration screen.
	 */
	private Activity registerScreen() {
		screens.launch();
		screens.run(5000).findViewById(R.id.Register_Layout).performClick();
		return screens.run(200);
	}

	@Test
	public void aNewUserRegistersWithTheTextedCodeAndIsSignedIn() throws Exception {
		Phone phone = new Phone();
		Activity reg = registerScreen();
		type(reg, R.id.phoneNum, phone.number);
		type(reg, R.id.psw, "secret12");
		reg.findViewById(R.id.getSMCodeBtn).performClick();
		screens.run(1000);
		// After the delivery, the code box must hold the sent code, which the assertion below
		// compares with lastCode.
		phone.deliverLastSms();
		screens.run(200);
		assertEquals(phone.lastCode(), ((EditText) reg.findViewById(R.id.inputSMCodeEdt)).getText().toString());
		reg.findViewById(R.id.checkboxReg).performClick();
		reg.findViewById(R.id.registerByCellphoneNumBtn).performClick();

		// Three seconds covers the registration plus the sign-in that ends on MainActivity.
		assertEquals(MainActivity.class, screens.run(3000).getClass());
		assertTrue(AppContext.isLogined());
		assertEquals(phone.number, AppContext.getCurrentUser().getPn());
	}

	@Test
	public void registrationRefusesATakenNumberAndAWrongCode() throws Exception {
		Phone taken = new Phone().register("secret12");
		Activity reg = registerScreen();
		type(reg, R.id.phoneNum, taken.number);
		type(reg, R.id.psw, "secret12");
		reg.findViewById(R.id.getSMCodeBtn).performClick();
		screens.run(1000);
		// The code the server sent is typed, so the refusal can only come from the number already
		// being registered.
		type(reg, R.id.inputSMCodeEdt, taken.lastCode());
		reg.findViewById(R.id.checkboxReg).performClick();
		reg.findViewById(R.id.registerByCellphoneNumBtn).performClick();
		screens.run(2000);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		Phone fresh = new Phone();
		type(reg, R.id.phoneNum, fresh.number);
		// This pairs a fresh number with a made-up code: the screen must stay in front and the
		// user must stay signed out.
		type(reg, R.id.inputSMCodeEdt, "000000");
		reg.findViewById(R.id.registerByCellphoneNumBtn).performClick();
		assertEquals(RegisterActivity.class, screens.run(2000).getClass());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.isLogined());
	}

	@Test
	public void aUserLogsInWithThePasswordAndOutAgainAndAWrongPasswordIsRefused() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity login = screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.login_phone_et, phone.number);
		type(login, R.id.login_pwd_et, "wrong999");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password leaves LoginActivity in front with no session.
		assertEquals(LoginActivity.class, screens.run(2000).getClass());
		assertFalse(AppContext.isLogined());

		type(login, R.id.login_pwd_et, "secret12");
		login.findViewById(R.id.login_btn).performClick();
		Activity main = screens.run(2000);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(phone.number, AppContext.getCurrentUser().getPn());

		main.findViewById(R.id.main_tab_me).performClick();
		screens.run(200);
		main.findViewById(R.id.my_velvato_btn_logout).performClick();
		screens.run(200);
		// Logout asks for confirmation in a custom dialog, and its ok button is found on the
		// latest dialog.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		assertEquals(LoginActivity.class, screens.run(500).getClass());
		assertFalse(AppContext.isLogined());
	}

	@Test
	public void aLoginOnAnotherDeviceSignsThisOneOut() throws Exception {
		Phone phone = new Phone().register("secret12");
		Activity login = screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.login_phone_et, phone.number);
		type(login, R.id.login_pwd_et, "secret12");
		login.findViewById(R.id.login_btn).performClick();
		screens.run(2000);
		assertTrue(AppContext.isLogined());

		// Logging in from another device makes the server end this device's session.
		phone.loginOnAnotherDevice("secret12");
		EMChatManager.getInstance().loadAllConversations();
		Activity front = screens.run(500);
		assertEquals(LoginActivity.class, front.getClass());
		// LoginActivity is reopened with the conflict extra set to true, which tells a forced
		// sign-out apart from a plain logout.
		assertTrue(front.getIntent().getBooleanExtra("conflict", false));
		assertFalse(AppContext.isLogined());
	}
}
