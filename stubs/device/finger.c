/*
 * The fingerprint module of the POS device stand-in: sdkFingerOpen/sdkFingerClose and the packet
 * link sdkFingerSend/sdkFingerRecv that com.fentavel.sdk.fingerprint.Fingerprint talks over.
 *
 * Packets, both ways: EF 01, a 4-byte address (the SDK sends FF FF FF FF; an answer carries its
 * command's), a tag (01 command, 07 answer, 02 image data), a 2-byte length of what follows it
 * (payload and checksum), the payload, and a 2-byte checksum, the sum of tag, length and payload
 * bytes. A command's payload is its code and parameters; an answer's a status byte and its data.
 * sdkFingerSend checks a packet and keeps it as the pending command (a bad header, length or
 * checksum is answered with status PACKET); sdkFingerRecv answers the pending command into the
 * buffer (cut to its size, the rest zeroed) and returns the answer's length. A command that takes
 * a finger waits for one: until the finger lies on the sensor, or its own timeout (a byte, in
 * 200 ms steps) runs out (status NO_FINGER), or the receive timeout runs out first
 * (FINGER_ERR_TIMEOUT; the command stays pending).
 *
 * The finger: while the file named by the system property epay.device.finger (default
 * target/device/finger) exists, a finger lies on the sensor. Its template, 32 bytes, is drawn from
 * the file's contents (a hash), so files with other contents are other fingers. Two templates
 * score the bits they share (0-256); MATCH_SCORE and above is a match.
 *
 * Commands (code: parameters -> answer data after the status):
 *   71 capture        00, timeout     takes the finger's image (256 x 360 grey, rings drawn from
 *                                     the template)
 *   0A image packet   04, n           packet n (0-39) of that image: 2304 bytes, tag 02, no status
 *   72 / 62 feature   timeout         -> the finger's template
 *   73 enrol          timeout, stroke, slot: stroke 1 starts the slot's enrolment, strokes 2 and 3
 *                                     take the same finger again (another finger: ENROL_FAIL);
 *                                     stroke 3 stores the template (state line finger.<slot>=<hex>)
 *   74 verify (1:1)   slot, timeout   -> score (2 bytes)
 *   75 identify (1:N) timeout         -> slot and score (2 bytes each) of the best stored template
 *   76 count                          -> number of stored templates (2 bytes)
 *   77 get template   slot, 00, type  -> the slot's template
 *   78 empty                          removes every template; 79 delete: 00, slot removes one
 *   7B / 64 match, 7C / 65 search     acknowledged; the next packet carries a template (its last
 *                                     32 bytes are taken: the SDK hands a feature on with the
 *                                     answer's status byte in front), matched with the finger on
 *                                     the sensor (looked at once) -> score, or searched among the
 *                                     stored ones -> slot and score
 *   1E enrolled list  page            -> bitmap of the stored slots (8 bytes, bit j of byte i is
 *                                     slot page*64 + i*8 + j)
 * Status bytes: 00 OK, 01 PACKET (bad packet, unknown command, missing parameters), 02 NO_FINGER,
 * 08 NO_MATCH, 09 NOT_FOUND, 0A ENROL_FAIL, 0B BAD_SLOT (64 slots, 0-63), 0C EMPTY_SLOT.
 * Opening the module needs the device initialised; the link needs the module open. The templates
 * stay for the life of the process.
 */
#include "device.h"

#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FINGER_ERR_CLOSED  -1501
#define FINGER_ERR_TIMEOUT -1502

#define CMD_IMAGE_DATA     0x0A
#define CMD_ENROLLED_LIST  0x1E
#define CMD_ISO_FEATURE    0x62
#define CMD_ISO_MATCH      0x64
#define CMD_ISO_SEARCH     0x65
#define CMD_CAPTURE        0x71
#define CMD_FEATURE        0x72
#define CMD_ENROL          0x73
#define CMD_VERIFY         0x74
#define CMD_IDENTIFY       0x75
#define CMD_COUNT          0x76
#define CMD_GET_TEMPLATE   0x77
#define CMD_EMPTY          0x78
#define CMD_DELETE         0x79
#define CMD_MATCH          0x7B
#define CMD_SEARCH         0x7C

#define ST_OK         0x00
#define ST_PACKET     0x01
#define ST_NO_FINGER  0x02
#define ST_NO_MATCH   0x08
#define ST_NOT_FOUND  0x09
#define ST_ENROL_FAIL 0x0A
#define ST_BAD_SLOT   0x0B
#define ST_EMPTY_SLOT 0x0C

