/* Access times of LoadImage's disk cache files (com.tools.image.LoadImage's native methods). */
#include <jni.h>
#include <fcntl.h>
#include <sys/stat.h>

JNIEXPORT jlong JNICALL Java_com_tools_image_LoadImage_readAccessTime(JNIEnv *env, jobject self, jstring name) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    struct stat st;
    jlong millis = 0;
    if (stat(path, &st) == 0) {
        millis = (jlong) st.st_atim.tv_sec * 1000 + st.st_atim.tv_nsec / 1000000;
    }
    (*env)->ReleaseStringUTFChars(env, name, path);
    return millis;
}

JNIEXPORT void JNICALL Java_com_tools_image_LoadImage_writeAccessTime(JNIEnv *env, jobject self, jstring name) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    struct timespec times[2] = {{0, UTIME_NOW}, {0, UTIME_OMIT}};
    utimensat(AT_FDCWD, path, times, 0);
    (*env)->ReleaseStringUTFChars(env, name, path);
}
