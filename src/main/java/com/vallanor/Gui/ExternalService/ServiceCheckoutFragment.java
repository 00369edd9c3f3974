/*
 * Shows a checkout screen for one service sub-category, lets the user pick a service and amount,
 * then sends an e-payment and reports the result. onStart registers this fragment as an
 * ApiObservable observer and asks ServiceCategoryEngine, on a worker thread, to load the
 * sub-category. update then builds the screen on the UI thread: bill-payment (PMT) mode when the
 * sub-category has no service types, otherwise type tabs, option radio buttons and a grid of
 * service tiles. The checkout button opens a confirm dialog whose OK runs performCheckout on the
 * worker, and the later SERVICE_CHECKOUT event closes that dialog and shows success or the error.
 * The handlers share the current type, the selected service id, the selected input option and the
 * price text, which is the amount that gets charged.
 */
package com.vallanor.Gui.ExternalService;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.ServiceReceipt;
import com.vallanor.Backend.Logic.Service.Service;
import com.vallanor.Backend.Logic.Service.ServiceCategoryEngine;
import com.vallanor.Backend.Logic.Service.ServiceList;
import com.vallanor.Backend.Logic.Service.ServiceOptionEnum;
import com.vallanor.Backend.Logic.Service.ServiceSubCategory;
import com.vallanor.Backend.Logic.Service.ServiceTransaction;
import com.vallanor.Backend.Logic.Service.ServiceType;
import com.vallanor.Backend.Logic.Service.ServiceTypeEnum;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.Common.InsufficientInputException;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.R;
import com.vallanor.Util.Common.ImageUtil;
import com.vallanor.Util.Common.MathUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so ApiObservable can push service-loading and checkout events into update.
 */
public class ServiceCheckoutFragment extends Fragment implements Observer, IPanel, IFragment {

    /**
     * Parent fragment that owns exception handling and supplies the Activity used for UI-thread
     * posts and the inflater.
     */
    private ExternalBaseSettingMenuFragment _parentFrag;
    private View _view;
    private ApiServerEngine _apiEngine;
    /**
     * Confirm dialog that turns into the loading dialog; the checkout event or the failure path in
     * performCheckout hides it.
     */
    private CustomPopupDialog _checkoutDialog;
    /**
     * Single worker that runs service loading, payment and receipt printing off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("Service worker");
    /**
     * Service type whose ServiceList is shown and whose name is sent with the transaction; set
     * from the first type, a selected tab, or PMT.
     */
    private ServiceTypeEnum _currentTypeSelection;
    /**
     * Service id passed to epayPayment, updated by tile clicks, the first tile, a range service or
     * the first PMT service.
     */
    private int _currentServiceProductSelection;
    /**
     * Input option picked in the radio group (phone or account); null after a tab change or
     * resume, and performCheckout then falls back to the PMT rule.
     */
    private ServiceOptionEnum _selectedType;
    private HashMap<ServiceTypeEnum, ServiceType> _paymentTypes;

    /**
     * Containers toggled between the PIN/ETU layout (typed services) and the PMT layout (no
     * types), plus the grid the tiles are added to.
     */
    private LinearLayout _serviceSelectionLayout, _inputServiceLayout, _radioGroupLinearLayout, _amountLayout, _pmtLayout, _pinEtuLayout;
    private TextView _txtHeaderTitle, _serviceTotalPrice, _instructionTextView, _billAmountDesc, _userRangeInputDesc;
    private TabLayout _tabLayout;
    private EditText _userInput, _userRangeInput, _accNumInput, _billAmountInput;
    private ServiceSubCategory _viewingServiceList;
    private ServiceList _viewingList;
    private Button _checkOutBtn;
    private RadioGroup _inputRadioGroup;
    private ServiceCategoryEngine _serviceCatEngine;
    private Spinner _phonePrefixSpinner;
    private ConstraintLayout _checkoutPanelHeader;
    /**
     * Fixed-price tiles of the current grid, rebuilt by setupServiceList so selectButtonCleanup
     * can clear every other tile's highlight.
     */
    private List<LinearLayout> _serviceList;
    /**
     * Type buttons styled alongside the tabs; setupToggleType restyles them by id.
     */
    private List<Button> _typeSelectionButtonList;

