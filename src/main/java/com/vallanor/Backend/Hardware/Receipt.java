/*
 * Receipt text parts; both printers join header and body, and only EpayPrinter uses the title.
 */
package com.vallanor.Backend.Hardware;

public interface Receipt {
    boolean isContentEmpty();
    String getTitle();
    String getHeader();
    String getBody();
}
