/*
 * Public entry point that passes each operation on to the shared Fingerprint instance. Callers
 * open the device with init and register a listener, then start operations: capture, feature,
 * enrollment and authentication calls return at once and report through the listener, while
 * remove, removeAll, getEnrolledCount and getEnrolledFingerprints block and return the device's
 * answer. Overloads without a timeout use TIME_OUT seconds. destroy closes the device, clears the
 * listener and drops this class's static references, so a later getInstance builds a new manager
 * around the same Fingerprint instance.
 */
package com.fentavel.sdk.fingerprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.util.BitmapUtils;
import com.fentavel.sdk.util.LogUtils;

import java.io.FileInputStream;

/**
 * <p>
 * 使用说明：
 * （1）init初始化；
 * （2）addFignerprintListener添加监听；
 * （3）根据需要进行如下操作：
 * 录入指纹:enrollment
 * 校验指纹：authenticate
 * 采集指纹：capture
 * 采集并获取特征值:captureAndGetFeature
 * （4）监听回调函数根据error值判断是出错还是成功
 */
public class FingerprintManager {
    private static final String TAG = "FingerprintManager";
    private static final int TIME_OUT = 3;
    private static FingerprintManager fingerprintManager;
    private static Fingerprint fingerprint;

    private FingerprintManager() {
    }

    /**
     * Refreshes the Fingerprint reference on every call, because destroy clears it; Fingerprint
     * keeps the posJni from when it was first created.
     */
    public static FingerprintManager getInstance(SmartPosJni posJni) {
        fingerprint = Fingerprint.getInstance(posJni);
        if (fingerprintManager == null) {
            synchronized (FingerprintManager.class) {
                if (fingerprintManager == null) {
                    fingerprintManager = new FingerprintManager();
                }
            }
        }
        return fingerprintManager;
    }

    /**
     * 添加回调
     */
    public void addFignerprintListener(FingerprintListener listener) {
        fingerprint.addListener(listener);
    }

    /**
     * 移除回调
     */
    public void removeFignerprintListener(FingerprintListener listener) {
        fingerprint.removeListener(listener);
    }

    /**
     * 设置通信超时时间
     *
     * @param second 单位：秒
     */
    public void setTimeout(int second) {
        fingerprint.setTimeout(second);
    }

    /**
     * 初始化
     *
     * @return boolean
     */
    public boolean init() {
        int ret = fingerprint.openFinger();
        LogUtils.d(TAG, "init ret:" + ret);
        // Only a return code of 0 counts as success.
        return ret == 0 ? true : false;
    }

    /**
     * 关闭初始化
     *
     * @return close boolean
     */
    public boolean close() {
        int ret = fingerprint.closeFinger();
        LogUtils.d(TAG, "close ret:" + ret);
        return ret == 0 ? true : false;
    }

    /**
     * 注销
     */
    public void destroy() {
        // The listener is cleared after closing, and both statics are nulled so a later
        // getInstance starts over.
        close();
        fingerprint.clearListener();
        fingerprint = null;
        fingerprintManager = null;
    }

    /**
     * 采集指纹(3秒)
     */
    public void capture() {
        capture(TIME_OUT);
    }

    /**
     * 采集指纹图像
     *
     * @param timeout 单位：秒
     */
    public void capture(int timeout) {
        fingerprint.capture(timeout);
    }

    /**
     * 采集指纹并获取特征值(3秒)
     */
    public void captureAndGetFeature() {
        captureAndGetFeature(TIME_OUT);
    }

    /**
     * 采集指纹并获取特征值
     *
     * @param timeout 单位：秒
     */
    public void captureAndGetFeature(int timeout) {
        fingerprint.captureAndFeature(timeout);
    }

    /**
     * 采集指纹并获取ISO特征值(3秒)
     */
    public void captureAndGetISOFeature() {
        captureAndGetISOFeature(TIME_OUT);
    }

    /**
     * 采集指纹并获取ISO特征值
     *
     * @param timeout 单位：秒
     */
    public void captureAndGetISOFeature(int timeout) {
        fingerprint.captureAndGetISOFeature(timeout);
    }

