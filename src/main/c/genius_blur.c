/* Stack blur of an ARGB pixel array (com.tools.image.StackNative.blurPixels). */
#include <jni.h>
#include <stdlib.h>

/* One pass along a line of n pixels spaced step apart: each channel becomes the average of its
 * neighbours within radius, weighted radius+1 at the centre falling to 1 at the edge. */
static void blur_line(jint *pix, int n, int step, int radius, jint *tmp) {
    for (int i = 0; i < n; i++) {
        long sum[4] = {0, 0, 0, 0}, weights = 0;
        for (int k = -radius; k <= radius; k++) {
            int j = i + k < 0 ? 0 : (i + k >= n ? n - 1 : i + k);
            int w = radius + 1 - (k < 0 ? -k : k);
            unsigned int c = (unsigned int) pix[j * step];
            for (int ch = 0; ch < 4; ch++) sum[ch] += w * ((c >> (ch * 8)) & 0xff);
            weights += w;
        }
        unsigned int out = 0;
        for (int ch = 0; ch < 4; ch++) out |= (unsigned int) (sum[ch] / weights) << (ch * 8);
        tmp[i] = (jint) out;
    }
    for (int i = 0; i < n; i++) pix[i * step] = tmp[i];
}

JNIEXPORT void JNICALL Java_com_tools_image_StackNative_blurPixels(JNIEnv *env, jclass cls, jintArray pixels,
                                                                   jint width, jint height, jint radius) {
    if (radius < 1 || width < 1 || height < 1) return;
    jint *pix = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *tmp = malloc(sizeof(jint) * (width > height ? width : height));
    for (int y = 0; y < height; y++) blur_line(pix + y * width, width, 1, radius, tmp);
    for (int x = 0; x < width; x++) blur_line(pix + x, height, width, radius, tmp);
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, pixels, pix, 0);
}
