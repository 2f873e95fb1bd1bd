/*
 * Stores an i_2 source, an inclusive flag and a Function1 transformer, and builds a new g_2 over
 * itself on every iterator call.
 */
package sequence;

import Z3.g_2;
import Z3.i_2;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class TransformingSequence implements Sequence {

    public final i_2 source;

    public final boolean inclusive;

    public final Function1 transformer;

    public TransformingSequence(final i_2 sequence, final boolean inclusive, final Function1 transformer) {
        this.source = sequence;
        this.inclusive = inclusive;
        this.transformer = transformer;
    }

    @Override
    public Iterator iterator() {
        return new g_2(this);
    }
}
