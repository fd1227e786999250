/*
 * Stand-in for the native library "apiStrings" that tw.com.BelteTia.CustomSDK.FmcKSTR loads.
 * The real key table can't be had. This library decodes nothing and holds no table: for any
 * group name it makes up four 8-character keys from the name itself (FNV-1a over the name and
 * the key's index, mapped to letters and digits), so the app and the local backend replacement
 * (stubs/backend, same derivation) agree on each group's DES keys, IVs and salts.
 */
#include <jni.h>
#include <string.h>

static const char ALPHABET[] = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";

static void make_key(const char *group, int index, char out[9]) {
    unsigned int h = 2166136261u;
    for (const char *p = group; *p; p++) { h ^= (unsigned char) *p; h *= 16777619u; }
    h ^= (unsigned int) ('0' + index); h *= 16777619u;
    for (int i = 0; i < 8; i++) {
        h ^= (unsigned int) i; h *= 16777619u;
        out[i] = ALPHABET[(h >> 8) % (sizeof(ALPHABET) - 1)];
    }
    out[8] = 0;
}

JNIEXPORT jobjectArray JNICALL
Java_tw_com_BelteTia_CustomSDK_FmcKSTR_getArr(JNIEnv *env, jclass cls, jstring values) {
    const char *group = (*env)->GetStringUTFChars(env, values, NULL);
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, 4, stringClass, NULL);
    char key[9];
    for (int i = 0; i < 4; i++) {
        make_key(group, i, key);
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, key));
    }
    (*env)->ReleaseStringUTFChars(env, values, group);
    return result;
}
