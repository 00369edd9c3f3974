package com.fentavel.sdk;

import com.fentavel.base.SmartPosJni;

/**
 * Singleton kept for API compatibility. Every method is deprecated and returns -1001 without
 * calling the native side. Serial work goes through Sys.setExternalPort, externalPortSend and
 * externalPortRcv.
 */
public class Uart {

    private static SmartPosJni smartPOsJni;

    private static Uart uart;

    private Uart() {

    }

    protected static Uart getInstance(SmartPosJni smartPOsJni_) {

        // The handle is replaced on every call, as in Sys.getInstance.
        smartPOsJni = smartPOsJni_;

        if (null == uart) {
            synchronized (Uart.class) {
                if (null == uart) {
                    uart = new Uart();
                }
            }
        }
        return uart;
    }


    /**
     * Open the serial port interface.
     *
     * @param port     port=1,reserve.
     *                 port=2,indicate UART2 port.
     *                 port=4,return error.
     * @param baudRate baud rate.
     * @return 0 success , > 0 error , < 0 misstake
     */
    @Deprecated
    public int openUart(byte port, int baudRate) {
        // -1001 is the same value Sys returns for caught exceptions, so callers cannot tell the
        // two apart by code.
        return -1001;
    }


    /**
     * Close the serial port interface.
     *
     * @param port port=1,reserve.
     *             port=2,indicate UART2 port.
     *             port=4,return error.
     * @return 0 success , > 0 error , < 0 misstake
     */
    @Deprecated
    public int closeUart(byte port) {
        return -1001;
    }


    /**
     * Send data to serial communication port.
     *
     * @param port   port=1,reserve.
     *               port=2,indicate UART2 port.
     *               port=4,return error.
     * @param byData data[0] is data length .
     *               data[1-length] is data
     * @return 0 success , > 0 error , < 0 misstake
     */
    @Deprecated
    public int sendUartData(byte port, byte[] byData) {
        return -1001;
    }


    /**
     * Receive data to serial communication port.
     *
     * @param port           port=1,reserve.
     *                       port=2,indicate UART2 port.
     *                       port=4,return error.
     * @param uartReceiveBuf 1byte:less than 50 represents the effective data
     *                       len in uartReceiveBuf；
     *                       uartReceiveBuf[>1] 、reception data.
     * @return 0 success , > 0 error , < 0 misstake
     */
    @Deprecated
    public int receiveUartData(byte port, byte[] uartReceiveBuf) {
        return -1001;
    }

    /**
     * Clear the serial data.
     *
     * @param port 1：reserve<br>
     *             2：indicate UART1 port.<br>
     * @return 0 success , > 0 error , < 0 misstake
     */
    @Deprecated
    public int clearUartData(byte port) {
        return -1001;
    }

}
