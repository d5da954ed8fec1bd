package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The law library and its documents' preview, whose saving and interpretation need the membership. */
@RunWith(RobolectricTestRunner.class)
public class LawLibraryTest {

	private final Screens screens = new Screens();

	/** Logs a new user in and opens a web service from the home page (1 personal, 3 check-up). */
	private WebView openService(int row) throws Exception {
		// Each call registers a new number, so this user never has a membership.
		return openService(new Phone().register("secret12").number, row);
	}

	/**
	 * The password is fixed, so the number must belong to an account registered with it.
	 */
	private WebView openService(String number, int row) throws Exception {
		Activity main = screens.logIn(number, "secret12");
		main.findViewById(row).performClick();
		// Waits for the service screen to start and returns its web view; the cast fails if that
		// screen has none.
		return (WebView) screens.run(1500).findViewById(R.id.activity_gstone_webview_wv);
	}

	/** Follows the page's first preview link (the page as the server serves it) in the web view. */
	private Activity followDocLink(WebView web) throws Exception {
		// Fetches the page again from the URL the web view last loaded, because the shadow web
		// view does not render or parse the page.
		String url = shadowOf(web).getLastLoadedUrl();
		// The delimiter \A matches only at the start of input, so the whole stream is read as one
		// token.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// Finds the first href whose value starts with the preview scheme, up to the closing
		// quote; if there is none, the assert prints the page.
		Matcher link = Pattern.compile("href=\"(gstone://DocPreview[^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		return follow(web, link.group(1));
	}

	private Activity follow(WebView web, String link) {
		// Calls the client's URL hook directly, as a tap on the link would, then waits for any
		// screen it opens.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		return screens.run(2000);
	}

	/** Taps a preview button; the buy-membership dialog shows and its button leads to the packages. */
	private void assertBuyMemberDialog(Activity preview, int button) {
		preview.findViewById(button).performClick();
		// Only the latest dialog is checked, so a dialog shown earlier by the same screen is not
		// what is tested here.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.dialog_buy_member_button_tv));
		dialog.findViewById(R.id.dialog_buy_member_button_tv).performClick();
		// The button must close the dialog before the package screen is started.
		assertFalse(dialog.isShowing());
		// (the packages screen belongs to the payment area: only its start is checked here)
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LawServicePackageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theLibraryAndANonMembersPreviewOfferTheMembership() throws Exception {
		WebView web = openService(R.id.my_client_law_check);
		Activity preview = followDocLink(web);
		assertEquals(WebViewFilePreviewActivity.class, preview.getClass());
		// The extras carry the link's document name, title and type unchanged.
		assertEquals("law/check_list.txt", preview.getIntent().getStringExtra("oss_name"));
		assertEquals("企业法律体检表", preview.getIntent().getStringExtra("file_name"));
		assertEquals("3", preview.getIntent().getStringExtra("file_type"));
		// the server answers that this user has no membership for it: no saving, no interpretation
		assertBuyMemberDialog(preview, R.id.activity_webview_file_preview_down_tv);
		assertBuyMemberDialog(preview, R.id.activity_webview_file_preview_unscramble_tv);
		// Both buy dialogs leave the preview in front, because the package screen is only recorded
		// as started.
		assertEquals(WebViewFilePreviewActivity.class, screens.front().getClass());

		// The library screen is started by an intent rather than from a menu.
		Activity library = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawLibraryActivity.class));
		screens.run(500);
		assertTrue(Screens.texts(library).contains("法律文库"));
		WebView page = (WebView) library.findViewById(R.id.law_library_web_view);
		// The page must be loaded from exactly the URL Config returns.
		assertEquals(Config.getLawlibraryUrl(), shadowOf(page).getLastLoadedUrl());
		library.findViewById(R.id.law_library_btn).performClick();
		Activity chat = screens.run(2000);
		assertEquals(ChatActivity.class, chat.getClass());
		// The library button opens a chat whose title arrives as the title extra.
		assertEquals("小绿", chat.getIntent().getStringExtra("title"));
	}

	@Test
	public void anUnknownDocumentIsRefusedAndANonMembersPersonalDocumentOffersTheMembership() throws Exception {
		WebView web = openService(R.id.my_client_personal_law_service);
		// a name the library doesn't hold: the server says so
		follow(web, "gstone://DocPreview?on=law/none.txt&name=x&type=1");
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		Activity preview = followDocLink(web);
		// A document linked from the personal service page carries type 1.
		assertEquals("1", preview.getIntent().getStringExtra("file_type"));
		assertBuyMemberDialog(preview, R.id.activity_webview_file_preview_down_tv);
	}

