/*
 * Logs in as shop1, opens the credit-limit log through the pending button of the page header,
 * picks a start day and an end day of the chosen months and a request type, then filters. Clicking
 * a row opens a dialog with the amount: OK asks a second time and then approves, Cancel rejects.
 * After each answer the tests read the request's status and the shop's limit from the server and
 * wait for the screen to reload the log, and a third test checks that only the requests of the
 * chosen dates and type are listed.
 */
package com.vallanor.Gui.MainServices.Report.CreditLimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

/** The shop's credit-limit requests: the log for dates and a type, and approving or rejecting a pending one. */
public class CreditLimitJobTest extends EpayScreenTest {
    /**
     * Positions in the type spinner: all, pending and approved.
     */
    private static final int ALL = 0, PENDING = 1, APPROVED = 2;

    private void pickDate(int fieldId, int year, int month, int day) {
        click(fieldId);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Logs in as shop1, opens the log by the pending button of the page header and filters it. */
    private void openLog(int type, int startMonth, int endMonth) {
        launchAndLogin("shop1", "pass123");
        await(() -> view(R.id.pendingApproval).isShown());
        click(R.id.pendingApproval);
        await(() -> activity.findViewById(R.id.creditLimitFilterBtn) != null && view(R.id.noRecordTxt).isShown());
        pickDate(R.id.startDateTxt, 2026, startMonth, 1);
        // Each range runs from day 1 of the start month to day 28 of the end month.
        pickDate(R.id.endDateTxt, 2026, endMonth, 28);
        ((Spinner) view(R.id.reportTypeSpinner)).setSelection(type);
        idle();
        click(R.id.creditLimitFilterBtn);
    }

    private RecyclerView rows() {
        return view(R.id.reportBodyPanel);
    }

    private void awaitRows(int count) {
        await(() -> rows().isShown() && rows().getAdapter().getItemCount() == count);
    }

    private static JSONObject request(int id) throws Exception {
        // The server's state is read under its lock, as its request thread may be changing it.
        synchronized (server) {
            return server.find("limit_requests", "id", String.valueOf(id));
        }
    }

    private static double shopLimit() throws Exception {
        synchronized (server) {
            return server.find("shops", "username", "shop1").getDouble("credit_limit");
        }
    }

    @Test
    public void approvingThePendingRequestSetsTheShopsLimit() throws Exception {
        openLog(PENDING, 3, 4);
        awaitRows(1);
        // The single pending request asks for 6500.00.
        assertTrue(texts(rows().getChildAt(0)).contains("+6500.00"));

        rows().getChildAt(0).performClick();
        idle();
        assertTrue(dialogTexts().contains("6500.0"));
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        // Approving asks a second time.
        assertTrue(dialogTexts().contains(activity.getString(R.string.res_yes_i_confirm)));
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();

        await(() -> server.log().contains("POST /Shop/ApproveOrRejectSetShopLimitRequest -> 200"));
        // After approval the pending button hides and the header shows the new limit.
        await(() -> !view(R.id.pendingApproval).isShown() && text(R.id.epayPointTxt).contains("6500"));
        assertEquals(6500.0, shopLimit(), 0.001);
        // Status 1 marks request 704 as approved.
        assertEquals(1, request(704).getInt("status"));
        // The log is read again: no pending request is left.
        await(() -> view(R.id.noRecordTxt).isShown());
    }

    @Test
    public void rejectingThePendingRequestKeepsTheShopsLimit() throws Exception {
        openLog(ALL, 3, 4);
        // With all types there are three rows, and the pending one is the first.
        awaitRows(3);
        rows().getChildAt(0).performClick();
        idle();
        dialog().findViewById(R.id.popupDialogCancelBtn).performClick();

        await(() -> server.log().contains("POST /Shop/ApproveOrRejectSetShopLimitRequest -> 200"));
        await(() -> texts(rows()).contains("Rejected") && !texts(rows()).contains("Pending"));
        // Status 2 marks the rejection, and the limit stays at its starting 5000.
        assertEquals(2, request(704).getInt("status"));
        assertEquals(5000.0, shopLimit(), 0.001);
    }

    @Test
    public void theLogShowsOnlyTheRequestsOfTheDatesAndType() {
        openLog(APPROVED, 3, 3);
        awaitRows(1);
        String row = texts(rows().getChildAt(0));
        // Only the approved request of month 3 is left by the type filter.
        assertTrue(row, row.contains("Approved") && row.contains("02/03/2026 09:00:00"));

        ((Spinner) view(R.id.reportTypeSpinner)).setSelection(ALL);
        idle();
        // Filtering again with all types keeps the same months.
        click(R.id.creditLimitFilterBtn);
        // March holds shop1's approved and rejected requests; the pending one is of April and 705 is another shop's.
        awaitRows(2);
        assertFalse(texts(rows()).contains("Pending"));
    }
}