#define TAG_DATA   0x02
#define TAG_ANSWER 0x07

#define SLOTS         64
#define TEMPLATE_LEN  32
#define MATCH_SCORE   192
#define ENROL_STROKES 3
#define IMAGE_WIDTH   256
#define IMAGE_HEIGHT  360
#define IMAGE_PACKETS 40
#define PACKET_DATA   (IMAGE_WIDTH * IMAGE_HEIGHT / IMAGE_PACKETS)
#define PACKET_MAX    (11 + PACKET_DATA)
#define POLL_US       50000
#define DEFAULT_FINGER_PATH "target/device/finger"

static int fingerOpen;
static unsigned char templates[SLOTS][TEMPLATE_LEN];
static int stored[SLOTS];

/* The pending command: its code (-1 for a bad packet), payload and address; whether it is the
 * template packet of a match or search; and, for one that takes a finger, until when it waits. */
static int pending;
static int code;
static unsigned char command[PACKET_MAX];
static size_t commandLen;
static unsigned char address[4];
static int templatePacket;
static int waitsForFinger;
static long long fingerDeadline;
/* The match or search whose template packet comes next (0: none). */
static int templateFor;

/* The enrolment in progress (slot -1: none). */
static int enrolSlot = -1;
static int enrolStrokes;
static unsigned char enrolTemplate[TEMPLATE_LEN];

/* The template of the last captured image (the image is drawn from it packet by packet). */
static int imageTaken;
static unsigned char imageTemplate[TEMPLATE_LEN];

static unsigned char answer[PACKET_MAX];
static size_t answerLen;

static long long nowMs(void)
{
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return now.tv_sec * 1000LL + now.tv_nsec / 1000000;
}

static void fingerPath(JNIEnv *env, char *out, size_t size)
{
    if (!getProperty(env, "epay.device.finger", out, size)) {
        snprintf(out, size, "%s", DEFAULT_FINGER_PATH);
    }
}

static int fingerPresent(JNIEnv *env)
{
    char path[1024];
    fingerPath(env, path, sizeof path);
    return access(path, F_OK) == 0;
}

/* The template of the finger on the sensor: a hash of the finger file spread over its bytes.
 * Returns 0 when no finger lies there. */
static int readFinger(JNIEnv *env, unsigned char *tpl)
{
    char path[1024];
    fingerPath(env, path, sizeof path);
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return 0;
    }
    uint64_t hash = 14695981039346656037ULL;
    int c;
    while ((c = fgetc(file)) != EOF) {
        hash = (hash ^ (unsigned char) c) * 1099511628211ULL;
    }
    fclose(file);
    for (int i = 0; i < TEMPLATE_LEN; i++) {
        hash += 0x9E3779B97F4A7C15ULL;
        uint64_t z = hash;
        z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
        z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
        tpl[i] = (unsigned char) ((z ^ (z >> 31)) >> 56);
    }
    return 1;
}

/* The bits two templates share, 0 to TEMPLATE_LEN * 8. */
static int score(const unsigned char *a, const unsigned char *b)
{
    int same = 0;
    for (int i = 0; i < TEMPLATE_LEN; i++) {
        same += 8 - __builtin_popcount(a[i] ^ b[i]);
    }
    return same;
}

/* The stored slot that scores best with tpl (-1 when none is stored). */
static int bestSlot(const unsigned char *tpl, int *best)
{
    int slot = -1;
    *best = 0;
    for (int i = 0; i < SLOTS; i++) {
        if (stored[i] && (slot < 0 || score(tpl, templates[i]) > *best)) {
            slot = i;
            *best = score(tpl, templates[i]);
        }
    }
    return slot;
}

static void keepTemplate(int slot, const unsigned char *tpl)
{
    char key[32];
    char hex[2 * TEMPLATE_LEN + 1];
    memcpy(templates[slot], tpl, TEMPLATE_LEN);
    stored[slot] = 1;
    snprintf(key, sizeof key, "finger.%d", slot);
    bytesToHex(tpl, TEMPLATE_LEN, hex);
    deviceState(key, hex);
}

static void dropTemplate(int slot)
{
    char key[32];
    stored[slot] = 0;
    snprintf(key, sizeof key, "finger.%d", slot);
    deviceState(key, NULL);
}

/* Two big-endian bytes. */
static void put16(unsigned char *out, int value)
{
    out[0] = (unsigned char) (value >> 8);
    out[1] = (unsigned char) value;
}