	@Test
	public void aLinkHandsItsOwnTypeAndALinkWithOneParameterOpensThePreview() throws Exception {
		WebView web = openService(R.id.my_client_personal_law_service);
		// a check-up document linked from the personal service keeps its own type
		Activity preview = follow(web, "gstone://DocPreview?on=law/check_list.txt&name=企业法律体检表&type=3");
		assertEquals(WebViewFilePreviewActivity.class, preview.getClass());
		assertEquals("3", preview.getIntent().getStringExtra("file_type"));
		// The first preview is closed so that the next link's preview is the one in front.
		preview.finish();
		screens.run(200);
		// a link with only the document's name
		preview = follow(web, "gstone://DocPreview?on=law/loan_note.txt");
		assertEquals(WebViewFilePreviewActivity.class, preview.getClass());
		assertEquals("law/loan_note.txt", preview.getIntent().getStringExtra("oss_name"));
	}

	@Test
	public void aMemberKeepsThePersonalDocumentsAfterLoggingInAgain() throws Exception {
		// Leaves a user who owns the personal package; their number is kept so they can log in
		// again.
		Activity done = ServicePackageTest.buyPersonalPackage(screens);
		String number = AppContext.getCurrentUser().getPn();
		// as 退出登录 does before it opens the login screen
		AppContext.signout(done);
		Activity preview = followDocLink(openService(number, R.id.my_client_personal_law_service));
		assertEquals("1", preview.getIntent().getStringExtra("file_type"));
		preview.findViewById(R.id.activity_webview_file_preview_down_tv).performClick();
		screens.run(1500);
		// The download-success panel showing means keeping was still allowed after the fresh
		// login.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_webview_file_preview_download_success_rl).getVisibility());
	}

	@Test
	public void aMemberMayKeepTheDocumentAndOpensItsInterpretation() throws Exception {
		// the personal package, paid through the billing stand-in: the server holds service 23
		ServicePackageTest.buyPersonalPackage(screens);
		// web_type 3 opens the check-up page directly, instead of tapping the home row.
		screens.start(new Intent(RuntimeEnvironment.getApplication(), GstoneWebViewActivity.class).putExtra("web_type", "3"));
		Activity preview = followDocLink((WebView) screens.run(1500).findViewById(R.id.activity_gstone_webview_wv));
		assertEquals("3", preview.getIntent().getStringExtra("file_type"));

		// the server's access answer for the check-up document lets this user keep it
		preview.findViewById(R.id.activity_webview_file_preview_down_tv).performClick();
		screens.run(1500);
		Dialog shown = ShadowDialog.getLatestDialog();
		// Passes when there is no dialog at all or one that is not the buy dialog.
		assertTrue(shown == null || shown.findViewById(R.id.dialog_buy_member_button_tv) == null);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_webview_file_preview_download_success_rl).getVisibility());
		// The success panel's link opens the user's documents, where the kept title must be
		// listed.
		preview.findViewById(R.id.activity_webview_file_preview_download_success_my_document_tv).performClick();
		Activity docs = screens.run(2000);
		assertEquals(MyDocumentActivity.class, docs.getClass());
		assertTrue(Screens.texts(docs).toString(), Screens.texts(docs).contains("企业法律体检表"));
		// The documents screen is closed so the preview is in front again for the interpret
		// button.
		docs.finish();
		screens.run(200);
		preview.findViewById(R.id.activity_webview_file_preview_unscramble_tv).performClick();
		Activity unscrambled = screens.run(2000);
		assertEquals(WebViewFilePreviewActivity.class, unscrambled.getClass());
		assertTrue(unscrambled.getIntent().getBooleanExtra("is_unscramble", false));
		// The interpreted file's name starts with the original's name plus _u, and its title
		// extends the original title.
		assertTrue(unscrambled.getIntent().getStringExtra("oss_name").startsWith("law/check_list_u"));
		assertEquals("企业法律体检表-解读版", unscrambled.getIntent().getStringExtra("file_name"));
		// The interpreted preview shows the label that leads back to the original text.
		assertTrue(Screens.texts(unscrambled).contains("原文"));
	}
}
