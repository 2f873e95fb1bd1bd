/*
 * Holds one shared factory built from the default collector and wrapper, created once when the
 * class loads.
 */
package app.savedstate;

import G.v_2;

public abstract class DefaultSaveableHolders {
    public static final v_2 defaultFactory = new v_2(28, EntryMapCollector.FOR_DEFAULT, StateWrapper.FOR_DEFAULT);
}
