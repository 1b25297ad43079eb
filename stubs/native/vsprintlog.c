/*
 * Stand-in for the native log library that LogPluginJNI loads (libvsprintlog), which can't be had.
 * It logs for real: one line per PrintLog, "[level] text", appended to the file that EnablePrintLog
 * opened. LogTextEnc's reversible encoding is Base64 of the text's modified UTF-8 bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *log_file;

JNIEXPORT jint JNICALL
Java_com_dralenex_vsprintlogplugin_LogPluginJNI_EnablePrintLog(JNIEnv *env, jclass cls, jstring path, jint enable)
{
    if (!enable) {
        if (log_file) {
            fclose(log_file);
            log_file = NULL;
        }
        return 1;
    }
    if (path == NULL) {
        return 0;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "a");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return 0;
    }
    if (log_file) {
        fclose(log_file);
    }
    log_file = f;
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_dralenex_vsprintlogplugin_LogPluginJNI_PrintLog(JNIEnv *env, jclass cls, jstring text, jint level)
{
    if (log_file == NULL || text == NULL) {
        return 0;
    }
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    fprintf(log_file, "[%d] %s\n", (int) level, t);
    fflush(log_file);
    (*env)->ReleaseStringUTFChars(env, text, t);
    return 1;
}

JNIEXPORT jstring JNICALL
Java_com_dralenex_vsprintlogplugin_LogPluginJNI_LogTextEnc(JNIEnv *env, jclass cls, jstring text)
{
    static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    if (text == NULL) {
        return NULL;
    }
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    size_t n = strlen(t);
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        unsigned int b = (unsigned char) t[i] << 16;
        if (i + 1 < n) b |= (unsigned char) t[i + 1] << 8;
        if (i + 2 < n) b |= (unsigned char) t[i + 2];
        out[o++] = digits[(b >> 18) & 63];
        out[o++] = digits[(b >> 12) & 63];
        out[o++] = i + 1 < n ? digits[(b >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? digits[b & 63] : '=';
    }
    out[o] = '\0';
    (*env)->ReleaseStringUTFChars(env, text, t);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
