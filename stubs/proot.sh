#!/bin/sh
# Stands in for proot, the libproot.so the APK ships (put this file there as libproot.so). It takes
# proot's command line (-r ROOTFS, -b HOST[:GUEST], -w DIR, the program and its arguments; other
# options are skipped) and runs the program, and all that it starts, with the guest's file system:
# ROOTFS at /, each bound folder at its guest path, DIR as the working folder. It does so in a user
# and mount namespace of its own (unshare), which needs no rights beyond the user's and changes
# nothing outside it; there the user is root, as proot's -0 makes it. This machine's programs and
# libraries stay reachable: a top folder that only this machine holds (/bin, /lib, /work...) is
# this machine's, one that only ROOTFS holds is ROOTFS's, and one that both hold (/usr, /etc, /tmp)
# is ROOTFS's laid over this machine's (an overlay: what the guest writes there lands in ROOTFS),
# but for the guest's home ($HOME), which is ROOTFS's alone. The overlays' work folders go to
# PROOT_TMP_DIR, as proot's own files do. What the guest writes at / itself (a new top folder) lasts
# only for the run. It confines nothing else.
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
# This run's folder (named by its process, which becomes the program); those of ended runs go.
tmp=${PROOT_TMP_DIR:-/tmp}
for old in "$tmp"/proot-[0-9]*; do [ -d "$old" ] && ! kill -0 "${old##*-}" 2>/dev/null && rm -rf "$old"; done
work=$tmp/proot-$$
mkdir -p "$work/root" || exit 1

# In the namespace: the guest's root, a tmpfs at $work/root, gets each top folder, then the binds.
exec unshare --user --map-root-user --mount /bin/sh -ec '
root=$1 work=$2 dir=$3 binds=$4
shift 4
new=$work/root
mount -t tmpfs tmpfs "$new"
for top in /* "$root"/*; do
  name=${top##*/} host=/${top##*/} guest=$root/${top##*/}
  [ -e "$new/$name" ] || [ -L "$new/$name" ] || [ "$name" = "*" ] && continue
  if [ -d "$host" ] && [ ! -L "$host" ] && [ -d "$guest" ] && [ ! -L "$guest" ] && [ "$host" != "$HOME" ]; then
    mkdir "$new/$name" "$work/$name"
    mount -t overlay overlay -o "userxattr,lowerdir=$host,upperdir=$guest,workdir=$work/$name" "$new/$name"
    continue
  fi
  [ -e "$guest" ] || [ -L "$guest" ] || guest=$host
  if [ -L "$guest" ]; then ln -s "$(readlink "$guest")" "$new/$name"
  elif [ -d "$guest" ]; then mkdir "$new/$name"; mount --rbind "$guest" "$new/$name"
  else touch "$new/$name"; mount --bind "$guest" "$new/$name"
  fi
done
IFS="
"
for bind in $binds; do
  host=${bind%%:*} guest=${bind#*:}
  if [ -d "$host" ]; then mkdir -p "$new$guest"; elif [ ! -e "$new$guest" ]; then mkdir -p "$new${guest%/*}"; touch "$new$guest"; fi
  mount --rbind "$host" "$new$guest"
done
exec chroot "$new" env --chdir="$dir" "$@"
' proot "$root" "$work" "$dir" "$binds" "$@"
