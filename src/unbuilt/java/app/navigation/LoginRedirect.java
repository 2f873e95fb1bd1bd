/*
 * Coroutine body that sends a logged-in user back to the login screen when they are not already on
 * it. invoke makes a new instance via create and runs its invokeSuspend. That method reads both
 * shared flags, and only if isLoggedIn is true and isOnLoginScreen is false does it clear
 * isLoggedIn and navigate to login.
 */
package app.navigation;

import N1.E_2;

import S.X_2;

import app.routing.NavOptionsBlock;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoginRedirect extends SuspendLambda implements Function2 {
    public final X_2 $isLoggedIn;
    public final X_2 $isOnLoginScreen;
    public final E_2 $navController;

    public LoginRedirect(E_2 navController, X_2 isLoggedIn, X_2 isOnLoginScreen, Continuation continuation) {
        super(2, continuation);
        this.$navController = navController;
        this.$isLoggedIn = isLoggedIn;
        this.$isOnLoginScreen = isOnLoginScreen;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        X_2 isLoggedIn = this.$isLoggedIn;
        X_2 isOnLoginScreen = this.$isOnLoginScreen;
        // create ignores its value argument and rebinds the same three captured references to the
        // new continuation.
        return new LoginRedirect(this.$navController, isLoggedIn, isOnLoginScreen, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoginRedirect) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        X_2 isLoggedIn = this.$isLoggedIn;
        if ((Boolean) isLoggedIn.getValue() && !(Boolean) this.$isOnLoginScreen.getValue()) {
            // The flag is cleared before navigating, so a later run of this body sees false and
            // does not navigate again.
            isLoggedIn.setValue(false);
            NavOptionsBlock callback = new NavOptionsBlock(6);
            this.$navController.l("login", callback);
        }
        return Unit.INSTANCE;
    }
}
