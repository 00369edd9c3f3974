/*
 * A plain stand-in for the POS device behind com.fentavel.base.SmartPosJni.
 *
 * Built by scripts/build-native.sh, with the other files of stubs/device, into
 * <build dir>/native/libSmartPosJni.so and found through -Djava.library.path. This file is the
 * device's core: its shared state and helpers (device.h), start-up, lights, the magnetic card
 * reader and its parse of card number and expiry, and the built-in printer of Printer. The other
 * modules are in their own files: sys.c (system, screen, external port, firmware), card.c (the
 * card readers), pinpad.c (the pin pad), finger.c (the fingerprint module) and emv.c (EMV).
 *
 * The device keeps its state for the life of the process:
 *   power     off until sdkSysPowerOn; while off the firmware query fails (which is what makes
 *             EpayPosDriver.init power the device on) and nothing else answers.
 *   init      set by sdkSysInit; the lights and the reader need it.
 *   leds      the LED bits (SdkData: BLUE 1, YELLOW 2, GREEN 4, RED 8).
 *   mag       the magnetic reader open or closed, and its buffer of the last swipe read.
 * Each change is printed to stderr as one "[pos-device] ..." line and, when the system property
 * epay.device.state names a file, written there in full as "key=value" lines.
 *
 * Card swipes come from outside: the file named by the system property epay.device.swipe
 * (default target/device/swipe) holds one swipe, track 1, track 2 and track 3 on three lines.
 * While the reader is open, sdkMagIfBrush reports a swipe as soon as that file has data;
 * sdkMagReadData moves the tracks into the reader's buffer and deletes the file (the swipe is
 * used up), and sdkMagClearData empties the buffer.
 *
 * The built-in printer (sdkPrn*) prints on "paper" kept in two files named from the system
 * property epay.device.paper (default target/device/paper): <paper>.pbm, the image of everything
 * printed so far (384 dots wide, as Printer sends its rows: 48 bytes a row, the leftmost dot in
 * the high bit), rewritten after each print, and <paper>.txt, the strings printed with sdkPrnStr
 * and a line per paper feed. The printer needs the device initialised; when the file named by
 * epay.device.paper.out exists, it is out of paper (PRN_ERR_NO_PAPER). A paper file named anew
 * starts a new roll.
 */
#include "device.h"

#include <ctype.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define MAG_ERR_CLOSED     -1101
#define MAG_ERR_NO_SWIPE   -1102
#define MAG_ERR_PARSE      -1103
#define PRN_ERR_NO_PAPER   -1201
#define PRN_ERR_BAD_DATA   -1202

/* SdkData.SDK_MAG_READ_OK / SDK_MAG_NO_DATA: the status byte of each track. */
#define MAG_READ_OK      0
#define MAG_NO_DATA      2

#define LED_BLUE   0x01
#define LED_YELLOW 0x02
#define LED_GREEN  0x04
#define LED_RED    0x08
#define LED_ALL    0x0F

#define FIRMWARE_VERSION "STUB-POS V1.0.0"
#define DEFAULT_SWIPE_PATH "target/device/swipe"
#define TRACK_MAX 300

pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
int powered;
int initialised;
static int leds;
static int magOpen;
static char tracks[3][TRACK_MAX];
static int tracksBuffered;

/* --- helpers ------------------------------------------------------------------------------- */

int getProperty(JNIEnv *env, const char *name, char *out, size_t size)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    if (systemClass == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID getPropertyId = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getPropertyId, key);
    int found = 0;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    } else if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL) {
            snprintf(out, size, "%s", chars);
            found = out[0] != '\0';
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, systemClass);
    return found;
}

static void swipePath(JNIEnv *env, char *out, size_t size)
{
    if (!getProperty(env, "epay.device.swipe", out, size)) {
        snprintf(out, size, "%s", DEFAULT_SWIPE_PATH);
    }
}

static const char *onOff(int bit)
{
    return (leds & bit) ? "on" : "off";
}

#define STATE_MAX 64

