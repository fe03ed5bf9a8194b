/*
 * Supplies the composable body of a navigation destination in one of two forms, chosen by the
 * variant stored at construction. Two public constructors pack their typed arguments into ten
 * untyped slots, and invoke casts the slots back according to the variant, so each constructor's
 * slot order must match the casts in invoke. The schedule form looks up a schedule by the id
 * encoded in the back-stack entry, then either shows its detail with its runs or starts an effect
 * for a schedule that cannot be found. The settings form reads the settings view model's state,
 * lists the device's speech engines, keeps a speech repository for previews and passes values and
 * view-model callbacks to the voice settings screen.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import android.provider.Settings
import kotlinx.coroutines.launch
import schedule.Schedule
import schedule.ScheduleRun
import app.voice.TtsSettings
import app.voice.toConfig
import app.assistant.actions.SettingsNavAction
import app.settings3.startWakeWordService
import com.dalvaro.andcode.core.api.OpenCodeModel
import app.assistant.actions.RouteUrlCodec.decode as decodeUrlBase64
import app.runs.ScheduleRunAction
import app.schedule.ScheduleDetailScreen
import app.schedule.ScheduleViewModel
import app.settings.SettingsAction
import app.settings.SettingsNavCallback
import app.settings.SettingsViewModel
import app.settings.VoiceSettingsScreen
import app.voice.SpeechRepository
import app.speech.TtsEngineComparator
import app.speech.TtsEngineInfo
import app.agent.status.SessionClient
import androidx.compose.runtime.DisposableEffectResult
import android.Manifest
import com.dalvaro.andcode.AndCodeApplication

/**
 * Navigation content shared by two routes: variant 0 shows a schedule's detail screen,
 * any other variant shows the voice settings screen.
 */
