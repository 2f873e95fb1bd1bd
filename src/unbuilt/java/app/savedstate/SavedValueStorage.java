/*
 * Storage contract used by SaveableRegistry, which calls canSave on each key before creating that
 * key's entry.
 */
package app.savedstate;

import A.h0_2;

public interface SavedValueStorage {
    Object consumeRestored(String key);
    h0_2 registerProvider(String key, Q.b_2 provider);
    boolean canSave(Object value);
}
