package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallanor.R;
import com.vallanor.ui.activity.MyDynamicActivity;

import org.junit.Test;

/**
 * Deleting one's own dynamic from "my dynamics" (the my tab → my posts): gone on the server, in the list and
 * from the square.
 */
public class DeleteDynamicJobTest extends SquareScreenTest {

    private MyDynamicActivity openMyDynamics() {
        openSquare();
        click(R.id.menu_tab_my);
        await(() -> activity.findViewById(R.id.main_my_release) != null && activity.findViewById(R.id.main_my_release).isShown());
        click(R.id.main_my_release);
        MyDynamicActivity mine = awaitScreen(MyDynamicActivity.class);
        await(() -> mine.myDynamicAdapter != null && mine.myDynamicAdapter.getItemCount() > 0);
        return mine;
    }

    @Test
    public void deletingMyPublicPostRemovesItHereOnTheServerAndFromTheSquare() throws Exception {
        MyDynamicActivity mine = openMyDynamics();
        // Both of Lina's posts, the private one too.
        assertEquals(2, mine.myDynamicAdapter.getItemCount());
        assertTrue(listed(firstPage).contains("tiny coffee place"));

        clickIn(row(mine.myDynamicRv, "tiny coffee place"), R.id.item_my_dynamic_deleteBtn);
        await(() -> mine.myDynamicAdapter.getItemCount() == 1);
        assertNull(dynamic(2002));
        assertFalse(texts(mine.getWindow().getDecorView()).contains("tiny coffee place"));
        assertFalse(listed(firstPage), listed(firstPage).contains("tiny coffee place"));
        // The private note stays.
        assertTrue(dynamic(2004) != null);
    }
}
