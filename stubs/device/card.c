/*
 * The POS device stand-in's card readers (part of libSmartPosJni, see device.h): the contact IC
 * reader (user slot and SAM slots) and the external reader's contact slots, the contactless (RF)
 * reader with its CPU, Mifare and Mifare Plus cards, the SLE4442 and SLE4428 memory cards, the
 * ID card reader, and the card search of the Bluetooth reader.
 *
 * The card lies on the readers while the card file (device.h) exists; its type decides which
 * reader finds it: IC, SLE4442 and SLE4428 the contact slot (user slot 0 of the device's reader,
 * every slot 0-15 of the external one; the SAM slots 1-4 never hold a card); RFCPU (card type
 * RF_TYPE_A), MIFARE (RF_TYPE_M1) and IDCARD (RF_TYPE_B) the RF reader, when the search's type
 * flags ask for that kind (A or M1 for RFCPU and MIFARE, B for IDCARD); IDCARD the ID card reader.
 * Every reader needs the device powered and initialised.
 *
 *   contact   a reset powers the card and answers the file's atr (no atr: the card does not
 *             answer); an APDU exchange needs the card powered and answers the file's line
 *             "<apdu hex>=<response hex>", else 6D00; a power-down switches it off. The external
 *             reader (the *T natives) does the same with its own power state.
 *   RF        a search selects the card (uid from the file); a CPU reset of an RFCPU card
 *             answers the atr and activates it for APDU exchanges (answered as above). Mifare:
 *             a key verification of a selected card compares the key with the file's key and
 *             opens the block's sector (sectors of 4 blocks); reads and writes of 16-byte blocks
 *             of that sector go to memory (written back to the file). Mifare Plus: the first
 *             authentication takes a 2-byte key number and the key (compared with the file's
 *             key) and opens L3 reads and writes of blocks (2-byte block number, high byte
 *             first); perso writes (2-byte block number and 16 bytes) are kept until the commit
 *             writes them to memory; a level switch takes the key and records the level.
 *             The move-card call answers 0 once no RF card lies on the reader.
 *   SLE       slot 0 only. Init starts a session; verification compares with the file's key
 *             (4442: 3 bytes, 4428: 2 bytes). errors=<n> holds the tries left (4442: 3,
 *             4428: 8; the full count when absent): a wrong key lowers it, the right one
 *             restores it, at zero the card is locked. Writes and key changes need the key
 *             verified; the error counter reads as the card's byte (4442: n low bits set, 4428: n
 *             high bits set) followed by the key (zeros until verified). Protection: the card
 *             file's line protect=<hex> (a bit a byte, low bit first; 4442: the first 32 bytes,
 *             4428: all 1024) marks bytes that no write changes; protected writes set them.
 *             4442 reads its 4 protection bytes, 4428 one byte a memory byte (1 protected).
 *   ID card   power on switches the field on; a reset (atr from the file) activates the card;
 *             a read answers the file's iddata (the reader's answer that
 *             com.ivsign.android.IDCReader.IDUtil decodes); halt deactivates it.
 *   search    sdkSearchCard waits up to its timeout (seconds) for a card of the readers asked
 *             (SdkData IC 1, RF 2, MAG 4: the mag reader's swipe file holds a swipe) and answers
 *             the reader that found it; sdkCancelSearch ends the wait.
 * State lines: icc, icc.external (on/off), rf (off/field/selected/active), mifare.sector,
 * mfplus (authenticated/level), sle (verified), idcard (off/on/active), search (running).
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define SEARCH_TIMEOUT     -1003
#define SEARCH_CANCELLED   -1006
#define ICC_ERR_NO_CARD    -1203
#define ICC_ERR_NO_ANSWER  -1204
#define SLE_ERR_KEY        -1205
#define SLE_ERR_LOCKED     -1206
#define SLE_ERR_REFUSED    -1207
#define RF_ERR_NO_CARD     -1303
#define RF_ERR_NO_ANSWER   -1305
#define RF_ERR_KEY         -1306
#define RF_ERR_CARD_LIES   -1307

/* SdkData: the readers of a search and the RF card types. */
#define READER_IC   0x01
#define READER_RF   0x02
#define READER_MAG  0x04
#define RF_TYPE_A   0x01
#define RF_TYPE_B   0x02
#define RF_TYPE_M1  0x04

#define ICC_SLOT_MAX      4
#define ICC_EXT_SLOT_MAX  15
#define MEMORY_MAX        (CARD_VALUE_MAX / 2)
#define BLOCK             16
#define PERSO_MAX         32

enum { CARD_NONE, CARD_IC, CARD_RFCPU, CARD_MIFARE, CARD_SLE4442, CARD_SLE4428, CARD_IDCARD };
enum { RF_OFF, RF_FIELD, RF_SELECTED, RF_ACTIVE };
enum { ID_OFF, ID_ON, ID_ACTIVE };

