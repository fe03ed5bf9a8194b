/*
 * Reads the backend store's config file and turns each named entry into an McpServer. For each
 * entry it reads the serverUrl and command fields and keeps each one only when it is a non-blank
 * primitive. A server is marked remote when a URL is present and local otherwise. A missing config
 * file gives an empty list rather than an error, and servers come out in the map's iteration
 * order.
 */
package app.runtime;

import app.settings3.AppScreens;
import com.dalvaro.andcode.core.api.McpServer;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public final class LoadMcpServersJob extends SuspendLambda implements Function2 {
   public final AntigravityBackend host;

   public LoadMcpServersJob(final AntigravityBackend host, final Continuation completion) {
      super(2, completion);
      this.host = host;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadMcpServersJob(this.host, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadMcpServersJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      AppScreens.throwIfFailed(result);
      File configFile = this.host.store.getConfigFile();
      // Without a config file nothing is read and an empty list is returned.
      if (configFile == null) {
         return EmptyList.INSTANCE;
      } else {
         Map configs = ConfigFileReader.read(configFile);
         // Sized to the entry count, since each entry yields exactly one server.
         ArrayList servers = new ArrayList(configs.size());
         Iterator iterator = configs.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String name = (String)entry.getKey();
            JsonObject config = (JsonObject)entry.getValue();
            JsonElement urlElement = (JsonElement)config.get("serverUrl");
            String content;
            if (urlElement != null) {
               // getJsonPrimitive throws when serverUrl is an object or array, so one malformed
               // entry fails the whole load. getContentOrNull turns a JSON null into null.
               content = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(urlElement));
            } else {
               content = null;
            }

            String url;
            // Blank text counts as absent: {"serverUrl": " ", "command": "npx"} gives a null url,
            // command "npx" and type local.
            if (content != null && !StringsKt.isBlank(content)) {
               url = content;
            } else {
               url = null;
            }

            JsonElement commandElement = (JsonElement)config.get("command");
            if (commandElement != null) {
               // The command field goes through the same primitive and blank checks as serverUrl.
               content = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(commandElement));
            } else {
               content = null;
            }

            String command;
            if (content != null && !StringsKt.isBlank(content)) {
               command = content;
            } else {
               command = null;
            }

            // a server with a URL is remote, otherwise it runs locally
            String type;
            // An entry with both fields set is still remote, and its command is kept on the server
            // as well.
            if (url != null) {
               type = "remote";
            } else {
               type = "local";
            }

            // Only name, type, command and url come from the entry; the second argument and both
            // Boolean flags are passed as null.
            McpServer server = new McpServer(name, (String)null, type, command, url, (Boolean)null, (Boolean)null, 98, (DefaultConstructorMarker)null);
            servers.add(server);
         }

         return servers;
      }
   }
}
