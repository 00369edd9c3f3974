/*
 * Stands in for the EMV part of the POS device behind com.fentavel.base.SmartPosJni, as
 * BluetoothHandler (DriverManager.getBluetoothHandler) calls it: the transaction on the card on the
 * readers, its tags, field 55, track 2 and the card number.
 *
 * The card is the card file of device.h (type=IC or RFCPU, tag.<TAG>=<hex> lines). Where the SDK
 * runs over Bluetooth (Sys.getConnectType() is BLUETOOTH), the readers are those of the POS device
 * at the other end of BluetoothManager's link, so the card is reached through the link (the
 * callbacks SmartPosJni.sdkOnBluetoothSend / sdkOnBluetoothRecv, called without the lock): each
 * command goes out as a frame STX (02), length (2 bytes), data, XOR of length and data, and the
 * answer's data comes back (epaystub.BluetoothPosDevice is the device's stand-in):
 *   01 70 readers  run the transaction -> 54 00 / 56 00 (contact / contactless card), 55 / 57 no card
 *   01 71 TAG      the card's tag value -> 00 len(2) value, or 01 when there is none
 * Otherwise the card file is read here.
 *
 *   sdkEmvPro      runs the transaction on the readers asked for (SdkData bits: IC 1, RF 2): a
 *                  type=IC card on the contact reader, an RFCPU card on the contactless one; else
 *                  the SDK's no-card code (-1203 when the contact reader was asked, else -1303).
 *                  It keeps the transaction date (7 BCD bytes, YYYYMMDDhhmmss) and type.
 *   sdkSetTags     keeps the terminal's tags the caller sets (BER-TLVs: the amount 9F02, ...).
 *   sdkGetTagValue the TLVs of the tags asked for: those set, 9A / 9F21 / 9C of the transaction,
 *                  and, after a transaction on a card, the card's tags; -1 when none is known,
 *                  2 when they don't fit (the length goes back in one byte).
 *   sdkGet55Filed  field 55 after a transaction: the TLVs (BER lengths) of the field's tags
 *                  (FIELD55 below) that are known, in that order.
 *   sdkGetTrack    track 2 of the card's tag 57 ('D' read as '=', pad 'F' dropped), as text.
 *   sdkGetCardNo   the card number of the card's tag 5A (pad 'F' dropped), as text.
 * Each needs the device powered and initialised. The state file shows emv (the last transaction's
 * outcome), emv.via (reader or bluetooth) and emv.tags (the number of tags set).
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define EMV_ERR_NO_DATA      -1
#define EMV_ERR_NO_ROOM       2
#define LINK_ERR_NO_ANSWER -1003
#define IC_ERR_NO_CARD     -1203
#define RF_ERR_NO_CARD     -1303

#define READER_IC 0x01
#define READER_RF 0x02
#define CONNECT_BLUETOOTH 0x02
#define LINK_TIMEOUT_MS 3000

#define TAG_HEX_MAX 9
#define VALUE_MAX 256
#define SET_TAGS_MAX 32
#define TLV_MAX 1024

/* The tags of field 55, in the order the field gives them. */
static const char *const FIELD55[] = {
    "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A", "82", "9F1A",
    "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "5F34", "9F63",
};

struct tag {
    char name[TAG_HEX_MAX];
    unsigned char value[VALUE_MAX];
    size_t len;
};

static struct tag setTags[SET_TAGS_MAX];
static int setTagCount;
static int emvDone;
static int viaLink;
static unsigned char txnDate[7];
static unsigned char txnType;

/* --- helpers ------------------------------------------------------------------------------- */

static int ready(void)
{
    return !powered ? DEV_ERR_POWER_OFF : (!initialised ? DEV_ERR_NOT_INIT : DEV_OK);
}

