#!/usr/bin/env bash
# Builds the app's JNI libraries (src/main/jni) with gcc against Debian's FFmpeg into the native
# folder given as $1, and links Debian's FFmpeg libraries there under the Android file names the
# Java code loads them by (System.loadLibrary("avutil-54") loads libavutil-54.so).
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=$(realpath -m "${1:-target/native}")
mkdir -p "$OUT"
if [ -z "${JAVA_HOME:-}" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
for l in avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 avfilter-5; do
  ln -sfn "$(readlink -f "$(gcc -print-file-name=lib${l%-*}.so)")" "$OUT/lib$l.so"
done
CFLAGS=(-O2 -Wall -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
build() {
  local name=$1; shift
  gcc "${CFLAGS[@]}" -o "$OUT/lib$name.so" "src/main/jni/$name.c" "$@"
}
build metadata -lavformat -lavcodec -lavutil
build thumb -lavformat -lavcodec -lswscale -lavutil
build chocolate -lpthread