/* Frames payload as the answer packet. */
static void setAnswer(unsigned char tag, const unsigned char *payload, size_t len)
{
    answer[0] = 0xEF;
    answer[1] = 0x01;
    memcpy(answer + 2, address, 4);
    answer[6] = tag;
    put16(answer + 7, (int) len + 2);
    memcpy(answer + 9, payload, len);
    unsigned sum = 0;
    for (size_t i = 6; i < 9 + len; i++) {
        sum += answer[i];
    }
    put16(answer + 9 + len, (int) sum);
    answerLen = 11 + len;
}

/* The payload length a command needs (its code included; 0 for an unknown code) and where its
 * timeout byte is (-1: it takes no finger). */
static size_t commandShape(int cmd, int *timeoutAt)
{
    *timeoutAt = -1;
    switch (cmd) {
    case CMD_CAPTURE:
        *timeoutAt = 2;
        return 3;
    case CMD_FEATURE:
    case CMD_ISO_FEATURE:
    case CMD_IDENTIFY:
        *timeoutAt = 1;
        return 2;
    case CMD_ENROL:
        *timeoutAt = 1;
        return 4;
    case CMD_VERIFY:
        *timeoutAt = 2;
        return 3;
    case CMD_IMAGE_DATA:
    case CMD_DELETE:
        return 3;
    case CMD_GET_TEMPLATE:
        return 4;
    case CMD_ENROLLED_LIST:
        return 2;
    case CMD_COUNT:
    case CMD_EMPTY:
    case CMD_MATCH:
    case CMD_SEARCH:
    case CMD_ISO_MATCH:
    case CMD_ISO_SEARCH:
        return 1;
    default:
        return 0;
    }
}

/* Checks a packet and keeps it as the pending command; called with the lock held. */
static void takePacket(const unsigned char *packet, size_t len)
{
    int good = len >= 12 && packet[0] == 0xEF && packet[1] == 0x01
            && (size_t) (packet[7] << 8 | packet[8]) == len - 9;
    if (good) {
        unsigned sum = 0;
        for (size_t i = 6; i < len - 2; i++) {
            sum += packet[i];
        }
        good = (sum & 0xFFFF) == (unsigned) (packet[len - 2] << 8 | packet[len - 1]);
    }
    memcpy(address, good ? packet + 2 : (const unsigned char *) "\xFF\xFF\xFF\xFF", 4);
    pending = 1;
    templatePacket = 0;
    waitsForFinger = 0;
    commandLen = good ? len - 11 : 0;
    memcpy(command, packet + 9, commandLen);
    code = -1;
    if (good && templateFor != 0) {
        code = templateFor;
        templatePacket = 1;
    } else if (good) {
        int timeoutAt;
        size_t need = commandShape(command[0], &timeoutAt);
        if (need != 0 && commandLen >= need) {
            code = command[0];
            waitsForFinger = timeoutAt >= 0;
            fingerDeadline = waitsForFinger ? nowMs() + command[timeoutAt] * 200LL : 0;
        }
    }
    templateFor = 0;
}

/* One packet of the captured image: its rows, rings around a centre drawn from the template. */
static void imagePacket(int n, unsigned char *out)
{
    int cx = 64 + imageTemplate[0] % 128;
    int cy = 90 + imageTemplate[1] % 180;
    int ring = 96 + imageTemplate[2];
    for (int i = 0; i < PACKET_DATA; i++) {
        int dx = i % IMAGE_WIDTH - cx;
        int dy = n * (PACKET_DATA / IMAGE_WIDTH) + i / IMAGE_WIDTH - cy;
        out[i] = ((dx * dx + dy * dy) / ring) & 1 ? 48 : 208;
    }
}

/* The template packet of a match or search: its last TEMPLATE_LEN bytes (NULL when shorter). */
static const unsigned char *sentTemplate(void)
{
    return commandLen >= TEMPLATE_LEN ? command + commandLen - TEMPLATE_LEN : NULL;
}

/* Answers the pending command into answer and says what happened in change; called with the
 * lock held. */
