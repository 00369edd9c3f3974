/*
 * Activation callbacks: a yes/no state, progress text, and coded result messages.
 */
package com.symefen.codelib.decoder;

public interface IActivateListener {
    void onActivateState(boolean activated);
    void onActivateProcess(String msg);
    void onActivateResult(int code, String msg);
}
