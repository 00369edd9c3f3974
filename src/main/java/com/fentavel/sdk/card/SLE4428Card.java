package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;

/**
 * Programmable single wire serial memory card reader module
 */
public class SLE4428Card {
    /**
     * Every operation addresses slot 0x00, and the final field keeps an instance from targeting
     * another slot.
     */
    private final byte slot = 0x00;
    private static SLE4428Card card;
    private static SmartPosJni mJni;

    private SLE4428Card() {

    }

    /**
     * The JNI handle is replaced on every call, even when the instance already exists.
     */
    protected static SLE4428Card getInstance(SmartPosJni jni) {
        mJni = jni;
        if (card == null) {
            synchronized (SLE4428Card.class) {
                if (card == null) {
                    card = new SLE4428Card();
                }
            }
        }
        return card;
    }

    /**
     * Card Init(initialise the card)
     *  @return Response code
     */
    public int init() {
        return mJni.sdkSle4428Init(slot);
    }

    /**
     * Check the password
     *
     * @param password 2 bytes
     *  @return Response code
     * */
    public int verifyKey(byte[] password) {
        // Unlike changeKey, the password length is not checked before the native call.
        return mJni.sdkSle4428VerifyKey(slot, password);
    }

    /**
     * Read data from the card
     *
     * @param address  to read from the address
     * @param length   To read the length
     * @param data     Return data
     * @return Response code
     */
    public int readData(int address, int length, byte[] data) {
        return mJni.sdkSle4428ReadData(slot, address, length, data);
    }

    /**
     * Write data to the card
     *
     * @param address Written address
     * @param length  Will write length
     * @param data    Data
     * @return Response code
     */
    public int writeData(int address, int length, byte[] data) {
        return mJni.sdkSle4428WriteData(slot, address, length, data);
    }

    /**
     * @param address Read from the address
     * @param length   Will read the length of
     * @param data     Return data
     * @return Response code
     */
    public int readProtectedData(int address, int length, byte[] data) {
        return mJni.sdkSle4428ReadPerso(slot, address, length, data);
    }

    /**
     * @param address Written address
     * @param length  Will write length
     * @param data    Data
     * @return Response code
     */
    public int writeProtectedData(int address, int length, byte[] data) {
        return mJni.sdkSle4428WriteDataWithPerso(slot, address, length, data);
    }

    /**
     * @param newKey 2 bytes
     * @return Response code
     */
    public int changeKey(byte[] newKey) {
        // Null or wrong-length keys are rejected with a RuntimeException before any card access.
        if (newKey == null || newKey.length != 2) {
            throw new RuntimeException("Illegal key, must be 2 bytes long");
        }
        return mJni.sdkSle4428ChangeKey(slot, newKey);
    }

    /**
     * @param data Return data
     * @return Response code
     */
    public int readErrCountAndKey(byte[] data) {
        return mJni.sdkSle4428ReadErrCounterAndKey(slot, data);
    }

    /**
     * parsing errorCount
     *
     * @param errorCount error counter byte
     * @return number of consecutive set bits, starting from the most significant bit
     */
    public int parseErrorCount(byte errorCount) {
        // Counts set bits from bit 7 downward and stops at the first zero. For example, 0xE0 (1110
        // 0000) gives 3, 0xFF gives 8 and 0x7F gives 0.
        int i = 1;
        int count = 0;
        while(i <= 8) {
            if (((errorCount >> (8 - i)) & 0x01) == 0)
                break;
            i++;
            count++;
        }
        return count;
    }
}
