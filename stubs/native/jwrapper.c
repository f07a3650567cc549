/*
 * Stands in for libjwrapper, the Zixi feeder core that
 * com.velnorel.onairsdk.output.zixi.ZixiFeederOutput loads: a link that accepts everything.
 * Connect succeeds, every frame is accepted and counted, the status calls report what was sent
 * (bitrate, frames, target) and nothing is lost. No network traffic. The profile/level helpers
 * read them from the encoder's SPS.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) Java_com_velnorel_onairsdk_output_zixi_ZixiFeederOutput_##name
#define MAX_LINKS 64
#define RAW_STATS_SIZE 16
#define IP_RAW_SIZE 16
#define VERSION_SIZE 4

typedef struct {
    int used, nics;
    char target[IP_RAW_SIZE];
    long long bytes, frames, bytes_at_check, bitrate;
    double checked_at;
} link_t;

static link_t links[MAX_LINKS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double now_s(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* caller holds lock */
static link_t *get(jlong p) {
    return (p > 0 && p <= MAX_LINKS && links[p - 1].used) ? &links[p - 1] : NULL;
}

static jint open_link(JNIEnv *env, jlongArray out, jstring target, jint nics) {
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_LINKS && links[i].used; i++);
    if (i == MAX_LINKS) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    memset(&links[i], 0, sizeof(link_t));
    links[i].used = 1;
    links[i].nics = nics;
    links[i].checked_at = now_s();
    if (target != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, target, NULL);
        if (s != NULL) {
            strncpy(links[i].target, s, IP_RAW_SIZE - 1);
            (*env)->ReleaseStringUTFChars(env, target, s);
        }
    }
    pthread_mutex_unlock(&lock);
    jlong handle = i + 1;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &handle);
    return 0;
}

