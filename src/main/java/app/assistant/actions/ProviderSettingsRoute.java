package app.assistant.actions;

import E1.J_2;

import R.S_2;

import R.T0_2;

import android.content.Context;

import app.settings3.Comparisons;

import app.settings3.SettingsUiState;

import app.settings3.ProviderAuthViewModel2;

import app.settings3.FileNodeMapper;

import app.navigation.ActionReference;

import app.navigation.NavigateRouteAction;

import app.opencode.util.CodecHelpers;

import app.dispatch.BridgeDispatch;

/**
 * Route content for the provider and GitHub settings screens. kind is fixed at construction. The
 * constructor order (view model, context, store, kind) differs from the field order.
 */
public final class ProviderSettingsRoute implements D3.g_2 {
  public final int kind;
  public final J_2 appStore;
  public final ProviderAuthViewModel2 providerViewModel;
  public final Context context;

  public ProviderSettingsRoute(ProviderAuthViewModel2 providerAuthViewModel2, Context context, J_2 appStore, int kind) {
    this.kind=kind;
    this.appStore = appStore;
    this.providerViewModel = providerAuthViewModel2;
    this.context = context;
  }

  // kind 0 shows the provider settings, any other kind the GitHub settings
  @Override
  public final Object invoke(Object scope, Object next, Object composer, Object flags) {
        switch (kind){
            case 0:
                return invoke1((r.h_2) scope, (E1.l_2) next, (R.q_2) composer, (Number) flags);
            default:
                return invoke0((r.h_2) scope, (E1.l_2) next, (R.q_2) composer, (Number)flags);
        }
    }

