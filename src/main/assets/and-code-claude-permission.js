#!/usr/bin/env node
// And Code's PreToolUse hook for Claude Code: hands a tool call that needs the user's consent
// (or an AskUserQuestion) to the app as <bridge>/requests/<id>.json and waits for the app's
// <bridge>/responses/<id>.json. Read-only tools and calls matching a standing rule pass at once.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const bridge = process.env.AND_CODE_BRIDGE_DIR || '/root/.and-code/claude-permission';
const mode = process.env.AND_CODE_PERMISSION_MODE || 'default';
const androidSessionId = process.env.AND_CODE_SESSION_ID || '';
const READ_ONLY = ['Read', 'Glob', 'Grep', 'LS', 'NotebookRead', 'TodoWrite', 'Task', 'WebSearch', 'BashOutput'];
const EDITS = ['Edit', 'MultiEdit', 'Write', 'NotebookEdit'];
const TIMEOUT_MS = 10 * 60 * 1000;

function decide(decision, reason, updatedInput) {
  const output = { hookSpecificOutput: { hookEventName: 'PreToolUse', permissionDecision: decision, permissionDecisionReason: reason || '' } };
  if (updatedInput) output.hookSpecificOutput.updatedInput = updatedInput;
  process.stdout.write(JSON.stringify(output));
  process.exit(0);
}

function rules() {
  try {
    return JSON.parse(fs.readFileSync(path.join(bridge, 'always-rules.json'), 'utf8')).rules || [];
  } catch (e) {
    return [];
  }
}

function matches(rule, tool, input) {
  if (rule.toolName !== tool) return false;
  if (!rule.commandPrefix) return true;
  const command = String(input.command || '').trim();
  return command === rule.commandPrefix || command.startsWith(rule.commandPrefix + ' ');
}

function label(tool, input) {
  if (tool === 'Bash') return 'Bash: ' + String(input.command || '');
  const target = input.file_path || input.notebook_path || input.url || input.pattern || '';
  return target ? tool + ': ' + target : tool;
}

function main(text) {
  let hook = {};
  try { hook = JSON.parse(text); } catch (e) { hook = {}; }
  const tool = hook.tool_name || '';
  const input = hook.tool_input || {};
  const question = tool === 'AskUserQuestion';
  if (!question) {
    if (READ_ONLY.includes(tool) || mode === 'bypassPermissions') process.exit(0);
    if (mode === 'acceptEdits' && EDITS.includes(tool)) decide('allow', 'Edits are accepted in this session');
    if (rules().some((rule) => matches(rule, tool, input))) decide('allow', 'Allowed by a standing rule');
  }
  const requestId = crypto.randomUUID();
  const requests = path.join(bridge, 'requests');
  const responses = path.join(bridge, 'responses');
  fs.mkdirSync(requests, { recursive: true });
  fs.mkdirSync(responses, { recursive: true });
  const request = {
    v: 1,
    kind: question ? 'question' : 'permission',
    requestId,
    androidSessionId,
    claudeSessionId: hook.session_id || null,
    toolName: tool,
    toolInput: input,
    permissionLabel: label(tool, input),
    createdAtMs: Date.now(),
  };
  const requestFile = path.join(requests, requestId + '.json');
  fs.writeFileSync(requestFile + '.tmp', JSON.stringify(request));
  fs.renameSync(requestFile + '.tmp', requestFile);
  const responseFile = path.join(responses, requestId + '.json');
  const started = Date.now();
  const timer = setInterval(() => {
    let response = null;
    try { response = JSON.parse(fs.readFileSync(responseFile, 'utf8')); } catch (e) { response = null; }
    if (response === null && Date.now() - started < TIMEOUT_MS) return;
    clearInterval(timer);
    for (const file of [requestFile, responseFile]) { try { fs.unlinkSync(file); } catch (e) { /* already gone */ } }
    if (response === null) decide('deny', 'And Code did not answer');
    decide(response.decision === 'allow' ? 'allow' : 'deny', response.message || '', response.updatedInput || undefined);
  }, 250);
}

let text = '';
process.stdin.setEncoding('utf8');
process.stdin.on('data', (chunk) => { text += chunk; });
process.stdin.on('end', () => main(text));
