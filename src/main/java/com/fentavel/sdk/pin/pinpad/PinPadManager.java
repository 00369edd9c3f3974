/*
 * Wraps a shared native POS handle to run PIN entry and to forward key and crypto operations. The
 * three input methods clamp PIN lengths to 4..12, store the request in instance fields, launch
 * PinPadPasswordActivity, and install an OnPasswordCallBackListener whose setPin turns the entered
 * key indexes into a result for the caller's OnPinPadInputListener. Online entry first opens the
 * pad and fetches a key layout from native code, then builds a zero-terminated carNo and asks
 * native code for an 8-byte PIN block, either plainly or by DUKPT. Offline entry maps the indexes
 * to ASCII digits locally. Titles, keyboard mode and EditText are static settings shared by all
 * callers, and each finished entry resets the mode and the EditText.
 */
package com.fentavel.sdk.pin.pinpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.card.CardSlotNoEnum;
import com.fentavel.sdk.pin.MagEncryptTypeEnum;
import com.fentavel.sdk.pin.PinAlgorithmMode;
import com.fentavel.sdk.pin.PinAlgorithmModeEnum;
import com.fentavel.sdk.pin.PinEncryptTypeEnum;
import com.fentavel.sdk.pin.PinMacTypeEnum;
import com.fentavel.sdk.pin.PinWorkKeyTypeEnum;

import java.util.Locale;

public class PinPadManager {
    /**
     * The caller's result listener for the entry in progress. Each input method replaces it, so on
     * this single shared instance a new entry takes over the callbacks of one still pending.
     */
    protected OnPinPadInputListener callBackListener;
    /**
     * Set by each input method after the entry screen is started; its setPin and callBackError
     * turn entered indexes or errors into calls on callBackListener.
     */
    protected OnPasswordCallBackListener listener;
    protected static PinPadManager pinPadManager;
    /**
     * Static and overwritten by every getInstance call, so the most recently passed handle serves
     * all later calls, including callbacks of entries already started.
     */
    private static SmartPosJni smartPOsJni;
    private PinPadManager() {
    }
    /**
     * Double-checked creation builds the instance only once, but the native handle is assigned
     * before the check, so it changes even when the existing instance is returned.
     */
    public static PinPadManager getInstance(SmartPosJni smartPOsJni) {
        PinPadManager.smartPOsJni = smartPOsJni;
        if (pinPadManager == null) {
            synchronized (PinPadManager.class) {
                if (pinPadManager == null) {
                    pinPadManager = new PinPadManager();
                }
            }
        }
        return pinPadManager;
    }
    /**
     * True only while an offline entry set it last; both online methods set it back to false.
     */
    protected boolean isOff = false;
    protected byte maxLength;
    protected byte minLength;
    protected byte isBypassByte;
    protected int out_time;
    /**
     * Eleven-byte key layout. Online entry fills it natively through sdkPadShowPINRandNum; offline
     * entry fills it locally with a fixed digit order. setPin uses it only in the offline path.
     */
    protected byte[] key;
    /**
     * Prompt titles are static, so a value set through either setter stays in effect for all later
     * entries and is never reset by the completion paths.
     */
    protected static String pay_off_title = "请输入脱机密码(无密码按确认键):";
    protected static String pay_title = "请输入密码(无密码按确认键):";
    /**
     * Keyboard mode and EditText are reset to DEFAULT and null after every success or error, so
     * callers must set them again before each entry that needs them.
     */
    protected static PinKeyboardViewModeEnum keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
    protected static EditText mEditText = null;

    // English titles when the default locale is English
    static {
        // Checks whether the language code appears in the default locale string, for example
        // "en_US", and only then swaps both titles to English.
        if (Locale.getDefault().toString().contains(Locale.ENGLISH.getLanguage())) {
            pay_title = "ENTER PIN:";
            pay_off_title = "ENTER OFFLINE PIN:";
        }
    }

    /**
     * Changes the title for every later entry made through any instance, because the field is
     * static.
     */
    public void setInputPinTitle(String text) {
        pay_title = text;
    }
    public void setInputOffPinTitle(String title) {
        pay_off_title = title;
    }

