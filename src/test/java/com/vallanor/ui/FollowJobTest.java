/*
 * Checks the my tab's three lists, fans, follows and own posts, against the server data. Each test
 * logs in as user 1001 through openMyTab, opens a list from its count on the my tab, acts on a
 * row, then checks the server arrays under the server lock and, after pointing activity back at
 * menu, the count the my tab shows. The paging tests first add users or posts straight into the
 * server's arrays so that a list needs two pages of ten rows. follows, likes and addUsers are the
 * helpers that read and extend those arrays.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.vallanor.R;
import com.vallanor.ui.activity.MyDynamicActivity;
import com.vallanor.ui.activity.MyFansActivity;
import com.vallanor.ui.activity.MyFollowActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** My dynamics, my fans (follow back) and my follows (unfollow) from the my tab's counts; each list is paged. */
public class FollowJobTest extends MyTabScreenTest {

    @Test
    public void aFanIsFollowedBack() throws Exception {
        openMyTab("13800000001", "lina1234");
        click(R.id.main_my_fans);
        awaitScreen(MyFansActivity.class);
        await(() -> rows(R.id.my_fans_rv) == 2);
        // Newest fan first: Yuki (not followed back), then Marco (followed back).
        assertTrue(texts(row(R.id.my_fans_rv, 0)).contains("Yuki"));
        // The follow-back button is enabled only for a fan not yet followed back.
        TextView yukiButton = row(R.id.my_fans_rv, 0).findViewById(R.id.item_my_fans_tv_follow);
        TextView marcoButton = row(R.id.my_fans_rv, 1).findViewById(R.id.item_my_fans_tv_follow);
        assertTrue(yukiButton.isEnabled());
        assertFalse(marcoButton.isEnabled());
        clickInRow(R.id.my_fans_rv, 0, R.id.item_my_fans_tv_follow);
        // The row and its button are looked up anew on every check rather than reusing yukiButton.
        await(() -> !((TextView) row(R.id.my_fans_rv, 0).findViewById(R.id.item_my_fans_tv_follow)).isEnabled());
        // User 1001 now follows 1003, the fan in the first row.
        assertTrue(follows(1001, 1003));
        // The my tab counts the new follow.
        activity = menu;
        // From one follow to two: the existing one and the fan just followed back.
        await(() -> text(R.id.main_my_focus_tv).equals("2"));
    }

    @Test
    public void aFollowIsUndone() throws Exception {
        openMyTab("13800000001", "lina1234");
        click(R.id.main_my_focus);
        awaitScreen(MyFollowActivity.class);
        await(() -> rows(R.id.my_follow_rv) == 1);
        assertTrue(texts(row(R.id.my_follow_rv, 0)).contains("Marco"));
        // The status icon in the row undoes the follow, and the row leaves the list.
        clickInRow(R.id.my_follow_rv, 0, R.id.item_my_follow_iv_status);
        await(() -> rows(R.id.my_follow_rv) == 0);
        // Once empty, the list shows its empty-state text.
        assertTrue(texts(view(R.id.my_follow_rv)).contains("Nothing here yet"));
        assertFalse(follows(1001, 1002));
        activity = menu;
        await(() -> text(R.id.main_my_focus_tv).equals("0"));
    }

    @Test
    public void theFollowListIsPaged() throws Exception {
        // Twelve added follows plus the existing one give 13: ten rows on the first page, three
        // after loading more.
        addUsersFollowedBy(1001, 12);
        openMyTab("13800000001", "lina1234");
        assertEquals("13", text(R.id.main_my_focus_tv));
        click(R.id.main_my_focus);
        awaitScreen(MyFollowActivity.class);
        await(() -> rows(R.id.my_follow_rv) == 10);
        loadMore(R.id.my_follow_sl);
        await(() -> rows(R.id.my_follow_rv) == 13);
        // The existing follow comes last, at index 12, after all twelve added users.
        assertTrue(texts(row(R.id.my_follow_rv, 12)).contains("Marco"));
    }

    @Test
    public void theFansListIsPaged() throws Exception {
        // Eleven added fans plus the two existing give 13, split 10 and 3 over two pages.
        addUsersFollowing(1001, 11);
        openMyTab("13800000001", "lina1234");
        click(R.id.main_my_fans);
        awaitScreen(MyFansActivity.class);
        await(() -> rows(R.id.my_fans_rv) == 10);
        loadMore(R.id.my_fans_sl);
        await(() -> rows(R.id.my_fans_rv) == 13);
        // A fan on the first page is followed back: that row changes and the list keeps both pages.
        clickInRow(R.id.my_fans_rv, 0, R.id.item_my_fans_tv_follow);
        await(() -> !((TextView) row(R.id.my_fans_rv, 0).findViewById(R.id.item_my_fans_tv_follow)).isEnabled());
        // Still 13 rows after the follow-back, so both pages stay in the list.
        assertEquals(13, rows(R.id.my_fans_rv));
    }

