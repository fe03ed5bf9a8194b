#!/usr/bin/env node
// Stands in for the Claude Code CLI (`claude`, npm @anthropic-ai/claude-code), whose sign-in and
// model service can't be had here; the root filesystem's npm stand-in installs it into the runtime.
// It answers from its input in the CLI's shapes:
// - `-p --output-format stream-json ... [--model M] [--resume ID] -- PROMPT`: the stream-json lines
//   (system init with the skills and slash commands of ~/.claude and the folder's .claude, a partial
//   text delta, the assistant message, the subscription's use of the last five hours and week counted
//   from the prompts it kept, the result). The reply restates the prompt with its word count and, on a
//   resumed session, the number of the prompt in it; sessions are kept as Claude keeps them, in
//   ~/.claude/projects/<folder>/<id>.jsonl. A prompt line `run: <command>` makes it call the Bash tool,
//   `ask: <question>` AskUserQuestion (as the model stand-in's lines do): the tool use, then, once the
//   PreToolUse hooks of ~/.claude/settings.json decided, the tool's result (the command's output in the
//   chat's folder, the answer the hook returns, or the denial and its reason) and a reply reporting it.
// - `--print ... -- PROMPT` in text: the reply alone; asked for "a title of at most N words" (as the
//   app's chat titles are), the first N words of the prompt's last paragraph.
// - `auth login` prints the sign-in page and reads the code it shows (the page's `state`); the right
//   code signs in the account of this machine's user in ~/.claude.json. `auth logout` signs out.
// - `mcp add|list|remove|logout`: the servers of ~/.claude.json (user scope, or the folder's project);
//   `list` checks each as the CLI does (an http server answers, a command exists).
// - anything else: its version.
"use strict";
const fs = require("fs");
const path = require("path");
const os = require("os");
const crypto = require("crypto");
const { execSync, spawnSync } = require("child_process");

const VERSION = "2.0.1";
const home = os.homedir();
const configFile = path.join(home, ".claude.json");
const readJson = (file, fallback) => { try { return JSON.parse(fs.readFileSync(file, "utf8")); } catch { return fallback; } };
const writeJson = (file, value) => { fs.mkdirSync(path.dirname(file), { recursive: true }); fs.writeFileSync(file, JSON.stringify(value, null, 2)); };
const out = (line) => process.stdout.write((typeof line === "string" ? line : JSON.stringify(line)) + "\n");

// Options that take every value up to the next option, as the CLI's variadic options do.
const VARIADIC = new Set(["--tools", "--allowedTools", "--allowed-tools", "--disallowedTools", "--disallowed-tools", "--add-dir"]);
const VALUED = new Set(["--output-format", "--input-format", "--permission-mode", "--model", "--effort", "--resume", "-r",
  "--append-system-prompt", "--system-prompt", "--session-id", "--scope", "-s", "--transport", "-t", "--max-turns"]);

function parse(args) {
  const options = {}; const rest = [];
  for (let i = 0; i < args.length; i++) {
    const a = args[i];
    if (a === "--") { rest.push(...args.slice(i + 1)); break; }
    if (VARIADIC.has(a)) { options[a] = []; while (i + 1 < args.length && !args[i + 1].startsWith("-")) options[a].push(args[++i]); }
    else if (VALUED.has(a)) options[a] = args[++i];
    else if (a.startsWith("-")) options[a] = true;
    else rest.push(a);
  }
  return { options, rest };
}

// Skills are folders with a SKILL.md; commands are .md files, named by their folders (git/commit.md is git:commit).
function skills() {
  return [path.join(home, ".claude/skills"), path.resolve(".claude/skills")].flatMap((dir) =>
    (fs.existsSync(dir) ? fs.readdirSync(dir) : []).filter((name) => fs.existsSync(path.join(dir, name, "SKILL.md"))));
}
function commands(dir, prefix = "") {
  if (!fs.existsSync(dir)) return [];
  return fs.readdirSync(dir, { withFileTypes: true }).flatMap((entry) => entry.isDirectory()
    ? commands(path.join(dir, entry.name), prefix + entry.name + ":")
    : entry.name.endsWith(".md") ? [prefix + entry.name.slice(0, -3)] : []);
}

