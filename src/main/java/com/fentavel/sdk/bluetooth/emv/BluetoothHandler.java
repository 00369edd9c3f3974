/*
 * Drives a card terminal reached over Bluetooth through the native SmartPosJni bridge. It covers
 * the LCD screen, clock sync, card search, the EMV flow, reading card and track data, PIN entry
 * and PIN blocks. One shared instance keeps two caches: the hex of field 55 and the track 2 from
 * the last magnetic read. emv clears the field 55 cache and get55Field fills it, so the tag
 * getters (serial number, expiry, holder, NFC type) return data only after get55Field succeeds.
 * searchCard clears the track 2 cache, getMagData or getMagEncryptData refill it, and isICChip
 * reads it.
 */
package com.fentavel.sdk.bluetooth.emv;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.ConnectTypeEnum;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Printer;
import com.fentavel.sdk.Sys;
import com.fentavel.sdk.bluetooth.BluetoothManager;
import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.pin.MagEncryptTypeEnum;
import com.fentavel.sdk.pin.PinAlgorithmMode;
import com.fentavel.sdk.pin.pinpad.PinPadManager;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BluetoothHandler {
    /**
     * Static and replaced on every getInstance call, so all callers use whichever bridge was
     * passed last.
     */
    private static SmartPosJni smartPOsJni;
    /**
     * Track 2 from the last successful magnetic read; null after searchCard until a read succeeds.
     */
    private String mTrack2;
    /**
     * Hex of the last field 55 read from the device, including any 9f63 data that get55Field trims
     * from its return value; getTLVDataByTag lowercases it in place.
     */
    private String mField55;
    /**
     * Assigned only when the connect type is BLUETOOTH at the moment the instance is first
     * created.
     */
    private static BluetoothManager bluetoothManager;
    private static BluetoothHandler bluetoothHandler;
    private BluetoothHandler() {
    }

    /**
     * The bridge is stored on every call, outside the lock, while the instance and the manager are
     * created only on the first call.
     */
    public static BluetoothHandler getInstance(SmartPosJni smartPOsJni) {
        BluetoothHandler.smartPOsJni = smartPOsJni;
        if (bluetoothHandler == null) {
            synchronized (BluetoothHandler.class) {
                if (bluetoothHandler == null) {
                    bluetoothHandler = new BluetoothHandler();
                    if (Sys.getConnectType() == ConnectTypeEnum.BLUETOOTH) {
                        bluetoothManager = BluetoothManager.getInstance();
                    }
                }
            }
        }
        return bluetoothHandler;
    }

    public void addEmvListener(OnBluetoothEmvListener onBluetoothEmvListener) {
        // The listener is a static field on BluetoothManager, so each call replaces the previous
        // listener for all users.
        BluetoothManager.emvListener = onBluetoothEmvListener;
    }

    /**
     * LCD显示AMOUNT 界面
     */
    public int LCDMainScreen() {
        return smartPOsJni.sdkLCDMainScreen();
    }

    /**
     * LCD显示金额
     *
     * @param amounts 单位分
     * @return status
     */
    public int LCDAmount(int amounts) {
        return smartPOsJni.sdkLCDAmount(amounts);
    }


    /**
     * 同步pos机系统时间
     *
     * @param time 时间(十六进制字符串)
     */
    public int updateClock(String time) {
        byte[] inBuffer = StringUtils.convertHexToBytes(time);
        return smartPOsJni.sdkUpdateClock(inBuffer);
    }

    /**
     * 同步pos机系统时间,本地获取系统时间
     */
    public int updateClock() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // The 14 decimal digits are parsed as hex, giving 7 bytes that each hold two digits, e.g.
        // "12" becomes 0x12.
        byte[] inBuffer = StringUtils.convertHexToBytes(time);
        return smartPOsJni.sdkUpdateClock(inBuffer);
    }

    /**
     * LCD位图显示
     *
     * @param message
     */
	@Deprecated
    public int LCDBitmapShow(String message) {
        Bitmap logo = Printer.createQRCode(message, 64, 64);
        // A null 64x64 QR bitmap is reported as -1001 before anything is sent to the device.
        if (logo == null) {
            return -1001;
        }
        byte[] logoBytes = bitmap2Bytes(logo);
        return smartPOsJni.sdkLCDBitmapShow((byte) 0x00, (byte) 0x00, logoBytes.length, logoBytes);
    }

    /**
     * 二维码显示(根据显示类型和二维码数据显示二维码)
     *
     * @param displayType 显示类型
     * @param message     二维码数据
     */
    public int LCDQRCodeShow(int displayType, String message) {
        // Same 64x64 QR and -1001 failure code as LCDBitmapShow, but the device places it
        // according to displayType instead of at 0,0.
        Bitmap logo = Printer.createQRCode(message, 64, 64);
        if (logo == null) {
            return -1001;
        }
        byte[] logoBytes = bitmap2Bytes(logo);
        return smartPOsJni.sdkLCDQRCodeShow(displayType, logoBytes.length, logoBytes);
    }

    /**
     * Packs the bitmap into bands 8 rows high, one byte per column in each band, each bit marking
     * a dark pixel. A 64x64 bitmap gives 8 bands of 64 bytes, 512 bytes in all.
     */
    private byte[] bitmap2Bytes(Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        List<byte[]> all = new ArrayList<>();

        StringBuffer sb = new StringBuffer();
        // Height is rounded up to whole bands: 64 gives 8, 70 gives 9.
        int cnt = height % 8 == 0 ? height / 8 : height / 8 + 1;
        for (int i = 0; i < cnt; i++) {
            sb.setLength(0);
            byte[] byLine = new byte[width];
            int byLineIndex = 0;
            for (int j = 0; j < width; j++) {
                for (int k = 0; k < 8; k++) {
                    int x = j;
                    int y = i * 8 + k;
                    int pixel = bm.getPixel(x, y);
                    // 24 16 8 0
                    // 透明 r g b
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    // A pixel counts as dark only when red, green and blue are all at most 200;
                    // alpha is ignored.
                    if (r <= 200 && g <= 200 && b <= 200) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                    if (sb.length() == 8) {
                        // Reversing puts the top pixel (k = 0) in the lowest bit: a column whose
                        // top pixel alone is dark is read as "10000000", reversed to "00000001",
                        // and stored as 1.
                        byLine[byLineIndex] = (byte) Integer.parseInt(sb.reverse().toString(), 2);
                        sb.setLength(0);
                        byLineIndex++;
                    }
                }
            }
            all.add(byLine);
        }
        byte[] bytes = Printer.sysCopy(all);
        if (LogUtils.isDebug()) {
            // In debug builds the bytes are logged as hex, with ", 0x" between them.
            LogUtils.e("Convert bytes", StringUtils.convertBytesToHex(bytes).replaceAll("..", "$0 ,0x"));
        }
        return bytes;
    }

    /**
     * 寻卡
     *
     * @param cardReaderTypeEnum
     * @param timeOutInSeconds   超时时长
     */
    public int searchCard(CardReaderTypeEnum cardReaderTypeEnum, int timeOutInSeconds) {
        // Clearing the cached track here makes isICChip answer only for a card read after this
        // search.
        mTrack2 = null;
        byte[] cardType = new byte[1];
        byte searchMode = (byte) 7;
        // Only the low byte of the timeout is sent, so 300 seconds becomes 44.
        return smartPOsJni.sdkSearchCard(cardReaderTypeEnum.getType(), searchMode, (byte) (timeOutInSeconds & 0xff), cardType);
    }

    /**
     * 取消寻卡动作
     */
    public int cancelSearchCard() {
        return smartPOsJni.sdkCancelSearch();
    }

    /**
     * 执行EMV流程
     *
     * @param cardReaderTypeEnum
     * @param transType
     * @param date             交易日期(YYYYMMDDhhmmss)
     * @param timeOutInSeconds 超时时长
     */
    public int emv(CardReaderTypeEnum cardReaderTypeEnum, int transType, String date, int timeOutInSeconds) {
        //14位
        byte[] inBuffer = StringUtils.convertHexToBytes(date);
        // Only a 14-digit date gives 7 bytes. Any other length is logged and replaced by the
        // current time through the three-argument overload, which always formats 14 digits, so the
        // recursion stops after one step.
        if (inBuffer.length == 7) {
            mField55 = null;
            return smartPOsJni.sdkEmvPro(cardReaderTypeEnum.getType(), transType, inBuffer, (byte) (timeOutInSeconds & 0xff));
        } else {
            Log.e("Bluetooth emv", "Emv params date format error");
            return emv(cardReaderTypeEnum, transType,  timeOutInSeconds);
        }
    }

    /**
     * 执行EMV流程
     *
     * @param cardReaderTypeEnum
     * @param transType
     * @param timeOutInSeconds   超时时长
     */
    public int emv(CardReaderTypeEnum cardReaderTypeEnum, int transType, int timeOutInSeconds) {
        // Clears the cached field 55 so tag getters cannot return data from an earlier card.
        mField55 = null;
        Date currDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String trxDate = df.format(currDate);
        return emv(cardReaderTypeEnum, transType, trxDate, timeOutInSeconds);
    }

    /**
     * 获取整个55域数据
     *
     * @return 55域数据
     */
    public String get55Field() {
        byte[] recvBuffer = new byte[500];
        int[] tmpLen = new int[1];
        // The device writes up to 500 bytes into recvBuffer, and tmpLen[0] receives the actual
        // length.
        int ret = smartPOsJni.sdkGet55Filed((byte) 7, tmpLen, recvBuffer);
        if (ret == 0) {
            // Cuts the reply to the length the device reported.
            byte[] tmpBuf = StringUtils.subByte(recvBuffer, 0, tmpLen[0]);
            mField55 = StringUtils.convertBytesToHex(tmpBuf);
            // The result trimmed at 9f63 is lowercase, while the untrimmed result keeps the case
            // produced by convertBytesToHex.
            String tlv = mField55.toLowerCase();

            //去掉9f63及其后的数据
            int index = tlv.indexOf("9f63");
            if (index != -1) {
                return tlv.substring(0, index);
            }
            return mField55;
        }
        // On failure the cache is cleared, so the tag getters return null rather than stale data.
        mField55 = null;
        return mField55;
    }

    /**
     * 获取磁道信息
     *
     * @return 磁道信息
     */
    public String getTrack() {
        byte[] recvBuffer = new byte[255];
        byte[] tmpLen = new byte[1];
        // The device reports the length in one byte; the bytes are returned as text in the
        // platform default charset.
        int ret = smartPOsJni.sdkGetTrack((byte) 7, tmpLen, recvBuffer);
        if (ret == 0) {
            byte[] tmpBuf = StringUtils.subByte(recvBuffer, 0, tmpLen[0]);
            return new String(tmpBuf);
        }
        return null;
    }
    /**
     * 获取上次加密的磁道信息
     *
     * @return 磁道信息
     */
    public String getEncrypTrackData(int index) {
        byte[] recvBuffer = new byte[255];
        byte[] tmpLen = new byte[1];
        int ret = smartPOsJni.sdkGetTrack((byte) 7, tmpLen, recvBuffer);
        if (ret == 0) {
            byte[] tmpBuf = StringUtils.subByte(recvBuffer, 0, tmpLen[0]);
            byte[] dataOut = new byte[tmpBuf.length];
            // The plain track read from the device is encrypted by the pin pad with the key at
            // index, into an output buffer the same size as the input. Either a failed read or a
            // failed encryption returns null.
            ret = DriverManager.getInstance().getPadManager().pinPadEncryptTrackData(index, MagEncryptTypeEnum.UNION_ENCRYPT, tmpBuf, (byte) tmpBuf.length, dataOut);
            if (ret == 0) {
                return new String(dataOut);
            }
        }
        return null;
    }

    /**
     * 获取卡号
     *
     * @return 卡号
     */
    public String getCardNo() {
        byte[] recvBuffer = new byte[255];
        byte[] tmpLen = new byte[1];
        int ret = smartPOsJni.sdkGetCardNo((byte) 7, tmpLen, recvBuffer);
        if (ret == 0) {
            byte[] tmpBuf = StringUtils.subByte(recvBuffer, 0, tmpLen[0]);

            String cardNo = StringUtils.convertBytesToHex(tmpBuf);
            // The device returns the card number as ASCII digits; converting to hex and back to
            // ASCII yields them as a string.
            cardNo = StringUtils.convertHexToASCII(cardNo);
            return cardNo;
        }
        return null;
    }

    /**
     * 获取卡序列号
     *
     * @return 卡序列号
     */
    public String getIcSeq() {
        // Read from the cached field 55, or asked of the device when the tag is not cached.
        return getTLVDataByTag("5F34");
    }

    /**
     * 获取卡有效期
     *
     * @return 卡有效期
     */
    public String getExpDate() {
        return getTLVDataByTag("5F24");
    }

    /**
     * 获取卡有效期
     *
     * @param track2 二磁数据
     * @return 卡有效期
     */
    public String getExpDate(String track2) {
        if (TextUtils.isEmpty(track2) || !track2.contains("=")) {
            return null;
        }
        track2 = track2.toLowerCase();
        int separatorIndex = track2.indexOf("=");
        // Returns the four characters after '=': a track 2 of "6222...=2512101..." gives "2512".
        return track2.substring(separatorIndex + 1, separatorIndex + 5);
    }

    /**
     * 获取ASCII编码格式的持卡人姓名
     *
     * @return 持卡人姓名
     */
    public String getCardHolder() {
        return StringUtils.convertHexToASCII(getTLVDataByTag("5F20"));
    }

    /**
     * 根据Tag获取数据域
     *
     * @param tag 域标签
     * @return 域数据
     */
    private String getTLVDataByTag(String tag) {
        // Returns only the value hex, with the tag and length stripped. With no cached field 55 it
        // returns null without asking the device.
        if (mField55 == null) {
            return null;
        }

        try {
            // Both the cache and the tag are lowercased so the match is case-insensitive. The
            // elements are walked from the start (a tag of two bytes when the first has its low
            // five bits set), so a tag's text inside an earlier value is not taken for the tag.
            mField55 = mField55.toLowerCase();
            tag = tag.toLowerCase();
            int tagIndex = -1;
            // Walks whole elements until the tag is found or fewer than four hex characters
            // remain.
            for (int i = 0; tagIndex < 0 && i + 4 <= mField55.length(); ) {
                // A first tag byte whose low five bits are all set makes a two-byte tag: "5f"
                // (0x5F) gives 4 hex characters, "82" gives 2.
                int tagLength = (Integer.parseInt(mField55.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
                if (tagLength == tag.length() && mField55.startsWith(tag, i)) {
                    tagIndex = i;
                } else {
                    // Skips the tag, its one-byte length and the value: for "9a03" plus 6 value
                    // characters, i moves on by 2 + 2 + 6 = 10.
                    i += tagLength + 2 + 2 * Integer.parseInt(mField55.substring(i + tagLength, i + tagLength + 2), 16);
                }
            }
            if (tagIndex >= 0) {

                int tLen = tag.length();

                tagIndex = tagIndex + tLen;

                // For "5f340101", the length "01" follows the tag, so one byte, "01", is returned.
                int dataLen = Integer.parseInt(mField55.substring(tagIndex,
                        tagIndex + 2), 16);

                return mField55.substring(tagIndex + 2, tagIndex + 2
                        + 2 * dataLen);
            } else {
                // A tag not in the cache is asked of the device, and whatever it returns is passed
                // back unchanged.
                return getTagValue(tag);
            }

        } catch (Exception e) {
            // Malformed hex or a length running past the data ends here, and null is returned.
            Log.e("BluetoothHandler getTlv", e.getMessage());
        }
        return null;
    }

    /**
     * 获取 Tag标签数据(支持获取多个TLV)
     *
     * @param strTags      需要查找的Tag标签
     * @return TLV数据
     */
    public String getTagValue(String strTags) {
        String result = null;
        byte[] resultLen = new byte[10];
        byte tags[] = StringUtils.convertHexToBytes(strTags);
        byte respBuffer[] = new byte[300];
        if (getTagValue(tags, respBuffer, resultLen) == 0) {
            // Only the first byte of resultLen is used as the reply length, within the 300-byte
            // buffer.
            byte[] srcBytes = StringUtils.subByte(respBuffer, 0, resultLen[0]);
            result = StringUtils.convertBytesToHex(srcBytes);
        }
        return result;
    }

    /**
     * 获取 Tag标签数据
     *
     * @param inBuf        Tag标签
     * @param respBuffer    Tag标签对应的数据
     * @param respBufferLen 待返回数据的长度
     * @return 0  operation success
     * -1 operation fail
     * 2  not enough space for return value
     */
    public int getTagValue(byte[] inBuf, byte[] respBuffer, byte[] respBufferLen) {
        return smartPOsJni.sdkGetTagValue(inBuf, respBuffer, respBufferLen);
    }

    /**
     * 更新非接触EMV TAG
     * @param type 参照NEWEMVDATA_TYPE_DEF定义
     * @param value TAG数据
     */
	@Deprecated
    public int setTag(byte type, byte[] value) {
        return smartPOsJni.sdkSetTags(type, value);
    }

    /**
     * 获取磁条数据
     */
    public CardInfoEntity getMagData() {
        CardInfoEntity cardInfoEntity = DriverManager.getInstance().getCardReadManager().getMAGCard().getMagReadData();
        int ret = cardInfoEntity.getResultcode();
        if (ret == 0) {
            // The cached track is updated only on success; a failed read leaves it as it was.
            mTrack2 = cardInfoEntity.getTk2();
        }
        return cardInfoEntity;
    }

    public CardInfoEntity getMagEncryptData(int index) {
        CardInfoEntity cardInfoEntity = DriverManager.getInstance().getCardReadManager().getMAGCard().getMagReadData();
        int ret = cardInfoEntity.getResultcode();
        if (ret == 0) {
            mTrack2 = cardInfoEntity.getTk2();
            // The ASCII bytes of track 2 are encrypted. On success tk2 is replaced by the output
            // bytes decoded as text, while mTrack2 keeps the plain track. On failure a new entity
            // carrying only the result code is returned.
            byte[] trackData = mTrack2.getBytes();
            PinPadManager pinPadManager = DriverManager.getInstance().getPadManager();
            byte[] dataOut = new byte[trackData.length];
            ret = pinPadManager.pinPadEncryptTrackData(index, MagEncryptTypeEnum.UNION_ENCRYPT, trackData, (byte) trackData.length, dataOut);
            if (ret == 0) {
                cardInfoEntity.setTk2(new String(dataOut));
            }else {
                cardInfoEntity = new CardInfoEntity();
                cardInfoEntity.setResultcode(ret);
            }
        }
        return cardInfoEntity;
    }

    /**
     * 判断是否ic卡(闪卡识别)
     */
    public boolean isICChip() {
        boolean flag = false;

        if (mTrack2 == null) {
            return flag;
        }

        int locStart = mTrack2.indexOf("=");
        if (locStart == -1) {
            return flag;
        }

        // Takes the three-digit service code after the four expiry digits: "...=2512201..." gives
        // "201", which starts with 2, so the card is treated as a chip card.
        String serviceCode = mTrack2.substring(locStart + 5, locStart + 8);
        LogUtils.d("serviceCode", serviceCode);
        if (serviceCode != null
                && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取NFC卡类型
     *
     * @return 卡类型
     */
    public NFCCardType getNFCCardType() {
        String data = getTLVDataByTag("9f10");
        LogUtils.d("9f10", data);
        String key;
        // Reads the tenth byte (hex characters 18 to 20) of tag 9f10: 01 maps to HEC, 07 to
        // MOBILE_Pay, and anything else, or shorter data, returns null.
        if (data != null && data.length() >= 20) {
            key = data.substring(18, 20);
            if ("01".equals(key)) {
                return NFCCardType.HEC;
            } else if ("07".equals(key)) {
                return NFCCardType.MOBILE_Pay;
            }
        }
        return null;
    }

    /**
     * 启动输入PIN
     *
     * @param pinMinLen      密码最小长度
     * @param pinMaxLen      密码最大长度
     * @param timeOutSeconds 超时时间
     * @param canBypass      能否免密(false:不允许 true:允许)
     */
    public int startInputPin(byte pinMinLen, byte pinMaxLen, int timeOutSeconds, boolean canBypass) {
        // The lengths are clamped to 4..12, so (2, 16) becomes (4, 12).
        pinMinLen = pinMinLen < 4 ? 4 : pinMinLen;
        pinMaxLen = pinMaxLen > 12 ? 12 : pinMaxLen;
        return smartPOsJni.sdkPadInputPin(pinMinLen, pinMaxLen, timeOutSeconds, (byte) (canBypass ? 1 : 0));
    }

    /**
     * 关闭输入PIN
     */
    public int closeInputPin() {
        return smartPOsJni.sdkPadClose();
    }

    /**
     * 获取PINBLOCK
     *
     * @param index 主密钥索引
     * @param type  主密钥类型
     * @param pan   卡号
     * @param algorithmMode 加密算法
     * @return PINBLOCK
     */
    public String getPinBlock(byte index, int type, String pan, PinAlgorithmMode algorithmMode) {
        // The 8-byte PIN block is returned as 16 hex characters, or null when the device reports
        // an error.
        byte[] pinblock = new byte[8];
        byte[] panBytes = pan.getBytes();
        // The PAN is passed as ASCII bytes followed by one zero byte: "1234" becomes 31 32 33 34
        // 00. A null pan throws NullPointerException.
        byte[] terminatedPan = new byte[panBytes.length + 1];
        for (int i = 0; i < panBytes.length + 1; i++) {
            if (i == panBytes.length) {
                terminatedPan[i] = 0x00;
            } else {
                terminatedPan[i] = panBytes[i];
            }
        }
        int ret = smartPOsJni.sdkPedInputPin(index, terminatedPan, algorithmMode.getModeType(), type, pinblock);
        if (ret == 0) {
            return StringUtils.convertBytesToHex(pinblock);
        }
        return null;
    }

    /**
     * 获取PINBLOCK
     *
     * @param index 主密钥索引
     * @param type  主密钥类型
     * @param pan   卡号
     * @return PINBLOCK
     */
    public String getPinBlock(byte index, int type, String pan) {
        // Uses ANSI X9.8 as the default PIN block algorithm.
        return getPinBlock(index, type, pan, PinAlgorithmMode.ANSI_X_9_8);
    }

}
