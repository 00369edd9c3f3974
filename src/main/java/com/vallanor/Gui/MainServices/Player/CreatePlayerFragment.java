/*
 * Lets the user pick a game vendor and an optional starting score, confirm, and create a player
 * account through the API server. Results come back asynchronously: onStart registers with
 * ApiObservable and queues a vendor query on the worker thread. update() moves each event onto the
 * UI thread, where a vendor list fills the spinner and a created player opens a success dialog
 * that can print a receipt or share the account details. The spinner listener writes the selected
 * vendor id and name, and the confirmation, creation, receipt and share code all read them later.
 * The parent fragment handles exceptions, keyboard hiding, navigation and the shop limit refresh.
 */
package com.vallanor.Gui.MainServices.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Vendor;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This fragment handles player creation functionalities in the system.
 */
public class CreatePlayerFragment extends Fragment implements Observer, IPanel, IFragment {

    /** Fragment root View component. */
    private View _view;

    /** Pop up dialog to be used in this fragment. */
    private CustomPopupDialog _popupDialog;

    /** Worker thread to be used in this fragment. */
    private WorkerThread _worker = new WorkerThread("worker");

    /** Reference to setting menu fragment. */
    private BaseSettingMenuFragment _parentFragment;

    /** Create account button. */
    private Button _registerPlayerBtn;

    /** Amount input text control. */
    private EditText _amountInput;

    /** Game vendor spinner component. */
    private Spinner _vendorSpinner;

    /** Link btn to access player creation history fragment. */
    private ImageButton _playerCreationHistoryBtn;

    /** Vendor name to identity label. */
    private ArrayList<String> vendorLabel = new ArrayList<String>();

    /** Vendor id to identity value. */
    private ArrayList<String> vendorValue = new ArrayList<String>();

    /** Keep the user selected vendor name. */
    private String _selectedVendorName = null;

    /** Keep the user selected vendor id. */
    private String _selectedVendorId = null;

    /**
     * Public no-argument form, which the fragment manager needs to re-create the fragment. It
     * leaves _parentFragment null; onCreateView then takes it from the hosting
     * BaseSettingMenuFragment.
     */
    public CreatePlayerFragment() {
        super();
    }

    /**
     * Keeps the given parent, and onCreateView then leaves it in place rather than taking the
     * hosting fragment.
     */
    public CreatePlayerFragment(BaseSettingMenuFragment parentFragment) {
        super();
        this._parentFragment = parentFragment;
    }

    /**
     * Create view for player creation layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        this._view = inflater.inflate(R.layout.create_player_layout, container, false);

        // The handlers below call _parentFragment with no null check, so this fragment needs
        // either the constructor argument or a BaseSettingMenuFragment as its host.
        if (this._parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            this._parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // These ids must exist in create_player_layout, since every listener below is attached to
        // the views found here.
        this._vendorSpinner = (Spinner) this._view.findViewById(R.id.vendorSpinner);
        this._registerPlayerBtn = (Button) this._view.findViewById(R.id.registerPlayerBtn);
        this._amountInput = (EditText) this._view.findViewById(R.id.amountInputTxt);
        this._playerCreationHistoryBtn = (ImageButton) this._view.findViewById(R.id.playerCreationHistoryBtn);

        // event handler for spinner item clicking event
        this._vendorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // position is the adapter position. It indexes vendorValue correctly only because update()
            // fills vendorLabel and vendorValue in the same loop. Until a vendor list arrives
            // nothing is selected, so both selected fields stay null.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _selectedVendorId = vendorValue.get(position);
                _selectedVendorName = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Does nothing, so the previously selected vendor id and name stay in effect.
                return;
            }
        });

        // event handler for create player btn clicking event
        this._registerPlayerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View create) {
                // The amount is kept as raw text and never parsed here; an empty field is passed
                // on to the API as an empty string.
                final String amount = _amountInput.getText().toString();

                // Each click builds a new dialog and replaces the field; onPlayerCreatedSuccess
                // later replaces it again.
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                _popupDialog.setTitle(getString(R.string.res_create_player));
                // The score suffix is added only when the input is non-empty. For example, input
                // 50 gives the formatted confirmation text followed by " with score 50", and an
                // empty input adds nothing.
                _popupDialog.setContent(getString(
                    R.string.res_create_player_confirmation, _selectedVendorName) +
                        (_amountInput.getText().toString().isEmpty() ? "" : " with score " + amount));

                // On OK the work is queued and the dialog is dismissed at once; the outcome
                // arrives later as a CREATE_PLAYER event in update().
                _popupDialog.setupOkEventHandler(
                    new View.OnClickListener() {
                        public void onClick(View dialog) {
                            // The outer task only queues an inner task on the same worker, and the
                            // API call runs in that inner task.
                            _worker.invokeLater(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            _worker.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // _selectedVendorId is read when the inner task
                                                        // runs, while amount was fixed as a final local when
                                                        // the button was clicked.
                                                        ApiServerEngine.getInstance().createPlayerWithInitialTopUp(
                                                                _selectedVendorId, amount);
                                                    } catch (Exception e) {
                                                        // The exception is passed to the parent from the
                                                        // worker thread, not from the UI thread.
                                                        _parentFragment.handleException(e);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            _parentFragment.handleException(e);
                                        }
                                    }
                                });

                            _popupDialog.dismiss();
                        }
                    });

                // hide keyboard if the editText is opened
                _parentFragment.hideKeyboard(create);

                // The dialog is shown only after the keyboard has been hidden.
                _popupDialog.show();
            }
        });

        // hide keyboard when the editText focus is out
        this._amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    // Runs only when the field loses focus; gaining focus leaves the keyboard
                    // alone.
                    _parentFragment.hideKeyboard(view);
                }
            }
        });

        // button for player creation history fragment
        this._playerCreationHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _parentFragment.showFragment(SettingMenuFragmentEnum.PLAYER_CREATION_HISTORY_FRAGMENT, true);
            }
        });

        return this._view;
    }

    /**
     * Redirect to success dialog when the player has been successfully created.
     *
     * @param player the created player
     */
    private void onPlayerCreatedSuccess(final Player player) {
        // Called from update() on the UI thread, so building and showing the dialog here touches
        // views on the right thread.
        this._popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);

