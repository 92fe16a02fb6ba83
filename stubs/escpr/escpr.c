/*
 * Stand-in for the maker's native ESC/P-R driver library "escpr" (outside code), loaded by
 * print/escpr/EscprLib. The printer is a device, so it is a stand-in too: a folder named after the
 * printer's address under the folder that the environment variable PRINTER_ROOT names
 * (stubs/printers when unset). The folder holds printer.txt, the printer's description, and
 * receives what is printed: page_<n>.bmp for each page and job.txt for each job.
 *
 * printer.txt, one entry a line ('#' starts a comment):
 *   lang <language id>
 *   status <status> <error code>               what epsWrapperGetStatus reports
 *   size <size id> <width> <height>            in 360-dpi dots; the types below are this size's
 *   type <type id> layouts <id>... colors <id>... duplex <0|1>
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ERR_NONE 0
#define ERR_JOB_CANCELED 40
#define ERR_PRINTER_ERR_OCCUR (-1003)
#define ERR_COMM_ERROR (-1100)
#define ERR_PRINTER_NOT_FOUND (-1300)
#define ERR_PRINTER_NOT_SET (-1351)
#define ERR_INV_MEDIA_SIZE (-1400)
#define ERR_INV_MEDIA_TYPE (-1401)
#define ERR_INV_ARG (-1000)
#define PRNST_ERROR 4
#define BORDERLESS 1
#define BORDER 42

#define MAX_SIZES 64
#define MAX_TYPES 32
#define MAX_VALUES 8

typedef struct {
    int id, nlayouts, ncolors, duplex;
    int layouts[MAX_VALUES], colors[MAX_VALUES];
} paper_type;

typedef struct {
    int id, width, height, ntypes;
    paper_type types[MAX_TYPES];
} paper_size;

static struct description {
    char dir[1024];
    int found, lang, status[2], nsizes;
    paper_size sizes[MAX_SIZES];
} printer;

static struct {
    int active, cancel, size, type, layout, quality, source, color, duplex, pages;
    int width, height;
    char image[1024];
} job;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/*
 * Reads printer.txt of the printer in dir into a description of its own, which then replaces the
 * found printer whole; 0, or -1100 when it cannot be read, leaving the found printer as it was.
 */
static int load(const char *dir)
{
    char path[1100], line[256], word[16];
    snprintf(path, sizeof path, "%s/printer.txt", dir);
    FILE *f = fopen(path, "r");
    if (!f) return ERR_COMM_ERROR;
    struct description *desc = calloc(1, sizeof *desc);
    snprintf(desc->dir, sizeof desc->dir, "%s", dir);
    desc->found = 1;
    desc->lang = 1;
    paper_size *size = NULL;
    while (fgets(line, sizeof line, f)) {
        int n = 0;
        if (sscanf(line, "%15s%n", word, &n) != 1 || word[0] == '#') continue;
        char *p = line + n;
        if (!strcmp(word, "lang")) {
            sscanf(p, "%d", &desc->lang);
        } else if (!strcmp(word, "status")) {
            sscanf(p, "%d %d", &desc->status[0], &desc->status[1]);
        } else if (!strcmp(word, "size") && desc->nsizes < MAX_SIZES) {
            size = &desc->sizes[desc->nsizes++];
            memset(size, 0, sizeof *size);
            sscanf(p, "%d %d %d", &size->id, &size->width, &size->height);
        } else if (!strcmp(word, "type") && size && size->ntypes < MAX_TYPES) {
            paper_type *type = &size->types[size->ntypes++];
            int *list = NULL, *count = NULL, value;
            memset(type, 0, sizeof *type);
            sscanf(p, "%d%n", &type->id, &n);
            for (p += n; sscanf(p, "%15s%n", word, &n) == 1; p += n) {
                if (!strcmp(word, "layouts")) {
                    list = type->layouts; count = &type->nlayouts;
                } else if (!strcmp(word, "colors")) {
                    list = type->colors; count = &type->ncolors;
                } else if (!strcmp(word, "duplex")) {
                    list = &type->duplex; count = NULL;
                } else if (list && sscanf(word, "%d", &value) == 1) {
                    if (!count) *list = value;
                    else if (*count < MAX_VALUES) list[(*count)++] = value;
                }
            }
        }
    }
    fclose(f);
    pthread_mutex_lock(&lock);
    printer = *desc;
    pthread_mutex_unlock(&lock);
    free(desc);
    return ERR_NONE;
}

