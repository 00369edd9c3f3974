/*
 * Logs in as agentshop, opens the commission report, picks the start and end days through the date
 * dialogs and presses the filter. The tests check the first page of 10 rows, the next page of 2
 * loaded on scrolling to the end, a row's detail screen, a page refused with 403 being asked for
 * again, a day range with no records, and a plain shop without the report section. setRegion
 * changes the shop's region and type on the server, which decides whether the report call is
 * refused.
 */
package com.vallanor.Gui.MainServices.Report.CommisionReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Test;

/** The commission report of a region agent for a date range, paged, and a row's rollover withdrawals. */
public class CommissionReportJobTest extends EpayScreenTest {
    /** Picks a date on a date field through its date dialog, as a user does (month from 1). */
    private void pickDate(int fieldId, int year, int month, int day) {
        click(fieldId);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months start at 0, so month 3 is passed as 2.
        picker.updateDate(year, month - 1, day);
        // The positive button writes the picked date into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void openReport(int startDay, int endDay) {
        launchAndLogin("agentshop", "agent123");
        click(R.id.commReportSection);
        // Waits for the screen's first load to settle on the no-record text before the dates are
        // changed.
        await(() -> activity.findViewById(R.id.commReportFilterBtn) != null && view(R.id.noRecordTxt).isShown());
        pickDate(R.id.startDateTxt, 2026, 3, startDay);
        pickDate(R.id.endDateTxt, 2026, 3, endDay);
        click(R.id.commReportFilterBtn);
    }

    private RecyclerView rows() {
        return view(R.id.reportBodyPanel);
    }

    @Test
    public void reportOfTheMonthIsPagedAndARowOpensItsWithdrawals() {
        openReport(1, 31);
        // 10 rows is the first page.
        await(() -> rows().isShown() && rows().getAdapter() != null && rows().getAdapter().getItemCount() == 10);
        // Newest first: the rollover of 24 March.
        String first = texts(rows().getChildAt(0));
        assertTrue(first, first.contains("dr6012") && first.contains("+210.00") && first.contains("1050.00")
                && first.contains("24/03/2026 10:15:00"));
        // The report was fetched through the server, not taken from anything cached.
        assertTrue(server.log().contains("POST /Report/GetAgentCommissionReport -> 200"));

        // Scrolling to the last row asks for page 2, which brings the two oldest.
        rows().scrollToPosition(9);
        // 10 + 2 = 12 once page 2 is appended.
        await(() -> rows().getAdapter().getItemCount() == 12);

        rows().scrollToPosition(0);
        idle();
        rows().getChildAt(0).performClick();
        await(() -> activity.findViewById(R.id.formulaText) != null);
        RecyclerView details = view(R.id.reportBodyPanel);
        // The first row has one rollover withdrawal, whose commission is 50.0 × 2.00% = 1.00.
        assertEquals(1, details.getAdapter().getItemCount());
        String detail = texts(details.getChildAt(0));
        assertTrue(detail, detail.contains("dr6012") && detail.contains("50.0 \u00D7 2.00%") && detail.contains("1.00"));
    }

    @Test
    public void aRefusedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        openReport(1, 31);
        await(() -> rows().isShown() && rows().getAdapter() != null && rows().getAdapter().getItemCount() == 10);
        // With the region set to central the server refuses the next page.
        setRegion("central");
        rows().scrollToPosition(9);
        await(() -> server.log().contains("POST /Report/GetAgentCommissionReport -> 403"));
        // The loading row goes, and the next scroll to the end asks for page 2 again.
        await(() -> rows().getAdapter().getItemCount() == 10);
        // An error dialog, if one is showing, would cover the list for the next steps.
        if (dialog() != null) {
            dialog().dismiss();
        }
        // Restores the agent region so the retry is served.
        setRegion("agent");
        rows().scrollToPosition(0);
        idle();
        // Leaving the end and coming back to it is what triggers the next page request.
        rows().scrollToPosition(9);
        await(() -> rows().getAdapter().getItemCount() == 12);
    }

    private static void setRegion(String region) throws Exception {
        synchronized (server) {
            // The shop record is changed under the server's lock, as the thread answering requests
            // uses the same state.
            server.find("shops", "username", "agentshop").put("region", region).put("shoptype", region);
        }
    }

    @Test
    public void datesOutsideTheRecordsShowNoRecord() {
        openReport(25, 31);
        // Two answered calls, from opening the screen and from filtering; only after the second is
        // the result on screen.
        await(() -> server.log().stream().filter(line -> line.equals("POST /Report/GetAgentCommissionReport -> 200")).count() == 2);
        idle();
        assertTrue(view(R.id.noRecordTxt).isShown());
        assertFalse(rows().isShown());
    }

    @Test
    public void aShopThatIsNoRegionAgentHasNoCommissionReport() {
        launchAndLogin("shop1", "pass123");
        assertFalse(view(R.id.commReportSection).isShown());
    }
}