        this._popupDialog.setTitle(getString(R.string.res_create_player_successfully_title));
        // The dialog masks the password with asterisks. A credit line is added only for a positive
        // score: a score of 100 appends "\nCredit: 100", and a score of 0 appends nothing.
        this._popupDialog.setContent(getString(R.string.res_create_player_successfully_description,
                    this._selectedVendorName, player.getUsername(), "******") +
                (player.getScore() > 0 ? "\nCredit: " + player.getScore() : ""));

        // The second call wins, so the cancel button ends up visible with the close label.
        this._popupDialog.setCancelButtonVisibility(View.GONE);
        this._popupDialog.setCancelButtonVisibility(View.VISIBLE);
        this._popupDialog.setCancelButtonText(getString(R.string.res_close));

        // The confirm button becomes the print action, and its handler prints without closing the
        // dialog.
        this._popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        this._popupDialog.setupOkEventHandler(
            new View.OnClickListener() {
                public void onClick(View print) {
                    _worker.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Built on the worker thread. A score that is not positive is
                                // written as 0 with an empty label; a positive score is written
                                // with "Credit". Unlike the dialog, the receipt carries the real
                                // password.
                                TransactionReceipt receipt =
                                        new TransactionReceipt(
                                                player.getUsername(),
                                                player.getScore() > 0 ? player.getScore() : 0,
                                                _selectedVendorName,
                                                player.getScore() > 0 ? "Credit" : "",
                                                "",
                                                player.getPassword(),
                                                player.getAndroidUrl(),
                                                player.getIosUrl(),
                                                false
                                        );

                                try {
                                    // Printer failures go to the parent handler, and the success
                                    // dialog stays as it was.
                                    AbstractPrinter.getInstance().print(receipt, getContext());
                                } catch (Exception e) {
                                    _parentFragment.handleException(e);
                                }
                            }
                        });
                }
            }
        );

        // event handler for share button click event
        this._popupDialog.setupShareEventHandler(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View share) {
                        // The text is the formatted vendor, username and password string plus
                        // optional lines. For example, a score of 20 with an Android URL and an
                        // empty iOS URL appends "Score: 20\n" and "Android: " followed by the URL
                        // and "\n". Both URL getters must return non-null strings for the isEmpty
                        // checks.
                        Intent shareIntent = new Intent();

                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_player_creation,
                                _selectedVendorName, player.getUsername(), player.getPassword()) +
                                (player.getScore() > 0 ? "Score: " + player.getScore() + "\n" : "") +
                                (player.getAndroidUrl().isEmpty() ? "" : "Android: " + player.getAndroidUrl() + "\n") +
                                (player.getIosUrl().isEmpty() ? "" : "iOS: " + player.getIosUrl()));

                        shareIntent.setType("text/plain");
                        // Wraps the send intent in a system chooser with no title, so the user
                        // picks the target app each time.
                        Intent shareChooser = Intent.createChooser(shareIntent, null);
                        startActivity(shareChooser);
                    }
                }
        );

        // The type changes to shareable after both handlers are set and before show, which makes
        // the share action available in this dialog.
        this._popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        this._popupDialog.show();

        // Only the amount is cleared after success; the vendor selection stays for the next
        // creation.
        this._amountInput.setText("");
    }

    //  ========================================================================
    //  Fragment methods
    //  ========================================================================

    @Override
    public void onStart() {
        super.onStart();

        // Tells the GUI layer to set the activity title from this fragment's enum.
        GuiObservable.getInstance().stateChanged(this.getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Registers before the vendor query is queued, so the reply event cannot arrive before
        // this fragment is listening.
        ApiObservable.getInstance().addObserver(this);

        // query list of vendors available
        this._worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The vendor list is not returned; it arrives as a READ_SHOP_VENDOR event
                    // handled in update().
                    ApiServerEngine.getInstance().getShopVendor();
                }
                catch(Exception e) {
                    // Failures are logged and sent to the parent. The spinner then
                    // stays empty, and no vendor id gets selected.
                    e.printStackTrace();
                    _parentFragment.handleException(e);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with addObserver in onStart. Replies that arrive after stop are not seen, and the
        // vendor list is fetched again on the next start.
        ApiObservable.getInstance().deleteObserver(this);

    }

    @Override
    public FragmentEnum getEnumProperty() {
        // The same value is sent in the title event and names this screen in the setting menu
        // enum.
        return (SettingMenuFragmentEnum.CREATE_PLAYER_FRAGMENT);
    }

    //  ========================================================================
    //  Observer methods
    //  ========================================================================

    /** To update necessary view component when notification(s) from Observable(s) observed. */
    @Override
    public void update(final Observable observable, final Object arg) {
        // Notifications may come from the worker thread, so every view access is posted to the UI
        // thread through the root view.
        this._view.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Events from other observables are ignored, and arg is assumed to be an
                        // ApiEvent.
                        if (observable instanceof ApiObservable) {
                            ApiEvent event = (ApiEvent) arg;
                            ApiEventEnum type = (ApiEventEnum) event.getEventEnum();

                            // Start notifications and unsuccessful events are ignored by this
                            // fragment.
                            if (event.isSuccess() && !event.isStart()) {
                                if (type.equals(ApiEventEnum.READ_SHOP_VENDOR)) {
                                    List<Vendor> shopVendorList = (List<Vendor>) event.getSource();
                                    // A reply that failed to parse still ends with this event, without a list.
                                    if (shopVendorList == null) return;

                                    // Fresh lists replace the old ones. The spinner listener reads
                                    // the vendorValue field on each selection, so it indexes the
                                    // new list.
                                    vendorLabel = new ArrayList<String>();
                                    vendorValue = new ArrayList<String>();

                                    // One loop fills both lists, so label i and id i always
                                    // describe the same vendor. For example, a vendor with name
                                    // Alpha and short name AL becomes the label "Alpha (AL)".
                                    for(int i = 0; i < shopVendorList.size(); i++) {
                                        vendorLabel.add(shopVendorList.get(i).getVendorName() +
                                                " (" + shopVendorList.get(i).getVendorShortName() + ")");
                                        vendorValue.add(shopVendorList.get(i).getId());
                                    }

                                    // display game vendor list in a spinner component
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String> (getContext(),
                                            R.layout.spinner_item, vendorLabel);

                                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                    // A non-empty adapter makes the spinner select its first
                                    // entry, which fires onItemSelected and sets both selected
                                    // fields without user action.
                                    _vendorSpinner.setAdapter(adapter);
                                }
                                else if (type.equals(ApiEventEnum.CREATE_PLAYER)) {
                                    // For this event the source is the created Player, including
                                    // its generated username and password.
                                    Player player = (Player) event.getSource();

                                    // update shop limit
                                    if (player.getScore() > 0) {
                                        // Only an initial top-up changes the shop limit, so a
                                        // player created with score 0 skips the refresh.
                                        _parentFragment.refreshShopLimit();
                                    }

                                    // Opens the success dialog, which replaces the earlier
                                    // confirmation dialog in _popupDialog.
                                    onPlayerCreatedSuccess(player);
                                }
                            }
                        }
                    }
                });
    }

    //  ========================================================================
    //  IFragment methods
    //  ========================================================================

    /** Indicate whether this fragment allow to be opened or not. */
    @Override
    public boolean isOpenAllowed() {
        // Always allows opening; there is no precondition such as a loaded vendor list.
        return (true);
    }

    /** Indicate whether it is allowed to leave this fragment or not. */
    @Override
    public boolean isReadyToClose() {
        // Always allows leaving, even while a creation request is still queued on the worker.
        return (true);
    }
}
