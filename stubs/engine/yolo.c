/*
 * Stand-in for the app's native script engine, which is not in this repo: the natives of
 * com.nx.assist.lua.YoloV5. No model is run; nativeDetect is a plain detector that takes the
 * corner pixel's colour as the background and returns one box per other colour, in order of
 * first appearance, labelled from the comma-separated labels given to nativeInit.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jclass objClass;
static jmethodID objNew;
static jfieldID fX, fY, fW, fH, fLabel, fProb;
static char **labels;
static int nlabels;

JNIEXPORT jboolean JNICALL Java_com_nx_assist_lua_YoloV5_nativeInit(JNIEnv *env, jobject thiz, jclass obj,
                                                                  jstring dataLabe, jstring camera1Name,
                                                                  jstring camera2Name) {
    if (objClass) (*env)->DeleteGlobalRef(env, objClass);
    objClass = (*env)->NewGlobalRef(env, obj);
    objNew = (*env)->GetMethodID(env, obj, "<init>", "(Lcom/nx/assist/lua/YoloV5;)V");
    fX = (*env)->GetFieldID(env, obj, "x", "F");
    fY = (*env)->GetFieldID(env, obj, "y", "F");
    fW = (*env)->GetFieldID(env, obj, "w", "F");
    fH = (*env)->GetFieldID(env, obj, "h", "F");
    fProb = (*env)->GetFieldID(env, obj, "prob", "F");
    fLabel = (*env)->GetFieldID(env, obj, "label", "Ljava/lang/String;");
    while (nlabels > 0) free(labels[--nlabels]);
    free(labels);
    labels = NULL;
    if (dataLabe) {
        const char *s = (*env)->GetStringUTFChars(env, dataLabe, NULL);
        for (const char *p = s;; p++) {
            const char *e = strchr(p, ',');
            size_t n = e ? (size_t)(e - p) : strlen(p);
            labels = realloc(labels, (nlabels + 1) * sizeof(char *));
            labels[nlabels] = strndup(p, n);
            nlabels++;
            if (!e) break;
            p = e;
        }
        (*env)->ReleaseStringUTFChars(env, dataLabe, s);
    }
    return JNI_TRUE;
}

struct box { jint colour, x0, y0, x1, y1; long n; };

JNIEXPORT jobjectArray JNICALL Java_com_nx_assist_lua_YoloV5_nativeDetect(JNIEnv *env, jobject thiz, jobject bitmap,
                                                                        jboolean use_gpu) {
    if (!objClass || !bitmap) return NULL;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    struct box *boxes = NULL;
    int nbox = 0;
    for (jint y = 0; y < h; y++) {
        for (jint x = 0; x < w; x++) {
            jint c = px[y * w + x];
            int i = 0;
            if (c == px[0]) continue;
            while (i < nbox && boxes[i].colour != c) i++;
            if (i == nbox) {
                boxes = realloc(boxes, (nbox + 1) * sizeof *boxes);
                boxes[nbox++] = (struct box){c, x, y, x, y, 0};
            }
            struct box *b = &boxes[i];
            if (x < b->x0) b->x0 = x;
            if (x > b->x1) b->x1 = x;
            if (y > b->y1) b->y1 = y;
            b->n++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    jobjectArray out = (*env)->NewObjectArray(env, nbox, objClass, NULL);
    for (int i = 0; i < nbox; i++) {
        struct box *b = &boxes[i];
        float bw = (float)(b->x1 - b->x0 + 1), bh = (float)(b->y1 - b->y0 + 1);
        jobject o = (*env)->NewObject(env, objClass, objNew, thiz);
        jstring label = (*env)->NewStringUTF(env, nlabels ? labels[i % nlabels] : "");
        (*env)->SetFloatField(env, o, fX, (float)b->x0);
        (*env)->SetFloatField(env, o, fY, (float)b->y0);
        (*env)->SetFloatField(env, o, fW, bw);
        (*env)->SetFloatField(env, o, fH, bh);
        (*env)->SetFloatField(env, o, fProb, (float)b->n / (bw * bh));
        (*env)->SetObjectField(env, o, fLabel, label);
        (*env)->SetObjectArrayElement(env, out, i, o);
        (*env)->DeleteLocalRef(env, label);
        (*env)->DeleteLocalRef(env, o);
    }
    free(boxes);
    return out;
}