    /**
     * Drawable resource ids for selected and unselected type buttons and price tiles, set in
     * onCreateView.
     */
    private int _selectedDrawableBg, _nonSelectedDrawableBg;
    private int _selectedDrawableBgPrice, _nonSelectedDrawablePrice;

    private final String TYPE_PHONE = "PHONE";
    private final String TYPE_ACCOUNT = "ACCOUNT";
    /**
     * Service category compared case-insensitively to pick the two-per-row game tile layout
     * instead of three per row.
     */
    private final String SERVICE_GAME = "games";

    /**
     * True when the loaded sub-category has no service types, which switches to the PMT layout and
     * the account-number field.
     */
    private boolean _isPMT;


    private TabLayout.Tab _tab;


    /**
     * Reads the API engine singleton here so performCheckout can call it later from the worker
     * thread.
     */
    public ServiceCheckoutFragment(ExternalBaseSettingMenuFragment externalFragment) {
        _apiEngine = ApiServerEngine.getInstance();
        _parentFrag = externalFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a FragmentData under "extraData" in the arguments; its sub-category drives the
        // header and every later lookup.
        _view = inflater.inflate(R.layout.service_checkout_layout, container, false);
        _viewingServiceList = ((FragmentData) getArguments().getSerializable("extraData")).getSubCategory();
        _pmtLayout = _view.findViewById(R.id.pmtLayout);
        _pinEtuLayout = _view.findViewById(R.id.pinEtuLayout);
        _isPMT = false;
        _txtHeaderTitle = _view.findViewById(R.id.txtESHeaderText);
        _serviceTotalPrice = _view.findViewById(R.id.serviceTotalPrice);
        // Scales the sub-category image for the header's left drawable before it is attached to
        // the title.
        ScaleDrawable drawable = ImageUtil.resize(_viewingServiceList.getImage(), 0, 60);
        _txtHeaderTitle.setCompoundDrawables(drawable.getDrawable(), null, null, null);
        _txtHeaderTitle.setCompoundDrawablePadding(20);
        _txtHeaderTitle.setText(_viewingServiceList.getSubCategoryName());
        _selectedDrawableBg = R.drawable.purple_rounded_solid_background;
        _nonSelectedDrawableBg = R.drawable.purple_rounded_border_background;
        _selectedDrawableBgPrice = R.drawable.square_solid_background;
        _nonSelectedDrawablePrice = R.drawable.white_square_background_with_shadow;
        _tabLayout = _view.findViewById(R.id.tabLayout);
        _tabLayout.addOnTabSelectedListener(_tabListener);
        _checkoutPanelHeader = _view.findViewById(R.id.checkoutPanelHeader);
        _serviceCatEngine = ServiceCategoryEngine.getInstance();
        _inputServiceLayout = _view.findViewById(R.id.inputServiceLayout);
        _radioGroupLinearLayout = _view.findViewById(R.id.radioGroupLinearLayout);
        _inputRadioGroup = _view.findViewById(R.id.inputRadioGroup);
        _instructionTextView = _view.findViewById(R.id.instructionTextView);
        _phonePrefixSpinner = _view.findViewById(R.id.phonePrefixSpinner);
        _amountLayout = _view.findViewById(R.id.amountLayout);
        _billAmountDesc = _view.findViewById(R.id.billAmountDesc);
        _userRangeInputDesc = _view.findViewById(R.id.userRangeInputDesc);
        // Builds the phone prefixes "010" to "019"; the selected one is prepended to the typed
        // number at checkout.
        List<String> phoneSpinnerItem = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            phoneSpinnerItem.add("01" + i);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, phoneSpinnerItem);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        _phonePrefixSpinner.setAdapter(dataAdapter);
        _userInput = _view.findViewById(R.id.userInput);
        _serviceSelectionLayout = _view.findViewById(R.id.serviceListScrollable);
        _userRangeInput = _view.findViewById(R.id.userRangeInput);
        _accNumInput = _view.findViewById(R.id.accNumInput);
        _billAmountInput = _view.findViewById(R.id.billAmountInput);

        // Both amount fields recompute the displayed price on each key event, which makes that
        // price the amount charged.
        _userRangeInput.setOnKeyListener(_onKeyListener);
        _billAmountInput.setOnKeyListener(_onKeyListener);

