package app.runtime;

import kotlinx.serialization.KSerializer;

public final class McpServerSerializers {
   /**
    * Returns the one shared serializer instance rather than building one per call.
    */
   public final KSerializer serializer() {
      return BundledAssetsSerializer.INSTANCE;
   }
}
