#!/usr/bin/env node
// Stands in for the Antigravity CLI (`agy`), whose Google sign-in and model service can't be had
// here; the release stand-in (stubs/release-server.mjs) serves it as the CLI's release archive.
// It answers from its input in the CLI's shapes:
// - `auth login` prints the sign-in page and reads the code it shows (the page's `state`, ended by a
//   carriage return or newline); the right code writes the token file, a wrong one exits 1.
// - signed in: `models` lists the models (a line each: id, then label); `--output-format json --print
//   /usage` the usage of the last five hours and week, counted from the runs it keeps; `[--output-format
//   stream-json] [--model M] [--effort E] [--resume ID] --print PROMPT` a reply that restates the prompt
//   with its word count and, in a resumed conversation, the number of the prompt in it (as stream-json
//   lines: init, message, result); asked for "a title of at most N words", the first N words of the
//   prompt's last paragraph. Conversations are kept in ~/.gemini/antigravity-cli/conversations.
// - `--version`: its version.
"use strict";
const fs = require("fs");
const path = require("path");
const os = require("os");
const crypto = require("crypto");

const VERSION = "1.6.0";
const MODELS = [["gemini-3-pro-high", "Gemini 3 Pro (High)"], ["gemini-3-pro-low", "Gemini 3 Pro (Low)"], ["gemini-3-flash", "Gemini 3 Flash"]];
const dir = path.join(os.homedir(), ".gemini/antigravity-cli");
const tokenFile = path.join(dir, "antigravity-oauth-token");
const conversations = path.join(dir, "conversations");
const out = (line) => process.stdout.write((typeof line === "string" ? line : JSON.stringify(line)) + "\n");

const args = process.argv.slice(2);
const option = (name) => { const i = args.indexOf(name); return i >= 0 ? args[i + 1] : undefined; };
const format = option("--output-format");
const fail = (message) => {
  if (format === "stream-json") out({ type: "result", status: "error", error: { message } });
  else process.stderr.write(message + "\n");
  process.exit(1);
};

if (args[0] === "--version") out(VERSION);
else if (args[0] === "auth" && args[1] === "login") {
  const state = crypto.randomBytes(6).toString("hex");
  out(`Open https://accounts.google.com/o/oauth2/auth?client=agy&state=${state} in your browser`);
  process.stdout.write("Enter the authorization code: ");
  let input = "";
  process.stdin.on("data", (d) => {
    input += d;
    if (!/[\r\n]/.test(input)) return;
    if (input.trim() !== state) { out("\nSign-in failed: invalid authorization code"); process.exit(1); }
    fs.mkdirSync(dir, { recursive: true });
    fs.writeFileSync(tokenFile, crypto.randomBytes(24).toString("hex"));
    out("\nSigned in.");
    process.exit(0);
  });
}
else if (!fs.existsSync(tokenFile)) fail("Not signed in: run `agy auth login`");
else if (args[0] === "models") MODELS.forEach(([id, label]) => out(`${id} ${label}`));
else if (option("--print") === "/usage") {
  const runs = fs.existsSync(conversations) ? fs.readdirSync(conversations).flatMap((f) =>
    fs.readFileSync(path.join(conversations, f), "utf8").split("\n").filter(Boolean).map((l) => JSON.parse(l).time)) : [];
  const bucket = (window, span) => ({ window, remaining_fraction: Math.max(0, 1 - runs.filter((t) => t > Date.now() - span).length / 100),
    reset_time: new Date(Date.now() + span).toISOString() });
  out({ command: { data: { groups: [{ name: "Gemini", buckets: [bucket("five_hour", 5 * 3600e3), bucket("weekly", 7 * 86400e3)] }] } } });
}
else if (option("--print") !== undefined) {
  const prompt = option("--print");
  const title = /title of at most (\d+) words/.exec(prompt);
  if (title && format !== "stream-json") { out(prompt.trim().split(/\n\s*\n/).pop().split(/\s+/).slice(0, +title[1]).join(" ")); process.exit(0); }
  const resumed = option("--resume");
  const id = resumed || "conv-" + crypto.randomBytes(6).toString("hex");
  const file = path.join(conversations, id + ".jsonl");
  if (resumed && !fs.existsSync(file)) fail(`No conversation ${resumed}`);
  const turn = resumed ? fs.readFileSync(file, "utf8").split("\n").filter(Boolean).length + 1 : 1;
  const model = option("--model") || "gemini-3-flash";
  const words = prompt.trim() ? prompt.trim().split(/\s+/).length : 0;
  const reply = `You said: "${prompt.trim()}" (${words} word${words === 1 ? "" : "s"})` + (resumed ? `, prompt ${turn} of this conversation.` : ".");
  fs.mkdirSync(conversations, { recursive: true });
  fs.appendFileSync(file, JSON.stringify({ time: Date.now(), model, effort: option("--effort") ?? null, prompt, reply }) + "\n");
  if (format !== "stream-json") out(reply);
  else {
    out({ type: "init", session_id: id, model });
    for (const piece of reply.match(/\S+\s*/g)) out({ type: "message", role: "assistant", content: piece, delta: true });
    out({ type: "result", status: "success", stats: { turns: turn } });
  }
}
else fail(`Unknown command: ${args.join(" ")}`);
