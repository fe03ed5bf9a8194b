#!/usr/bin/env bash
# Starts the real OpenCode server (npm package opencode-ai, pinned) on loopback for the app to talk to,
# with the stand-in model provider (stubs/model-provider.mjs) as its only model, in a scratch
# workspace: a small git repository with a few files and an uncommitted change. Tools ask permission.
# usage: stubs/opencode-server.sh [port | install]   ("install" only installs it)   env: OPENCODE_SERVER_PASSWORD (Basic auth, user "opencode"),
#        STANDIN_PORT (default 4097), ANDCODE_SCRATCH (default /tmp/andcode-opencode)
# It runs in the foreground; stop it with Ctrl-C (the model provider stops with it).
set -euo pipefail
port=${1:-4096}
model_port=${STANDIN_PORT:-4097}
scratch=${ANDCODE_SCRATCH:-/tmp/andcode-opencode}
version=1.19.5
here=$(cd "$(dirname "$0")" && pwd)

mkdir -p "$scratch/npm"
if [ "$("$scratch/npm/node_modules/.bin/opencode" --version 2>/dev/null)" != "$version" ]; then
  npm install --prefix "$scratch/npm" --no-audit --no-fund "opencode-ai@$version" >&2
fi
[ "$port" != install ] || exit 0

ws=$scratch/workspace
if [ ! -d "$ws/.git" ]; then
  mkdir -p "$ws/src"
  git -C "$ws" init -q
  printf '# Demo\n\nA small project to look at.\n' > "$ws/README.md"
  printf 'def greet(name):\n    return "Hello, " + name\n' > "$ws/src/greet.py"
  printf 'numbers = [3, 1, 2]\nprint(sorted(numbers))\n' > "$ws/src/sort.py"
  git -C "$ws" add -A
  git -C "$ws" -c user.name=demo -c user.email=demo@localhost commit -qm "First commit"
  printf 'def greet(name):\n    return f"Hello, {name}!"\n' > "$ws/src/greet.py"
fi
cat > "$ws/opencode.json" <<EOF
{
  "\$schema": "https://opencode.ai/config.json",
  "provider": {
    "standin": {
      "npm": "@ai-sdk/openai-compatible",
      "name": "Stand-in",
      "options": { "baseURL": "http://127.0.0.1:$model_port/v1", "apiKey": "none" },
      "models": { "echo": { "name": "Echo", "tool_call": true } }
    }
  },
  "model": "standin/echo",
  "small_model": "standin/echo",
  "share": "disabled",
  "autoupdate": false,
  "permission": { "bash": "ask", "edit": "ask", "webfetch": "ask" }
}
EOF
grep -qx opencode.json "$ws/.git/info/exclude" 2>/dev/null || echo opencode.json >> "$ws/.git/info/exclude"

export XDG_CONFIG_HOME=$scratch/config XDG_DATA_HOME=$scratch/data XDG_CACHE_HOME=$scratch/cache XDG_STATE_HOME=$scratch/state
export OPENCODE_ENABLE_QUESTION_TOOL=1
node "$here/model-provider.mjs" "$model_port" &
trap 'kill $! 2>/dev/null' EXIT
cd "$ws"
"$scratch/npm/node_modules/.bin/opencode" serve --hostname 127.0.0.1 --port "$port"
