/*
 * Supplies the composable body for navigation destinations: invoke receives a scope, a back stack
 * entry, the composer and change flags, and route picks one of four screens. For each callback a
 * screen needs, it opens a replace group with a fixed key and reads the remembered slot. If the
 * controller instance changed or nothing is stored yet, it builds a new action from navController
 * and an integer and stores it. The callbacks are then cast to function types and passed to the
 * screen inside composer.call. Route 2 also reads the docId argument from the back stack entry to
 * choose which document to show.
 */
package app.navigation

import chat.HomeScreen
import app.assistant.actions.SettingsNavAction as NavigateAction
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.settings3.call
import screens.DocListScreen
import app.settings3.AssetConfig as DocPage
import screens.DocScreen
import start.StartScreen

/**
 * Content of the navigation destinations; [route] selects which screen is shown.
 * Each callback is remembered by the composer and only rebuilt when [navController] changes.
 */
class RouteContent(@JvmField val navController: NavHostController, @JvmField val route: Int) : (Any?, Any?, Any?, Any?) -> Any? {

    /**
     * Route 0 shows the start screen, 1 the document list, 2 a single document, and any other
     * value the home screen; each branch returns Unit.
     */
    override fun invoke(scope: Any?, entry: Any?, composerArg: Any?, changed: Any?): Any? {
        return when (route) {
            0 -> {
                val composer = composerArg as Composer
                // Each remembered callback has its own replace group with a distinct integer key,
                // so stored values line up slot by slot. Reordering, adding or removing these
                // groups shifts which stored object each rememberedValue call returns.
                composer.startReplaceGroup(-2031835812)
                val primaryChanged = composer.changedInstance(navController)
                var primary = composer.rememberedValue()
                // Composer.Empty marks a slot with nothing stored yet and is compared by identity.
                // Its check is ORed with changedInstance, so both a first composition and a new
                // controller build a fresh action.
                val empty = Composer.Empty
                if (primaryChanged || primary === empty) {
                    // Primary and secondary differ only in the integer passed, 1 and 2.
                    primary = NavigateRouteAction(navController, 1)
                    composer.updateRememberedValue(primary)
                }
                val onPrimary = primary as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-2031832672)
                val secondaryChanged = composer.changedInstance(navController)
                var secondary = composer.rememberedValue()
                if (secondaryChanged || secondary === empty) {
                    secondary = NavigateRouteAction(navController, 2)
                    composer.updateRememberedValue(secondary)
                }
                val onSecondary = secondary as () -> Unit
                composer.endReplaceGroup()
                composer.call { StartScreen(onPrimary, onSecondary) }
                Unit
            }
            1 -> {
                val composer = composerArg as Composer
                composer.startReplaceGroup(1553743233)
                val selectChanged = composer.changedInstance(navController)
                var select = composer.rememberedValue()
                val empty = Composer.Empty
                if (selectChanged || select === empty) {
                    // Selection uses NavigationAction2 with 4, and its callback takes a DocPage
                    // argument; close uses NavigateAction with 0.
                    select = NavigationAction2(navController, 4)
                    composer.updateRememberedValue(select)
                }
                val onSelect = select as (DocPage) -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553746512)
                val closeChanged = composer.changedInstance(navController)
                var close = composer.rememberedValue()
                if (closeChanged || close === empty) {
                    close = NavigateAction(navController, 0)
                    composer.updateRememberedValue(close)
                }
                val onClose = close as () -> Unit
                composer.endReplaceGroup()
                composer.call { DocListScreen(onSelect, onClose) }
                Unit
            }
            2 -> {
                // Only this route reads the entry argument; the other routes cast just the
                // composer.
                val backStackEntry = entry as NavBackStackEntry
                val composer = composerArg as Composer
                val bundle = backStackEntry.arguments
                // A null bundle or absent key gives a null docId. The first entry in DocPage.all
                // whose name equals docId is shown, so later entries with the same name are never
                // reached.
                val docId = bundle?.getString("docId")
                val doc = DocPage.all.firstOrNull { it.name == docId }
                // With no match, this branch opens no group and composes nothing, leaving the
                // destination empty.
                if (doc != null) {
                    // This group exists only when a document was found, so it appears or
                    // disappears between compositions; a replace group allows that.
                    composer.startReplaceGroup(1553761776)
                    val backChanged = composer.changedInstance(navController)
                    var back = composer.rememberedValue()
                    if (backChanged || back === Composer.Empty) {
                        // Back from a document uses NavigateAction with 1, while the list's close
                        // uses 0.
                        back = NavigateAction(navController, 1)
                        composer.updateRememberedValue(back)
                    }
                    val topBarClicks = back as () -> Unit
                    composer.endReplaceGroup()
                    composer.call { DocScreen(doc, topBarClicks) }
                }
                Unit
            }
            else -> {
                val composer = composerArg as Composer
                // Home wires five callbacks built from NavigateAction with 3 through 7, each in
                // its own keyed group.
                composer.startReplaceGroup(1553331305)
                val agentsChanged = composer.changedInstance(navController)
                var agents = composer.rememberedValue()
                val empty = Composer.Empty
                if (agentsChanged || agents === empty) {
                    agents = NavigateAction(navController, 3)
                    composer.updateRememberedValue(agents)
                }
                val onNavigateToAgents = agents as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553334183)
                val specDesignChanged = composer.changedInstance(navController)
                var specDesign = composer.rememberedValue()
                if (specDesignChanged || specDesign === empty) {
                    specDesign = NavigateAction(navController, 4)
                    composer.updateRememberedValue(specDesign)
                }
                val onNavigateToSpecDesign = specDesign as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553337036)
                val askChanged = composer.changedInstance(navController)
                var ask = composer.rememberedValue()
                if (askChanged || ask === empty) {
                    ask = NavigateAction(navController, 5)
                    composer.updateRememberedValue(ask)
                }
                val onNavigateToAsk = ask as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553339846)
                val settingsChanged = composer.changedInstance(navController)
                var settings = composer.rememberedValue()
                if (settingsChanged || settings === empty) {
                    settings = NavigateAction(navController, 6)
                    composer.updateRememberedValue(settings)
                }
                val onOpenSettings = settings as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553342288)
                val onboardingChanged = composer.changedInstance(navController)
                var onboarding = composer.rememberedValue()
                if (onboardingChanged || onboarding === empty) {
                    onboarding = NavigateAction(navController, 7)
                    composer.updateRememberedValue(onboarding)
                }
                val onStartOnboarding = onboarding as () -> Unit
                composer.endReplaceGroup()
                // The callbacks are passed by position, so their order here must match
                // HomeScreen's parameter order.
                composer.call { HomeScreen(
                    onNavigateToAgents,
                    onNavigateToSpecDesign,
                    onNavigateToAsk,
                    onOpenSettings,
                    onStartOnboarding,
                ) }
                Unit
            }
        }
    }
}