    /**
     * Holds only until the current entry finishes; each completion path sets the mode back to
     * DEFAULT.
     */
    public void setKeyBoardViewMode(PinKeyboardViewModeEnum pinKeyboardViewModeEnum) {
        keyboardViewModeEnum = pinKeyboardViewModeEnum;
    }

    /**
     * Cleared to null when the current entry completes, so a view given here is used for one entry
     * only.
     */
    public void setEditTextView(EditText editText) {
        mEditText = editText;
    }

    /**
     * carNo, keyIndex1 and pinMode1 are read by the online setPin closures when the PIN arrives,
     * not when the entry starts, so a later call replaces the values a pending entry will use.
     */
    String carNo;

    byte keyIndex1;

    PinAlgorithmMode pinMode1;

    /**
     * onSuccess receives the 8-byte native PIN block from the online methods, or ASCII digits with
     * a trailing zero from inputOfflinePin; onError receives a native status code or the fixed
     * -1517 when an exception is caught.
     */
    public interface OnPinPadInputListener {
        public void onSuccess(byte[] pin);

        public void onError(int error);
    }

    /**
     * Package-private, so only code in this package can deliver the entered PIN indexes or an
     * error back into the pending entry.
     */
    interface OnPasswordCallBackListener {
        void callBackError(int sdkResult);

        void setPin(byte[] pin);
    }