static void answerCommand(JNIEnv *env, char *change, size_t size)
{
    unsigned char out[2 + TEMPLATE_LEN];
    unsigned char tpl[TEMPLATE_LEN];
    size_t len = 1;
    int finger = readFinger(env, tpl);
    int status = ST_OK;
    int slot;
    int best;
    const unsigned char *sent = sentTemplate();

    if (templatePacket && sent == NULL) {
        status = ST_PACKET;
        snprintf(change, size, "finger template packet too short");
    } else if (templatePacket && (code == CMD_MATCH || code == CMD_ISO_MATCH)) {
        best = finger ? score(sent, tpl) : 0;
        status = !finger ? ST_NO_FINGER : best >= MATCH_SCORE ? ST_OK : ST_NO_MATCH;
        if (finger) {
            put16(out + 1, best);
            len = 3;
        }
        snprintf(change, size, "finger match with a template: status %d score %d", status, best);
    } else if (templatePacket) {
        slot = bestSlot(sent, &best);
        status = slot >= 0 && best >= MATCH_SCORE ? ST_OK : ST_NOT_FOUND;
        if (status == ST_OK) {
            put16(out + 1, slot);
            put16(out + 3, best);
            len = 5;
        }
        snprintf(change, size, "finger search for a template: status %d slot %d", status, slot);
    } else {
        switch (code) {
        case CMD_CAPTURE:
            status = finger ? ST_OK : ST_NO_FINGER;
            imageTaken = finger;
            memcpy(imageTemplate, tpl, TEMPLATE_LEN);
            snprintf(change, size, "finger image capture: status %d", status);
            break;
        case CMD_IMAGE_DATA:
            if (imageTaken && command[2] < IMAGE_PACKETS) {
                static unsigned char image[PACKET_DATA];
                imagePacket(command[2], image);
                setAnswer(TAG_DATA, image, PACKET_DATA);
                if (command[2] == IMAGE_PACKETS - 1) {
                    snprintf(change, size, "finger image sent");
                }
                return;
            }
            status = ST_PACKET;
            snprintf(change, size, "finger image packet %d: no image", command[2]);
            break;
        case CMD_FEATURE:
        case CMD_ISO_FEATURE:
            status = finger ? ST_OK : ST_NO_FINGER;
            if (finger) {
                memcpy(out + 1, tpl, TEMPLATE_LEN);
                len += TEMPLATE_LEN;
            }
            snprintf(change, size, "finger feature: status %d", status);
            break;
        case CMD_ENROL: {
            int stroke = command[2];
            slot = command[3];
            if (slot >= SLOTS) {
                status = ST_BAD_SLOT;
            } else if (!finger) {
                status = ST_NO_FINGER;
            } else if (stroke == 1) {
                enrolSlot = slot;
                enrolStrokes = 1;
                memcpy(enrolTemplate, tpl, TEMPLATE_LEN);
            } else if (slot != enrolSlot || stroke != enrolStrokes + 1
                    || score(tpl, enrolTemplate) < MATCH_SCORE) {
                status = ST_ENROL_FAIL;
                enrolSlot = -1;
            } else if (++enrolStrokes == ENROL_STROKES) {
                keepTemplate(slot, enrolTemplate);
                enrolSlot = -1;
            }
            snprintf(change, size, "finger enrol slot %d stroke %d: status %d%s", slot, stroke, status,
                    status == ST_OK && stroke == ENROL_STROKES ? ", stored" : "");
            break;
        }
        case CMD_VERIFY:
            slot = command[1];
            best = 0;
            if (slot >= SLOTS) {
                status = ST_BAD_SLOT;
            } else if (!stored[slot]) {
                status = ST_EMPTY_SLOT;
            } else if (!finger) {
                status = ST_NO_FINGER;
            } else {
                best = score(tpl, templates[slot]);
                status = best >= MATCH_SCORE ? ST_OK : ST_NO_MATCH;
                put16(out + 1, best);
                len = 3;
            }
            snprintf(change, size, "finger verify slot %d: status %d score %d", slot, status, best);
            break;
        case CMD_IDENTIFY:
            slot = finger ? bestSlot(tpl, &best) : -1;
            status = !finger ? ST_NO_FINGER : slot >= 0 && best >= MATCH_SCORE ? ST_OK : ST_NOT_FOUND;
            if (status == ST_OK) {
                put16(out + 1, slot);
                put16(out + 3, best);
                len = 5;
            }
            snprintf(change, size, "finger identify: status %d slot %d", status, slot);
            break;
        case CMD_COUNT: {
            int count = 0;
            for (int i = 0; i < SLOTS; i++) {
                count += stored[i];
            }
            put16(out + 1, count);
            len = 3;
            snprintf(change, size, "finger count %d", count);
            break;
        }
        case CMD_GET_TEMPLATE:
            slot = command[1];
            status = slot >= SLOTS ? ST_BAD_SLOT : !stored[slot] ? ST_EMPTY_SLOT : ST_OK;
            if (status == ST_OK) {
                memcpy(out + 1, templates[slot], TEMPLATE_LEN);
                len += TEMPLATE_LEN;
            }
            snprintf(change, size, "finger template of slot %d: status %d", slot, status);
            break;
        case CMD_EMPTY:
            for (int i = 0; i < SLOTS; i++) {
                if (stored[i]) {
                    dropTemplate(i);
                }
            }
            enrolSlot = -1;
            snprintf(change, size, "finger templates emptied");
            break;
        case CMD_DELETE:
            slot = command[2];
            status = slot >= SLOTS ? ST_BAD_SLOT : !stored[slot] ? ST_EMPTY_SLOT : ST_OK;
            if (status == ST_OK) {
                dropTemplate(slot);
            }
            snprintf(change, size, "finger delete slot %d: status %d", slot, status);
            break;
        case CMD_MATCH:
        case CMD_SEARCH:
        case CMD_ISO_MATCH:
        case CMD_ISO_SEARCH:
            templateFor = code;
            snprintf(change, size, "finger waits for a template (0x%02X)", code);
            break;
        case CMD_ENROLLED_LIST: {
            int first = command[1] * SLOTS;
            memset(out + 1, 0, SLOTS / 8);
            for (int i = 0; i < SLOTS && first + i < SLOTS; i++) {
                if (stored[first + i]) {
                    out[1 + i / 8] |= 1 << (i % 8);
                }
            }
            len += SLOTS / 8;
            snprintf(change, size, "finger enrolled list page %d", command[1]);
            break;
        }
        default:
            status = ST_PACKET;
            snprintf(change, size, "finger bad packet or command");
            break;
        }
    }
    out[0] = (unsigned char) status;
    setAnswer(TAG_ANSWER, out, len);
}