// The tool a prompt line `run: <command>` or `ask: <question>` calls, with its input; null without such a line.
function toolCall(prompt) {
  for (const [prefix, name] of [["run:", "Bash"], ["ask:", "AskUserQuestion"]]) {
    const line = prompt.split("\n").find((l) => l.trim().toLowerCase().startsWith(prefix));
    if (!line) continue;
    const value = line.trim().slice(prefix.length).trim();
    const input = name === "Bash" ? { command: value, description: `Runs ${value.split(/\s+/)[0]}` }
      : { questions: [{ question: value, header: value.split(/\s+/).slice(0, 2).join(" ").slice(0, 12), multiSelect: false,
        options: [{ label: "Yes", description: "Answer yes" }, { label: "No", description: "Answer no" }] }] };
    return { id: "toolu_" + crypto.randomBytes(8).toString("hex"), name, input };
  }
  return null;
}

// Runs the PreToolUse hooks of ~/.claude/settings.json whose matcher takes the tool, each with the call on its
// stdin: one that denies stops the call, one that allows lets it run with the input it returns. With no
// decision, a run that may not ask (-p) is denied unless its permission mode bypasses permissions.
function preToolUse(session, mode, tool) {
  const groups = readJson(path.join(home, ".claude/settings.json"), {}).hooks?.PreToolUse ?? [];
  const input = JSON.stringify({ session_id: session, cwd: process.cwd(), permission_mode: mode, hook_event_name: "PreToolUse",
    tool_name: tool.name, tool_input: tool.input });
  let allowed = null;
  for (const group of groups.filter((g) => !g.matcher || g.matcher === "*" || new RegExp(`^(${g.matcher})$`).test(tool.name))) {
    for (const hook of (group.hooks ?? []).filter((h) => h.type === "command")) {
      const ran = spawnSync("/bin/sh", ["-c", hook.command], { input, encoding: "utf8", timeout: (hook.timeout ?? 60) * 1000 });
      const decided = readJsonText(ran.stdout).hookSpecificOutput ?? {};
      if (decided.permissionDecision === "deny") return { allow: false, reason: decided.permissionDecisionReason };
      if (decided.permissionDecision === "allow") allowed ??= { allow: true, input: decided.updatedInput ?? tool.input };
    }
  }
  return allowed ?? (mode === "bypassPermissions" ? { allow: true, input: tool.input }
    : { allow: false, reason: `Claude requested permissions to use ${tool.name}, but you haven't granted it yet.` });
}
const readJsonText = (text) => { try { return JSON.parse(text); } catch { return {}; } };

// What the tool returns: the command's output (run in the chat's folder), the answers, or the denial.
function toolResult(tool, verdict) {
  if (!verdict.allow) return { content: `Permission to use ${tool.name} was denied. ${verdict.reason || ""}`.trim(), is_error: true };
  if (tool.name === "AskUserQuestion") {
    const answers = Object.entries(verdict.input.answers ?? {}).map(([question, answer]) => `"${question}"="${answer}"`).join(", ");
    return { content: `User has answered your questions: ${answers}. You can now continue with the user's answers in mind.`, is_error: false };
  }
  const ran = spawnSync("/bin/sh", ["-c", verdict.input.command], { encoding: "utf8", timeout: 120e3 });
  const output = ((ran.stdout ?? "") + (ran.stderr ?? "")).trim();
  return ran.status === 0 ? { content: output, is_error: false } : { content: `Error: Exit code ${ran.status}\n${output}`.trim(), is_error: true };
}

