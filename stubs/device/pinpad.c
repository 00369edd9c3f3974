/*
 * The pin pad of the POS device stand-in (the sdkPad*, sdkPed* and DUKPT natives of SmartPosJni that
 * PinPadManager and BluetoothHandler call). Every native needs the device powered and initialised.
 *
 * Keys: kept in the stand-in's memory by index (0..99), never handed back in clear.
 *   master      sdkPadUpMastKey takes it in clear; sdkPadUpEncrypedMastKey takes a new one encrypted
 *               (ECB) under the master key the index holds now.
 *   pin/mac/track  sdkPadUpWorkKey takes the three work keys of an index encrypted (ECB) under its
 *               master key (a key of length 0 is left as it is); sdkPadUpEncryptKey takes a PIN key
 *               in clear, without a master key.
 *   A key box is the key (8 bytes: DES, 16 or 24: 3DES) followed, when its length is 12, 20 or 28, by
 *   a 4-byte check value: the first bytes of the clear key's encryption of 8 zero bytes, checked
 *   before the key is stored (PinEncryptTypeEnum.NO_CHECK / check type 1 skips the check).
 *   DUKPT keys (sdkDownLoadDukptKey) are kept with their KSN, but the derivation is not in the
 *   stand-in: the DUKPT MAC, data and PIN natives answer PAD_ERR_UNSUPPORTED, as SM4 and AES do.
 * DES and 3DES come from the JVM's javax.crypto (Cipher "DES"/"DESede", ECB, no padding).
 *
 * PIN entry: sdkPadInputPin opens it (minimum and maximum length, bypass), sdkPadShowPINRandNum
 * gives the keyboard a fresh shuffle of the digits 0-9 (from /dev/urandom), and sdkPadSetPINIndex
 * takes the keys the user pressed as indices into that layout, so the digits never cross into
 * Java. sdkPedInputPin then answers the PIN block: ISO 9564 format 0 (PIN field XOR PAN field)
 * when the format is X9.8 and the caller's string is a card number (13-19 digits), else (X3.92,
 * or no card number) the PIN field alone; encrypted with the PIN key of the index, the entered
 * PIN then used up; the timeout argument is not used (the PIN comes from the PIN screen). A
 * bypassed (empty) PIN answers an all-zero block. sdkPadInputCancel cancels the entry (later
 * steps answer PAD_ERR_CANCELLED, the PIN screen's code), sdkPadClose closes it.
 *
 * MAC (sdkPadMac, PinMacTypeEnum) with the MAC key: X99 the CBC-MAC with the whole key, X919 the
 * CBC-MAC with the key's left half and 3DES on the last block, ECB the XOR of all blocks
 * encrypted once; data is padded with zeros to whole blocks. sdkPadEncryptData encrypts whole
 * blocks (ECB) with the PIN, MAC or track key. sdkPadEncryptTrackData encrypts track text in
 * place as hex ('=' as D): UNION_ENCRYPT the 16 characters before the last one, NORMAL_ENCRYPT
 * each whole run of 16 from the start. sdkPedOfflinePlaintextPin sends the PIN as a VERIFY
 * command to the card of the card file (its "<apdu>=<answer>" line decides); the enciphered
 * offline PIN (RSA) answers PAD_ERR_UNSUPPORTED.
 *
 * State lines: pad.input, pad.layout, pad.keys (index: kinds with their check values),
 * pad.dukpt (index: KSN), pad.algorithm.
 *
 * Result codes: -1501 no such key, -1502 wrong check value, -1503 no PIN entry open, -1504 PIN
 * length outside the entry's, -1505 no PIN entered, -1506 algorithm not supported, -1507 crypto
 * failure, -1508 no card or no answer, -1509 wrong offline PIN, -1518 entry cancelled.
 */
#include "device.h"

#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define PAD_ERR_NO_KEY       -1501
#define PAD_ERR_KEY_CHECK    -1502
#define PAD_ERR_NOT_OPEN     -1503
#define PAD_ERR_PIN_LEN      -1504
#define PAD_ERR_NO_PIN       -1505
#define PAD_ERR_UNSUPPORTED  -1506
#define PAD_ERR_CRYPTO       -1507
#define PAD_ERR_CARD         -1508
#define PAD_ERR_WRONG_PIN    -1509
#define PAD_ERR_CANCELLED    -1518 /* PinPadPasswordActivity.ERROR_CANCEL */

