/*
 * A plain stand-in for the barcode decoder's native libraries (libsynochip_qrcode, libsyno_getparam
 * and libsyno_jni, loaded by com.symefen.codesetting.hsm.hw.DecoderNative), which can't be had.
 *
 * Built by scripts/build-native.sh into <build dir>/native: libsyno_jni.so from this file, and
 * libsynochip_qrcode.so and libsyno_getparam.so as empty libraries (DecoderNative loads all three
 * in order). It holds no decoder and no licence: it is a decoder with no valid licence. Every
 * native refuses: connectDecoderLibrary fails (so DecoderNative.connect fails and the licence
 * checks of LicenseManager, BarcodeDecoder and CodeUtils refuse), the signature check of an
 * activation file fails, no file is read, nothing is encoded (so no activation request carries a
 * device record) and nothing is decoded. The revisions name this stand-in. There is no setting
 * that changes any of this.
 */
#include <jni.h>
#include <string.h>

/* Failure results, as the decoder's callers test them (0 is success; anything else fails). */
#define NO_LICENCE   -1
#define NOT_CONNECTED 1

#define STAND_IN_REVISION "stand-in"

JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_connectDecoderLibrary(
        JNIEnv *env, jobject self)
{
    return NO_LICENCE;
}

JNIEXPORT void JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_disconnectDecoderLibrary(
        JNIEnv *env, jobject self)
{
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_getAPIRevision(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, STAND_IN_REVISION);
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_getDecoderRevision(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, STAND_IN_REVISION);
}

/* No image is decoded: the result is "not connected" and out_length stays 0. */
JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_decode(JNIEnv *env,
        jobject self, jbyteArray inputData, jint width, jint height, jbyteArray decodeData,
        jintArray outLength, jbyteArray commands)
{
    if (outLength != NULL && (*env)->GetArrayLength(env, outLength) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, outLength, 0, 1, &zero);
    }
    return NOT_CONNECTED;
}

JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_encode(JNIEnv *env,
        jobject self, jbyteArray commands, jint length, jbyteArray dataStream, jintArray outLength)
{
    if (outLength != NULL && (*env)->GetArrayLength(env, outLength) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, outLength, 0, 1, &zero);
    }
    return NO_LICENCE;
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_nativeGetAccessId(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_nativeGetAccessIdKey(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_nativeGetKey(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_nativeReadFile(
        JNIEnv *env, jobject self, jstring name, jbyteArray bytes)
{
    return NO_LICENCE;
}

JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_signature(JNIEnv *env,
        jobject self, jobject context, jbyteArray bytes)
{
    return NO_LICENCE;
}

JNIEXPORT jstring JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_getSecret(
        JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_symefen_codesetting_hsm_hw_DecoderNative_getAAID(JNIEnv *env,
        jobject self, jbyteArray buffer)
{
    return NO_LICENCE;
}