function run(options, prompt) {
  const sessionsDir = path.join(home, ".claude/projects", process.cwd().replace(/[^A-Za-z0-9]/g, "-"));
  const resumed = options["--resume"] || options["-r"];
  const session = resumed || crypto.randomUUID();
  const file = path.join(sessionsDir, session + ".jsonl");
  if (resumed && !fs.existsSync(file)) { process.stderr.write(`No conversation found with session ID: ${resumed}\n`); process.exit(1); }
  const history = resumed ? fs.readFileSync(file, "utf8").split("\n").filter(Boolean).map((l) => JSON.parse(l)) : [];
  const model = options["--model"] || "claude-sonnet-4-5";
  const turn = history.filter((e) => e.type === "user").length + 1;
  const words = prompt.trim() ? prompt.trim().split(/\s+/).length : 0;
  let reply = `You said: "${prompt.trim()}" (${words} word${words === 1 ? "" : "s"})` + (resumed ? `, prompt ${turn} of this session.` : ".");
  const stream = options["--output-format"] === "stream-json";
  const mode = options["--permission-mode"] || "default";
  // An assistant message: its start and text as partial messages when asked for, then the whole message.
  const say = (content) => {
    const id = "msg_" + crypto.randomBytes(8).toString("hex");
    if (stream && options["--include-partial-messages"]) {
      out({ type: "stream_event", session_id: session, event: { type: "message_start", message: { id, role: "assistant", model, content: [] } } });
      content.filter((block) => block.type === "text").forEach((block, index) =>
        out({ type: "stream_event", session_id: session, event: { type: "content_block_delta", index, delta: { type: "text_delta", text: block.text } } }));
    }
    if (stream) out({ type: "assistant", session_id: session, message: { id, type: "message", role: "assistant", model, content } });
    return id;
  };
  if (stream) out({ type: "system", subtype: "init", cwd: process.cwd(), session_id: session, model, permissionMode: mode,
    tools: [], mcp_servers: [], slash_commands: [...commands(path.join(home, ".claude/commands")), ...commands(path.resolve(".claude/commands"))],
    skills: skills(), claude_code_version: VERSION });
  const tool = toolCall(prompt);
  if (tool) {
    say([{ type: "tool_use", id: tool.id, name: tool.name, input: tool.input }]);
    const result = toolResult(tool, preToolUse(session, mode, tool));
    if (stream) out({ type: "user", session_id: session, message: { role: "user", content: [{ type: "tool_result", tool_use_id: tool.id, ...result }] } });
    const first = result.content.split("\n").find((l) => l.trim()) ?? "";
    reply = `The tool returned ${result.content.length} characters${first ? `, starting with: ${first.trim()}` : "."}`;
  }
  const id = say([{ type: "text", text: reply }]);
  fs.mkdirSync(sessionsDir, { recursive: true });
  const timestamp = new Date().toISOString();
  fs.appendFileSync(file, JSON.stringify({ type: "user", sessionId: session, timestamp, message: { role: "user", content: prompt } }) + "\n" +
    JSON.stringify({ type: "assistant", sessionId: session, timestamp, message: { id, role: "assistant", model, content: [{ type: "text", text: reply }] } }) + "\n");
  if (!stream) return out(reply);
  // The subscription's use: the prompts of the last five hours (10 allowed) and week (50 allowed), from the sessions kept.
  const projects = path.join(home, ".claude/projects");
  const times = fs.readdirSync(projects).flatMap((dir) => fs.readdirSync(path.join(projects, dir)).flatMap((f) =>
    fs.readFileSync(path.join(projects, dir, f), "utf8").split("\n").filter(Boolean).map((l) => JSON.parse(l)).filter((e) => e.type === "user").map((e) => Date.parse(e.timestamp))));
  for (const [type, hours, allowed] of [["five_hour", 5, 10], ["seven_day", 168, 50]]) {
    const used = times.filter((t) => t > Date.now() - hours * 3600e3).length;
    out({ type: "rate_limit_event", session_id: session, rate_limit_info: { rateLimitType: type, usedPercent: Math.min(100, Math.round(100 * used / allowed)),
      resetsAt: Math.floor(Date.now() / 1000) + hours * 3600 } });
  }
  out({ type: "result", subtype: "success", is_error: false, num_turns: tool ? 2 : 1, result: reply, session_id: session });
}

