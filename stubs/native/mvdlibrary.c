/*
 * Stand-in for the display chip's native library (loaded by PxlwSDKLib as "mvdlibrary"): the JNI
 * entries MVDView declares. It keeps whether the chip's renderer is set up and reports each step
 * to the Android log under the tag "MVDNative", as the chip's library would.
 */
#include <jni.h>

static int initialised;

static void log_info(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "MVDNative"),
                                (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_prinovik_iris_mvdlibrary_MVDView_initJNILib(JNIEnv *env, jclass cls)
{
    log_info(env, initialised ? "initJNILib: renderer already set up" : "initJNILib: renderer set up");
    initialised = 1;
}

JNIEXPORT void JNICALL Java_com_prinovik_iris_mvdlibrary_MVDView_uninitJNILib(JNIEnv *env, jclass cls)
{
    log_info(env, initialised ? "uninitJNILib: renderer released" : "uninitJNILib: renderer was not set up");
    initialised = 0;
}