static int iccOn[2];            /* the device's [0] and the external reader's [1] contact card powered */
static int rfState;
static int mifSector = -1;
static int mfpAuthed;
static int mfpLevel;
static struct { int block; unsigned char data[BLOCK]; } perso[PERSO_MAX];
static int persoCount;
static int felicaTime;
static int sleVerified;
static int idState;
static int searchCancel;

/* --- helpers ------------------------------------------------------------------------------- */

static int ready(void)
{
    return !powered ? DEV_ERR_POWER_OFF : (!initialised ? DEV_ERR_NOT_INIT : DEV_OK);
}

static int cardType(JNIEnv *env)
{
    static const char *names[] = { "IC", "RFCPU", "MIFARE", "SLE4442", "SLE4428", "IDCARD" };
    char type[32];
    if (!cardValue(env, "type", type, sizeof type)) {
        return CARD_NONE;
    }
    for (int i = 0; i < 6; i++) {
        if (strcasecmp(type, names[i]) == 0) {
            return i + 1;
        }
    }
    return CARD_NONE;
}

static int contactCard(int type)
{
    return type == CARD_IC || type == CARD_SLE4442 || type == CARD_SLE4428;
}

static int rfCardType(int type)
{
    return type == CARD_RFCPU ? RF_TYPE_A : type == CARD_MIFARE ? RF_TYPE_M1 : type == CARD_IDCARD ? RF_TYPE_B : 0;
}

/* The card file's hex value of key as bytes (at most max); returns the count, 0 when absent. */
static size_t cardBytes(JNIEnv *env, const char *key, unsigned char *out, size_t max)
{
    char hex[CARD_VALUE_MAX];
    return cardValue(env, key, hex, sizeof hex) ? hexToBytes(hex, out, max) : 0;
}

static void cardSetBytes(JNIEnv *env, const char *key, const unsigned char *bytes, size_t len)
{
    char hex[2 * MEMORY_MAX + 1];
    bytesToHex(bytes, len, hex);
    cardSetValue(env, key, hex);
}

/* Up to max bytes of a Java array into out; returns the count. */
static size_t getBytes(JNIEnv *env, jbyteArray array, unsigned char *out, size_t max)
{
    if (array == NULL) {
        return 0;
    }
    size_t len = (*env)->GetArrayLength(env, array);
    if (len > max) {
        len = max;
    }
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) out);
    return len;
}

static void putInt(JNIEnv *env, jintArray array, int value)
{
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        jint v = value;
        (*env)->SetIntArrayRegion(env, array, 0, 1, &v);
    }
}

static void putByte(JNIEnv *env, jbyteArray array, int value)
{
    char b = (char) value;
    putBytes(env, array, &b, 1);
}

/* Whether the card file's key equals the len bytes of key. */
static int keyMatches(JNIEnv *env, const unsigned char *key, size_t len)
{
    unsigned char stored[64];
    size_t storedLen = cardBytes(env, "key", stored, sizeof stored);
    return storedLen > 0 && storedLen == len && memcmp(stored, key, len) == 0;
}

/*
 * Answers an APDU from the card file's line "<apdu hex>=<response hex>", else 6D00; returns the
 * response's length.
 */
static int answerApdu(JNIEnv *env, jbyteArray apdu, jint apduLen, jbyteArray out, jintArray outLen)
{
    unsigned char command[300] = { 0 };
    char hex[2 * sizeof command + 1];
    char answer[CARD_VALUE_MAX];
    unsigned char response[300];
    size_t len = getBytes(env, apdu, command, apduLen < (jint) sizeof command ? (size_t) apduLen : sizeof command);
    bytesToHex(command, len, hex);
    size_t responseLen = 0;
    if (len > 0 && cardValue(env, hex, answer, sizeof answer)) {
        responseLen = hexToBytes(answer, response, sizeof response);
    } else {
        response[0] = 0x6D;
        response[1] = 0x00;
        responseLen = 2;
    }
    if (out != NULL && responseLen > (size_t) (*env)->GetArrayLength(env, out)) {
        responseLen = (*env)->GetArrayLength(env, out);
    }
    putBytes(env, out, (const char *) response, responseLen);
    putInt(env, outLen, responseLen);
    return responseLen;
}

static void rfStateLine(void)
{
    static const char *names[] = { "off", "field", "selected", "active" };
    char sector[16];
    snprintf(sector, sizeof sector, "%d", mifSector);
    deviceState("rf", names[rfState]);
    deviceState("mifare.sector", mifSector >= 0 ? sector : NULL);
    deviceState("mfplus", mfpAuthed ? "authenticated" : NULL);
}

/* The RF reader's card has gone (or was dropped): back to an empty field. */
static void rfDrop(JNIEnv *env, const char *why)
{
    if (rfState > RF_FIELD || mifSector >= 0 || mfpAuthed) {
        rfState = RF_FIELD;
        mifSector = -1;
        mfpAuthed = 0;
        rfStateLine();
        publish(env, why);
    }
}

/* --- contact reader: the device's (ext 0) and the external one (ext 1) ------------------------ */

static const char *iccName(int ext)
{
    return ext ? "external icc" : "icc";
}

