/*
 * Stand-in for the native library libtmm behind com.dorvolor.api.AppConfig (the app's request and
 * response cipher), which is not in the repository. It does that work with the key cipher the app
 * already has, app.crypto.CipherUtils (AES/CBC with a random IV, Base64), keyed by the system
 * property "tmm.cipher.key" that the server stand-in reads too; without it, DEFAULT_KEY.
 */
#include <jni.h>

#define DEFAULT_KEY "dorvolor-im-key1"

static jstring key(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                    (*env)->NewStringUTF(env, "tmm.cipher.key"),
                                                    (*env)->NewStringUTF(env, DEFAULT_KEY));
}

static jstring cipher(JNIEnv *env, const char *name, jstring message) {
    jclass utils = (*env)->FindClass(env, "app/crypto/CipherUtils");
    jmethodID method = (*env)->GetStaticMethodID(env, utils, name,
                                                 "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, utils, method, message, key(env));
}

JNIEXPORT jstring JNICALL Java_com_dorvolor_api_AppConfig_getKey(JNIEnv *env, jclass cls) {
    return key(env);
}

/* The code asks for id 1 only; every id has the one key. */
JNIEXPORT jstring JNICALL Java_com_dorvolor_api_AppConfig_getKey2(JNIEnv *env, jclass cls, jint id) {
    return key(env);
}

JNIEXPORT jstring JNICALL Java_com_dorvolor_api_AppConfig_encode(JNIEnv *env, jclass cls, jstring message, jint id) {
    return cipher(env, "encrypt", message);
}

JNIEXPORT jstring JNICALL Java_com_dorvolor_api_AppConfig_decode(JNIEnv *env, jclass cls, jstring message, jint id) {
    return cipher(env, "decrypt", message);
}
