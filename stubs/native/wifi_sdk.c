/*
 * Stand-in for the native library libwifi_sdk_v1.0.so that com.leo.wifi.toolbox.jni.JniHelper
 * loads (the original is not in the tree). It implements JniHelper's five natives from what their
 * callers need, deriving every answer from the arguments alone; it holds no key.
 *
 *  nativeStartEnhance(ctx, cb)  reads the connected Wi-Fi's RSSI through ctx's WifiManager and
 *                               calls cb.onGot(level 0..100); 0 when there is no reading.
 *  nativeGetSignalValue(ctx, s) the boosted signal shown after a boost: s (clamped to 0..100)
 *                               plus a tenth of what is left up to 100, rounded up.
 *  nativeToken(ctx, a, b)       the per-request secret of the token: 16 lowercase hex digits of
 *                               the 64-bit FNV-1a hash of the UTF-16 units of a, ':' and b.
 *  nativeEncrypt(ctx, s)        a reversible scramble of s: from the last UTF-16 unit to the first,
 *                               u = rotl16(s[i] ^ u_next, 5) (u_next of the last unit = length),
 *                               written as 4 uppercase hex digits per unit; so the leading digits
 *                               (used as an AES key) depend on the whole text.
 *  nativeDecrypt(ctx, hex)      the inverse of nativeEncrypt; null when hex is not its output.
 *
 * Built by the Maven build (exec step in phase compile) into target/native, which surefire puts on
 * java.library.path.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static uint16_t rotl16(uint16_t v, int n) { return (uint16_t) ((v << n) | (v >> (16 - n))); }
static uint16_t rotr16(uint16_t v, int n) { return (uint16_t) ((v >> n) | (v << (16 - n))); }

static int clear(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* Signal level 0..100 of the current connection, or 0. */
static jint signal_level(JNIEnv *env, jobject ctx) {
    if (ctx == NULL) return 0;
    jclass ctxClass = (*env)->GetObjectClass(env, ctx);
    jmethodID getSystemService = (*env)->GetMethodID(env, ctxClass, "getSystemService",
            "(Ljava/lang/String;)Ljava/lang/Object;");
    if (clear(env) || getSystemService == NULL) return 0;
    jobject wm = (*env)->CallObjectMethod(env, ctx, getSystemService, (*env)->NewStringUTF(env, "wifi"));
    if (clear(env) || wm == NULL) return 0;
    jclass wmClass = (*env)->GetObjectClass(env, wm);
    jmethodID getConnectionInfo = (*env)->GetMethodID(env, wmClass, "getConnectionInfo",
            "()Landroid/net/wifi/WifiInfo;");
    if (clear(env) || getConnectionInfo == NULL) return 0;
    jobject info = (*env)->CallObjectMethod(env, wm, getConnectionInfo);
    if (clear(env) || info == NULL) return 0;
    jmethodID getRssi = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getRssi", "()I");
    if (clear(env) || getRssi == NULL) return 0;
    jint rssi = (*env)->CallIntMethod(env, info, getRssi);
    if (clear(env)) return 0;
    jmethodID level = (*env)->GetStaticMethodID(env, wmClass, "calculateSignalLevel", "(II)I");
    if (clear(env) || level == NULL) return 0;
    jint result = (*env)->CallStaticIntMethod(env, wmClass, level, rssi, 101);
    return clear(env) ? 0 : result;
}

JNIEXPORT void JNICALL Java_com_leo_wifi_toolbox_jni_JniHelper_nativeStartEnhance(
        JNIEnv *env, jobject self, jobject ctx, jobject cb) {
    jint level = signal_level(env, ctx);
    if (cb == NULL) return;
    jmethodID onGot = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "onGot", "(I)V");
    if (clear(env) || onGot == NULL) return;
    (*env)->CallVoidMethod(env, cb, onGot, level);
}

JNIEXPORT jint JNICALL Java_com_leo_wifi_toolbox_jni_JniHelper_nativeGetSignalValue(
        JNIEnv *env, jobject self, jobject ctx, jint signal) {
    jint s = signal < 0 ? 0 : (signal > 100 ? 100 : signal);
    return s + (100 - s + 9) / 10;
}

static void fnv(uint64_t *h, JNIEnv *env, jstring s) {
    if (s == NULL) return;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    for (jsize i = 0; i < n; i++) {
        *h ^= c[i];
        *h *= 1099511628211ULL;
    }
    (*env)->ReleaseStringChars(env, s, c);
}

JNIEXPORT jstring JNICALL Java_com_leo_wifi_toolbox_jni_JniHelper_nativeToken(
        JNIEnv *env, jobject self, jobject ctx, jstring a, jstring b) {
    uint64_t h = 14695981039346656037ULL;
    fnv(&h, env, a);
    h ^= ':';
    h *= 1099511628211ULL;
    fnv(&h, env, b);
    char out[17];
    static const char *digits = "0123456789abcdef";
    for (int i = 15; i >= 0; i--, h >>= 4) out[i] = digits[h & 0xf];
    out[16] = 0;
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_leo_wifi_toolbox_jni_JniHelper_nativeEncrypt(
        JNIEnv *env, jobject self, jobject ctx, jstring data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, data);
    const jchar *p = (*env)->GetStringChars(env, data, NULL);
    char *out = malloc((size_t) n * 4 + 1);
    static const char *digits = "0123456789ABCDEF";
    uint16_t next = (uint16_t) n;
    for (jsize i = n - 1; i >= 0; i--) {
        uint16_t u = rotl16((uint16_t) (p[i] ^ next), 5);
        for (int d = 0; d < 4; d++) out[i * 4 + d] = digits[(u >> (12 - 4 * d)) & 0xf];
        next = u;
    }
    out[n * 4] = 0;
    (*env)->ReleaseStringChars(env, data, p);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int hexval(jchar c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_leo_wifi_toolbox_jni_JniHelper_nativeDecrypt(
        JNIEnv *env, jobject self, jobject ctx, jstring data) {
    if (data == NULL) return NULL;
    jsize len = (*env)->GetStringLength(env, data);
    if (len % 4 != 0) return NULL;
    jsize n = len / 4;
    const jchar *hex = (*env)->GetStringChars(env, data, NULL);
    uint16_t *u = malloc(sizeof(uint16_t) * (size_t) (n + 1));
    jchar *p = malloc(sizeof(jchar) * (size_t) (n + 1));
    int ok = 1;
    for (jsize i = 0; i < n && ok; i++) {
        u[i] = 0;
        for (int d = 0; d < 4; d++) {
            int v = hexval(hex[i * 4 + d]);
            if (v < 0) { ok = 0; break; }
            u[i] = (uint16_t) ((u[i] << 4) | v);
        }
    }
    (*env)->ReleaseStringChars(env, data, hex);
    jstring result = NULL;
    if (ok) {
        for (jsize i = 0; i < n; i++) {
            uint16_t next = i + 1 < n ? u[i + 1] : (uint16_t) n;
            p[i] = (jchar) (rotr16(u[i], 5) ^ next);
        }
        result = (*env)->NewString(env, p, n);
    }
    free(u);
    free(p);
    return result;
}