static char stateKeys[STATE_MAX][64];
static char *stateValues[STATE_MAX];

void deviceState(const char *key, const char *value)
{
    int i = 0;
    while (i < STATE_MAX && stateValues[i] != NULL && strcmp(stateKeys[i], key) != 0) {
        i++;
    }
    if (i == STATE_MAX) {
        return;
    }
    free(stateValues[i]);
    stateValues[i] = NULL;
    if (value == NULL) {
        /* move the last key into the gap */
        int last = i;
        while (last + 1 < STATE_MAX && stateValues[last + 1] != NULL) {
            last++;
        }
        if (last != i) {
            memcpy(stateKeys[i], stateKeys[last], sizeof stateKeys[i]);
            stateValues[i] = stateValues[last];
            stateValues[last] = NULL;
        }
        return;
    }
    snprintf(stateKeys[i], sizeof stateKeys[i], "%s", key);
    stateValues[i] = strdup(value);
}

void publish(JNIEnv *env, const char *change)
{
    fprintf(stderr, "[pos-device] %s (power=%s init=%s leds=0x%02X mag=%s)\n", change,
            powered ? "on" : "off", initialised ? "yes" : "no", leds, magOpen ? "open" : "closed");
    fflush(stderr);

    char path[1024];
    if (!getProperty(env, "epay.device.state", path, sizeof path)) {
        return;
    }
    char temp[1100];
    snprintf(temp, sizeof temp, "%s.tmp", path);
    FILE *file = fopen(temp, "w");
    if (file == NULL) {
        return;
    }
    fprintf(file, "power=%s\ninit=%s\nleds=0x%02X\nled.red=%s\nled.yellow=%s\nled.green=%s\n"
            "led.blue=%s\nmag=%s\nlast=%s\n",
            powered ? "on" : "off", initialised ? "yes" : "no", leds, onOff(LED_RED),
            onOff(LED_YELLOW), onOff(LED_GREEN), onOff(LED_BLUE), magOpen ? "open" : "closed", change);
    for (int i = 0; i < STATE_MAX && stateValues[i] != NULL; i++) {
        fprintf(file, "%s=%s\n", stateKeys[i], stateValues[i]);
    }
    fclose(file);
    rename(temp, path);
}

/* Whether the swipe file has any data. */
static int swipeWaiting(JNIEnv *env)
{
    char path[1024];
    swipePath(env, path, sizeof path);
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return 0;
    }
    int c;
    int data = 0;
    while ((c = fgetc(file)) != EOF) {
        if (c != '\n' && c != '\r' && c != ' ' && c != '\t') {
            data = 1;
            break;
        }
    }
    fclose(file);
    return data;
}

/* Reads the three tracks of the swipe file into the reader's buffer and deletes the file. */
static int takeSwipe(JNIEnv *env)
{
    char path[1024];
    swipePath(env, path, sizeof path);
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return 0;
    }
    memset(tracks, 0, sizeof tracks);
    char line[1024];
    for (int i = 0; i < 3 && fgets(line, sizeof line, file) != NULL; i++) {
        line[strcspn(line, "\r\n")] = '\0';
        size_t len = strlen(line);
        if (len > TRACK_MAX - 1) {
            len = TRACK_MAX - 1;
        }
        memcpy(tracks[i], line, len);
    }
    fclose(file);
    unlink(path);
    tracksBuffered = 1;
    return 1;
}

