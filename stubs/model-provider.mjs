// Stand-in model provider: the smallest OpenAI-compatible chat-completions endpoint (streaming and
// not), for the OpenCode server in stubs/opencode-server.sh, which cannot reach a real model here.
// Its reply is computed from the prompt: the last user message restated with its word count. A line
// `run: <command>` in that message asks for the `bash` tool, `ask: <question>` for the `question` tool,
// `tool: <name> <JSON arguments>` for any tool the request offers under that name (an MCP server's
// tool as OpenCode names it, e.g. `and-code-settings_settings_set`), with those arguments as given;
// once a tool result comes back, the reply reports what the tool returned.
// usage: node stubs/model-provider.mjs [port]   (default 4097; prints the port it listens on)
import http from "node:http";

const port = Number(process.argv[2] ?? process.env.STANDIN_PORT ?? 4097);

const text = (content) =>
  typeof content === "string" ? content
    : Array.isArray(content) ? content.map((p) => (typeof p === "string" ? p : p.text ?? "")).join("") : "";

// Fills a tool's arguments from its JSON schema: the value given for the main field, and a short
// description or header for the other required strings.
function argsFor(tool, value) {
  const schema = tool.function.parameters ?? {};
  const props = schema.properties ?? {};
  if (tool.function.name === "question") {
    const item = props.questions?.items?.properties ?? {};
    const q = { question: value };
    if (item.header) q.header = value.split(/\s+/).slice(0, 3).join(" ").slice(0, 30);
    if (item.options) q.options = [{ label: "Yes", description: "Answer yes" }, { label: "No", description: "Answer no" }];
    return { questions: [q] };
  }
  const args = {};
  for (const name of schema.required ?? Object.keys(props).slice(0, 1)) {
    const type = props[name]?.type;
    if (name === "command") args[name] = value;
    else if (type === "string") args[name] = `Runs ${value.split(/\s+/)[0]}`;
    else if (type === "number" || type === "integer") args[name] = 60000;
    else if (type === "boolean") args[name] = false;
  }
  return args;
}

function answer(body) {
  const messages = body.messages ?? [];
  const last = messages[messages.length - 1] ?? {};
  if (last.role === "tool") {
    const output = text(last.content);
    const first = output.split("\n").find((l) => l.trim()) ?? "";
    return { content: `The tool returned ${output.length} characters${first ? `, starting with: ${first.trim()}` : "."}` };
  }
  const user = [...messages].reverse().find((m) => m.role === "user");
  const said = text(user?.content).trim();
  const tools = body.tools ?? [];
  const call = said.split("\n").map((l) => /^tool:\s*(\S+)\s*(.*)$/i.exec(l.trim())).find(Boolean);
  if (call && tools.some((t) => t.function?.name === call[1])) {
    return { tool: { id: `call_${Date.now()}`, name: call[1], arguments: call[2].trim() || "{}" } };
  }
  for (const [prefix, name] of [["run:", "bash"], ["ask:", "question"]]) {
    const line = said.split("\n").find((l) => l.trim().toLowerCase().startsWith(prefix));
    const tool = tools.find((t) => t.function?.name === name);
    if (line && tool) {
      const value = line.trim().slice(prefix.length).trim();
      return { tool: { id: `call_${Date.now()}`, name, arguments: JSON.stringify(argsFor(tool, value)) } };
    }
  }
  const words = said ? said.split(/\s+/).length : 0;
  return { content: `You said: "${said}" (${words} word${words === 1 ? "" : "s"}).` };
}

function chunk(id, model, delta, finish) {
  return { id, object: "chat.completion.chunk", created: Math.floor(Date.now() / 1000), model,
    choices: [{ index: 0, delta, finish_reason: finish }] };
}

const server = http.createServer((req, res) => {
  if (req.method === "GET" && req.url.endsWith("/models")) {
    res.writeHead(200, { "content-type": "application/json" });
    return res.end(JSON.stringify({ object: "list", data: [{ id: "echo", object: "model", owned_by: "stand-in" }] }));
  }
  if (req.method !== "POST" || !req.url.endsWith("/chat/completions")) {
    res.writeHead(404, { "content-type": "application/json" });
    return res.end(JSON.stringify({ error: { message: `no route ${req.method} ${req.url}` } }));
  }
  let raw = "";
  req.on("data", (d) => (raw += d));
  req.on("end", () => {
    const body = JSON.parse(raw || "{}");
    const id = `chatcmpl-${Date.now()}`;
    const model = body.model ?? "echo";
    const reply = answer(body);
    const usage = { prompt_tokens: raw.length >> 2, completion_tokens: (reply.content ?? "").length >> 2 };
    usage.total_tokens = usage.prompt_tokens + usage.completion_tokens;
    const toolCalls = reply.tool && [{ index: 0, id: reply.tool.id, type: "function",
      function: { name: reply.tool.name, arguments: reply.tool.arguments } }];
    if (!body.stream) {
      res.writeHead(200, { "content-type": "application/json" });
      return res.end(JSON.stringify({ id, object: "chat.completion", created: Math.floor(Date.now() / 1000), model, usage,
        choices: [{ index: 0, finish_reason: toolCalls ? "tool_calls" : "stop",
          message: { role: "assistant", content: reply.content ?? null, ...(toolCalls && { tool_calls: toolCalls }) } }] }));
    }
    res.writeHead(200, { "content-type": "text/event-stream", "cache-control": "no-cache" });
    const send = (o) => res.write(`data: ${JSON.stringify(o)}\n\n`);
    send(chunk(id, model, { role: "assistant" }, null));
    if (toolCalls) send(chunk(id, model, { tool_calls: toolCalls }, null));
    else for (const piece of reply.content.match(/\S+\s*/g) ?? []) send(chunk(id, model, { content: piece }, null));
    send({ ...chunk(id, model, {}, toolCalls ? "tool_calls" : "stop"), usage });
    res.end("data: [DONE]\n\n");
  });
});

server.listen(port, "127.0.0.1", () => console.log(`stand-in model provider on http://127.0.0.1:${server.address().port}/v1`));
