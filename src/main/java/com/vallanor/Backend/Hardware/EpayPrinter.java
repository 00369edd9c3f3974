/*
 * Prints a receipt on the terminal's built-in printer through the SDK: a centred bold title, the
 * header and body line by line, then two blank lines. The status is checked before the job, at
 * launch and after the line feed, and the code -1403 becomes PrinterOutOfPaperException.
 * PRINT_RECEIPT begin and end events bracket the job, and the end event is sent even when printing
 * throws.
 */
package com.vallanor.Backend.Hardware;

import android.text.Layout;

import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Printer;
import com.fentavel.sdk.print.PrnFontSizeTypeEnum;
import com.fentavel.sdk.print.PrnSpeedTypeEnum;
import com.fentavel.sdk.print.PrnStrFormat;
import com.fentavel.sdk.print.PrnTextStyle;

public class EpayPrinter extends AbstractPrinter
{
    private static EpayPrinter   _instance;
    private Printer              _printer;

    public static synchronized EpayPrinter getInstance()
    {
        if (_instance == null)
        {
            _instance = new EpayPrinter();
        }

        return _instance;
    }

    public EpayPrinter()
    {
        _printer = DriverManager.getInstance().getPrinter();
    }

    /**
     * An overload, not an override: AbstractPrinter.print also takes a Context, so a call with a
     * Context on this class still goes to the Bluetooth path.
     */
    public void print(Receipt receipt) throws Exception
    {

        try
        {
            HardwareObservable.getInstance().stateChangedBegin(null, HardwareEventEnum.PRINT_RECEIPT);

            // Check Printer status
            int printerState = _printer.getPrinterStatus();
            // Checked before any content is appended, so a printer without paper fails before any
            // text is queued.
            if (printerState == -1403)
            {
                throw new PrinterOutOfPaperException();
            }

            // Set printing speed
            _printer.setPrintSpeed(PrnSpeedTypeEnum.HIGH_SPEED);

            // set printing font Size:
            _printer.setPrintFontSize(PrnFontSizeTypeEnum.DEFAULT_SIZE);

            // ### TITLE ######################

            PrnStrFormat titleFormat = new PrnStrFormat();
            titleFormat.setTextSize(30);
            titleFormat.setAli(Layout.Alignment.ALIGN_CENTER);
            titleFormat.setStyle(PrnTextStyle.BOLD);

            _printer.setPrintAppendString(receipt.getTitle(), titleFormat);

            // ### BODY ######################

            PrnStrFormat bodyFormat = new PrnStrFormat();
            bodyFormat.setTextSize(25);
            bodyFormat.setStyle(PrnTextStyle.NORMAL);
            bodyFormat.setAli(Layout.Alignment.ALIGN_NORMAL);

            // Print lines with header and body
            String theMessage = receipt.getHeader() + "\n" + receipt.getBody();
            // Header and body are joined and split so each line is appended separately; header "A"
            // and body "B\nC" give lines A, B and C, and split drops trailing empty lines.
            String[] lines = theMessage.split("\n");
            for (int j = 0; j < lines.length; j++)
            {
                _printer.setPrintAppendString(lines[j], bodyFormat);
            }

            // ### BOTTOM ######################
            _printer.setPrintAppendString(" ", bodyFormat);
            _printer.setPrintAppendString(" ", bodyFormat);

            // launch print
            int printStartState = _printer.setPrintStart();

            if (printStartState == -1403)
            {
                throw new PrinterOutOfPaperException();
            }

            int printLineState = _printer.setPrintLine(30);
            if (printLineState == -1403)
            {
                throw new PrinterOutOfPaperException();
            }

        }
        finally
        {
            HardwareObservable.getInstance().stateChangedEnd(null, HardwareEventEnum.PRINT_RECEIPT);
        }

    }
}
