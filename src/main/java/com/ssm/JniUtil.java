/*
 * Loads a native library when the class initializes and exposes its string encrypt and decrypt
 * calls through one lazily created shared instance.
 */
package com.ssm;

/**
 * Description: <JniUtil>
 */
public class JniUtil
{
    public static volatile JniUtil instance;

    static
    {
        System.loadLibrary("JniUtil");
    }

    /**
     * 单例模式
     */
    public static JniUtil getInstance()
    {
        if (instance == null)
        {
            synchronized (JniUtil.class)
            {
                // Checked again under the lock so two threads that both passed the first check do
                // not both create an instance.
                if (instance == null)
                {
                    instance = new JniUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 加密
     */
    public native String encrypt(String src);

    /**
     * 解密
     */
    public native String decrypt(String data);
}
