/*
 * Exercises the tender management screen. It covers drafts and published tenders under their
 * status tabs, previews, editing a saved draft and extending a deadline. It also covers
 * republishing a tender that expired without a winner, and keeping each row's data apart when
 * extend is pressed on two rows. Tenders come either from TendersReleaseTest's form helpers or
 * from a ChatPeer's signed server requests; then the user logs in and BidsTest.manage opens the
 * manage screen on a chosen tab. preview opens a row's preview, reads its texts and closes it, so
 * the manage screen is in front again for the next step.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.utils.DateUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Managing my tenders: the tabs by status (a failed one too), the preview, editing a draft, extending a deadline. */
@RunWith(RobolectricTestRunner.class)
public class MyTendersTest {

	private final Screens screens = new Screens();

	private List<String> preview(Activity manage, String title) {
		// The row's child tagged 0 opens the preview. After the preview finishes, the 200 ms run
		// lets the manage screen come back before the caller touches it.
		Screens.row(manage, title).findViewWithTag(0).performClick();
		Activity preview = screens.run(1500);
		assertEquals(TendersPreviewActivity.class, preview.getClass());
		List<String> texts = Screens.texts(preview);
		preview.finish();
		screens.run(200);
		return texts;
	}

	@Test
	public void draftsAndPublishedTendersAreListedPreviewedEditedAndExtended() throws Exception {
		TendersReleaseTest.logIn(screens);
		Activity draft = TendersReleaseTest.fillForm(screens, "草稿任务", 5);
		// Saved without publishing, so this tender is listed only under the editing tab.
		draft.findViewById(R.id.ll_bitdetails_bottom_save).performClick();
		screens.run(1500);
		draft.finish();
		screens.run(200);
		Activity manage = TendersReleaseTest.publish(screens, TendersReleaseTest.fillForm(screens, "合同审查", 3));
		assertEquals(MyTendersManageActivity.class, manage.getClass());
		screens.run(1500);

		// 发布中: the published tender with its days left and no bids yet
		assertTrue(((RadioButton) manage.findViewById(1)).isChecked());
		List<String> row = TendersReleaseTest.texts(Screens.row(manage, "合同审查"));
		// A fresh tender has no bids yet, and its row counts the days left to the deadline.
		assertTrue(row.toString(), row.contains("0个投标") && row.contains("天后截止投标"));

		// 编辑中: the draft; its preview shows what was saved
		manage.findViewById(0).performClick();
		screens.run(500);
		List<String> texts = preview(manage, "草稿任务");
		assertTrue(texts.toString(), texts.contains("审查一份设备采购合同") && texts.contains("星河贸易有限公司"));

		// editing the draft loads it into the publish screen; the saved change is what the preview shows
		Screens.row(manage, "草稿任务").findViewById(R.id.bt_manage_compile).performClick();
		Activity edit = screens.run(1500);
		EditText title = (EditText) edit.findViewById(R.id.et_release_title);
		assertEquals("草稿任务", title.getText().toString());
		((EditText) edit.findViewById(R.id.et_release_task_describe)).setText("改为审查租赁合同");
		edit.findViewById(R.id.ll_bitdetails_bottom_save).performClick();
		screens.run(1500);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		edit.finish();
		screens.run(200);
		// The preview is opened again after the save, so it reflects the stored description rather
		// than the text field.
		assertTrue(preview(manage, "草稿任务").contains("改为审查租赁合同"));

		// extending the published tender's deadline by 10 days
		manage.findViewById(1).performClick();
		android.view.View inviting = Screens.row(manage, "合同审查");
		// The first press reveals the days field; the second press, after the days are typed,
		// sends the change.
		inviting.findViewById(R.id.bt_managelv_inviting).performClick();
		screens.run(1500);
		((EditText) inviting.findViewById(R.id.tv_managelv_inviting_time1)).setText("10");
		inviting.findViewById(R.id.bt_managelv_inviting).performClick();
		screens.run(1500);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The expected deadline is now plus 10 × 24 × 3600 × 1000 = 864,000,000 ms, formatted the
		// way the preview shows it.
		String due = DateUtil.formatEnDate(System.currentTimeMillis() + 10L * 24 * 3600 * 1000);
		assertTrue(preview(manage, "合同审查").contains(due));
	}

