/*
 * Lazily builds one shared printer, this base or an EpayPrinter, chosen once. The base print sends
 * a receipt's header and body through BlePrinterService, bracketed by PRINT_RECEIPT begin and end
 * events on HardwareObservable.
 */
package com.vallanor.Backend.Hardware;

import android.content.Context;

import com.vallanor.Util.Common.ApplicationUtil;

public class AbstractPrinter extends HardwareObject
{
    private static AbstractPrinter _instance;

    public static synchronized AbstractPrinter getInstance()
    {
        if (_instance == null)
        {
            if (ApplicationUtil.isEmulator() || isSimulation())
            {
                _instance = new AbstractPrinter();
            }
            else
            {
                _instance = new EpayPrinter();
            }
        }

        return _instance;
    }

    public void print(com.vallanor.Backend.Hardware.Receipt receipt, Context context) throws Exception {
        try {
            HardwareObservable.getInstance().stateChangedBegin(null, HardwareEventEnum.PRINT_RECEIPT);
            BlePrinterService blePrinterService = new BlePrinterService(context);
            String receiptContent = receipt.getHeader()+receipt.getBody();
            blePrinterService.print(receiptContent,"", true);
        } catch (Exception e) {
            // Any failure from connecting or writing reaches callers as this one message.
            throw new Exception("Printer not set or not in range");
        } finally {
            // Sent even after a failure, so observers can clear the pending printing state.
            HardwareObservable.getInstance().stateChangedEnd(null, HardwareEventEnum.PRINT_RECEIPT);
        }
    }
}