/* Copies a track (zero-terminated, as StringUtils.byteToString reads it) and sets its status. */
static void putTrack(JNIEnv *env, jbyteArray status, jbyteArray data, const char *track)
{
    if (data != NULL) {
        jsize size = (*env)->GetArrayLength(env, data);
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        memset(bytes, 0, size);
        size_t len = strlen(track);
        if (size > 0 && len > (size_t) size - 1) {
            len = size - 1;
        }
        memcpy(bytes, track, len);
        (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
    }
    if (status != NULL && (*env)->GetArrayLength(env, status) > 0) {
        jbyte code = track[0] != '\0' ? MAG_READ_OK : MAG_NO_DATA;
        (*env)->SetByteArrayRegion(env, status, 0, 1, &code);
    }
}

/* --- hex and the card on the readers ------------------------------------------------------------ */

size_t hexToBytes(const char *hex, unsigned char *out, size_t max)
{
    size_t count = 0;
    int high = -1;
    for (; *hex != '\0' && count < max; hex++) {
        if (!isxdigit((unsigned char) *hex)) {
            continue;
        }
        int digit = isdigit((unsigned char) *hex) ? *hex - '0' : (toupper((unsigned char) *hex) - 'A' + 10);
        if (high < 0) {
            high = digit;
        } else {
            out[count++] = (unsigned char) (high << 4 | digit);
            high = -1;
        }
    }
    return count;
}

void bytesToHex(const unsigned char *bytes, size_t len, char *out)
{
    for (size_t i = 0; i < len; i++) {
        sprintf(out + 2 * i, "%02X", bytes[i]);
    }
    out[2 * len] = '\0';
}

static void cardPath(JNIEnv *env, char *out, size_t size)
{
    if (!getProperty(env, "epay.device.card", out, size)) {
        snprintf(out, size, "%s", "target/device/card");
    }
}

int cardPresent(JNIEnv *env)
{
    char path[1024];
    cardPath(env, path, sizeof path);
    return access(path, F_OK) == 0;
}

/* Whether line is "key=..." (keys without case); then *value points past the '='. */
static int lineHasKey(const char *line, const char *key, const char **value)
{
    size_t len = strlen(key);
    if (strncasecmp(line, key, len) != 0 || line[len] != '=') {
        return 0;
    }
    *value = line + len + 1;
    return 1;
}

int cardValue(JNIEnv *env, const char *key, char *out, size_t size)
{
    char path[1024];
    cardPath(env, path, sizeof path);
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return 0;
    }
    char line[CARD_VALUE_MAX + 256];
    const char *value;
    int found = 0;
    while (!found && fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (lineHasKey(line, key, &value)) {
            snprintf(out, size, "%s", value);
            found = 1;
        }
    }
    fclose(file);
    return found;
}

int cardSetValue(JNIEnv *env, const char *key, const char *value)
{
    char path[1024];
    char temp[1100];
    cardPath(env, path, sizeof path);
    snprintf(temp, sizeof temp, "%s.tmp", path);
    FILE *in = fopen(path, "r");
    if (in == NULL) {
        return 0;
    }
    FILE *out = fopen(temp, "w");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    char line[CARD_VALUE_MAX + 256];
    const char *old;
    int written = 0;
    while (fgets(line, sizeof line, in) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (lineHasKey(line, key, &old)) {
            if (!written) {
                fprintf(out, "%s=%s\n", key, value);
                written = 1;
            }
        } else {
            fprintf(out, "%s\n", line);
        }
    }
    if (!written) {
        fprintf(out, "%s=%s\n", key, value);
    }
    fclose(in);
    fclose(out);
    rename(temp, path);
    return 1;
}