    /**
     * 录入指纹(默认注册到0号槽)
     * 录入指纹策略： 《 1-1 注册的时候必须录3枚指纹 》
     */
    public void enrollment() {
        enrollment(0, TIME_OUT);
    }

    /**
     * 录入指纹
     * 录入指纹策略： 《 1-1 注册的时候必须录3枚指纹 》
     */
    public void enrollment(int store_num) {
        enrollment(store_num, TIME_OUT);
    }

    /**
     * 注册指纹到模版库的store_num号位置
     *
     * @param timeout   单位：秒
     */
    public void enrollment(int store_num, int timeout) {
        // Queues strokes 1, 2 and 3 for the same slot; the ENROLL replies report 2, 1 and then 0
        // strokes left through onEnrollmentProgress.
        enrollment(store_num, 1, timeout);
        enrollment(store_num, 2, timeout);
        enrollment(store_num, 3, timeout);
    }

    /**
     * @param stroke    第几次录入
     * @param timeout   单位：秒
     */
    public void enrollment(int store_num, int stroke, int timeout) {
        fingerprint.enroll(store_num, stroke, timeout);
    }

    /**
     * 1:N指纹验证(3秒)
     */
    public void authenticate() {
        authenticate(TIME_OUT);
    }

    /**
     * 1:N指纹验证
     *
     * @param timeout 单位：秒
     */
    public void authenticate(int timeout) {
        fingerprint.identify(timeout);
    }

    /**
     * 1:1指纹验证(和已录入模版匹配), 指定模版库的存储位置
     *
     * @param store_num 模版库的存储位置
     * @param timeout   单位：秒
     */
    public void authenticate(int store_num, int timeout) {
        fingerprint.verify(store_num, timeout);
    }

    /**
     * 指纹自定义特征值验证(和手动下载的模板匹配)
     *
     * @param template 手动下载的模板
     */
    public void verifyWithFeature(byte[] template) {
        fingerprint.downLoadFeatureMatch(template);
    }

    /**
     * 用ISO格式特征值验证
     */
    public void verifyWithISOFeature(byte[] template) {
        fingerprint.downLoadISOFeatureMatch(template);
    }

    /**
     * 1:N指纹自定义特征值验证(和手动下载的模板匹配)
     *
     * @param template 手动下载的模板
     */
    public void identifyWithFeature(byte[] template) {
        fingerprint.downLoadFeatureSearch(template);
    }

    /**
     * 用ISO格式特征值验证(和手动下载的模板匹配)
     */
    public void identifyWithISOFeature(byte[] template) {
        fingerprint.downLoadISOFeatureSearch(template);
    }

    /**
     * 删除指定位置录入的指纹
     *
     * @param store_num 模版库的存储位置
     */
    public int remove(int store_num) {
        // Blocks for the reply and returns its status byte, a negative receive code, or 25 when
        // the exchange threw.
        return fingerprint.deleteTemplate(store_num).error;
    }

    /**
     * 清除模板
     */
    public int removeAll() {
        return fingerprint.emptyTemplate().error;
    }

    /**
     * 获取录入指纹个数
     */
    public Result getEnrolledCount() {
        // The count travels in the Result along with the status; a reply that is too short gives a
        // count of 0.
        return fingerprint.getTemplateCount();
    }

    /**
     * 获取所有录入指纹id
     *
     * @return fingerids
     */
    public Result getEnrolledFingerprints() {
        // The Result carries the slot ids decoded from the device's occupancy bitmap.
        return fingerprint.getEnrolledIdList();
    }

    /**
     * 生成位图
     */
    public Bitmap generateBmp(byte[] data, String bmpPath) {
        // Writes the bitmap file through BitmapUtils, then decodes that file; any exception gives
        // null, and the stream is closed either way.
        Bitmap bmp = null;
        FileInputStream fs = null;
        try {
            BitmapUtils bitmapUtils = new BitmapUtils();
            bitmapUtils.getBmpWith8(data, bmpPath);
            fs = new FileInputStream(bmpPath);
            bmp = BitmapFactory.decodeStream(fs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    @Deprecated
    public void cancelAuthentication() {
    }

    @Deprecated
    public boolean hasEnrolledFingerprints(int fingerId) {
        return false;
    }

    @Deprecated
    public void cancelEnrollment() {

    }
}
