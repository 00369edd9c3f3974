/*
 * Opens a post's detail screen from the first square page and checks what it shows and how its
 * actions reach the server data and the square list. openDetail is the shared entry: it opens the
 * square, clicks a given button in the row carrying a given text and waits until the detail has
 * loaded its author. The overridden openSquare keeps the first page fragment in square0, so zanOf
 * can read the square adapter's like count for a post while the detail is on top. Server data is
 * read and changed only while holding the server's lock.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vallanor.R;
import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.fragment.DynamicFragment;

import org.junit.Test;

/**
 * A dynamic's detail from the square (its text or its comment button): the post, liking it (the list behind
 * follows), following and unfollowing its author.
 */
public class DynamicDetailJobTest extends SquareScreenTest {

    /**
     * button is the view id inside the row to click; both the text and the comment button lead to
     * the same screen.
     */
    private DynamicDetailActivity openDetail(String text, int button) {
        openSquare();
        DynamicFragment square = page(0);
        clickIn(row(square.squareDynamicRv, text), button);
        DynamicDetailActivity detail = awaitScreen(DynamicDetailActivity.class);
        // userId stays -1 until the detail has its author, so later checks wait on that.
        await(() -> detail.userId != -1);
        return detail;
    }

    @Test
    public void theTextOpensTheDetailAndALikeChangesTheCountHereOnTheServerAndInTheList() throws Exception {
        DynamicDetailActivity detail = openDetail("Sketch of the day", R.id.item_dynamic_desc);
        assertEquals("Yuki", text(R.id.dynamic_detail_user_name));
        assertEquals("Drawing every day", text(R.id.dynamic_detail_user_autograph));
        assertEquals("0", text(R.id.dynamic_detail_like_count));
        // The look counted a view.
        assertEquals(13, dynamic(2003).getInt("dynamic_view"));

        click(R.id.dynamic_detail_like_btn);
        // likesQuietly gives the post's likes array as a string; "[1001]" means exactly one like,
        // by user 1001.
        await(() -> "[1001]".equals(SquareJobTest.likesQuietly(2003)));
        frames(2);
        assertEquals("1", text(R.id.dynamic_detail_like_count));
        assertTrue(detail.dynamicDetailLikeBtn.isChecked());
        // The square's row hears of it once the server has answered.
        await(() -> "1".equals(zanOf(page0(), 2003)));
        // likeCount is kept as a string, matching the label's text.
        assertEquals("1", detail.likeCount);

        // A second click takes the like back, and every check repeats with the count back at 0.
        click(R.id.dynamic_detail_like_btn);
        await(() -> "[]".equals(SquareJobTest.likesQuietly(2003)));
        frames(2);
        assertEquals("0", text(R.id.dynamic_detail_like_count));
        await(() -> "0".equals(zanOf(page0(), 2003)));
        assertEquals("0", detail.likeCount);
        assertEquals("0", text(R.id.dynamic_detail_like_count));
    }

    @Test
    public void theCommentButtonOpensTheSameDetailWhereTheAuthorIsFollowedAndUnfollowed() throws Exception {
        DynamicDetailActivity detail = openDetail("Sketch of the day", R.id.item_dynamic_commentBtn);
        // The comment-button path is told apart only by the "type" extra, which must be 2 here.
        assertEquals(2, detail.getIntent().getIntExtra("type", 0));
        assertEquals("Yuki", text(R.id.dynamic_detail_user_name));
        assertFalse(follows(LINA_ID, YUKI_ID));
        assertFalse(detail.dynamicDetailFollow.isChecked());

        click(R.id.dynamic_detail_follow);
        // followState turns 1 once the follow has gone through, and 0 again after the second
        // click.
        await(() -> detail.followState == 1);
        assertTrue(follows(LINA_ID, YUKI_ID));
        assertTrue(detail.dynamicDetailFollow.isChecked());

        click(R.id.dynamic_detail_follow);
        await(() -> detail.followState == 0);
        assertFalse(follows(LINA_ID, YUKI_ID));
        assertFalse(detail.dynamicDetailFollow.isChecked());
    }

    @Test
    public void theDetailsMenuReportsThePostOrOpensTheAuthorsBlockScreen() {
        DynamicDetailActivity detail = openDetail("Sketch of the day", R.id.item_dynamic_desc);
        click(R.id.dynamic_detail_menu);
        clickPopupItem("Block");
        com.vallanor.ui.activity.UserMoreActivity more = awaitScreen(com.vallanor.ui.activity.UserMoreActivity.class);
        assertEquals(YUKI_ID, more.userId);

        // The block screen opened above is now the current one; pointing activity back at the
        // detail makes the next click and popup hit its menu.
        activity = detail;
        click(R.id.dynamic_detail_menu);
        clickPopupItem("Report");
        com.vallanor.ui.activity.ReportActivity report = awaitScreen(com.vallanor.ui.activity.ReportActivity.class);
        // Report type 1 with reportId 2003 means the post itself is reported, not its author.
        assertEquals(1, report.reportType);
        assertEquals(2003, report.reportId);
    }

    @Test
    public void onHerOwnPostLinaSeesNoFollowAndNoMenu() {
        // This post belongs to the logged-in user, whose detail hides both follow and menu.
        openDetail("tiny coffee place", R.id.item_dynamic_desc);
        assertEquals(View.GONE, view(R.id.dynamic_detail_follow).getVisibility());
        assertEquals(View.GONE, view(R.id.dynamic_detail_menu).getVisibility());
    }

    @Test
    public void aPostDeletedMeanwhileClosesTheDetailWithTheServersWord() throws Exception {
        openSquare();
        DynamicFragment square = page(0);
        View row = row(square.squareDynamicRv, "Sketch of the day");
        synchronized (server) {
            // The entry at index 2 is dropped after the row was found but before it is clicked, so
            // the list still shows the post while the server no longer has it.
            server.array("dynamics").remove(2);
        }
        clickIn(row, R.id.item_dynamic_desc);
        DynamicDetailActivity detail = awaitScreen(DynamicDetailActivity.class);
        awaitDialog("This post no longer exists");
        confirm();
        // Confirming the dialog finishes the detail.
        assertTrue(detail.isFinishing());
    }

    private DynamicFragment page0() {
        return square0;
    }

    private DynamicFragment square0;

    @Override
    protected com.vallanor.ui.activity.MenuActivity openSquare() {
        com.vallanor.ui.activity.MenuActivity menu = super.openSquare();
        square0 = page(0);
        return menu;
    }

    /**
     * Returns the post's like count as the square adapter holds it, or null when the post is not
     * among its rows; the awaits compare with "1".equals, so null simply means not yet.
     */
    private static String zanOf(DynamicFragment page, int dynamicId) {
        for (com.vallanor.bean.DynamicBean.DataBean bean : page.adapter.getData()) {
            if (bean.getDynamic_id() == dynamicId) {
                return bean.getDynamic_zan();
            }
        }
        return null;
    }
}
