/*
 * The system part of the POS device stand-in: the natives of com.fentavel.base.SmartPosJni that
 * Sys calls, with the screen and clock calls of BluetoothHandler and the external reader's
 * firmware update of ExternalCardManager. Every answer comes from the state below or the input.
 *
 *   identity    the serial number is the system property epay.device.sn (default STUBPOS100012345:
 *               Sys.getPid answers all of it, Sys.getSN the part after the first 8 characters);
 *               the device name is epay.device.name (default STUB-POS); the base sdk version is
 *               fixed. The customer serial number (at most 30 bytes) is kept as customer.sn.
 *   power       sdkSysPowerOff turns the device off (power=off, init=no, the screen blanked, the
 *               external port closed); every native but the log's then answers DEV_ERR_POWER_OFF,
 *               as the existing ones do, until sdkSysPowerOn. sdkSysInitialize initialises as
 *               sdkSysInit does. The port, the screen, the beep, the clock and the firmware steps
 *               need the device initialised (DEV_ERR_NOT_INIT), the rest only powered.
 *   settings    sdkSetDeviceInfo keeps the six system settings Sys documents (setting.<name>);
 *               sdkGetDeviceInfo answers the battery: its level is epay.device.battery (percent,
 *               default 100), full at 100, else not charging.
 *   keys        the public key (pubkey, pubkey.index), the device and sdk keys (dev.key, sdk.key)
 *               are kept as sent and the public key read back; random bytes come from /dev/urandom.
 *   port        the external serial port is a loopback: what is sent waits (port.waiting) until
 *               received; receiving with nothing waiting answers SYS_ERR_TIMEOUT at once (nothing
 *               can arrive later from outside). Closing the port drops what waits.
 *   firmware    the update steps of the device (firmware) and of the external reader
 *               (reader.firmware): jump to boot, (the reader: handshake), load type, declare the
 *               size, take the image's blocks, check that the bytes taken are the size declared;
 *               a step out of order or a size not met answers SYS_ERR_LOAD. The size of the last
 *               image loaded is firmware.size / reader.firmware.size.
 *   lock        the device is unlocked (lock=unlocked). sdkRequestUnLock answers a fresh random
 *               request key (unlock.request). sdkUnLock refuses every key (SYS_ERR_REFUSED): the
 *               stand-in holds no maker's key to check an unlock file with.
 *   screen      what the LCD shows, as lcd=main | amount 12.34 | bitmap WxH at x,y | qr WxH
 *               (type n) | off. Images come as 8-dot bands, one byte a column, and are taken as
 *               square (the SDK sends 64x64 QR images); the screen is 128x64 dots.
 *   clock       sdkUpdateClock sets the device clock from 7 BCD bytes yyyyMMddHHmmss (clock=).
 *   timer, beep sdkSysGetTimer counts milliseconds (the host's monotonic clock), sdkSysGetTimerEnd
 *               answers 1 once countdown ms have passed since started, sdkSysDelayMs waits, and
 *               sdkSysBeep keeps the last beep (beep=<times> x <interval> ms); it makes no sound.
 *   log         sdkShowLog turns the native log on or off (log=); while on, sdkDebugHexMsg prints
 *               its data in hex to stderr (the log is the library's, so it answers while off too).
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SYS_ERR_TIMEOUT  -1003  /* nothing received (the SDK's "failed or timed out") */
#define SYS_ERR_REFUSED  -1006  /* unlock key refused */
#define SYS_ERR_LOAD     -1007  /* firmware step out of order, or image not the size declared */
#define SYS_ERR_PORT     -1008  /* external port closed */
#define SYS_ERR_NO_KEY   -1009  /* no public key downloaded */

#define DEFAULT_SN "STUBPOS100012345"
#define DEFAULT_DEV_NAME "STUB-POS"
#define BASE_SDK_VERSION "STUB-BASE V1.0.0"
#define CUSTOMER_SN_MAX 30
#define KEY_MAX 1024
#define PORT_MAX 4096
#define LCD_WIDTH 128
#define LCD_HEIGHT 64

static char customerSn[CUSTOMER_SN_MAX + 1];
static int logOn;
static unsigned char pubKey[KEY_MAX];
static size_t pubKeyLen;
static int portOpen;
static int portId;
static int portBaud;
static unsigned char portData[PORT_MAX];
static size_t portWaiting;

