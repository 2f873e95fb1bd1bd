/*
 * Single-method contract mapping a scope and a stored value to another object.
 */
package app.savedstate;

public interface ValueRestorer {
    Object restore(ValueScope input, Object value);
}
