package com.fentavel.sdk.fingerprint;

/**
 * Callbacks of the asynchronous fingerprint commands. error is the module's status byte (0 is
 * success) or a negative receive result.
 */
public interface FingerprintListener {
    /**
     * chances: strokes still needed for this finger (0 when the enrollment is complete).
     */
    void onEnrollmentProgress(int fingerId, int chances, int error);

    void onAuthenticationSucceeded(int fingerId, int score);

    void onAuthenticationFailed(int error);

    /**
     * imgs: the whole image (all packets joined), or null when the capture failed.
     */
    void onGetImageComplete(int error, byte[] imgs);

    void onGetImageFeature(int error, byte[] feature);

    void onGetImageISOFeature(int error, byte[] feature);
}
