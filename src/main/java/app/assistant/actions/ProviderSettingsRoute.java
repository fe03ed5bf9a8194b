/*
 * Supplies the body of two navigation destinations backed by one ProviderAuthViewModel2; the kind
 * fixed at construction chooses the provider settings screen or the GitHub settings screen. Each
 * branch collects the view model's state as Compose State, builds remembered callbacks that
 * forward user actions to view-model methods, and passes the state and callbacks to a screen
 * function. Only the provider branch also launches ProviderRefreshLambda when it enters
 * composition. Callbacks sit in keyed replace groups and are rebuilt only on the first pass or
 * when an instance they capture changes, so recompositions hand the screens the same objects.
 */
package app.assistant.actions;

import androidx.navigation.NavHostController; import androidx.navigation.NavBackStackEntry; import androidx.compose.animation.AnimatedContentScope;

import androidx.compose.runtime.Composer; import androidx.compose.runtime.EffectsKt; import androidx.compose.runtime.SnapshotStateKt; import kotlin.coroutines.EmptyCoroutineContext;

import androidx.compose.runtime.State; import kotlin.Unit; import kotlin.jvm.functions.Function0; import kotlin.jvm.functions.Function1; import kotlin.jvm.functions.Function2; import kotlin.jvm.functions.Function4;

import android.content.Context;

import app.settings3.Comparisons;

import app.settings3.SettingsUiState;

import app.settings3.ProviderAuthViewModel2;

import app.settings3.FileNodeMapper;


import app.navigation.NavigateRouteAction;

import app.opencode.util.CodecHelpers;


