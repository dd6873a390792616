/*
 * Stand-in for the Quatetia SDK's native request signer libquatetia-lib.so
 * (com.quatetia.sdk.network.HttpRequest.encrypt): the signature of a request is the lower-case hex MD5 of
 * "key=value&" for each of its keys in the order given (HttpRequest sorts them); a null value is left out.
 * The server stand-in computes the same to check it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint32_t h[4]; uint64_t len; unsigned char buf[64]; size_t used; } md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                          5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                          4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                          6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(md5_ctx *c, const unsigned char *p) {
    uint32_t w[16], a = c->h[0], b = c->h[1], d = c->h[3], cc = c->h[2];
    for (int i = 0; i < 16; i++) {
        w[i] = p[i * 4] | (p[i * 4 + 1] << 8) | (p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    }
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) { f = (b & cc) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & cc); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ cc ^ d; g = (3 * i + 5) % 16; }
        else { f = cc ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d;
        d = cc;
        cc = b;
        uint32_t x = a + f + K[i] + w[g];
        b = b + ((x << R[i]) | (x >> (32 - R[i])));
        a = t;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t n) {
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->used < n ? 64 - c->used : n;
        memcpy(c->buf + c->used, p, take);
        c->used += take; p += take; n -= take;
        if (c->used == 64) { md5_block(c, c->buf); c->used = 0; }
    }
}

static void md5_hex(md5_ctx *c, char out[33]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, size[8];
    md5_update(c, &pad, 1);
    while (c->used != 56) md5_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) size[i] = (unsigned char) (bits >> (8 * i));
    md5_update(c, size, 8);
    for (int i = 0; i < 16; i++) {
        unsigned char v = (unsigned char) (c->h[i / 4] >> (8 * (i % 4)));
        out[i * 2] = "0123456789abcdef"[v >> 4];
        out[i * 2 + 1] = "0123456789abcdef"[v & 15];
    }
    out[32] = 0;
}

static void update_string(JNIEnv *env, md5_ctx *c, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    md5_update(c, (const unsigned char *) chars, strlen(chars));
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jstring JNICALL Java_com_quatetia_sdk_network_HttpRequest_encrypt(JNIEnv *env, jclass cls, jobject context,
                                                                             jobjectArray keys, jobjectArray values) {
    md5_ctx c = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}, 0};
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (key != NULL && value != NULL) {
            update_string(env, &c, key);
            md5_update(&c, (const unsigned char *) "=", 1);
            update_string(env, &c, value);
            md5_update(&c, (const unsigned char *) "&", 1);
        }
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
    char hex[33];
    md5_hex(&c, hex);
    return (*env)->NewStringUTF(env, hex);
}
