/*
 * A singleton that drives a card reader over a Bluetooth RFCOMM link. Discovery and bonding go
 * through BTReceiver; connect opens the socket and starts a SerialReader and SerialWriter thread,
 * and disconnect or close tear them down. Outgoing commands are framed by sendCipherCode as 02, a
 * two-byte length, the data and an XOR check byte. Replies arrive in onParseData, which stores
 * lastResponse for the polling loops in recv and getDataWithCipherCode. It also posts each frame
 * to a main-thread handler that maps known status codes to emvListener callbacks. Callers set a
 * context and a listener and then call init before discovery, stopDiscovery or close.
 */
package com.fentavel.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fentavel.sdk.bluetooth.emv.CardDetectedEnum;
import com.fentavel.sdk.bluetooth.emv.EmvStatusEnum;
import com.fentavel.sdk.bluetooth.emv.OnBluetoothEmvListener;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * 	蓝牙刷卡器SDK管理器
 */
public class BluetoothManager {
	
	private static final String TAG = "BluetoothManager";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private BTReceiver mBTReceiver;
	private BluetoothSocketWrapper bluetoothSocket;
	/**
	 * Written by connect, disconnect and, through setConnected, the reader thread; it is volatile
	 * so the polling loops see a dropped link without locking.
	 */
	private volatile boolean connected = false;
	private BluetoothSocket socket;
	private BluetoothListener bluetoothListener;
	private SerialReader reader;
	private SerialWriter writer;
	private Context mContext;
	/**
	 * Static and nulled by disconnect; onParseData reads it once into a local, so a frame arriving
	 * during disconnect is dropped rather than posted.
	 */
	private static RecvHandler mRecvHandler;
	/**
	 * Must be set before the reader delivers any frame that handleData matches, because handleData
	 * calls it directly.
	 */
	public static OnBluetoothEmvListener emvListener;
	
	private static final int MSG_RECV_DATA = 9001;
	/**
	 * Written by the reader thread in onParseData and polled by recv and getDataWithCipherCode on
	 * the caller's thread; null means no reply yet.
	 */
	private static volatile String lastResponse = null;
	/**
	 * Holds the exact string last written, so recv can resend it on a retry.
	 */
	private volatile String lastCommand;
	private int retryCount = 3; //默认重试次数
	private int apduTimeout = 3000; //默认APDU超时时间
	
	/**
	 *  		底座无卡状态
	 */
	private static final String IC_OUT = "4f";
	/**
	 *  		底座接触检卡状态
	 */
	private static final String IC_IN = "49";
	/**
	 *  		底座磁条状态 
	 */
	private static final String MAG_SWIPE = "4d";
	/**
	 *  		接触IC卡APDU指令头
	 */
	private static final String IC_APDU = "0154";
	/**
	 *  		底座非接检卡状态
	 */
	private static final String RF_TYPEA = "50";
	private static final String RF_APDU = "5004";
	/**
	 *  		PBOC流程结果
	 */
	private static final String PBOC_OK = "5400";
	private static final String PBOC_ERR = "55";
	
	private static final String QPBOC_OK = "5600";
	private static final String QPBOC_ERR = "57";
	
	private static final String KEY_ENTER = "53";
	private static final String KEY_CANCEL = "43";

	private static final String ENTER_PWD_TIMEOUT = "52";
	private static final String EMV_TIMEOUT = "51";
	
	public static BluetoothManager getInstance() {
        // The nested Holder class builds the instance on first access, and JVM class
        // initialisation makes that happen once across threads.
        return Holder.instance;
    }

    private BluetoothManager() {
    }
    
    public BluetoothManager setContext(Context context){
    	mContext = context;
    	return this;
    }
    
	public BluetoothListener getBluetoothListener() {
		return this.bluetoothListener;
	}
    
    /**
     * setContext and setBluetoothListener must be called first, else a RuntimeException is thrown;
     * the receiver built here is the one that discovery, stopDiscovery and close use.
     */
    public BluetoothManager init(){
    	if(mContext != null && bluetoothListener != null){
    		mBTReceiver = new BTReceiver(mContext, bluetoothListener);
    		
    	}else{
    		throw new RuntimeException("BluetoothManager must set Context or BluetoothListener");
    	}
		
    	return this;
    }
    