function login() {
  const state = crypto.randomBytes(6).toString("hex");
  out(`Visit https://claude.ai/oauth/authorize?code=true&state=${state} to sign in`);
  process.stdout.write("Paste code here if prompted > ");
  let input = "";
  process.stdin.on("data", (d) => {
    input += d;
    if (!/[\r\n]/.test(input)) return;
    if (input.trim() !== state) { out("\nOAuth error: Invalid code"); process.exit(1); }
    const config = readJson(configFile, {});
    config.oauthAccount = { emailAddress: `${os.userInfo().username}@${os.hostname()}`, accountUuid: crypto.randomUUID() };
    writeJson(configFile, config);
    out("\nLogin successful.");
    process.exit(0);
  });
}

function mcp([command, ...args]) {
  const { options, rest } = parse(args);
  const config = readJson(configFile, {});
  const user = options["--scope"] === "user" || options["-s"] === "user";
  const project = ((config.projects ??= {})[process.cwd()] ??= {});
  const scopes = [["user", config], ["local", project]];
  if (command === "add") {
    const [name, target, ...more] = rest;
    const http = (options["--transport"] || options["-t"]) === "http";
    const server = http ? { type: "http", url: target } : { type: "stdio", command: target, args: more };
    ((user ? config : project).mcpServers ??= {})[name] = server;
    writeJson(configFile, config);
    return out(`Added ${http ? "HTTP" : "stdio"} MCP server ${name} with ${http ? "URL" : "command"}: ${[target, ...more].join(" ")} to ${user ? "user" : "local"} config`);
  }
  if (command === "remove") {
    const scope = scopes.find(([, holder]) => holder.mcpServers?.[rest[0]]);
    if (!scope) { out(`No MCP server found with name: ${rest[0]}`); process.exit(1); }
    delete scope[1].mcpServers[rest[0]];
    writeJson(configFile, config);
    return out(`Removed MCP server "${rest[0]}" from ${scope[0]} config`);
  }
  if (command === "logout") return out(`Cleared the stored authentication of ${rest[0]}`);
  if (command !== "list") { out(`error: unknown command '${command}'`); process.exit(1); }
  out("Checking MCP server health...\n");
  for (const [, holder] of scopes) {
    for (const [name, server] of Object.entries(holder.mcpServers ?? {})) {
      let ok;
      if (server.url) { try { execSync(`curl -s -m 3 -o /dev/null ${JSON.stringify(server.url)}`); ok = true; } catch { ok = false; } }
      else { try { execSync(`command -v ${JSON.stringify(server.command)}`, { shell: "/bin/sh", stdio: "ignore" }); ok = true; } catch { ok = false; } }
      const target = server.url ? `${server.url} (HTTP)` : [server.command, ...(server.args ?? [])].join(" ");
      out(`${name}: ${target} - ${ok ? "✓ Connected" : "✗ Failed to connect"}`);
    }
  }
}

const args = process.argv.slice(2);
const { options, rest } = parse(args);
if (args[0] === "auth" && args[1] === "login") login();
else if (args[0] === "auth" && args[1] === "logout") { const c = readJson(configFile, {}); delete c.oauthAccount; writeJson(configFile, c); out("Successfully logged out from your Anthropic account."); }
else if (args[0] === "mcp") mcp(args.slice(1));
else if (options["-p"] || options["--print"]) {
  const prompt = rest.join(" ");
  if (!prompt.trim()) { process.stderr.write("Error: Input must be provided either through stdin or as a prompt argument when using --print\n"); process.exit(1); }
  const title = /title of at most (\d+) words/.exec(prompt);
  if (title && options["--output-format"] !== "stream-json") out(prompt.trim().split(/\n\s*\n/).pop().split(/\s+/).slice(0, +title[1]).join(" "));
  else run(options, prompt);
}
else out(`${VERSION} (Claude Code)`);
