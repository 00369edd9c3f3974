package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;

/**
 * Programmable single wire serial memory card reader module
 */
public class SLE4442Card {
    /**
     * Every operation addresses slot 0x00, and the final field keeps an instance from targeting
     * another slot.
     */
    private final byte slot = 0x00;
    private static SLE4442Card card;
    private static SmartPosJni mJni;

    private SLE4442Card() {

    }

    /**
     * The JNI handle is replaced on every call, even when the instance already exists.
     */
    protected static SLE4442Card getInstance(SmartPosJni jni) {
        mJni = jni;
        if (card == null) {
            synchronized (SLE4442Card.class) {
                if (card == null) {
                    card = new SLE4442Card();
                }
            }
        }
        return card;
    }

    /**
     * Init(initialise the card)
     *
     * @return Response code
     */
    public int init() {
        return mJni.sdkSle4442Init(slot);
    }

    /**
     * Check the password
     *
     * @param password 3 bytes
     *  @return Response code
     * */
    public int verifyKey(byte[] password) {
        // Like changeKey, this requires exactly 3 bytes and throws a RuntimeException on null or
        // any other length before the native call.
        if (password == null || password.length != 3) {
            throw new RuntimeException("Illegal key, must be 3 bytes long");
        }
        return mJni.sdkSle4442VerifyKey(slot, password);
    }

    /**
     * Read data from the card
     *
     * @param address Read from the address
     * @param length  Will read length of
     * @param data    Return data
     * @return Response code
     */
    public int readData(byte address, byte length, byte[] data) {
        // Address and length are signed Java bytes, so values from 128 to 255 must be passed as
        // casts such as (byte) 200, which is -56 here.
        return mJni.sdkSle4442ReadData(slot, address, length, data);
    }

    /**
     * Write data to the card
     *
     * @param address Written address
     * @param length  Will write length of
     * @param data    Data
     * @return Response code
     */
    public int writeData(byte address, byte length, byte[] data) {
        return mJni.sdkSle4442WriteData(slot, address, length, data);
    }

    /**
     * @param data Data
     * @return Response code
     */
    public int readProtectedData(byte[] data) {
        return mJni.sdkSle4442ReadPerso(slot, data);
    }

    /**
     * @param address Written address
     * @param length  Will write length of
     * @param data    Data
     * @return Response code
     */
    public int writeProtectedData(byte address, byte length, byte[] data) {
        return mJni.sdkSle4442WritePerso(slot, address, length, data);
    }

    /**
     * @param newKey 3 bytes
     * @return Response code
     */
    public int changeKey(byte[] newKey) {
        if (newKey == null || newKey.length != 3) {
            throw new RuntimeException("Illegal key, must be 3 bytes long");
        }
        return mJni.sdkSle4442ChangeKey(slot, newKey);
    }

    /**
     * @param data Return data
     * @return Response code
     */
    public int readErrCountAndKey(byte[] data) {
        return mJni.sdkSle4442ReadErrCounterAndKey(slot, data);
    }
}
