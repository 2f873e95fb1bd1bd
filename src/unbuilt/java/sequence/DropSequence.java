/*
 * Skips a count of leading source elements, iterating through z_2 and folding repeated drops
 * together.
 */
package sequence;

import P3.z_2;

import java.util.Iterator;

public final class DropSequence implements Sequence, DroppableSequence {

    public final Sequence source;
    public final int count;

    public DropSequence(final Sequence source, final int count) {
        this.source = source;
        this.count = count;
        if (this.count < 0) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + '.');
        }
    }

    @Override
    public Sequence drop(final int count) {
        // Counts add up: count 5 followed by drop(3) gives one DropSequence of 8 over source. An
        // overflowing sum wraps this instead. Because the argument is not checked here, a negative
        // one reaches the constructor and throws.
        final int n = this.count + count;
        if (n < 0) {
            return new DropSequence(this, count);
        }
        return new DropSequence(this.source, n);
    }

    @Override
    public Iterator iterator() {
        return new z_2(this);
    }
}
