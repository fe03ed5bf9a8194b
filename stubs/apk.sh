#!/bin/sh
# Stands in for apk, Alpine's package manager, in the root filesystem of the release stand-in
# (stubs/release-server.mjs), where the programs are this machine's (see stubs/proot.sh).
# `apk add [--no-cache] PACKAGE...` installs nothing: it says which packages it was asked for, and
# fails, as apk does for an unknown package, for one whose programs this machine lacks.
[ "$1" = add ] || { echo "apk stand-in: only 'apk add PACKAGE...'" >&2; exit 1; }
shift
missing=
for package; do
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
    command -v "$program" >/dev/null 2>&1 || { missing="$missing $package"; break; }
  done
  echo "(stand-in) $package: this machine's"
done
if [ -n "$missing" ]; then
  echo "ERROR: unable to select packages:"
  for package in $missing; do echo "  $package (no such package)"; done
  exit 1
fi
echo "OK: asked for $*"