  /**
   * Provider settings content. It binds 21 callbacks to the view model and the store, keeps each
   * one across passes, and hands them to providerSettingsScreen.
   */
  public final Object invoke1(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    ProviderAuthViewModel2 viewModel = this.providerViewModel;
    T0_2 stateFlow = R.d_2.z(viewModel.state, composer);
    q3.y_2 unit = q3.y_2.a;
    // Every block below follows one pattern. It opens with its own composer.Z key and reads the
    // stored object with composer.O. It rebuilds the object only when composer.i returns true or
    // the read value is R.m_2.a, stores the new object with composer.j0, and closes with
    // composer.q(false). Otherwise the object from the previous pass is reused.
    composer.Z(1553605243);
    boolean refreshChanged = composer.i(viewModel);
    Object refreshEffect = composer.O();
    S_2 empty = R.m_2.a;
    if (refreshChanged || refreshEffect == empty) {
      // The null continuation is only a placeholder. Its create builds a new instance around
      // whatever completion it is given.
      refreshEffect = new ProviderRefreshLambda(viewModel, null);
      composer.j0(refreshEffect);
    }
    D3.e_2 onRefresh = (D3.e_2) refreshEffect;
    composer.q(false);
    // The same q3.y_2.a object is passed on every pass together with onRefresh.
    R.d_2.f(onRefresh, composer, unit);
    SettingsUiState settingsUiState = (SettingsUiState) stateFlow.getValue();

    composer.Z(1553609843);
    ProviderAuthViewModel2 openViewModel = this.providerViewModel;
    boolean openChanged = composer.i(openViewModel);
    Object openReference = composer.O();
    if (openChanged || openReference == empty) {
      // The first argument equals the bound method's parameter count: 1 for
      // openProviderAuth(String), 2 for updateProviderAuthInput(String,String), 0 for
      // submitProviderAuth(). The cast follows the count: D3.c_2, D3.e_2 or D3.a_2. The two
      // strings give the method's name and JVM signature on ProviderAuthViewModel2.
      SettingsStringAction openAction = new SettingsStringAction(1, openViewModel, ProviderAuthViewModel2.class, "openProviderAuth", "openProviderAuth(Ljava/lang/String;)V", 0, 7);
      composer.j0(openAction);
      openReference = openAction;
    }
    composer.q(false);
    D3.c_2 onOpenProviderAuth = (D3.c_2) openReference;

    composer.Z(1553612347);
    ProviderAuthViewModel2 selectViewModel = this.providerViewModel;
    boolean selectChanged = composer.i(selectViewModel);
    Object selectReference = composer.O();
    if (selectChanged || selectReference == empty) {
      // Each SettingsStringAction in this class carries a different trailing number, 1 through 12.
      // The AssistantActionLambda instances in this class use 0 through 6.
      selectReference = new SettingsStringAction(1, selectViewModel, ProviderAuthViewModel2.class, "selectProviderAuthMethod", "selectProviderAuthMethod(I)V", 0, 9);
      composer.j0(selectReference);
    }
    composer.q(false);
    D3.c_2 onSelectAuthMethod = (D3.c_2) selectReference;

    composer.Z(1553614874);
    ProviderAuthViewModel2 inputViewModel = this.providerViewModel;
    boolean inputChanged = composer.i(inputViewModel);
    Object inputReference = composer.O();
    if (inputChanged || inputReference == empty) {
      // This is the only callback here that takes two strings. For that reason it is built as a
      // BridgeDispatch with arity 2 and cast to D3.e_2.
      inputReference = new BridgeDispatch(2, inputViewModel, ProviderAuthViewModel2.class, "updateProviderAuthInput", "updateProviderAuthInput(Ljava/lang/String;Ljava/lang/String;)V", 0, 12);
      composer.j0(inputReference);
    }
    composer.q(false);
    D3.e_2 onUpdateAuthInput = (D3.e_2) inputReference;

    composer.Z(1553617271);
    ProviderAuthViewModel2 apiKeyViewModel = this.providerViewModel;
    boolean apiKeyChanged = composer.i(apiKeyViewModel);
    Object apiKeyReference = composer.O();
    if (apiKeyChanged || apiKeyReference == empty) {
      apiKeyReference = new SettingsStringAction(1, apiKeyViewModel, ProviderAuthViewModel2.class, "updateProviderApiKey", "updateProviderApiKey(Ljava/lang/String;)V", 0, 10);
      composer.j0(apiKeyReference);
    }
    composer.q(false);
    D3.c_2 onUpdateApiKey = (D3.c_2) apiKeyReference;

    composer.Z(1553619701);
    ProviderAuthViewModel2 submitViewModel = this.providerViewModel;
    boolean submitChanged = composer.i(submitViewModel);
    Object submitReference = composer.O();
    if (submitChanged || submitReference == empty) {
      submitReference = new AssistantActionLambda(0, submitViewModel, ProviderAuthViewModel2.class, "submitProviderAuth", "submitProviderAuth()V", 0, 4);
      composer.j0(submitReference);
    }
    composer.q(false);
    D3.a_2 onSubmitAuth = (D3.a_2) submitReference;

    composer.Z(1553622168);
    ProviderAuthViewModel2 oauthViewModel = this.providerViewModel;
    boolean oauthChanged = composer.i(oauthViewModel);
    Object oauthReference = composer.O();
    if (oauthChanged || oauthReference == empty) {
      oauthReference = new SettingsStringAction(1, oauthViewModel, ProviderAuthViewModel2.class, "completeProviderOAuth", "completeProviderOAuth(Ljava/lang/String;)V", 0, 11);
      composer.j0(oauthReference);
    }
    composer.q(false);
    D3.c_2 onCompleteOAuth = (D3.c_2) oauthReference;

    composer.Z(1553624629);
    ProviderAuthViewModel2 disconnectViewModel = this.providerViewModel;
    boolean disconnectChanged = composer.i(disconnectViewModel);
    Object disconnectReference = composer.O();
    if (disconnectChanged || disconnectReference == empty) {
      disconnectReference = new SettingsStringAction(1, disconnectViewModel, ProviderAuthViewModel2.class, "disconnectProvider", "disconnectProvider(Ljava/lang/String;)V", 0, 12);
      composer.j0(disconnectReference);
    }
    composer.q(false);
    D3.c_2 onDisconnectProvider = (D3.c_2) disconnectReference;

    composer.Z(1553627163);
    Context urlContext = this.context;
    // The non-short-circuit | makes both composer.i calls run on every pass. With ||, the
    // view-model check would be skipped whenever the context check returns true. The action is
    // rebuilt if either check returns true.
    boolean urlChanged = composer.i(urlContext) | composer.i(viewModel);
    Object urlAction = composer.O();
    if (urlChanged || urlAction == empty) {
      // OpenUrlAction gets 0 here and 1 on the GitHub screen, with the same context and view
      // model.
      urlAction = new OpenUrlAction(urlContext, viewModel, 0);
      composer.j0(urlAction);
    }
    D3.c_2 onOpenUrl = (D3.c_2) urlAction;
    composer.q(false);

    composer.Z(1553634710);
    ProviderAuthViewModel2 dismissViewModel = this.providerViewModel;
    boolean dismissChanged = composer.i(dismissViewModel);
    Object dismissReference = composer.O();
    if (dismissChanged || dismissReference == empty) {
      // Dismiss is bound through ActionReference, while the other zero-argument callbacks here use
      // AssistantActionLambda.
      dismissReference = new ActionReference(0, dismissViewModel, ProviderAuthViewModel2.class, "dismissProviderAuth", "dismissProviderAuth()V", 0, 29);
      composer.j0(dismissReference);
    }
    composer.q(false);
    D3.a_2 onDismissAuth = (D3.a_2) dismissReference;

    composer.Z(1553637208);
    ProviderAuthViewModel2 addViewModel = this.providerViewModel;
    boolean addChanged = composer.i(addViewModel);
    Object addReference = composer.O();
    if (addChanged || addReference == empty) {
      addReference = new AssistantActionLambda(0, addViewModel, ProviderAuthViewModel2.class, "openAddCustomProvider", "openAddCustomProvider()V", 0, 0);
      composer.j0(addReference);
    }
    composer.q(false);
    D3.a_2 onAddCustomProvider = (D3.a_2) addReference;

    composer.Z(1553639801);
    ProviderAuthViewModel2 idViewModel = this.providerViewModel;
    boolean idChanged = composer.i(idViewModel);
    Object idReference = composer.O();
    if (idChanged || idReference == empty) {
      idReference = new SettingsStringAction(1, idViewModel, ProviderAuthViewModel2.class, "updateCustomProviderId", "updateCustomProviderId(Ljava/lang/String;)V", 0, 1);
      composer.j0(idReference);
    }
    composer.q(false);
    D3.c_2 onCustomProviderId = (D3.c_2) idReference;

    composer.Z(1553642491);
    ProviderAuthViewModel2 nameViewModel = this.providerViewModel;
    boolean nameChanged = composer.i(nameViewModel);
    Object nameReference = composer.O();
    if (nameChanged || nameReference == empty) {
      nameReference = new SettingsStringAction(1, nameViewModel, ProviderAuthViewModel2.class, "updateCustomProviderName", "updateCustomProviderName(Ljava/lang/String;)V", 0, 2);
      composer.j0(nameReference);
    }
    composer.q(false);
    D3.c_2 onCustomProviderName = (D3.c_2) nameReference;

    composer.Z(1553645342);
    ProviderAuthViewModel2 baseUrlViewModel = this.providerViewModel;
    boolean baseUrlChanged = composer.i(baseUrlViewModel);
    Object baseUrlReference = composer.O();
    if (baseUrlChanged || baseUrlReference == empty) {
      baseUrlReference = new SettingsStringAction(1, baseUrlViewModel, ProviderAuthViewModel2.class, "updateCustomProviderBaseUrl", "updateCustomProviderBaseUrl(Ljava/lang/String;)V", 0, 3);
      composer.j0(baseUrlReference);
    }
    composer.q(false);
    D3.c_2 onCustomProviderBaseUrl = (D3.c_2) baseUrlReference;

    composer.Z(1553648253);
    ProviderAuthViewModel2 modelsViewModel = this.providerViewModel;
    boolean modelsChanged = composer.i(modelsViewModel);
    Object modelsReference = composer.O();
    if (modelsChanged || modelsReference == empty) {
      modelsReference = new SettingsStringAction(1, modelsViewModel, ProviderAuthViewModel2.class, "updateCustomProviderModels", "updateCustomProviderModels(Ljava/lang/String;)V", 0, 4);
      composer.j0(modelsReference);
    }
    composer.q(false);
    D3.c_2 onCustomProviderModels = (D3.c_2) modelsReference;

    composer.Z(1553651133);
    ProviderAuthViewModel2 customKeyViewModel = this.providerViewModel;
    boolean customKeyChanged = composer.i(customKeyViewModel);
    Object customKeyReference = composer.O();
    if (customKeyChanged || customKeyReference == empty) {
      customKeyReference = new SettingsStringAction(1, customKeyViewModel, ProviderAuthViewModel2.class, "updateCustomProviderApiKey", "updateCustomProviderApiKey(Ljava/lang/String;)V", 0, 5);
      composer.j0(customKeyReference);
    }
    composer.q(false);
    D3.c_2 onCustomProviderApiKey = (D3.c_2) customKeyReference;

    composer.Z(1553653980);
    ProviderAuthViewModel2 fetchViewModel = this.providerViewModel;
    boolean fetchChanged = composer.i(fetchViewModel);
    Object fetchReference = composer.O();
    if (fetchChanged || fetchReference == empty) {
      fetchReference = new AssistantActionLambda(0, fetchViewModel, ProviderAuthViewModel2.class, "fetchCustomProviderModels", "fetchCustomProviderModels()V", 0, 1);
      composer.j0(fetchReference);
    }
    composer.q(false);
    D3.a_2 onFetchModels = (D3.a_2) fetchReference;

    composer.Z(1553656569);
    ProviderAuthViewModel2 editViewModel = this.providerViewModel;
    boolean editChanged = composer.i(editViewModel);
    Object editReference = composer.O();
    if (editChanged || editReference == empty) {
      editReference = new SettingsStringAction(1, editViewModel, ProviderAuthViewModel2.class, "openEditCustomProvider", "openEditCustomProvider(Ljava/lang/String;)V", 0, 6);
      composer.j0(editReference);
    }
    composer.q(false);
    D3.c_2 onEditCustomProvider = (D3.c_2) editReference;

    composer.Z(1553659127);
    ProviderAuthViewModel2 submitCustomViewModel = this.providerViewModel;
    boolean submitCustomChanged = composer.i(submitCustomViewModel);
    Object submitCustomReference = composer.O();
    if (submitCustomChanged || submitCustomReference == empty) {
      submitCustomReference = new AssistantActionLambda(0, submitCustomViewModel, ProviderAuthViewModel2.class, "submitCustomProvider", "submitCustomProvider()V", 0, 2);
      composer.j0(submitCustomReference);
    }
    composer.q(false);
    D3.a_2 onSubmitCustomProvider = (D3.a_2) submitCustomReference;

    composer.Z(1553661854);
    ProviderAuthViewModel2 dismissCustomViewModel = this.providerViewModel;
    boolean dismissCustomChanged = composer.i(dismissCustomViewModel);
    Object dismissCustomReference = composer.O();
    if (dismissCustomChanged || dismissCustomReference == empty) {
      dismissCustomReference = new AssistantActionLambda(0, dismissCustomViewModel, ProviderAuthViewModel2.class, "dismissCustomProviderDialog", "dismissCustomProviderDialog()V", 0, 3);
      composer.j0(dismissCustomReference);
    }
    composer.q(false);
    D3.a_2 onDismissCustomProvider = (D3.a_2) dismissCustomReference;

    composer.Z(1553664567);
    ProviderAuthViewModel2 removeViewModel = this.providerViewModel;
    boolean removeChanged = composer.i(removeViewModel);
    Object removeReference = composer.O();
    if (removeChanged || removeReference == empty) {
      removeReference = new SettingsStringAction(1, removeViewModel, ProviderAuthViewModel2.class, "removeCustomProvider", "removeCustomProvider(Ljava/lang/String;)V", 0, 8);
      composer.j0(removeReference);
    }
    composer.q(false);
    D3.c_2 onRemoveCustomProvider = (D3.c_2) removeReference;

    composer.Z(1553666544);
    J_2 repository = this.appStore;
    boolean repositoryChanged = composer.i(repository);
    Object backAction = composer.O();
    if (repositoryChanged || backAction == empty) {
      // Back uses route code 23 here and 24 on the GitHub screen. The action depends only on
      // appStore.
      backAction = new NavigateRouteAction(repository, 23);
      composer.j0(backAction);
    }
    D3.a_2 onBack = (D3.a_2) backAction;
    composer.q(false);
    // The arguments are positional, and many share the type D3.c_2 or D3.a_2. Swapping two of them
    // still compiles but wires the wrong view-model method. The three trailing zeros are passed
    // unchanged.
    FileNodeMapper.providerSettingsScreen(settingsUiState, onOpenProviderAuth, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth, onDisconnectProvider, onOpenUrl, onDismissAuth, onAddCustomProvider, onCustomProviderId, onCustomProviderName, onCustomProviderBaseUrl, onCustomProviderModels, onCustomProviderApiKey, onFetchModels, onEditCustomProvider, onSubmitCustomProvider, onDismissCustomProvider, onRemoveCustomProvider, onBack, composer, 0, 0, 0);
    return unit;
  }

