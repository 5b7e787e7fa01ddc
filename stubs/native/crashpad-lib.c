/*
 * Stand-in for the crash SDK's native crash library (loaded by CrashJniBridge as "crashpad-lib"):
 * initNativeCrash keeps the handler and its folders, and each of the 13 test triggers does what a
 * caught native crash does, without ending the process: it writes <n>.dmp (the fault, the device
 * and app ids, the environment), environment/<n>.env (the environment as JSON, from the
 * CrashJniBridge getters) and guid/<n>.guid (one line per module loaded from this library's
 * folder: the first 16 bytes of its build id in hex, a space, its file name) and extraFile/<n>.ext
 * (the last CrashJniBridge.getExtraFileMaxSize() bytes of the game's file
 * CrashJniBridge.getExtraFileName(), if one is named and opens), then calls
 * CrashJniBridge.onSignalCatch(handler). Each step is logged under "CrashNative".
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <limits.h>
#include <link.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

static jobject handler_ref;
static char dump_dir[PATH_MAX], guid_dir[PATH_MAX], module_dir[PATH_MAX], device_id[128], app_id[128];
static long long last_name;

static void log_info(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "CrashNative"),
                                (*env)->NewStringUTF(env, msg));
}

static void copy_string(JNIEnv *env, jstring value, char *to, size_t size)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(to, size, "%s", chars ? chars : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void put_json_string(FILE *out, const char *s)
{
    if (!s) {
        fputs("null", out);
        return;
    }
    fputc('"', out);
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            fprintf(out, "\\%c", c);
        } else if (c < 0x20) {
            fprintf(out, "\\u%04x", c);
        } else {
            fputc(c, out);
        }
    }
    fputc('"', out);
}

static jvalue call_getter(JNIEnv *env, jclass bridge, const char *name, const char *type)
{
    jmethodID getter = (*env)->GetStaticMethodID(env, bridge, name, type);
    jvalue value = {0};
    if (type[2] == 'J') {
        value.j = (*env)->CallStaticLongMethod(env, bridge, getter);
    } else if (type[2] == 'I') {
        value.i = (*env)->CallStaticIntMethod(env, bridge, getter);
    } else {
        value.l = (*env)->CallStaticObjectMethod(env, bridge, getter);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value.j = 0;
    }
    return value;
}

/* The environment as EnvJson reads it. */
static void put_environment(JNIEnv *env, jclass bridge, FILE *out)
{
    static const char *const strings[][2] = {
        {"deviceIp", "getDeviceIp"}, {"language", "getLanguage"}, {"country", "getCountry"},
        {"deviceSystem", "getDeviceSystem"}, {"batteryFree", "getBatteryFree"}, {"netType", "getNetType"},
        {"sdkVersion", "getSDKVersion"}, {"appVersion", "getAppVersion"}, {"groupId", "getGroupID"},
        {"extraInfo", "getExtraInfo"}};
    fprintf(out, "{\"crashTimestamp\":%lld,\"processUpTime\":%lld,\"orientation\":%d",
            (long long) call_getter(env, bridge, "getCrashTimestamp", "()J").j,
            (long long) call_getter(env, bridge, "getProcessUpTime", "()J").j,
            (int) call_getter(env, bridge, "getOrientation", "()I").i);
    for (size_t i = 0; i < sizeof strings / sizeof strings[0]; i++) {
        jstring value = call_getter(env, bridge, strings[i][1], "()Ljava/lang/String;").l;
        const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
        fprintf(out, ",\"%s\":", strings[i][0]);
        put_json_string(out, chars);
        if (chars) {
            (*env)->ReleaseStringUTFChars(env, value, chars);
            (*env)->DeleteLocalRef(env, value);
        }
    }
    fputc('}', out);
}

/* One guid line for a module loaded from this library's folder. */
static int put_guid(struct dl_phdr_info *module, size_t size, void *out)
{
    const char *slash = strrchr(module->dlpi_name, '/');
    if (!slash || (size_t) (slash - module->dlpi_name) != strlen(module_dir)
            || strncmp(module->dlpi_name, module_dir, strlen(module_dir)) != 0) {
        return 0;
    }
    for (int i = 0; i < module->dlpi_phnum; i++) {
        if (module->dlpi_phdr[i].p_type != PT_NOTE) {
            continue;
        }
        const char *note = (const char *) (module->dlpi_addr + module->dlpi_phdr[i].p_vaddr);
        const char *end = note + module->dlpi_phdr[i].p_memsz;
        while (note + sizeof(ElfW(Nhdr)) <= end) {
            const ElfW(Nhdr) *header = (const ElfW(Nhdr) *) note;
            const unsigned char *desc = (const unsigned char *) note + sizeof *header + ((header->n_namesz + 3) & ~3u);
            if (header->n_type == NT_GNU_BUILD_ID && header->n_descsz >= 16) {
                for (int b = 0; b < 16; b++) {
                    fprintf(out, "%02x", desc[b]);
                }
                fprintf(out, " %s\n", slash + 1);
                return 0;
            }
            note = (const char *) desc + ((header->n_descsz + 3) & ~3u);
        }
    }
    return 0;
}

static FILE *open_in(const char *dir, const char *sub, const char *name, const char *suffix, char *path)
{
    snprintf(path, PATH_MAX, "%s%s", dir, sub);
    mkdir(path, 0700);
    snprintf(path, PATH_MAX, "%s%s/%s%s", dir, sub, name, suffix);
    return fopen(path, "w");
}

