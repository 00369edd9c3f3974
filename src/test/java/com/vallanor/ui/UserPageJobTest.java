/*
 * Opens a user's detail screen from the square's first page by clicking the author icon on a row,
 * then checks the screen against the server's JSON state: follow toggling, like toggling on one of
 * that user's posts, and blocking through the "more" screen. Each test starts in openMarco, which
 * goes through the overridden openSquare so that page0 keeps the square's first page before the
 * detail screen covers it. Server reads happen under a lock on the server object, and blocked
 * scans the "blacks" array the same way follows scans "follows".
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vallanor.R;
import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.activity.UserMoreActivity;
import com.vallanor.ui.fragment.DynamicFragment;

import org.json.JSONArray;
import org.junit.Test;

/**
 * A user's page from the square (the author's picture): the user and their dynamics, follow, like from the
 * page, and "more" → block the user, after which the square drops their posts.
 */
public class UserPageJobTest extends SquareScreenTest {

    /**
     * Goes through the overridden openSquare, so page0 is set. row() scrolls the list to the
     * matching data item first, so the post is found even when it starts below the screen.
     */
    private UserDetailActivity openMarco() {
        openSquare();
        clickIn(row(page(0).squareDynamicRv, "hike in Xiangshan"), R.id.item_dynamic_userIcon);
        UserDetailActivity page = awaitScreen(UserDetailActivity.class);
        // The name, signature and list asserted later only hold once the user's data has arrived,
        // so the test waits for userBean rather than just the screen.
        await(() -> page.userBean != null);
        return page;
    }

    @Test
    public void theUserPageShowsTheUserAndTheirPostsAndFollowsAndUnfollows() throws Exception {
        UserDetailActivity page = openMarco();
        assertEquals("Marco", text(R.id.user_detail_name));
        assertEquals("Weekend climber", text(R.id.user_detail_signature));
        assertEquals(2, page.adapter.getItemCount());
        assertTrue(texts(page.userDetailRv), texts(page.userDetailRv).contains("hike in Xiangshan"));
        // Lina follows Marco in the seed.
        assertTrue(page.userDetailOnFollow.isChecked());

        // The seed already has the follow, so this first click unfollows. Waiting on followState
        // means the answer was handled before follows() reads the server.
        click(R.id.user_detail_on_follow);
        await(() -> page.followState == 0);
        assertFalse(follows(LINA_ID, MARCO_ID));
        assertFalse(page.userDetailOnFollow.isChecked());

        click(R.id.user_detail_on_follow);
        await(() -> page.followState == 1);
        assertTrue(follows(LINA_ID, MARCO_ID));
        assertTrue(page.userDetailOnFollow.isChecked());
    }

    @Test
    public void aLikeFromTheUserPageChangesTheCountOnTheServer() throws Exception {
        UserDetailActivity page = openMarco();
        View row = row(page.userDetailRv, "hike in Xiangshan");
        assertEquals("1", textIn(row, R.id.item_user_detail_tv_like));
        // Lina liked it already: the button takes the like back.
        clickIn(row, R.id.item_user_detail_shine_button);
        // The test takes 2005 to be the dynamic's id. "[]" is the server's likes array as text, so
        // the one seed like must be gone.
        await(() -> "[]".equals(SquareJobTest.likesQuietly(2005)));
        // The row is looked up again rather than reusing the earlier view, so the check reads
        // whatever view the list shows now.
        await(() -> "0".equals(textIn(row(page.userDetailRv, "hike in Xiangshan"), R.id.item_user_detail_tv_like)));

        clickIn(row(page.userDetailRv, "hike in Xiangshan"), R.id.item_user_detail_shine_button);
        // "[1001]" is the likes array holding only the signed-in user's id.
        await(() -> "[1001]".equals(SquareJobTest.likesQuietly(2005)));
        await(() -> "1".equals(textIn(row(page.userDetailRv, "hike in Xiangshan"), R.id.item_user_detail_tv_like)));
    }

    @Test
    public void moreThenBlockRemovesTheUsersPostsFromTheSquare() throws Exception {
        openMarco();
        // page(0) returns null whenever the current activity is not MenuActivity, so the page
        // captured before the detail screen opened is used instead.
        DynamicFragment square = page0;
        assertTrue(listed(square).contains("Marco"));
        click(R.id.user_detail_menu);
        awaitScreen(UserMoreActivity.class);
        click(R.id.user_more_pull_black);
        // Asked first; OK blocks.
        assertTrue(dialogTexts().length() > 0);
        // Confirms the question. The block is then checked in the server's state before the second
        // dialog, the result message, is dismissed.
        confirm();
        await(() -> blocked(LINA_ID, MARCO_ID));
        await(() -> dialog() != null && !dialogTexts().isEmpty());
        confirm();
        // The trailing colon matches listed()'s "nickname: text" format, so only rows that user
        // wrote count, not mentions of the name in other posts.
        await(() -> !listed(square).contains("Marco:"));
        // Another user's posts remain, which shows the list was filtered rather than emptied.
        assertTrue(listed(square), listed(square).contains("Yuki:"));
    }

    private DynamicFragment page0;

    @Override
    protected com.vallanor.ui.activity.MenuActivity openSquare() {
        com.vallanor.ui.activity.MenuActivity menu = super.openSquare();
        page0 = page(0);
        return menu;
    }

    /**
     * Catches the checked JSON exceptions, so callers such as an await condition can call it
     * without handling them. A "blacks" entry missing either key makes getInt throw, and that
     * surfaces as an IllegalStateException instead of a false result.
     */
    static boolean blocked(int userId, int blackId) {
        synchronized (server) {
            try {
                JSONArray blacks = server.array("blacks");
                for (int i = 0; i < blacks.length(); i++) {
                    if (blacks.getJSONObject(i).getInt("user_id") == userId && blacks.getJSONObject(i).getInt("black_id") == blackId) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
