// Stand-in for the download sites the on-device runtime installs from, which this machine can't
// reach: GitHub's release API and downloads (OpenCode's release for the device's ABI, the
// Antigravity CLI's) and Alpine's latest-releases.yaml with its mini root filesystem. One loopback
// server; the app reaches it through its `release_mirror` preference (see README, "Starting it"),
// which sends a request for https://HOST/PATH here as /HOST/PATH. The archives are built when it
// starts, with digests computed from their bytes, for both ABIs the runtime supports:
// - Alpine's mini root filesystem: stubs/apk.sh as apk and stubs/npm.sh as npm, with the agent CLI
//   stand-ins (stubs/claude.js, stubs/codex.js) as the npm packages the app names and the adb stand-in
//   (stubs/adb.sh) as Alpine's android-tools, which apk installs from there; every other
//   program the runtime runs is this machine's (see stubs/proot.sh, the proot stand-in).
// - OpenCode's release: an `opencode` that runs the real OpenCode server stubs/opencode-server.sh
//   installs (under ANDCODE_SCRATCH), configured with the stand-in model provider
//   (stubs/model-provider.mjs), which this server starts (on STANDIN_PORT, default any free port).
// - The Antigravity CLI's release: stubs/agy.js as `agy`.
// usage: node stubs/release-server.mjs [port]   (default any free port; prints its address)
import http from "node:http";
import fs from "node:fs";
import os from "node:os";
import path from "node:path";
import crypto from "node:crypto";
import { spawn, execFileSync } from "node:child_process";
import { fileURLToPath } from "node:url";

const here = path.dirname(fileURLToPath(import.meta.url));
const scratch = process.env.ANDCODE_SCRATCH ?? "/tmp/andcode-opencode";
const openCode = path.join(scratch, "npm/node_modules/.bin/opencode");
if (!fs.existsSync(openCode)) {
  console.error(`No OpenCode under ${scratch}: run stubs/opencode-server.sh install first`);
  process.exit(1);
}
const openCodeVersion = execFileSync(openCode, ["--version"], { encoding: "utf8" }).trim();
const agyVersion = execFileSync(process.execPath, [path.join(here, "agy.js"), "--version"], { encoding: "utf8" }).trim();
const alpineVersion = "3.22.0";

// The model provider the release's OpenCode answers with.
const provider = spawn(process.execPath, [path.join(here, "model-provider.mjs"), process.env.STANDIN_PORT ?? "0"], { stdio: ["ignore", "pipe", "inherit"] });
process.on("exit", () => provider.kill());
for (const signal of ["SIGINT", "SIGTERM"]) process.on(signal, () => process.exit(0));
const modelUrl = await new Promise((resolve) => provider.stdout.once("data", (d) => resolve(/http:\S+/.exec(String(d))[0])));

/** A gzip tar of [files] ({path: [content or source file, mode]}), made with this machine's tar. */
function tarGz(files) {
  const dir = fs.mkdtempSync(path.join(os.tmpdir(), "release-standin-"));
  for (const [name, [content, mode]] of Object.entries(files)) {
    const file = path.join(dir, name);
    fs.mkdirSync(path.dirname(file), { recursive: true });
    if (content === null) fs.mkdirSync(file, { recursive: true });
    else fs.writeFileSync(file, content, { mode });
  }
  const bytes = execFileSync("tar", ["-czf", "-", "--owner=0", "--group=0", "-C", dir, "."]);
  fs.rmSync(dir, { recursive: true });
  return bytes;
}
const stub = (name) => fs.readFileSync(path.join(here, name));
const sha256 = (bytes) => crypto.createHash("sha256").update(bytes).digest("hex");