    @Test
    public void myDynamicsAreLikedAndDeleted() throws Exception {
        openMyTab("13800000001", "lina1234");
        // The count covers both of the user's posts.
        assertEquals("2", text(R.id.main_my_release_tv));
        click(R.id.main_my_release);
        awaitScreen(MyDynamicActivity.class);
        await(() -> rows(R.id.my_dynamic_rv) == 2);
        // Newest first: 2004 (no likes), then 2002.
        assertTrue(texts(row(R.id.my_dynamic_rv, 0)).contains("book the train"));
        clickInRow(R.id.my_dynamic_rv, 0, R.id.item_my_dynamic_zanBtn);
        await(() -> ((TextView) row(R.id.my_dynamic_rv, 0).findViewById(R.id.item_my_dynamic_zanNum)).getText().toString().equals("1"));
        assertTrue(likes(2004).toString().contains("1001"));
        // Row 1 is post 2002.
        clickInRow(R.id.my_dynamic_rv, 1, R.id.item_my_dynamic_deleteBtn);
        await(() -> rows(R.id.my_dynamic_rv) == 1);
        synchronized (server) {
            // find returns null once the post is gone from the server.
            assertEquals(null, server.find("dynamics", "dynamic_id", 2002));
        }
        activity = menu;
        await(() -> text(R.id.main_my_release_tv).equals("1"));
    }

    @Test
    public void myDynamicsArePaged() throws Exception {
        // Ten copies of the post at index 1 are added with ids 2100 to 2109; the list then counts
        // 12, so the copies count as posts of user 1001.
        synchronized (server) {
            JSONArray dynamics = server.array("dynamics");
            for (int i = 0; i < 10; i++) {
                // i % 9 + 1 keeps the day a single digit from 1 to 9 so the string stays well
                // formed; i = 9 wraps back to day 1.
                dynamics.put(new JSONObject(dynamics.getJSONObject(1).toString()).put("dynamic_id", 2100 + i)
                        .put("dynamic_cont", "Extra post " + i).put("dynamic_time", "2024-04-0" + (i % 9 + 1) + " 10:00"));
            }
        }
        openMyTab("13800000001", "lina1234");
        click(R.id.main_my_release);
        awaitScreen(MyDynamicActivity.class);
        // Ten rows on the first page, the remaining two after loading more.
        await(() -> rows(R.id.my_dynamic_rv) == 10);
        loadMore(R.id.my_dynamic_sl);
        await(() -> rows(R.id.my_dynamic_rv) == 12);
        // A like on a first-page row shows on that row (the copies have one like), and the list keeps both pages.
        clickInRow(R.id.my_dynamic_rv, 0, R.id.item_my_dynamic_zanBtn);
        // Row 0 is one of the copies, so a like takes its count from 1 to 2.
        await(() -> ((TextView) row(R.id.my_dynamic_rv, 0).findViewById(R.id.item_my_dynamic_zanNum)).getText().toString().equals("2"));
        assertEquals(12, rows(R.id.my_dynamic_rv));
    }

    /**
     * True when some follow entry has userId as the follower and followId as the one followed.
     */
    private static boolean follows(int userId, int followId) throws Exception {
        synchronized (server) {
            JSONArray follows = server.array("follows");
            for (int i = 0; i < follows.length(); i++) {
                JSONObject follow = follows.getJSONObject(i);
                if (follow.getInt("user_id") == userId && follow.getInt("follow_id") == followId) {
                    return true;
                }
            }
            return false;
        }
    }

    private static JSONArray likes(int dynamicId) throws Exception {
        synchronized (server) {
            // The post must exist: find returns null for a missing id, and getJSONArray on that
            // would throw.
            return server.find("dynamics", "dynamic_id", dynamicId).getJSONArray("likes");
        }
    }

    /** Adds count users whom userId follows. */
    private static void addUsersFollowedBy(int userId, int count) throws Exception {
        addUsers(userId, count, true);
    }

    /** Adds count users who follow userId. */
    private static void addUsersFollowing(int userId, int count) throws Exception {
        addUsers(userId, count, false);
    }

    /**
     * followedByUser picks the direction: true adds follows from userId to each new user, false
     * from each new user to userId.
     */
    private static void addUsers(int userId, int count, boolean followedByUser) throws Exception {
        synchronized (server) {
            for (int i = 0; i < count; i++) {
                // New ids run from 5000 up, e.g. count 12 gives 5000 to 5011.
                int id = 5000 + i;
                // Each new user is a copy of user 1004 with its own id, mobile and nickname.
                JSONObject user = new JSONObject(server.user(1004).toString()).put("user_id", id)
                        .put("mobile", "1390000" + String.format("%04d", i)).put("nickname", "Extra " + i);
                server.array("users").put(user);
                // All added follows share one fixed time.
                server.array("follows").put(followedByUser
                        ? new JSONObject().put("user_id", userId).put("follow_id", id).put("time", "2023-01-01 10:00")
                        : new JSONObject().put("user_id", id).put("follow_id", userId).put("time", "2023-01-01 10:00"));
            }
        }
    }
}
