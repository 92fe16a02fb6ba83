/*
 * Stand-in for the maker's native image library "image" (outside code), loaded by
 * util/EPImageUtil. Only the calls that the print job reaches: getBitCount, jpg2bmp,
 * color2grayscale, resizeImage and the clockwise rotations. JPEG decoding is libjpeg's; every
 * image that this library writes is an uncompressed 24-bit BMP.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define ERR_FILE (-1)
#define ERR_FORMAT (-2)
#define ERR_MEMORY (-3)

/* An RGB image, rows top-down, 3 bytes a pixel. */
typedef struct {
    int w, h;
    unsigned char *px;
} image_t;

static int image_alloc(image_t *im, int w, int h)
{
    im->w = w;
    im->h = h;
    im->px = malloc((size_t)w * h * 3);
    return im->px ? 0 : ERR_MEMORY;
}

static unsigned int le(const unsigned char *p, int n)
{
    unsigned int v = 0;
    while (n--) v = (v << 8) | p[n];
    return v;
}

static void put_le(unsigned char *p, unsigned int v, int n)
{
    while (n--) { *p++ = v & 0xff; v >>= 8; }
}

/* Reads the 54-byte header of a BMP; 0 or an error. */
static int bmp_header(FILE *f, unsigned char *hd)
{
    if (fread(hd, 1, 54, f) != 54 || hd[0] != 'B' || hd[1] != 'M') return ERR_FORMAT;
    return 0;
}

/* Reads an uncompressed 24-bit BMP, bottom-up or top-down. */
static int bmp_read(const char *path, image_t *im)
{
    unsigned char hd[54];
    FILE *f = fopen(path, "rb");
    if (!f) return ERR_FILE;
    int ret = bmp_header(f, hd);
    int w = (int)le(hd + 18, 4), h = (int)le(hd + 22, 4);
    if (ret == 0 && (le(hd + 28, 2) != 24 || le(hd + 30, 4) != 0 || w <= 0 || h == 0)) ret = ERR_FORMAT;
    if (ret == 0) ret = image_alloc(im, w, h < 0 ? -h : h);
    if (ret == 0) {
        int stride = (w * 3 + 3) & ~3;
        unsigned char *row = malloc(stride);
        fseek(f, le(hd + 10, 4), SEEK_SET);
        for (int y = 0; y < im->h && ret == 0; y++) {
            if (fread(row, 1, stride, f) != (size_t)stride) { ret = ERR_FORMAT; break; }
            unsigned char *dst = im->px + (size_t)(h < 0 ? y : im->h - 1 - y) * w * 3;
            for (int x = 0; x < w; x++) {
                dst[x * 3] = row[x * 3 + 2];
                dst[x * 3 + 1] = row[x * 3 + 1];
                dst[x * 3 + 2] = row[x * 3];
            }
        }
        free(row);
        if (ret != 0) free(im->px);
    }
    fclose(f);
    return ret;
}

/* Writes im as a bottom-up 24-bit BMP and frees its pixels. */
static int bmp_write(const char *path, image_t *im)
{
    int stride = (im->w * 3 + 3) & ~3;
    unsigned char hd[54] = {'B', 'M'};
    put_le(hd + 2, 54 + stride * im->h, 4);
    put_le(hd + 10, 54, 4);
    put_le(hd + 14, 40, 4);
    put_le(hd + 18, im->w, 4);
    put_le(hd + 22, im->h, 4);
    put_le(hd + 26, 1, 2);
    put_le(hd + 28, 24, 2);
    put_le(hd + 34, stride * im->h, 4);
    put_le(hd + 38, 14173, 4); /* 360 dpi */
    put_le(hd + 42, 14173, 4);
    int ret = ERR_FILE;
    FILE *f = fopen(path, "wb");
    unsigned char *row = calloc(1, stride);
    if (f && fwrite(hd, 1, 54, f) == 54) {
        ret = 0;
        for (int y = im->h - 1; y >= 0 && ret == 0; y--) {
            const unsigned char *src = im->px + (size_t)y * im->w * 3;
            for (int x = 0; x < im->w; x++) {
                row[x * 3] = src[x * 3 + 2];
                row[x * 3 + 1] = src[x * 3 + 1];
                row[x * 3 + 2] = src[x * 3];
            }
            if (fwrite(row, 1, stride, f) != (size_t)stride) ret = ERR_FILE;
        }
    }
    if (f) fclose(f);
    free(row);
    free(im->px);
    return ret;
}

/* Calls fn(in, out, arg) with the two Java strings as C strings. */
static jint with_names(JNIEnv *env, jstring in, jstring out, int (*fn)(const char *, const char *, int), int arg)
{
    if (!in || !out) return ERR_FILE;
    const char *i = (*env)->GetStringUTFChars(env, in, NULL);
    const char *o = (*env)->GetStringUTFChars(env, out, NULL);
    int ret = fn(i, o, arg);
    (*env)->ReleaseStringUTFChars(env, in, i);
    (*env)->ReleaseStringUTFChars(env, out, o);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_getBitCount(
        JNIEnv *env, jclass cls, jstring name)
{
    unsigned char hd[54];
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!f) return ERR_FILE;
    int ret = bmp_header(f, hd) == 0 ? (int)le(hd + 28, 2) : ERR_FORMAT;
    fclose(f);
    return ret;
}

