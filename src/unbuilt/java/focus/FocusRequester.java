/*
 * Keeps the nodes registered with one requester and walks from each of them to focus event
 * targets, handing each target to an action until one reports success. Two shared sentinel
 * requesters refuse traversal and are recognised by identity. requestFocus runs this walk with
 * FocusRequestAction.REQUEST and discards the result.
 */
package focus;

import C0.f_2;
import C0.n_2;

import U.d_2;

import app.chat.filter.o_2;

import kotlin.jvm.functions.Function1;

public final class FocusRequester {
    public static final FocusRequester defaultRequester = new FocusRequester();
    public static final FocusRequester cancelRequester = new FocusRequester();
    public final d_2 nodes = new d_2(new FocusTarget[16]);

    public final boolean visitFocusTargets(final Function1 action) {

        if (this == FocusRequester.defaultRequester) {
            throw new IllegalStateException("\n    Please check whether the focusRequester is FocusRequester.Cancel or FocusRequester.Default\n    before invoking any functions on the focusRequester.\n");
        }
        if (this == FocusRequester.cancelRequester) {
            throw new IllegalStateException("\n    Please check whether the focusRequester is FocusRequester.Cancel or FocusRequester.Default\n    before invoking any functions on the focusRequester.\n");
        }

        final d_2 nodes = this.nodes;
        // When nodes.l() returns false, the method throws instead of returning false, and its
        // message points at a requester that was never attached.
        if (!nodes.l()) {
            throw new IllegalStateException("""

                       FocusRequester is not initialized. Here are some possible fixes:

                       1. Remember the FocusRequester: val focusRequester = remember { FocusRequester() }
                       2. Did you forget to add a Modifier.focusRequester() ?
                       3. Are you attempting to request focus during composition? Focus requests should be made in
                       response to some event. Eg Modifier.clickable { focusRequester.requestFocus() }
                    """);
        }

        int size = nodes.f;
        boolean dispatched = false;

        // Each registered entry is walked on its own. A match ends only that entry's walk, through
        // break visit, and the do-while then moves to the next entry, so dispatched is true if any
        // entry found a target.
        if (size > 0) {
            int i = 0;
            final Object[] array = nodes.d;

            do {
                // The walk starts from the entry's d node, which must have p_2 set; otherwise it
                // throws before touching any children.
                o_2 thisNode = ((o_2) array[i]).d;

                if (!thisNode.p_2) {
                    throw new IllegalStateException("visitChildren called on an unattached node");
                }
                // A fresh vector for each entry is seeded with the start node's i, or through
                // f_2.b when i is null. Each pass of the loop below takes element f - 1 from it.
                d_2 mutableVector = new d_2(new o_2[16]);

                o_2 next = thisNode.i;
                if (next == null) {
                    f_2.b(mutableVector, thisNode);
                } else {
                    mutableVector.b(next);
                }

                visit:
                while (mutableVector.l()) {
                    o_2 node = (o_2) mutableVector.n(mutableVector.f - 1);

                    // Bit 0x400 in g decides whether this node's i chain is searched at all;
                    // without that bit, the node goes to f_2.b and the loop moves on.
                    if ((node.g & 0x400) == 0) {
                        f_2.b(mutableVector, node);
                        continue;
                    }
                    for (; node != null; node = node.i) {
                        // Within the chain the same bit is tested in f, and only the first node
                        // that has it is processed before break returns to the outer loop.
                        if ((node.f & 0x400) != 0) {
                            d_2 delegatingNodes = null;
                            while (node != null) {
                                if (node instanceof FocusEventNode) {
                                    FocusEventNode target = (FocusEventNode) node;
                                    // An enabled target decides by the action's own Boolean
                                    // result. A disabled one goes to
                                    // FocusTraversal.dispatchForMask with mask 7 and the same
                                    // action, and a true result from either ends this entry's
                                    // walk.
                                    if (target.focusState().enabled
                                            ? (Boolean) action.invoke(target)
                                            : FocusTraversal.dispatchForMask(target, 7, action)) {
                                        dispatched = true;
                                        break visit;
                                    }
                                } else if ((node.f & 0x400) != 0 && node instanceof n_2) {

                                    o_2 child = ((n_2) node).r;
                                    int count = 0;

                                    // Children are counted by bit 0x400 in f. With exactly one,
                                    // that child becomes node and the inner loop continues with
                                    // it. With two, a then b: node is set to a, then a and b are
                                    // added to delegatingNodes and node is cleared, and the next
                                    // node comes from f_2.f(delegatingNodes).
                                    for (; child != null; child = child.i) {
                                        if ((child.f & 0x400) != 0) {
                                            count++;
                                            if (count == 1) {
                                                node = child;
                                            } else {
                                                if (delegatingNodes == null) {
                                                    delegatingNodes = new d_2(new o_2[16]);
                                                }
                                                if (node != null) {
                                                    delegatingNodes.b(node);
                                                    node = null;
                                                }
                                                delegatingNodes.b(child);
                                            }
                                        }
                                    }

                                    if (count == 1) continue;
                                }
                                node = f_2.f(delegatingNodes);
                            }
                            break;
                        }
                    }
                }
            } while (++i < size);
        }
        return dispatched;
    }

    public final void requestFocus() {

        visitFocusTargets(FocusRequestAction.REQUEST);
    }
}
