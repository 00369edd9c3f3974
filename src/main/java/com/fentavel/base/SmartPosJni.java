/*
 * Loads the native library SmartPosJni when the class initializes and exposes one shared instance
 * of native methods, most of them returning an int, with byte[] and int[] arguments carrying data
 * in and out. The only public route to that instance is getJni, which creates it and hands it by
 * reflection to a freshly built DriverManager through setJni. Two plain Java methods move raw
 * bytes over the shared BluetoothManager, converting them to and from hex strings.
 */
package com.fentavel.base;

import com.fentavel.sdk.bluetooth.BluetoothManager;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.lang.reflect.Method;

public class SmartPosJni {
	/**
	 * The single instance stays null until createClass runs, and getJni is the only caller of
	 * createClass, so code outside this class reaches an instance only through
	 * DriverManager.setJni.
	 */
	private static SmartPosJni smartPOsJni;

	/**
	 * Fetched during class initialization. Static initializers run in textual order, so this call
	 * happens before the loadLibrary block below, and an exception here stops the library from
	 * loading.
	 */
	private static BluetoothManager sBluetoothManager = BluetoothManager
			.getInstance();

	static {
		// If the library cannot be found or linked, this throws UnsatisfiedLinkError, class
		// initialization fails, and every later use of SmartPosJni throws NoClassDefFoundError.
		System.loadLibrary("SmartPosJni");
	}

	/**
	 * Private, so instances come only from createClass.
	 */
	private SmartPosJni() {
		super();
	}

	/**
	 * Double-checked creation: the outer null test avoids taking the lock once the instance
	 * exists, and the inner test stops two threads that both saw null from each constructing one.
	 */
	private static void createClass() {
		if (smartPOsJni == null) {
			synchronized (SmartPosJni.class) {
				if (smartPOsJni == null) {
					smartPOsJni = new SmartPosJni();
				}
			}
		}

	}

	/**
	 * Creates the instance if needed, then loads DriverManager by name and builds one with its
	 * public no-argument constructor. It then passes the instance to that object's public
	 * setJni(SmartPosJni). Each call builds a separate DriverManager.
	 */
	public static void getJni() {
		createClass();
		Class driverManager;
		try {
			driverManager = Class.forName("com.fentavel.sdk.DriverManager");
			Object object = driverManager.newInstance();
			Method setJni = driverManager.getMethod("setJni",
					SmartPosJni.class);
			setJni.invoke(object, smartPOsJni);
		} catch (Exception e) {
			// Any failure, such as the class or setJni being absent or setJni throwing, is only
			// printed; the caller gets no result, so a failed hand-off is silent.
			e.printStackTrace();
		}

	}