    /**
     * 联机输入密码
     */
    public void inputOnlinePin(final Context context, byte minPinLen,byte maxPinLen, int time, boolean bypass, String carNo, byte keyIndex, PinAlgorithmMode pinAlgorithmMode, OnPinPadInputListener pinPadInputListener) {
        // Runs in two stages. Synchronously it clamps lengths, opens the pad, fetches the key
        // layout and starts the entry screen; the PIN block is built later in setPin. Lengths are
        // clamped only at the bounds: min 2 and max 15 become 4 and 12, while min 6 and max 8 pass
        // unchanged.
        isOff=false;
        byte minLenght;
        byte maxLenght;
        if (minPinLen < 4) {
            minLenght = 4;
        } else {
            minLenght = minPinLen;
        }
        if (maxPinLen > 12) {
            maxLenght = 12;
        } else {
            maxLenght = maxPinLen;
        }
        this.maxLength = maxLenght;
        this.minLength = minLenght;
        if (bypass) {
            this.isBypassByte = 1;
        } else {
            this.isBypassByte = 0;
        }
        this.out_time = time;
        this.callBackListener = pinPadInputListener;
        this.carNo = carNo;
        this.pinMode1 = pinAlgorithmMode;
        this.keyIndex1 = keyIndex;
        this.key = new byte[11];
        try {
            // The pad must be opened with the limits and timeout before the key layout is
            // requested; any nonzero code ends the entry at once without starting the screen.
            int sdkError = smartPOsJni.sdkPadInputPin(minLenght, maxLenght, this.out_time, this.isBypassByte);
            if (sdkError != 0) {
                callBackListener.onError(sdkError);
                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                mEditText = null;
                return;
            }
            // Native code writes the key layout into the 11-byte key buffer; on failure the screen
            // is never started and the error goes straight to the caller.
            sdkError = smartPOsJni.sdkPadShowPINRandNum(key);
            if (sdkError != 0) {
                callBackListener.onError(sdkError);
                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                mEditText = null;
                return;
            }

            Intent intent = new Intent(context, PinPadPasswordActivity.class);
            // Starting an activity from a non-Activity context, such as an Application or Service,
            // requires FLAG_ACTIVITY_NEW_TASK on Android.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The listener is assigned after startActivity returns, replacing any earlier one, so
            // results of this entry arrive only through this closure.
            listener = new OnPasswordCallBackListener() {
                @Override
                public void setPin(byte[] pin) {
                    try {
                        // The entered key indexes go to native code first, with their count cast
                        // to a byte; the PIN block step runs only when this returns 0.
                        int sdkError = smartPOsJni.sdkPadSetPINIndex(pin, (byte) pin.length);
                        if (sdkError == 0) {
                            byte[] pinBlock = new byte[8];
                            // getBytes uses the platform default charset. The copy appends one
                            // zero byte, so a 4-character carNo such as "1234" becomes 5 bytes
                            // ending in 0.
                            byte[] panBytes = PinPadManager.this.carNo.getBytes();
                            byte[] terminatedPan = new byte[panBytes.length + 1];
                            for (int ii = 0; ii < panBytes.length + 1; ii++) {
                                if (ii == panBytes.length) {
                                    terminatedPan[ii] = (byte) 0;
                                } else {
                                    terminatedPan[ii] = panBytes[ii];
                                }
                            }
                            // out_time is in seconds and this call takes milliseconds, so 30
                            // becomes 30000. pinBlock receives the 8-byte result that is passed to
                            // onSuccess.
                            sdkError = smartPOsJni.sdkPedInputPin(keyIndex1, terminatedPan, pinMode1.getModeType(), out_time * 1000, pinBlock);
                            if (sdkError == 0) {
                                callBackListener.onSuccess(pinBlock);
                                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                                mEditText = null;
                            } else {
                                callBackListener.onError(sdkError);
                                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                                mEditText = null;
                            }

                        } else {
                            callBackListener.onError(sdkError);
                            keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                            mEditText = null;
                        }
                    } catch (Exception e) {
                        // Any exception here, for example a NullPointerException from a null carNo
                        // or pinMode1, is reported as -1517 and still resets the keyboard mode and
                        // EditText.
                        callBackListener.onError(-1517);
                        keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                        mEditText = null;
                        e.printStackTrace();
                    }

                }

                @Override
                public void callBackError(int sdkResult) {
                    // Errors from the entry screen pass through unchanged to the caller with the
                    // same reset as every other completion path.
                    callBackListener.onError(sdkResult);
                    keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                    mEditText = null;
                }


            };
        } catch (Exception e) {
            // Covers only the synchronous stage, that is the two native calls and startActivity;
            // exceptions raised later inside setPin are caught by that closure's own handler.
            callBackListener.onError(-1517);
            keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
            mEditText = null;
            e.printStackTrace();
        }
    }
    /**
     * Same two-stage flow as inputOnlinePin; only the final native call differs. The ksn array is
     * handed to it as given. The timeout is cast to a byte, which keeps the low 8 bits, so 30
     * stays 30 but 200 arrives as -56.
     */
    public void inputOnlinePinByDukpt(final Context context, byte minPinLen, byte maxPinLen, int time, boolean bypass, String carNo, byte keyIndex, PinAlgorithmMode pinAlgorithmMode, OnPinPadInputListener pinPadInputListener, byte[] ksn) {
        isOff=false;
        byte minLenght;
        byte maxLenght;
        if (minPinLen < 4) {
            minLenght = 4;
        } else {
            minLenght = minPinLen;
        }
        if (maxPinLen > 12) {
            maxLenght = 12;
        } else {
            maxLenght = maxPinLen;
        }
        this.maxLength = maxLenght;
        this.minLength = minLenght;
        if (bypass) {
            this.isBypassByte = 1;
        } else {
            this.isBypassByte = 0;
        }
        this.out_time = time;
        this.callBackListener = pinPadInputListener;
        this.carNo = carNo;
        this.pinMode1 = pinAlgorithmMode;
        this.keyIndex1 = keyIndex;
        this.key = new byte[11];
        try {
            int sdkError = smartPOsJni.sdkPadInputPin(minLenght, maxLenght, this.out_time, this.isBypassByte);
            if (sdkError != 0) {
                callBackListener.onError(sdkError);
                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                mEditText = null;
                return;
            }
            sdkError = smartPOsJni.sdkPadShowPINRandNum(key);
            if (sdkError != 0) {
                callBackListener.onError(sdkError);
                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                mEditText = null;
                return;
            }
            Intent intent = new Intent(context, PinPadPasswordActivity.class);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener = new OnPasswordCallBackListener() {
                @Override
                public void setPin(byte[] pin) {
                    try {
                        int sdkError = smartPOsJni.sdkPadSetPINIndex(pin, (byte) pin.length);
                        if (sdkError == 0) {
                            byte[] pinBlock;
                            byte[] panBytes = PinPadManager.this.carNo.getBytes();
                            pinBlock = new byte[8];
                            // The length byte passed below counts the zero terminator, so a
                            // 16-character carNo is sent as length 17.
                            byte[] terminatedPan = new byte[panBytes.length + 1];
                            for (int ii = 0; ii < panBytes.length + 1; ii++) {
                                if (ii == panBytes.length) {
                                    terminatedPan[ii] = (byte) 0;
                                } else {
                                    terminatedPan[ii] = panBytes[ii];
                                }
                            }
                            // This call's timeout is a single byte, so it takes out_time in seconds.
                            sdkError = smartPOsJni.sdkPedDukptGetOnlinePin(keyIndex1, pinMode1.getModeType(), (byte) terminatedPan.length, terminatedPan, (byte) out_time, pinBlock, ksn);
                            if (sdkError == 0) {
                                callBackListener.onSuccess(pinBlock);
                                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                                mEditText = null;
                            } else {
                                callBackListener.onError(sdkError);
                                keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                                mEditText = null;
                            }
                        } else {
                            callBackListener.onError(sdkError);
                            keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                            mEditText = null;
                        }
                    } catch (Exception e) {
                        callBackListener.onError(-1517);
                        keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                        mEditText = null;
                        e.printStackTrace();
                    }
                }

                @Override
                public void callBackError(int sdkResult) {
                    callBackListener.onError(sdkResult);
                    keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                    mEditText = null;
                }

            };
        } catch (Exception e) {
            callBackListener.onError(-1517);
            keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
            mEditText = null;
            e.printStackTrace();
        }
    }
    /*
    * 脱机明文输入
    * */
    public void inputOfflinePin(final Context context,byte minPinLen,byte maxPinLen,int time,boolean bypass,OnPinPadInputListener pinPadInputListener){
        // Offline entry makes no native call before the screen. It opens no pad and leaves carNo,
        // keyIndex1 and pinMode1 untouched; lengths and timeout are stored but are not passed to
        // native code here.
        isOff=true;
        byte minLenght;
        byte maxLenght;
        if(minPinLen<4){
            minLenght=4;
        }else {
            minLenght=minPinLen;
        }
        if(maxPinLen>12){
            maxLenght=12;
        }else {
            maxLenght=maxPinLen;
        }
        this.maxLength=maxLenght;
        this.minLength=minLenght;

        if(bypass){
            this.isBypassByte=1;
        }else {
            this.isBypassByte=0;
        }
        this.out_time=time;
        this.callBackListener=pinPadInputListener;

        this.key=new byte[11];
        try {
            // Fixed layout: indexes 0..8 hold digits 1..9 and index 9 holds 0. key[10] stays 0
            // from array creation.
            for(int ii=0;ii<9;ii++) {
                this.key[ii] = (byte) (ii + 1);
            }
            this.key[9] = (byte) 0;
            Intent intent=new Intent(context, PinPadPasswordActivity.class);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener=new OnPasswordCallBackListener() {
                @Override
                public void setPin(byte[] pin) {
                    byte[] pinDigits=new byte[pin.length+1];
                    for(int ii=0;ii<pin.length;ii++){
                        // Each entered value indexes key and 0x30 turns the digit into ASCII. For
                        // example, {0, 9, 4} gives key values 1, 0, 5, so the bytes are 0x31,
                        // 0x30, 0x35, that is "105". Values must be 0..10 to stay inside key.
                        pinDigits[ii]=(byte) (key[pin[ii]]+0x30);
                    }
                    // The extra trailing zero makes the result one byte longer than the number of
                    // entered keys.
                    pinDigits[pin.length]=0;
                    callBackListener.onSuccess(pinDigits);
                    keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                    mEditText = null;
                }

                @Override
                public void callBackError(int sdkResult) {
                    callBackListener.onError(sdkResult);
                    keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
                    mEditText = null;
                }
            };
        } catch (Exception e) {
            // Guards only the layout fill and startActivity; setPin here has no catch of its own.
            callBackListener.onError(-1517);
            keyboardViewModeEnum = PinKeyboardViewModeEnum.DEFAULT;
            mEditText = null;
            e.printStackTrace();
        }
    }

