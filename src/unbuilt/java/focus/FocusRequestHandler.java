/*
 * Answers each focus request with apply(false). The getClass() call throws a NullPointerException
 * first if focusTarget is unset.
 */
package focus;

import app.chat.filter.o_2;

public final class FocusRequestHandler extends o_2 implements FocusRequestListener {
    public FocusTargetNode focusTarget;

    @Override
    public final void onFocusRequest(final FocusChangeRequest action) {
        focusTarget.getClass();

        action.apply(false);
    }
}
