package sequence;

/**
 * Adds drop(count), which returns a Sequence, to the Sequence contract.
 */
public interface DroppableSequence extends Sequence {
    Sequence drop(final int count);
}
