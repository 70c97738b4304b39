/*
 * Stand-in for the game's native (C++) side, which can't be had here: the JNI functions of the
 * Java layer's four native methods. signNatif, the signature check, refuses; each call logs its
 * name and arguments through android.util.Log (tag "native"), so a run can read what native was
 * told.
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"),
                                (*env)->NewStringUTF(env, text));
}

JNIEXPORT jboolean JNICALL Java_com_nornemex_api_Sys_signNatif(JNIEnv *env, jclass cls, jobject context) {
    jclass type = (*env)->GetObjectClass(env, context);
    jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
    jstring name = (*env)->CallObjectMethod(env, type, getName);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    char text[512];
    snprintf(text, sizeof text, "signNatif(%s)", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    log_call(env, text);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_nornemex_api_Payment_paymentCB(JNIEnv *env, jclass cls, jint kind, jint order) {
    char text[64];
    snprintf(text, sizeof text, "paymentCB(%d, %d)", kind, order);
    log_call(env, text);
}

JNIEXPORT void JNICALL Java_com_nornemex_api_Share_ShareCB(JNIEnv *env, jclass cls, jint type) {
    char text[64];
    snprintf(text, sizeof text, "ShareCB(%d)", type);
    log_call(env, text);
}

JNIEXPORT void JNICALL Java_com_nornemex_api_CameraViewSupport_imgSaved(JNIEnv *env, jclass cls, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    char text[1024];
    snprintf(text, sizeof text, "imgSaved(%s)", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    log_call(env, text);
}