#define KEY_SLOTS 100
#define KEY_MAX   24
#define PIN_MAX   12
#define KSN_LEN   10

enum { KEY_MASTER, KEY_PIN, KEY_MAC, KEY_TRACK, KEY_KINDS };
static const char *kindNames[KEY_KINDS] = { "master", "pin", "mac", "track" };

enum { MAC_X99, MAC_ECB, MAC_X919 };
enum { FORMAT_X98, FORMAT_X392 };
enum { TRACK_UNION, TRACK_NORMAL };
enum { INPUT_CLOSED, INPUT_OPEN, INPUT_CANCELLED };

typedef struct {
    unsigned char bytes[KEY_MAX];
    int len;                  /* 0: no key */
    unsigned char kcv[4];
} Key;

static Key keys[KEY_SLOTS][KEY_KINDS];
static Key dukptKeys[KEY_SLOTS];
static unsigned char dukptKsn[KEY_SLOTS][KSN_LEN];
static int dukptType[KEY_SLOTS];

static int inputState;
static int pinMin;
static int pinMax;
static int pinBypass;
static unsigned char layout[10];
static int layoutShown;
static char pin[PIN_MAX + 1];
static int pinEntered;

/* --- helpers ------------------------------------------------------------------------------- */

static int ready(void)
{
    return !powered ? DEV_ERR_POWER_OFF : (!initialised ? DEV_ERR_NOT_INIT : DEV_OK);
}

static int slotOk(int index)
{
    return index >= 0 && index < KEY_SLOTS;
}

static int randomBytes(unsigned char *out, size_t len)
{
    int fd = open("/dev/urandom", O_RDONLY);
    if (fd < 0) {
        return 0;
    }
    size_t got = 0;
    while (got < len) {
        ssize_t n = read(fd, out + got, len - got);
        if (n <= 0) {
            break;
        }
        got += n;
    }
    close(fd);
    return got == len;
}

static void forgetPin(void)
{
    memset(pin, 0, sizeof pin);
    pinEntered = 0;
}

