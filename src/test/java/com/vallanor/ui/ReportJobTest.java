/*
 * Reports a dynamic or a user and checks the report record that the test server stores. Both paths
 * reach ReportActivity, where chooseAndSubmit waits for the reasons to load, picks one by its
 * text, types the optional words and submits. lastReport then reads the last entry of the server's
 * reports array under its lock. The report_type tells what was reported: 1 for the dynamic 2003,
 * and 2 for the user YUKI_ID. The last test opens a second ReportActivity from a copy of the first
 * one's intent to send the same report again.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallanor.R;
import com.vallanor.ui.activity.ReportActivity;
import com.vallanor.ui.activity.ReportSuccessActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.activity.UserMoreActivity;
import com.vallanor.ui.fragment.DynamicFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Reporting from the square's "more" popup (a dynamic) and from a user's "more" screen (the user), with a reason
 * (ReportActivity → ReportSuccessActivity); the popup's other item opens the author's block screen.
 */
public class ReportJobTest extends SquareScreenTest {

    /**
     * The submit button is checked as enabled right after the reason's row is clicked, before any
     * words are typed.
     */
    private ReportActivity chooseAndSubmit(String reason, String words) {
        ReportActivity report = awaitScreen(ReportActivity.class);
        await(() -> report.reportItems != null);
        clickIn(row(report.reportRv, reason), R.id.item_report_rl);
        assertTrue(report.reportCommit.isEnabled());
        type(R.id.report_reason_edt, words);
        click(R.id.report_commit);
        return report;
    }

    private static JSONObject lastReport() throws Exception {
        synchronized (server) {
            JSONArray reports = server.array("reports");
            // Returns null when no report is stored; otherwise it returns the array's last
            // element.
            return reports.length() == 0 ? null : reports.getJSONObject(reports.length() - 1);
        }
    }

    @Test
    public void aDynamicReportedFromTheSquaresPopupLeavesTheList() throws Exception {
        openSquare();
        DynamicFragment square = page(0);
        clickIn(row(square.squareDynamicRv, "Sketch of the day"), R.id.layout_dynamic_list_more);
        clickPopupItem("Report");
        chooseAndSubmit("Spam or advertising", "Copied from another site");
        awaitScreen(ReportSuccessActivity.class);
        JSONObject report = lastReport();
        assertEquals(2003, report.getInt("report_id"));
        assertEquals(1, report.getInt("report_type"));
        assertEquals("Spam or advertising", report.getString("title"));
        assertEquals("Copied from another site", report.getString("reason"));
        // The reported dynamic leaves the square's list, which drops from five rows to four.
        assertFalse(listed(square), listed(square).contains("Sketch of the day"));
        assertEquals(4, rows(square));
    }

    @Test
    public void aUserReportedFromTheirMoreScreen() throws Exception {
        openSquare();
        clickIn(row(page(0).squareDynamicRv, "Sketch of the day"), R.id.item_dynamic_userIcon);
        UserDetailActivity page = awaitScreen(UserDetailActivity.class);
        await(() -> page.userBean != null);
        click(R.id.user_detail_menu);
        awaitScreen(UserMoreActivity.class);
        click(R.id.user_more_report);
        ReportActivity report = chooseAndSubmit("Harassment or abuse", "");
        awaitScreen(ReportSuccessActivity.class);
        // The report screen has finished once the success screen shows.
        assertTrue(report.isFinishing());
        JSONObject sent = lastReport();
        assertEquals(YUKI_ID, sent.getInt("report_id"));
        assertEquals(2, sent.getInt("report_type"));
        assertEquals("Harassment or abuse", sent.getString("title"));
    }

    @Test
    public void thePopupsBlockItemOpensTheAuthorsBlockScreen() {
        openSquare();
        clickIn(row(page(0).squareDynamicRv, "Sketch of the day"), R.id.layout_dynamic_list_more);
        clickPopupItem("Block");
        UserMoreActivity more = awaitScreen(UserMoreActivity.class);
        // The block item opens the more screen for YUKI_ID, the author of "Sketch of the day".
        assertEquals(YUKI_ID, more.userId);
    }

    @Test
    public void aSecondReportOfTheSameDynamicIsRefusedWithTheServersWord() throws Exception {
        openSquare();
        DynamicFragment square = page(0);
        clickIn(row(square.squareDynamicRv, "Sketch of the day"), R.id.layout_dynamic_list_more);
        clickPopupItem("Report");
        ReportActivity first = chooseAndSubmit("Fraud", "");
        awaitScreen(ReportSuccessActivity.class);
        // Again, straight from the report screen for the same post.
        android.content.Intent again = new android.content.Intent(first.getIntent());
        launch(ReportActivity.class, again);
        ReportActivity second = (ReportActivity) activity;
        await(() -> second.reportItems != null);
        clickIn(row(second.reportRv, "Fraud"), R.id.item_report_rl);
        click(R.id.report_commit);
        await(() -> toast().contains("already reported"));
        // The server's refusal shows as a toast, and the report screen stays open.
        assertFalse(second.isFinishing());
    }
}