	@Test
	public void aTenderWithoutWinnerByItsDeadlineFailsAndIsPublishedAnew() throws Exception {
		ChatPeer me = new ChatPeer("secret12");
		// The deadline is set 3 s ahead so that it can pass while the test waits.
		long bt = System.currentTimeMillis() + 3000;
		int ti = TendersZoneTest.save(me, "逾期任务", bt).getInt("ti");
		// PubTender.do publishes the saved tender; the answer code must be 1000.
		assertEquals(1000, TendersZoneTest.code(me, "PubTender.do?v=1.0.3&ti=" + ti));
		// the deadline passes on the server's clock
		Thread.sleep(Math.max(0, bt + 100 - System.currentTimeMillis()));
		screens.logIn(me.phone.number, "secret12");
		// The expired tender is looked for on tab 3 of the manage screen.
		Activity manage = BidsTest.manage(screens, 3);
		// On the expired row this button opens the release form already filled with that tender.
		Screens.row(manage, "逾期任务").findViewById(R.id.bt_manage_bids).performClick();
		Activity edit = screens.run(1500);
		assertEquals("逾期任务", ((EditText) edit.findViewById(R.id.et_release_title)).getText().toString());
		// with a new deadline it is published again
		TendersReleaseTest.pickDate(screens, edit, 2);
		Activity again = TendersReleaseTest.publish(screens, edit);
		screens.run(1500);
		assertTrue(((RadioButton) again.findViewById(1)).isChecked());
		Screens.row(again, "逾期任务");
	}

	@Test
	public void extendingOneTenderAfterPressingExtendOnAnotherKeepsItsOwnData() throws Exception {
		ChatPeer me = new ChatPeer("secret12");
		// Both tenders get a deadline three days ahead, so both are listed on tab 1.
		long bt = System.currentTimeMillis() + 3L * 24 * 3600 * 1000;
		int a = TendersZoneTest.save(me, "延期甲", bt).getInt("ti");
		assertEquals(1000, TendersZoneTest.code(me, "PubTender.do?v=1.0.3&ti=" + a));
		// B is saved with its own signed POST instead of TendersZoneTest.save, so its title,
		// description and sponsor differ from A's; the final preview check tells the two apart.
		int b = me.signed("POST", TendersZoneTest.HOST + "Tender.do?v=1.0.3", new JSONObject().put("tt", "延期乙")
				.put("d", "审查租赁合同").put("tn", "南山物业").put("bt", bt).put("t", new JSONArray().put(1))
				.put("al", new JSONArray().put(1))).getInt("ti");
		assertEquals(1000, TendersZoneTest.code(me, "PubTender.do?v=1.0.3&ti=" + b));
		screens.logIn(me.phone.number, "secret12");
		Activity manage = BidsTest.manage(screens, 1);

		// 延长期限 on A, then on B, then A's days are entered and saved
		android.view.View rowA = Screens.row(manage, "延期甲");
		rowA.findViewById(R.id.bt_managelv_inviting).performClick();
		screens.run(1500);
		Screens.row(manage, "延期乙").findViewById(R.id.bt_managelv_inviting).performClick();
		screens.run(1500);
		((EditText) rowA.findViewById(R.id.tv_managelv_inviting_time1)).setText("10");
		rowA.findViewById(R.id.bt_managelv_inviting).performClick();
		screens.run(1500);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A's preview still shows its own title, description and sponsor
		rowA.findViewById(R.id.tv_managelv_inviting_title).performClick();
		List<String> texts = Screens.texts(screens.run(1500));
		assertTrue(texts.toString(), texts.contains("延期甲") && texts.contains("常年法律顾问") && texts.contains("北辰科技"));
	}
}