/* DEV_OK when the link can carry packets; called with the lock held. */
static int linkReady(void)
{
    return !powered ? DEV_ERR_POWER_OFF : !fingerOpen ? FINGER_ERR_CLOSED : DEV_OK;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkFingerOpen(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    int result = initialised ? DEV_OK : (powered ? DEV_ERR_NOT_INIT : DEV_ERR_POWER_OFF);
    if (result == DEV_OK) {
        fingerOpen = 1;
        deviceState("finger", "open");
    }
    publish(env, result == DEV_OK ? "finger open" : "finger open failed");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkFingerClose(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (fingerOpen) {
        fingerOpen = 0;
        pending = 0;
        templateFor = 0;
        deviceState("finger", "closed");
        publish(env, "finger close");
    }
    pthread_mutex_unlock(&lock);
    return DEV_OK;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkFingerSend(JNIEnv *env, jobject self,
        jbyteArray data, jint len)
{
    pthread_mutex_lock(&lock);
    int result = linkReady();
    if (result == DEV_OK && (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)
            || len > PACKET_MAX)) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK) {
        unsigned char packet[PACKET_MAX];
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) packet);
        takePacket(packet, (size_t) len);
    } else {
        publish(env, "finger send refused");
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fentavel_base_SmartPosJni_sdkFingerRecv(JNIEnv *env, jobject self,
        jbyteArray data, jint len, jint timeout)
{
    pthread_mutex_lock(&lock);
    int result = linkReady();
    if (result == DEV_OK && (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data))) {
        result = DEV_ERR_BAD_PARAM;
    }
    if (result == DEV_OK && !pending) {
        result = FINGER_ERR_TIMEOUT;
    }
    int wait = result == DEV_OK && waitsForFinger;
    long long fingerUntil = fingerDeadline;
    pthread_mutex_unlock(&lock);

    /* the module waits for the finger up to its own timeout, the link up to the receive timeout */
    long long recvUntil = nowMs() + (timeout > 0 ? timeout : 0);
    while (wait && !fingerPresent(env) && nowMs() < fingerUntil) {
        if (nowMs() >= recvUntil) {
            result = FINGER_ERR_TIMEOUT;
            break;
        }
        usleep(POLL_US);
    }

    pthread_mutex_lock(&lock);
    if (result == DEV_OK && !(fingerOpen && pending)) {
        result = FINGER_ERR_TIMEOUT;
    }
    if (result == DEV_OK) {
        char change[96] = "";
        answerCommand(env, change, sizeof change);
        pending = 0;
        size_t n = answerLen < (size_t) len ? answerLen : (size_t) len;
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        memset(bytes, 0, len);
        memcpy(bytes, answer, n);
        (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
        result = (int) n;
        if (change[0] != '\0') {
            publish(env, change);
        }
    } else {
        publish(env, result == FINGER_ERR_TIMEOUT ? "finger receive timed out" : "finger receive refused");
    }
    pthread_mutex_unlock(&lock);
    return result;
}
