#!/usr/bin/env node
// Stands in for the Codex CLI (`codex`, npm @openai/codex), whose ChatGPT sign-in and model service
// can't be had here; the root filesystem's npm stand-in installs it into the runtime. Its state is
// under CODEX_HOME (default ~/.codex): auth.json, config.json (MCP servers), sessions/<thread>.jsonl.
// - `app-server`: JSON-RPC 2.0, one object a line on stdin/stdout. The account (read, ChatGPT
//   sign-in, API key, logout), the model list, rate limits counted from the turns it ran, threads
//   (start, resume) and turns (interruptible): a turn streams an agent message that restates the prompt with its word
//   count and, in a thread with earlier prompts, the number of the prompt in it, then completes; the model, effort
//   and tier the turn asked for are kept in the thread's session file. The ChatGPT sign-in's page is its own
//   loopback callback: opening it signs in the account of this machine's user.
// - `login --with-api-key` (the key on stdin), `mcp list --json`, `mcp add NAME (--url URL | -- CMD...)`,
//   `mcp remove NAME`, `--version`.
"use strict";
const fs = require("fs");
const path = require("path");
const os = require("os");
const http = require("http");
const crypto = require("crypto");

const VERSION = "0.50.0";
const home = process.env.CODEX_HOME || path.join(os.homedir(), ".codex");
const file = (name) => path.join(home, name);
const readJson = (name, fallback) => { try { return JSON.parse(fs.readFileSync(file(name), "utf8")); } catch { return fallback; } };
const writeJson = (name, value) => { fs.mkdirSync(path.dirname(file(name)), { recursive: true }); fs.writeFileSync(file(name), JSON.stringify(value, null, 2)); };
const out = (value) => process.stdout.write((typeof value === "string" ? value : JSON.stringify(value)) + "\n");
const EFFORTS = ["low", "medium", "high"].map((reasoningEffort) => ({ reasoningEffort }));
const MODELS = [
  { id: "gpt-5-codex", displayName: "GPT-5-Codex", isDefault: true, supportedReasoningEfforts: EFFORTS, defaultReasoningEffort: "medium",
    serviceTiers: [{ id: "default", name: "Standard" }, { id: "priority", name: "Fast", description: "Faster responses" }], defaultServiceTier: "default" },
  { id: "gpt-5", displayName: "GPT-5", supportedReasoningEfforts: EFFORTS, defaultReasoningEffort: "medium" },
];

const args = process.argv.slice(2);
if (args[0] === "--version") out(`codex-cli ${VERSION}`);
else if (args[0] === "login" && args[1] === "--with-api-key") {
  let key = "";
  process.stdin.on("data", (d) => (key += d)).on("end", () => {
    if (!key.trim()) { out("No API key given on stdin"); process.exit(1); }
    writeJson("auth.json", { OPENAI_API_KEY: key.trim() });
    out("Successfully logged in");
  });
}
else if (args[0] === "mcp") {
  const servers = readJson("config.json", {}).mcp_servers ?? {};
  const save = () => writeJson("config.json", { ...readJson("config.json", {}), mcp_servers: servers });
  const name = args[2];
  if (args[1] === "list") out(Object.entries(servers).map(([name, transport]) => ({ name, enabled: true, transport })));
  else if (args[1] === "add" && name) {
    const url = args.indexOf("--url") >= 0 ? args[args.indexOf("--url") + 1] : null;
    const command = args.indexOf("--") >= 0 ? args.slice(args.indexOf("--") + 1) : [];
    if (!url && !command.length) { out("error: give --url URL or -- COMMAND"); process.exit(2); }
    servers[name] = url ? { type: "streamable_http", url } : { type: "stdio", command: command[0], args: command.slice(1) };
    save();
    out(`Added global MCP server '${name}'.`);
  } else if (args[1] === "remove" && servers[name]) { delete servers[name]; save(); out(`Removed global MCP server '${name}'.`); }
  else { out(`No MCP server named '${name}' found.`); process.exit(1); }
}
else if (args[0] === "app-server") appServer();
else { process.stderr.write(`codex stand-in: unknown command ${args.join(" ")}\n`); process.exit(2); }

