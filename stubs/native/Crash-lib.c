/*
 * Stand-in for the crash SDK's SIGQUIT library (loaded by CrashJniBridge as "Crash-lib").
 * registerSigQuit puts its own handler on SIGQUIT, keeping the one it replaces; the handler only
 * writes a byte to a pipe, and a thread attached to the JVM reads it and calls
 * CrashJniBridge.onSignalCatch(handler). unRegisterSigQuit puts the replaced handler back.
 * dumpForSigQuit writes the process's threads (id, name, state, from /proc) to a trace file.
 * Registration steps are logged under "CrashNative".
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;
static jclass bridge_ref;
static jmethodID on_signal;
static jobject handler_ref;
static int signal_pipe[2] = {-1, -1};
static int registered;
static struct sigaction replaced;

static void log_info(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "CrashNative"),
                                (*env)->NewStringUTF(env, msg));
}

static void on_sigquit(int sig)
{
    int saved = errno;
    char byte = (char) sig;
    if (write(signal_pipe[1], &byte, 1) < 0) {
        /* The pipe is full: signals are already waiting. */
    }
    errno = saved;
}

/* Hands each signal on to the registered handler, outside the signal handler. */
static void *watch_signals(void *unused)
{
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "CrashSDK.SigQuit", NULL};
    sigset_t quit;
    char byte;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args);
    /* The JVM blocks SIGQUIT in the threads it knows; this one may take it. */
    sigemptyset(&quit);
    sigaddset(&quit, SIGQUIT);
    pthread_sigmask(SIG_UNBLOCK, &quit, NULL);
    for (;;) {
        ssize_t n = read(signal_pipe[0], &byte, 1);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        pthread_mutex_lock(&lock);
        jobject handler = handler_ref ? (*env)->NewLocalRef(env, handler_ref) : NULL;
        pthread_mutex_unlock(&lock);
        if (handler) {
            (*env)->CallStaticVoidMethod(env, bridge_ref, on_signal, handler);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
            }
            (*env)->DeleteLocalRef(env, handler);
        }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_registerSigQuit(
        JNIEnv *env, jclass cls, jobject handler)
{
    pthread_t watcher;
    struct sigaction action;
    pthread_mutex_lock(&lock);
    if (signal_pipe[0] < 0 && pipe2(signal_pipe, O_CLOEXEC) == 0) {
        fcntl(signal_pipe[1], F_SETFL, O_NONBLOCK);
        (*env)->GetJavaVM(env, &vm);
        bridge_ref = (*env)->NewGlobalRef(env, cls);
        on_signal = (*env)->GetStaticMethodID(env, cls, "onSignalCatch", "(Ljava/lang/Object;)V");
        if (pthread_create(&watcher, NULL, watch_signals, NULL) == 0) {
            pthread_detach(watcher);
        }
    }
    if (handler_ref) {
        (*env)->DeleteGlobalRef(env, handler_ref);
    }
    handler_ref = (*env)->NewGlobalRef(env, handler);
    if (!registered) {
        memset(&action, 0, sizeof action);
        action.sa_handler = on_sigquit;
        action.sa_flags = SA_RESTART;
        sigemptyset(&action.sa_mask);
        registered = sigaction(SIGQUIT, &action, &replaced) == 0;
    }
    pthread_mutex_unlock(&lock);
    log_info(env, registered ? "SIGQUIT handler registered" : "SIGQUIT handler not registered");
}

JNIEXPORT void JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_unRegisterSigQuit(
        JNIEnv *env, jclass cls)
{
    int removed;
    pthread_mutex_lock(&lock);
    removed = registered;
    if (registered) {
        sigaction(SIGQUIT, &replaced, NULL);
        registered = 0;
    }
    if (handler_ref) {
        (*env)->DeleteGlobalRef(env, handler_ref);
        handler_ref = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (removed) {
        log_info(env, "SIGQUIT handler removed");
    }
}

JNIEXPORT jboolean JNICALL Java_com_wellevia_android_library_crashsdk_jni_CrashJniBridge_dumpForSigQuit(
        JNIEnv *env, jclass cls, jstring filename)
{
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *out = path ? fopen(path, "w") : NULL;
    DIR *tasks = opendir("/proc/self/task");
    struct dirent *task;
    time_t now = time(NULL);
    char stamp[32], file[64], line[512];
    if (path) {
        (*env)->ReleaseStringUTFChars(env, filename, path);
    }
    if (!out || !tasks) {
        if (out) {
            fclose(out);
        }
        if (tasks) {
            closedir(tasks);
        }
        return JNI_FALSE;
    }
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
    fprintf(out, "----- pid %d at %s -----\n", getpid(), stamp);
    while ((task = readdir(tasks))) {
        if (task->d_name[0] == '.') {
            continue;
        }
        snprintf(file, sizeof file, "/proc/self/task/%s/stat", task->d_name);
        FILE *in = fopen(file, "r");
        size_t n = in ? fread(line, 1, sizeof line - 1, in) : 0;
        if (in) {
            fclose(in);
        }
        line[n] = '\0';
        /* "tid (name) state ...": the name may itself hold spaces and brackets. */
        char *open = strchr(line, '('), *close = strrchr(line, ')');
        if (open && close && close[1] == ' ') {
            fprintf(out, "\"%.*s\" tid=%s state=%c\n", (int) (close - open - 1), open + 1, task->d_name, close[2]);
        }
    }
    fprintf(out, "----- end %d -----\n", getpid());
    closedir(tasks);
    return fclose(out) == 0;
}
