/*
 * Shared by the parts of the POS device stand-in (every .c file of stubs/device), which scripts/build-native.sh
 * links into one libSmartPosJni.so: the device's lock and power state, the system properties that
 * name its files, its state file, and the card that lies on the readers.
 *
 * The card file (system property epay.device.card, default target/device/card): while it exists,
 * a card lies on the readers. It holds "key=value" lines, keys without case:
 *   type=IC | RFCPU | MIFARE | SLE4442 | SLE4428 | IDCARD
 *   atr=<hex>  uid=<hex>  memory=<hex>  key=<hex>  errors=<number>  iddata=<hex>
 *   tag.<tag>=<hex>           an EMV tag's value, e.g. tag.5A=4761739001010010
 *   <apdu hex>=<response hex> the answer to an APDU exchange
 * Writes to the card (memory, errors) are written back to the file.
 */
#ifndef DEVICE_H
#define DEVICE_H

#include <jni.h>
#include <pthread.h>
#include <stddef.h>

/* Result codes, in the sdk's ranges (mag -11xx as MagCard's -1103; Sys maps its own to -1001). */
#define DEV_OK                 0
#define DEV_ERR_POWER_OFF  -1002
#define DEV_ERR_NOT_INIT   -1004
#define DEV_ERR_BAD_PARAM  -1005

#define CARD_VALUE_MAX 8192

/* Every native takes the lock while it reads or changes the device's state. */
extern pthread_mutex_t lock;
extern int powered;
extern int initialised;

/* System.getProperty(name) into out; returns 0 when the property is unset. */
int getProperty(JNIEnv *env, const char *name, char *out, size_t size);

/* Prints the change and rewrites the state file; called with the lock held. */
void publish(JNIEnv *env, const char *change);

/* Keeps key=value among the state lines publish writes (a NULL value drops the key). */
void deviceState(const char *key, const char *value);

/* Copies up to the array's length of len bytes into a Java byte array. */
void putBytes(JNIEnv *env, jbyteArray array, const char *text, size_t len);

/* Copies up to size - 1 bytes of a zero-terminated Java byte array into out, zero-terminated. */
void readString(JNIEnv *env, jbyteArray array, char *out, size_t size);

/* Hex digits to bytes (at most max); returns the count. And bytes to upper-case hex, zero-terminated. */
size_t hexToBytes(const char *hex, unsigned char *out, size_t max);
void bytesToHex(const unsigned char *bytes, size_t len, char *out);

/* Whether a card lies on the readers (the card file exists). */
int cardPresent(JNIEnv *env);
/* The card file's value of key into out; returns 0 when there is no card or no such key. */
int cardValue(JNIEnv *env, const char *key, char *out, size_t size);
/* Writes key=value into the card file (replacing the key's line); returns 0 when there is no card. */
int cardSetValue(JNIEnv *env, const char *key, const char *value);

#endif