        _checkOutBtn = _view.findViewById(R.id.checkoutBtn);
        // The confirm dialog is created anew on every click, so _checkoutDialog always refers to
        // the latest one shown.
        _checkOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                _checkoutDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                // Not cancelable, so the user cannot dismiss it while the payment is running.
                _checkoutDialog.setCancelable(false);
                _checkoutDialog.setTitle(getString(R.string.res_checkout_confirmation));
                _checkoutDialog.setCancelButtonVisibility(View.VISIBLE);
                _checkoutDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The payment is queued before the dialog switches to loading; the dialog
                        // stays up until update or the failure path hides it.
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    performCheckout();
                                } catch (Exception e) {
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                        _checkoutDialog.setTitle(getString(R.string.res_please_wait));
                        _checkoutDialog.setCancelButtonVisibility(View.GONE);
                        _checkoutDialog.changeDialogType(CustomDialogTypeEnum.LOADING_DIALOG);
                    }
                });
                _checkoutDialog.show();
            }
        });
        // The bill amount field starts empty, so the price shows "RM 0.00" and the checkout button
        // starts hidden.
        updateServiceTotalPrice(_billAmountInput);
        return _view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the tab listener added in onCreateView so the TabLayout no longer calls back
        // into this fragment.
        _tabLayout.removeOnTabSelectedListener(_tabListener);
    }

    /**
     * Runs on the worker thread. It builds a ServiceTransaction from the shown price and the
     * account number, then hands it to epayPayment; the result arrives later as a SERVICE_CHECKOUT
     * event.
     */
    private void performCheckout() {
        String accNum = "";
        try {
            String serviceType = ServiceTypeEnum.getNameById(_currentTypeSelection.getId());
            // The amount comes from the price text, not the inputs: "RM 12.50" becomes " 12.50",
            // Double.valueOf trims it to 12.5, and the multiply and divide by 100 with two-place
            // rounding gives 12.5.
            double denom = Double.valueOf(_serviceTotalPrice.getText().toString().replace("RM", ""));
            denom *= 100;

            if (_selectedType != null) {
                // Phone numbers need at least seven characters including the prefix: "012" plus
                // "3456" passes, "012" plus "345" throws InsufficientInputException.
                if (_selectedType.equals(ServiceOptionEnum.PHONE)) {
                    accNum = _phonePrefixSpinner.getSelectedItem().toString() + _userInput.getText().toString();
                    if (accNum.length() < 7) {
                        throw new InsufficientInputException();
                    }
                } else if (_selectedType.equals(ServiceOptionEnum.ACCOUNT)) {
                    accNum = _userInput.getText().toString();
                    if (accNum.isEmpty()) {
                        throw new InsufficientInputException();
                    }
                }
            } else if (_isPMT) {
                accNum = _accNumInput.getText().toString();
                if (accNum.isEmpty()) {
                    throw new InsufficientInputException();
                }
            }


            // The same rounded amount is passed for both amount arguments of the transaction.
            ServiceTransaction transaction = new ServiceTransaction(MathUtil.roundToPlaces(denom / 100, 2),
                    MathUtil.roundToPlaces(denom / 100, 2), serviceType, accNum);
            _apiEngine.epayPayment(_currentServiceProductSelection, transaction);
        } catch (Exception e) {
            // A refused input sends no payment, so no checkout event will close the loading dialog.
            _parentFrag.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding must be posted to the UI thread because this method runs on the
                    // worker.
                    _checkoutDialog.hide();
                }
            });
            _parentFrag.handleException(e);
        }
    }

    //TODO: Don't call this every single charater
    private void updateServiceTotalPrice(EditText v) {
        // Turns an amount field's text into the displayed price: empty text or text Double.valueOf
        // cannot parse (for example "1.2.") shows 0.00 and hides checkout.
        double denom;
        String userInput = v.getText().toString();
        if (!userInput.isEmpty()) {
            try {
                denom = Double.valueOf(userInput);
            } catch (NumberFormatException e) {
                denom = 0.0;
            }
            updateServicePriceText(denom);
        } else {
            updateServicePriceText(0.0);
        }
    }

    /**
     * Formats the price with two decimals (12.5 becomes "RM 12.50") and shows the checkout button
     * only for a positive amount, so zero or negative keeps it invisible.
     */
    private void updateServicePriceText(double denom) {
        _serviceTotalPrice.setText("RM " + String.format("%.02f", denom));
        boolean visible = (denom > 0);
        _checkOutBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shared by both amount fields. View.findViewById with the view's own id returns the view
     * itself, and returning false leaves the key to the EditText.
     */
    private View.OnKeyListener _onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            EditText editText = v.findViewById(v.getId());
            updateServiceTotalPrice(editText);
            return false;
        }

    };


    /**
     * Tabs carry their ServiceTypeEnum as tag (set in setUpperTypeBar). Selecting one clears the
     * chosen option, switches the type and rebuilds the grid.
     */
    TabLayout.OnTabSelectedListener _tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            _selectedType = null;
            _currentTypeSelection = (ServiceTypeEnum) tab.getTag();
            // Restyles the type buttons against the root view's id, then rebuilds the service list
            // for the new type.
            setupToggleType(_view.getId());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public synchronized void update(final Observable observable, final Object obj) {
        _parentFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) obj;
                    ApiEventEnum action = (ApiEventEnum) event.getEventEnum();
                    if (action.equals(ApiEventEnum.SERVICE_RETRIEVING)) {
                        if (!event.isStart()) {
                            if (event.isSuccess()) {
                                // Zero service types means PMT: tabs and the PIN/ETU layout are
                                // hidden and the PMT layout with the account field is shown.
                                _paymentTypes = _viewingServiceList.getServiceTypeList();
                                _isPMT = _paymentTypes.size() == 0;
                                _pinEtuLayout.setVisibility(_isPMT ? View.GONE : View.VISIBLE);
                                updateTabLayout(_isPMT ? View.GONE : View.VISIBLE);
                                _pmtLayout.setVisibility(_isPMT ? View.VISIBLE : View.GONE);
                                if (_isPMT) {
                                    _currentTypeSelection = ServiceTypeEnum.PMT;
                                    // In PMT mode the first service of the PMT list supplies the
                                    // service id and the accepted-range text; with no services
                                    // nothing is selected.
                                    if (!_viewingServiceList.getServiceList().isEmpty()) {
                                        _viewingList = _viewingServiceList.getServiceList().get(_currentTypeSelection);
                                        Service service = _viewingList.getServiceList().get(0);
                                        _currentServiceProductSelection = service.getServiceId();
                                        setupInstruction(service, _billAmountDesc);
                                    }
                                } else {
                                    // Typed mode picks the current type first, because
                                    // setupServiceList reads the list for _currentTypeSelection.
                                    setUpperTypeBar();
                                    setupServiceList();
                                }
                            }
                        }
                    } else if (action.equals(ApiEventEnum.SERVICE_CHECKOUT)) {
                        if (!event.isStart()) {
                            // Hides the loading dialog on both success and failure before
                            // reporting the result.
                            _checkoutDialog.hide();
                            try {
                                final ServiceTransaction transaction = (ServiceTransaction) event.getSource();
                                // Success needs both the transaction's own flag and the event's
                                // success; otherwise ReloadFailedException goes to the parent's
                                // handler.
                                if (transaction.getSuccessful() && event.isSuccess()) {
                                    onReloadSuccess(transaction);
                                } else {
                                    throw new ReloadFailedException();
                                }
                            } catch (Exception e) {
                                _parentFrag.handleException(e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the result dialog. The PIN type adds PIN and expiry to account, reference and amount.
     * Confirm queues receipt printing on the worker and closes the dialog at once.
     */
    private void onReloadSuccess(final ServiceTransaction transaction) {
        final CustomPopupDialog dialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        dialog.setTitle(getString(R.string.res_withdraw));
        if (_currentTypeSelection.equals(ServiceTypeEnum.PIN)) {
            dialog.setContent(
                    getString(R.string.res_reload_epay_description,
                            transaction.getAccountNo(),
                            transaction.getTransRef(),
                            transaction.getPin(),
                            transaction.getPinExpiry(),
                            String.format("%.02f", transaction.getAmount()))
            );
        } else {
            dialog.setContent(
                    getString(R.string.res_reload_epay_without_pin_description,
                            transaction.getAccountNo(),
                            transaction.getTransRef(),
                            String.format("%.02f", transaction.getAmount()))
            );
        }
        dialog.setCancelButtonVisibility(View.VISIBLE);
        dialog.setCancelButtonText(getString(R.string.res_close));
        dialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        dialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt uses _currentTypeSelection as it is when confirm is pressed,
                        // not when the payment finished.
                        ServiceReceipt receipt = new ServiceReceipt(_currentTypeSelection.getType(), transaction);
                        try {
                            AbstractPrinter.getInstance().print(receipt, getContext());
                        } catch (Exception e) {
                            _parentFrag.handleException(e);
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * With more than one type, shows the tabs and recreates one tab per type, tagged with its key;
     * the first entry in the map's iteration order becomes the current type. With exactly one
     * type, the tabs are hidden and that type is used. Callers must not pass an empty map, since
     * iterator().next() would throw.
     */
    private void setUpperTypeBar() {
        updateTabLayout(_viewingServiceList.getServiceTypeList().size() > 1 ? View.VISIBLE : View.GONE);
        if (_viewingServiceList.getServiceTypeList().size() > 1) {
            _typeSelectionButtonList = new ArrayList<>();
            _tabLayout.removeAllTabs();
            int i = 0;
            for (Map.Entry<ServiceTypeEnum, ServiceType> entry : _viewingServiceList.getServiceTypeList().entrySet()) {
                Button typeSelectionBtn = new Button(_view.getContext());
                String tabTitle = entry.getValue().getSelectionString();
                _tab = _tabLayout.newTab().setText(tabTitle);
                _tab = _tab.setTag(entry.getKey());
                if (i == 0) {
                    _currentTypeSelection = entry.getKey();
                }
                // The first button gets the selected purple background and white text; the rest
                // get the border style and purple text.
                typeSelectionBtn.setBackgroundResource((i == 0) ? _selectedDrawableBg : _nonSelectedDrawableBg);
                typeSelectionBtn.setTextColor(getResources().getColor((i == 0) ? R.color.colorWhite : R.color.colorThemePurple));
                _tabLayout.addTab(_tab);
                _typeSelectionButtonList.add(typeSelectionBtn);
                i++;
            }
        } else {
            Map.Entry<ServiceTypeEnum, ServiceType> entry = _viewingServiceList.getServiceTypeList().entrySet().iterator().next();
            _currentTypeSelection = entry.getKey();
        }
    }

    private void setupToggleType(int tag) {
        for (Button btn : _typeSelectionButtonList) {
            btn.setBackgroundResource((btn.getId() == tag) ? _selectedDrawableBg : _nonSelectedDrawableBg);
            btn.setTextColor(getResources().getColor((btn.getId() == tag) ? R.color.colorWhite : R.color.colorThemePurple));
        }
        setupServiceList();
    }

    /**
     * Rebuilds the grid for _currentTypeSelection. Failures raised while building go to the
     * parent's exception handler.
     */
    private void setupServiceList() {
        LayoutInflater layoutInflater = (LayoutInflater) _parentFrag.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout theSub;
        // Clears the old rows and tile list, so tiles from a previous type can't stay highlighted
        // or clickable.
        _serviceSelectionLayout.removeAllViewsInLayout();
        _serviceList = new ArrayList<>();
        if ((_viewingServiceList.getServiceList() != null)) {
            try {
                if (!_viewingServiceList.getServiceList().isEmpty()) {
                    _viewingList = _viewingServiceList.getServiceList().get(_currentTypeSelection);
                }
                // The listener is set before the radio buttons are added so it sees the first one
                // being checked below.
                _inputRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        RadioButton checkedRb = radioGroup.findViewById(checkedId);
                        if (checkedRb.isChecked()) {
                            _selectedType = (ServiceOptionEnum) checkedRb.getTag();
                            _instructionTextView.setText(getString(_selectedType.getKeyStringResId()));
                            // The prefix spinner is only visible for the phone option, matching
                            // performCheckout, which only prepends it there.
                            _phonePrefixSpinner.setVisibility(_selectedType.equals(ServiceOptionEnum.PHONE) ? View.VISIBLE : View.GONE);
                        }

                    }
                });
                if (!_viewingList.getServiceList().isEmpty()) {

                    List<ServiceOptionEnum> availableOptions = _viewingList.getAvailableOptions();
                    // No options hides the input area; the radio row appears only with two or more
                    // options, so a single option is chosen silently.
                    _inputServiceLayout.setVisibility(availableOptions.isEmpty() ? View.GONE : View.VISIBLE);
                    _radioGroupLinearLayout.setVisibility((availableOptions.isEmpty() || availableOptions.size() <= 1) ? View.GONE : View.VISIBLE);

                    // Old radio buttons are removed so options from the previous type don't pile
                    // up.
                    _inputRadioGroup.removeAllViews();

                    for (int i = 0; i < availableOptions.size(); i++) {
                        ServiceOptionEnum serviceOption = availableOptions.get(i);
                        LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        RadioButton radioButton = new RadioButton(getActivity());
                        radioButton.setText(getString(serviceOption.getKeyStringResId()));
                        radioButton.setTag(serviceOption);
                        radioButton.setLayoutParams(radioParams);
                        radioButton.setPadding(10, 0, 10, 0);
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        radioButton.setTypeface(Typeface.DEFAULT);
                        radioButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.radio_selected));
                        radioButton.setButtonDrawable(R.drawable.radiobox_selected);
                        _inputRadioGroup.addView(radioButton);
                        // Checking the first button fires the group listener, so _selectedType and
                        // the instruction text start on the first option.
                        if (i == 0) {
                            radioButton.setChecked(true);
                        }
                    }

                    boolean isGame;
                    int rowSize;
                    LinearLayout currentRow = null;
                    LinearLayout.LayoutParams lparams;
                    for (int i = 0; i < _viewingList.getServiceList().size(); i++) {
                        Service service = _viewingList.getServiceList().get(i);
                        isGame = service.getServiceCategory().equalsIgnoreCase(SERVICE_GAME);
                        // Starts a new row every rowSize services: indices 0, 3, 6 for
                        // three-per-row tiles, 0, 2, 4 for games.
                        rowSize = isGame ? 2 : 3;
                        if (i % rowSize == 0) {
                            currentRow = (LinearLayout) layoutInflater.inflate(R.layout.service_row_layout, _serviceSelectionLayout, false);
                            _serviceSelectionLayout.addView(currentRow);
                        }
                        // A fixed price (min equals max) hides the amount field; a range shows it
                        // so the user types the amount.
                        _amountLayout.setVisibility(service.getMinDenom() == service.getMaxDenom() ? View.GONE : View.VISIBLE);
                        if (service.getMinDenom() == service.getMaxDenom()) {
                            // layout definition
                            String denom = getResources().getString(R.string.res_currency_rm)+" ";
                            theSub = isGame ? (LinearLayout) layoutInflater.inflate(R.layout.game_service_layout, null) :
                                    (LinearLayout) layoutInflater.inflate(R.layout.standard_service_layout, null);
                            if (isGame) {
                                ((TextView) theSub.findViewById(R.id.textServiceName)).setText(service.getServiceName());
                                denom += String.format("%.02f", service.getMaxDenom());
                            } else {
                                // Standard tiles round the price up to whole units, so 9.5 shows
                                // "RM 10"; game tiles keep two decimals, "RM 9.50".
                                denom += (int) Math.ceil(service.getMaxDenom());
                            }
                            ((TextView) theSub.findViewById(R.id.textServiceDenom)).setText(denom);
                            theSub.setClickable(true);
                            lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                            lparams.rightMargin = 10;
                            lparams.leftMargin = 10;
                            theSub.setLayoutParams(lparams);
                            // The tile's id is its index in the list.
                            theSub.setId(i);
                            currentRow.addView(theSub);
                            final LinearLayout btnServiceElement = theSub;
                            theSub.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A click highlights only this tile, selects its service id
                                    // and puts its price on screen, which performCheckout will
                                    // charge.
                                    selectButtonCleanup(true, btnServiceElement);
                                    _currentServiceProductSelection = service.getServiceId();
                                    updateServicePriceText(service.getMaxDenom());
                                }
                            });
                            _serviceList.add(theSub);
                            // The first tile starts selected and priced; later tiles start
                            // unselected.
                            selectButtonCleanup(i == 0, theSub);
                            if (i == 0) {
                                _currentServiceProductSelection = service.getServiceId();
                                updateServicePriceText(service.getMaxDenom());
                            }
                        } else {
                            // Range services show their accepted range and make this service the
                            // selection, with price 0 until an amount is typed.
                            setupInstruction(service, _userRangeInputDesc);
                            _inputServiceLayout.setVisibility(View.VISIBLE);
                            _currentServiceProductSelection = service.getServiceId();
                            updateServicePriceText(0.0);
                        }
                    }

                }
            } catch (Exception e) {
                _parentFrag.handleException(e);
            }
        }


    }

    /**
     * With status true, every tile in _serviceList is reset to unselected and theSub alone is
     * highlighted; with false only theSub is styled unselected. Tiles whose layout lacks a name
     * view skip the name colour.
     */
    private void selectButtonCleanup(boolean status, LinearLayout theSub) {
        TextView denom, name;
        if (status) {
            for (LinearLayout v : _serviceList) {
                v.setBackgroundResource(_nonSelectedDrawablePrice);
                ((TextView) v.findViewById(R.id.textServiceDenom)).setTextColor(getResources().getColor(R.color.colorDarkGray));
                if ((((TextView) v.findViewById(R.id.textServiceName))) != null)
                    ((TextView) v.findViewById(R.id.textServiceName)).setTextColor(getResources().getColor(R.color.colorLightGray));
            }
        }
        denom = theSub.findViewById(R.id.textServiceDenom);
        name = theSub.findViewById(R.id.textServiceName);

        theSub.setBackgroundResource(status ? _selectedDrawableBgPrice : _nonSelectedDrawablePrice);
        denom.setTextColor(getResources().getColor(status ? R.color.colorWhite : R.color.colorDarkGray));
        if (name != null)
            name.setTextColor(getResources().getColor(status ? R.color.colorWhite : R.color.colorLightGray));
    }

    /**
     * Writes the accepted range to the given view: min 10 and max 500 give "Accepting amount
     * between RM 10.00 and RM 500.00."
     */
    private void setupInstruction(Service service, TextView viewUpdate) {
        String min, max;
        min = String.format("%.02f", service.getMinDenom());
        max = String.format("%.02f", service.getMaxDenom());
        viewUpdate.setText(String.format("Accepting amount between RM %s and RM %s.", min, max));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering before queuing the load makes sure the SERVICE_RETRIEVING event reaches
        // update.
        ApiObservable.getInstance().addObserver(this);
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    _serviceCatEngine.loadSpecificService(_viewingServiceList.getSubCategoryId());
                } catch (Exception e) {
                    _parentFrag.handleException(e);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // After this, API events are not delivered, so a result that arrives while stopped is not
        // shown.
        ApiObservable.getInstance().deleteObserver(this);
        super.onStop();
    }

    /**
     * Resets the prefix spinner to "010" and empties all four inputs; the displayed price is left
     * unchanged.
     */
    public void clearInput() {
        _phonePrefixSpinner.setSelection(0);
        _userInput.getText().clear();
        _userRangeInput.getText().clear();
        _accNumInput.getText().clear();
        _billAmountInput.getText().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the chosen option and all inputs.
        _selectedType = null;
        clearInput();
    }


    @Override
    public FragmentEnum getEnumProperty() {
        return ExternalServiceMenuFragmentEnum.SERVICE_CHECKOUT_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    /**
     * Shows or hides the tab bar and rebalances the weights so the total stays 13: header 4 and
     * body 9 with tabs, header 1.5 and body 11.5 without. Both body layouts must sit in
     * LinearLayouts for the casts to hold.
     */
    public void updateTabLayout(int visibility) {
        _tabLayout.setVisibility(visibility);
        _checkoutPanelHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, visibility == View.VISIBLE ? 4f : 1.5f));
        LinearLayout.LayoutParams pmtLayoutParams = (LinearLayout.LayoutParams) _pmtLayout.getLayoutParams();
        pmtLayoutParams.weight = visibility == View.VISIBLE ? 9 : 11.5f;
        _pmtLayout.setLayoutParams(pmtLayoutParams);
        LinearLayout.LayoutParams pinEtuLayoutParams = (LinearLayout.LayoutParams) _pinEtuLayout.getLayoutParams();
        pinEtuLayoutParams.weight = visibility == View.VISIBLE ? 9 : 11.5f;
        _pinEtuLayout.setLayoutParams(pinEtuLayoutParams);
    }
}