/* One firmware loader: the device's own, or the external reader's (which needs a handshake). */
struct loader {
    const char *name;   /* its state key */
    int needsShake;
    int boot;           /* jumped to boot */
    int shaken;
    int typed;          /* load type sent */
    long declared;      /* size declared, -1 before */
    long loaded;
};

static struct loader device = { "firmware", 0, 0, 0, 0, -1, 0 };
static struct loader reader = { "reader.firmware", 1, 0, 0, 0, -1, 0 };

/* The device starts unlocked. */
__attribute__((constructor)) static void startUnlocked(void)
{
    deviceState("lock", "unlocked");
}

/* --- helpers ------------------------------------------------------------------------------- */

/* DEV_OK when the device is on (and initialised, when needInit), else the existing natives' error. */
static int ready(int needInit)
{
    if (!powered) {
        return DEV_ERR_POWER_OFF;
    }
    return needInit && !initialised ? DEV_ERR_NOT_INIT : DEV_OK;
}

/* Zero-fills array and copies text into it, zero-terminated. */
static void putString(JNIEnv *env, jbyteArray array, const char *text)
{
    if (array == NULL) {
        return;
    }
    jsize size = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    memset(bytes, 0, size);
    size_t len = strlen(text);
    if (size > 0 && len > (size_t) size - 1) {
        len = size - 1;
    }
    memcpy(bytes, text, len);
    (*env)->ReleaseByteArrayElements(env, array, bytes, 0);
}

/* Whether the array holds at least len bytes (len not negative). */
static int holds(JNIEnv *env, jbyteArray array, jint len)
{
    return array != NULL && len >= 0 && len <= (*env)->GetArrayLength(env, array);
}

static int randomBytes(unsigned char *out, size_t len)
{
    FILE *file = fopen("/dev/urandom", "rb");
    if (file == NULL) {
        return 0;
    }
    size_t got = fread(out, 1, len, file);
    fclose(file);
    return got == len;
}

/* Keeps the first len bytes of array as hex under key. */
static void stateHex(JNIEnv *env, const char *key, jbyteArray array, size_t len)
{
    unsigned char bytes[KEY_MAX];
    char hex[2 * KEY_MAX + 1];
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) bytes);
    bytesToHex(bytes, len, hex);
    deviceState(key, hex);
}

static void portState(void)
{
    char text[64];
    if (portOpen) {
        snprintf(text, sizeof text, "open %d baud %d", portId, portBaud);
    }
    deviceState("port", portOpen ? text : "closed");
    snprintf(text, sizeof text, "%zu", portWaiting);
    deviceState("port.waiting", text);
}

/* The port's status bytes: open, the baud rate (4 bytes, high first), the bytes waiting (2). */
static void putPortStatus(JNIEnv *env, jbyteArray array)
{
    unsigned char status[8] = {
        (unsigned char) portOpen,
        (unsigned char) (portBaud >> 24), (unsigned char) (portBaud >> 16),
        (unsigned char) (portBaud >> 8), (unsigned char) portBaud,
        (unsigned char) (portWaiting >> 8), (unsigned char) portWaiting, 0
    };
    putBytes(env, array, (const char *) status, sizeof status);
}

/* --- identity and power ----------------------------------------------------------------------- */