public final class ProviderSettingsRoute implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
  /**
   * 0 picks the provider screen. Every other value, negative ones included, picks the GitHub
   * screen.
   */
  public final int kind;
  public final NavHostController appStore;
  public final ProviderAuthViewModel2 providerViewModel;
  /**
   * Used only by the OpenUrlAction callbacks. Both branches watch it for instance changes.
   */
  public final Context context;

  /**
   * The parameter order is view model, context, controller, kind, which differs from the field
   * order, so callers must follow the constructor.
   */
  public ProviderSettingsRoute(ProviderAuthViewModel2 providerAuthViewModel2, Context context, NavHostController appStore, int kind) {
    this.kind=kind;
    this.appStore = appStore;
    this.providerViewModel = providerAuthViewModel2;
    this.context = context;
  }

  // kind 0 shows the provider settings, any other kind the GitHub settings
  @Override
  public final Unit invoke(AnimatedContentScope scope, NavBackStackEntry next, Composer composer, Integer flags) {
        // The suffixes do not match the kinds: kind 0 calls invoke1 and the rest call invoke0.
        switch (kind){
            case 0:
                return invoke1(scope, next, composer, flags);
            default:
                return invoke0(scope, next, composer, flags);
        }
    }

  /**
   * Works in a fixed order. It subscribes to state, launches the refresh effect, reads the current
   * state, and then builds twenty-one remembered callbacks. Those callbacks go, in this exact
   * order, to FileNodeMapper.providerSettingsScreen after the state.
   */
  public final Unit invoke1(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    ProviderAuthViewModel2 viewModel = this.providerViewModel;
    // Collection runs in the composition's own context, because the extra context is
    // EmptyCoroutineContext. Reading the returned State's value later in this method makes the
    // destination recompose on each new emission.
    State stateFlow = SnapshotStateKt.collectAsState(viewModel.getState(), EmptyCoroutineContext.INSTANCE, composer, 0, 0);
    // This one Unit is both the LaunchedEffect key and the return value. With a constant key the
    // refresh starts each time the destination enters composition, and recomposition does not
    // restart it.
    Unit unit = Unit.INSTANCE;
    // Every block below follows one pattern. It opens with its own composer.Z key and reads the
    // stored object with composer.O. It rebuilds the object only when composer.i returns true or
    // the read value is R.m_2.a, stores the new object with composer.j0, and closes with
    // composer.endReplaceGroup(). Otherwise the object from the previous pass is reused.
    composer.startReplaceGroup(1553605243);
    boolean refreshChanged = composer.changedInstance(viewModel);
    Object refreshEffect = composer.rememberedValue();
    Object empty = Composer.Companion.getEmpty();
    // The effect block is rebuilt when the view model instance changes. LaunchedEffect restarts
    // only when its key changes, though, so with the Unit key a rebuilt block starts no new
    // refresh while the destination stays composed.
    if (refreshChanged || refreshEffect == empty) {
      refreshEffect = new ProviderRefreshLambda(viewModel, null);
      composer.updateRememberedValue(refreshEffect);
    }
    // LaunchedEffect takes a suspend block with a CoroutineScope receiver, which on the JVM is a
    // Function2 of scope and continuation; ProviderRefreshLambda implements that interface.
    Function2 onRefresh = (Function2) refreshEffect;
    composer.endReplaceGroup();
    EffectsKt.LaunchedEffect(unit, onRefresh, composer, 0);
    // The state is read after the effect is launched and before any callback is built. The screen
    // receives this snapshot, and a later emission runs the whole method again.
    SettingsUiState settingsUiState = (SettingsUiState) stateFlow.getValue();

    // Each group key is a distinct constant. The composer pairs a stored callback with the key it
    // finds at that position, so a changed or repeated key makes it treat the slot as new and
    // rebuild the callback.
    composer.startReplaceGroup(1553609843);
    // Each block copies the field into a local that the lambda captures. The stored callback keeps
    // calling the instance it was built with until changedInstance reports a new one.
    ProviderAuthViewModel2 openViewModel = this.providerViewModel;
    boolean openChanged = composer.changedInstance(openViewModel);
    Object openReference = composer.rememberedValue();
    if (openChanged || openReference == empty) {
      // The first argument equals the bound method's parameter count: 1 for
      // openProviderAuth(String), 2 for updateProviderAuthInput(String,String), 0 for
      // submitProviderAuth(). The cast follows the count: Function1, Function2 or Function0. The two
      // strings give the method's name and JVM signature on ProviderAuthViewModel2.
      Object openAction = (Function1<String, Unit>) a -> { openViewModel.openProviderAuth(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(openAction);
      openReference = openAction;
    }
    composer.endReplaceGroup();
    Function1 onOpenProviderAuth = (Function1) openReference;

    composer.startReplaceGroup(1553612347);
    ProviderAuthViewModel2 selectViewModel = this.providerViewModel;
    boolean selectChanged = composer.changedInstance(selectViewModel);
    Object selectReference = composer.rememberedValue();
    if (selectChanged || selectReference == empty) {
      // This is the only callback whose argument is an Integer. The screen must call it with an
      // Integer, or the cast to the lambda's parameter type fails at the moment of the call.
      selectReference = (Function1<Integer, Unit>) a -> { selectViewModel.selectProviderAuthMethod(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(selectReference);
    }
    composer.endReplaceGroup();
    Function1 onSelectAuthMethod = (Function1) selectReference;

    composer.startReplaceGroup(1553614874);
    ProviderAuthViewModel2 inputViewModel = this.providerViewModel;
    boolean inputChanged = composer.changedInstance(inputViewModel);
    Object inputReference = composer.rememberedValue();
    if (inputChanged || inputReference == empty) {
      // This is the only callback here that takes two strings. For that reason it is built as a
      // BridgeDispatch with arity 2 and cast to Function2.
      inputReference = (Function2<String, String, Unit>) (a, b) -> { inputViewModel.updateProviderAuthInput(a, b); return Unit.INSTANCE; };
      composer.updateRememberedValue(inputReference);
    }
    composer.endReplaceGroup();
    Function2 onUpdateAuthInput = (Function2) inputReference;

    composer.startReplaceGroup(1553617271);
    ProviderAuthViewModel2 apiKeyViewModel = this.providerViewModel;
    boolean apiKeyChanged = composer.changedInstance(apiKeyViewModel);
    Object apiKeyReference = composer.rememberedValue();
    if (apiKeyChanged || apiKeyReference == empty) {
      apiKeyReference = (Function1<String, Unit>) a -> { apiKeyViewModel.updateProviderApiKey(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(apiKeyReference);
    }
    composer.endReplaceGroup();
    Function1 onUpdateApiKey = (Function1) apiKeyReference;

    composer.startReplaceGroup(1553619701);
    ProviderAuthViewModel2 submitViewModel = this.providerViewModel;
    boolean submitChanged = composer.changedInstance(submitViewModel);
    Object submitReference = composer.rememberedValue();
    if (submitChanged || submitReference == empty) {
      submitReference = (Function0<Unit>) () -> { submitViewModel.submitProviderAuth(); return Unit.INSTANCE; };
      composer.updateRememberedValue(submitReference);
    }
    composer.endReplaceGroup();
    Function0 onSubmitAuth = (Function0) submitReference;

    composer.startReplaceGroup(1553622168);
    ProviderAuthViewModel2 oauthViewModel = this.providerViewModel;
    boolean oauthChanged = composer.changedInstance(oauthViewModel);
    Object oauthReference = composer.rememberedValue();
    if (oauthChanged || oauthReference == empty) {
      oauthReference = (Function1<String, Unit>) a -> { oauthViewModel.completeProviderOAuth(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(oauthReference);
    }
    composer.endReplaceGroup();
    Function1 onCompleteOAuth = (Function1) oauthReference;

    composer.startReplaceGroup(1553624629);
    ProviderAuthViewModel2 disconnectViewModel = this.providerViewModel;
    boolean disconnectChanged = composer.changedInstance(disconnectViewModel);
    Object disconnectReference = composer.rememberedValue();
    if (disconnectChanged || disconnectReference == empty) {
      disconnectReference = (Function1<String, Unit>) a -> { disconnectViewModel.disconnectProvider(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(disconnectReference);
    }
    composer.endReplaceGroup();
    Function1 onDisconnectProvider = (Function1) disconnectReference;

    composer.startReplaceGroup(1553627163);
    Context urlContext = this.context;
    // The bitwise | makes both changedInstance calls run on every pass. Each call compares against
    // a recorded value and records the current one, so skipping the second would leave the
    // recorded slots out of step between passes. The action is rebuilt if either the context or
    // the view model changed.
    boolean urlChanged = composer.changedInstance(urlContext) | composer.changedInstance(viewModel);
    Object urlAction = composer.rememberedValue();
    if (urlChanged || urlAction == empty) {
      // Captures the viewModel local read at the top of the method, the same instance the other
      // blocks reread from the field. This branch passes 0 as the last argument and the GitHub
      // branch passes 1; the value is passed as is.
      urlAction = new OpenUrlAction(urlContext, viewModel, 0);
      composer.updateRememberedValue(urlAction);
    }
    Function1 onOpenUrl = (Function1) urlAction;
    composer.endReplaceGroup();

    composer.startReplaceGroup(1553634710);
    ProviderAuthViewModel2 dismissViewModel = this.providerViewModel;
    boolean dismissChanged = composer.changedInstance(dismissViewModel);
    Object dismissReference = composer.rememberedValue();
    if (dismissChanged || dismissReference == empty) {
      dismissReference = (Function0<Unit>) () -> { dismissViewModel.dismissProviderAuth(); return Unit.INSTANCE; };
      composer.updateRememberedValue(dismissReference);
    }
    composer.endReplaceGroup();
    Function0 onDismissAuth = (Function0) dismissReference;

    composer.startReplaceGroup(1553637208);
    ProviderAuthViewModel2 addViewModel = this.providerViewModel;
    boolean addChanged = composer.changedInstance(addViewModel);
    Object addReference = composer.rememberedValue();
    if (addChanged || addReference == empty) {
      addReference = (Function0<Unit>) () -> { addViewModel.openAddCustomProvider(); return Unit.INSTANCE; };
      composer.updateRememberedValue(addReference);
    }
    composer.endReplaceGroup();
    Function0 onAddCustomProvider = (Function0) addReference;

    composer.startReplaceGroup(1553639801);
    ProviderAuthViewModel2 idViewModel = this.providerViewModel;
    boolean idChanged = composer.changedInstance(idViewModel);
    Object idReference = composer.rememberedValue();
    if (idChanged || idReference == empty) {
      idReference = (Function1<String, Unit>) a -> { idViewModel.updateCustomProviderId(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(idReference);
    }
    composer.endReplaceGroup();
    Function1 onCustomProviderId = (Function1) idReference;

    composer.startReplaceGroup(1553642491);
    ProviderAuthViewModel2 nameViewModel = this.providerViewModel;
    boolean nameChanged = composer.changedInstance(nameViewModel);
    Object nameReference = composer.rememberedValue();
    if (nameChanged || nameReference == empty) {
      nameReference = (Function1<String, Unit>) a -> { nameViewModel.updateCustomProviderName(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(nameReference);
    }
    composer.endReplaceGroup();
    Function1 onCustomProviderName = (Function1) nameReference;

    composer.startReplaceGroup(1553645342);
    ProviderAuthViewModel2 baseUrlViewModel = this.providerViewModel;
    boolean baseUrlChanged = composer.changedInstance(baseUrlViewModel);
    Object baseUrlReference = composer.rememberedValue();
    if (baseUrlChanged || baseUrlReference == empty) {
      baseUrlReference = (Function1<String, Unit>) a -> { baseUrlViewModel.updateCustomProviderBaseUrl(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(baseUrlReference);
    }
    composer.endReplaceGroup();
    Function1 onCustomProviderBaseUrl = (Function1) baseUrlReference;

    composer.startReplaceGroup(1553648253);
    ProviderAuthViewModel2 modelsViewModel = this.providerViewModel;
    boolean modelsChanged = composer.changedInstance(modelsViewModel);
    Object modelsReference = composer.rememberedValue();
    if (modelsChanged || modelsReference == empty) {
      modelsReference = (Function1<String, Unit>) a -> { modelsViewModel.updateCustomProviderModels(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(modelsReference);
    }
    composer.endReplaceGroup();
    Function1 onCustomProviderModels = (Function1) modelsReference;

    composer.startReplaceGroup(1553651133);
    ProviderAuthViewModel2 customKeyViewModel = this.providerViewModel;
    boolean customKeyChanged = composer.changedInstance(customKeyViewModel);
    Object customKeyReference = composer.rememberedValue();
    if (customKeyChanged || customKeyReference == empty) {
      customKeyReference = (Function1<String, Unit>) a -> { customKeyViewModel.updateCustomProviderApiKey(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(customKeyReference);
    }
    composer.endReplaceGroup();
    Function1 onCustomProviderApiKey = (Function1) customKeyReference;

    composer.startReplaceGroup(1553653980);
    ProviderAuthViewModel2 fetchViewModel = this.providerViewModel;
    boolean fetchChanged = composer.changedInstance(fetchViewModel);
    Object fetchReference = composer.rememberedValue();
    if (fetchChanged || fetchReference == empty) {
      fetchReference = (Function0<Unit>) () -> { fetchViewModel.fetchCustomProviderModels(); return Unit.INSTANCE; };
      composer.updateRememberedValue(fetchReference);
    }
    composer.endReplaceGroup();
    Function0 onFetchModels = (Function0) fetchReference;

    composer.startReplaceGroup(1553656569);
    ProviderAuthViewModel2 editViewModel = this.providerViewModel;
    boolean editChanged = composer.changedInstance(editViewModel);
    Object editReference = composer.rememberedValue();
    if (editChanged || editReference == empty) {
      editReference = (Function1<String, Unit>) a -> { editViewModel.openEditCustomProvider(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(editReference);
    }
    composer.endReplaceGroup();
    Function1 onEditCustomProvider = (Function1) editReference;

    composer.startReplaceGroup(1553659127);
    ProviderAuthViewModel2 submitCustomViewModel = this.providerViewModel;
    boolean submitCustomChanged = composer.changedInstance(submitCustomViewModel);
    Object submitCustomReference = composer.rememberedValue();
    if (submitCustomChanged || submitCustomReference == empty) {
      submitCustomReference = (Function0<Unit>) () -> { submitCustomViewModel.submitCustomProvider(); return Unit.INSTANCE; };
      composer.updateRememberedValue(submitCustomReference);
    }
    composer.endReplaceGroup();
    Function0 onSubmitCustomProvider = (Function0) submitCustomReference;

    composer.startReplaceGroup(1553661854);
    ProviderAuthViewModel2 dismissCustomViewModel = this.providerViewModel;
    boolean dismissCustomChanged = composer.changedInstance(dismissCustomViewModel);
    Object dismissCustomReference = composer.rememberedValue();
    if (dismissCustomChanged || dismissCustomReference == empty) {
      dismissCustomReference = (Function0<Unit>) () -> { dismissCustomViewModel.dismissCustomProviderDialog(); return Unit.INSTANCE; };
      composer.updateRememberedValue(dismissCustomReference);
    }
    composer.endReplaceGroup();
    Function0 onDismissCustomProvider = (Function0) dismissCustomReference;

    composer.startReplaceGroup(1553664567);
    ProviderAuthViewModel2 removeViewModel = this.providerViewModel;
    boolean removeChanged = composer.changedInstance(removeViewModel);
    Object removeReference = composer.rememberedValue();
    if (removeChanged || removeReference == empty) {
      removeReference = (Function1<String, Unit>) a -> { removeViewModel.removeCustomProvider(a); return Unit.INSTANCE; };
      composer.updateRememberedValue(removeReference);
    }
    composer.endReplaceGroup();
    Function1 onRemoveCustomProvider = (Function1) removeReference;

    composer.startReplaceGroup(1553666544);
    NavHostController repository = this.appStore;
    boolean repositoryChanged = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    if (repositoryChanged || backAction == empty) {
      // The back action is the only callback that captures the controller rather than the view
      // model, so only a change of appStore rebuilds it. This branch passes 23 and the GitHub
      // branch passes 24.
      backAction = new NavigateRouteAction(repository, 23);
      composer.updateRememberedValue(backAction);
    }
    Function0 onBack = (Function0) backAction;
    composer.endReplaceGroup();
    // The arguments are positional, and many share the type Function1 or Function0. Swapping two of them
    // still compiles but wires the wrong view-model method. The three trailing zeros are passed
    // unchanged.
    FileNodeMapper.providerSettingsScreen(settingsUiState, onOpenProviderAuth, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth, onDisconnectProvider, onOpenUrl, onDismissAuth, onAddCustomProvider, onCustomProviderId, onCustomProviderName, onCustomProviderBaseUrl, onCustomProviderModels, onCustomProviderApiKey, onFetchModels, onEditCustomProvider, onSubmitCustomProvider, onDismissCustomProvider, onRemoveCustomProvider, onBack, composer, 0, 0, 0);
    return unit;
  }

  /**
   * Builds the GitHub settings screen. It reads the current state, remembers four callbacks (begin
   * device flow, disconnect, open URL and back) and passes them to
   * Comparisons.gitHubSettingsScreen. This branch launches no refresh effect, so the screen shows
   * whatever state the view model already holds.
   */
  public final Unit invoke0(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    ProviderAuthViewModel2 viewModel = this.providerViewModel;
    // The State object is not kept, but reading its value inside composition still subscribes this
    // destination to later emissions.
    SettingsUiState settingsUiState2 = (SettingsUiState) SnapshotStateKt.collectAsState(viewModel.getState(), EmptyCoroutineContext.INSTANCE, composer, 0, 0).getValue();
    composer.startReplaceGroup(1553674552);
    ProviderAuthViewModel2 beginViewModel = this.providerViewModel;
    boolean beginChanged = composer.changedInstance(beginViewModel);
    Object beginReference = composer.rememberedValue();
    // Fetched once and reused by every later block in this method for the first-pass check.
    Object empty = Composer.Companion.getEmpty();
    if (beginChanged || beginReference == empty) {
      beginReference = (Function0<Unit>) () -> { beginViewModel.beginGitHubDeviceFlow(); return Unit.INSTANCE; };
      composer.updateRememberedValue(beginReference);
    }
    composer.endReplaceGroup();
    Function0 onBeginDeviceFlow = (Function0) beginReference;
    composer.startReplaceGroup(1553676755);
    ProviderAuthViewModel2 disconnectViewModel = this.providerViewModel;
    boolean disconnectChanged = composer.changedInstance(disconnectViewModel);
    Object disconnectReference = composer.rememberedValue();
    if (disconnectChanged || disconnectReference == empty) {
      disconnectReference = (Function0<Unit>) () -> { disconnectViewModel.disconnectGitHub(); return Unit.INSTANCE; };
      composer.updateRememberedValue(disconnectReference);
    }
    composer.endReplaceGroup();
    Function0 onDisconnectGitHub = (Function0) disconnectReference;
    composer.startReplaceGroup(1553679163);
    Context urlContext = this.context;
    // The same bitwise | as in the provider branch keeps both instance checks running on every
    // pass.
    boolean urlChanged = composer.changedInstance(urlContext) | composer.changedInstance(viewModel);
    Object urlAction = composer.rememberedValue();
    if (urlChanged || urlAction == empty) {
      urlAction = new OpenUrlAction(urlContext, viewModel, 1);
      composer.updateRememberedValue(urlAction);
    }
    Function1 onOpenUrl = (Function1) urlAction;
    composer.endReplaceGroup();
    composer.startReplaceGroup(1553686224);
    NavHostController repository = this.appStore;
    boolean repositoryChanged = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    if (repositoryChanged || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 24);
      composer.updateRememberedValue(backAction);
    }
    Function0 onBack = (Function0) backAction;
    composer.endReplaceGroup();
    // The trailing 0 is passed as is.
    Comparisons.gitHubSettingsScreen(settingsUiState2, onBeginDeviceFlow, onDisconnectGitHub, onOpenUrl, onBack, composer, 0);
    return Unit.INSTANCE;
  }
}