static void copy_extra_file(JNIEnv *env, jclass bridge, const char *name)
{
    char source[PATH_MAX], path[PATH_MAX], buffer[8192];
    jstring value = call_getter(env, bridge, "getExtraFileName", "()Ljava/lang/String;").l;
    long long left = (long long) call_getter(env, bridge, "getExtraFileMaxSize", "()J").j;
    struct stat info;
    size_t count;
    copy_string(env, value, source, sizeof source);
    FILE *in = source[0] && stat(source, &info) == 0 && S_ISREG(info.st_mode) ? fopen(source, "rb") : NULL;
    if (!in) {
        return;
    }
    fseeko(in, info.st_size > left ? info.st_size - left : 0, SEEK_SET);
    FILE *out = open_in(dump_dir, "/extraFile", name, ".ext", path);
    while (out && (count = fread(buffer, 1, sizeof buffer, in)) > 0) {
        fwrite(buffer, 1, count, out);
    }
    if (out) {
        fclose(out);
    }
    fclose(in);
}

static void record_crash(JNIEnv *env, jclass bridge, const char *fault, const char *signal)
{
    char msg[PATH_MAX + 128], path[PATH_MAX], name[32], *environment = NULL;
    size_t length;
    struct timeval now;
    if (!handler_ref) {
        snprintf(msg, sizeof msg, "%s: no handler registered, the process would end here", fault);
        log_info(env, msg);
        return;
    }
    gettimeofday(&now, NULL);
    long long millis = now.tv_sec * 1000LL + now.tv_usec / 1000;
    last_name = millis > last_name ? millis : last_name + 1;
    snprintf(name, sizeof name, "%lld", last_name);

    FILE *out = open_memstream(&environment, &length);
    put_environment(env, bridge, out);
    fclose(out);

    if ((out = open_in(dump_dir, "", name, ".dmp", path))) {
        fprintf(out, "Native crash: %s (%s)\nProcess: %d, thread: %d\nDevice: %s\nApp: %s\nEnvironment: %s\n",
                fault, signal, getpid(), gettid(), device_id, app_id, environment);
        fclose(out);
    }
    snprintf(msg, sizeof msg, "%s: dump %s", fault, path);
    if ((out = open_in(dump_dir, "/environment", name, ".env", path))) {
        fputs(environment, out);
        fclose(out);
    }
    if ((out = open_in(guid_dir, "", name, ".guid", path))) {
        dl_iterate_phdr(put_guid, out);
        fclose(out);
    }
    copy_extra_file(env, bridge, name);
    free(environment);
    log_info(env, msg);

    jmethodID on_signal = (*env)->GetStaticMethodID(env, bridge, "onSignalCatch", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, bridge, on_signal, handler_ref);
}

JNIEXPORT jboolean JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_initNativeCrash(
        JNIEnv *env, jclass cls, jstring dumpPath, jstring logPath, jstring localID, jstring caseName, jobject handler)
{
    copy_string(env, dumpPath, dump_dir, sizeof dump_dir);
    copy_string(env, logPath, guid_dir, sizeof guid_dir);
    copy_string(env, localID, device_id, sizeof device_id);
    copy_string(env, caseName, app_id, sizeof app_id);
    if (handler_ref) {
        (*env)->DeleteGlobalRef(env, handler_ref);
    }
    handler_ref = (*env)->NewGlobalRef(env, handler);
    Dl_info self;
    if (dladdr((void *) record_crash, &self) && strrchr(self.dli_fname, '/')) {
        snprintf(module_dir, sizeof module_dir, "%.*s", (int) (strrchr(self.dli_fname, '/') - self.dli_fname),
                 self.dli_fname);
    }
    log_info(env, "native crash handler registered");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_unRegisterNativeCrash(
        JNIEnv *env, jclass cls)
{
    if (handler_ref) {
        (*env)->DeleteGlobalRef(env, handler_ref);
        handler_ref = NULL;
        log_info(env, "native crash handler removed");
    }
}

#define TRIGGER(fault, signal) \
    JNIEXPORT void JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_##fault(JNIEnv *env, jclass cls) \
    { \
        record_crash(env, cls, #fault, signal); \
    }

TRIGGER(badAlloc, "SIGABRT, uncaught std::bad_alloc")
TRIGGER(badCast, "SIGABRT, uncaught std::bad_cast")
TRIGGER(badTypeId, "SIGABRT, uncaught std::bad_typeid")
TRIGGER(divideZero, "SIGFPE, integer divide by zero")
TRIGGER(grammarCrash, "SIGSEGV, write through a null pointer")
TRIGGER(heapOverFlow, "SIGABRT, heap buffer overflow")
TRIGGER(invalidArgument, "SIGABRT, uncaught std::invalid_argument")
TRIGGER(lengthError, "SIGABRT, uncaught std::length_error")
TRIGGER(outOfMemory, "SIGABRT, out of memory")
TRIGGER(outOfRange, "SIGABRT, uncaught std::out_of_range")
TRIGGER(overFlowError, "SIGABRT, uncaught std::overflow_error")
TRIGGER(runtimeError, "SIGABRT, uncaught std::runtime_error")
TRIGGER(stackOverFlow, "SIGSEGV, stack overflow")