    /**
     * 获取密码键盘随机数
     *
     * @param random
     * @return
     */
    public int pinPadGetRandom(byte[] random) {
        // The native call always fills an 8-byte buffer, which is then copied into random even
        // when the status is nonzero, so random must hold at least 8 bytes.
        byte[] randomBuffer = new byte[8];
        int sdkError = smartPOsJni.sdkPadRandom(randomBuffer);
        for (int ii = 0; ii < randomBuffer.length; ii++)
            random[ii] = randomBuffer[ii];
        return sdkError;
    }

    /**
     * 设置加密算法
     *
     * @param pinPadAlgorithmModeEnum
     * @return
     */
    public int pinPadSetAlgorithmMode(PinAlgorithmModeEnum pinPadAlgorithmModeEnum) {
        // Forwards the enum's mode type and returns the native status unchanged.
        int sdkError = smartPOsJni.sdkPadSetAlgorithmMode(pinPadAlgorithmModeEnum.getModeType());
        return sdkError;
    }

    /**
     * 下载主密钥
     *
     * @param keyIdx
     * @param key
     * @param keyLe
     * @return
     */
    public int pinPadUpMastKey(int keyIdx, byte[] key, byte keyLe) {
        // Loads a master key given in the clear; the overload below with checkType uses the native
        // call for an encrypted master key instead.
        int sdkError = smartPOsJni.sdkPadUpMastKey(keyIdx, key, keyLe);
        return sdkError;
    }

