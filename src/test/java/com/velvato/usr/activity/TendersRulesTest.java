/*
 * Checks that the tender publish form refuses a save with an empty title or with a deadline before
 * the publish time. Each case logs in, fills the form through TendersReleaseTest, presses save,
 * and expects to stay on the form with a given toast.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velvato.usr.R;
import com.velvato.usr.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules a tender rests on: a title and a deadline ahead. */
@RunWith(RobolectricTestRunner.class)
public class TendersRulesTest {

	private final Screens screens = new Screens();

	private void refusedOnSave(String title, int days, String toast) throws Exception {
		TendersReleaseTest.logIn(screens);
		Activity release = TendersReleaseTest.fillForm(screens, title, days);
		release.findViewById(R.id.ll_bitdetails_bottom_save).performClick();
		// A refused save opens no other screen, so the activity in front after the run must still
		// be the form.
		assertEquals(release, screens.run(1500));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTenderWithoutTitleIsRefused() throws Exception {
		refusedOnSave("", 5, "任务标题不能为空");
	}

	@Test
	public void aDeadlineInThePastIsRefused() throws Exception {
		refusedOnSave("合同审查", -1, "投标截止日期不能小于发布时间");
	}
}
