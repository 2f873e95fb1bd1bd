/*
 * Holds the suspension state for InboxState.emit. When emit resumes, invokeSuspend stores the
 * resumed result, marks label and calls emit again with a null value and this object, so emit can
 * continue from its saved label rather than starting over.
 */
package app.navigation;

import app.inbox.InboxState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;

    public final InboxState this$0;

    public EmitContinuation(InboxState inboxState, Continuation continuation) {
        super(continuation);
        this.this$0 = inboxState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call as a resumption of the suspended function.
        this.label |= Integer.MIN_VALUE;
        InboxState inboxState = this.this$0;
        return inboxState.emit(null, this);
    }
}
