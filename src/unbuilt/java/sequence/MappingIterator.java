/*
 * Reads elements from the Sequence in source.b and applies the Function1 in source.c to each one
 * only when next is called. remove always throws.
 */
package sequence;

import Z3.i_2;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class MappingIterator implements Iterator, KMappedMarker {
    public final i_2 source;
    public final Iterator iterator;

    public MappingIterator(final i_2 source) {
        this.source = source;
        // The underlying iterator is obtained once, at construction.
        this.iterator = ((Sequence) source.b).iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return ((Function1) source.c).invoke(iterator.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
