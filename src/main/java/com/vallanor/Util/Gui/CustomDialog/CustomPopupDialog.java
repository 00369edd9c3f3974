/*
 * Builds a configurable alert dialog whose title, body, button texts, listeners and kind are
 * staged in fields by setters and only pushed into the views by updateDialog. updateDialog does
 * nothing until onCreate has found the views and set the created flag; show and onStart both call
 * it, so settings made before showing appear on display. Setters alone do not refresh a visible
 * dialog; changeDialogType does, and other changes need an explicit updateDialog. The kind decides
 * the icon, whether the share button appears, and whether a loading spinner replaces the buttons.
 */
package com.vallanor.Util.Gui.CustomDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallanor.R;

public class CustomPopupDialog extends AlertDialog {
    // region Properties
    private CustomDialogTypeEnum _typeEnum = CustomDialogTypeEnum.SUCCESS_DIALOG;

    private ProgressBar _progressBar;
    private TextView _titleTxt;
    private TextView _bodyTxt;
    private ImageView _iconImage;
    private Button _okBtn;
    private Button _cancelBtn;
    private Button _shareBtn;
    /**
     * Caller-chosen visibility for the cancel button, used for every kind except loading, which
     * always hides it.
     */
    private int _cancelBtnVisibility = View.GONE;


    private String _titleStringTxt = "";
    private String _contentStringTxt = "";
    private String _cancelBtnTxt = "";
    private String _confirmBtnTxt = "";

    /**
     * Guards updateDialog, since the view fields stay null until onCreate runs.
     */
    private boolean _isCreated = false;

    // endregion

    // region Constructor
    public CustomPopupDialog(Context context) {
        super(context);
    }

    public CustomPopupDialog(Context context, CustomDialogTypeEnum typeEnum) {
        this(context);
        this.setCancelable(false);
        this._typeEnum = typeEnum;
    }
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_popup_dialog_layout);

        this._progressBar = this.findViewById(R.id.popupDialogProgressbar);
        this._titleTxt = this.findViewById(R.id.popupDialogTitleTxt);
        this._bodyTxt = this.findViewById(R.id.popupDialogContentTxt);
        this._okBtn = this.findViewById(R.id.popupDialogOkBtn);
        this._cancelBtn = this.findViewById(R.id.popupDialogCancelBtn);
        this._shareBtn = this.findViewById(R.id.popupDialogShareBtn);
        this._iconImage = this.findViewById(R.id.dialogIconImage);

        // Binds the listener fields as they are at creation; updateDialog rebinds ok and cancel
        // later, but the share button is bound only here, so its handler must be set before the
        // dialog is first created.
        this._cancelBtn.setOnClickListener(_cancelBtnListener);
        this._okBtn.setOnClickListener(_okBtnListener);
        this._shareBtn.setOnClickListener(_shareBtnListener);

        this._isCreated = true;
    }

    public void clearAllContentAndTitle(){
        _titleStringTxt = "";
        _contentStringTxt ="";
    }

    //region Function
    public void setupOkEventHandler(View.OnClickListener event) {
        _okBtnListener = event;
    }

    public void setupCancelEventHandler(View.OnClickListener event) {
        _cancelBtnListener = event;
    }
    public void setupShareEventHandler(View.OnClickListener event) {
        _shareBtnListener = event;
    }

    /**
     * This String overload only stores the text for the title view; it does not set the window
     * title.
     */
    public void setTitle(String title) {
        _titleStringTxt = title;

    }

    public void setContent(String content) {
        _contentStringTxt = content;
    }



    public void setConfirmButtonText(String confirmButtonText) {
        _confirmBtnTxt = confirmButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        _cancelBtnTxt = cancelButtonText;
    }

    public void setCancelButtonVisibility(int visibility) {
        _cancelBtnVisibility = visibility;
    }

    public void updateDialog() {
        if(_isCreated) {
            _titleTxt.setText(_titleStringTxt);

            // A null or empty title hides the title view instead of leaving a blank line; the body
            // below follows the same rule.
            _titleTxt.setVisibility(_titleStringTxt == null || _titleStringTxt.isEmpty() ? View.GONE : View.VISIBLE);

            if (_typeEnum.equals(CustomDialogTypeEnum.ERROR_DIALOG)) {
                _iconImage.setBackground(getContext().getResources().getDrawable(R.mipmap.alert_icon));
                _iconImage.setVisibility(View.VISIBLE);
            } else if (_typeEnum.equals(CustomDialogTypeEnum.SUCCESS_DIALOG)) {
                _iconImage.setBackground(getContext().getResources().getDrawable(R.mipmap.success));
                _iconImage.setVisibility(View.VISIBLE);
            } else if (_typeEnum.equals(CustomDialogTypeEnum.SHAREABLE_DIALOG)) {
                _iconImage.setBackground(getContext().getResources().getDrawable(R.mipmap.success));
                _iconImage.setVisibility(View.VISIBLE);
                // Only this branch touches the share button; other kinds leave it at the
                // visibility it already has.
                _shareBtn.setVisibility(View.VISIBLE);
            } else {
                _iconImage.setVisibility(View.GONE);
            }

            _bodyTxt.setText(_contentStringTxt);
            _bodyTxt.setVisibility(_contentStringTxt == null || _contentStringTxt.isEmpty() ? View.GONE : View.VISIBLE);

            // An empty stored text falls back to the localized confirm string, so the default
            // empty field shows that label.
            _okBtn.setText(_confirmBtnTxt.isEmpty() ? getContext().getResources().getString(R.string.res_confirm) : _confirmBtnTxt);
            _okBtn.setOnClickListener(_okBtnListener);
            _okBtn.setVisibility(_typeEnum.equals(CustomDialogTypeEnum.LOADING_DIALOG) ? View.GONE : View.VISIBLE);

            _cancelBtn.setText(_cancelBtnTxt.isEmpty() ?
                    getContext().getResources().getString(R.string.res_cancel) : _cancelBtnTxt);
            _cancelBtn.setOnClickListener(_cancelBtnListener);
            _cancelBtn.setVisibility(
                    _typeEnum.equals(CustomDialogTypeEnum.LOADING_DIALOG) ?
                            View.GONE : _cancelBtnVisibility);

            // Loading dialogs show only the spinner: both buttons are hidden above and this makes
            // the progress bar visible.
            _progressBar.setVisibility(_typeEnum.equals(CustomDialogTypeEnum.LOADING_DIALOG) ?
                    View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region Event handler
    private View.OnClickListener _okBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener _cancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener _shareBtnListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
    //endregion

    @Override
    public void onStart() {
        super.onStart();
        updateDialog();
    }

    @Override
    public void show() {
        // super.show creates the dialog on the first call and runs onStart, which already calls
        // updateDialog; calling it again here applies settings changed since.
        super.show();
        updateDialog();
    }

    //region Estimations
    public void changeDialogType(CustomDialogTypeEnum typeEnum) {
        _typeEnum = typeEnum;
        updateDialog();
    }
    //endregion
}
