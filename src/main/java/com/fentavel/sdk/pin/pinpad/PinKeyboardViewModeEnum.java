package com.fentavel.sdk.pin.pinpad;

/**
 * How PinPadPasswordActivity shows its keyboard: DEFAULT under the input box in the lower part of
 * the screen, FULL_SCREEN filling the screen. PinPadManager goes back to DEFAULT after every
 * request.
 */
public enum PinKeyboardViewModeEnum {
    DEFAULT,
    FULL_SCREEN
}
