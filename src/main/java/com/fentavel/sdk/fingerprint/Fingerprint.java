/*
 * Drives a fingerprint module through the SmartPosJni send and receive calls, framing each request
 * as hex text and turning the reply into a Result and a FingerprintListener callback. Capture,
 * feature, enroll, verify, identify and template-upload operations queue their frames on the
 * executor, while template count, delete, empty and id-list calls run on the caller thread; both
 * paths end in the synchronized sendAndRecv, so exchanges from this class never overlap.
 * sendAndRecv keeps the command byte of the first frame and passes the reply text to
 * onCallBackData, which reads status and fields at fixed hex offsets and notifies the listener.
 * Image capture has two stages: a good GET_STATUS reply queues fpTotal chunk requests whose
 * payloads build up in imgBuf until the last one arrives. The fields fingerId, encrollCount,
 * fpCount and imgBuf carry state from one step to the next and are shared by every user of the
 * singleton.
 */
package com.fentavel.sdk.fingerprint;

import android.util.Log;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static com.fentavel.sdk.fingerprint.Finger.*;

public class Fingerprint {
    private final static String TAG = "Fingerprint";
    private static Fingerprint fingerprint;
    private static SmartPosJni smartPosJni;
    private FingerprintListener listener;
    /**
     * Seconds that each fingerRecv waits for a reply, turned into milliseconds in sendAndRecv;
     * this is separate from the overTime that each command encodes in its own frame.
     */
    private int timeout = 3;
    /**
     * Number of GET_IMAGE_DATA chunks that make up one image; fpCount counts chunk replies and
     * imgBuf collects their hex payloads until fpCount reaches this value.
     */
    private int fpTotal = 40;
    private int fpCount = 0;
    private StringBuffer imgBuf = new StringBuffer();
    /**
     * Slot number or matched id from the last ENROLL, VERIFY or search exchange, reported back
     * through the listener; encrollCount holds the stroke number taken from the last ENROLL frame.
     */
    private int fingerId = 0;
    private int encrollCount = 0;
    /**
     * Asynchronous commands are queued here, but they still take the sendAndRecv lock, so they
     * serialize with the synchronous calls.
     */
    private final ExecutorService singleThreadExecutor;

    private Fingerprint() {
        singleThreadExecutor = DriverManager.getInstance().getSingleThreadExecutor();
    }

    /**
     * Lazily creates the singleton; the posJni given on the first call is stored, and the argument
     * is ignored on all later calls.
     */
    protected static Fingerprint getInstance(SmartPosJni posJni) {
        if (fingerprint == null) {
            synchronized (Fingerprint.class) {
                if (fingerprint == null) {
                    smartPosJni = posJni;
                    fingerprint = new Fingerprint();
                }
            }
        }
        return fingerprint;
    }

