/*
 * libchocolate: runs one conversion for VideoProcessingRunnable.
 * The command line in the runnable's mCmdStr (argv[0] "ffmpeg") is run by the
 * ffmpeg program, with no stdin. Its log is read back to report the progress
 * (updateProgress), to fill the debug file and to end with notifyStatus:
 * 0 on success, 111 when naStop ended it, ffmpeg's own exit code otherwise.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define STATUS_CANCEL 111
#define STATUS_CANNOT_RUN 127
#define LOG_TAIL_SIZE 4096
#define LINE_SIZE 1024

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int running = 0;
static int stopRequested = 0;
static pid_t childPid = 0;
/* updateProgress is called each time another 2^reportInterval frames are done */
static int reportInterval = 5;

static char logTail[LOG_TAIL_SIZE];
static int logTailLen = 0;

/* keeps the last lines of the log for notifyStatus, in ASCII so that it is valid for NewStringUTF */
static void addToLogTail(const char *line, int len) {
    int drop = logTailLen + len + 1 - (LOG_TAIL_SIZE - 1);
    int i;

    if (drop > 0) {
        memmove(logTail, logTail + drop, logTailLen - drop);
        logTailLen -= drop;
    }
    for (i = 0; i < len; i++) {
        logTail[logTailLen++] = (line[i] & 0x80) ? '?' : line[i];
    }
    logTail[logTailLen++] = '\n';
    logTail[logTailLen] = '\0';
}

static char **readCommand(JNIEnv *env, jobject v, int *argc) {
    jclass clazz = (*env)->GetObjectClass(env, v);
    jfieldID field = (*env)->GetFieldID(env, clazz, "mCmdStr", "[Ljava/lang/String;");
    jobjectArray cmd = (jobjectArray) (*env)->GetObjectField(env, v, field);
    int n = cmd == NULL ? 0 : (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(n + 1, sizeof(char *));
    int i;

    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }
    *argc = n;
    return argv;
}

static pid_t startFfmpeg(char **argv, int *out) {
    posix_spawn_file_actions_t actions;
    posix_spawnattr_t attr;
    sigset_t mask;
    int fds[2];
    pid_t pid = 0;
    int err;

    if (pipe2(fds, O_CLOEXEC) < 0) {
        return -1;
    }
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 1);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 2);
    /* the JVM's signal settings are not ffmpeg's */
    posix_spawnattr_init(&attr);
    sigemptyset(&mask);
    posix_spawnattr_setsigmask(&attr, &mask);
    sigemptyset(&mask);
    sigaddset(&mask, SIGTERM);
    sigaddset(&mask, SIGINT);
    sigaddset(&mask, SIGPIPE);
    posix_spawnattr_setsigdefault(&attr, &mask);
    posix_spawnattr_setflags(&attr, POSIX_SPAWN_SETSIGMASK | POSIX_SPAWN_SETSIGDEF);
    err = posix_spawnp(&pid, argv[0], &actions, &attr, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    posix_spawnattr_destroy(&attr);
    close(fds[1]);
    if (err != 0) {
        close(fds[0]);
        errno = err;
        return -1;
    }
    *out = fds[0];
    return pid;
}

JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_processing_VideoProcessingRunnable_naMain(JNIEnv *env, jobject thiz,
        jobject v, jstring debugFilePath) {
    jclass clazz = (*env)->GetObjectClass(env, v);
    jmethodID updateProgress = (*env)->GetMethodID(env, clazz, "updateProgress", "(Ljava/lang/String;IF)V");
    jmethodID notifyStatus = (*env)->GetMethodID(env, clazz, "notifyStatus", "(ILjava/lang/String;)V");
    jstring inPath = NULL;
    jstring log;
    FILE *debugFile = NULL;
    char **argv;
    int argc;
    int i;
    pid_t pid;
    int in = -1;
    char buf[4096];
    char line[LINE_SIZE];
    int lineLen = 0;
    int lastStep = 0;
    ssize_t n;
    siginfo_t info;
    int status;

    pthread_mutex_lock(&lock);
    running = 1;
    pthread_mutex_unlock(&lock);
    logTailLen = 0;
    logTail[0] = '\0';

    argv = readCommand(env, v, &argc);
    for (i = 0; i + 1 < argc; i++) {
        if (strcmp(argv[i], "-i") == 0) {
            inPath = (*env)->NewStringUTF(env, argv[i + 1]);
            break;
        }
    }
    if (debugFilePath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, debugFilePath, NULL);
        debugFile = fopen(path, "w");
        (*env)->ReleaseStringUTFChars(env, debugFilePath, path);
    }

    pid = argc > 0 ? startFfmpeg(argv, &in) : -1;
    if (pid < 0) {
        snprintf(line, sizeof(line), "cannot run %s: %s", argc > 0 ? argv[0] : "an empty command", strerror(errno));
        addToLogTail(line, strlen(line));
        if (debugFile != NULL) {
            fprintf(debugFile, "%s\n", line);
        }
        status = STATUS_CANNOT_RUN;
    } else {
        pthread_mutex_lock(&lock);
        childPid = pid;
        if (stopRequested) {
            kill(pid, SIGTERM);
        }
        pthread_mutex_unlock(&lock);

        /* ffmpeg ends its lines with \r while it reports, with \n otherwise */
        while ((n = read(in, buf, sizeof(buf))) != 0) {
            if (n < 0) {
                if (errno == EINTR) {
                    continue;
                }
                break;
            }
            if (debugFile != NULL) {
                fwrite(buf, 1, n, debugFile);
            }
            for (i = 0; i < n; i++) {
                int frame;
                float fps;

                if (buf[i] != '\r' && buf[i] != '\n') {
                    if (lineLen < LINE_SIZE - 1) {
                        line[lineLen++] = buf[i];
                    }
                    continue;
                }
                if (lineLen == 0) {
                    continue;
                }
                line[lineLen] = '\0';
                addToLogTail(line, lineLen);
                if (sscanf(line, "frame=%d fps=%f", &frame, &fps) == 2
                        && (frame >> reportInterval) > lastStep) {
                    lastStep = frame >> reportInterval;
                    (*env)->CallVoidMethod(env, v, updateProgress, inPath, frame, fps);
                }
                lineLen = 0;
            }
        }
        close(in);

        /* the child stays a zombie until childPid is cleared, so naStop never signals another process */
        while (waitid(P_PID, pid, &info, WEXITED | WNOWAIT) < 0 && errno == EINTR) {
        }
        pthread_mutex_lock(&lock);
        childPid = 0;
        pthread_mutex_unlock(&lock);
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
        }
        if (WIFEXITED(status)) {
            status = WEXITSTATUS(status);
        } else {
            status = 128 + WTERMSIG(status);
        }
    }
    if (debugFile != NULL) {
        fclose(debugFile);
    }

    pthread_mutex_lock(&lock);
    if (stopRequested) {
        status = STATUS_CANCEL;
    }
    running = 0;
    stopRequested = 0;
    pthread_mutex_unlock(&lock);

    for (i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);

    log = (*env)->NewStringUTF(env, logTail);
    (*env)->CallVoidMethod(env, v, notifyStatus, status, log);
    return status;
}

/* called from another thread while naMain runs: ends the running ffmpeg */
JNIEXPORT void JNICALL
Java_roman10_media_converterv2_processing_VideoProcessingRunnable_naStop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (running) {
        stopRequested = 1;
        if (childPid > 0) {
            kill(childPid, SIGTERM);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_roman10_media_converterv2_processing_VideoProcessingRunnable_naSetReportInterval(JNIEnv *env, jobject thiz,
        jint interval) {
    reportInterval = interval;
}
