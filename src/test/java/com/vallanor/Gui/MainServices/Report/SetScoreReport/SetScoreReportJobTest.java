package com.vallanor.Gui.MainServices.Report.SetScoreReport;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The set-score report of the last day, from the server's set-score records, optionally of one player. */
public class SetScoreReportJobTest extends EpayScreenTest {
    /** Adds a set-score record as Transactions.apply writes it, made minutes ago. */
    private static void setScore(String id, String guid, String player, double score, int minutesAgo) throws Exception {
        // The time is written as local time with no zone. The long literal makes the product a
        // long, so 30 minutes becomes 1,800,000 ms back without int overflow.
        String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        // Changes to the server's state hold its lock, as every other state edit in these tests
        // does.
        synchronized (server) {
            server.state().getJSONArray("set_scores").put(new JSONObject().put("id", id).put("guid", guid)
                    .put("membership", "M1001").put("phone", "0123456789").put("player_id", player)
                    .put("vendor", "Dragon Reels").put("status", "success").put("creation_date", created).put("score", score));
        }
    }

    private RecyclerView rows() {
        return view(R.id.reportBodyPanel);
    }

    @Test
    public void reportShowsTheShopsSetScoresOfTheLastDayAndFiltersByPlayer() throws Exception {
        setScore("T1", "5f1c2a40-0001-4a8e-9b1e-000000000001", "5001", 75.0, 30);
        setScore("T2", "5f1c2a40-0001-4a8e-9b1e-000000000001", "5003", -15.5, 10);
        setScore("T3", "5f1c2a40-0002-4a8e-9b1e-000000000002", "6001", 40.0, 5);
        launchAndLogin("shop1", "pass123");
        click(R.id.reportSection);

        // The seeded records of March are older than a day, and T3 is another shop's.
        await(() -> rows().isShown() && rows().getAdapter() != null && rows().getAdapter().getItemCount() == 2);
        // The newest row comes first: T2 (10 minutes ago) comes before T1 (30 minutes ago), and
        // its score of -15.5 is shown with two decimals.
        String newest = texts(rows().getChildAt(0));
        assertTrue(newest, newest.contains("5003") && newest.contains("-15.50") && newest.contains("0123456789"));
        assertTrue(texts(rows().getChildAt(1)).contains("5001"));

        // Filtering on player 5001 leaves only T1, whose positive score is shown with an explicit
        // plus sign.
        type(R.id.playerIdSearchTxt, "5001");
        click(R.id.setScoreReportFilterBtn);
        await(() -> rows().getAdapter().getItemCount() == 1);
        assertTrue(texts(rows().getChildAt(0)).contains("+75.00"));
    }

    @Test
    public void setScoresOlderThanADayShowNoRecord() {
        launchAndLogin("shop1", "pass123");
        click(R.id.reportSection);
        // Waiting for the report call's 200 first means the empty-state check is made only after
        // the answer has arrived.
        await(() -> server.log().contains("POST /Report/GetSetScoreReport -> 200"));
        await(() -> view(R.id.noRecordTxt).isShown());
    }
}
