#!/bin/sh
# Stands in for proot, the libproot.so the APK ships (put this file there as libproot.so). It takes
# proot's command line (-r ROOTFS, -b HOST[:GUEST], -w DIR, the program and its arguments; other
# options are skipped) and runs the program on this machine with the guest's paths mapped: a bound
# folder to its host folder, any other path into ROOTFS. The working folder and the variables that
# hold guest paths (HOME...) are mapped, and the guest's PATH comes first; a program the root
# filesystem holds runs from there, any other (sh, git, node, script) is this machine's, with the
# guest paths in its arguments (a shell's command line) mapped. It confines nothing and emulates no
# root user.
root= binds= dir=/
nl='
'
while [ $# -gt 0 ]; do
  case "$1" in
    -r) root=$2; shift 2 ;;
    -b) binds="$binds$2$nl"; shift 2 ;;
    -w) dir=$2; shift 2; break ;;
    *) shift ;;
  esac
done
[ -n "$root" ] && [ $# -gt 0 ] || { echo "proot stand-in: usage: -r ROOTFS [-b HOST[:GUEST]]... -w DIR PROGRAM [ARGS]" >&2; exit 1; }

# The guest's home is in ROOTFS, as its other folders are.
export HOME="${HOME:-/root}"
mkdir -p "$root$HOME" || exit 1

# The sed script that maps guest paths (at the start of a word) to host paths in one pass: each path
# is marked first, then replaced. A path already of this machine (the root filesystem, a bound
# folder) stays; a bound folder maps to its host folder; any other top folder of ROOTFS into it.
map= ends= i=0
rule() {
  i=$((i + 1))
  map="$map s#\\(^\\|[ '\"=:;(]\\)$(printf %s "$1" | sed 's/[.*[]/\\&/g')\\([/ '\";)]\\|\$\\)#\\1\\x02$i\\x03\\2#g;"
  ends="$ends s#\\x02$i\\x03#$2#g;"
}
rule "$root" "$root"
IFS=$nl
for b in $binds; do [ "${b%%:*}" = "${b#*:}" ] || rule "${b%%:*}" "${b%%:*}"; done
for b in $binds; do [ "${b%%:*}" = "${b#*:}" ] || rule "${b#*:}" "${b%%:*}"; done
unset IFS
for d in "$root"/*; do [ -e "$d" ] && rule "/${d##*/}" "$d"; done
map="$map$ends"
host() { printf '%s\n' "$1" | sed "$map"; }

cd "$(host "$dir")" || exit 1
# The variables that hold guest paths (HOME, CODEX_HOME...); proot's own and PATH are this machine's.
for var in $(env | sed -n 's/^\([A-Za-z_][A-Za-z0-9_]*\)=\/.*/\1/p'); do
  case $var in PATH|PWD|OLDPWD|LD_LIBRARY_PATH|PROOT_*) ;; *) eval "export $var=\"\$(host \"\$$var\")\"" ;; esac
done
# The guest's PATH, mapped, comes first.
guest_path=$(printf '%s\n' "$PATH" | tr : '\n' | sed "$map" | grep "^$root/" | tr '\n' :)
export PATH="$guest_path$PATH"

guest=$1 prog=$(host "$1")
shift
if [ "$prog" != "$guest" ] && [ -f "$prog" ]; then
  [ -x "$prog" ] && exec "$prog" "$@"
  exec /bin/sh "$prog" "$@"
fi
# This machine's program: a login shell is a plain one (this machine's profile would reset PATH).
n=$#
while [ $n -gt 0 ]; do
  a=$1
  shift
  case "$a" in -lc) a=-c ;; esac
  set -- "$@" "$(host "$a")"
  n=$((n - 1))
done
exec "${prog##*/}" "$@"