struct jpeg_err {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jpeg_fail(j_common_ptr cinfo)
{
    longjmp(((struct jpeg_err *)cinfo->err)->jump, 1);
}

/* Decodes a JPEG, keeping every sample-th pixel of every sample-th row. */
static int jpg2bmp(const char *in, const char *out, int sample)
{
    struct jpeg_decompress_struct cinfo;
    struct jpeg_err err;
    image_t im = {0, 0, NULL};
    unsigned char *line = NULL;
    FILE *f = fopen(in, "rb");
    if (!f) return ERR_FILE;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(f);
        free(line);
        free(im.px);
        return ERR_FORMAT;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    int w = cinfo.output_width / sample, h = cinfo.output_height / sample;
    if (image_alloc(&im, w > 0 ? w : 1, h > 0 ? h : 1) != 0) longjmp(err.jump, 1);
    line = malloc(cinfo.output_width * 3);
    for (int y = 0; cinfo.output_scanline < cinfo.output_height; y++) {
        jpeg_read_scanlines(&cinfo, &line, 1);
        if (y % sample != 0 || y / sample >= im.h) continue;
        unsigned char *dst = im.px + (size_t)(y / sample) * im.w * 3;
        for (int x = 0; x < im.w; x++) memcpy(dst + x * 3, line + (size_t)x * sample * 3, 3);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(f);
    free(line);
    return bmp_write(out, &im);
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_jpg2bmp(
        JNIEnv *env, jclass cls, jstring in, jstring out, jint sampleSize)
{
    return with_names(env, in, out, jpg2bmp, sampleSize > 1 ? sampleSize : 1);
}

static int grayscale(const char *in, const char *out, int unused)
{
    image_t im;
    int ret = bmp_read(in, &im);
    if (ret != 0) return ret;
    for (size_t i = 0; i < (size_t)im.w * im.h * 3; i += 3) {
        unsigned char y = (unsigned char)((299 * im.px[i] + 587 * im.px[i + 1] + 114 * im.px[i + 2]) / 1000);
        im.px[i] = im.px[i + 1] = im.px[i + 2] = y;
    }
    return bmp_write(out, &im);
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_color2grayscale(
        JNIEnv *env, jclass cls, jstring in, jstring out)
{
    return with_names(env, in, out, grayscale, 0);
}

/*
 * As EPImageCreator calls it: a white page of outWidth x outHeight with the source rectangle
 * (sl, st)-(sr, sb) scaled into the destination rectangle (dl, dt)-(dr, db), corners inclusive.
 */
JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_resizeImage(
        JNIEnv *env, jclass cls, jstring in, jstring out, jint outWidth, jint outHeight,
        jint sl, jint st, jint sr, jint sb, jint dl, jint dt, jint dr, jint db)
{
    image_t src, dst;
    const char *path = (*env)->GetStringUTFChars(env, in, NULL);
    int ret = bmp_read(path, &src);
    (*env)->ReleaseStringUTFChars(env, in, path);
    if (ret != 0) return ret;
    if (outWidth <= 0 || outHeight <= 0 || image_alloc(&dst, outWidth, outHeight) != 0) {
        free(src.px);
        return ERR_MEMORY;
    }
    memset(dst.px, 0xff, (size_t)dst.w * dst.h * 3);
    for (int y = dt; y <= db && y < dst.h; y++) {
        int sy = st + (int)((long)(y - dt) * (sb - st + 1) / (db - dt + 1));
        for (int x = dl; x <= dr && x < dst.w; x++) {
            int sx = sl + (int)((long)(x - dl) * (sr - sl + 1) / (dr - dl + 1));
            if (x < 0 || y < 0 || sx < 0 || sy < 0 || sx >= src.w || sy >= src.h) continue;
            memcpy(dst.px + ((size_t)y * dst.w + x) * 3, src.px + ((size_t)sy * src.w + sx) * 3, 3);
        }
    }
    free(src.px);
    path = (*env)->GetStringUTFChars(env, out, NULL);
    ret = bmp_write(path, &dst);
    (*env)->ReleaseStringUTFChars(env, out, path);
    return ret;
}

/* Turns the image clockwise by quarter turns (1, 2 or 3). */
static int rotate(const char *in, const char *out, int quarters)
{
    image_t src, dst;
    int ret = bmp_read(in, &src);
    if (ret != 0) return ret;
    int w = quarters == 2 ? src.w : src.h, h = quarters == 2 ? src.h : src.w;
    if (image_alloc(&dst, w, h) != 0) {
        free(src.px);
        return ERR_MEMORY;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int sx = quarters == 1 ? y : quarters == 2 ? src.w - 1 - x : src.w - 1 - y;
            int sy = quarters == 1 ? src.h - 1 - x : quarters == 2 ? src.h - 1 - y : x;
            memcpy(dst.px + ((size_t)y * w + x) * 3, src.px + ((size_t)sy * src.w + sx) * 3, 3);
        }
    }
    free(src.px);
    return bmp_write(out, &dst);
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_rotateR90Image(
        JNIEnv *env, jclass cls, jstring in, jstring out)
{
    return with_names(env, in, out, rotate, 1);
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_rotate180Image(
        JNIEnv *env, jclass cls, jstring in, jstring out)
{
    return with_names(env, in, out, rotate, 2);
}

JNIEXPORT jint JNICALL Java_com_epson_mobilephone_samsungprintservice_util_EPImageUtil_rotateR270Image(
        JNIEnv *env, jclass cls, jstring in, jstring out)
{
    return with_names(env, in, out, rotate, 3);
}