/* Shared by the natives that answer a text: copies it into out when the device is on. */
static jint answerText(JNIEnv *env, jbyteArray out, const char *text, const char *what)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && out == NULL) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        putString(env, out, text);
    }
    char change[64];
    snprintf(change, sizeof change, "%s %s", what, result == DEV_OK ? "read" : "refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysGetSn(JNIEnv *env, jobject self,
        jbyteArray sn)
{
    char value[64];
    if (!getProperty(env, "epay.device.sn", value, sizeof value)) {
        snprintf(value, sizeof value, "%s", DEFAULT_SN);
    }
    return answerText(env, sn, value, "serial number");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetDevName(JNIEnv *env, jobject self,
        jbyteArray name)
{
    char value[64];
    if (!getProperty(env, "epay.device.name", value, sizeof value)) {
        snprintf(value, sizeof value, "%s", DEFAULT_DEV_NAME);
    }
    return answerText(env, name, value, "device name");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysReadBaseSDKVer(JNIEnv *env,
        jobject self, jbyteArray version)
{
    return answerText(env, version, BASE_SDK_VERSION, "base sdk version");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysGetCustomerSn(JNIEnv *env,
        jobject self, jbyteArray sn)
{
    char value[CUSTOMER_SN_MAX + 1];
    pthread_mutex_lock(&lock);
    memcpy(value, customerSn, sizeof value);
    pthread_mutex_unlock(&lock);
    return answerText(env, sn, value, "customer serial number");
}

/* Sys sends the number zero-terminated; the device keeps up to CUSTOMER_SN_MAX bytes. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysSetCustomerSn(JNIEnv *env,
        jobject self, jbyteArray sn)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    char value[CUSTOMER_SN_MAX + 2] = "";
    if (result == DEV_OK && sn == NULL) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        jsize len = (*env)->GetArrayLength(env, sn);
        if (len > CUSTOMER_SN_MAX + 1) {
            len = CUSTOMER_SN_MAX + 1;
        }
        (*env)->GetByteArrayRegion(env, sn, 0, len, (jbyte *) value);
        value[len] = '\0';
        if (strlen(value) > CUSTOMER_SN_MAX) {
            result = DEV_ERR_BAD_PARAM;
        }
    }
    if (result == DEV_OK) {
        snprintf(customerSn, sizeof customerSn, "%s", value);
        deviceState("customer.sn", customerSn);
    }
    publish(env, result == DEV_OK ? "customer serial number set" : "customer serial number refused");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysPowerOff(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    powered = 0;
    initialised = 0;
    portOpen = 0;
    portWaiting = 0;
    portState();
    deviceState("lcd", "off");
    publish(env, "power off");
    pthread_mutex_unlock(&lock);
    return DEV_OK;
}

/* Sys.sdkInit(ConnectTypeEnum) passes the connect type (0 SPI, 1 COM, 2 Bluetooth). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysInitialize(JNIEnv *env,
        jobject self, jbyte connectType)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && (connectType < 0 || connectType > 2)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        initialised = 1;
    }
    char change[64];
    snprintf(change, sizeof change, "initialise (connect type %d)%s", connectType,
            result == DEV_OK ? "" : ": refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- settings and battery --------------------------------------------------------------------- */

/* Sys.setDeviceInfo's types 1 to 6: the state name and the range of data[0]. */
static const struct {
    const char *name;
    int min;
    int max;
} settings[] = {
    { "sam.powerdown", 0, 5 },
    { "uart2", 0, 1 },
    { "printer.reinit", 0, 255 },
    { "usb.sleep", 0, 1 },
    { "sam.poweron", 0, 5 },
    { "battery.alarm", 1, 255 },
};

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSetDeviceInfo(JNIEnv *env,
        jobject self, jbyteArray data, jint type)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    int value = 0;
    if (result == DEV_OK && (type < 1 || type > 6 || !holds(env, data, 1))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        jbyte first;
        (*env)->GetByteArrayRegion(env, data, 0, 1, &first);
        value = first & 0xFF;
        if (value < settings[type - 1].min || value > settings[type - 1].max) {
            result = DEV_ERR_BAD_PARAM;
        }
    }
    char change[80];
    if (result == DEV_OK) {
        char text[16];
        snprintf(text, sizeof text, "%d", value);
        snprintf(change, sizeof change, "setting.%s", settings[type - 1].name);
        deviceState(change, text);
        snprintf(change, sizeof change, "setting %s = %d", settings[type - 1].name, value);
    } else {
        snprintf(change, sizeof change, "setting %d refused", type);
    }
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* status: battery level (percent), state (0 not full, 2 full), charging (0 no, 2 full), capacity (0: not known). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetDeviceInfo(JNIEnv *env,
        jobject self, jbyteArray status, jbyteArray extInfo)
{
    char value[16];
    int level = getProperty(env, "epay.device.battery", value, sizeof value) ? atoi(value) : 100;
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && (!holds(env, status, 4) || level < 0 || level > 100)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        char info[4] = { (char) level, level == 100 ? 2 : 0, level == 100 ? 2 : 0, 0 };
        putBytes(env, status, info, sizeof info);
        snprintf(value, sizeof value, "%d%%", level);
        deviceState("battery", value);
    }
    publish(env, result == DEV_OK ? "device info read" : "device info refused");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetSpStatus(JNIEnv *env, jobject self,
        jbyteArray status)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && status == NULL) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        putPortStatus(env, status);
    }
    publish(env, result == DEV_OK ? "port status read" : "port status refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- keys and random -------------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkDownLoadPubKey(JNIEnv *env,
        jobject self, jint keyIndex, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    jsize len = key != NULL ? (*env)->GetArrayLength(env, key) : 0;
    if (result == DEV_OK && (keyIndex < 0 || len == 0 || len > KEY_MAX)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        (*env)->GetByteArrayRegion(env, key, 0, len, (jbyte *) pubKey);
        pubKeyLen = len;
        char index[16];
        snprintf(index, sizeof index, "%d", keyIndex);
        deviceState("pubkey.index", index);
        stateHex(env, "pubkey", key, len);
    }
    publish(env, result == DEV_OK ? "public key downloaded" : "public key refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Answers the public key's length in keyLength[0] and its bytes in key (as many as it holds). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkReadPubKey(JNIEnv *env, jobject self,
        jintArray keyLength, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && (keyLength == NULL || (*env)->GetArrayLength(env, keyLength) < 1 || key == NULL)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && pubKeyLen == 0) {
        result = SYS_ERR_NO_KEY;
    }
    if (result == DEV_OK) {
        jint len = (jint) pubKeyLen;
        (*env)->SetIntArrayRegion(env, keyLength, 0, 1, &len);
        putBytes(env, key, (const char *) pubKey, pubKeyLen);
    }
    publish(env, result == DEV_OK ? "public key read" : "public key: none");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Shared by the device and sdk keys: Sys sends the length as one byte; the key is kept under name. */
static jint updateKey(JNIEnv *env, jbyte length, jbyteArray key, const char *name)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    int len = length & 0xFF;
    if (result == DEV_OK && (len == 0 || !holds(env, key, len))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        stateHex(env, name, key, len);
    }
    char change[64];
    snprintf(change, sizeof change, "%s %s", name, result == DEV_OK ? "updated" : "refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkUpdataDevKey(JNIEnv *env, jobject self,
        jbyte length, jbyteArray key)
{
    return updateKey(env, length, key, "dev.key");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkUpdataSdkKey(JNIEnv *env, jobject self,
        jbyte length, jbyteArray key)
{
    return updateKey(env, length, key, "sdk.key");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysRandom(JNIEnv *env, jobject self,
        jbyteArray out, jbyte length)
{
    unsigned char bytes[256];
    int len = length & 0xFF;
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK && (len == 0 || !holds(env, out, len))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && !randomBytes(bytes, len)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        putBytes(env, out, (const char *) bytes, len);
    }
    publish(env, result == DEV_OK ? "random bytes" : "random refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- lock ------------------------------------------------------------------------------------ */

/* The request key is as long as the caller's array (1 to 256 bytes). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRequestUnLock(JNIEnv *env, jobject self,
        jbyteArray key)
{
    unsigned char bytes[256];
    char hex[2 * sizeof bytes + 1];
    pthread_mutex_lock(&lock);
    int result = ready(0);
    jsize len = key != NULL ? (*env)->GetArrayLength(env, key) : 0;
    if (result == DEV_OK && (len == 0 || len > (jsize) sizeof bytes || !randomBytes(bytes, len))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        putBytes(env, key, (const char *) bytes, len);
        bytesToHex(bytes, len, hex);
        deviceState("unlock.request", hex);
    }
    publish(env, result == DEV_OK ? "unlock request key" : "unlock request refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Refuses every unlock file: the stand-in holds no maker's key to check one with. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkUnLock(JNIEnv *env, jobject self,
        jint mode, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    if (result == DEV_OK) {
        result = SYS_ERR_REFUSED;
        deviceState("unlock", "refused");
    }
    publish(env, "unlock key refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- external port (a loopback) --------------------------------------------------------------- */

/* portNo 0 closes the port (dropping what waits), any other opens it; status gets 5 status bytes. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSetExternalPort(JNIEnv *env,
        jobject self, jbyte portNo, jint baud, jbyteArray status)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && baud < 0) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        portOpen = portNo != 0;
        portId = portNo & 0xFF;
        portBaud = baud;
        if (!portOpen) {
            portWaiting = 0;
        }
        portState();
        if (status != NULL) {
            putPortStatus(env, status);
        }
    }
    publish(env, result != DEV_OK ? "port refused" : (portOpen ? "port open" : "port closed"));
    pthread_mutex_unlock(&lock);
    return result;
}

/* Sys passes a call time (0) first, not a length: the whole array is sent. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkExternalPortSend(JNIEnv *env,
        jobject self, jint callTime, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    jsize len = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (result == DEV_OK && !portOpen) {
        result = SYS_ERR_PORT;
    }
    if (result == DEV_OK && (len == 0 || portWaiting + len > PORT_MAX)) {
        result = DEV_ERR_BAD_PARAM;
    }
    char change[64];
    if (result == DEV_OK) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) portData + portWaiting);
        portWaiting += len;
        portState();
        snprintf(change, sizeof change, "port sent %d bytes", (int) len);
    } else {
        snprintf(change, sizeof change, "port send refused");
    }
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/*
 * length[0] comes in as the timeout in seconds and goes out as the bytes received (as many as
 * wait and data holds). Nothing waiting: SYS_ERR_TIMEOUT with length[0] = 0, at once.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkExternalPortRcv(JNIEnv *env,
        jobject self, jintArray length, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && (length == NULL || (*env)->GetArrayLength(env, length) < 1 || data == NULL)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && !portOpen) {
        result = SYS_ERR_PORT;
    }
    jint count = 0;
    if (result == DEV_OK) {
        count = (jint) portWaiting;
        jsize size = (*env)->GetArrayLength(env, data);
        if (count > size) {
            count = size;
        }
        putBytes(env, data, (const char *) portData, count);
        memmove(portData, portData + count, portWaiting - count);
        portWaiting -= count;
        (*env)->SetIntArrayRegion(env, length, 0, 1, &count);
        if (count == 0) {
            result = SYS_ERR_TIMEOUT;
        }
    }
    char change[64];
    if (count > 0) {
        portState();
        snprintf(change, sizeof change, "port received %d bytes", (int) count);
        publish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- firmware update -------------------------------------------------------------------------- */

static void loaderState(struct loader *l, const char *step)
{
    deviceState(l->name, step);
}

static jint jumpBoot(JNIEnv *env, struct loader *l)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK) {
        l->boot = 1;
        l->shaken = 0;
        l->typed = 0;
        l->declared = -1;
        l->loaded = 0;
        loaderState(l, "boot");
    }
    char change[64];
    snprintf(change, sizeof change, "%s: jump to boot%s", l->name, result == DEV_OK ? "" : " refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint loadType(JNIEnv *env, struct loader *l)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && (!l->boot || (l->needsShake && !l->shaken))) {
        result = SYS_ERR_LOAD;
    }
    if (result == DEV_OK) {
        l->typed = 1;
        loaderState(l, "load type");
    }
    char change[64];
    snprintf(change, sizeof change, "%s: load type%s", l->name, result == DEV_OK ? "" : " refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint loadSize(JNIEnv *env, struct loader *l, jint size)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && !l->typed) {
        result = SYS_ERR_LOAD;
    }
    if (result == DEV_OK && size <= 0) {
        result = DEV_ERR_BAD_PARAM;
    }
    char change[80];
    if (result == DEV_OK) {
        l->declared = size;
        l->loaded = 0;
        snprintf(change, sizeof change, "loading 0/%d", size);
        loaderState(l, change);
    }
    snprintf(change, sizeof change, "%s: size %d%s", l->name, size, result == DEV_OK ? "" : " refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint loadData(JNIEnv *env, struct loader *l, jint len, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && !holds(env, data, len)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && (l->declared < 0 || l->loaded + len > l->declared)) {
        result = SYS_ERR_LOAD;
    }
    char change[80];
    if (result == DEV_OK) {
        l->loaded += len;
        snprintf(change, sizeof change, "loading %ld/%ld", l->loaded, l->declared);
        loaderState(l, change);
    }
    snprintf(change, sizeof change, "%s: %d bytes%s", l->name, len, result == DEV_OK ? "" : " refused");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The image is whole when the bytes taken are the size declared; the loader then leaves boot. */
static jint checkData(JNIEnv *env, struct loader *l)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && (l->declared <= 0 || l->loaded != l->declared)) {
        result = SYS_ERR_LOAD;
    }
    char change[80];
    if (result == DEV_OK) {
        char key[64];
        snprintf(change, sizeof change, "%ld", l->loaded);
        snprintf(key, sizeof key, "%s.size", l->name);
        deviceState(key, change);
        loaderState(l, "updated");
        l->boot = 0;
        l->shaken = 0;
        l->typed = 0;
        l->declared = -1;
    } else if (result == SYS_ERR_LOAD) {
        loaderState(l, "check failed");
    }
    snprintf(change, sizeof change, "%s: check %s", l->name, result == DEV_OK ? "passed" : "failed");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkJumpBoot(JNIEnv *env, jobject self)
{
    return jumpBoot(env, &device);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadType(JNIEnv *env, jobject self)
{
    return loadType(env, &device);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadSize(JNIEnv *env, jobject self,
        jint size)
{
    return loadSize(env, &device, size);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadData(JNIEnv *env, jobject self,
        jint len, jbyteArray data)
{
    return loadData(env, &device, len, data);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkCheckData(JNIEnv *env, jobject self)
{
    return checkData(env, &device);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkJumpBootT(JNIEnv *env, jobject self)
{
    return jumpBoot(env, &reader);
}

/* The external reader answers the handshake once it is in boot. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_DeviceShakeHandT(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && !reader.boot) {
        result = SYS_ERR_LOAD;
    }
    if (result == DEV_OK) {
        reader.shaken = 1;
        loaderState(&reader, "handshake");
    }
    publish(env, result == DEV_OK ? "reader.firmware: handshake" : "reader.firmware: handshake refused");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadTypeT(JNIEnv *env, jobject self)
{
    return loadType(env, &reader);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadSizeT(JNIEnv *env, jobject self,
        jint size)
{
    return loadSize(env, &reader, size);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLoadDataT(JNIEnv *env, jobject self,
        jint len, jbyteArray data)
{
    return loadData(env, &reader, len, data);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkCheckDataT(JNIEnv *env, jobject self)
{
    return checkData(env, &reader);
}

/* --- screen ---------------------------------------------------------------------------------- */

/* Shows text on the LCD when the device is ready. */
static jint show(JNIEnv *env, int result, const char *text)
{
    char change[96];
    if (result == DEV_OK) {
        deviceState("lcd", text);
        snprintf(change, sizeof change, "lcd %s", text);
    } else {
        snprintf(change, sizeof change, "lcd refused");
    }
    publish(env, change);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLCDMainScreen(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = show(env, ready(1), "main");
    pthread_mutex_unlock(&lock);
    return result;
}

/* The amount comes in cents. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLCDAmount(JNIEnv *env, jobject self,
        jint amount)
{
    char text[48];
    long long cents = amount < 0 ? -(long long) amount : amount;
    snprintf(text, sizeof text, "amount %s%lld.%02lld", amount < 0 ? "-" : "", cents / 100, cents % 100);
    pthread_mutex_lock(&lock);
    int result = show(env, ready(1), text);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The side of a square image of len bytes in 8-dot bands (one byte a column), or 0 when not one. */
static int squareSide(JNIEnv *env, jint len, jbyteArray data)
{
    if (len <= 0 || !holds(env, data, len)) {
        return 0;
    }
    int side = 8;
    while (side * side < len * 8) {
        side += 8;
    }
    return side * side == len * 8 ? side : 0;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLCDBitmapShow(JNIEnv *env, jobject self,
        jbyte x, jbyte y, jint len, jbyteArray data)
{
    char text[64];
    pthread_mutex_lock(&lock);
    int result = ready(1);
    int side = squareSide(env, len, data);
    if (result == DEV_OK && (side == 0 || (x & 0xFF) + side > LCD_WIDTH || (y & 0xFF) + side > LCD_HEIGHT)) {
        result = DEV_ERR_BAD_PARAM;
    }
    snprintf(text, sizeof text, "bitmap %dx%d at %d,%d", side, side, x & 0xFF, y & 0xFF);
    result = show(env, result, text);
    pthread_mutex_unlock(&lock);
    return result;
}

/* BluetoothHandler passes the display type first and the QR code's image (not its text). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkLCDQRCodeShow(JNIEnv *env, jobject self,
        jint displayType, jint len, jbyteArray image)
{
    char text[64];
    pthread_mutex_lock(&lock);
    int result = ready(1);
    int side = squareSide(env, len, image);
    if (result == DEV_OK && (side == 0 || side > LCD_HEIGHT)) {
        result = DEV_ERR_BAD_PARAM;
    }
    snprintf(text, sizeof text, "qr %dx%d (type %d)", side, side, displayType);
    result = show(env, result, text);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- clock, timer, beep ----------------------------------------------------------------------- */

/* A BCD byte's value, or -1 when a digit is not decimal. */
static int bcd(unsigned char b)
{
    return (b >> 4) > 9 || (b & 0x0F) > 9 ? -1 : (b >> 4) * 10 + (b & 0x0F);
}

/* data: 7 BCD bytes, yyyyMMddHHmmss, as BluetoothHandler packs them. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkUpdateClock(JNIEnv *env, jobject self,
        jbyteArray data)
{
    unsigned char b[7];
    int v[7] = { -1 };
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && holds(env, data, 7)) {
        (*env)->GetByteArrayRegion(env, data, 0, 7, (jbyte *) b);
        for (int i = 0; i < 7; i++) {
            v[i] = bcd(b[i]);
        }
    }
    int valid = v[0] >= 0 && v[1] >= 0 && v[2] >= 1 && v[2] <= 12 && v[3] >= 1 && v[3] <= 31
            && v[4] >= 0 && v[4] <= 23 && v[5] >= 0 && v[5] <= 59 && v[6] >= 0 && v[6] <= 59;
    if (result == DEV_OK && !valid) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        char text[48];
        snprintf(text, sizeof text, "%02d%02d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        deviceState("clock", text);
    }
    publish(env, result == DEV_OK ? "clock set" : "clock refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Milliseconds of the host's monotonic clock, kept positive; DEV_ERR_POWER_OFF while off. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysGetTimer(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    pthread_mutex_unlock(&lock);
    if (result != DEV_OK) {
        return result;
    }
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (jint) ((now.tv_sec * 1000LL + now.tv_nsec / 1000000) & 0x7FFFFFFF);
}

/* 1 once countdown ms have passed since started (a sdkSysGetTimer value), else 0. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysGetTimerEnd(JNIEnv *env, jobject self,
        jint started, jint countdown)
{
    jint now = Java_com_fentavel_base_SmartPosJni_sdkSysGetTimer(env, self);
    if (now < 0) {
        return now;
    }
    return ((now - started) & 0x7FFFFFFF) >= countdown ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysDelayMs(JNIEnv *env, jobject self,
        jint ms)
{
    pthread_mutex_lock(&lock);
    int result = ready(0);
    pthread_mutex_unlock(&lock);
    if (result == DEV_OK && ms < 0) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        usleep((useconds_t) ms * 1000);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysBeep(JNIEnv *env, jobject self,
        jint times, jint interval)
{
    pthread_mutex_lock(&lock);
    int result = ready(1);
    if (result == DEV_OK && (times <= 0 || interval < 0)) {
        result = DEV_ERR_BAD_PARAM;
    }
    char text[64];
    if (result == DEV_OK) {
        snprintf(text, sizeof text, "%d x %d ms", times, interval);
        deviceState("beep", text);
    }
    publish(env, result == DEV_OK ? "beep" : "beep refused");
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- log ------------------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_com_fentavel_base_SmartPosJni_sdkShowLog(JNIEnv *env, jobject self,
        jint on)
{
    pthread_mutex_lock(&lock);
    logOn = on != 0;
    deviceState("log", logOn ? "on" : "off");
    publish(env, logOn ? "log on" : "log off");
    pthread_mutex_unlock(&lock);
}

/* Sys passes (data, its name, length): while the log is on, prints "name: hex" to stderr. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkDebugHexMsg(JNIEnv *env, jobject self,
        jbyteArray data, jbyteArray name, jint len)
{
    if (!holds(env, data, len)) {
        return DEV_ERR_BAD_PARAM;
    }
    pthread_mutex_lock(&lock);
    int on = logOn;
    pthread_mutex_unlock(&lock);
    if (!on) {
        return DEV_OK;
    }
    char title[64] = "";
    if (name != NULL) {
        jsize size = (*env)->GetArrayLength(env, name);
        if (size > (jsize) sizeof title - 1) {
            size = sizeof title - 1;
        }
        (*env)->GetByteArrayRegion(env, name, 0, size, (jbyte *) title);
        title[size] = '\0';
    }
    unsigned char *bytes = malloc(len + 1);
    char *hex = malloc(2 * (size_t) len + 1);
    if (bytes != NULL && hex != NULL) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) bytes);
        bytesToHex(bytes, len, hex);
        fprintf(stderr, "[pos-device] debug %s: %s\n", title, hex);
        fflush(stderr);
    }
    free(bytes);
    free(hex);
    return DEV_OK;
}
