package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.vallanor.R;
import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.fragment.DynamicFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import common.app.event.BusEvent;

/**
 * The square (MainSquareFragment → four DynamicFragment pages) from the splash screen, signed in: its lists,
 * pull to refresh, load more, the keyword reload and likes from the list.
 */
public class SquareJobTest extends SquareScreenTest {

    @Test
    public void theFourTabsShowTheirListsFromTheServer() {
        MenuActivity menu = openSquare();
        DynamicFragment recommended = page(0);
        // Recommended (type 5): the public posts of the others and Lina's own, most liked first; her private
        // note (2004) is not on the square.
        String shown = listed(recommended);
        assertTrue(shown, shown.contains("First sunny climb"));
        assertTrue(shown, shown.contains("Marco"));
        assertFalse(shown, shown.contains("book the train"));
        assertEquals(5, rows(recommended));

        TabLayout tabs = square(menu).mainSquareTab;
        // Latest (type 1): newest first.
        tabs.getTabAt(1).select();
        await(() -> page(1) != null && rows(page(1)) == 5);
        assertTrue(listed(page(1)), listed(page(1)).startsWith("Tom: Hello everyone"));
        // Nearby (type 2): nearest first, Lina's own post (0 km) on top, Tom's from Shanghai last.
        tabs.getTabAt(2).select();
        await(() -> page(2) != null && rows(page(2)) == 5);
        assertTrue(listed(page(2)), listed(page(2)).startsWith("Lina: "));
        assertTrue(listed(page(2)), listed(page(2)).endsWith("Tom: Hello everyone, new here from Shanghai. | "));
        // The "following" tab (type 4) holds only the posts of those Lina follows: Marco's.
        tabs.getTabAt(3).select();
        await(() -> page(3) != null && page(3).adapter != null);
        frames(5);
        assertEquals(2, rows(page(3)));
        String following = listed(page(3));
        assertTrue(following, following.contains("hike in Xiangshan"));
        assertFalse(following, following.contains("cat next door"));
        assertTrue(server.log().toString(), server.log().contains("POST /api/dynamic/list -> 200"));
    }

    @Test
    public void pullToRefreshShowsNewPostsAndLoadMoreTheNextPage() throws Exception {
        openSquare();
        DynamicFragment latest = page(0);
        // Twelve more posts on the server: page 1 holds ten, the rest come with load more.
        for (int i = 0; i < 12; i++) {
            addDynamic(3000 + i, YUKI_ID, "Extra post number " + i);
        }
        latest.squareDynamicSl.autoRefresh();
        await(() -> rows(latest) == 10);
        frames(150);
        assertTrue(listed(latest), listed(latest).contains("Extra post"));

        latest.squareDynamicSl.autoLoadMore();
        await(() -> rows(latest) == 17);
        assertEquals(2, latest.page);
        frames(100);
        // Page 2 says there is no more: a further load more asks nothing.
        int calls = server.log().size();
        latest.squareDynamicSl.autoLoadMore();
        frames(100);
        assertEquals(17, rows(latest));
        assertEquals(calls, server.log().size());
    }

    @Test
    public void theKeywordReloadShowsOnlyMatchingPosts() {
        openSquare();
        DynamicFragment recommended = page(0);
        // The code passes a keyword with the square's refresh event (code 3).
        EventBus.getDefault().post(new BusEvent(3, "coffee"));
        await(() -> rows(recommended) == 1);
        assertTrue(listed(recommended), listed(recommended).contains("tiny coffee place"));
        // No keyword: the whole list again.
        EventBus.getDefault().post(new BusEvent(3));
        await(() -> rows(recommended) == 5);
    }

    @Test
    public void likeAndUnlikeFromTheListChangeTheCountOnTheServer() throws Exception {
        openSquare();
        DynamicFragment recommended = page(0);
        View row = row(recommended.squareDynamicRv, "Sketch of the day");
        assertEquals("0", textIn(row, R.id.item_dynamic_zanNum));
        clickIn(row, R.id.item_dynamic_zanBtn);
        await(() -> "[1001]".equals(likesQuietly(2003)));
        await(() -> "1".equals(textIn(row(recommended.squareDynamicRv, "Sketch of the day"), R.id.item_dynamic_zanNum)));

        clickIn(row(recommended.squareDynamicRv, "Sketch of the day"), R.id.item_dynamic_zanBtn);
        await(() -> "[]".equals(likesQuietly(2003)));
        await(() -> "0".equals(textIn(row(recommended.squareDynamicRv, "Sketch of the day"), R.id.item_dynamic_zanNum)));
    }

    @Test
    public void anExpiredLoginShowsTheServersWordInsteadOfAList() throws Exception {
        signIn(LINA, "lina1234");
        synchronized (server) {
            server.state().put("tokens", new org.json.JSONObject());
        }
        launch(com.vallanor.ui.activity.WelComeActivity.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        awaitScreen(MenuActivity.class);
        awaitDialog("Your login has expired");
        assertEquals(0, rows(page(0)));
        assertTrue(server.log().contains("POST /api/dynamic/list -> 401"));
    }

    protected static String likesQuietly(int dynamicId) {
        try {
            return likes(dynamicId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
