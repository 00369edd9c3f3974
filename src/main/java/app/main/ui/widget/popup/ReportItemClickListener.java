package app.main.ui.widget.popup;

import com.vallanor.adapter.recview.ReportRecViewAdapter;
import com.vallanor.ui.widget.popup.SharePopupWindow;

/**
 * Row listener of the popup's report grid (ReportRecViewAdapter): a tap runs the popup's action
 * for the row (block or report) and then dismisses the popup,
 * both reached through the public field.
 */
public class ReportItemClickListener implements ReportRecViewAdapter.OnReportListener {
    public final SharePopupWindow popup;

    public ReportItemClickListener(SharePopupWindow popup) {
        this.popup = popup;
    }
}
