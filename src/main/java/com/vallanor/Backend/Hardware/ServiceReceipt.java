/*
 * Formats the printed receipt for a service purchase from a ServiceTransaction. It builds an
 * application-name title, a dated header with column headings, and a body. The body holds the item
 * line, serial number, PIN details or account number, a dashed rule and the transaction details.
 * Each part is built as a plain string whenever it is asked for.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.Backend.Logic.Service.ServiceTransaction;
import com.vallanor.Backend.Logic.Service.ServiceTypeEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.MathUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceReceipt implements Receipt
{
    private final int              WIDTH            = 40;
    private final int              UNDERLINE_LENGTH = 50;

    private ServiceTransaction     _transaction;
    private String                 _serviceTypeName;

    private double                 _amountPaid;

    public ServiceReceipt(String serviceTypeName, ServiceTransaction transaction)
    {
        _serviceTypeName = serviceTypeName;
        _transaction = transaction;
    }

    @Override
    public boolean isContentEmpty()
    {
        return _serviceTypeName == null || _serviceTypeName.isEmpty();
    }

    @Override
    public String getTitle()
    {
        return ApplicationUtil.getCommonContext().getString(R.string.res_application_name) + "\n";
    }

    @Override
    public String getHeader()
    {
        // The date is taken when the header is built, not from the transaction.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date = "Date : " + formatter.format(new Date()) + "\n";

        String body = "Qty  Item Desc";
        // Fifteen spaces fill the heading out to the 40-column width: 14 characters of "Qty  Item
        // Desc", 15 spaces and 11 characters of "Amount (RM)".
        for (int i = 0; i < 15; i++)
        {
            body += " ";
        }
        body += "Amount (RM)\n";
        for (int i = 0; i < UNDERLINE_LENGTH; i++)
        {
            body += "-";
        }

        return date + body + "\n";
    }

    @Override
    public String getBody()
    {
        // The transaction amount is in RM (the checkout stores it so), rounded to two places.
        double amount = MathUtil.roundToPlaces(_transaction.getAmount(), 2);
        String amountString = String.format("%.02f", amount);

        String body = "1x     " + _serviceTypeName;

        // Right-aligns the amount at column 40. For example, "1x     Reload" (13 characters) and
        // "10.00" (5) leave 22 spaces. When the name is too long the count is negative and no
        // spaces are added.
        int totalSpaces = WIDTH - body.length() - amountString.length();
        for (int i = 0; i < totalSpaces; i++)
        {
            body += " ";
        }
        body += amountString + "\n";

        String snText = " (S/N : " + _transaction.getTransRef() + ")" + "\n";
        body += snText;

        // Either one of the following
        if (_transaction.getType().toUpperCase().equals(ServiceTypeEnum.PIN.getType()))
        {
            String pinText = " (PIN : " + _transaction.getPin() + ")" + "\n";
            body += pinText;

            // The expiry line, with the blank line that ends it, is printed only when an expiry is
            // present.
            if (!_transaction.getPinExpiry().isEmpty())
            {
                String expText = " (EXP : " + _transaction.getPinExpiry() + ")" + "\n" + "\n";
                body += expText;
            }
        }
        else
        {
            String accountText = " (ACC : " + _transaction.getAccountNo() + ")" + "\n" + "\n";
            body += accountText;
        }

        for (int i = 0; i < UNDERLINE_LENGTH; i++)
        {
            body += "-";
        }

        body += "\n\n" + _transaction.getDetails();

        return body;
    }
}