    /***
     *  下载主密钥
     * @param keyIdx
     * @param key
     * @param keyLe
     * @param checkType
     * @return
     */
    public int pinPadUpMastKey(int keyIdx, byte[] key, byte keyLe, byte checkType) {
        // checkType is forwarded as given to the encrypted master-key load; its meaning is defined
        // on the native side.
        int sdkError = smartPOsJni.sdkPadUpEncrypedMastKey(keyIdx, key, keyLe, checkType);
        return sdkError;
    }

    /**
     * 下载工作密钥
     *
     * @param keyIdx   主密钥索引值
     * @param pinKey   pin密钥
     * @param pinKeyLe pin密钥长度
     * @param macKey   mac密钥
     * @param macKeyLe mac密钥长度
     * @param trKey    磁道密钥
     * @param trKeyLe  磁道密钥长度
     * @return
     */
    public int pinPadUpWorkKey(int keyIdx, byte[] pinKey, byte pinKeyLe, byte[] macKey, byte macKeyLe, byte[] trKey, byte trKeyLe) {
        // All three keys and their lengths go to a single native call under one master index, so
        // they are loaded together.
        int sdkError = smartPOsJni.sdkPadUpWorkKey(keyIdx, pinKey, pinKeyLe, macKey, macKeyLe, trKey, trKeyLe);
        return sdkError;
    }

    /**
     * 下载独立 Pin密钥
     *
     * @param keyIdx
     * @param key
     * @param keyLe
     * @param encryutionTypeEnum
     * @return
     */
    public int pinPadUpEncryptKey(int keyIdx, byte[] key, byte keyLe, PinEncryptTypeEnum encryutionTypeEnum) {
        // Forwards the enum's type code along with the key and its length; the status code is
        // returned as is.
        int sdkError = smartPOsJni.sdkPadUpEncryptKey(keyIdx, key, keyLe, encryutionTypeEnum.getType());
        return sdkError;
    }

    /**
     * 磁道数据加密
     *
     * @param keyIdx            主密钥值
     * @param trackType         磁道类型
     * @param trackdata         磁道数据
     * @param trackdataLenght   磁道数据长度
     * @param encryutionTrackDt 加密磁道数据
     * @return
     */
    public int pinPadEncryptTrackData(int keyIdx, MagEncryptTypeEnum trackType, byte[] trackdata, byte trackdataLenght, byte[] encryutionTrackDt) {
        // Output is sized from the byte length argument, and all of it is copied into
        // encryutionTrackDt, which therefore needs at least trackdataLenght bytes. A negative byte
        // such as (byte) 200 throws NegativeArraySizeException.
        byte[] encryptedTrack = new byte[trackdataLenght];
        int jj = trackdata.length;
        for (int ii = 0; ii < jj; ii++) {
            if ((char) trackdata[ii] == '=') {
                jj = ii;
                break;
            }
        }
        int sdkError = smartPOsJni.sdkPadEncryptTrackData(keyIdx, trackType.getType(), trackdata, trackdataLenght, encryptedTrack);
        for (int ii = 0; ii < encryptedTrack.length; ii++) {
            encryutionTrackDt[ii] = encryptedTrack[ii];
        }
        return sdkError;
    }

