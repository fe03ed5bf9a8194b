package app.navigation

import chat.HomeScreenKt
import navigation.NavigateAction
import screens.DocListScreenKt
import screens.DocPage
import screens.DocScreenKt
import start.StartScreenKt

/**
 * Content of the navigation destinations; [route] selects which screen is shown.
 * Each callback is remembered by the composer and only rebuilt when [navController] changes.
 */
class RouteContent(@JvmField val navController: E1.J_2, @JvmField val route: Int) : D3.g_2 {

    /**
     * Routes 0, 1 and 2 each pick one screen; every other route value shows HomeScreen. Every
     * branch, including a route 2 with no matching page, returns q3.y_2.a.
     */
    override fun invoke(scope: Any?, entry: Any?, composerArg: Any?, changed: Any?): Any? {
        return when (route) {
            0 -> {
                val composer = composerArg as R.q_2
                composer.Z(-2031835812)
                val primaryChanged = composer.i(navController)
                var primary = composer.O()
                val empty = R.m_2.a
                // A new RouteAction is built only when primaryChanged is true or the stored value
                // is the R.m_2.a sentinel. Otherwise the earlier instance is reused, so
                // StartScreen gets the same callback object across calls.
                if (primaryChanged || primary === empty) {
                    primary = RouteAction(navController, 1)
                    composer.j0(primary)
                }
                val onPrimary = primary as D3.a_2
                composer.q(false)
                composer.Z(-2031832672)
                val secondaryChanged = composer.i(navController)
                var secondary = composer.O()
                // Same rebuild rule as the primary callback, but with its own group key and
                // RouteAction kind 2 instead of 1.
                if (secondaryChanged || secondary === empty) {
                    secondary = RouteAction(navController, 2)
                    composer.j0(secondary)
                }
                val onSecondary = secondary as D3.a_2
                composer.q(false)
                StartScreenKt.StartScreen(onPrimary, onSecondary, composer, 0)
                q3.y_2.a
            }
            1 -> {
                val composer = composerArg as R.q_2
                composer.Z(1553743233)
                val selectChanged = composer.i(navController)
                var select = composer.O()
                val empty = R.m_2.a
                // Selecting an item uses RouteCallback kind 4, while closing uses NavigateAction
                // kind 0. Both follow the same rebuild rule.
                if (selectChanged || select === empty) {
                    select = RouteCallback(navController, 4)
                    composer.j0(select)
                }
                val onSelect = select as D3.c_2
                composer.q(false)
                composer.Z(1553746512)
                val closeChanged = composer.i(navController)
                var close = composer.O()
                if (closeChanged || close === empty) {
                    close = NavigateAction(navController, 0)
                    composer.j0(close)
                }
                val onClose = close as D3.a_2
                composer.q(false)
                DocListScreenKt.DocListScreen(onSelect, onClose, composer, 0)
                q3.y_2.a
            }
            2 -> {
                val backStackEntry = entry as E1.l_2
                val composer = composerArg as R.q_2
                val bundle = backStackEntry.g()
                // A null bundle and an absent "docId" key both leave docId null.
                val docId = bundle?.getString("docId")
                val doc = DocPage.all.firstOrNull { it.name == docId }
                // When no DocPage name matches, DocScreen is not called and the branch still
                // returns normally. A bad or missing id therefore shows nothing rather than
                // failing.
                if (doc != null) {
                    composer.Z(1553761776)
                    val backChanged = composer.i(navController)
                    var back = composer.O()
                    if (backChanged || back === R.m_2.a) {
                        back = NavigateAction(navController, 1)
                        composer.j0(back)
                    }
                    val topBarClicks = back as D3.a_2
                    composer.q(false)
                    DocScreenKt.DocScreen(doc, topBarClicks, composer, 0)
                }
                q3.y_2.a
            }
            else -> {
                val composer = composerArg as R.q_2
                composer.Z(1553331305)
                val agentsChanged = composer.i(navController)
                var agents = composer.O()
                val empty = R.m_2.a
                // HomeScreen takes five callbacks, NavigateAction kinds 3 to 7. Each has its own
                // group key and is rebuilt only on a navController change or when the sentinel is
                // read.
                if (agentsChanged || agents === empty) {
                    agents = NavigateAction(navController, 3)
                    composer.j0(agents)
                }
                val onNavigateToAgents = agents as D3.a_2
                composer.q(false)
                composer.Z(1553334183)
                val specDesignChanged = composer.i(navController)
                var specDesign = composer.O()
                if (specDesignChanged || specDesign === empty) {
                    specDesign = NavigateAction(navController, 4)
                    composer.j0(specDesign)
                }
                val onNavigateToSpecDesign = specDesign as D3.a_2
                composer.q(false)
                composer.Z(1553337036)
                val askChanged = composer.i(navController)
                var ask = composer.O()
                if (askChanged || ask === empty) {
                    ask = NavigateAction(navController, 5)
                    composer.j0(ask)
                }
                val onNavigateToAsk = ask as D3.a_2
                composer.q(false)
                composer.Z(1553339846)
                val settingsChanged = composer.i(navController)
                var settings = composer.O()
                if (settingsChanged || settings === empty) {
                    settings = NavigateAction(navController, 6)
                    composer.j0(settings)
                }
                val onOpenSettings = settings as D3.a_2
                composer.q(false)
                composer.Z(1553342288)
                val onboardingChanged = composer.i(navController)
                var onboarding = composer.O()
                if (onboardingChanged || onboarding === empty) {
                    onboarding = NavigateAction(navController, 7)
                    composer.j0(onboarding)
                }
                val onStartOnboarding = onboarding as D3.a_2
                composer.q(false)
                HomeScreenKt.HomeScreen(
                    onNavigateToAgents,
                    onNavigateToSpecDesign,
                    onNavigateToAsk,
                    onOpenSettings,
                    onStartOnboarding,
                    composer,
                    0
                )
                q3.y_2.a
            }
        }
    }
}
