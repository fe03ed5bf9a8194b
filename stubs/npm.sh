#!/bin/sh
# Stands in for npm in the root filesystem of the release stand-in (stubs/release-server.mjs), which
# carries the agent CLI stand-ins (stubs/claude.js, stubs/codex.js) as the packages the app names.
# `npm install -g PACKAGE[@VERSION]...` puts each package's CLI into the root filesystem's
# /usr/local/bin, as npm links a global package's programs; a package it does not carry fails as
# the registry's 404 does.
root=$(cd "$(dirname "$0")/../.." && pwd)
[ "$1 $2" = "install -g" ] || { echo "npm stand-in: only 'npm install -g PACKAGE...'" >&2; exit 1; }
shift 2
for spec; do
  name=${spec%@*}
  [ -n "$name" ] || name=$spec
  packaged=$root/usr/lib/npm-packages/$name
  [ -d "$packaged" ] || { echo "npm error 404 Not Found - GET https://registry.npmjs.org/$name" >&2; exit 1; }
  mkdir -p "$root/usr/local/bin"
  for program in "$packaged"/*; do
    cp "$program" "$root/usr/local/bin/${program##*/}" && chmod 755 "$root/usr/local/bin/${program##*/}" || exit 1
  done
  echo "added 1 package ($name) in 0s"
done