/* ECB over len bytes (whole blocks) with DES (8-byte key) or 3DES (16/24) through javax.crypto. */
static int ecb(JNIEnv *env, const Key *key, int encrypt, const unsigned char *in, size_t len,
        unsigned char *out)
{
    unsigned char material[24];
    int materialLen = key->len == 8 ? 8 : 24;
    memcpy(material, key->bytes, key->len == 8 ? 8 : 16);
    if (key->len != 8) {
        memcpy(material + 16, key->len == 24 ? key->bytes + 16 : key->bytes, 8);
    }
    int result = PAD_ERR_CRYPTO;
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jclass specClass = cipherClass != NULL ? (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec") : NULL;
    jstring transform = NULL;
    jstring algorithm = NULL;
    jbyteArray keyArray = NULL;
    jbyteArray input = NULL;
    jobject spec = NULL;
    jobject cipher = NULL;
    jbyteArray output = NULL;
    if (specClass == NULL) {
        goto done;
    }
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
    jmethodID specNew = (*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V");
    if (getInstance == NULL || init == NULL || doFinal == NULL || specNew == NULL) {
        goto done;
    }
    transform = (*env)->NewStringUTF(env, materialLen == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
    algorithm = (*env)->NewStringUTF(env, materialLen == 8 ? "DES" : "DESede");
    keyArray = (*env)->NewByteArray(env, materialLen);
    input = (*env)->NewByteArray(env, (jsize) len);
    if (transform == NULL || algorithm == NULL || keyArray == NULL || input == NULL) {
        goto done;
    }
    (*env)->SetByteArrayRegion(env, keyArray, 0, materialLen, (const jbyte *) material);
    (*env)->SetByteArrayRegion(env, input, 0, (jsize) len, (const jbyte *) in);
    spec = (*env)->NewObject(env, specClass, specNew, keyArray, algorithm);
    if ((*env)->ExceptionCheck(env) || spec == NULL) {
        goto done;
    }
    cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance, transform);
    if ((*env)->ExceptionCheck(env) || cipher == NULL) {
        goto done;
    }
    (*env)->CallVoidMethod(env, cipher, init, encrypt ? 1 : 2, spec);  /* Cipher.ENCRYPT_MODE / DECRYPT_MODE */
    if ((*env)->ExceptionCheck(env)) {
        goto done;
    }
    output = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, input);
    if (!(*env)->ExceptionCheck(env) && output != NULL && (*env)->GetArrayLength(env, output) == (jsize) len) {
        (*env)->GetByteArrayRegion(env, output, 0, (jsize) len, (jbyte *) out);
        result = DEV_OK;
    }
done:
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    memset(material, 0, sizeof material);
    if (keyArray != NULL) {
        (*env)->SetByteArrayRegion(env, keyArray, 0, materialLen, (const jbyte *) material);
    }
    jobject refs[] = { cipherClass, specClass, transform, algorithm, keyArray, input, spec, cipher, output };
    for (size_t i = 0; i < sizeof refs / sizeof refs[0]; i++) {
        if (refs[i] != NULL) {
            (*env)->DeleteLocalRef(env, refs[i]);
        }
    }
    return result;
}

/* The key's check value: its encryption of 8 zero bytes, first 4 bytes. */
static int checkValue(JNIEnv *env, Key *key)
{
    unsigned char zeros[8] = { 0 };
    unsigned char out[8];
    int result = ecb(env, key, 1, zeros, 8, out);
    memcpy(key->kcv, out, 4);
    return result;
}

/*
 * Reads a key box of len bytes into key; under (when not NULL) is the key it is encrypted with.
 * A check value after the key is verified unless check is 0.
 */
static int readBox(JNIEnv *env, jbyteArray box, int len, const Key *under, int check, Key *key)
{
    int keyLen = (len == 12 || len == 20 || len == 28) ? len - 4 : len;
    if (box == NULL || (keyLen != 8 && keyLen != 16 && keyLen != 24) || (*env)->GetArrayLength(env, box) < len) {
        return DEV_ERR_BAD_PARAM;
    }
    unsigned char bytes[28];
    (*env)->GetByteArrayRegion(env, box, 0, len, (jbyte *) bytes);
    memset(key, 0, sizeof *key);
    key->len = keyLen;
    int result = under != NULL ? ecb(env, under, 0, bytes, keyLen, key->bytes) : DEV_OK;
    if (under == NULL) {
        memcpy(key->bytes, bytes, keyLen);
    }
    if (result == DEV_OK) {
        result = checkValue(env, key);
    }
    if (result == DEV_OK && check && keyLen != len && memcmp(key->kcv, bytes + keyLen, 4) != 0) {
        result = PAD_ERR_KEY_CHECK;
    }
    memset(bytes, 0, sizeof bytes);
    return result;
}

/* Keeps the state lines of the keys: "index kind KCV, ..." for every index that holds one. */
static void keysState(void)
{
    char line[4096] = "";
    char dukpt[2048] = "";
    size_t used = 0;
    size_t dukptUsed = 0;
    for (int i = 0; i < KEY_SLOTS; i++) {
        for (int k = 0; k < KEY_KINDS; k++) {
            if (keys[i][k].len > 0 && used < sizeof line - 64) {
                char kcv[9];
                bytesToHex(keys[i][k].kcv, 4, kcv);
                used += snprintf(line + used, sizeof line - used, "%s%d %s %s", used ? ", " : "", i,
                        kindNames[k], kcv);
            }
        }
        if (dukptKeys[i].len > 0 && dukptUsed < sizeof dukpt - 64) {
            char ksn[2 * KSN_LEN + 1];
            bytesToHex(dukptKsn[i], KSN_LEN, ksn);
            dukptUsed += snprintf(dukpt + dukptUsed, sizeof dukpt - dukptUsed, "%s%d type %d ksn %s",
                    dukptUsed ? ", " : "", i, dukptType[i], ksn);
        }
    }
    deviceState("pad.keys", line[0] ? line : "none");
    deviceState("pad.dukpt", dukpt[0] ? dukpt : "none");
}

static void inputStateLine(void)
{
    char line[64];
    if (inputState == INPUT_CANCELLED) {
        snprintf(line, sizeof line, "cancelled");
    } else if (inputState == INPUT_CLOSED) {
        snprintf(line, sizeof line, "closed");
    } else if (pinEntered) {
        snprintf(line, sizeof line, "entered %d digits", (int) strlen(pin));
    } else {
        snprintf(line, sizeof line, "open %d-%d digits%s", pinMin, pinMax, pinBypass ? " bypass" : "");
    }
    deviceState("pad.input", line);
    if (layoutShown) {
        char digits[11];
        for (int i = 0; i < 10; i++) {
            digits[i] = (char) ('0' + layout[i]);
        }
        digits[10] = '\0';
        deviceState("pad.layout", digits);
    } else {
        deviceState("pad.layout", NULL);
    }
}

/* Publishes change with the pad's state lines; called with the lock held. */
static void padPublish(JNIEnv *env, const char *change, int result)
{
    char line[160];
    if (result == DEV_OK) {
        snprintf(line, sizeof line, "pad: %s", change);
    } else {
        snprintf(line, sizeof line, "pad: %s refused (%d)", change, result);
    }
    keysState();
    inputStateLine();
    publish(env, line);
}

/* The key of kind at index, or its error. */
static int keyAt(int index, int kind, Key **key)
{
    if (!slotOk(index)) {
        return DEV_ERR_BAD_PARAM;
    }
    *key = &keys[index][kind];
    return (*key)->len > 0 ? DEV_OK : PAD_ERR_NO_KEY;
}

static int allDigits(const char *text)
{
    for (; *text != '\0'; text++) {
        if (*text < '0' || *text > '9') {
            return 0;
        }
    }
    return 1;
}

/* --- keys ------------------------------------------------------------------------------------ */

/* PinPadManager.pinPadUpMastKey(keyIdx, key, keyLe): the master key of keyIndex, in clear. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadUpMastKey(JNIEnv *env, jobject self,
        jint keyIndex, jbyteArray box, jbyte length)
{
    pthread_mutex_lock(&lock);
    Key key;
    int result = ready();
    if (result == DEV_OK) {
        result = slotOk(keyIndex) ? readBox(env, box, length & 0xFF, NULL, 1, &key) : DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        keys[keyIndex][KEY_MASTER] = key;
    }
    memset(&key, 0, sizeof key);
    char change[64];
    snprintf(change, sizeof change, "master key %d loaded", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* pinPadUpMastKey(keyIdx, key, keyLe, checkType): a new master key encrypted under the present one. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadUpEncrypedMastKey(JNIEnv *env,
        jobject self, jint keyIndex, jbyteArray box, jbyte length, jbyte checkType)
{
    pthread_mutex_lock(&lock);
    Key key;
    Key *master = NULL;
    int result = ready();
    if (result == DEV_OK) {
        result = keyAt(keyIndex, KEY_MASTER, &master);
    }
    if (result == DEV_OK) {
        result = readBox(env, box, length & 0xFF, master, checkType != 1, &key);
    }
    if (result == DEV_OK) {
        *master = key;
    }
    memset(&key, 0, sizeof key);
    char change[64];
    snprintf(change, sizeof change, "encrypted master key %d loaded", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* pinPadUpEncryptKey(keyIdx, key, keyLe, PinEncryptTypeEnum): a PIN key of keyIdx, in clear. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadUpEncryptKey(JNIEnv *env, jobject self,
        jint keyIndex, jbyteArray box, jbyte length, jbyte checkType)
{
    pthread_mutex_lock(&lock);
    Key key;
    int result = ready();
    if (result == DEV_OK) {
        result = slotOk(keyIndex) ? readBox(env, box, length & 0xFF, NULL, checkType != 1, &key)
                : DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        keys[keyIndex][KEY_PIN] = key;
    }
    memset(&key, 0, sizeof key);
    char change[64];
    snprintf(change, sizeof change, "pin key %d loaded", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/*
 * pinPadUpWorkKey(keyIdx, pinKey, pinKeyLe, macKey, macKeyLe, trKey, trKeyLe): the work keys of
 * keyIdx, each encrypted under its master key; all are checked before any is stored.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadUpWorkKey(JNIEnv *env, jobject self,
        jint keyIndex, jbyteArray pinBox, jbyte pinLen, jbyteArray macBox, jbyte macLen,
        jbyteArray trackBox, jbyte trackLen)
{
    pthread_mutex_lock(&lock);
    jbyteArray boxes[3] = { pinBox, macBox, trackBox };
    int lengths[3] = { pinLen & 0xFF, macLen & 0xFF, trackLen & 0xFF };
    Key work[3];
    Key *master = NULL;
    int result = ready();
    if (result == DEV_OK) {
        result = keyAt(keyIndex, KEY_MASTER, &master);
    }
    for (int i = 0; i < 3 && result == DEV_OK; i++) {
        work[i].len = 0;
        if (lengths[i] > 0) {
            result = readBox(env, boxes[i], lengths[i], master, 1, &work[i]);
        }
    }
    if (result == DEV_OK) {
        for (int i = 0; i < 3; i++) {
            if (work[i].len > 0) {
                keys[keyIndex][KEY_PIN + i] = work[i];
            }
        }
    }
    memset(work, 0, sizeof work);
    char change[64];
    snprintf(change, sizeof change, "work keys %d loaded", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* pinPadSetAlgorithmMode: only DES (with 3DES) is in the stand-in; SM4 and AES are not. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadSetAlgorithmMode(JNIEnv *env,
        jobject self, jbyte mode)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = mode == 0 ? DEV_OK : ((mode == 1 || mode == 2) ? PAD_ERR_UNSUPPORTED : DEV_ERR_BAD_PARAM);
    }
    if (result == DEV_OK) {
        deviceState("pad.algorithm", "DES");
    }
    char change[64];
    snprintf(change, sizeof change, "algorithm %d", mode);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadSM4Encrypt(JNIEnv *env, jobject self,
        jbyte mode, jbyteArray clearIn, jbyteArray cipherOut)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = PAD_ERR_UNSUPPORTED;
    }
    padPublish(env, "SM4 encrypt", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* pinPadGetRandom: 8 random bytes. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadRandom(JNIEnv *env, jobject self,
        jbyteArray out)
{
    pthread_mutex_lock(&lock);
    unsigned char bytes[8];
    int result = ready();
    if (result == DEV_OK) {
        result = randomBytes(bytes, sizeof bytes) ? DEV_OK : PAD_ERR_CRYPTO;
    }
    if (result == DEV_OK) {
        putBytes(env, out, (const char *) bytes, sizeof bytes);
    }
    padPublish(env, "random", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- PIN entry ------------------------------------------------------------------------------- */

/* startInputPin / inputOnlinePin: opens the entry (min and max length, bypass); the timeout is not kept. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadInputPin(JNIEnv *env, jobject self,
        jbyte minLen, jbyte maxLen, jint timeOut, jbyte bypass)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && (minLen < 0 || minLen > maxLen || maxLen > PIN_MAX)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        inputState = INPUT_OPEN;
        pinMin = minLen;
        pinMax = maxLen;
        pinBypass = bypass == 1;
        layoutShown = 0;
        forgetPin();
    }
    padPublish(env, "pin entry open", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The error of an entry that is not open: cancelled or never opened. */
static int entryOpen(void)
{
    return inputState == INPUT_OPEN ? DEV_OK : (inputState == INPUT_CANCELLED ? PAD_ERR_CANCELLED : PAD_ERR_NOT_OPEN);
}

/* The keyboard's layout: a shuffle of the digits 0-9 into the first 10 bytes. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadShowPINRandNum(JNIEnv *env,
        jobject self, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = entryOpen();
    }
    if (result == DEV_OK) {
        for (int i = 0; i < 10; i++) {
            layout[i] = (unsigned char) i;
        }
        for (int i = 9; i > 0 && result == DEV_OK; i--) {
            unsigned char r;
            do {
                if (!randomBytes(&r, 1)) {
                    result = PAD_ERR_CRYPTO;
                    break;
                }
            } while (r >= 256 - 256 % (i + 1));
            int j = r % (i + 1);
            unsigned char swap = layout[i];
            layout[i] = layout[j];
            layout[j] = swap;
        }
    }
    if (result == DEV_OK) {
        layoutShown = 1;
        forgetPin();
        putBytes(env, out, (const char *) layout, sizeof layout);
    }
    padPublish(env, "keyboard layout shown", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The keys the user pressed, as indices into the layout; count within the entry's lengths. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadSetPINIndex(JNIEnv *env, jobject self,
        jbyteArray indices, jbyte count)
{
    pthread_mutex_lock(&lock);
    int n = count & 0xFF;
    int result = ready();
    if (result == DEV_OK) {
        result = entryOpen();
    }
    if (result == DEV_OK && !layoutShown) {
        result = PAD_ERR_NOT_OPEN;
    }
    if (result == DEV_OK && (n > 0 && (indices == NULL || (*env)->GetArrayLength(env, indices) < n))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && (n == 0 ? !pinBypass : (n < pinMin || n > pinMax))) {
        result = PAD_ERR_PIN_LEN;
    }
    jbyte pressed[PIN_MAX];
    if (result == DEV_OK && n > 0) {
        (*env)->GetByteArrayRegion(env, indices, 0, n, pressed);
        for (int i = 0; i < n; i++) {
            if (pressed[i] < 0 || pressed[i] > 9) {
                result = DEV_ERR_BAD_PARAM;
            }
        }
    }
    if (result == DEV_OK) {
        forgetPin();
        for (int i = 0; i < n; i++) {
            pin[i] = (char) ('0' + layout[(int) pressed[i]]);
        }
        pinEntered = 1;
    }
    memset(pressed, 0, sizeof pressed);
    padPublish(env, "pin keys taken", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* readPinKeyValue: one '*' per digit entered, zero-terminated. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadKeyValueRead(JNIEnv *env, jobject self,
        jbyteArray out)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = entryOpen();
    }
    if (result == DEV_OK) {
        char stars[PIN_MAX + 1] = "";
        size_t len = pinEntered ? strlen(pin) : 0;
        memset(stars, '*', len);
        putBytes(env, out, stars, len + 1);
    }
    padPublish(env, "pin keys read", result);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadInputCancel(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && inputState == INPUT_OPEN) {
        inputState = INPUT_CANCELLED;
        forgetPin();
    }
    padPublish(env, "pin entry cancelled", result);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadClose(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        inputState = INPUT_CLOSED;
        layoutShown = 0;
        forgetPin();
    }
    padPublish(env, "pin entry closed", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The 8-byte PIN field (0N, digits, F pad) XOR the PAN field (0000, 12 digits before the check digit). */
static void clearPinBlock(const char *digits, const char *pan, unsigned char block[8])
{
    char field[32];
    size_t n = strlen(digits);
    snprintf(field, sizeof field, "%02zX%sFFFFFFFFFFFFFF", n, digits);
    hexToBytes(field, block, 8);
    memset(field, 0, sizeof field);
    if (pan != NULL) {
        unsigned char panBlock[8];
        char panField[17];
        snprintf(panField, sizeof panField, "0000%.12s", pan + strlen(pan) - 13);
        hexToBytes(panField, panBlock, 8);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBlock[i];
        }
    }
}

