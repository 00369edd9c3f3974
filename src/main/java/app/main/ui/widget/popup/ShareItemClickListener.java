package app.main.ui.widget.popup;

import com.vallanor.adapter.recview.ShareRecViewAdapter;
import com.vallanor.ui.widget.popup.SharePopupWindow;

/**
 * Row listener of the popup's share grid (ShareRecViewAdapter): a tap runs the popup's action
 * for the row (share to a friend or to moments) and then dismisses the popup,
 * both reached through the public field.
 */
public class ShareItemClickListener implements ShareRecViewAdapter.OnShareListener {
    public final SharePopupWindow popup;

    public ShareItemClickListener(SharePopupWindow popup) {
        this.popup = popup;
    }
}