/* The printer found by the last search, read again; 0, -1351 or -1100. */
static int reload(void)
{
    return printer.found ? load(printer.dir) : ERR_PRINTER_NOT_SET;
}

static jintArray to_array(JNIEnv *env, const int *values, int count)
{
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return array;
}

static paper_type *type_at(int size, int type)
{
    if (size < 0 || size >= printer.nsizes || type < 0 || type >= printer.sizes[size].ntypes) return NULL;
    return &printer.sizes[size].types[type];
}

static void notify_error(JNIEnv *env, jobject lib, int status, int error, int continuable)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), "epsNotifyError", "(IIZ)V");
    (*env)->CallVoidMethod(env, lib, m, status, error, continuable ? JNI_TRUE : JNI_FALSE);
}

#define FN(name) Java_com_epson_mobilephone_samsungprintservice_print_escpr_EscprLib_##name

JNIEXPORT jint JNICALL FN(init_1driver)(JNIEnv *env, jobject lib, jstring folder)
{
    memset(&job, 0, sizeof job);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(release_1driver)(JNIEnv *env, jobject lib)
{
    memset(&printer, 0, sizeof printer);
    memset(&job, 0, sizeof job);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(search_1printer)(JNIEnv *env, jobject lib, jstring address)
{
    const char *root = getenv("PRINTER_ROOT");
    const char *addr = (*env)->GetStringUTFChars(env, address, NULL);
    char dir[sizeof printer.dir];
    snprintf(dir, sizeof dir, "%s/%s", root && *root ? root : "stubs/printers", addr);
    (*env)->ReleaseStringUTFChars(env, address, addr);
    if (load(dir) != ERR_NONE) {
        notify_error(env, lib, 0, ERR_PRINTER_NOT_FOUND, 0);
        return ERR_PRINTER_NOT_FOUND;
    }
    jsize len = (*env)->GetStringLength(env, address);
    jcharArray chars = (*env)->NewCharArray(env, len);
    const jchar *text = (*env)->GetStringChars(env, address, NULL);
    (*env)->SetCharArrayRegion(env, chars, 0, len, text);
    (*env)->ReleaseStringChars(env, address, text);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), "findPrinterCallback", "([C)V");
    (*env)->CallVoidMethod(env, lib, m, chars);
    return ERR_NONE;
}

