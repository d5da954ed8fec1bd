/*
 * Tests reviews under Robolectric in two directions: an expert's reviews on the page, in the full
 * list and in the local cache, and one user writing a review of another. Each test registers
 * accounts, reads the reviewed account's uri from its own login before logging in as the reviewer,
 * and waits on screens with screens.run. Since Screens does not drive lifecycles, the test calls
 * onResume itself when a screen must reload after coming back to the front. Server-side refusals
 * are checked through ExpertPagesTest.post, which signs as the current user.
 */
package com.velvato.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velvato.usr.Phone;
import com.velvato.usr.R;
import com.velvato.usr.Screens;
import com.velvato.usr.data.ReviewInfo;
import com.velvato.usr.db.Reviews;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reviews: an expert's reviews on the page, the full list and their cache; writing a review of a user. */
@RunWith(RobolectricTestRunner.class)
public class ExpertReviewsTest {

	private final Screens screens = new Screens();

	private void login(Phone phone, String password) {
		assertEquals(MainActivity.class, screens.logIn(phone.number, password).getClass());
	}

	/** The uri ("u" and the uid) of an account, as its own login answers it. */
	private static String uriOf(Phone phone, String password) throws Exception {
		// The uri must be read before the reviewer logs in, because this call logs in as the
		// reviewed account.
		return phone.logInToServer(password).getString("ja");
	}

	@Test
	public void anExpertsReviewsShowOnThePageAndInTheFullListAndAreCached() throws Exception {
		login(new Phone().register("secret12"), "secret12");
		Activity page = screens.start(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("expert_id", 501));
		screens.run(1500);
		List<String> texts = Screens.texts(page);
		// the newest review is shown on the page
		assertTrue(texts.toString(), texts.contains("建议专业，帮我改好了租赁合同。"));
		assertFalse(texts.toString(), texts.contains("回复很快，合同问题讲得很清楚。"));
		// Loading the page fills the Reviews cache with both reviews of expert 501, the newest
		// first with its name and stars, even though the page shows only that newest one.
		List<ReviewInfo> cached = new Reviews().getReviews(page, 501);
		assertEquals(2, cached.size());
		assertEquals("李女士", cached.get(0).getName());
		assertEquals(4, cached.get(0).getStars());

		page.findViewById(R.id.tvReviews).performClick();
		Activity all = screens.run(1500);
		assertEquals(CommentActivity.class, all.getClass());
		texts = Screens.texts(all);
		assertTrue(texts.toString(), texts.contains("历史评价"));
		assertTrue(texts.toString(), texts.contains("回复很快，合同问题讲得很清楚。"));
		assertTrue(texts.toString(), texts.contains("建议专业，帮我改好了租赁合同。"));
	}

	@Test
	public void aReviewOfAUserIsWrittenAndListedButNotWithoutText() throws Exception {
		Phone reviewed = new Phone().register("secret34");
		String uri = uriOf(reviewed, "secret34");
		login(new Phone().register("secret12"), "secret12");

		Activity list = screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewsListActivity.class)
				.putExtra("uri", uri).putExtra("name", "张先生"));
		screens.run(1000);
		// A new account has no reviews, so the empty-state view is visible.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_reviews).getVisibility());
		list.findViewById(R.id.btn_comment).performClick();
		Activity write = screens.run(500);
		assertEquals(ReviewsPageActivity.class, write.getClass());
		assertTrue(Screens.texts(write).contains("对张先生的评价"));

		// no text: refused on the phone
		EditText content = (EditText) write.findViewById(R.id.et_reviews_content);
		// Text made only of spaces counts as empty; the phone refuses it with a toast, and the
		// write screen stays in front.
		content.setText("   ");
		write.findViewById(R.id.bt_submit).performClick();
		screens.run(500);
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(write, screens.front());

		content.setText("合作愉快 讲信用");
		write.findViewById(R.id.bt_submit).performClick();
		Activity back = screens.run(1500);
		// A successful submit closes the write screen, and the list is in front again.
		assertEquals(list, back);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// back in front, the list reloads in onResume (Screens leaves lifecycles to the test)
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		screens.run(1000);
		// After the reload the empty-state view is hidden and the new review is listed.
		assertEquals(View.GONE, list.findViewById(R.id.no_reviews).getVisibility());
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("合作愉快 讲信用"));
	}

	@Test
	public void theServerRefusesAnEmptyReviewAndOneOfOneself() throws Exception {
		Phone me = new Phone().register("secret56");
		login(me, "secret56");
		// The current user's own uri, used as the target of the self-review below.
		String uri = com.velvato.common.context.AppContext.getCurrentUser().getUri();
		Phone other = new Phone().register("secret78");
		String otherUri = uriOf(other, "secret78");
		// signed as the app signs: through its own client, as ReviewsPageActivity posts
		assertEquals(1001, ExpertPagesTest.post(otherUri, "").optInt("c"));
		// A review of oneself gets 1001 even with text; the accepted post after it shows that the
		// refusals come from the content and target, not from signing.
		assertEquals(1001, ExpertPagesTest.post(uri, "自己评自己").optInt("c"));
		assertEquals(1000, ExpertPagesTest.post(otherUri, "专业可靠").optInt("c"));
	}
}
