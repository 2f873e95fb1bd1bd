/*
 * Builds the app's navigation graph: login and sign-up at the top level, a nested "main" graph
 * that holds the four tabs with inbox as its start, a chat screen keyed by session id, and the
 * widget-install screen. The signedIn and signedOut helpers keep the loggedIn flag in step with
 * the destination and clear the whole back stack, so Back cannot cross between signed-in and
 * signed-out screens. MainBottomBar sends every tab tap through openTab, which saves and restores
 * each tab's state.
 */
package app.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import app.SignUpScreen
import app.chat.ui2.ChatRoute
import app.inbox.InboxRoute
import app.mapper.LoginRoute
import app.mapper.SettingsRoute
import app.radar.RadarRoute
import app.ui.MainNavigationBar
import app.weltario.CannedRoute
import app.widget.WidgetInstallRoute

/** Tab switches keep one copy of each tab and restore its state. */
private fun NavHostController.openTab(route: String) = navigate(route) {
    // Popping to inbox without removing it means tabs never pile up: Back from any tab lands on
    // inbox, and saveState keeps the popped tab's state so that restoreState can bring it back.
    popUpTo("inbox") { saveState = true }
    // Tapping the tab that is already on top does not push a second copy.
    launchSingleTop = true
    restoreState = true
}

/** Signed in: main replaces everything before it, so Back does not return to login or sign-up. */
private fun NavHostController.signedIn(loggedIn: MutableState<Boolean>) {
    // The flag is set before navigating.
    loggedIn.value = true
    // graph.id is the root graph, and inclusive pops its start destination too, which leaves
    // "main" alone on the stack.
    navigate("main") { popUpTo(graph.id) { inclusive = true } }
}

/** Signed out: login replaces the whole back stack, so Back does not return to main. */
private fun NavHostController.signedOut(loggedIn: MutableState<Boolean>) {
    loggedIn.value = false
    navigate("login") { popUpTo(graph.id) { inclusive = true } }
}

@Composable
fun AppNavGraph(
    navController: NavHostController,
    startDestination: String,
    loggedIn: MutableState<Boolean>,
    padding: PaddingValues,
) {
    NavHost(navController, startDestination, Modifier.padding(padding)) {
        composable("login") {
            LoginRoute(
                onLoggedIn = { navController.signedIn(loggedIn) },
                onCreateAccount = { navController.navigate("signup") { launchSingleTop = true } },
            )
        }
        composable("signup") {
            SignUpScreen(
                onSignedUp = { state ->
                    if (state.showWidgetOnboarding) {
                        // With widget onboarding, the flag is set as in signedIn, but the stack is
                        // cleared to widget-install instead of main, so main is not below it.
                        loggedIn.value = true
                        // Because the stack is emptied here, popBackStack in widget-install's
                        // onDone returns false, and onDone then falls back to signedIn.
                        navController.navigate("widget-install") { popUpTo(navController.graph.id) { inclusive = true } }
                    } else {
                        navController.signedIn(loggedIn)
                    }
                },
                // Only navigate to login when it cannot be reached by popping the back stack.
                onSignIn = {
                    if (!navController.popBackStack("login", false)) {
                        // popBackStack with inclusive false leaves login on top when it is in the
                        // stack; this navigate runs only when login was not found there.
                        navController.navigate("login") { launchSingleTop = true }
                    }
                },
            )
        }
        // "main" is the route that signedIn navigates to; entering it opens inbox first.
        navigation(startDestination = "inbox", route = "main") {
            // The id fills the {sessionId} argument of the chat destination below.
            composable("inbox") { InboxRoute(onOpenChat = { id -> navController.navigate("chat/$id") }) }
            composable("radar") { RadarRoute(onOpenChat = { id -> navController.navigate("chat/$id") }) }
            composable("canned") { CannedRoute() }
            composable("settings") {
                SettingsRoute(
                    onLoggedOut = { navController.signedOut(loggedIn) },
                    onOpenWidgetInstall = { navController.navigate("widget-install") { launchSingleTop = true } },
                )
            }
        }
        // Back pops only the chat, returning to the tab that opened it.
        composable("chat/{sessionId}") { ChatRoute(onBack = { navController.popBackStack() }) }
        composable("widget-install") {
            // When opened from settings, the pop returns there. After sign-up onboarding, nothing
            // lies below, so the user is sent to main instead.
            WidgetInstallRoute(onDone = {
                if (!navController.popBackStack()) navController.signedIn(loggedIn)
            })
        }
    }
}

/** The bottom bar: the four tabs in TabRoutes order, the inbox tab with the unread count. */
@Composable
fun MainBottomBar(currentRoute: String?, navController: NavHostController, unreadCount: Int) {
    // A null route is passed as an empty string.
    MainNavigationBar(
        currentRoute.orEmpty(),
        unreadCount,
        onInbox = { navController.openTab("inbox") },
        onRadar = { navController.openTab("radar") },
        onCanned = { navController.openTab("canned") },
        onSettings = { navController.openTab("settings") },
    )
}