    public BluetoothManager setBluetoothListener(BluetoothListener mBluetoothListener) {
    	this.bluetoothListener = mBluetoothListener;
    	return this;
	}
    
    /**
     * 	获取指令重试次数
     * @return 重试次数
     */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * 	设置指令重试次数
	 * @param mRetryCount 重试次数
	 */
	public void setRetryCount(int mRetryCount) {
		this.retryCount = mRetryCount;
	}

	public boolean isConnected() {
		return connected;
	}

	protected void setConnected(boolean connectState) {
		this.connected = connectState;
	}

	public boolean isDiscovering(){
    	return BTUtils.isDiscovering();
    }
    
    public void stopDiscovery(){
    	mBTReceiver.stopDiscovery();
    }
    
    public void discovery(){
    	// Registering first enables the adapter and lets the discovery-started and device-found
    	// broadcasts reach the receiver before the scan begins.
    	mBTReceiver.registerReceiver();
    	mBTReceiver.start();
    }
    
    public synchronized boolean connect(BluetoothDevice btDevice) {
    	// Discovery is stopped first, since an active scan competes with the RFCOMM connection.
    	stopDiscovery();
		try {
			socket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
			bluetoothSocket = new NativeBluetoothSocket(socket);
		} catch (Exception e) {
			connected = false;
			Log.e(TAG, "CreateRfcommSocket failed!", e);
			return false;
		}
		try {
			bluetoothSocket.connect();
		} catch (IOException e) {
			connected = false;
			Log.e(TAG, "Connection failed", e);
			try {
				// The wrapper is closed after a failed connect, and errors on close are ignored so
				// false is still returned.
				bluetoothSocket.close();
			} catch (Exception closeException) {
			}
			return false;
		}
		try {
			// Each connection gets a fresh handler on the main looper, so handleData callbacks run
			// on the UI thread.
			mRecvHandler = new RecvHandler(Looper.getMainLooper());
			reader = new SerialReader(this, bluetoothSocket.getInputStream());
			reader.start();
			
			writer = new SerialWriter(bluetoothSocket.getOutputStream());
			writer.start();
			
			// The listener is told only on a change from disconnected, so connecting over a live
			// link does not repeat the callback.
			if(bluetoothListener != null && !connected) {
        		connected = true;
				bluetoothListener.connected(btDevice);
        	}
			connected = true;
		} catch (IOException e) {
			connected = false;
			Log.e(TAG, "Connection failed", e);
			return false;
		}
		return true;
	}

	private static class RecvHandler extends Handler {

