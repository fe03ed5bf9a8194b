/*
 * Builds a ProviderCatalog from the models reported by the backend store, always with one provider
 * under one fixed id. With no models the provider's only model has the id "default". Otherwise
 * each model's qualified id maps to an OpenCodeModel, and the first listed model becomes the
 * default. Either way the catalog holds the provider list, a map from that provider id to its
 * default model id, and a one-element list of the same id.
 */
package app.runtime;

import com.dalvaro.andcode.core.api.OpenCodeModel;
import com.dalvaro.andcode.core.api.OpenCodeProvider;
import com.dalvaro.andcode.core.api.ProviderCatalog;

import app.settings3.AppScreens;
import app.settings3.UiHelpers;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineScope;

public final class ProviderCatalogBuilder extends SuspendLambda implements Function2 {
   public final AntigravityBackend host;

   public ProviderCatalogBuilder(final AntigravityBackend host, final Continuation completion) {
      super(2, completion);
      this.host = host;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ProviderCatalogBuilder(this.host, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ProviderCatalogBuilder) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      AppScreens.throwIfFailed(result);
      Set statuses = FetchStatus.CONNECTED;
      List models = this.host.store.getModels();
      ProviderCatalog catalog;
      if (models.isEmpty()) {
         // no models reported: expose a single account-default model
         ProviderCatalog.Companion catalogCompanion = ProviderCatalog.Companion;
         OpenCodeProvider.Companion providerCompanion = OpenCodeProvider.Companion;
         OpenCodeModel.Companion modelCompanion = OpenCodeModel.Companion;
         // The fallback model uses the id "default", the same id the defaults map below points to,
         // so the default always exists in the provider's map.
         OpenCodeModel defaultModel = new OpenCodeModel("default", "antigravity", "Account default", (String)null, (String)null, (String)null, (String)null, (Integer)null, false, (String)null, (String)null, 2040, (DefaultConstructorMarker)null);
         List providers = UiHelpers.singletonListOf(new OpenCodeProvider("antigravity", "Antigravity", MapsKt.mapOf(new Pair("default", defaultModel))));
         // The provider id string appears in the provider, the defaults map and the trailing list,
         // and all three must match.
         catalog = new ProviderCatalog(providers, MapsKt.mapOf(new Pair("antigravity", "default")), UiHelpers.singletonListOf("antigravity"));
      } else {
         // models is a List, so collectionSizeOrDefault returns its size and the fallback of 10 is
         // not used. The capacity is then never below 16.
         int capacity = CollectionsKt.collectionSizeOrDefault(models, 10);
         capacity = MapsKt.mapCapacity(capacity);
         if (capacity < 16) {
            capacity = 16;
         }

         // LinkedHashMap keeps models in reported order. A later model with the same qualified id
         // replaces the earlier value but keeps the earlier position.
         Map modelsById = (Map)(new LinkedHashMap(capacity));
         Iterator iterator = models.iterator();

         while(iterator.hasNext()) {
            ModelEntry entry = (ModelEntry)iterator.next();
            // The same qualifiedId is used as the map key and for the default, so the default id
            // is always a key in the map.
            String id = entry.qualifiedId();
            OpenCodeModel.Companion modelCompanion = OpenCodeModel.Companion;
            String label = entry.label;
            String displayName = label;
            // A model with no label is displayed under its qualified id.
            if (label == null) {
               displayName = id;
            }

            OpenCodeModel model = new OpenCodeModel(id, "antigravity", displayName, (String)null, (String)null, (String)null, (String)null, (Integer)null, false, (String)null, (String)null, 2040, (DefaultConstructorMarker)null);
            modelsById.put(id, model);
         }

         ProviderCatalog.Companion catalogCompanion = ProviderCatalog.Companion;
         List providers = UiHelpers.singletonListOf(new OpenCodeProvider("antigravity", "Antigravity", modelsById));
         // the first reported model is the default
         String defaultId = ((ModelEntry)CollectionsKt.first(models)).qualifiedId();
         Map defaults = MapsKt.mapOf(new Pair("antigravity", defaultId));
         catalog = new ProviderCatalog(providers, defaults, UiHelpers.singletonListOf("antigravity"));
      }

      return catalog;
   }
}