    /***
     *
     * @param keyIdx 主密钥索引值
     * @param macType
     * @param macBlock
     * @param macBlockLenght mac 数据长度
     * @param mac 返回8个字节的mac值
     * @return
     */
    public int pinPadMac(int keyIdx, PinMacTypeEnum macType, byte[] macBlock, int macBlockLenght, byte[] mac) {
        // The buffer has macBlockLenght bytes, and at least 8, since 8 bytes are copied out.
        // mac must hold 8 bytes.
        byte[] macBuffer = new byte[Math.max(macBlockLenght, 8)];
        // The native call writes into the local buffer, never straight into mac.
        int sdkError = smartPOsJni.sdkPadMac(keyIdx, macType.getType(), macBlock, macBlockLenght, macBuffer);
        // The first 8 bytes are copied whatever the status, so callers check the return value
        // before using mac.
        for (int ii = 0; ii < 8; ii++)
            mac[ii] = macBuffer[ii];
        return sdkError;
    }

    /***
     *
     * @param keyIdx 主密钥索引值
     * @param encrytionDataType
     * @param inputData
     * @param inputDataLenght
     * @param outData
     * @return
     */
    public int pinPadEncryptData(int keyIdx, PinWorkKeyTypeEnum encrytionDataType, byte[] inputData, int inputDataLenght, byte[] outData) {
        // The local buffer has exactly inputDataLenght bytes and is copied whole into outData
        // regardless of status, so outData must be at least that long.
        byte[] encryptedData = new byte[inputDataLenght];
        int sdkError = smartPOsJni.sdkPadEncryptData(keyIdx, encrytionDataType.getType(), inputDataLenght, inputData, encryptedData);
        for (int ii = 0; ii < encryptedData.length; ii++)
            outData[ii] = encryptedData[ii];
        return sdkError;
    }

    /***
     * 脱机明文pin
     * @param cardSlot
     * @param pin
     * @return
     */
    public int pedOffinePlaintextPin(CardSlotNoEnum cardSlot, byte[] pin) {
        // The card slot enum is reduced to its type code and pin is passed directly to native
        // code.
        int sdkError = smartPOsJni.sdkPedOfflinePlaintextPin(cardSlot.getType(), pin);
        return sdkError;
    }

    /***
     * 脱机密文pin
     * @param cardSlot
     * @param modulus
     * @param randomNumbers
     * @param randomNumbersLenght
     * @param publicModulus
     * @return
     */
    public int pedOffineCiperPin(CardSlotNoEnum cardSlot, byte[] modulus, byte[] randomNumbers, byte randomNumbersLenght, byte[] publicModulus) {
        // Forwards the slot code and all four buffers in declared order; randomNumbersLenght is
        // passed as given, not derived from the array.
        int sdkError = smartPOsJni.sdkPedOfflineCiperPin(cardSlot.getType(), modulus, randomNumbers, randomNumbersLenght, publicModulus);
        return sdkError;
    }

    /***
     * sm4 加密算法
     * @param uiKeyIndex
     * @param pTextBuff
     * @param pCipherBuff
     * @return
     */
    public int pinPadSM4Encrypt(byte uiKeyIndex, byte[] pTextBuff, byte[] pCipherBuff) {
        // Unlike the other wrappers, the key index is already a byte and no length is passed, so
        // the buffer sizes are left to native code.
        int sdkError = smartPOsJni.sdkPadSM4Encrypt(uiKeyIndex, pTextBuff, pCipherBuff);
        return sdkError;
    }

    /***
     * 下载DUKPT密钥
     * @param index
     * @param dukptKey
     * @param dukptKeyType
     * @param ksn
     * @return
     */
    public int pinPadUpDukpt(int index,byte[] dukptKey,byte dukptKeyType,byte[] ksn) {
        // The native call takes the key type before the key, so the wrapper swaps dukptKey and
        // dukptKeyType relative to its own parameter order.
        int sdkError = smartPOsJni.sdkDownLoadDukptKey(index, dukptKeyType, dukptKey, ksn);
        return sdkError;
    }

