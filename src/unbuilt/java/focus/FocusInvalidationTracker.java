/*
 * Adds instances to invalidation sets and passes invalidateNodes to the invalidator when the first
 * pending entry appears. hasInvalidations checks only the focus, property and layout sets; nothing
 * in this class reads stateInvalidations.
 */
package focus;

import app.biometric.ActionDispatcher;
import app.biometric.CallbackDispatcher;

import q.F_2;
import q.J;

public final class FocusInvalidationTracker {
    public final CallbackDispatcher invalidator;
    public final ActionDispatcher observer;
    public final F_2 focusInvalidations;
    public final F_2 propertyInvalidations;
    public final F_2 layoutInvalidations;
    public final F_2 stateInvalidations;

    public FocusInvalidationTracker(final CallbackDispatcher invalidator, final ActionDispatcher observer) {
        this.invalidator = invalidator;
        this.observer = observer;

        int ignored = J.a;

        this.focusInvalidations = new F_2();
        this.propertyInvalidations = new F_2();
        this.layoutInvalidations = new F_2();
        this.stateInvalidations = new F_2();
    }

    public final boolean hasInvalidations() {
        return (focusInvalidations.h()) || (layoutInvalidations.h()) || (propertyInvalidations.h());
    }

    public final void onObserved(final F_2 invalidations, final Object instance) {
        if (invalidations.a(instance)) {
            // Only a combined d of exactly 1 schedules work. The first addition schedules
            // invalidateNodes; additions that bring the total to 2 or 3 return without scheduling
            // again.
            final int n = focusInvalidations.d + propertyInvalidations.d + layoutInvalidations.d;
            if (n != 1) return;

            ActionDispatcher action = new ActionDispatcher(0, this, FocusInvalidationTracker.class, "invalidateNodes", "invalidateNodes()V", 0, 10);

            invalidator.invoke(action);
        }
    }
}