function appServer() {
  const send = (message) => out({ jsonrpc: "2.0", ...message });
  const notify = (method, params) => send({ method, params });
  const logins = new Map();
  const sessionFile = (thread) => file(`sessions/${thread}.jsonl`);
  const entries = (thread) => fs.readFileSync(sessionFile(thread), "utf8").split("\n").filter(Boolean).map((l) => JSON.parse(l));
  const record = (thread, entry) => { fs.mkdirSync(file("sessions"), { recursive: true }); fs.appendFileSync(sessionFile(thread), JSON.stringify({ time: Date.now(), ...entry }) + "\n"); };
  const account = () => {
    const auth = readJson("auth.json", null);
    return auth?.OPENAI_API_KEY ? { type: "apiKey" } : auth?.email ? { type: "chatgpt", email: auth.email, planType: "plus" } : null;
  };
  const turnsSince = (ms) => (fs.existsSync(file("sessions")) ? fs.readdirSync(file("sessions")) : [])
    .flatMap((f) => entries(path.basename(f, ".jsonl"))).filter((e) => e.type === "turn" && e.time > Date.now() - ms).length;
  const window = (minutes) => ({ usedPercent: Math.min(100, turnsSince(minutes * 60e3) * 2), windowDurationMins: minutes, resetsAt: Math.floor(Date.now() / 1000) + minutes * 60 });

  function startLogin(id) {
    const loginId = crypto.randomUUID();
    const server = http.createServer((req, res) => {
      const url = new URL(req.url, "http://localhost");
      if (url.pathname !== "/auth/callback" || url.searchParams.get("state") !== loginId) { res.writeHead(400); return res.end("Unknown sign-in"); }
      writeJson("auth.json", { email: `${os.userInfo().username}@${os.hostname()}`, tokens: { access_token: crypto.randomBytes(16).toString("hex") } });
      res.writeHead(200, { "content-type": "text/plain" });
      res.end("Signed in to Codex. You can close this page.");
      server.close();
      logins.delete(loginId);
      notify("account/login/completed", { loginId, success: true, error: null });
      notify("account/updated", { authMode: "chatgpt" });
    });
    server.listen(0, "127.0.0.1", () => {
      logins.set(loginId, server);
      send({ id, result: { type: "chatgpt", loginId, authUrl: `http://localhost:${server.address().port}/auth/callback?code=${crypto.randomBytes(8).toString("hex")}&state=${loginId}` } });
    });
  }

  const turns = new Map();
  function end(turnId, status) {
    const running = turns.get(turnId);
    if (!running) return;
    clearTimeout(running.timer);
    turns.delete(turnId);
    notify("turn/completed", { threadId: running.threadId, turn: { id: turnId, status } });
  }

  function turn(threadId, params) {
    const text = (params.input ?? []).filter((i) => i.type === "text").map((i) => i.text).join("\n").trim();
    const previous = entries(threadId).filter((e) => e.type === "turn").length;
    const turnId = `turn-${previous + 1}-${crypto.randomBytes(3).toString("hex")}`;
    const words = text ? text.split(/\s+/).length : 0;
    const reply = `You said: "${text}" (${words} word${words === 1 ? "" : "s"})` + (previous ? `, prompt ${previous + 1} of this thread.` : ".");
    record(threadId, { type: "turn", turnId, text, model: params.model ?? null, effort: params.effort ?? null, serviceTier: params.serviceTier ?? null, reply });
    const itemId = `msg-${turnId}`;
    // The turn streams its events a word at a time, as a model answers.
    const steps = [
      () => notify("turn/started", { threadId, turn: { id: turnId, status: "inProgress" } }),
      () => notify("item/started", { threadId, turnId, item: { type: "agentMessage", id: itemId, text: "" } }),
      ...reply.match(/\S+\s*/g).map((delta) => () => notify("item/agentMessage/delta", { threadId, turnId, itemId, delta })),
      () => notify("item/completed", { threadId, turnId, item: { type: "agentMessage", id: itemId, text: reply } }),
      () => notify("account/rateLimits/updated", { rateLimits: { primary: window(300), secondary: window(10080) } }),
      () => end(turnId, "completed"),
    ];
    const next = () => { steps.shift()(); if (steps.length) turns.set(turnId, { threadId, timer: setTimeout(next, 40) }); };
    turns.set(turnId, { threadId, timer: setTimeout(next, 40) });
    return { turn: { id: turnId, status: "inProgress", items: [] } };
  }

  function handle(id, method, params) {
    switch (method) {
      case "initialize": return { userAgent: `codex_stand_in/${VERSION}` };
      case "account/read": return { account: account(), requiresOpenaiAuth: true };
      case "account/login/start":
        if (params.type === "apiKey") { writeJson("auth.json", { OPENAI_API_KEY: params.apiKey }); return { type: "apiKey" }; }
        return startLogin(id);
      case "account/login/cancel": logins.get(params.loginId)?.close(); logins.delete(params.loginId);
        notify("account/login/completed", { loginId: params.loginId, success: false, error: "Sign-in cancelled" }); return {};
      case "account/logout": fs.rmSync(file("auth.json"), { force: true }); return {};
      case "account/rateLimits/read": return { rateLimits: { primary: window(300), secondary: window(10080) } };
      case "model/list": return { data: MODELS };
      case "thread/start": {
        const thread = crypto.randomUUID();
        record(thread, { type: "thread", cwd: params.cwd ?? process.cwd() });
        return { thread: { id: thread, cwd: params.cwd } };
      }
      case "thread/resume":
        if (!fs.existsSync(sessionFile(params.threadId))) throw { code: -32600, message: `no thread ${params.threadId}` };
        return { thread: { id: params.threadId } };
      case "turn/start":
        if (!account()) throw { code: -32600, message: "Not signed in to Codex" };
        if (!fs.existsSync(sessionFile(params.threadId))) throw { code: -32600, message: `no thread ${params.threadId}` };
        return turn(params.threadId, params);
      case "turn/interrupt": end(params.turnId, "interrupted"); return {};
      default: throw { code: -32601, message: `Method not found: ${method}` };
    }
  }

  require("readline").createInterface({ input: process.stdin }).on("line", (line) => {
    let message;
    try { message = JSON.parse(line); } catch { return send({ id: null, error: { code: -32700, message: "Parse error" } }); }
    if (message.id === undefined || !message.method) return;
    try {
      const result = handle(message.id, message.method, message.params ?? {});
      if (result !== undefined) send({ id: message.id, result });
    } catch (error) {
      send({ id: message.id, error: { code: error.code ?? -32603, message: error.message ?? String(error) } });
    }
  }).on("close", () => process.exit(0));
}
