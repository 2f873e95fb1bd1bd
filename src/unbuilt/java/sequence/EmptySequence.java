/*
 * Shared singleton: drop returns this same instance for any count, including a negative one, and
 * iterator returns t_2.d.
 */
package sequence;

import P3.t_2;

import java.util.Iterator;

public final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence instance = new EmptySequence();

    @Override
    public Sequence drop(final int count) {
        return instance;
    }

    @Override
    public Iterator iterator() {
        return t_2.d;
    }
}