    protected void addListener(FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * Clears whatever listener is set; the argument is not compared with it.
     */
    protected void removeListener(FingerprintListener listener) {
        this.listener = null;
    }

    protected void clearListener() {
        this.listener = null;
    }

    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int openFinger() {
        return smartPosJni.sdkFingerOpen();
    }

    int closeFinger() {
        return smartPosJni.sdkFingerClose();
    }

    /**
     * 发送数据
     *
     * @param sendBuff 发送数据
     * @param sendLen  发送数据长度
     */
    int fingerSend(byte[] sendBuff, int sendLen) {
        return smartPosJni.sdkFingerSend(sendBuff, sendLen);
    }

    /**
     * @param timeoutMs  recv timeout, ms
     */
    int fingerRecv(byte[] recvBuff, int maxRecvLen, int timeoutMs) {
        return smartPosJni.sdkFingerRecv(recvBuff, maxRecvLen, timeoutMs);
    }

    /**
     * 采集指纹图像
     *
     * @param overTime 单位：秒
     */
    protected void capture(int overTime) {
        // Seconds are multiplied by 5 and sent as one byte, e.g. 3 s becomes 15, encoded "0f";
        // toHexString gives two digits only for 0..255, so an overTime above 51 no longer fits in
        // one byte.
        overTime = overTime * 5;
        // GET_STATUS starts the capture; onCallBackData handles its reply and, on status 0, queues
        // the chunked image download.
        String[] cmd = new String[]{
                generateCmd(toHexString(GET_STATUS)
                        + "00"
                        + toHexString(overTime))
        };

        send(cmd);
    }

    /**
     * 获取图片特征
     *
     * @param overTime 单位：秒
     */
    protected void captureAndFeature(int overTime) {
        overTime = overTime * 5;
        String[] cmd = new String[]{
                generateCmd(toHexString(GET_IMAGE_FEATURE)
                        + toHexString(overTime)
        )};

        // -1 selects the 500-byte receive buffer, which getRealRespLen trims to the end of the
        // last reply frame, since the feature reply is longer than the 20-byte default.
        send(cmd, -1);
    }

    /**
     * 获取图片ISO特征
     *
     * @param overTime 单位：秒
     */
    protected void captureAndGetISOFeature(int overTime) {
        overTime = overTime * 5;
        String[] cmd = new String[]{
                generateCmd(toHexString(ISO_GET_IMAGE_FEATURE)
                        + toHexString(overTime)
        )};

        send(cmd, -1);
    }

    /**
     * @param store_num 模板库位置
     * @param stroke    录入次数
     * @param overTime  单位：秒
     */
    protected void enroll(int store_num, int stroke, int overTime) {
        overTime = overTime * 5;
        // Field order matters: sendAndRecv reads the stroke from byte 11 and store_num from byte
        // 12 of this frame to fill the progress callback.
        String sendData = toHexString(ENROLL)
                + toHexString(overTime)
                + toHexString(stroke)
                + toHexString(store_num);

        String[] cmd = {generateCmd(sendData)};

        send(cmd);
    }

    /**
     * @param store_num 模板库位置
     * @param overTime  单位：秒
     */
    protected void verify(int store_num, int overTime) {
        overTime = overTime * 5;
        // store_num must sit in byte 10, right after the command code, where sendAndRecv picks it
        // up as fingerId.
        String sendData = toHexString(VERIFY)
                + toHexString(store_num)
                + toHexString(overTime);

        String[] cmd = {generateCmd(sendData)};
        send(cmd);
    }

    /**
     * @param overTime 单位：秒
     */
    protected void identify(int overTime) {
        overTime = overTime * 5;
        String[] cmd = new String[]{
                generateCmd(toHexString(IDENTITY)
                        + toHexString(overTime)
        )};
        send(cmd);
    }

    /**
     * 发送模板进行匹配
     */
    protected void downLoadFeatureMatch(byte[] template) {
        // A null template fails at once on the caller thread, before anything is queued.
        if (template == null) {
            throw new RuntimeException("Error feature data");
        }
        // Two frames go out in one exchange, the command frame and then the template bytes as a
        // frame of their own; sendAndRecv keeps the command byte of the first and parses only the
        // reply to the last.
        String[] cmd = new String[]{
                generateCmd(toHexString(DOWNLOAD_FEATURE_MATCH)),
                generateCmd(StringUtils.convertBytesToHex(template))
        };
        send(cmd);
    }

    /**
     * 发送iso模板进行匹配
     */
    protected void downLoadISOFeatureMatch(byte[] template) {
        if (template == null) {
            throw new RuntimeException("Error feature data");
        }
        String[] cmd = new String[]{
                generateCmd(toHexString(ISO_DOWNLOAD_FEATURE_MATCH)),
                generateCmd(StringUtils.convertBytesToHex(template))
        };
        send(cmd);
    }

    /**
     * 发送模板进行搜索
     */
    protected void downLoadFeatureSearch(byte[] template) {
        if (template == null) {
            throw new RuntimeException("Error feature data");
        }
        String[] cmd = new String[]{
                generateCmd(toHexString(DOWNLOAD_FEATURE_SEARCH)),
                generateCmd(StringUtils.convertBytesToHex(template))
        };
        send(cmd);
    }

    /**
     * 发送iso模板进行搜索
     */
    protected void downLoadISOFeatureSearch(byte[] template) {
        if (template == null) {
            throw new RuntimeException("Error feature data");
        }
        String[] cmd = new String[]{
                generateCmd(toHexString(ISO_DOWNLOAD_FEATURE_SEARCH)),
                generateCmd(StringUtils.convertBytesToHex(template))
        };
        send(cmd);
    }

    /**
     * 获取指纹模板个数
     */
    protected Result getTemplateCount() {
        String[] cmd = new String[]{
                generateCmd(toHexString(GET_TEMPLATE_COUNT))
        };
        // Runs on the caller thread and blocks up to timeout seconds for the reply; it also waits
        // while a queued command holds the sendAndRecv lock.
        return sendSync(cmd);
    }

    /**
     * 获取指纹模板
     */
    protected Result getTemplate(int store_num, int type) {
        String[] cmd = new String[]{
                generateCmd(toHexString(GET_TEMPLATE)
                        + toHexString(store_num)
                        + "00"
                        + toHexString(type)
        )};
        return sendSync(cmd);
    }

    /**
     * 清空指纹模板
     */
    protected Result emptyTemplate() {
        String[] cmd = new String[]{
                generateCmd(toHexString(EMPTY_TEMPLATE))
        };
        return sendSync(cmd);
    }

    /**
     * 删除某一指纹模板
     */
    protected Result deleteTemplate(int store_num) {
        String[] cmd = new String[]{
                generateCmd(toHexString(DELETE_TEMPLATE)
                        + "00"
                        + toHexString(store_num))
        };
        return sendSync(cmd);
    }

    /**
     * 获取已录入指纹id列表
     */
    protected Result getEnrolledIdList() {
        String[] cmd = new String[]{
                generateCmd(toHexString(GET_ENROLLED_ID_LIST) + "00")
        };
        return sendSync(cmd);
    }

    /**
     * 异步发送数据
     */
    private void send(String[] command) {
        send(command, 0);
    }

    /**
     * isBigData picks the receive buffer in sendAndRecv: 0 gives 20 bytes, 1 gives a 2350-byte
     * image chunk, and any other value gives 500 bytes.
     */
    private void send(final String[] command, final int isBigData) {

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendAndRecv(command, isBigData);
            }
        });

    }

    /**
     * 同步发送数据
     */
    private Result sendSync(String[] command) {

        return sendSync(command, 0);
    }

    private Result sendSync(String[] command, int isBigData) {

        return sendAndRecv(command, isBigData);
    }


    /**
     * Sends each frame in turn and reads one reply per frame; the default Result(25, null) is
     * returned when no reply is parsed or an exception is caught.
     */
    private synchronized final Result sendAndRecv(String[] command, int isBigData) {
        Result result = new Result(25, null);
        StringBuffer sb = new StringBuffer();
        byte cmdByte = 0;
        try {
            byte[] recvBuff = null;
            // The buffer is chosen once per exchange and reused for every frame in it.
            if (isBigData == 1) {//for Image
                recvBuff = new byte[2350];
            } else if (isBigData == 0) {
                recvBuff = new byte[20];
            } else {
                recvBuff = new byte[500];
            }
            int index = 0;
            for (String cmd : command) {
                index += 1;
                LogUtils.d(TAG, "Fingerprint send cmd => " + cmd);
                byte[] sendBuff = StringUtils.convertHexToBytes(cmd);
                if (index == 1) {
                    // Byte 9 is the command code because generateCmd puts 2 header, 4 address, 1
                    // tag and 2 length bytes before the payload; only the first frame's code is
                    // kept, so later data frames count as the same command.
                    cmdByte = sendBuff[9];
                    if (sendBuff[9] == ENROLL) {
                        fingerId = sendBuff[12];
                        encrollCount = sendBuff[11];
                    }
                    if (sendBuff[9] == VERIFY) {
                        fingerId = sendBuff[10];
                    }
                }
                int iRet = fingerSend(sendBuff, sendBuff.length);
                LogUtils.d(TAG, "Fingerprint send iRet = " + iRet);
                int nRspLen = 0;
                // sb is cleared for each frame, so only the latest reply reaches onCallBackData.
                sb.setLength(0);

                // Waits timeout seconds, e.g. the default 3 gives 3000 ms.
                iRet = fingerRecv(recvBuff, recvBuff.length, timeout * 1000);
                LogUtils.d(TAG, "Fingerprint recv iRet[" + index + "] = " + iRet);
                LogUtils.d(TAG, "Fingerprint recv <= " + StringUtils.convertBytesToHex(recvBuff));
                if (iRet > 0) {
                    // For the 20- and 2350-byte buffers the whole buffer is converted whatever
                    // iRet says; only the 500-byte buffer is cut to the end of the last frame it
                    // holds.
                    nRspLen = recvBuff.length;
                    if (nRspLen == 500) {
                        nRspLen = getRealRespLen(recvBuff);
                    }
                    byte[] recvSub = new byte[nRspLen];
                    System.arraycopy(recvBuff, 0, recvSub, 0, nRspLen);
                    String recvData = StringUtils.convertBytesToHex(recvSub);
                    sb.append(recvData);
                }
                // Image chunks are handed over one reply at a time so each chunk gets appended;
                // other commands are parsed once, after their last frame.
                if (cmdByte == GET_IMAGE_DATA) {
                    result = onCallBackData(iRet, cmdByte, sb.toString());
                } else {
                    //最后一条命令发送后处理
                    if (index == command.length) {
                        result = onCallBackData(iRet, cmdByte, sb.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Send data fail: " + e.getMessage());
            // Reports error 25 through the listener callback that matches the command being
            // processed.
            onSendFail(cmdByte);
        }

        return result;
    }

    /**
     * Turns the reply hex into a Result and fires the listener for cmdByte; commands without a
     * case, and image chunks before the last, return Result(25).
     */
    private Result onCallBackData(int iRet, byte cmdByte, String result) {
        int status, data;
        byte[] idArr = new byte[0];
        List<Integer> list = new ArrayList<Integer>();
        Result mresult = new Result(25);
        switch (cmdByte) {
            case ENROLL:
                status = getRespStatus(iRet, result);
                data = fingerId;
                // Strokes left: stroke 1 gives 2, stroke 3 gives 0.
                int arg1 = 3 - encrollCount;
                mresult = new Result(status, data, arg1, idArr);
                onEnrollmentProgress(fingerId, (3 - encrollCount), status);
                break;
            case VERIFY:
                status = getRespStatus(iRet, result);
                data = fingerId;
                arg1 = getVerifyScore(result);
                mresult = new Result(status, data, arg1, idArr);
                onAuthentication(mresult);
                break;

            case IDENTITY:
            case DOWNLOAD_FEATURE_SEARCH:
            case ISO_DOWNLOAD_FEATURE_SEARCH:
                status = getRespStatus(iRet, result);
                // Reply bytes 10-11 hold the matched id and bytes 12-13 the score; the id is also
                // kept in fingerId.
                data = getFullVerifyFingerId(result);
                fingerId = data;
                arg1 = data;
                data = getFullVerifyScore(result);
                mresult = new Result(status, arg1, data, idArr);
                onAuthentication(mresult);
                break;

            case GET_IMAGE_FEATURE:
                status = getRespStatus(iRet, result);
                // getRealData returns null when the reply text holds no frame header marker.
                result = getRealData(result);
                byte[] featureBytes = StringUtils.convertHexToBytes(result);
                mresult = new Result(status, featureBytes);
                onGetImageFeature(status, featureBytes);
                break;

            case GET_IMAGE_DATA:
                fpCount++;
                // Hex chars 18 to 4626 are 2304 bytes starting at reply byte 9, so 40 chunks give
                // a 92160-byte image. An empty reply (iRet not positive) makes substring throw,
                // which ends the download through onSendFail with error 25.
                result = result.substring(18, 4626);
                LogUtils.d(TAG, "fpCount: " + fpCount);
                // imgBuf is converted only when every chunk has arrived; getImageDataTotal resets
                // fpCount and imgBuf before the next capture.
                if (fpCount == fpTotal) {
                    imgBuf.append(result);
                    byte[] imgbt = StringUtils.convertHexToBytes(imgBuf.toString());
                    mresult = new Result(0, imgbt);
                    onGetImageComplete(0, imgbt);
                } else {
                    imgBuf.append(result);
                }
                break;

            case GET_STATUS:
                status = getRespStatus(iRet, result);
                // On a good status the chunk requests are queued behind the current exchange; any
                // other status ends the capture with that status as the error.
                if (status == 0) {
                    getImageDataTotal();
                } else {
                    onGetImageComplete(status, null);
                }
                mresult = new Result(status);
                break;

            case GET_TEMPLATE_COUNT:
                status = getRespStatus(iRet, result);
                data = getTemplateCount(result);
                mresult = new Result(status, data, -1, idArr);
                break;

            case GET_TEMPLATE:
                break;

            case EMPTY_TEMPLATE:
                status = getRespStatus(iRet, result);
                mresult = new Result(status);
                break;

            case DELETE_TEMPLATE:
                status = getRespStatus(iRet, result);
                mresult = new Result(status);
                break;

            case DOWNLOAD_FEATURE_MATCH:
                status = getRespStatus(iRet, result);
                data = getVerifyScore(result);
                // A match against an uploaded template has no stored id, so -1 takes its place.
                mresult = new Result(status, -1, data, idArr);
                onAuthentication(mresult);
                break;
            case GET_ENROLLED_ID_LIST:
                status = getRespStatus(iRet, result);
                list = getEnrolledList(result);
                // The list comes from the occupancy bitmap decoded by getEnrolledList.
                mresult = new Result(status, list);
                break;
            case ISO_GET_IMAGE_FEATURE:
                status = getRespStatus(iRet, result);
                String tx = getRealData(result);
                byte[] isoFeatureBytes = StringUtils.convertHexToBytes(tx);
                mresult = new Result(status, isoFeatureBytes);
                onGetImageISOFeature(status, isoFeatureBytes);
                break;
            case ISO_DOWNLOAD_FEATURE_MATCH:
                status = getRespStatus(iRet, result);
                data = getVerifyScore(result);
                mresult = new Result(status, -1, data, idArr);
                onAuthentication(mresult);
                break;

        }

        return mresult;
    }

    /**
     * Resets the image accumulator, then queues fpTotal chunk requests, numbered 0 to 39, as one
     * asynchronous exchange that uses the large receive buffer.
     */
    private void getImageDataTotal() {
        imgBuf.setLength(0);
        fpCount = 0;
        String[] imgDataStrTotal = new String[fpTotal];
        for (int i = 0; i < fpTotal; i++) {
            String order = toHexString(i);
            imgDataStrTotal[i] = getImageData(order);
        }
        send(imgDataStrTotal, 1);
    }

    private String getImageData() {
        String imgData = null;
        imgData = toHexString(GET_IMAGE_DATA)
                + "02";

        imgData = generateCmd(imgData);
        LogUtils.d(TAG, "mPosFingerprintUploadImg:" + imgData);
        return imgData;
    }

    /**
     * A chunk request is the command code, then "04", then the chunk index as one hex byte.
     */
    private String getImageData(String order) {
        String imgData = null;
        imgData = toHexString(GET_IMAGE_DATA)
                + "04"
                + order;

        imgData = generateCmd(imgData);
        return imgData;
    }

    private void onEnrollmentProgress(int fingerId, int chances, int error) {
        if (listener != null) {
            listener.onEnrollmentProgress(fingerId, chances, error);
        }
    }

    protected void onGetImageComplete(int error, byte[] imgs) {
        if (listener != null) {
            listener.onGetImageComplete(error, imgs);
        }
    }

    protected void onGetImageFeature(int error, byte[] fingerInfo) {
        if (listener != null) {
            listener.onGetImageFeature(error, fingerInfo);
        }
    }

    protected void onGetImageISOFeature(int error, byte[] fingerInfo) {
        if (listener != null) {
            listener.onGetImageISOFeature(error, fingerInfo);
        }
    }

    /**
     * A Result with error 0 fires onAuthenticationSucceeded with arg1 and arg2, and any other
     * error fires onAuthenticationFailed; with no listener the outcome is dropped.
     */
    protected void onAuthentication(Result result) {
        if (listener != null) {
            if (result.error == 0) {
                listener.onAuthenticationSucceeded(result.arg1, result.arg2);
            } else {
                listener.onAuthenticationFailed(result.error);
            }
        }
    }

    /**
     * Commands not listed, such as the synchronous template calls, get no callback; their caller
     * gets the default Result instead.
     */
    private void onSendFail(byte cmdByte) {
        switch (cmdByte) {
            case GET_STATUS:
            case GET_IMAGE_DATA:
                onGetImageComplete(25, null);
                break;
            case GET_IMAGE_FEATURE:
                onGetImageFeature(25, null);
                break;
            case ISO_GET_IMAGE_FEATURE:
                onGetImageISOFeature(25, null);
                break;
            case ENROLL:
                onEnrollmentProgress(fingerId, (3 - encrollCount), 25);
                break;
            case VERIFY:
            case IDENTITY:
            case DOWNLOAD_FEATURE_SEARCH:
            case ISO_DOWNLOAD_FEATURE_SEARCH:
            case DOWNLOAD_FEATURE_MATCH:
            case ISO_DOWNLOAD_FEATURE_MATCH:
                onAuthentication(new Result(25));
                break;
        }
    }


    /**
     * Reads the payload as a bitmap of occupied slots, lowest bit first: payload bytes 05 01 give
     * ids 0, 2 and 8. If the conversion yields null, the list is empty.
     */
    private List<Integer> getEnrolledList(String result) {
        List<Integer> list = new ArrayList<>();
        String realData = getData(result);
        byte[] data = StringUtils.convertHexToBytes(realData);
        if (data == null) {
            return list;
        }
        int len = data.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < 8; j++) {
                if (((data[i] >> j) & 1) == 0x1) {
                    list.add(i * 8 + j);
                }
            }
        }
        return list;
    }


    /**
     * Reads reply bytes 10-11 as a big-endian count, e.g. "0003" gives 3; a reply of 22 hex chars
     * or fewer gives 0.
     */
    private int getTemplateCount(String result) {
        if (result != null && result.length() > 22) {
            return Integer.parseInt(result.substring(20, 24), 16);
        }
        return 0;
    }

    private int getFullVerifyScore(String result) {
        if (result != null && result.length() > 22) {
            return Integer.parseInt(result.substring(24, 28), 16);
        }
        return 0;
    }

    private int getFullVerifyFingerId(String result) {
        if (result != null && result.length() > 22) {
            return Integer.parseInt(result.substring(20, 24), 16);
        }
        return -1;
    }

    /**
     * Score from reply bytes 10-11; a reply of 24 hex chars or fewer gives 0.
     */
    private int getVerifyScore(String result) {
        if (result != null && result.length() > 24) {
            return Integer.parseInt(result.substring(20, 24), 16);
        }
        return 0;
    }

    /**
     * Negative receive codes pass through as the status; otherwise the confirmation byte 9 (hex
     * chars 18-19) is the status, and a reply too short to hold it gives 1.
     */
    private int getRespStatus(int iRet, String recvData) {
        if (iRet < 0) {
            return iRet;
        } else if (recvData != null && recvData.length() > 22) {
            return Integer.parseInt(recvData.substring(18, 20), 16);
        }
        return 1;
    }

    /**
     * The length field (chars 14-17) counts the payload plus 2 checksum bytes; this returns
     * length-2 bytes starting at byte 10, just after the status. Example: length 0x0022 gives 32
     * bytes, 64 hex chars from char 20.
     */
    private String getData(String recvData) {
        if (recvData != null && recvData.length() > 22) {
            int dataLen = Integer.parseInt(recvData.substring(14, 18), 16);
            return recvData.substring(20, 20 + (dataLen - 2) * 2);
        } else {
            return null;
        }
    }

    /**
     * Uses the last frame header in the text: skips the 12 marker chars, 2 tag chars and 4 length
     * chars, and drops the final 4 checksum chars; returns null when the marker is absent.
     */
    private String getRealData(String result) {
        int len = 0;
        if (result.contains("EF01FFFFFFFF")) {
            len += result.lastIndexOf("EF01FFFFFFFF");
            len += 12;
            len += 2;
            len += 4;
            result = result.substring(len, result.length() - 4);
            return result;
        }
        return null;
    }

    /**
     * Byte length of the 500-byte buffer up to the end of its last frame: the header's offset plus
     * 9 bytes of marker, tag and length, plus the length field, which already counts the checksum.
     * Example: a frame at offset 0 with length 0x0012 gives 9 + 18 = 27. With no marker it returns
     * 0 and the reply is empty.
     */
    private int getRealRespLen(byte[] data) {
        int len = 0;
        String result = StringUtils.convertBytesToHex(data);
        if (result.contains("EF01FFFFFFFF")) {
            len += result.lastIndexOf("EF01FFFFFFFF");
            len += 12;
            len += 2;
            String dataLen = result.substring(len, len + 4);
            len += 4;
            int dataLenInt = Integer.parseInt(dataLen, 16);
            return len / 2 + dataLenInt;
        }
        return len;
    }

    /**
     * Yields exactly two hex digits, one frame byte, only for 0..255; values under 16 get a
     * leading 0.
     */
    private String toHexString(int val) {
        if (val < 16) {
            return "0" + Integer.toHexString(val);
        }
        return Integer.toHexString(val);
    }

    private String generateCmd(String order) {
        return generateCmd("01", order);
    }

    private String generateCmd(String tag, String order) {
        return generateCmd("ffffffff", tag, order);
    }

    /**
     * Frame layout is ef01, a 4-byte address, a 1-byte tag, a 2-byte length, the payload and a
     * 2-byte checksum. Example: payload "76" gives length 0003 and checksum 01+00+03+76 = 007a, so
     * the frame is ef01ffffffff01000376007a.
     */
    private String generateCmd(String address, String tag, String order) {
        StringBuffer sb = new StringBuffer();
        sb.append("ef01");
        sb.append(address);
        sb.append(tag);
        // The length counts the payload bytes plus the 2 checksum bytes.
        String lengthHex = getHexL(order.length() / 2 + 2);
        sb.append(lengthHex);
        sb.append(order);
        String checksum = getSum(tag, lengthHex, order);
        sb.append(checksum);
        return sb.toString();
    }

    /**
     * Adds every byte of tag, length and payload as an unsigned value and writes the sum with at
     * least four hex digits.
     */
    private String getSum(String tag, String lengthHex, String payload) {
        String data = tag + lengthHex + payload;
        int length = data.length();
        int sum = 0;
        for (int i = 0; i < length; i += 2) {
            String key = data.substring(i, i + 2);
            int dec = Integer.parseInt(key, 16);
            sum += dec;
        }
        String recode = Integer.toHexString(sum);
        StringBuilder stringBuilder = new StringBuilder();
        int codeLen = recode.length();
        for (int i = 0; i < 4 - codeLen; i++) {
            stringBuilder.append("0");
        }
        stringBuilder.append(recode);
        return stringBuilder.toString();
    }

    /**
     * Four hex digits, zero padded; a longer value keeps only its first four digits.
     */
    private String getHexL(int l) {
        String value = Integer.toHexString(l);
        StringBuilder stringBuilder = new StringBuilder();
        int valueLen = value.length();
        if (valueLen > 4) {
            return value.substring(0, 4);
        }
        for (int i = 0; i < 4 - valueLen; i++) {
            stringBuilder.append("0");
        }
        stringBuilder.append(value);
        return stringBuilder.toString();
    }

    /**
     * Checks a reply frame by recomputing the checksum over the tag, the length and the length-2
     * bytes after them (status plus data); returns those bytes as hex, or an empty string when the
     * frame is short or the checksum does not match.
     */
    private String analysis(String str) {
        String checksum;
        String tag;
        String lengthHex;
        if (str != null && str.length() > 22) {
            checksum = str.substring(str.length() - 4);
            tag = str.substring(12, 14);
            lengthHex = str.substring(14, 18);

            str = str.substring(18, 18 + (Integer.parseInt(lengthHex, 16) - 2) * 2);
            if (checksum.equalsIgnoreCase(getSum(tag, lengthHex, str))) {
                return str;
            }
        }
        return "";
    }

    /**
     * Same check as analysis, but the returned text starts with the tag.
     */
    private String analysis2(String str) {
        int i = 18;
        if (str != null && str.length() > i + 4) {
            String checksum = str.substring(str.length() - 4);
            String tag = str.substring(12, 14);
            String lengthHex = str.substring(14, 18);
            str = str.substring(18, 18 + (Integer.parseInt(lengthHex, 16) - 2) * 2);
            if (checksum.equalsIgnoreCase(getSum(tag, lengthHex, str))) {
                return tag + str;
            }
        }
        return "";
    }
}