/* Checks the device under the lock; publishes the refusal when it isn't ready. */
static int readyOrRefuse(JNIEnv *env, const char *what)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result != DEV_OK) {
        char change[96];
        snprintf(change, sizeof change, "%s: %s", what, result == DEV_ERR_POWER_OFF ? "device off" : "not initialised");
        publish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Whether the SDK runs over Bluetooth: Sys.getConnectType().getType(). */
static int overBluetooth(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "com/fentavel/sdk/Sys");
    if (sys == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID getConnectType = (*env)->GetStaticMethodID(env, sys, "getConnectType",
            "()Lcom/fentavel/sdk/ConnectTypeEnum;");
    jobject type = getConnectType != NULL ? (*env)->CallStaticObjectMethod(env, sys, getConnectType) : NULL;
    int bluetooth = 0;
    if (type != NULL) {
        jclass typeClass = (*env)->GetObjectClass(env, type);
        jmethodID getType = (*env)->GetMethodID(env, typeClass, "getType", "()B");
        bluetooth = getType != NULL && (*env)->CallByteMethod(env, type, getType) == CONNECT_BLUETOOTH;
        (*env)->DeleteLocalRef(env, typeClass);
        (*env)->DeleteLocalRef(env, type);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        bluetooth = 0;
    }
    (*env)->DeleteLocalRef(env, sys);
    return bluetooth;
}

/*
 * Sends one command to the POS device over the Bluetooth link and takes its answer's data into
 * reply; returns the answer's length, or -1 when the link is down or the device doesn't answer.
 * Calls into Java: never with the lock held.
 */
static int linkExchange(JNIEnv *env, jobject self, const unsigned char *data, size_t len,
        unsigned char *reply, size_t max)
{
    unsigned char frame[64];
    if (len + 4 > sizeof frame) {
        return -1;
    }
    frame[0] = 0x02;
    frame[1] = (unsigned char) (len >> 8);
    frame[2] = (unsigned char) len;
    memcpy(frame + 3, data, len);
    unsigned char xor = 0;
    for (size_t i = 1; i < len + 3; i++) {
        xor ^= frame[i];
    }
    frame[len + 3] = xor;

    jclass jni = (*env)->GetObjectClass(env, self);
    jmethodID send = (*env)->GetMethodID(env, jni, "sdkOnBluetoothSend", "([B)I");
    jmethodID recv = (*env)->GetMethodID(env, jni, "sdkOnBluetoothRecv", "(I)[B");
    (*env)->DeleteLocalRef(env, jni);
    if (send == NULL || recv == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jbyteArray out = (*env)->NewByteArray(env, len + 4);
    (*env)->SetByteArrayRegion(env, out, 0, len + 4, (const jbyte *) frame);
    jint sent = (*env)->CallIntMethod(env, self, send, out);
    (*env)->DeleteLocalRef(env, out);
    int got = -1;
    if (!(*env)->ExceptionCheck(env) && sent == 0) {
        jbyteArray answer = (jbyteArray) (*env)->CallObjectMethod(env, self, recv, (jint) LINK_TIMEOUT_MS);
        if (!(*env)->ExceptionCheck(env) && answer != NULL) {
            jsize size = (*env)->GetArrayLength(env, answer);
            got = (size_t) size < max ? size : (int) max;
            (*env)->GetByteArrayRegion(env, answer, 0, got, (jbyte *) reply);
            (*env)->DeleteLocalRef(env, answer);
        }
    }
    (*env)->ExceptionClear(env);
    return got;
}

/* Length of the BER tag at p (at most left bytes); 0 when it runs past the end or is too long. */
static size_t tagLength(const unsigned char *p, size_t left)
{
    if (left == 0) {
        return 0;
    }
    size_t n = 1;
    if ((p[0] & 0x1F) == 0x1F) {
        while (n < left && (p[n] & 0x80)) {
            n++;
        }
        n++;
    }
    return n <= left && n <= (TAG_HEX_MAX - 1) / 2 ? n : 0;
}

/* Appends tag (hex), its BER length and value to out; returns 0 when it doesn't fit in max. */
static int putTlv(unsigned char *out, size_t *used, size_t max, const char *tag,
        const unsigned char *value, size_t len)
{
    unsigned char head[8];
    size_t n = hexToBytes(tag, head, 4);
    if (len < 0x80) {
        head[n++] = (unsigned char) len;
    } else if (len <= 0xFF) {
        head[n++] = 0x81;
        head[n++] = (unsigned char) len;
    } else {
        head[n++] = 0x82;
        head[n++] = (unsigned char) (len >> 8);
        head[n++] = (unsigned char) len;
    }
    if (*used + n + len > max) {
        return 0;
    }
    memcpy(out + *used, head, n);
    memcpy(out + *used + n, value, len);
    *used += n + len;
    return 1;
}

/* The card's value of a tag, from the card file or over the link; returns its length or -1. */
static int cardTag(JNIEnv *env, jobject self, int bluetooth, const char *tag, unsigned char *value)
{
    if (bluetooth) {
        unsigned char command[2 + 4] = {0x01, 0x71};
        size_t n = hexToBytes(tag, command + 2, 4);
        unsigned char answer[3 + VALUE_MAX];
        int len = linkExchange(env, self, command, 2 + n, answer, sizeof answer);
        if (len < 3 || answer[0] != 0x00) {
            return -1;
        }
        memcpy(value, answer + 3, len - 3);
        return len - 3;
    }
    char key[16];
    char hex[2 * VALUE_MAX + 1];
    snprintf(key, sizeof key, "tag.%s", tag);
    pthread_mutex_lock(&lock);
    int found = cardValue(env, key, hex, sizeof hex);
    pthread_mutex_unlock(&lock);
    return found ? (int) hexToBytes(hex, value, VALUE_MAX) : -1;
}

/*
 * A tag's value: set with sdkSetTags, of the transaction (9A date, 9F21 time, 9C type), or, after
 * a transaction on a card, the card's. Returns its length or -1.
 */
static int tagValue(JNIEnv *env, jobject self, const char *tag, unsigned char *value)
{
    pthread_mutex_lock(&lock);
    int len = -1;
    for (int i = 0; i < setTagCount && len < 0; i++) {
        if (strcasecmp(setTags[i].name, tag) == 0) {
            memcpy(value, setTags[i].value, setTags[i].len);
            len = setTags[i].len;
        }
    }
    if (len < 0 && emvDone) {
        if (strcasecmp(tag, "9A") == 0) {
            memcpy(value, txnDate + 1, 3);
            len = 3;
        } else if (strcasecmp(tag, "9F21") == 0) {
            memcpy(value, txnDate + 4, 3);
            len = 3;
        } else if (strcasecmp(tag, "9C") == 0) {
            value[0] = txnType;
            len = 1;
        }
    }
    int fromCard = len < 0 && emvDone;
    int bluetooth = viaLink;
    pthread_mutex_unlock(&lock);
    return fromCard ? cardTag(env, self, bluetooth, tag, value) : len;
}

/* A card tag's value as text (digits, 'D' as '=', pad 'F' dropped) into out; its length or -1. */
static int cardText(JNIEnv *env, jobject self, const char *tag, char *out)
{
    pthread_mutex_lock(&lock);
    int done = emvDone;
    int bluetooth = viaLink;
    pthread_mutex_unlock(&lock);
    unsigned char value[VALUE_MAX];
    int len = done ? cardTag(env, self, bluetooth, tag, value) : -1;
    if (len < 0) {
        return -1;
    }
    char hex[2 * VALUE_MAX + 1];
    bytesToHex(value, len, hex);
    size_t n = strlen(hex);
    while (n > 0 && hex[n - 1] == 'F') {
        n--;
    }
    for (size_t i = 0; i < n; i++) {
        out[i] = hex[i] == 'D' ? '=' : hex[i];
    }
    out[n] = '\0';
    return n;
}

/* --- the transaction ----------------------------------------------------------------------- */

/* Runs the transaction on the card file's card; which reader took it into *reader. */
static int runLocally(JNIEnv *env, int readers, int *reader)
{
    char type[16] = "";
    pthread_mutex_lock(&lock);
    cardValue(env, "type", type, sizeof type);
    pthread_mutex_unlock(&lock);
    if ((readers & READER_IC) && strcasecmp(type, "IC") == 0) {
        *reader = READER_IC;
        return DEV_OK;
    }
    if ((readers & READER_RF) && strcasecmp(type, "RFCPU") == 0) {
        *reader = READER_RF;
        return DEV_OK;
    }
    return (readers & READER_IC) ? IC_ERR_NO_CARD : ((readers & READER_RF) ? RF_ERR_NO_CARD : DEV_ERR_BAD_PARAM);
}

/* Has the POS device at the other end of the link run the transaction. */
static int runOverLink(JNIEnv *env, jobject self, int readers, int *reader)
{
    unsigned char command[3] = {0x01, 0x70, (unsigned char) readers};
    unsigned char answer[8];
    int len = linkExchange(env, self, command, sizeof command, answer, sizeof answer);
    if (len < 1) {
        return LINK_ERR_NO_ANSWER;
    }
    switch (answer[0]) {
    case 0x54:
        *reader = READER_IC;
        return DEV_OK;
    case 0x56:
        *reader = READER_RF;
        return DEV_OK;
    case 0x55:
        return IC_ERR_NO_CARD;
    case 0x57:
        return RF_ERR_NO_CARD;
    default:
        return LINK_ERR_NO_ANSWER;
    }
}

/*
 * BluetoothHandler.emv passes (readers, transaction type, date as 7 BCD bytes YYYYMMDDhhmmss,
 * timeout in seconds). The card lies on the readers or not at once, so the timeout is not waited.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkEmvPro(JNIEnv *env, jobject self,
        jbyte readers, jint transType, jbyteArray date, jbyte timeout)
{
    int result = readyOrRefuse(env, "emv");
    if (result != DEV_OK) {
        return result;
    }
    unsigned char when[7];
    if (date == NULL || (*env)->GetArrayLength(env, date) < 7) {
        result = DEV_ERR_BAD_PARAM;
    } else {
        (*env)->GetByteArrayRegion(env, date, 0, 7, (jbyte *) when);
    }
    int bluetooth = overBluetooth(env);
    int reader = 0;
    if (result == DEV_OK) {
        result = bluetooth ? runOverLink(env, self, readers & 0xFF, &reader)
                : runLocally(env, readers & 0xFF, &reader);
    }

    pthread_mutex_lock(&lock);
    emvDone = result == DEV_OK;
    viaLink = bluetooth;
    char change[64];
    if (emvDone) {
        memcpy(txnDate, when, sizeof txnDate);
        txnType = (unsigned char) transType;
        snprintf(change, sizeof change, "%s card read", reader == READER_IC ? "contact" : "contactless");
    } else {
        snprintf(change, sizeof change, result == LINK_ERR_NO_ANSWER ? "no answer over the link"
                : (result == DEV_ERR_BAD_PARAM ? "bad request" : "no card"));
    }
    deviceState("emv", change);
    deviceState("emv.via", bluetooth ? "bluetooth" : "reader");
    char line[96];
    snprintf(line, sizeof line, "emv transaction: %s", change);
    publish(env, line);
    pthread_mutex_unlock(&lock);
    return result;
}

/* BluetoothHandler.setTag passes (a type of its own, the tags as BER-TLVs); the TLVs are kept. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSetTags(JNIEnv *env, jobject self,
        jbyte type, jbyteArray tlvs)
{
    int result = readyOrRefuse(env, "emv set tags");
    if (result != DEV_OK) {
        return result;
    }
    unsigned char data[TLV_MAX];
    size_t size = 0;
    if (tlvs != NULL) {
        size = (*env)->GetArrayLength(env, tlvs);
        if (size > sizeof data) {
            size = sizeof data;
        }
        (*env)->GetByteArrayRegion(env, tlvs, 0, size, (jbyte *) data);
    }
    pthread_mutex_lock(&lock);
    result = size > 0 ? DEV_OK : DEV_ERR_BAD_PARAM;
    int count = 0;
    for (size_t at = 0; at < size && result == DEV_OK; ) {
        size_t n = tagLength(data + at, size - at);
        size_t len = 0;
        size_t lenBytes = 1;
        if (n == 0 || at + n >= size) {
            result = DEV_ERR_BAD_PARAM;
            break;
        }
        unsigned char first = data[at + n];
        if (first < 0x80) {
            len = first;
        } else {
            lenBytes += first & 0x7F;
            for (size_t i = 1; i < lenBytes && at + n + i < size; i++) {
                len = len << 8 | data[at + n + i];
            }
        }
        if (lenBytes > 3 || len > VALUE_MAX || at + n + lenBytes + len > size) {
            result = DEV_ERR_BAD_PARAM;
            break;
        }
        char name[TAG_HEX_MAX];
        bytesToHex(data + at, n, name);
        int i = 0;
        while (i < setTagCount && strcmp(setTags[i].name, name) != 0) {
            i++;
        }
        if (i == SET_TAGS_MAX) {
            result = DEV_ERR_BAD_PARAM;
            break;
        }
        if (i == setTagCount) {
            setTagCount++;
        }
        memcpy(setTags[i].name, name, sizeof name);
        memcpy(setTags[i].value, data + at + n + lenBytes, len);
        setTags[i].len = len;
        count++;
        at += n + lenBytes + len;
    }
    char text[16];
    snprintf(text, sizeof text, "%d", setTagCount);
    deviceState("emv.tags", text);
    char change[64];
    snprintf(change, sizeof change, result == DEV_OK ? "emv tags set: %d" : "emv set tags: bad TLV after %d", count);
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- what the transaction gave ------------------------------------------------------------ */

/* BluetoothHandler passes the tags (BER), a buffer of 300 and the length's byte array. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetTagValue(JNIEnv *env, jobject self,
        jbyteArray tags, jbyteArray dataOut, jbyteArray dataOutLen)
{
    int result = readyOrRefuse(env, "emv tag value");
    if (result != DEV_OK) {
        return result;
    }
    if (tags == NULL || dataOut == NULL || dataOutLen == NULL) {
        return DEV_ERR_BAD_PARAM;
    }
    unsigned char asked[64];
    size_t size = (*env)->GetArrayLength(env, tags);
    if (size > sizeof asked) {
        size = sizeof asked;
    }
    (*env)->GetByteArrayRegion(env, tags, 0, size, (jbyte *) asked);
    size_t room = (*env)->GetArrayLength(env, dataOut);
    if (room > 0xFF) {
        room = 0xFF;
    }
    unsigned char out[0xFF];
    size_t used = 0;
    int found = 0;
    for (size_t at = 0, n; at < size && (n = tagLength(asked + at, size - at)) > 0 && result == DEV_OK; at += n) {
        char tag[TAG_HEX_MAX];
        unsigned char value[VALUE_MAX];
        bytesToHex(asked + at, n, tag);
        int len = tagValue(env, self, tag, value);
        if (len >= 0) {
            found++;
            if (!putTlv(out, &used, room, tag, value, len)) {
                result = EMV_ERR_NO_ROOM;
            }
        }
    }
    if (result == DEV_OK && found == 0) {
        result = EMV_ERR_NO_DATA;
    }
    pthread_mutex_lock(&lock);
    if (result == DEV_OK) {
        jbyte length = (jbyte) used;
        (*env)->SetByteArrayRegion(env, dataOut, 0, used, (const jbyte *) out);
        (*env)->SetByteArrayRegion(env, dataOutLen, 0, 1, &length);
    }
    char change[64];
    snprintf(change, sizeof change, result == DEV_OK ? "emv tag values read: %d" : "emv tag values: %d found", found);
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* BluetoothHandler.get55Field passes (7: every reader, the length's int array, a buffer of 500). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGet55Filed(JNIEnv *env, jobject self,
        jbyte readers, jintArray outLen, jbyteArray field)
{
    int result = readyOrRefuse(env, "emv field 55");
    if (result != DEV_OK) {
        return result;
    }
    if (outLen == NULL || field == NULL) {
        return DEV_ERR_BAD_PARAM;
    }
    pthread_mutex_lock(&lock);
    int done = emvDone;
    pthread_mutex_unlock(&lock);
    size_t room = (*env)->GetArrayLength(env, field);
    if (room > TLV_MAX) {
        room = TLV_MAX;
    }
    unsigned char out[TLV_MAX];
    size_t used = 0;
    result = done ? DEV_OK : EMV_ERR_NO_DATA;
    for (size_t i = 0; result == DEV_OK && i < sizeof FIELD55 / sizeof FIELD55[0]; i++) {
        unsigned char value[VALUE_MAX];
        int len = tagValue(env, self, FIELD55[i], value);
        if (len >= 0 && !putTlv(out, &used, room, FIELD55[i], value, len)) {
            result = EMV_ERR_NO_ROOM;
        }
    }
    pthread_mutex_lock(&lock);
    if (result == DEV_OK) {
        jint length = used;
        (*env)->SetByteArrayRegion(env, field, 0, used, (const jbyte *) out);
        (*env)->SetIntArrayRegion(env, outLen, 0, 1, &length);
    }
    char change[64];
    snprintf(change, sizeof change, result == DEV_OK ? "emv field 55 built: %zu bytes" : "emv field 55: none", used);
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* Shared by sdkGetTrack and sdkGetCardNo: (7, the length's byte array, a buffer of 255). */
static jint cardTextNative(JNIEnv *env, jobject self, const char *tag, const char *what,
        jbyteArray outLen, jbyteArray out)
{
    int result = readyOrRefuse(env, what);
    if (result != DEV_OK) {
        return result;
    }
    if (outLen == NULL || out == NULL) {
        return DEV_ERR_BAD_PARAM;
    }
    char text[2 * VALUE_MAX + 1];
    int len = cardText(env, self, tag, text);
    pthread_mutex_lock(&lock);
    result = len >= 0 ? DEV_OK : EMV_ERR_NO_DATA;
    if (result == DEV_OK) {
        jbyte length = (jbyte) len;
        putBytes(env, out, text, len);
        (*env)->SetByteArrayRegion(env, outLen, 0, 1, &length);
    }
    char change[64];
    snprintf(change, sizeof change, "%s%s", what, result == DEV_OK ? " read" : ": none");
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetTrack(JNIEnv *env, jobject self,
        jbyte index, jbyteArray trackLen, jbyteArray track)
{
    return cardTextNative(env, self, "57", "emv track 2", trackLen, track);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkGetCardNo(JNIEnv *env, jobject self,
        jbyte index, jbyteArray cardNoLen, jbyteArray cardNo)
{
    return cardTextNative(env, self, "5A", "emv card number", cardNoLen, cardNo);
}
