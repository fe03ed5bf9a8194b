#!/bin/sh
# Stands in for apk, Alpine's package manager, in the root filesystem of the release stand-in
# (stubs/release-server.mjs), where the programs are this machine's (see stubs/proot.sh).
# `apk add [--no-cache] PACKAGE...` installs a package by putting its programs, copies of this
# machine's, into the root filesystem's /usr/bin, where Alpine's package puts them (nodejs gives
# /usr/bin/node): each is written there under a temporary name and moved into place, so that through
# the proot stand-in's overlay it lands in the root filesystem even where /usr/bin already shows this
# machine's program (a wrapper there would shadow the very program it runs). Like apk for an unknown
# package, it installs nothing and fails if this machine lacks a program of one of the packages.
# A package the release stand-in carries under /usr/lib/apk-packages/PACKAGE (android-tools: the adb
# stand-in, stubs/adb.sh) is installed from there instead.
[ "$1" = add ] || { echo "apk stand-in: only 'apk add PACKAGE...'" >&2; exit 1; }
shift
missing= found=
for package; do
  if [ -d "/usr/lib/apk-packages/$package" ]; then
    for path in "/usr/lib/apk-packages/$package"/*; do found="$found ${path##*/}=$path"; done
    continue
  fi
  case "$package" in
    -*) continue ;;
    nodejs) programs=node ;;
    build-base) programs="make gcc" ;;
    py3-pip) programs=pip3 ;;
    openssh-client) programs=ssh ;;
    ripgrep) programs=rg ;;
    ca-certificates) programs= ; [ -d /etc/ssl/certs ] || missing="$missing $package" ;;
    *) programs=$package ;;
  esac
  for program in $programs; do
    path=$(command -v "$program" 2>/dev/null) && [ -f "$path" ] || { missing="$missing $package"; break; }
    found="$found $program=$path"
  done
done
if [ -n "$missing" ]; then
  echo "ERROR: unable to select packages:"
  for package in $missing; do echo "  $package (no such package)"; done
  exit 1
fi
mkdir -p /usr/bin || exit 1
for entry in $found; do
  program=${entry%%=*} path=${entry#*=}
  cp "$path" "/usr/bin/.$program.apk-new" && chmod 755 "/usr/bin/.$program.apk-new" &&
    mv -f "/usr/bin/.$program.apk-new" "/usr/bin/$program" || exit 1
  echo "(stand-in) /usr/bin/$program: a copy of $path"
done
echo "OK: asked for $*"
