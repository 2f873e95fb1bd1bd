/*
 * A0 hands this node to focusRequester.nodes.b and B0 hands it to nodes.m; visitFocusTargets
 * iterates that same nodes vector.
 */
package focus;

import app.chat.filter.o_2;

public final class FocusRequesterNode extends o_2 implements FocusTarget {
    public FocusRequester focusRequester;

    @Override
    public final void A0() {
        this.focusRequester.nodes.b(this);
    }

    @Override
    public final void B0() {

        this.focusRequester.nodes.m(this);
    }
}