	/**
	 * Asks the shared BluetoothManager to receive with the given timeout, then converts the
	 * returned string with convertHexToBytes. It returns null both when recv gives null and when
	 * recv or the conversion throws, so callers cannot tell a missing reply from an error.
	 */
	public byte[] sdkOnBluetoothRecv(int timeout) {
		LogUtils.d("Debug", "sdkOnBluetoothRecv");
		byte[] data = null;
		try {
			String response = sBluetoothManager.recv(timeout);
			if (null != response)
				data = StringUtils.convertHexToBytes(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Encodes the bytes with convertBytesToHex for BluetoothManager.send and maps its boolean to 0
	 * for true and -1 for false. An exception from either the conversion or the send also yields
	 * -1.
	 */
	public int sdkOnBluetoothSend(byte[] bytes) {
		LogUtils.d("Debug", "in sdkOnBluetoothSend");
		try {
			String data = StringUtils.convertBytesToHex(bytes);
			return sBluetoothManager.send(data) ? 0 : -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Native methods have no Java body. Unless registered when the library loads, each is linked
	 * by its JNI name on first call, so a symbol missing from the library throws
	 * UnsatisfiedLinkError only at that call, not at class load.
	 */
	public native int sdkSysFirmwareVer(byte[] softVer);

	public native int sdkSysGetSn(byte[] sn);

	public native int sdkSysGetCustomerSn(byte[] customerSn);

	public native int sdkSysSetCustomerSn(byte[] customerSn);

	/**
	 * Java bytes are signed, so byte parameters such as timeOutLimit take values above 127 only by
	 * cast: (byte) 200 is -56 in Java but keeps the bit pattern 0xC8 across the JNI boundary.
	 */
	public native int sdkRfSearchCard(byte timeOutLimit, byte[] cardType,
			byte[] cardSn, byte[] other, byte[] other1, byte[] other2);

	public native int sdkSearchCard(byte icFlag, byte magFlag, byte rfFlag,
			byte[] cardType);

	public native int sdkRfPowerOn();

	public native int sdkRfPowerDown();

	/**
	 * A Java int argument is passed by value, so lengths coming back, like RApduLen here, use an
	 * int[]; native code can write into the array, and the caller reads it after the call.
	 */
	public native int sdkRfExchangeAPDU(byte[] CApdu, int CApduLen,
			byte[] RApdu, int[] RApduLen);

	/**
	 * Unlike sdkRfExchangeAPDU, the length array comes before the buffer; sdkExternalPortRcv and
	 * sdkReadPubKey use the same order.
	 */
	public native int sdkRfCpuReset(int[] nRApduLen, byte[] RApdu);

	public native int sdkRfMoveCard();

	/**
	 * Arrays are passed by reference, so native code can fill buffers like out. The caller creates
	 * them before the call, since a Java array's length is fixed once it is created.
	 */
	public native int sdkMifReadBlock(byte blockNo, byte[] out);

	public native int sdkMifWriteBlock(byte blockNo, byte[] in);

	public native int sdkMifVerifyKey(byte KeyType, byte BlockNo,
			byte[] KeyValue, byte snLength);

	public native int sdkPadInputPin(byte type, byte model,
			int timeOutLimit, byte encryptFlag);

	public native int sdkPadInputCancel();

	public native int sdkPadSetAlgorithmMode(byte algorithmMode);

	public native int sdkPadKeyValueRead(byte[] pinAndMacBox);

	public native int sdkPadRandom(byte[] encryptRandom);

	public native int sdkPadClose();

	public native int sdkPadUpMastKey(int keyIndex, byte[] newMasterKeyBox,
			byte type);

	public native int sdkPadUpEncryptKey(int encryptFlag, byte[] masterKeyBox,
			byte checkFlag, byte zeroFlag);

	public native int sdkPadUpEncrypedMastKey(
			int masterKeyIndex, byte[] masterKeyBoxEncryptMMK,
			byte checkFlag, byte zeroFlag);

	public native int sdkPadSM4Encrypt(byte mode, byte[] clearIn,
			byte[] cipherOut);

	public native int sdkDownLoadKey(int keyIndex, byte[] keyData);

	public native int sdkDownLoadPubKey(int keyIndex, byte[] pubKeyData);

	public native int sdkSle4428Init(byte timeOutLimit);

	public native int sdkSle4428ReadPerso(byte timeOutLimit, int addr,
			int len, byte[] data);

	public native int sdkSle4442WritePerso(byte len, byte add,
			byte timeOutLimit, byte[] data);

	public native int sdkSle4428VerifyKey(byte timeOutLimit, byte[] KEY);

	public native int sdkSle4428ReadData(
			byte addrHight, int adrrTmp, int dataLen, byte[] dataTmp);

	public native int sdkSle4428WriteData(
			byte addrHight, int adrrTmp, int dataLen, byte[] dataTmp);

	public native int sdkSle4428WriteDataWithPerso(
			byte addrHight, int adrrTmp, int dataLen, byte[] dataTmp);

	public native int sdkSle4428ReadErrCounterAndKey(byte timeOutLimit, byte[] errorCnt);

	public native int sdkSle4428ChangeKey(byte timeOutLimit, byte[] key);

	public native int sdkSle4442Init(byte timeOutLimit);

	public native int sdkSle4442ReadPerso(byte timeOutLimit, byte[] data);

	public native int sdkSle4442VerifyKey(byte timeOutLimit, byte[] key);

	public native int sdkSle4442ReadData(byte timeOutLimit, byte addr,
			byte len, byte[] data);

	public native int sdkSle4442WriteData(byte timeOutLimit, byte addr,
			byte len, byte[] data);

	public native int sdkSle4442ReadErrCounterAndKey(byte timeOutLimit, byte[] errorCnt);

	public native int sdkSle4442ChangeKey(byte timeOutLimit, byte[] key);

	public native int sdkSysReadBaseSDKVer(byte[] baseSdkVer);

	public native int sdkSysGetTimer();

	public native int sdkSysGetTimerEnd(int started, int countdown);

	public native int sdkSysSetLed(byte ledNo, byte isOn);

	public native int sdkIDCardPowerOn();

	public native int sdkIDCardPowerOff();

	public native int sdkIDCardReset(byte[] atr);

	public native int sdkIDCardUid(byte[] uid);

	public native int sdkIDCardReadData(byte[] out);

	public native int sdkIDCardHalt();

	public native int sdkBluePri(int level, byte[] msg);

	public native int sdkJumpBoot();

	public native int sdkJumpBootT();

	public native int sdkSysInit();

	public native int sdkSysPowerOn();

	public native int sdkSysPowerOff();

	public native int sdkPadShowPINRandNum(byte[] encryptRandom);

	public native int sdkLCDAmount(int amount);

	public native int sdkLCDBitmapShow(byte xPos, byte yPos, int dataLen,
			byte[] bitmapData);

	public native int sdkSysDonwLoadSn(byte[] data);

	public native int sdkFingerOpen();

	public native int sdkFingerClose();

	public native int sdkFingerRecv(byte[] data, int len, int timeout);

	public native int sdkFingerSend(byte[] data, int len);

	public native int sdkSetExternalPort(byte baudRate, int dataLen,
			byte[] data);

	public native int sdkExternalPortSend(int dataLen, byte[] data);

	public native int sdkExternalPortRcv(int[] lengh, byte[] rceData);

	/**
	 * Returns void, unlike most of these methods, so it reports no result; sdkShowLog is the only
	 * other void one.
	 */
	public native void sdkMagClose();

	public native int sdkMagParseData(byte[] data, byte[] track2, byte[] track3,
			byte[] cardNo, byte[] name);

	public native int sdkMagClearData();

	public native int sdkGetDeviceInfo(byte[] status, byte[] extInfo);

	public native int sdkSysBeep(int timesTmp, int intervalTmp);

	public native int sdkSetDeviceInfo(byte[] ID, int IDLen);

	public native int sdkLCDMainScreen();

	public native int sdkPrnStatus();

	public native int sdkPrnSetRowGap(int gap);

	public native int sdkPrnStr(byte[] str);

	public native int sdkPrnSetFontSize(int size);

	public native int sdkPrnSetAlign(byte align);

	public native int sdkPrnSetSpeed(byte speed);

	public native int sdkPrnPaperForward(int lines);

	public native int sdkPrnBitmap(byte[] path, int bitmapWidth);

	public native int sdkSysDelayMs(int ms);

	public native int sdkSysRandom(byte[] Out, byte outLen);

	public native int sdkUpdateClock(byte[] data);

	public native int sdkPadEncryptTrackData(int Index, byte Flag, byte[] DataIn,
			byte Len, byte[] DataOut);

	public native int sdkDownLoadDukptKey(int keyId, byte type, byte[] KeyValue,
			byte[] KeyCheckValue);

	public native int sdkPadEncrypedDukptKey(int KeyId, byte KeyUseFlag,
			byte[] KeyIn, int KeyInLen, byte[] InitKsn, byte[] KeyCheckValue);

	public native int sdkDukptMac(int workIndex, byte flag, byte[] MsgIn,
			int MsgInLen, byte[] ksn, byte[] MsgOut);

	public native int sdkPedDukptGetOnlinePin(byte dukptIndex, byte encryptFlag,
			byte keyEncryptFlag, byte[] expectPinLenIn, byte timeOutLimit, byte[] pinBlock,
			byte[] ksn);

	public native int sdkPadUpWorkKey(int wIndex, byte[] KeyValue,
			byte workKeyUseFlag, byte[] checkValue, byte Len, byte[] checkValueIn,
			byte checkValueFlag);

	public native int sdkPadMac(int MKIndex, byte WKIndex, byte[] bytesInData,
			int intInLen, byte[] bytesOutMac);

	public native int sdkPadEncryptData(int Type, byte EncFlag, int DataLen,
			byte[] DataIn, byte[] DataOut);

	public native int sdkPadSetPINIndex(byte[] expectPinLen, byte inputPinStringLen);

	public native int sdkGetTagValue(byte[] Tag, byte[] DataOut, byte[] DataOutLen);

	/**
	 * int out[] is the C-style spelling of int[] and has the same type.
	 */
	public native int sdkGet55Filed(byte in, int out[], byte[] field);

	public native int sdkLCDQRCodeShow(int timeOutLimit, int lenIn, byte[] codeIn);

	public native void sdkShowLog(int showLog);

	public native int sdkDebugHexMsg(
			byte[] dataIn, byte[] debugMSGIn2, int dataLen);

	public native int sdkUpdataDevKey(byte defaultDuk, byte[] newKeySymPwdIn);

	public native int DeviceShakeHandT();

	public native int sdkUpdataSdkKey(byte sdkKeyOne, byte[] psuedRandomNumIn);

	public native int sdkSysInitialize(byte PinPadLevel);

	public native int sdkIccPowerDown(byte icChannel);

	public native int sdkMagOpen();

	public native int sdkMagIfBrush();

	public native int sdkMagReadData(
			byte[] TrackIndex, byte[] Track1, byte[] Track2, byte[] Track3,
			byte[] ValidFlag, byte[] isEdcrypted);

	public native int sdkMagReadEncryptData(
			byte[] TrackIndex, byte[] Track1, byte[] Track2, byte[] Track3,
			byte[] validFlag, byte[] isEdcrypted, byte encryType,
			byte in);

	/**
	 * As with RApduLen, lenStr is an int[] so native code can return a length alongside the int
	 * result.
	 */
	public native int sdkIccReset(byte CardReaderNumberIn, byte[] ATRStr,
			int[] lenStr);

	public native int sdkIccGetStatus(byte CardReaderNumberIn);

	public native int sdkIccExchangeAPDU(
			byte CardReaderNumberIn, byte[] APDUSendStr, int iSendLen, byte[] APDURevStr,
			int[] iReceiveLen);

	public native int sdkCancelSearch();

	public native int sdkCheckData();

	/**
	 * Each T-suffixed method here that has an unsuffixed twin takes exactly the twin's parameters
	 * but binds to a separate native symbol, so the two can behave differently.
	 */
	public native int sdkCheckDataT();

	public native int sdkLoadType();

	public native int sdkLoadTypeT();

	public native int sdkLoadSize(int size);

	public native int sdkLoadSizeT(int size);

	public native int sdkLoadData(int dataLen, byte[] data);

	public native int sdkLoadDataT(int dataLen, byte[] data);

	public native int sdkEmvPro(
			byte CARD_TAG_INDEX_IN, int iSource, byte[] SourceData,
			byte IS_SIMPLIFY_FLOW);

	public native int sdkGetTrack(byte TrackIndex, byte[] Track, byte[] TracklLen);

	public native int sdkRequestUnLock(byte[] LockDate);

	public native int sdkUnLock(int LockDate, byte[] LockDate1);

	public native int sdkGetDevName(byte[] sDevName);

	public native int sdkMfPlusFirstAuthen(byte[] keyDate, byte[] outKey);

	public native int sdkMfPlusL3Read(byte[] date, byte block, byte[] out);

	public native int sdkMfPlusL3Write(byte[] date, byte block, byte[] out);

	public native int sdkMfPlusWritePerso(byte[] date);

	public native int sdkMfPlusCommitPerso();

	public native int sdkMfPlusSwitchLevel(byte keyType, byte[] dataIn);

	public native int sdkCardType(byte[] CardType);

	public native int sdkGetCardNo(byte MonIndex, byte[] IcCardNo,
			byte[] PinCardNo);

	public native int sdkIccPowerDownT(byte icChannel);

	public native int sdkIccResetT(
			byte icChannel, byte[] atr, int[] atrLen);

	public native int sdkIccResetExt(
			byte icChannel, byte Vcc, int BaudRate, byte[] ATR, int[] ATRLEN);

	public native int sdkIccResetExtT(
			byte icChannel, byte Vcc, int BaudRate, byte[] ATR, int[] ATRLEN);

	public native int sdkIccGetStatusT(byte icChannel);

	public native int sdkIccExchangeAPDUT(
			byte icChannel, byte[] APDUStr, int len, byte[] ExResStr, int[] ExResLen);

	public native int sdkReadPubKey(int[] iKeyLength, byte[] aPubKey);

	public native int sdkMifSetFelicaTime(int time);

	public native int sdkGetSpStatus(byte[] Status);

	public native int sdkGetPubEncData(byte[] PubKeyEncData);

	public native int sdkSetTags(byte length, byte[] tag);

	public native int sdkPedOfflinePlaintextPin(byte Flag, byte[] PinValue);

	public native int sdkPedOfflineCiperPin(byte ChnNo, byte[] Pinlimit,
			byte[] RandomData, int RandomDataLen, byte[] Pinblock);

	public native int sdkPedInputPin(byte sPinChnNo, byte[] ExpectPinLen,
			byte PinStringLen, int TimeOutLimit, byte[] PINPBOCKInfoTmp);

}
