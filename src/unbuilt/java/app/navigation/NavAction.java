/*
 * No-argument navigation callbacks selected by kind, all acting on one controller. Kinds 0 to 3
 * open the tab routes inbox, radar, canned and settings with the same option block. Kind 4 opens
 * signup, 5 returns to login, 6 opens main and 7 opens widget-install, while 8, 9 and any other
 * value call n on the controller.
 */
package app.navigation;

import N1.E_2;

import app.routing.NavOptionsBlock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavAction implements Function0 {
    public final int kind;

    public final E_2 navController;

    public NavAction(E_2 navController, int kind) {
        this.kind = kind;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // All four tab routes pass option block 4, so switching between tabs uses the same
                // navigation options in each case.
                NavOptionsBlock navOptionsBlock = new NavOptionsBlock(4);
                this.navController.l("inbox", navOptionsBlock);
                return Unit.INSTANCE;
            case 1:
                NavOptionsBlock navOptionsBlock2 = new NavOptionsBlock(4);
                this.navController.l("radar", navOptionsBlock2);
                return Unit.INSTANCE;
            case 2:
                NavOptionsBlock navOptionsBlock3 = new NavOptionsBlock(4);
                this.navController.l("canned", navOptionsBlock3);
                return Unit.INSTANCE;
            case 3:
                NavOptionsBlock navOptionsBlock4 = new NavOptionsBlock(4);
                this.navController.l("settings", navOptionsBlock4);
                return Unit.INSTANCE;
            case 4:
                NavOptionsBlock navOptionsBlock5 = new NavOptionsBlock(14);
                this.navController.l("signup", navOptionsBlock5);
                return Unit.INSTANCE;
            case 5:
                E_2 controller = this.navController;
                // getClass acts as a null check, throwing before any navigation call if the
                // controller is null.
                controller.getClass();
                // Only navigate to login when it cannot be reached by popping the back stack.
                if (!controller.p("login", false, false) || !controller.b()) {
                    // Reached when p returns false, or when p returns true but b then returns
                    // false; b is not called when p returns false.
                    NavOptionsBlock navOptionsBlock6 = new NavOptionsBlock(17);
                    controller.l("login", navOptionsBlock6);
                }
                return Unit.INSTANCE;
            case 6:
                NavOptionsBlock navOptionsBlock7 = new NavOptionsBlock(20);
                this.navController.l("main", navOptionsBlock7);
                return Unit.INSTANCE;
            case 7:
                NavOptionsBlock navOptionsBlock8 = new NavOptionsBlock(22);
                this.navController.l("widget-install", navOptionsBlock8);
                return Unit.INSTANCE;
            case 8:
                // Kinds 8, 9 and the default share this call, so any kind above 7 or below 0 ends
                // here.
                this.navController.n();
                return Unit.INSTANCE;
            case 9:
                this.navController.n();
                return Unit.INSTANCE;
            default:
                this.navController.n();
                return Unit.INSTANCE;
        }
    }
}
