/*
 * Captures the new member's ID for the create-member wizard from three sources: text typed into
 * the ID field, a QR code from a camera activity, or a card reported by the hardware card reader.
 * All three end in the Next button's click handler, which stores the ID in the shared wizard
 * adapter and asks it to advance a page. Card reading and the hardware observer registration start
 * in onStart and are undone in onStop, so card events reach this page only while it is started. A
 * scan result waits in a field between onActivityResult and the next onStart.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Hardware.AbstractCardReader;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.NewQrScanner.NewCameraActivity;
import com.vallanor.Gui.Common.QrScanner.QrScanningActivity;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Gui.SingleClickListener;

import java.util.Observable;
import java.util.Observer;

public class CreateMemberStepOne extends Fragment implements Observer {

    /**
     * Shared with the other wizard page; it owns the Member being built and moves the ViewPager.
     */
    private CreateMemberWizardPagerAdapter _adapter;

    private View _view;
    private EditText _memberIdTxt;
    private Button _nextBtn;
    private ImageButton _scanBtn;
    /**
     * Member ID returned by the scanner, held until onStart submits it; an empty string means
     * nothing is pending, and it is null before any scan.
     */
    private String _scannedQr;

    /**
     * Receives every exception raised while submitting, so errors surface through the parent
     * screen.
     */
    private BaseSettingMenuFragment _parentFrag;

    public CreateMemberStepOne(CreateMemberWizardPagerAdapter adapter, BaseSettingMenuFragment parentFrag){
        _parentFrag = parentFrag;
        _adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        _view = inflater.inflate(R.layout.create_member_step_one_layout, container, false);
        _nextBtn = _view.findViewById(R.id.nextBtn);
        _memberIdTxt = _view.findViewById(R.id.memberIdTxt);
        _scanBtn = _view.findViewById(R.id.qrScanBtn);

        _nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text box content is stored unchecked, including an empty string; the
                    // typed, scanned and card paths all reach this line.
                    _adapter.setMemberId(_memberIdTxt.getText().toString());
                    _adapter.goNextPage();
                } catch (Exception e) {
                    _parentFrag.handleException(e);
                }

            }
        });

        _scanBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent cameraActivity;
                // The newer camera screen is used when ApplicationUtil reports support, otherwise
                // the older QR scanner activity.
                if (ApplicationUtil.isSupportNewCameraApi()){
                    cameraActivity = new Intent(getActivity(), NewCameraActivity.class);
                } else{
                    cameraActivity = new Intent(getActivity(), QrScanningActivity.class);
                }
                // Request code 1 must match the check in onActivityResult, or the scan is
                // discarded.
                startActivityForResult(cameraActivity,1);
            }
        });

        return _view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or a non-OK result clears the pending value to empty, so an
        // earlier scan is not submitted again.
        if(requestCode == 1 &&resultCode == Activity.RESULT_OK){
            // The scanner activity returns the code under the scanData extra.
            _scannedQr = data.getStringExtra("scanData");
        } else{
            _scannedQr = "";
        }
    }

    @Override
    public void onStop(){
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.KEYBOARD_HIDDEN);
        _memberIdTxt.clearFocus();
        // Stopping the reader and removing the observer mirror onStart; without the removal, a
        // card read on another screen would still fill this field and press Next.
        AbstractCardReader.getInstance().stopCardRead();
        super.onStop();
        HardwareObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onStart(){

        // Reading is started together with observer registration, so detected cards are delivered
        // through update while the page is started.
        AbstractCardReader.getInstance().startReadCard();
        HardwareObservable.getInstance().addObserver(this);
        super.onStart();

        // A non-empty scan result is submitted as if Next were pressed. The value is reset
        // here, so each scan is submitted only once.
        if(_scannedQr!= null && !_scannedQr.isEmpty()){
            _memberIdTxt.setText(_scannedQr);
            _scannedQr = "";
            _nextBtn.performClick();
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data){
        // Posting to the view runs the widget updates on the UI thread, whatever thread notified
        // the observer.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if(observable instanceof HardwareObservable){
                    HardwareEvent event = (HardwareEvent) data;
                    HardwareEventEnum eventEnum = (HardwareEventEnum) event.getEventEnum();

                    // Only the end of a card detection (isStart false) is acted on; the start
                    // notification and other hardware events are ignored.
                    if(eventEnum.equals(HardwareEventEnum.CARD_DETECTED) && !event.isStart()){
                        // The event source's string form becomes the member ID and is submitted
                        // through the Next handler, the same as a typed ID.
                        String cardData = event.getSource().toString();
                        _memberIdTxt.setText(cardData);
                        _nextBtn.performClick();
                    }
                }
            }
        });
    }
}