/*
 * The PIN block of the entered PIN with the PIN key of keyIndex. The string is the card number
 * (PinPadManager.inputOnlinePin, BluetoothHandler.getPinBlock); format is PinAlgorithmMode's.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPedInputPin(JNIEnv *env, jobject self,
        jbyte keyIndex, jbyteArray panText, jbyte format, jint timeOut, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    Key *key = NULL;
    char pan[32];
    readString(env, panText, pan, sizeof pan);
    size_t panLen = strlen(pan);
    int withPan = format == FORMAT_X98 && allDigits(pan) && panLen >= 13 && panLen <= 19;
    int result = ready();
    if (result == DEV_OK && format != FORMAT_X98 && format != FORMAT_X392) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && inputState == INPUT_CANCELLED) {
        result = PAD_ERR_CANCELLED;
    }
    if (result == DEV_OK && !pinEntered) {
        result = PAD_ERR_NO_PIN;
    }
    if (result == DEV_OK) {
        result = keyAt(keyIndex & 0xFF, KEY_PIN, &key);
    }
    unsigned char block[8] = { 0 };
    if (result == DEV_OK && pin[0] != '\0') {
        clearPinBlock(pin, withPan ? pan : NULL, block);
        result = ecb(env, key, 1, block, 8, block);
    }
    if (result == DEV_OK) {
        putBytes(env, out, (const char *) block, sizeof block);
        forgetPin();
        inputState = INPUT_CLOSED;
        layoutShown = 0;
    }
    memset(block, 0, sizeof block);
    char change[64];
    snprintf(change, sizeof change, "pin block with key %d%s", keyIndex & 0xFF, withPan ? " and card number" : "");
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/*
 * Offline plaintext PIN: the PIN (ASCII digits, zero-terminated, as inputOfflinePin answers it)
 * goes to the user card as VERIFY 00 20 00 80 08 with the block 2N PIN F...; the card file's
 * answer to that command decides: 9000 accepted, 63Cx a wrong PIN.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPedOfflinePlaintextPin(JNIEnv *env,
        jobject self, jbyte slot, jbyteArray pinValue)
{
    pthread_mutex_lock(&lock);
    char digits[PIN_MAX + 2];
    readString(env, pinValue, digits, sizeof digits);
    size_t n = strlen(digits);
    int result = ready();
    if (result == DEV_OK && (!allDigits(digits) || n < 4 || n > PIN_MAX)) {
        result = PAD_ERR_PIN_LEN;
    }
    if (result == DEV_OK && (slot != 0 || !cardPresent(env))) {
        result = PAD_ERR_CARD;
    }
    if (result == DEV_OK) {
        char apdu[40];
        char answer[64];
        snprintf(apdu, sizeof apdu, "00200080082%zX%sFFFFFFFFFFFFFF", n, digits);
        apdu[10 + 16] = '\0';
        if (!cardValue(env, apdu, answer, sizeof answer) || strlen(answer) < 4) {
            result = PAD_ERR_CARD;
        } else {
            const char *sw = answer + strlen(answer) - 4;
            result = strcasecmp(sw, "9000") == 0 ? DEV_OK
                    : (strncasecmp(sw, "63C", 3) == 0 ? PAD_ERR_WRONG_PIN : PAD_ERR_CARD);
        }
        memset(apdu, 0, sizeof apdu);
    }
    memset(digits, 0, sizeof digits);
    padPublish(env, "offline pin verified", result);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPedOfflineCiperPin(JNIEnv *env,
        jobject self, jbyte slot, jbyteArray pinLimit, jbyteArray random, jint randomLen,
        jbyteArray pinBlock)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = PAD_ERR_UNSUPPORTED;
    }
    padPublish(env, "offline enciphered pin", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- MAC and encryption with the work keys ---------------------------------------------------- */