static jint accept_frame(jlong p, jint len) {
    jint ret = -1;
    pthread_mutex_lock(&lock);
    link_t *l = get(p);
    if (l != NULL) {
        l->bytes += len > 0 ? len : 0;
        l->frames++;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

static void put_stats(JNIEnv *env, link_t *l, long long bitrate, jlongArray raw, jint rawLength,
                      jbyteArray addr, jint addrLength) {
    jlong stats[RAW_STATS_SIZE] = {0};
    jbyte ip[IP_RAW_SIZE] = {0};
    stats[0] = bitrate;       /* bits per second */
    stats[1] = l->frames;     /* packets */
    jint n = (*env)->GetArrayLength(env, raw);
    n = n < rawLength ? n : rawLength;
    (*env)->SetLongArrayRegion(env, raw, 0, n < RAW_STATS_SIZE ? n : RAW_STATS_SIZE, stats);
    if (addr != NULL) {
        memcpy(ip, l->target, IP_RAW_SIZE - 1);
        n = (*env)->GetArrayLength(env, addr);
        n = n < addrLength ? n : addrLength;
        (*env)->SetByteArrayRegion(env, addr, 0, n < IP_RAW_SIZE ? n : IP_RAW_SIZE, ip);
    }
}

JNIEXPORT void JNICALL FN(zixiStaticInit)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    memset(links, 0, sizeof(links));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(zixiVersion)(JNIEnv *env, jclass c, jintArray version) {
    jint v[VERSION_SIZE] = {0, 0, 0, 0};
    if ((*env)->GetArrayLength(env, version) < VERSION_SIZE) return -1;
    (*env)->SetIntArrayRegion(env, version, 0, VERSION_SIZE, v);
    return 0;
}

JNIEXPORT jint JNICALL FN(zixiGetVersionArraySize)(JNIEnv *env, jclass c) { return VERSION_SIZE; }

/* index of the NAL header byte of the first NAL of the type, -1 if none */
static int find_nal(const uint8_t *b, int n, int hevc, int type) {
    for (int i = 0; i + 3 < n; i++) {
        if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
            int t = hevc ? (b[i + 3] >> 1) & 0x3f : b[i + 3] & 0x1f;
            if (t == type) return i + 3;
        }
    }
    int t = n > 0 ? (hevc ? (b[0] >> 1) & 0x3f : b[0] & 0x1f) : -1;
    return t == type ? 0 : -1;
}

/* RBSP bytes of a NAL payload: emulation prevention bytes removed */
static int unescape(const uint8_t *b, int n, uint8_t *out, int max) {
    int k = 0, zeros = 0;
    for (int i = 0; i < n && k < max; i++) {
        if (zeros >= 2 && b[i] == 3) {
            zeros = 0;
            continue;
        }
        zeros = b[i] == 0 ? zeros + 1 : 0;
        out[k++] = b[i];
    }
    return k;
}

static jint profile_level(JNIEnv *env, jbyteArray csd, jint len, jintArray out, int hevc) {
    uint8_t buf[1024], rbsp[32];
    jint n = (*env)->GetArrayLength(env, csd);
    jint result[2];
    n = n < len ? n : len;
    n = n < (jint) sizeof(buf) ? n : (jint) sizeof(buf);
    if (n <= 0 || (*env)->GetArrayLength(env, out) < 2) return -1;
    (*env)->GetByteArrayRegion(env, csd, 0, n, (jbyte *) buf);
    if (!hevc) {
        int h = find_nal(buf, n, 0, 7);
        if (h < 0 || h + 3 >= n) return -1;
        result[0] = buf[h + 1];  /* profile_idc */
        result[1] = buf[h + 3];  /* level_idc */
    } else {
        int h = find_nal(buf, n, 1, 33), ptl = 1; /* SPS: ids byte, then profile_tier_level */
        if (h < 0) {
            h = find_nal(buf, n, 1, 32);           /* VPS: 4 bytes, then profile_tier_level */
            ptl = 4;
        }
        if (h < 0) return -1;
        int k = unescape(buf + h + 2, n - h - 2, rbsp, sizeof(rbsp));
        if (k <= ptl + 11) return -1;
        result[0] = rbsp[ptl] & 0x1f;   /* general_profile_idc */
        result[1] = rbsp[ptl + 11];     /* general_level_idc */
    }
    (*env)->SetIntArrayRegion(env, out, 0, 2, result);
    return 0;
}

JNIEXPORT jint JNICALL FN(zixiGetH264ProfileLevel)(JNIEnv *env, jclass c, jbyteArray csd, jint len, jintArray out) {
    return profile_level(env, csd, len, out, 0);
}

JNIEXPORT jint JNICALL FN(zixiGetHEVCProfileLevel)(JNIEnv *env, jclass c, jbyteArray csd, jint len, jintArray out) {
    return profile_level(env, csd, len, out, 1);
}

JNIEXPORT jint JNICALL FN(zixiConnect)(JNIEnv *env, jclass c, jlongArray p, jstring userName, jint userNameLength,
        jstring password, jint passwordLength, jint latencyMs, jint port, jstring channelName, jint channelNameLength,
        jstring hostName, jint hostNameLength, jobjectArray nics, jint nicCount, jstring rtmpFwdStreamName,
        jint rtmpFwdStreamNameLength, jstring rtmpFwdUrl, jint rtmpFwdUrlLength, jint initialBitrate, jint width,
        jint height, jint fps, jboolean timeCodeInsertion, jint audioSampleRate, jint aBitrate, jint h264level,
        jint h264profile, jobject feederEvents, jboolean sendCoreStats, jboolean hevc) {
    return open_link(env, p, hostName, nicCount);
}

JNIEXPORT jint JNICALL FN(zixiConnectRtmp)(JNIEnv *env, jclass c, jlongArray p, jstring streamName,
        jint streamNameLength, jstring url, jint urlLength, jstring password, jint passwordLength, jstring username,
        jint usernameLength, jint initialBitrate, jint width, jint height, jint fps, jboolean timeCodeInsertion,
        jint audioSampleRate, jint audioBitrate, jint gop, jint h264level, jint h264profile, jboolean sendCoreStats,
        jobject feederEvents, jboolean hevc) {
    return open_link(env, p, url, 0);
}

JNIEXPORT void JNICALL FN(zixiDisconnect)(JNIEnv *env, jclass c, jlong p) {
    pthread_mutex_lock(&lock);
    link_t *l = get(p);
    if (l != NULL) l->used = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(zixiStoreAndForward)(JNIEnv *env, jclass c, jlongArray p, jstring username,
        jint usernameLength, jstring password, jint passwordLength, jstring channelName, jint channelNameLength,
        jint latencyMs, jint port, jstring hostName, jint hostNameLength, jstring outputDir, jint outputDirLength,
        jint maxDurationSeconds, jint intervalSeconds, jint maxTimePeriodHours, jint maxSizeMB, jboolean sendAudio,
        jboolean hevc) {
    return open_link(env, p, hostName, 0);
}

JNIEXPORT jint JNICALL FN(zixiFileTransfer)(JNIEnv *env, jclass c, jlongArray p, jstring username,
        jint usernameLength, jstring password, jint passwordLength, jstring channelName, jint channelNameLength,
        jint latencyMs, jint port, jstring hostName, jint hostNameLength, jstring fileName, jint fileNameLength,
        jobject fd, jboolean sendAudio, jboolean sendStats, jboolean hevc) {
    return open_link(env, p, hostName, 0);
}

JNIEXPORT jint JNICALL FN(zixiSendVideoFrame)(JNIEnv *env, jclass c, jlong p, jbyteArray data, jint length,
        jlong pts, jlong dts) {
    return accept_frame(p, length);
}

JNIEXPORT jint JNICALL FN(zixiSendAudioFrame)(JNIEnv *env, jclass c, jlong p, jbyteArray data, jint length,
        jlong pts) {
    return accept_frame(p, length);
}

JNIEXPORT jint JNICALL FN(zixiSetSpsPps)(JNIEnv *env, jclass c, jlong p, jbyteArray sps, jint spsLength,
        jbyteArray pps, jint ppsLength) {
    pthread_mutex_lock(&lock);
    jint ret = get(p) != NULL ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(zixiCheckStatus)(JNIEnv *env, jclass c, jlong p, jlongArray raw, jint rawLength,
        jbyteArray addr, jint addrLength) {
    pthread_mutex_lock(&lock);
    link_t *l = get(p);
    if (l == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    double t = now_s(), dt = t - l->checked_at;
    if (dt > 0) {
        l->bitrate = (long long) ((l->bytes - l->bytes_at_check) * 8 / dt);
        l->bytes_at_check = l->bytes;
        l->checked_at = t;
    }
    put_stats(env, l, l->bitrate, raw, rawLength, addr, addrLength);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* each bonded NIC carries an even share of the link */
JNIEXPORT jint JNICALL FN(zixiCheckBondStatus)(JNIEnv *env, jclass c, jlong p, jint idx, jlongArray raw,
        jint rawLength, jbyteArray addr) {
    pthread_mutex_lock(&lock);
    link_t *l = get(p);
    if (l == NULL || idx < 0 || idx >= l->nics) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    put_stats(env, l, l->bitrate / l->nics, raw, rawLength, addr, addr != NULL ? (*env)->GetArrayLength(env, addr) : 0);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL FN(zixiGetRawStatsArraySize)(JNIEnv *env, jclass c) { return RAW_STATS_SIZE; }

JNIEXPORT jint JNICALL FN(zixiGetFileTransferStatsArraySize)(JNIEnv *env, jclass c) { return RAW_STATS_SIZE; }

JNIEXPORT jint JNICALL FN(zixiGetRtmpStatsArraySize)(JNIEnv *env, jclass c) { return RAW_STATS_SIZE; }

JNIEXPORT jint JNICALL FN(zixiGetRawIpArraySize)(JNIEnv *env, jclass c) { return IP_RAW_SIZE; }

JNIEXPORT jint JNICALL FN(zixiRtmpShouldDropRawFrame)(JNIEnv *env, jclass c, jlong session) { return 0; }

JNIEXPORT jint JNICALL FN(zixiUpdateLocalNics)(JNIEnv *env, jclass c, jlong p, jobjectArray nics, jint nicsCount) {
    pthread_mutex_lock(&lock);
    link_t *l = get(p);
    if (l != NULL) l->nics = nicsCount;
    pthread_mutex_unlock(&lock);
    return l != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(zixiReconnect)(JNIEnv *env, jclass c, jlong p) {
    pthread_mutex_lock(&lock);
    jint ret = get(p) != NULL ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(zixiSetPtsZeroRealTime)(JNIEnv *env, jclass c, jlong p, jint basePtsSeconds,
        jint basePtsFractions, jint realTimeStampSeconds, jint realTimeStampFractions) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetFileSize)(JNIEnv *env, jclass c, jobject fd) {
    struct stat st;
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID field = cls != NULL ? (*env)->GetFieldID(env, cls, "fd", "I") : NULL;
    if (fd == NULL || field == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return fstat((*env)->GetIntField(env, fd, field), &st) == 0 ? (jlong) st.st_size : -1;
}

JNIEXPORT jint JNICALL FN(zixiFinalizeFile)(JNIEnv *env, jclass c, jlong p) { return 0; }
