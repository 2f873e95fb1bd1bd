/*
 * Holds the suspension state for RealtimeEventCollector.handleEvent. L$0 and L$1 are slots typed
 * for the collector and an AgentNotificationEvent that handleEvent can keep across a suspension.
 * On resumption invokeSuspend stores the result, marks label and calls handleEvent again with a
 * null event and this object, so it resumes from the saved label.
 */
package app.navigation;

import app.realtime.AgentNotificationEvent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public RealtimeEventCollector L$0;
    public AgentNotificationEvent L$1;
    public int label;
    public Object result;

    public final RealtimeEventCollector this$0;

    public StateContinuation(RealtimeEventCollector realtimeEventCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = realtimeEventCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call as a resumption of the suspended function.
        this.label |= Integer.MIN_VALUE;
        RealtimeEventCollector realtimeEventCollector = this.this$0;
        return realtimeEventCollector.handleEvent(null, this);
    }
}