  /**
   * GitHub settings content: device-flow start, disconnect, URL opening and back, all bound to the
   * same view model and store.
   */
  public final Object invoke0(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    ProviderAuthViewModel2 viewModel = this.providerViewModel;
    // State is read once with no refresh block. invoke1, by contrast, passes a
    // ProviderRefreshLambda to R.d_2.f before reading.
    SettingsUiState settingsUiState2 = (SettingsUiState) R.d_2.z(viewModel.state, composer).getValue();
    composer.Z(1553674552);
    ProviderAuthViewModel2 beginViewModel = this.providerViewModel;
    boolean beginChanged = composer.i(beginViewModel);
    Object beginReference = composer.O();
    S_2 empty = R.m_2.a;
    if (beginChanged || beginReference == empty) {
      beginReference = new AssistantActionLambda(0, beginViewModel, ProviderAuthViewModel2.class, "beginGitHubDeviceFlow", "beginGitHubDeviceFlow()V", 0, 5);
      composer.j0(beginReference);
    }
    composer.q(false);
    D3.a_2 onBeginDeviceFlow = (D3.a_2) beginReference;
    composer.Z(1553676755);
    ProviderAuthViewModel2 disconnectViewModel = this.providerViewModel;
    boolean disconnectChanged = composer.i(disconnectViewModel);
    Object disconnectReference = composer.O();
    if (disconnectChanged || disconnectReference == empty) {
      disconnectReference = new AssistantActionLambda(0, disconnectViewModel, ProviderAuthViewModel2.class, "disconnectGitHub", "disconnectGitHub()V", 0, 6);
      composer.j0(disconnectReference);
    }
    composer.q(false);
    D3.a_2 onDisconnectGitHub = (D3.a_2) disconnectReference;
    composer.Z(1553679163);
    Context urlContext = this.context;
    boolean urlChanged = composer.i(urlContext) | composer.i(viewModel);
    Object urlAction = composer.O();
    if (urlChanged || urlAction == empty) {
      urlAction = new OpenUrlAction(urlContext, viewModel, 1);
      composer.j0(urlAction);
    }
    D3.c_2 onOpenUrl = (D3.c_2) urlAction;
    composer.q(false);
    composer.Z(1553686224);
    J_2 repository = this.appStore;
    boolean repositoryChanged = composer.i(repository);
    Object backAction = composer.O();
    if (repositoryChanged || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 24);
      composer.j0(backAction);
    }
    D3.a_2 onBack = (D3.a_2) backAction;
    composer.q(false);
    Comparisons.gitHubSettingsScreen(settingsUiState2, onBeginDeviceFlow, onDisconnectGitHub, onOpenUrl, onBack, composer, 0);
    return q3.y_2.a;
  }
}