/* --- system ---------------------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysFirmwareVer(JNIEnv *env, jobject self,
        jbyteArray softVer)
{
    pthread_mutex_lock(&lock);
    int result = DEV_ERR_POWER_OFF;
    if (powered && softVer != NULL) {
        jsize size = (*env)->GetArrayLength(env, softVer);
        jbyte *bytes = (*env)->GetByteArrayElements(env, softVer, NULL);
        memset(bytes, 0, size);
        size_t len = strlen(FIRMWARE_VERSION);
        if (size > 0 && len > (size_t) size - 1) {
            len = size - 1;
        }
        memcpy(bytes, FIRMWARE_VERSION, len);
        (*env)->ReleaseByteArrayElements(env, softVer, bytes, 0);
        result = DEV_OK;
    }
    publish(env, result == DEV_OK ? "firmware version read" : "firmware version: device off");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysPowerOn(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    powered = 1;
    publish(env, "power on");
    pthread_mutex_unlock(&lock);
    return DEV_OK;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysInit(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = DEV_ERR_POWER_OFF;
    if (powered) {
        initialised = 1;
        result = DEV_OK;
    }
    publish(env, result == DEV_OK ? "init" : "init: device off");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkSysSetLed(JNIEnv *env, jobject self,
        jbyte ledNo, jbyte isOn)
{
    pthread_mutex_lock(&lock);
    int result;
    char change[64];
    int bits = ledNo & 0xFF;
    if (!powered) {
        result = DEV_ERR_POWER_OFF;
        snprintf(change, sizeof change, "led 0x%02X: device off", bits);
    } else if (!initialised) {
        result = DEV_ERR_NOT_INIT;
        snprintf(change, sizeof change, "led 0x%02X: not initialised", bits);
    } else if (bits == 0 || (bits & ~LED_ALL) != 0) {
        result = DEV_ERR_BAD_PARAM;
        snprintf(change, sizeof change, "led 0x%02X: no such light", bits);
    } else {
        leds = isOn ? (leds | bits) : (leds & ~bits);
        result = DEV_OK;
        snprintf(change, sizeof change, "led 0x%02X %s", bits, isOn ? "on" : "off");
    }
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- magnetic card reader ------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagOpen(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = initialised ? DEV_OK : (powered ? DEV_ERR_NOT_INIT : DEV_ERR_POWER_OFF);
    if (result == DEV_OK) {
        magOpen = 1;
    }
    publish(env, result == DEV_OK ? "mag open" : "mag open failed");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagClose(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (magOpen) {
        magOpen = 0;
        publish(env, "mag close");
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagClearData(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = initialised ? DEV_OK : (powered ? DEV_ERR_NOT_INIT : DEV_ERR_POWER_OFF);
    if (result == DEV_OK) {
        memset(tracks, 0, sizeof tracks);
        tracksBuffered = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagIfBrush(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = !magOpen ? MAG_ERR_CLOSED : (swipeWaiting(env) ? DEV_OK : MAG_ERR_NO_SWIPE);
    if (result == DEV_OK) {
        publish(env, "mag swipe");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/*
 * MagCard passes (track 1 status, track 1, track 2 status, track 2, track 3 status, track 3):
 * each track goes zero-terminated into its data array and its status byte into the array before
 * it.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagReadData(JNIEnv *env, jobject self,
        jbyteArray status1, jbyteArray track1, jbyteArray status2, jbyteArray track2,
        jbyteArray status3, jbyteArray track3)
{
    pthread_mutex_lock(&lock);
    int result;
    if (!magOpen) {
        result = MAG_ERR_CLOSED;
    } else {
        if (swipeWaiting(env)) {
            takeSwipe(env);
        }
        result = tracksBuffered ? DEV_OK : MAG_ERR_NO_SWIPE;
    }
    if (result == DEV_OK) {
        putTrack(env, status1, track1, tracks[0]);
        putTrack(env, status2, track2, tracks[1]);
        putTrack(env, status3, track3, tracks[2]);
        publish(env, "mag read");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

void readString(JNIEnv *env, jbyteArray array, char *out, size_t size)
{
    out[0] = '\0';
    if (array == NULL) {
        return;
    }
    jsize len = (*env)->GetArrayLength(env, array);
    if ((size_t) len > size - 1) {
        len = size - 1;
    }
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) out);
    out[len] = '\0';
}

void putBytes(JNIEnv *env, jbyteArray array, const char *text, size_t len)
{
    if (array == NULL) {
        return;
    }
    jsize size = (*env)->GetArrayLength(env, array);
    if (len > (size_t) size) {
        len = size;
    }
    (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) text);
}

/*
 * The card number and expiry (YYMM) of a swipe: from track 2 ("[;]PAN=YYMM..."), else from
 * track 1 ("[%]BPAN^NAME^YYMM..."). MAG_ERR_PARSE when neither holds them.
 */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkMagParseData(JNIEnv *env, jobject self,
        jbyteArray track1, jbyteArray track2, jbyteArray track3, jbyteArray cardNo, jbyteArray expiry)
{
    char t1[TRACK_MAX];
    char t2[TRACK_MAX];
    readString(env, track1, t1, sizeof t1);
    readString(env, track2, t2, sizeof t2);
    const char *pan = NULL;
    size_t panLen = 0;
    const char *date = NULL;

    const char *p = t2[0] == ';' ? t2 + 1 : t2;
    const char *sep = strchr(p, '=');
    if (sep != NULL && sep > p && strlen(sep + 1) >= 4) {
        pan = p;
        panLen = sep - p;
        date = sep + 1;
    } else {
        p = t1[0] == '%' ? t1 + 1 : t1;
        if (p[0] == 'B') {
            p++;
        }
        sep = strchr(p, '^');
        const char *sep2 = sep != NULL ? strchr(sep + 1, '^') : NULL;
        if (sep != NULL && sep > p && sep2 != NULL && strlen(sep2 + 1) >= 4) {
            pan = p;
            panLen = sep - p;
            date = sep2 + 1;
        }
    }
    pthread_mutex_lock(&lock);
    int result = MAG_ERR_PARSE;
    if (pan != NULL && panLen <= 19) {
        putBytes(env, cardNo, pan, panLen);
        putBytes(env, expiry, date, 4);
        result = DEV_OK;
    }
    publish(env, result == DEV_OK ? "mag data parsed" : "mag data: no card number");
    pthread_mutex_unlock(&lock);
    return result;
}