const alpine = tarGz({
  "sbin/apk": [stub("apk.sh"), 0o755],
  "usr/bin/npm": [stub("npm.sh"), 0o755],
  "usr/lib/npm-packages/@anthropic-ai/claude-code/claude": [stub("claude.js"), 0o755],
  "usr/lib/npm-packages/@openai/codex/codex": [stub("codex.js"), 0o755],
  "usr/lib/apk-packages/android-tools/adb": [stub("adb.sh"), 0o755],
  "usr/local/bin": [null],
  "etc/os-release": [`NAME="Alpine Linux"\nID=alpine\nVERSION_ID=${alpineVersion}\nPRETTY_NAME="Alpine Linux v${alpineVersion} (stand-in)"\n`, 0o644],
  "root": [null],
  "tmp": [null],
});
const openCodeConfig = JSON.stringify({
  provider: { standin: { npm: "@ai-sdk/openai-compatible", name: "Stand-in", options: { baseURL: modelUrl, apiKey: "none" },
    models: { echo: { name: "Echo", tool_call: true } } } },
  model: "standin/echo", small_model: "standin/echo", share: "disabled", autoupdate: false,
});
const openCodeArchive = tarGz({
  opencode: [`#!/bin/sh\n# OpenCode of the release stand-in (stubs/release-server.mjs): the real OpenCode server, with the stand-in model provider.\n` +
    `export OPENCODE_CONFIG_CONTENT='${openCodeConfig}' OPENCODE_ENABLE_QUESTION_TOOL=1\nexec '${openCode}' "$@"\n`, 0o755],
});
const agyArchive = tarGz({ agy: [stub("agy.js"), 0o755] });

const files = new Map();
const serve = (url, body, type = "application/octet-stream") => files.set(new URL(url).host + new URL(url).pathname, [body, type]);
const asset = (name, url, bytes) => ({ name, size: bytes.length, browser_download_url: url, digest: `sha256:${sha256(bytes)}` });
const openCodeAssets = [];
const agyAssets = [];
for (const [opencodeArch, alpineArch, agyArch] of [["arm64", "aarch64", "arm64"], ["x64", "x86_64", "x64"]]) {
  const openCodeName = `opencode-linux-${opencodeArch}-musl.tar.gz`;
  const openCodeUrl = `https://github.com/sst/opencode/releases/download/v${openCodeVersion}/${openCodeName}`;
  serve(openCodeUrl, openCodeArchive);
  openCodeAssets.push(asset(openCodeName, openCodeUrl, openCodeArchive));
  const releases = `https://dl-cdn.alpinelinux.org/alpine/latest-stable/releases/${alpineArch}/`;
  const alpineName = `alpine-minirootfs-${alpineVersion}-${alpineArch}.tar.gz`;
  serve(releases + alpineName, alpine);
  serve(releases + "latest-releases.yaml", `---\n-\n  title: "Mini root filesystem"\n  flavor: alpine-minirootfs\n  arch: ${alpineArch}\n  version: ${alpineVersion}\n` +
    `  file: ${alpineName}\n  size: ${alpine.length}\n  sha256: ${sha256(alpine)}\n`, "text/yaml");
  const agyName = `agy_cli_linux_${agyArch}.tar.gz`;
  const agyUrl = `https://github.com/google-deepmind/antigravity-cli/releases/download/v${agyVersion}/${agyName}`;
  serve(agyUrl, agyArchive);
  agyAssets.push(asset(agyName, agyUrl, agyArchive));
}
serve("https://api.github.com/repos/sst/opencode/releases/latest",
  JSON.stringify({ tag_name: `v${openCodeVersion}`, name: `v${openCodeVersion}`, body: `OpenCode ${openCodeVersion}, served by the release stand-in.`, assets: openCodeAssets }), "application/json");
serve("https://api.github.com/repos/google-deepmind/antigravity-cli/releases/latest",
  JSON.stringify({ name: `Antigravity CLI v${agyVersion}`, tag_name: `v${agyVersion}`, assets: agyAssets }), "application/json");

const server = http.createServer((req, res) => {
  const found = files.get(decodeURIComponent(new URL(req.url, "http://x").pathname).slice(1));
  if (!found) {
    res.writeHead(404, { "content-type": "application/json" });
    return res.end(JSON.stringify({ message: "Not Found" }));
  }
  res.writeHead(200, { "content-type": found[1], "content-length": Buffer.byteLength(found[0]) });
  res.end(req.method === "HEAD" ? undefined : found[0]);
});
server.listen(Number(process.argv[2] ?? 0), "127.0.0.1", () =>
  console.log(`release stand-in on http://127.0.0.1:${server.address().port}/ (OpenCode ${openCodeVersion}, Alpine ${alpineVersion}, Antigravity ${agyVersion}; model provider ${modelUrl})`));