class VoiceRouteContent private constructor(
    val variant: Int,
    val navController: NavHostController,
    val stateOrViewModel: Any,
    val scheduleViewModelOrRouteAction: Any,
    val context: Context,
    val stateOrConnections: Any,
    val applicationOrRouteCallback: Any,
    val schedulesOrWorkspaces: Any,
    val runsOrSettingsCallback: Any,
    val stateOrCallback: Any,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    /**
     * Builds the schedule-detail variant (0). Each argument fills a general-purpose slot, and the
     * casts in the `0` branch of invoke must read back the same slots. For example, runState goes
     * into stateOrConnections and runStatusState into stateOrCallback.
     */
    constructor(
        navController: NavHostController,
        screenState: MutableState<*>,
        scheduleViewModel: ScheduleViewModel,
        context: Context,
        runState: MutableState<*>,
        application: AndCodeApplication,
        schedules: MutableState<*>,
        scheduleRuns: MutableState<*>,
        runStatusState: MutableState<*>,
    ) : this(
        0,
        navController,
        screenState,
        scheduleViewModel,
        context,
        runState,
        application,
        schedules,
        scheduleRuns,
        runStatusState,
    )

    /**
     * Builds the settings variant (1). Slots are filled in a different order from the parameters:
     * routeAction goes into scheduleViewModelOrRouteAction, connections into stateOrConnections,
     * routeCallback into applicationOrRouteCallback, workspaces into schedulesOrWorkspaces,
     * settingsCallback into runsOrSettingsCallback and onSettingsResult into stateOrCallback. The
     * else branch of invoke reads routeAction, connections and onSettingsResult back from those
     * slots, so reordering either side breaks the casts.
     */
    constructor(
        settingsViewModel: SettingsViewModel,
        context: Context,
        connections: () -> Any?,
        workspaces: () -> Any?,
        settingsCallback: (String) -> Unit,
        routeAction: () -> Unit,
        routeCallback: () -> Any?,
        onSettingsResult: () -> Unit,
        navController: NavHostController,
    ) : this(
        1,
        navController,
        settingsViewModel,
        routeAction,
        context,
        connections,
        routeCallback,
        workspaces,
        settingsCallback,
        onSettingsResult,
    )

    /**
     * The casts to generic types such as State<List<Schedule>> check only the outer type at
     * runtime, so a slot holding the wrong element type fails later, when an element is used,
     * rather than at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The primary constructor is private, so only the two public constructors set the variant,
        // to 0 or 1; any value other than 0 takes the settings path.
        when (variant) {
            0 -> {
                val arguments = entry.arguments
                // A missing scheduleId argument is replaced before decoding, so decode always
                // receives a non-null string. The decoded id is compared with each schedule's id,
                // and an id that matches nothing leads to the missing-schedule branch.
                val scheduleId = decodeUrlBase64(arguments?.getString("scheduleId") ?: "")
                // Reading value subscribes this composition to the schedules state, so the lookup
                // runs again whenever the list changes. find returns the first schedule whose id
                // matches.
                val schedule = (schedulesOrWorkspaces as State<List<Schedule>>).value.find { it.id == scheduleId }
                if (schedule == null) {
                    // The effect block is remembered per navController, and LaunchedEffect keyed
                    // on Unit starts it once while this branch stays in composition.
                    val missingScheduleEffect = remember(navController) { MissingScheduleEffect(navController, null) }
                    LaunchedEffect(Unit, missingScheduleEffect)
                } else {
                    // Keeps only the runs whose scheduleId equals the decoded id, in the same
                    // order as the source list.
                    val myRuns = (runsOrSettingsCallback as State<List<ScheduleRun>>).value
                        .filter { it.scheduleId == scheduleId }
                    val screenState = stateOrViewModel as MutableState<*>
                    // Keyed on scheduleId so the toggle closure always passes the id of the
                    // schedule currently shown to setEnabled.
                    val onStateChange = remember(scheduleId) { { on: Boolean -> (scheduleViewModelOrRouteAction as ScheduleViewModel).setEnabled(scheduleId, on) } }
                    // Both navigation callbacks are remembered per navController, so the screen
                    // receives the same instances across recompositions.
                    val onNavigate = remember(navController) { NavigateRouteAction(navController, 7) }
                    val onNavigateWith = remember(navController) { NavigationAction2(navController, 3) }
                    val scheduleViewModel = scheduleViewModelOrRouteAction as ScheduleViewModel
                    // Rebuilt only when the view model or the context changes.
                    val onScheduleAction = remember(scheduleViewModel, context) {
                        ScheduleToastAction(scheduleViewModel, context, 1)
                    }
                    val runState = stateOrConnections as MutableState<*>
                    val application = applicationOrRouteCallback as AndCodeApplication
                    // The keys include schedule, so a new Schedule instance with the same id
                    // rebuilds the run action with the current value. The run-status slot is cast
                    // only when the action is built.
                    val onRunAction = remember(runState, application, navController, schedule) {
                        ScheduleRunAction(
                            schedule,
                            application,
                            navController,
                            runState,
                            stateOrCallback as MutableState<*>,
                            3,
                        )
                    }
                    ScheduleDetailScreen(
                        schedule,
                        myRuns,
                        onStateChange,
                        onNavigate,
                        onNavigateWith,
                        onScheduleAction,
                        onRunAction,
                    )
                }
            }
            else -> {
                // collectAsState recomposes this branch whenever the view model emits a new state,
                // which refreshes every field read below.
                val settingsViewModel = stateOrViewModel as SettingsViewModel
                val settingsState = settingsViewModel.state.collectAsState()

                // Remembered without keys, so the package manager is queried once while this
                // branch stays in composition. Services that handle the speech-service intent are
                // turned into engine info, duplicates by package are dropped with the first kept,
                // the rest are sorted by TtsEngineComparator and reduced to package-and-label
                // pairs. For example, two services from one package give a single entry.
                val availableTtsEngines = remember {
                    val ttsIntent = Intent("android.intent.action.TTS_SERVICE")
                    val rawServices = context.packageManager.queryIntentServices(ttsIntent, 0)
                    rawServices
                        .map { ri ->
                            TtsEngineInfo(
                                packageName = ri.serviceInfo.packageName,
                                label = ri.serviceInfo.applicationInfo.loadLabel(context.packageManager).toString(),
                            )
                        }
                        .distinctBy { it.packageName }
                        .sortedWith(TtsEngineComparator())
                        .map { Pair(it.packageName, it.label) }
                }
                // The scope is cancelled when this branch leaves composition; the repository is
                // keyed on it, so there is one repository per scope.
                val jobScope = rememberCoroutineScope()
                val speechRepo = remember(jobScope) {
                    SpeechRepository(context, jobScope)
                }
                val ttsState = speechRepo.state.collectAsState()
                // The preview text is also a key of the preview callback below, so a changed
                // string rebuilds that callback.
                val previewText = stringResource(2131756320)

                // On disposal, whether the branch leaves composition or speechRepo changes, the
                // stored speak job is cancelled so a preview does not keep playing after the
                // screen is gone.
                val disposeSpeech: androidx.compose.runtime.DisposableEffectScope.() -> DisposableEffectResult = remember(speechRepo) { { onDispose { speechRepo.speakJob?.cancel() } } }
                DisposableEffect(speechRepo, disposeSpeech)
                // Restarts the wake-word service with the current language, and only when wake
                // word is enabled. The flag and language are read from settingsState when the
                // callback runs, not when it is remembered.
                val openMainProvidersAndApiKeysSettings = remember(settingsState, context, settingsViewModel) {
                    { if (settingsState.value.wakeWordEnabled) startWakeWordService(context, settingsState.value.wakeWordLanguage); Unit }
                }

                // Each value is read from the latest settings state, so every emission updates
                // what the screen shows.
                val ttsEnabled = settingsState.value.ttsEnabled
                val ttsProvider = settingsState.value.ttsProvider
                val ttsAndroidEngine = settingsState.value.ttsAndroidEngine
                val ttsSpeechRate = settingsState.value.ttsSpeechRate
                val ttsPitch = settingsState.value.ttsPitch
                val speechState = ttsState.value
                val ttsOpenAiApiKey = settingsState.value.ttsOpenAiApiKey
                val ttsOpenAiVoice = settingsState.value.ttsOpenAiVoice
                val ttsOpenAiModel = settingsState.value.ttsOpenAiModel
                val ttsElevenLabsApiKey = settingsState.value.ttsElevenLabsApiKey
                val ttsElevenLabsVoiceId = settingsState.value.ttsElevenLabsVoiceId
                val ttsElevenLabsModel = settingsState.value.ttsElevenLabsModel
                val ttsBargeInEnabled = settingsState.value.ttsBargeInEnabled
                val continuousConversation = settingsState.value.continuousConversation
                val wakeWordEnabled = settingsState.value.wakeWordEnabled
                val wakeWord = settingsState.value.wakeWord
                val wakeWordSensitivity = settingsState.value.wakeWordSensitivity
                val wakeWordLanguage = settingsState.value.wakeWordLanguage
                val voskModelStates = settingsState.value.voskModelStates
                val assistantRuntime = settingsState.value.assistantRuntimeId
                // The connections provider is invoked on every recomposition, not cached.
                val availableModels = settingsState.value.models
                val connections = (stateOrConnections as () -> Any?).invoke() as List<SessionClient>
                val assistantProvider = settingsState.value.assistantProviderId
                val assistantModel = settingsState.value.assistantModelId
                // A null workspace path is shown to the screen as an empty string.
                val assistantWorkspace = settingsState.value.assistantWorkspacePath ?: ""

                // Bound method references are remembered per view model, so each setter reaches
                // the screen as the same instance across recompositions.
                val onTtsEnabledChange = remember(settingsViewModel) { settingsViewModel::setTtsEnabled }
                val onTtsProviderChange = remember(settingsViewModel) { settingsViewModel::setTtsProvider }
                val onTtsAndroidEngineChange = remember(settingsViewModel) { settingsViewModel::setTtsAndroidEngine }
                val onTtsSpeechRateChange = remember(settingsViewModel) { settingsViewModel::setTtsSpeechRate }
                val onTtsPitchChange = remember(settingsViewModel) { settingsViewModel::setTtsPitch }
                val onTtsOpenAiApiKeyChange = remember(settingsViewModel) { settingsViewModel::setTtsOpenAiApiKey }
                val onTtsOpenAiVoiceChange = remember(settingsViewModel) { settingsViewModel::setTtsOpenAiVoice }
                val onTtsOpenAiModelChange = remember(settingsViewModel) { settingsViewModel::setTtsOpenAiModel }
                val onTtsElevenLabsApiKeyChange = remember(settingsViewModel) {
                    settingsViewModel::setTtsElevenLabsApiKey
                }
                val onTtsElevenLabsVoiceIdChange = remember(settingsViewModel) {
                    settingsViewModel::setTtsElevenLabsVoiceId
                }
                val onTtsElevenLabsModelChange = remember(settingsViewModel) {
                    settingsViewModel::setTtsElevenLabsModel
                }
                val onTtsBargeInEnabledChange = remember(settingsViewModel) {
                    settingsViewModel::setTtsBargeInEnabled
                }
                val onContinuousConversationChange = remember(settingsViewModel) {
                    settingsViewModel::setContinuousConversation
                }
                // Passed as a function reference; it is not called here.
                val unknownWakeWordWords = remember(settingsViewModel) { settingsViewModel::unknownWakeWordWords }
                val favoriteModels = settingsState.value.favoriteModels
                val onToggleFavoriteModel = remember(settingsViewModel) { settingsViewModel::toggleFavoriteModel }

                // When called, reads the latest settings, builds TtsSettings from ten fields in
                // constructor order, converts it to a config and reconfigures the speech client
                // before speaking. The speak call runs in jobScope, and its job is stored on the
                // repository so the disposal effect above can cancel it.
                val onPreviewSpeech = remember(speechRepo, settingsViewModel, previewText) {
                    { val st = settingsState.value; speechRepo.ttsClient.reconfigure(TtsSettings(st.ttsProvider, st.ttsAndroidEngine, st.ttsSpeechRate, st.ttsPitch, st.ttsOpenAiApiKey, st.ttsOpenAiVoice, st.ttsOpenAiModel, st.ttsElevenLabsApiKey, st.ttsElevenLabsVoiceId, st.ttsElevenLabsModel).toConfig()); speechRepo.speakJob = jobScope.launch { speechRepo.speakText(previewText) } }
                }
                // Reports whether the record-audio permission is granted.
                val settingsCallback = { context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED }
                // Casts the route-action slot, which holds the routeAction argument of the
                // settings constructor.
                val routeAction = scheduleViewModelOrRouteAction as () -> Unit
                // Reports whether the app may draw over other apps.
                val routeCallback = { Settings.canDrawOverlays(context) }
                // Opens the system screen for the overlay permission; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work when the context is not an Activity.
                val onSettingsResult = { context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                // Collects the permission checks, the permission launcher, the view model and the
                // state in one action object.
                val onSettingsAction = remember(
                    settingsCallback,
                    routeAction,
                    routeCallback,
                    context,
                    onSettingsResult,
                    settingsState,
                    settingsViewModel,
                ) {
                    SettingsAction(
                        settingsCallback,
                        routeAction,
                        routeCallback,
                        context,
                        onSettingsResult,
                        settingsViewModel,
                        settingsState,
                    )
                }
                // Gets the same wake-word restart callback, so changes it makes can restart the
                // service with the current language.
                val onSettingsNav = remember(settingsViewModel, openMainProvidersAndApiKeysSettings) {
                    SettingsNavCallback(settingsViewModel, 3, openMainProvidersAndApiKeysSettings)
                }
                // Stores the new sensitivity, then calls the restart callback, which restarts the
                // service only if wake word is enabled.
                val onSettingsNavWith = remember(settingsViewModel, openMainProvidersAndApiKeysSettings) {
                    { v: Float -> settingsViewModel.setWakeWordSensitivity(v); openMainProvidersAndApiKeysSettings() }
                }
                // The trailing Unit gives the lambda the type (String) -> Unit no matter what
                // setWakeWordModelLanguage returns.
                val onSettingsStateActionA = remember(settingsViewModel, settingsState) {
                    { language: String -> settingsViewModel.setWakeWordModelLanguage(language); Unit }
                }
                // Starts a model download for the chosen language; the trailing Unit serves the
                // same purpose as in the lambda above.
                val onSettingsStateActionB = remember(settingsViewModel, settingsState) {
                    { language: String -> settingsViewModel.downloadModel(language); Unit }
                }
                // The remembered value is only the slot cast to a function, which holds
                // onSettingsResult from the settings constructor; the keys never change what it
                // returns.
                val onSettingsContextAction = remember(settingsViewModel, context, settingsState) {
                    stateOrCallback as () -> Unit
                }
                val onViewModelActionA = remember(settingsViewModel) { settingsViewModel::setAssistantRuntime }
                val onViewModelPairAction = remember(settingsViewModel) { settingsViewModel::setAssistantModel }
                val onViewModelActionB = remember(settingsViewModel) { settingsViewModel::setAssistantWorkspacePath }
                // Pops the back stack; the trailing Unit discards the Boolean result of
                // popBackStack.
                val onNavHostAction = remember(navController) { { navController.popBackStack(); Unit } }

                // Every argument is positional, and many of them share a type, so this order must
                // match the screen's parameter order exactly; a swap between two same-typed
                // arguments still compiles.
                VoiceSettingsScreen(
                    ttsEnabled,
                    ttsProvider,
                    ttsAndroidEngine,
                    availableTtsEngines,
                    ttsSpeechRate,
                    ttsPitch,
                    speechState,
                    ttsOpenAiApiKey,
                    ttsOpenAiVoice,
                    ttsOpenAiModel,
                    ttsElevenLabsApiKey,
                    ttsElevenLabsVoiceId,
                    ttsElevenLabsModel,
                    ttsBargeInEnabled,
                    continuousConversation,
                    wakeWordEnabled,
                    wakeWord,
                    wakeWordSensitivity,
                    wakeWordLanguage,
                    voskModelStates,
                    assistantRuntime,
                    availableModels,
                    connections,
                    assistantProvider,
                    assistantModel,
                    favoriteModels,
                    assistantWorkspace,
                    onTtsEnabledChange,
                    onTtsProviderChange,
                    onTtsAndroidEngineChange,
                    onTtsSpeechRateChange,
                    onTtsPitchChange,
                    onPreviewSpeech,
                    onTtsOpenAiApiKeyChange,
                    onTtsOpenAiVoiceChange,
                    onTtsOpenAiModelChange,
                    onTtsElevenLabsApiKeyChange,
                    onTtsElevenLabsVoiceIdChange,
                    onTtsElevenLabsModelChange,
                    onTtsBargeInEnabledChange,
                    onContinuousConversationChange,
                    onSettingsAction,
                    onSettingsNav,
                    unknownWakeWordWords,
                    onSettingsNavWith,
                    onSettingsStateActionA,
                    onSettingsStateActionB,
                    onSettingsContextAction,
                    onViewModelActionA,
                    onViewModelPairAction,
                    onToggleFavoriteModel,
                    onViewModelActionB,
                    onNavHostAction,
                )
            }
        }
    }
}
