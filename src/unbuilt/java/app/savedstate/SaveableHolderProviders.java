/*
 * One shared holder factory built from DefaultValueFactory.INSTANCE, which SaveableRegistry
 * applies to each entry's registry.
 */
package app.savedstate;

import S.R0_2;

public abstract class SaveableHolderProviders {
    public static final R0_2 holderFactory = new R0_2(DefaultValueFactory.INSTANCE);
}
