package app.runtime;

import kotlinx.serialization.KSerializer;

public final class McpServerListSerializers {
   /**
    * Returns the one shared serializer instance rather than building one per call.
    */
   public final KSerializer serializer() {
      return AttestationRequestSerializer.INSTANCE;
   }
}
