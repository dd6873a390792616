/*
 * Stand-in for libdsnative.so, the game's native library. It keeps the AssetManager that
 * XNGameNativeActivity.initreadFromAssets hands over, as the native asset reader does, and
 * logs through the activity's nativeLog callback that it is ready.
 */
#include <jni.h>

static jobject assetManager;

JNIEXPORT void JNICALL
Java_com_cy_xngame_XNGameNativeActivity_initreadFromAssets(JNIEnv *env, jobject activity, jobject assets) {
    if (assetManager != NULL) {
        (*env)->DeleteGlobalRef(env, assetManager);
    }
    assetManager = (*env)->NewGlobalRef(env, assets);
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID log = (*env)->GetMethodID(env, cls, "nativeLog", "(Ljava/lang/String;)V");
    if (log != NULL) {
        jstring msg = (*env)->NewStringUTF(env, "dsnative: asset reader ready");
        (*env)->CallVoidMethod(env, activity, log, msg);
        (*env)->DeleteLocalRef(env, msg);
    }
}