/* pinPadMac(keyIdx, PinMacTypeEnum, data, len, mac): 8 bytes of MAC with the MAC key of keyIdx. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadMac(JNIEnv *env, jobject self,
        jint keyIndex, jbyte type, jbyteArray data, jint len, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    Key *key = NULL;
    int result = ready();
    if (result == DEV_OK && (type < MAC_X99 || type > MAC_X919 || data == NULL || len <= 0
            || len > (*env)->GetArrayLength(env, data))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        result = keyAt(keyIndex, KEY_MAC, &key);
    }
    unsigned char block[8] = { 0 };
    if (result == DEV_OK) {
        unsigned char *bytes = malloc(len);
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) bytes);
        Key left = *key;
        Key pair = *key;
        left.len = 8;
        pair.len = key->len > 8 ? 16 : 8;
        int blocks = (len + 7) / 8;
        for (int b = 0; b < blocks && result == DEV_OK; b++) {
            for (int i = 0; i < 8 && b * 8 + i < len; i++) {
                block[i] ^= bytes[b * 8 + i];
            }
            if (type == MAC_X99) {
                result = ecb(env, key, 1, block, 8, block);
            } else if (type == MAC_X919) {
                result = ecb(env, b == blocks - 1 ? &pair : &left, 1, block, 8, block);
            }
        }
        if (result == DEV_OK && type == MAC_ECB) {
            result = ecb(env, key, 1, block, 8, block);
        }
        memset(&left, 0, sizeof left);
        memset(&pair, 0, sizeof pair);
        free(bytes);
    }
    if (result == DEV_OK) {
        putBytes(env, out, (const char *) block, sizeof block);
    }
    char change[64];
    snprintf(change, sizeof change, "mac type %d with key %d", type, keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* pinPadEncryptData(keyIdx, PinWorkKeyTypeEnum, data, len, out): whole blocks, ECB, with that work key. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadEncryptData(JNIEnv *env, jobject self,
        jint keyIndex, jbyte type, jint len, jbyteArray in, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    Key *key = NULL;
    int result = ready();
    if (result == DEV_OK && (type < 0 || type > 2 || in == NULL || len <= 0 || len % 8 != 0
            || len > (*env)->GetArrayLength(env, in))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        result = keyAt(keyIndex, KEY_PIN + type, &key);
    }
    if (result == DEV_OK) {
        unsigned char *bytes = malloc(len);
        (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) bytes);
        result = ecb(env, key, 1, bytes, len, bytes);
        if (result == DEV_OK) {
            putBytes(env, out, (const char *) bytes, len);
        }
        free(bytes);
    }
    char change[64];
    snprintf(change, sizeof change, "data encrypted with %s key %d", type >= 0 && type <= 2 ? kindNames[KEY_PIN + type] : "no",
            keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* Encrypts the 16 characters at text as hex ('=' as D) and writes the result back as hex. */
