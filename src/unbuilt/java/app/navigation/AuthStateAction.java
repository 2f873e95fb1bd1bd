/*
 * Sets a shared logged-in flag and navigates between the main and login routes as a no-argument
 * callback. The kind given at construction picks the branch: 0 marks the user logged in and opens
 * main, and any other value clears the flag and opens login.
 */
package app.navigation;

import N1.E_2;

import S.X_2;

import app.routing.NavOptionsBlock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AuthStateAction implements Function0 {
    public final int kind;

    public final E_2 navController;

    public final X_2 isLoggedIn;

    public AuthStateAction(E_2 navController, X_2 isLoggedIn, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public final Object invoke() {
        // Only 0 logs in; every other kind, negatives included, takes the logout branch.
        switch (this.kind) {
            case 0:
                this.isLoggedIn.setValue(true);
                NavOptionsBlock navOptionsBlock = new NavOptionsBlock(13);
                this.navController.l("main", navOptionsBlock);
                return Unit.INSTANCE;
            default:
                this.isLoggedIn.setValue(false);
                NavOptionsBlock navOptionsBlock2 = new NavOptionsBlock(23);
                this.navController.l("login", navOptionsBlock2);
                return Unit.INSTANCE;
        }
    }
}
