#!/usr/bin/env node
// And Code's bundled MCP servers, run by the agents in the local runtime as
// `and-code-mcp and-code-settings` (the app's settings) or `and-code-mcp and-code-browser` (the
// guest browser). It speaks MCP over stdio and hands each tool call to the app through files:
// <bridge>/pending/<id>.json with {op, args, createdAtMs}; the app answers in
// <bridge>/responses/<id>.json with {ok, data} or {ok: false, error}.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const readline = require('readline');

const server = process.argv[2] || 'and-code-settings';
const browser = server === 'and-code-browser';
const bridge = browser
  ? process.env.AND_CODE_BROWSER_BRIDGE || '/workspace/.and-code/browser-bridge'
  : process.env.AND_CODE_SETTINGS_BRIDGE || '/workspace/.and-code/settings-bridge';
const TIMEOUT_MS = 95 * 1000;

const string = { type: 'string' };
const BROWSER_TOOLS = [
  { name: 'browser_open', op: 'open', description: 'Open a URL in the And Code guest browser.', inputSchema: { type: 'object', properties: { url: string }, required: ['url'] } },
  { name: 'browser_back', op: 'back', description: 'Go back one page in the guest browser.', inputSchema: { type: 'object', properties: {} } },
  { name: 'browser_read', op: 'read', description: 'Read the URL, title and visible text of the page in the guest browser.', inputSchema: { type: 'object', properties: {} } },
  { name: 'browser_click', op: 'click', description: 'Click the first element of the page matching a CSS selector.', inputSchema: { type: 'object', properties: { selector: string }, required: ['selector'] } },
  { name: 'browser_type', op: 'type', description: 'Type text into the first input matching a CSS selector.', inputSchema: { type: 'object', properties: { selector: string, text: string }, required: ['selector', 'text'] } },
  { name: 'browser_eval', op: 'eval', description: 'Run JavaScript on the page and return its result.', inputSchema: { type: 'object', properties: { script: string }, required: ['script'] } },
];
const SETTINGS_TOOLS = [
  { name: 'settings_list', op: 'list', description: 'List the And Code app settings with their current values, optionally of one category.', inputSchema: { type: 'object', properties: { category: string } } },
  { name: 'settings_get', op: 'get', description: 'Read one And Code setting.', inputSchema: { type: 'object', properties: { key: string }, required: ['key'] } },
  { name: 'settings_set', op: 'set', description: 'Change one And Code setting; null clears a nullable setting.', inputSchema: { type: 'object', properties: { key: string, value: {} }, required: ['key', 'value'] } },
  { name: 'settings_set_many', op: 'setMany', description: 'Change several And Code settings at once.', inputSchema: { type: 'object', properties: { values: { type: 'object' } }, required: ['values'] } },
  { name: 'settings_reset', op: 'reset', description: 'Put one And Code setting back to its default.', inputSchema: { type: 'object', properties: { key: string }, required: ['key'] } },
  { name: 'settings_update_list', op: 'updateList', description: 'Add items to or remove items from a list setting.', inputSchema: { type: 'object', properties: { key: string, add: { type: 'array', items: string }, remove: { type: 'array', items: string } }, required: ['key'] } },
  { name: 'mcp_list', op: 'mcpList', description: 'List the MCP servers configured for the agents on this device.', inputSchema: { type: 'object', properties: {} } },
  { name: 'mcp_add', op: 'mcpAdd', description: 'Add an MCP server for the agents on this device, by URL or by command.', inputSchema: { type: 'object', properties: { name: string, url: string, command: { type: 'array', items: string }, agents: { type: 'array', items: string } }, required: ['name'] } },
  { name: 'mcp_remove', op: 'mcpRemove', description: 'Remove an MCP server from the agents on this device.', inputSchema: { type: 'object', properties: { name: string, agents: { type: 'array', items: string } }, required: ['name'] } },
];
const TOOLS = browser ? BROWSER_TOOLS : SETTINGS_TOOLS;

function send(message) {
  process.stdout.write(JSON.stringify(message) + '\n');
}

function ask(op, args) {
  return new Promise((resolve) => {
    const id = crypto.randomUUID();
    const pending = path.join(bridge, 'pending');
    const responses = path.join(bridge, 'responses');
    fs.mkdirSync(pending, { recursive: true });
    const file = path.join(pending, id + '.json');
    fs.writeFileSync(file + '.tmp', JSON.stringify({ op, args: args || {}, createdAtMs: Date.now() }));
    fs.renameSync(file + '.tmp', file);
    const answer = path.join(responses, id + '.json');
    const started = Date.now();
    const timer = setInterval(() => {
      let response = null;
      try { response = JSON.parse(fs.readFileSync(answer, 'utf8')); } catch (e) { response = null; }
      if (response === null && Date.now() - started < TIMEOUT_MS) return;
      clearInterval(timer);
      try { fs.unlinkSync(answer); } catch (e) { /* already gone */ }
      resolve(response || { ok: false, error: 'The And Code app did not answer; is it running?' });
    }, 200);
  });
}

async function handle(message) {
  const { id, method, params } = message;
  if (id === undefined) return;
  if (method === 'initialize') {
    send({ jsonrpc: '2.0', id, result: { protocolVersion: (params && params.protocolVersion) || '2024-11-05', capabilities: { tools: {} }, serverInfo: { name: server, version: '1' } } });
  } else if (method === 'tools/list') {
    send({ jsonrpc: '2.0', id, result: { tools: TOOLS.map(({ name, description, inputSchema }) => ({ name, description, inputSchema })) } });
  } else if (method === 'tools/call') {
    const tool = TOOLS.find((candidate) => candidate.name === (params && params.name));
    if (!tool) {
      send({ jsonrpc: '2.0', id, error: { code: -32602, message: 'Unknown tool' } });
      return;
    }
    const response = await ask(tool.op, params.arguments);
    const text = response.ok ? JSON.stringify(response.data === undefined ? {} : response.data, null, 2) : String(response.error || 'failed');
    send({ jsonrpc: '2.0', id, result: { content: [{ type: 'text', text }], isError: !response.ok } });
  } else if (method === 'ping') {
    send({ jsonrpc: '2.0', id, result: {} });
  } else {
    send({ jsonrpc: '2.0', id, error: { code: -32601, message: 'Method not found' } });
  }
}

const input = readline.createInterface({ input: process.stdin });
input.on('line', (line) => {
  let message;
  try { message = JSON.parse(line); } catch (e) { return; }
  handle(message);
});
