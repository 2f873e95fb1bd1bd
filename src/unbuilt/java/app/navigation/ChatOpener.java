/*
 * Coroutine body that opens a chat screen for a given chat id when chat is enabled. invoke builds
 * a fresh copy through create, bound to the given continuation, and runs its invokeSuspend. That
 * method trims the id and returns early on a missing, blank or disabled chat; otherwise it
 * navigates to the chat/<id> route and then fires onChatOpened.
 */
package app.navigation;

import N1.E_2;

import S.X_2;

import app.routing.NavOptionsBlock;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class ChatOpener extends SuspendLambda implements Function2 {
    public final String $chatId;
    public final X_2 $isChatEnabled;
    public final Function0 $onChatOpened;
    public final E_2 $navController;

    public ChatOpener(String chatId, E_2 navController, Function0 onChatOpened, X_2 isChatEnabled, Continuation continuation) {
        super(2, continuation);
        this.$chatId = chatId;
        this.$navController = navController;
        this.$onChatOpened = onChatOpened;
        this.$isChatEnabled = isChatEnabled;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        String chatId = this.$chatId;
        E_2 navController = this.$navController;
        Function0 onChatOpened = this.$onChatOpened;
        // create copies all four captured values into a new instance and ignores its value
        // argument.
        return new ChatOpener(chatId, navController, onChatOpened, this.$isChatEnabled, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ChatOpener) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String trimmedId;
        ResultKt.throwOnFailure(result);
        if (this.$chatId != null) {
            String trimmed = StringsKt.trim(this.$chatId).toString();
            trimmedId = trimmed;
        } else {
            trimmedId = null;
        }
        // A null id is treated as empty, so null, empty and whitespace-only ids all skip
        // navigation, as does a false isChatEnabled; e.g. " 42 " trims to "42", giving the route
        // chat/42.
        if ((trimmedId != null ? trimmedId : "").isEmpty() || !(Boolean) this.$isChatEnabled.getValue()) {
            return Unit.INSTANCE;
        }
        String route = "chat/" + trimmedId;
        NavOptionsBlock callback = new NavOptionsBlock(8);
        this.$navController.l(route, callback);
        // The callback runs only after navigation has been requested, and never on the
        // early-return path.
        this.$onChatOpened.invoke();
        return Unit.INSTANCE;
    }
}