/* 0 when the slot holds the card, else its code; called with the lock held. */
static int iccSlot(JNIEnv *env, int ext, int slot)
{
    int result = ready();
    if (result != DEV_OK) {
        return result;
    }
    if (slot > (ext ? ICC_EXT_SLOT_MAX : ICC_SLOT_MAX)) {
        return DEV_ERR_BAD_PARAM;
    }
    if (!ext && slot != 0) {
        return ICC_ERR_NO_CARD;
    }
    if (!contactCard(cardType(env))) {
        iccOn[ext] = 0;
        return ICC_ERR_NO_CARD;
    }
    return DEV_OK;
}

static void iccPublish(JNIEnv *env, int ext, int slot, const char *what, int result)
{
    char change[128];
    deviceState(ext ? "icc.external" : "icc", iccOn[ext] ? "on" : "off");
    snprintf(change, sizeof change, "%s slot %d %s: %d", iccName(ext), slot, what, result);
    publish(env, change);
}

static jint iccStatus(JNIEnv *env, int ext, jbyte slot)
{
    pthread_mutex_lock(&lock);
    int result = iccSlot(env, ext, slot & 0xFF);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint iccReset(JNIEnv *env, int ext, jbyte slot, jbyteArray atr, jintArray atrLen, const char *what)
{
    pthread_mutex_lock(&lock);
    int result = iccSlot(env, ext, slot & 0xFF);
    unsigned char bytes[64];
    size_t len = 0;
    if (result == DEV_OK) {
        len = cardBytes(env, "atr", bytes, sizeof bytes);
        result = len > 0 ? DEV_OK : ICC_ERR_NO_ANSWER;
    }
    if (result == DEV_OK) {
        putBytes(env, atr, (const char *) bytes, len);
        putInt(env, atrLen, len);
        iccOn[ext] = 1;
    }
    iccPublish(env, ext, slot & 0xFF, what, result);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint iccExchange(JNIEnv *env, int ext, jbyte slot, jbyteArray apdu, jint len, jbyteArray out,
        jintArray outLen)
{
    pthread_mutex_lock(&lock);
    int result = iccSlot(env, ext, slot & 0xFF);
    if (result == DEV_OK && !iccOn[ext]) {
        result = ICC_ERR_NO_ANSWER;
    }
    if (result == DEV_OK && (apdu == NULL || len <= 0)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        answerApdu(env, apdu, len, out, outLen);
    }
    iccPublish(env, ext, slot & 0xFF, "apdu", result);
    pthread_mutex_unlock(&lock);
    return result;
}

static jint iccPowerDown(JNIEnv *env, int ext, jbyte slot)
{
    pthread_mutex_lock(&lock);
    int was = iccOn[ext];
    int result = iccSlot(env, ext, slot & 0xFF);
    if (result == DEV_OK && (ext || (slot & 0xFF) == 0)) {
        iccOn[ext] = 0;
    }
    if (was != iccOn[ext]) {
        iccPublish(env, ext, slot & 0xFF, "power down", result);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccGetStatus(JNIEnv *env, jobject self, jbyte slot)
{
    return iccStatus(env, 0, slot);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccReset(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray atr, jintArray atrLen)
{
    return iccReset(env, 0, slot, atr, atrLen, "reset");
}

/* vcc and baud rate are taken as given: the card of the file answers at any. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccResetExt(JNIEnv *env, jobject self, jbyte slot,
        jbyte vcc, jint baudRate, jbyteArray atr, jintArray atrLen)
{
    return iccReset(env, 0, slot, atr, atrLen, "reset ext");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccExchangeAPDU(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray apdu, jint len, jbyteArray out, jintArray outLen)
{
    return iccExchange(env, 0, slot, apdu, len, out, outLen);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccPowerDown(JNIEnv *env, jobject self, jbyte slot)
{
    return iccPowerDown(env, 0, slot);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccGetStatusT(JNIEnv *env, jobject self, jbyte slot)
{
    return iccStatus(env, 1, slot);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccResetT(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray atr, jintArray atrLen)
{
    return iccReset(env, 1, slot, atr, atrLen, "reset");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccResetExtT(JNIEnv *env, jobject self, jbyte slot,
        jbyte vcc, jint baudRate, jbyteArray atr, jintArray atrLen)
{
    return iccReset(env, 1, slot, atr, atrLen, "reset ext");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccExchangeAPDUT(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray apdu, jint len, jbyteArray out, jintArray outLen)
{
    return iccExchange(env, 1, slot, apdu, len, out, outLen);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIccPowerDownT(JNIEnv *env, jobject self, jbyte slot)
{
    return iccPowerDown(env, 1, slot);
}

/* --- RF reader ------------------------------------------------------------------------------ */

/* The card of the given kind on the RF reader, else RF_ERR_NO_CARD; called with the lock held. */
static int rfCard(JNIEnv *env, int want)
{
    int result = ready();
    if (result != DEV_OK) {
        return result;
    }
    if (cardType(env) != want) {
        rfDrop(env, "rf card gone");
        return RF_ERR_NO_CARD;
    }
    return DEV_OK;
}

/* funcFlag: the RF card types to look for (SdkData RF_TYPE_*). */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfSearchCard(JNIEnv *env, jobject self, jbyte funcFlag,
        jbyteArray cardTypeOut, jbyteArray uidLen, jbyteArray uid, jbyteArray sak, jbyteArray atq)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    int type = cardType(env);
    int rfType = rfCardType(type);
    int flag = funcFlag & 0xFF;
    int found = (type == CARD_IDCARD) ? (flag & RF_TYPE_B) : (flag & (RF_TYPE_A | (type == CARD_MIFARE ? RF_TYPE_M1 : 0)));
    if (result == DEV_OK && (rfType == 0 || !found)) {
        rfDrop(env, "rf card gone");
        result = RF_ERR_NO_CARD;
    }
    if (result == DEV_OK) {
        unsigned char bytes[10];
        size_t len = cardBytes(env, "uid", bytes, sizeof bytes);
        putByte(env, cardTypeOut, rfType);
        putByte(env, uidLen, len);
        putBytes(env, uid, (const char *) bytes, len);
        rfState = RF_SELECTED;
        mifSector = -1;
        mfpAuthed = 0;
        rfStateLine();
        char change[64];
        snprintf(change, sizeof change, "rf card 0x%02X found", rfType);
        publish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfPowerOn(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && rfState == RF_OFF) {
        rfState = RF_FIELD;
        rfStateLine();
        publish(env, "rf field on");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfPowerDown(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && rfState != RF_OFF) {
        rfState = RF_OFF;
        mifSector = -1;
        mfpAuthed = 0;
        rfStateLine();
        publish(env, "rf field off");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfCpuReset(JNIEnv *env, jobject self, jintArray atrLen,
        jbyteArray atr)
{
    pthread_mutex_lock(&lock);
    int result = rfCard(env, CARD_RFCPU);
    unsigned char bytes[64];
    size_t len = 0;
    if (result == DEV_OK) {
        len = cardBytes(env, "atr", bytes, sizeof bytes);
        result = len > 0 ? DEV_OK : RF_ERR_NO_ANSWER;
    }
    if (result == DEV_OK) {
        putBytes(env, atr, (const char *) bytes, len);
        putInt(env, atrLen, len);
        rfState = RF_ACTIVE;
        rfStateLine();
        publish(env, "rf cpu card reset");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfExchangeAPDU(JNIEnv *env, jobject self,
        jbyteArray apdu, jint len, jbyteArray out, jintArray outLen)
{
    pthread_mutex_lock(&lock);
    int result = rfCard(env, CARD_RFCPU);
    if (result == DEV_OK && rfState != RF_ACTIVE) {
        result = RF_ERR_NO_ANSWER;
    }
    if (result == DEV_OK && (apdu == NULL || len <= 0)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        answerApdu(env, apdu, len, out, outLen);
        publish(env, "rf apdu");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* 0 once no RF card lies on the reader (the reader lets its card go), else RF_ERR_CARD_LIES. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkRfMoveCard(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && rfCardType(cardType(env)) != 0) {
        result = RF_ERR_CARD_LIES;
    } else if (result == DEV_OK) {
        rfDrop(env, "rf card moved away");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkCardType(JNIEnv *env, jobject self, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    int rfType = rfCardType(cardType(env));
    if (result == DEV_OK && rfType == 0) {
        result = RF_ERR_NO_CARD;
    }
    if (result == DEV_OK) {
        putByte(env, out, rfType);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardUid(JNIEnv *env, jobject self, jbyteArray out)
{
    pthread_mutex_lock(&lock);
    int result = rfCard(env, CARD_IDCARD);
    if (result == DEV_OK) {
        unsigned char bytes[10];
        size_t len = cardBytes(env, "uid", bytes, sizeof bytes);
        putBytes(env, out, (const char *) bytes, len);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMifSetFelicaTime(JNIEnv *env, jobject self, jint time)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && time < 0) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        char value[16];
        felicaTime = time;
        snprintf(value, sizeof value, "%d", felicaTime);
        deviceState("felica.time", value);
        publish(env, "felica time set");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- Mifare and Mifare Plus ------------------------------------------------------------------ */

/* The Mifare card selected by a search; called with the lock held. */
static int mifareCard(JNIEnv *env)
{
    int result = rfCard(env, CARD_MIFARE);
    return result == DEV_OK && rfState < RF_SELECTED ? RF_ERR_NO_ANSWER : result;
}

/* Loads the card's memory; returns its length in bytes. */
static size_t loadMemory(JNIEnv *env, unsigned char *memory)
{
    return cardBytes(env, "memory", memory, MEMORY_MAX);
}

/* Copies count blocks from block on between memory and a Java array (write: into memory). */
static int moveBlocks(JNIEnv *env, int block, int count, jbyteArray data, int write)
{
    unsigned char memory[MEMORY_MAX];
    size_t size = loadMemory(env, memory);
    size_t start = (size_t) block * BLOCK;
    size_t len = (size_t) count * BLOCK;
    if (block < 0 || count <= 0 || start + len > size || data == NULL
            || (size_t) (*env)->GetArrayLength(env, data) < len) {
        return DEV_ERR_BAD_PARAM;
    }
    if (write) {
        getBytes(env, data, memory + start, len);
        cardSetBytes(env, "memory", memory, size);
    } else {
        putBytes(env, data, (const char *) memory + start, len);
    }
    return DEV_OK;
}

/* The caller passes the block first and the key type (one key per card here) second. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMifVerifyKey(JNIEnv *env, jobject self, jbyte block,
        jbyte authMode, jbyteArray key, jbyte keyLen)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    if (result == DEV_OK) {
        unsigned char bytes[64];
        size_t len = getBytes(env, key, bytes, (keyLen & 0xFF) < (int) sizeof bytes ? (keyLen & 0xFF) : sizeof bytes);
        mifSector = keyMatches(env, bytes, len) ? (block & 0xFF) / 4 : -1;
        result = mifSector >= 0 ? DEV_OK : RF_ERR_KEY;
        rfStateLine();
        char change[64];
        snprintf(change, sizeof change, "mifare key for block %d %s", block & 0xFF, result == DEV_OK ? "accepted" : "refused");
        publish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jint mifareBlock(JNIEnv *env, jbyte block, jbyteArray data, int write)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    int number = block & 0xFF;
    if (result == DEV_OK && number / 4 != mifSector) {
        result = RF_ERR_KEY;
    }
    if (result == DEV_OK) {
        result = moveBlocks(env, number, 1, data, write);
    }
    char change[64];
    snprintf(change, sizeof change, "mifare block %d %s: %d", number, write ? "write" : "read", result);
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMifReadBlock(JNIEnv *env, jobject self, jbyte block,
        jbyteArray out)
{
    return mifareBlock(env, block, out, 0);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMifWriteBlock(JNIEnv *env, jobject self, jbyte block,
        jbyteArray in)
{
    return mifareBlock(env, block, in, 1);
}

/* A 2-byte block number or key number, high byte first; -1 when the array is shorter. */
static int address(JNIEnv *env, jbyteArray array)
{
    unsigned char bytes[2];
    return getBytes(env, array, bytes, 2) == 2 ? bytes[0] << 8 | bytes[1] : -1;
}

/* keyData: the key number (2 bytes) and the key; rndA is not used here. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusFirstAuthen(JNIEnv *env, jobject self,
        jbyteArray keyData, jbyteArray rndA)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    if (result == DEV_OK) {
        unsigned char bytes[66];
        size_t len = getBytes(env, keyData, bytes, sizeof bytes);
        mfpAuthed = len > 2 && keyMatches(env, bytes + 2, len - 2);
        result = mfpAuthed ? DEV_OK : RF_ERR_KEY;
        rfStateLine();
        publish(env, mfpAuthed ? "mifare plus authenticated" : "mifare plus key refused");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jint mfPlusBlocks(JNIEnv *env, jbyteArray addr, jbyte count, jbyteArray data, int write)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    if (result == DEV_OK && !mfpAuthed) {
        result = RF_ERR_KEY;
    }
    if (result == DEV_OK) {
        result = moveBlocks(env, address(env, addr), count, data, write);
    }
    publish(env, write ? "mifare plus L3 write" : "mifare plus L3 read");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusL3Read(JNIEnv *env, jobject self, jbyteArray addr,
        jbyte count, jbyteArray out)
{
    return mfPlusBlocks(env, addr, count, out, 0);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusL3Write(JNIEnv *env, jobject self, jbyteArray addr,
        jbyte count, jbyteArray in)
{
    return mfPlusBlocks(env, addr, count, in, 1);
}

/* data: the block number (2 bytes) and its 16 bytes, kept until the commit. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusWritePerso(JNIEnv *env, jobject self,
        jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    unsigned char bytes[2 + BLOCK];
    if (result == DEV_OK && (getBytes(env, data, bytes, sizeof bytes) < sizeof bytes || persoCount == PERSO_MAX)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        perso[persoCount].block = bytes[0] << 8 | bytes[1];
        memcpy(perso[persoCount].data, bytes + 2, BLOCK);
        persoCount++;
        publish(env, "mifare plus perso write kept");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusCommitPerso(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    if (result == DEV_OK) {
        unsigned char memory[MEMORY_MAX];
        size_t size = loadMemory(env, memory);
        for (int i = 0; i < persoCount; i++) {
            if ((size_t) (perso[i].block + 1) * BLOCK > size) {
                result = DEV_ERR_BAD_PARAM;
            } else {
                memcpy(memory + perso[i].block * BLOCK, perso[i].data, BLOCK);
            }
        }
        if (result == DEV_OK) {
            cardSetBytes(env, "memory", memory, size);
        }
        persoCount = 0;
        publish(env, result == DEV_OK ? "mifare plus perso committed" : "mifare plus perso: no such block");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMfPlusSwitchLevel(JNIEnv *env, jobject self,
        jbyte level, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = mifareCard(env);
    if (result == DEV_OK) {
        unsigned char bytes[64];
        size_t len = getBytes(env, key, bytes, sizeof bytes);
        result = keyMatches(env, bytes, len) ? DEV_OK : RF_ERR_KEY;
        char change[64];
        if (result == DEV_OK) {
            mfpLevel = level & 0xFF;
            snprintf(change, sizeof change, "%d", mfpLevel);
            deviceState("mfplus.level", change);
        }
        snprintf(change, sizeof change, "mifare plus level %d: %d", level & 0xFF, result);
        publish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- SLE4442 and SLE4428 memory cards ------------------------------------------------------- */

typedef struct {
    int type;
    const char *name;
    size_t keyLen;
    int tries;
    size_t protectable;
} Sle;

static const Sle SLE4442 = { CARD_SLE4442, "sle4442", 3, 3, 32 };
static const Sle SLE4428 = { CARD_SLE4428, "sle4428", 2, 8, 1024 };

/* The memory card in slot 0, else ICC_ERR_NO_CARD; called with the lock held. */
static int sleCard(JNIEnv *env, const Sle *sle, jbyte slot)
{
    int result = ready();
    if (result == DEV_OK && ((slot & 0xFF) != 0 || cardType(env) != sle->type)) {
        sleVerified = 0;
        result = ICC_ERR_NO_CARD;
    }
    return result;
}

static int sleTries(JNIEnv *env, const Sle *sle)
{
    char value[16];
    if (!cardValue(env, "errors", value, sizeof value)) {
        return sle->tries;
    }
    int tries = atoi(value);
    return tries < 0 ? 0 : tries > sle->tries ? sle->tries : tries;
}

static void slePublish(JNIEnv *env, const Sle *sle, const char *what, int result)
{
    char change[96];
    deviceState("sle", sleVerified ? "verified" : NULL);
    snprintf(change, sizeof change, "%s %s: %d", sle->name, what, result);
    publish(env, change);
}

static int protectedByte(const unsigned char *bits, size_t bitsLen, size_t at)
{
    return at / 8 < bitsLen && (bits[at / 8] >> (at % 8) & 1);
}

static jint sleInit(JNIEnv *env, const Sle *sle, jbyte slot)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    if (result == DEV_OK) {
        sleVerified = 0;
        slePublish(env, sle, "init", result);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jint sleVerify(JNIEnv *env, const Sle *sle, jbyte slot, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    int tries = result == DEV_OK ? sleTries(env, sle) : 0;
    if (result == DEV_OK && tries == 0) {
        sleVerified = 0;
        result = SLE_ERR_LOCKED;
    } else if (result == DEV_OK) {
        unsigned char bytes[8];
        size_t len = getBytes(env, key, bytes, sle->keyLen);
        sleVerified = keyMatches(env, bytes, len);
        tries = sleVerified ? sle->tries : tries - 1;
        result = sleVerified ? DEV_OK : tries == 0 ? SLE_ERR_LOCKED : SLE_ERR_KEY;
        char value[16];
        snprintf(value, sizeof value, "%d", tries);
        cardSetValue(env, "errors", value);
    }
    slePublish(env, sle, "verify", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* Reads or writes (protect: and protects) len bytes at addr; writes need the key verified. */
static jint sleData(JNIEnv *env, const Sle *sle, jbyte slot, int addr, int len, jbyteArray data, int write, int protect)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    unsigned char memory[MEMORY_MAX];
    unsigned char bits[MEMORY_MAX / 8];
    size_t size = 0;
    size_t bitsLen = 0;
    if (result == DEV_OK) {
        size = loadMemory(env, memory);
        bitsLen = cardBytes(env, "protect", bits, sizeof bits);
        if (addr < 0 || len < 0 || (size_t) addr + len > size || data == NULL
                || (*env)->GetArrayLength(env, data) < len || (protect && (size_t) addr + len > sle->protectable)) {
            result = DEV_ERR_BAD_PARAM;
        } else if (write && !sleVerified) {
            result = SLE_ERR_REFUSED;
        }
    }
    for (int i = 0; result == DEV_OK && write && i < len; i++) {
        if (protectedByte(bits, bitsLen, addr + i)) {
            result = SLE_ERR_REFUSED;
        }
    }
    if (result == DEV_OK && write) {
        getBytes(env, data, memory + addr, len);
        cardSetBytes(env, "memory", memory, size);
        if (protect) {
            memset(bits + bitsLen, 0, sizeof bits - bitsLen);
            for (int i = addr; i < addr + len; i++) {
                bits[i / 8] |= 1 << (i % 8);
            }
            cardSetBytes(env, "protect", bits, (sle->protectable + 7) / 8);
        }
    } else if (result == DEV_OK) {
        putBytes(env, data, (const char *) memory + addr, len);
    }
    char what[64];
    snprintf(what, sizeof what, "%s %d bytes at %d", write ? (protect ? "protected write" : "write") : "read", len, addr);
    slePublish(env, sle, what, result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* 4442: the 4 protection bytes; 4428: a byte for each of len bytes at addr, 1 when protected. */
static jint sleProtection(JNIEnv *env, const Sle *sle, jbyte slot, int addr, int len, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    if (result == DEV_OK && (addr < 0 || len < 0 || (size_t) addr + len > sle->protectable)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        unsigned char bits[MEMORY_MAX / 8];
        unsigned char out[MEMORY_MAX];
        size_t bitsLen = cardBytes(env, "protect", bits, sizeof bits);
        if (sle->type == CARD_SLE4442) {
            memset(bits + bitsLen, 0, sizeof bits - bitsLen);
            putBytes(env, data, (const char *) bits, sle->protectable / 8);
        } else {
            for (int i = 0; i < len; i++) {
                out[i] = protectedByte(bits, bitsLen, addr + i);
            }
            putBytes(env, data, (const char *) out, len);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jint sleChangeKey(JNIEnv *env, const Sle *sle, jbyte slot, jbyteArray key)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    unsigned char bytes[8];
    if (result == DEV_OK && !sleVerified) {
        result = SLE_ERR_REFUSED;
    } else if (result == DEV_OK && getBytes(env, key, bytes, sle->keyLen) != sle->keyLen) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        cardSetBytes(env, "key", bytes, sle->keyLen);
    }
    slePublish(env, sle, "change key", result);
    pthread_mutex_unlock(&lock);
    return result;
}

/* The error counter byte, then the key (zeros until verified). */
static jint sleErrorCounter(JNIEnv *env, const Sle *sle, jbyte slot, jbyteArray data)
{
    pthread_mutex_lock(&lock);
    int result = sleCard(env, sle, slot);
    if (result == DEV_OK) {
        unsigned char out[9] = { 0 };
        int tries = sleTries(env, sle);
        out[0] = sle->type == CARD_SLE4442 ? (1 << tries) - 1 : (0xFF << (8 - tries)) & 0xFF;
        if (sleVerified) {
            cardBytes(env, "key", out + 1, sle->keyLen);
        }
        putBytes(env, data, (const char *) out, 1 + sle->keyLen);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442Init(JNIEnv *env, jobject self, jbyte slot)
{
    return sleInit(env, &SLE4442, slot);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442VerifyKey(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray key)
{
    return sleVerify(env, &SLE4442, slot, key);
}

/* address and length are unsigned bytes. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442ReadData(JNIEnv *env, jobject self, jbyte slot,
        jbyte addr, jbyte len, jbyteArray data)
{
    return sleData(env, &SLE4442, slot, addr & 0xFF, len & 0xFF, data, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442WriteData(JNIEnv *env, jobject self, jbyte slot,
        jbyte addr, jbyte len, jbyteArray data)
{
    return sleData(env, &SLE4442, slot, addr & 0xFF, len & 0xFF, data, 1, 0);
}

/* SLE4442Card passes the slot, the address and the length, in that order. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442WritePerso(JNIEnv *env, jobject self, jbyte slot,
        jbyte addr, jbyte len, jbyteArray data)
{
    return sleData(env, &SLE4442, slot, addr & 0xFF, len & 0xFF, data, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442ReadPerso(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray data)
{
    return sleProtection(env, &SLE4442, slot, 0, 0, data);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442ChangeKey(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray key)
{
    return sleChangeKey(env, &SLE4442, slot, key);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4442ReadErrCounterAndKey(JNIEnv *env, jobject self,
        jbyte slot, jbyteArray data)
{
    return sleErrorCounter(env, &SLE4442, slot, data);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428Init(JNIEnv *env, jobject self, jbyte slot)
{
    return sleInit(env, &SLE4428, slot);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428VerifyKey(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray key)
{
    return sleVerify(env, &SLE4428, slot, key);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428ReadData(JNIEnv *env, jobject self, jbyte slot,
        jint addr, jint len, jbyteArray data)
{
    return sleData(env, &SLE4428, slot, addr, len, data, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428WriteData(JNIEnv *env, jobject self, jbyte slot,
        jint addr, jint len, jbyteArray data)
{
    return sleData(env, &SLE4428, slot, addr, len, data, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428WriteDataWithPerso(JNIEnv *env, jobject self,
        jbyte slot, jint addr, jint len, jbyteArray data)
{
    return sleData(env, &SLE4428, slot, addr, len, data, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428ReadPerso(JNIEnv *env, jobject self, jbyte slot,
        jint addr, jint len, jbyteArray data)
{
    return sleProtection(env, &SLE4428, slot, addr, len, data);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428ChangeKey(JNIEnv *env, jobject self, jbyte slot,
        jbyteArray key)
{
    return sleChangeKey(env, &SLE4428, slot, key);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSle4428ReadErrCounterAndKey(JNIEnv *env, jobject self,
        jbyte slot, jbyteArray data)
{
    return sleErrorCounter(env, &SLE4428, slot, data);
}

/* --- ID card reader ------------------------------------------------------------------------- */

static void idPublish(JNIEnv *env, const char *change)
{
    static const char *names[] = { "off", "on", "active" };
    deviceState("idcard", names[idState]);
    publish(env, change);
}

/* The ID card on the reader with its field on, else the code; called with the lock held. */
static int idCard(JNIEnv *env)
{
    int result = ready();
    if (result == DEV_OK && idState == ID_OFF) {
        return RF_ERR_NO_ANSWER;
    }
    if (result == DEV_OK && cardType(env) != CARD_IDCARD) {
        idState = ID_ON;
        return RF_ERR_NO_CARD;
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardPowerOn(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && idState == ID_OFF) {
        idState = ID_ON;
        idPublish(env, "idcard field on");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardPowerOff(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK && idState != ID_OFF) {
        idState = ID_OFF;
        idPublish(env, "idcard field off");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardReset(JNIEnv *env, jobject self, jbyteArray atr)
{
    pthread_mutex_lock(&lock);
    int result = idCard(env);
    unsigned char bytes[64];
    size_t len = 0;
    if (result == DEV_OK) {
        len = cardBytes(env, "atr", bytes, sizeof bytes);
        result = len > 0 ? DEV_OK : RF_ERR_NO_ANSWER;
    }
    if (result == DEV_OK) {
        putBytes(env, atr, (const char *) bytes, len);
        idState = ID_ACTIVE;
        idPublish(env, "idcard reset");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardReadData(JNIEnv *env, jobject self,
        jbyteArray out)
{
    pthread_mutex_lock(&lock);
    int result = idCard(env);
    if (result == DEV_OK && idState != ID_ACTIVE) {
        result = RF_ERR_NO_ANSWER;
    }
    if (result == DEV_OK) {
        unsigned char data[MEMORY_MAX];
        size_t len = cardBytes(env, "iddata", data, sizeof data);
        result = len > 0 ? DEV_OK : RF_ERR_NO_ANSWER;
        putBytes(env, out, (const char *) data, len);
        char change[64];
        snprintf(change, sizeof change, "idcard read %zu bytes", len);
        idPublish(env, change);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkIDCardHalt(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = idCard(env);
    if (result == DEV_OK && idState == ID_ACTIVE) {
        idState = ID_ON;
        idPublish(env, "idcard halt");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- the Bluetooth reader's card search ------------------------------------------------------- */

/* Whether the mag reader's swipe file (epay.device.swipe, as smartposjni.c reads it) holds a swipe. */
static int swipeWaiting(JNIEnv *env)
{
    char path[1024];
    if (!getProperty(env, "epay.device.swipe", path, sizeof path)) {
        snprintf(path, sizeof path, "%s", "target/device/swipe");
    }
    FILE *file = fopen(path, "r");
    int c = EOF;
    if (file != NULL) {
        while ((c = fgetc(file)) != EOF && (c == '\n' || c == '\r' || c == ' ' || c == '\t')) {
        }
        fclose(file);
    }
    return c != EOF;
}

/*
 * BluetoothHandler passes the readers (SdkData IC 1, RF 2, MAG 4), the search mode (not used
 * here), the timeout in seconds and the array for the reader that found the card.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSearchCard(JNIEnv *env, jobject self, jbyte readers,
        jbyte mode, jbyte timeout, jbyteArray found)
{
    int wanted = readers & 0xFF;
    long limit = (timeout & 0xFF) * 1000L;
    pthread_mutex_lock(&lock);
    int result = ready();
    searchCancel = 0;
    if (result == DEV_OK) {
        deviceState("search", "running");
        publish(env, "card search started");
    }
    pthread_mutex_unlock(&lock);
    for (long waited = 0; result == DEV_OK; waited += 100) {
        pthread_mutex_lock(&lock);
        int type = cardType(env);
        int reader = (wanted & READER_IC) && contactCard(type) ? READER_IC
                : (wanted & READER_RF) && rfCardType(type) != 0 ? READER_RF
                : (wanted & READER_MAG) && swipeWaiting(env) ? READER_MAG : 0;
        int done = reader != 0 || searchCancel || waited >= limit;
        if (done) {
            result = reader != 0 ? DEV_OK : searchCancel ? SEARCH_CANCELLED : SEARCH_TIMEOUT;
            putByte(env, found, reader);
            char change[64];
            snprintf(change, sizeof change, "card search: %s", reader == READER_IC ? "ic card" : reader == READER_RF
                    ? "rf card" : reader == READER_MAG ? "swipe" : searchCancel ? "cancelled" : "timeout");
            deviceState("search", NULL);
            publish(env, change);
        }
        pthread_mutex_unlock(&lock);
        if (done) {
            return result;
        }
        usleep(100000);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkCancelSearch(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = ready();
    if (result == DEV_OK) {
        searchCancel = 1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}