		public RecvHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECV_DATA: //报文的智能识别解析
				String responseData = (String) msg.obj;
				if(responseData != null){
					handleData(responseData);
				}
				break;
			}
		}

	}
	
	
	public String rfExchangeAPDU(String apdu) {
		// Mode 1 ignores the slot argument; the frame is RF_APDU, the APDU byte count as two
		// bytes, then the APDU.
		String cipherCode = getAPDUString(1, 5, apdu);
		sendCipherCode(cipherCode);
		String responseData = recv(apduTimeout);
		if (responseData != null) {
			int length = responseData.length() / 2;
			// A reply must be longer than 3 bytes and start with 00. Its first 3 bytes are
			// stripped, so 0000029000 becomes 9000; any other reply gives null.
			if (length > 3  && responseData.startsWith("00")) {
				return responseData.substring(6);
			} else {
				return null;
			}
		}
		return null;
	}
	
	public String icExchangeAPDU(String apdu) {
		// Mode 0 puts slot 0, as one hex byte, between IC_APDU and the length.
		String cipherCode = getAPDUString(0, 0, apdu);
		sendCipherCode(cipherCode);
		String responseData = recv(apduTimeout);
		if (responseData != null) {
			int length = responseData.length() / 2;
			if (length > 3 && responseData.startsWith("00")) {
				return responseData.substring(6);
			} else {
				return null;
			}
		}
		return null;
	}

	private String getAPDUString(int mode, int slot, String apdu) {
		StringBuffer sb = new StringBuffer();
		// apdu is a hex string, so its byte count is half its length: 00A40400 gives 4.
		String length = get2ByteHexString(apdu.length() / 2);
		if (mode == 0) {
				sb.append(IC_APDU).append(getHexString(slot)).append(length).append(apdu);
		} else if (mode == 1) {
			sb.append(RF_APDU).append(length).append(apdu);
		}
		return sb.toString();
	}

	private String get2ByteHexString(int value) {
		return StringUtils.convertBytesToHex(StringUtils.intToBytes2Byte(value));
	}

	private String getHexString(int value) {
		// toHexString gives a single digit for 0 to 15, so a 0 is prepended to keep one byte as
		// two characters; 5 becomes 05.
		String hexValue = Integer.toHexString(value);
		if (hexValue.length() == 1) {
			hexValue = "0" + hexValue;
		}
		return hexValue;
	}

	public boolean send(String oriCmd) {
		// The previous reply is cleared so the next non-null lastResponse belongs to this command;
		// the string is written as given, without framing.
		lastResponse = null;
		lastCommand = oriCmd;
		if (isConnected() && writer != null) {
			writer.send(oriCmd);
			return true;
		} else {
			return false;
		}
	}

	protected boolean sendCipherCode(String cipherCode) {
		lastResponse = null;
		if (isConnected() && writer != null) {
			StringBuffer data = new StringBuffer();
			cipherCode = cipherCode.replaceAll(" ", "");
			int cipherCodeLength = cipherCode.length();
			data.append("02");// STX
			// The length is the byte count of cipherCode, split into a high and a low byte: 4 hex
			// characters give 00 and 02, that is 0002.
			String dataLength = StringUtils.convertBytesToHex(new byte[] { (byte) (cipherCodeLength / 2 / 256) }) + StringUtils.convertBytesToHex(new byte[] { (byte) (cipherCodeLength / 2 % 256) });// 长度
			data.append(dataLength);// 长度
			data.append(cipherCode);// 数据包
			String lengthAndData = dataLength + cipherCode;
			// 异或运算（从长度字节开始计算到数据包为止）
			int xor = 0;
			// XOR runs over every byte of the length and the data, leaving out the 02 start byte.
			// For data 0102 the bytes 00 02 01 02 give 01, so the frame is 020002010201.
			for (int i = 0; i < cipherCodeLength + 4; i = i + 2) {
				if (i == 0) {
					xor = Integer.parseInt(lengthAndData.substring(i, i + 2), 16);
				} else {
					xor = xor ^ Integer.parseInt(lengthAndData.substring(i, i + 2), 16);
				}
			}
			String xorHex = Integer.toHexString(xor);
			// A result below 16 is one hex digit, so it is padded to keep the check byte at two
			// characters.
			if (xorHex.length() != 1) {
				lastCommand = data.toString() + Integer.toHexString(xor);
				writer.send(lastCommand);
			} else {
				lastCommand = data.toString() + "0" + Integer.toHexString(xor);
				writer.send(lastCommand);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * timeout is in milliseconds, polled every 10 ms. There are up to retryCount + 1 attempts, and
	 * each retry resends the last command stored by send() or sendCipherCode(). Returns null as soon as the link is
	 * down.
	 */
	public String recv(int timeout) {
		// The first pass waits without resending, because the caller has just sent the command.
		// Later passes resend lastCommand through send, which clears lastResponse first. With
		// retryCount 3 and a 3000 ms timeout, that is up to four waits of about 3 s.
		for(int i = retryCount; i >= 0; i--){
			if (isConnected()) {
				if(i != retryCount){
					send(lastCommand);
				}
				int count = 0;
				// count adds 10 per sleep, so time spent outside the sleep is not counted toward
				// the timeout.
				while (lastResponse == null && count < timeout) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					count = count + 10;
				}
				if(lastResponse != null){
					return lastResponse;
				}else{
					LogUtils.e("Spp recv", "Time out, retry count = " + (i - 1));
				}
			} else {
				return null;
			}
		}
		return lastResponse;
	}

	protected void onParseData(String responseData) {
		// Set before posting, so a waiting recv sees the reply without going through the main
		// thread.
		lastResponse = responseData;
		Message msg = Message.obtain();
		msg.what = MSG_RECV_DATA;
		msg.obj = responseData;
		RecvHandler handler = mRecvHandler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	private static void handleData(String responseData){
		// Card and key states need an exact match, while the PBOC and QPBOC error codes match as
		// prefixes, so any reply starting with 55 or 57 is reported as an error. Replies matching
		// no code, such as APDU responses, raise no callback.
		if(responseData.equals(IC_IN)){
			emvListener.onCardDetect(CardDetectedEnum.INSERTED);
		}else if(responseData.equals(IC_OUT)){
			emvListener.onCardDetect(CardDetectedEnum.REMOVED);
		}else if(responseData.equals(MAG_SWIPE)){
			emvListener.onCardDetect(CardDetectedEnum.SWIPED);
		}else if(responseData.equals(RF_TYPEA)){
			emvListener.onCardDetect(CardDetectedEnum.CONTACTLESS_FR);
		}else if(responseData.equals(PBOC_OK)){
			emvListener.onEmvStatus(EmvStatusEnum.PBOC_OK);
		}else if(responseData.startsWith(PBOC_ERR)){
			emvListener.onEmvStatus(EmvStatusEnum.PBOC_ERR);
		}else if(responseData.equals(KEY_ENTER)){
    		emvListener.onKeyEnter();
    	}else if(responseData.equals(KEY_CANCEL)){
    		emvListener.onKeyCancel();
    	}else if(responseData.equals(QPBOC_OK)){
    		emvListener.onEmvStatus(EmvStatusEnum.QPBOC_OK);
    	}else if(responseData.startsWith(QPBOC_ERR)){
    		emvListener.onEmvStatus(EmvStatusEnum.QPBOC_ERR);
    	}else if(responseData.equals(ENTER_PWD_TIMEOUT)){
    		emvListener.onEnterPasswordTimeout();
    	}else if(responseData.equals(EMV_TIMEOUT)){
    		emvListener.onEmvTimeout();
    	}
	}
	
	protected String getDataWithCipherCode(String cipherCode){
		// Unlike recv, each of the retryCount + 1 attempts resends the full framed cipherCode and
		// polls every 100 ms up to apduTimeout.
		int i = retryCount + 1;
		while(i > 0){
			if(isConnected()){
				lastResponse = null;
				sendCipherCode(cipherCode);
				int count = 0;
				while (lastResponse == null && count < apduTimeout) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					count = count + 100;
				}
				if(lastResponse != null){
					return lastResponse;
				}
			}else{
				return null;
			}
			i--;
		}
		return lastResponse;
	}

	public synchronized void disconnect() {
		// The handler is nulled first so frames the reader still delivers are not posted to
		// emvListener.
		mRecvHandler = null;
		try {
			if(reader != null){
				reader.stop();
			}
		} catch (Exception e) {
		}reader = null;
		try {
			if(writer != null){
				writer.stop();
			}
		} catch (Exception e) {
		}writer = null;
		try {
			if(socket != null){
				socket.close();
			}
		} catch (Exception e) {
		}socket = null;
		try {
			if(bluetoothSocket != null){
				bluetoothSocket.close();
			}
		} catch (Exception e) {
		}bluetoothSocket = null;
		// The listener is told only if the link was up, so repeated calls, including the one the
		// reader makes on a read error, report once.
		if(connected){
			connected = false;
			bluetoothListener.disConnect();
		}
	}
	
	public synchronized void close() {
		disconnect();
		// Relies on init having built the receiver; unregistering also restores the adapter's
		// saved enabled state.
		mBTReceiver.unregisterReceiver();
	}
	
	private static class Holder {
        private static final BluetoothManager instance = new BluetoothManager();
    }
}