    /**
     * 使用Dukpt密钥计算MAC
     * @param keyIdx 密钥的索引值
     * @param macType MAC 算法类型
     * @param macBlock 输入数据
     * @param macBlockLenght 数据长度
     * @param ksn
     * @param mac  返回8字节的mac值
     * @return
     */
    public int pinPadMacByDukpt(int keyIdx, PinMacTypeEnum macType, byte[] macBlock, int macBlockLenght,byte[] ksn, byte[] mac) {
        // Unlike pinPadMac, mac and ksn are given straight to native code with no local buffer or
        // copy.
        int sdkError = smartPOsJni.sdkDukptMac(keyIdx,macType.getType(), macBlock, macBlockLenght,ksn, mac);
        return sdkError;
    }

    /**
     * 使用Dukpt密钥加密数据
     * @param keyIdx DUKPT密钥的索引值。
     * @param encrytionDataType 加密数据类型
     * @param inputData 输入数据
     * @param inputDataLenght 数据长度
     * @param ksn
     * @param outData 加密后的返回值
     * @return
     */
    public int pinPadEncryptDataByDukpt(int keyIdx, PinWorkKeyTypeEnum encrytionDataType, byte[] inputData, int inputDataLenght,byte[] ksn, byte[] outData) {
        // The result is written directly into outData by the native call; no intermediate copy is
        // made here.
        int sdkError = smartPOsJni.sdkPadEncrypedDukptKey(keyIdx,encrytionDataType.getType(), inputData, inputDataLenght,ksn, outData);
        return sdkError;
    }

    /**
     * 获取PinBlock
     *
     * @param pinLimit  输入pin长度
     * @param keyid
     * @param keyType
     * @param waittime  等待时间
     * @param pinOutput 返回pinblock
     * @return
     */
    public int getPinBlock(String pinLimit, byte keyid, PinAlgorithmMode keyType, int waittime, byte[] pinOutput) {
        // Same zero termination and seconds-to-milliseconds conversion as the online setPin, so
        // waittime 30 becomes 30000; no entry screen is started and no pad is opened here.
        byte[] pin = pinLimit.getBytes();
        int len = pin.length;
        byte[] terminatedPin = new byte[len + 1];
        System.arraycopy(pin, 0, terminatedPin, 0, len);
        int sdkError = smartPOsJni.sdkPedInputPin(keyid, terminatedPin, keyType.getModeType(), waittime * 1000, pinOutput);
        return sdkError;
    }

    /***
     * 交易时候使用
     * @param miniPinLength
     * @param maxPinLength
     * @param waitTime
     * @param bypassFlag
     * @return
     */
    public int startInputPin(byte miniPinLength, byte maxPinLength, int waitTime, boolean bypassFlag) {
        // Applies the same clamping as the input methods, for example 3 and 14 become 4 and 12,
        // but stores nothing in the instance and starts no screen.
        byte clampedMinLength, clampedMaxLength, bypassByte;
        if (miniPinLength < 4) {
            clampedMinLength = 4;
        } else {
            clampedMinLength = miniPinLength;
        }
        if (maxPinLength > 12) {
            clampedMaxLength = 12;
        } else {
            clampedMaxLength = maxPinLength;
        }
        if (bypassFlag) {
            bypassByte = 1;
        } else {
            bypassByte = 0;
        }
        // waitTime is passed in seconds unchanged, as inputOnlinePin does with out_time for this
        // same call.
        int sdkError = smartPOsJni.sdkPadInputPin(clampedMinLength, clampedMaxLength, waitTime, bypassByte);
        return sdkError;
    }

    /**
     * 关闭输入
     *
     * @return
     */
    public int closeInputPin() {
        // Returns the native status unchanged; no listener or static setting is touched.
        int sdkError = smartPOsJni.sdkPadClose();
        return sdkError;
    }

    /**
     * 取消输入
     *
     * @return
     */
    public int cancelInputPin() {
        // Only asks native code to cancel; it does not call any listener or reset the keyboard
        // mode or EditText.
        int sdkError = smartPOsJni.sdkPadInputCancel();
        return sdkError;
    }

    /**
     * 读取密码键盘数据的
     *
     * @return
     */
    public int readPinKeyValue(byte[] data) {
        // The data buffer is filled by native code; its required size is not checked here.
        int sdkError = smartPOsJni.sdkPadKeyValueRead(data);
        return sdkError;
    }
}