/* A search answers at once, so there is nothing running to end. */
JNIEXPORT jint JNICALL FN(cancel_1search_1printer)(JNIEnv *env, jobject lib)
{
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(get_1supported_1media)(JNIEnv *env, jobject lib, jstring folder)
{
    return reload();
}

JNIEXPORT jintArray JNICALL FN(get_1paper_1size)(JNIEnv *env, jobject lib, jstring folder)
{
    int ids[MAX_SIZES];
    for (int i = 0; i < printer.nsizes; i++) ids[i] = printer.sizes[i].id;
    return to_array(env, ids, printer.nsizes);
}

JNIEXPORT jintArray JNICALL FN(get_1paper_1type)(JNIEnv *env, jobject lib, jint size)
{
    int ids[MAX_TYPES], n = 0;
    for (paper_type *type; (type = type_at(size, n)) != NULL; n++) ids[n] = type->id;
    return to_array(env, ids, n);
}

JNIEXPORT jintArray JNICALL FN(get_1layout)(JNIEnv *env, jobject lib, jint size, jint type)
{
    paper_type *t = type_at(size, type);
    return to_array(env, t ? t->layouts : NULL, t ? t->nlayouts : 0);
}

JNIEXPORT jintArray JNICALL FN(get_1color)(JNIEnv *env, jobject lib, jint size, jint type)
{
    paper_type *t = type_at(size, type);
    return to_array(env, t ? t->colors : NULL, t ? t->ncolors : 0);
}

JNIEXPORT jint JNICALL FN(get_1duplex)(JNIEnv *env, jobject lib, jint size, jint type)
{
    paper_type *t = type_at(size, type);
    return t ? t->duplex : 0;
}

JNIEXPORT jint JNICALL FN(get_1lang)(JNIEnv *env, jobject lib)
{
    return printer.lang;
}

JNIEXPORT jint JNICALL FN(epsWrapperGetStatus)(JNIEnv *env, jobject lib, jintArray status)
{
    int ret = reload();
    if (ret == ERR_NONE) (*env)->SetIntArrayRegion(env, status, 0, 2, printer.status);
    return ret;
}

/* The arguments in the order that EpsonPrint passes them. */
JNIEXPORT jint JNICALL FN(start_1job)(JNIEnv *env, jobject lib, jint unused, jint size, jint type,
        jint layout, jint quality, jint source, jint color, jint brightness, jint contrast,
        jint saturation, jint feed, jint duplex)
{
    int ret = reload();
    if (ret != ERR_NONE) return ret;
    paper_size *s = NULL;
    for (int i = 0; i < printer.nsizes; i++) {
        if (printer.sizes[i].id == size) s = &printer.sizes[i];
    }
    if (!s) return ERR_INV_MEDIA_SIZE;
    int found = 0;
    for (int i = 0; i < s->ntypes; i++) found |= s->types[i].id == type;
    if (!found) return ERR_INV_MEDIA_TYPE;
    memset(&job, 0, sizeof job);
    job.active = 1;
    job.size = size;
    job.type = type;
    job.layout = layout;
    job.quality = quality;
    job.source = source;
    job.color = color;
    job.duplex = duplex;
    job.width = layout == BORDERLESS ? s->width : s->width - 2 * BORDER;
    job.height = layout == BORDERLESS ? s->height : s->height - 2 * BORDER;
    return ERR_NONE;
}

JNIEXPORT jintArray JNICALL FN(get_1printable_1area)(JNIEnv *env, jobject lib)
{
    int area[2] = {job.width, job.height};
    return to_array(env, area, 2);
}

JNIEXPORT jint JNICALL FN(init_1image)(JNIEnv *env, jobject lib, jstring path)
{
    struct stat st;
    if (!job.active || !path) return ERR_INV_ARG;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(job.image, sizeof job.image, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return stat(job.image, &st) == 0 ? ERR_NONE : ERR_INV_ARG;
}

JNIEXPORT jint JNICALL FN(release_1image)(JNIEnv *env, jobject lib)
{
    job.image[0] = '\0';
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(start_1page)(JNIEnv *env, jobject lib)
{
    return job.cancel ? ERR_JOB_CANCELED : ERR_NONE;
}

/* Sends the page: the printer keeps it as page_<n>.bmp, numbered across the job. */
JNIEXPORT jint JNICALL FN(print_1page)(JNIEnv *env, jobject lib)
{
    char path[1100], buf[65536];
    if (job.cancel) return ERR_JOB_CANCELED;
    int ret = reload();
    if (ret != ERR_NONE) return ret;
    if (printer.status[0] == PRNST_ERROR) {
        notify_error(env, lib, printer.status[0], printer.status[1], 1);
        return ERR_PRINTER_ERR_OCCUR;
    }
    FILE *in = fopen(job.image, "rb");
    snprintf(path, sizeof path, "%s/page_%d.bmp", printer.dir, job.pages + 1);
    FILE *out = in ? fopen(path, "wb") : NULL;
    size_t n;
    while (out && (n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    if (in) fclose(in);
    if (!out) return ERR_COMM_ERROR;
    fclose(out);
    job.pages++;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), "epsNotifyPage", "(I)V");
    (*env)->CallVoidMethod(env, lib, m, job.pages);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(end_1page)(JNIEnv *env, jobject lib, jboolean next)
{
    return ERR_NONE;
}

JNIEXPORT jint JNICALL FN(confirm_1cancel)(JNIEnv *env, jobject lib, jboolean cancel)
{
    job.cancel = cancel;
    return ERR_NONE;
}

/* Ends the job: the printer keeps its settings and page count in job.txt. */
JNIEXPORT jint JNICALL FN(end_1job__)(JNIEnv *env, jobject lib)
{
    char path[1100];
    if (!job.active) return ERR_NONE;
    job.active = 0;
    snprintf(path, sizeof path, "%s/job.txt", printer.dir);
    FILE *f = fopen(path, "w");
    if (!f) return ERR_COMM_ERROR;
    fprintf(f, "size %d\ntype %d\nlayout %d\nquality %d\nsource %d\ncolor %d\nduplex %d\npages %d\ncanceled %d\n",
            job.size, job.type, job.layout, job.quality, job.source, job.color, job.duplex, job.pages, job.cancel);
    fclose(f);
    return ERR_NONE;
}