static int encryptRun(JNIEnv *env, const Key *key, char *text)
{
    char hex[17];
    unsigned char block[8];
    for (int i = 0; i < 16; i++) {
        char c = text[i] == '=' ? 'D' : text[i];
        if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
            return DEV_ERR_BAD_PARAM;
        }
        hex[i] = c;
    }
    hex[16] = '\0';
    hexToBytes(hex, block, 8);
    int result = ecb(env, key, 1, block, 8, block);
    if (result == DEV_OK) {
        bytesToHex(block, 8, hex);
        memcpy(text, hex, 16);
    }
    return result;
}

/* pinPadEncryptTrackData(keyIdx, MagEncryptTypeEnum, track, len, out): the track text, encrypted in place. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadEncryptTrackData(JNIEnv *env,
        jobject self, jint keyIndex, jbyte flag, jbyteArray in, jbyte length, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    Key *key = NULL;
    int len = length & 0xFF;
    int result = ready();
    if (result == DEV_OK && ((flag != TRACK_UNION && flag != TRACK_NORMAL) || in == NULL
            || len > (*env)->GetArrayLength(env, in) || len < (flag == TRACK_UNION ? 17 : 16))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        result = keyAt(keyIndex, KEY_TRACK, &key);
    }
    if (result == DEV_OK) {
        char text[256];
        (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) text);
        if (flag == TRACK_UNION) {
            result = encryptRun(env, key, text + len - 17);
        } else {
            for (int at = 0; at + 16 <= len && result == DEV_OK; at += 16) {
                result = encryptRun(env, key, text + at);
            }
        }
        if (result == DEV_OK) {
            putBytes(env, out, text, len);
        }
        memset(text, 0, sizeof text);
    }
    char change[64];
    snprintf(change, sizeof change, "track data encrypted with key %d", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- DUKPT ------------------------------------------------------------------------------------ */

