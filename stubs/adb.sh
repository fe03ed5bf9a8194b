#!/bin/sh
# Stands in for adb (Alpine's android-tools) and for the phone's Wireless debugging that it talks
# to, neither of which this machine has. The release stand-in (stubs/release-server.mjs) carries it
# in the root filesystem, and the apk stand-in (stubs/apk.sh) installs it as /usr/bin/adb for
# `apk add android-tools`. It does what the app's wireless-debugging link runs, keeping its state
# in the guest's home ($HOME/.android):
# - `adb pair HOST:PORT [CODE]` reads the code from its input when none is given. Wireless
#   debugging shows a code of six digits; with no screen to show one, the stand-in pairs with HOST
#   on any such code and fails on anything else, as adb does for a wrong code;
# - `adb connect HOST:PORT` connects to a HOST paired before, else fails;
# - `adb get-state` prints `device` while connected, else fails as adb does with no device;
# - `adb disconnect [HOST:PORT]` drops that connection, or every one.
state=${HOME:-/root}/.android
mkdir -p "$state" || exit 1
paired=$state/standin-paired connected=$state/standin-connected
touch "$paired" "$connected" || exit 1
host=${2%:*}
case "$1" in
  pair)
    [ -n "$2" ] || { echo "adb: usage: adb pair HOST[:PORT] [PAIRING CODE]" >&2; exit 1; }
    code=$3
    [ -n "$code" ] || read -r code
    case "$code" in
      [0-9][0-9][0-9][0-9][0-9][0-9]) ;;
      *) echo "Failed: Wrong password or connection was dropped."; exit 1 ;;
    esac
    grep -qxF "$host" "$paired" || echo "$host" >> "$paired"
    echo "Successfully paired to $2" ;;
  connect)
    if [ -z "$2" ] || ! grep -qxF "$host" "$paired"; then echo "failed to connect to $2"; exit 1; fi
    grep -qxF "$2" "$connected" || echo "$2" >> "$connected"
    echo "connected to $2" ;;
  get-state)
    [ -s "$connected" ] || { echo "error: no devices/emulators found" >&2; exit 1; }
    echo device ;;
  disconnect)
    if [ -z "$2" ]; then : > "$connected"; echo "disconnected everything"; exit 0; fi
    grep -qxF "$2" "$connected" || { echo "error: no such device '$2'" >&2; exit 1; }
    grep -vxF "$2" "$connected" > "$connected.new"; mv "$connected.new" "$connected"
    echo "disconnected $2" ;;
  *) echo "adb stand-in: only pair, connect, get-state and disconnect" >&2; exit 1 ;;
esac