/* --- built-in printer ------------------------------------------------------------------------ */

#define PRN_WIDTH_BYTES 48
#define PRN_FEED_ROWS   24
#define DEFAULT_PAPER_PATH "target/device/paper"

static unsigned char *paper;
static size_t paperRows;
static char paperName[1024];
static int prnAlign;
static int prnFontSize;
static int prnRowGap;
static int prnSpeed;

static void paperPath(JNIEnv *env, char *out, size_t size)
{
    if (!getProperty(env, "epay.device.paper", out, size)) {
        snprintf(out, size, "%s", DEFAULT_PAPER_PATH);
    }
}

/* 0 when the printer can print, else its error; called with the lock held. */
static int printerReady(JNIEnv *env)
{
    if (!powered) {
        return DEV_ERR_POWER_OFF;
    }
    if (!initialised) {
        return DEV_ERR_NOT_INIT;
    }
    char out[1024];
    if (getProperty(env, "epay.device.paper.out", out, sizeof out) && access(out, F_OK) == 0) {
        return PRN_ERR_NO_PAPER;
    }
    return DEV_OK;
}

/* Adds rows (blank when data is NULL) to the paper and rewrites <paper>.pbm. */
static int addRows(JNIEnv *env, const unsigned char *data, size_t rows)
{
    char path[1024];
    paperPath(env, path, sizeof path);
    if (strcmp(path, paperName) != 0) {
        /* another paper file: a new roll */
        snprintf(paperName, sizeof paperName, "%s", path);
        paperRows = 0;
    }
    unsigned char *grown = realloc(paper, (paperRows + rows) * PRN_WIDTH_BYTES);
    if (grown == NULL && paperRows + rows > 0) {
        return PRN_ERR_BAD_DATA;
    }
    paper = grown;
    if (data != NULL) {
        memcpy(paper + paperRows * PRN_WIDTH_BYTES, data, rows * PRN_WIDTH_BYTES);
    } else {
        memset(paper + paperRows * PRN_WIDTH_BYTES, 0, rows * PRN_WIDTH_BYTES);
    }
    paperRows += rows;

    char name[1100];
    char temp[1110];
    snprintf(name, sizeof name, "%s.pbm", path);
    snprintf(temp, sizeof temp, "%s.tmp", name);
    FILE *file = fopen(temp, "wb");
    if (file == NULL) {
        return DEV_OK;
    }
    fprintf(file, "P4\n%d %zu\n", PRN_WIDTH_BYTES * 8, paperRows);
    fwrite(paper, PRN_WIDTH_BYTES, paperRows, file);
    fclose(file);
    rename(temp, name);
    return DEV_OK;
}