/* pinPadUpDukpt(index, key, type, ksn): the key (8, 16 or 24 bytes) and its 10-byte KSN, kept. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkDownLoadDukptKey(JNIEnv *env, jobject self,
        jint keyIndex, jbyte type, jbyteArray value, jbyteArray ksn)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    jsize len = value != NULL ? (*env)->GetArrayLength(env, value) : 0;
    if (result == DEV_OK && (!slotOk(keyIndex) || (len != 8 && len != 16 && len != 24) || ksn == NULL
            || (*env)->GetArrayLength(env, ksn) < KSN_LEN)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        Key *key = &dukptKeys[keyIndex];
        memset(key, 0, sizeof *key);
        key->len = len;
        (*env)->GetByteArrayRegion(env, value, 0, len, (jbyte *) key->bytes);
        (*env)->GetByteArrayRegion(env, ksn, 0, KSN_LEN, (jbyte *) dukptKsn[keyIndex]);
        dukptType[keyIndex] = type;
        result = checkValue(env, key);
    }
    char change[64];
    snprintf(change, sizeof change, "dukpt key %d loaded", keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The DUKPT natives: the key must be there, but the derivation is not in the stand-in. */
static jint dukptUnsupported(JNIEnv *env, int keyIndex, const char *what)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        result = !slotOk(keyIndex) ? DEV_ERR_BAD_PARAM
                : (dukptKeys[keyIndex].len == 0 ? PAD_ERR_NO_KEY : PAD_ERR_UNSUPPORTED);
    }
    char change[64];
    snprintf(change, sizeof change, "dukpt %s with key %d", what, keyIndex);
    padPublish(env, change, result);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPadEncrypedDukptKey(JNIEnv *env,
        jobject self, jint keyIndex, jbyte type, jbyteArray in, jint len, jbyteArray ksn, jbyteArray out)
{
    return dukptUnsupported(env, keyIndex, "data encryption");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkDukptMac(JNIEnv *env, jobject self,
        jint keyIndex, jbyte type, jbyteArray in, jint len, jbyteArray ksn, jbyteArray out)
{
    return dukptUnsupported(env, keyIndex, "mac");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPedDukptGetOnlinePin(JNIEnv *env,
        jobject self, jbyte keyIndex, jbyte format, jbyte panLen, jbyteArray pan, jbyte timeOut,
        jbyteArray pinBlock, jbyteArray ksn)
{
    return dukptUnsupported(env, keyIndex & 0xFF, "pin block");
}
