/*
 * Formats the printed receipt for an account transaction from the values given to the constructor.
 * It builds an application-name title, a header dated at the time of the call, and a body of
 * optional lines. Body lines end in CRLF, while the title and header end in a bare newline.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionReceipt implements Receipt
{
    private final int WIDTH            = 40;
    private final int UNDERLINE_LENGTH = 50;

    private String    _username;
    private double    _amountPaid;
    private String    _vendor;
    private String    _amountText;
    private String    _bonusText;
    private String    _password;
    private String    _androidUrl;
    private String    _iosUrl;

    private boolean   _isMember;

    public TransactionReceipt(String username, double amountPaid, String vendor, String amountText, String bonusText, String password, String androidUrl, String iosUrl, boolean isMember)
    {
        _username = username;
        _amountPaid = amountPaid;
        _vendor = vendor;
        _amountText = amountText;
        _bonusText = bonusText;
        _password = password;
        _androidUrl = androidUrl;
        _iosUrl = iosUrl;
        _isMember = isMember;
    }

    @Override
    public boolean isContentEmpty()
    {
        // Only the username decides emptiness; the other fields may be empty strings.
        return _username == null || _username.isEmpty();
    }

    @Override
    public String getTitle()
    {
        return ApplicationUtil.getCommonContext().getString(R.string.res_application_name) + "\n";
    }

    @Override
    public String getHeader()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "Date : " + formatter.format(new Date()) + "\n";
    }

    @Override
    public String getBody()
    {
        String body = (_isMember ? "User: " : "Player: ") + _username + "\r\n";

        // Each optional line is skipped when its string is empty. These strings must not be null,
        // since isEmpty is called on them.
        if (!_vendor.isEmpty())
        {
            body += _vendor + "\r\n";
        }
        if (!_password.isEmpty())
        {
            body += "Password : " + _password + "\r\n";
        }
        if (!_amountText.isEmpty())
        {
            // For example, "Top up", 50.0 and bonus "10%" give "Top up : 50.00 (10%)". The
            // bracketed bonus is left out when it is empty.
            body += _amountText + " : " + String.format("%.02f", _amountPaid) + (_bonusText.isEmpty() ? "" : " (" + _bonusText + ")") + "\r\n";
        }

        if (!_androidUrl.isEmpty())
        {
            body += "Android : " + _androidUrl + "\r\n";
        }

        if (!_iosUrl.isEmpty())
        {
            body += "iOS : " + _iosUrl + "\r\n";
        }
        return body;
    }
}