/* Appends a line to <paper>.txt. */
static void addText(JNIEnv *env, const char *text, size_t len)
{
    char path[1024];
    char name[1100];
    paperPath(env, path, sizeof path);
    snprintf(name, sizeof name, "%s.txt", path);
    FILE *file = fopen(name, "a");
    if (file == NULL) {
        return;
    }
    fwrite(text, 1, len, file);
    if (len == 0 || text[len - 1] != '\n') {
        fputc('\n', file);
    }
    fclose(file);
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnStatus(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = printerReady(env);
    publish(env, result == DEV_OK ? "printer ready" : "printer not ready");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Shared by the printer's settings: stores value in *field when the printer is ready. */
static jint setting(JNIEnv *env, int *field, int value, const char *name)
{
    pthread_mutex_lock(&lock);
    int result = printerReady(env);
    char change[64];
    if (result == DEV_OK) {
        *field = value;
        snprintf(change, sizeof change, "printer %s %d", name, value);
    } else {
        snprintf(change, sizeof change, "printer %s: not ready", name);
    }
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnSetRowGap(JNIEnv *env, jobject self,
        jint gap)
{
    return setting(env, &prnRowGap, gap, "row gap");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnSetFontSize(JNIEnv *env,
        jobject self, jint size)
{
    return setting(env, &prnFontSize, size, "font size");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnSetAlign(JNIEnv *env, jobject self,
        jbyte align)
{
    return setting(env, &prnAlign, align, "align");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnSetSpeed(JNIEnv *env, jobject self,
        jbyte speed)
{
    return setting(env, &prnSpeed, speed, "speed");
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnStr(JNIEnv *env, jobject self,
        jbyteArray str)
{
    pthread_mutex_lock(&lock);
    int result = printerReady(env);
    if (result == DEV_OK && str == NULL) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        jsize size = (*env)->GetArrayLength(env, str);
        jbyte *bytes = (*env)->GetByteArrayElements(env, str, NULL);
        size_t len = strnlen((const char *) bytes, size);
        addText(env, (const char *) bytes, len);
        (*env)->ReleaseByteArrayElements(env, str, bytes, JNI_ABORT);
    }
    publish(env, result == DEV_OK ? "printed text" : "print text failed");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnPaperForward(JNIEnv *env,
        jobject self, jint lines)
{
    pthread_mutex_lock(&lock);
    int result = printerReady(env);
    if (result == DEV_OK && lines < 0) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        result = addRows(env, NULL, (size_t) lines * PRN_FEED_ROWS);
        for (int i = 0; i < lines; i++) {
            addText(env, "", 0);
        }
    }
    publish(env, result == DEV_OK ? "paper forward" : "paper forward failed");
    pthread_mutex_unlock(&lock);
    return result;
}

/* Printer sends whole rows of dots, PRN_WIDTH_BYTES bytes each; length is the bytes to take. */
JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkPrnBitmap(JNIEnv *env, jobject self,
        jbyteArray data, jint length)
{
    pthread_mutex_lock(&lock);
    int result = printerReady(env);
    if (result == DEV_OK && (data == NULL || length < 0
            || length > (*env)->GetArrayLength(env, data) || length % PRN_WIDTH_BYTES != 0)) {
        result = PRN_ERR_BAD_DATA;
    }
    char change[64];
    if (result == DEV_OK) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        result = addRows(env, (const unsigned char *) bytes, (size_t) length / PRN_WIDTH_BYTES);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
        snprintf(change, sizeof change, "printed %d rows", length / PRN_WIDTH_BYTES);
    } else {
        snprintf(change, sizeof change, "print image failed");
    }
    publish(env, change);
    pthread_mutex_unlock(&lock);
    return result;
}
