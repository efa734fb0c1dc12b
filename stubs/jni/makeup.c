/*
 * Stand-in for the maker's native face and makeup engine, which is not rebuilt. It has no face
 * detector and no colour LUTs: it reports one face, the centre half of the image, and blends each
 * part image, scaled to that face box, over a working copy of the photo at the part's strength.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int w, h;
    jint *ori;  /* the photo as given to init */
    jint *work; /* the made-up copy */
    int face[4]; /* left, top, bottom, right */
} Engine;

static jint *read_pixels(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    jint *px = malloc(sizeof(jint) * (size_t) (*w * *h + 1));
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes w x h pixels into the bitmap, cut to the bitmap's own size. */
static void write_pixels(JNIEnv *env, jobject bmp, const jint *px, int w, int h) {
    if (bmp == NULL || px == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    int bw = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int bh = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    int cw = bw < w ? bw : w, ch = bh < h ? bh : h;
    if (cw <= 0 || ch <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, cw, ch);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT jlong JNICALL Java_com_cydelor_engine_MakeUpEngine_init(JNIEnv *env, jobject self, jobject bmp) {
    Engine *e = calloc(1, sizeof(Engine));
    e->ori = read_pixels(env, bmp, &e->w, &e->h);
    e->work = malloc(sizeof(jint) * (size_t) (e->w * e->h + 1));
    memcpy(e->work, e->ori, sizeof(jint) * (size_t) (e->w * e->h));
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_detectFace(JNIEnv *env, jobject self, jlong handle,
        jobjectArray outline, jobject rect, jintArray siInfo, jint flag) {
    Engine *e = (Engine *) (intptr_t) handle;
    e->face[0] = e->w / 4;
    e->face[1] = e->h / 4;
    e->face[2] = e->h * 3 / 4;
    e->face[3] = e->w * 3 / 4;
    if (siInfo != NULL) (*env)->SetIntArrayRegion(env, siInfo, 0, 4, e->face);
    return 1;
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_faceBeaty(JNIEnv *env, jobject self, jlong handle) {
}

/* Starts a pass: the working copy becomes the original again. */
JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFirstLut(JNIEnv *env, jobject self, jlong handle,
        jobject lut) {
    Engine *e = (Engine *) (intptr_t) handle;
    if (e->work) memcpy(e->work, e->ori, sizeof(jint) * (size_t) (e->w * e->h));
}

/* Blends the part over the face box; its alpha is scaled by the strength, FaceEle.orga[0] in percent. */
JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFacePart(JNIEnv *env, jobject self, jlong handle,
        jobject part, jobject faceEle) {
    Engine *e = (Engine *) (intptr_t) handle;
    jintArray orga = (*env)->GetObjectField(env, faceEle,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, faceEle), "orga", "[I"));
    jint strength;
    (*env)->GetIntArrayRegion(env, orga, 0, 1, &strength);
    strength = strength < 0 ? 0 : strength > 100 ? 100 : strength;
    int pw, ph;
    jint *px = read_pixels(env, part, &pw, &ph);
    int l = e->face[0], t = e->face[1], b = e->face[2], r = e->face[3];
    for (int y = t; e->work && pw > 0 && y < b && y < e->h; y++) {
        for (int x = l; x < r && x < e->w; x++) {
            unsigned int p = (unsigned int) px[(y - t) * ph / (b - t) * pw + (x - l) * pw / (r - l)];
            unsigned int d = (unsigned int) e->work[y * e->w + x];
            int a = (int) (p >> 24) * strength / 100;
            unsigned int out = d & 0xFF000000u;
            for (int shift = 0; shift < 24; shift += 8) {
                int s = (p >> shift) & 0xFF, c = (d >> shift) & 0xFF;
                out |= (unsigned int) ((s * a + c * (255 - a)) / 255) << shift;
            }
            e->work[y * e->w + x] = (jint) out;
        }
    }
    free(px);
}

/* Writes the working copy into dst. */
JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupLastLut(JNIEnv *env, jobject self, jlong handle,
        jobject dst, jobject lut) {
    Engine *e = (Engine *) (intptr_t) handle;
    write_pixels(env, dst, e->work, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getDst(JNIEnv *env, jclass cls, jlong handle, jobject bmp) {
    Engine *e = (Engine *) (intptr_t) handle;
    write_pixels(env, bmp, e->work, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getOri(JNIEnv *env, jclass cls, jlong handle, jobject bmp) {
    Engine *e = (Engine *) (intptr_t) handle;
    write_pixels(env, bmp, e->ori, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_restorepng(JNIEnv *env, jclass cls, jobject bmp) {
}

/* Frees the pixels; the handle itself stays valid (and empty) for late callers. */
JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_unInit(JNIEnv *env, jobject self, jlong handle) {
    Engine *e = (Engine *) (intptr_t) handle;
    if (e == NULL) return -1;
    free(e->ori);
    free(e->work);
    e->ori = e->work = NULL;
    e->w = e->h = 0;
    return 0;
}
