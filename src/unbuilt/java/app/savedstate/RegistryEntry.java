/*
 * Per-key record that seeds a value registry with whatever was restored under its key, and starts
 * out flagged as registered.
 */
package app.savedstate;

import S.R0_2;
import S.o0_2;

import java.util.Map;

public final class RegistryEntry {
    public final ValueRegistry holder;
    public final Object key;
    public boolean registered;

    public RegistryEntry(SaveableRegistry registry, Object key) {
        this.key = key;
        this.registered = true;
        // This is null when nothing was saved under the key.
        Map restored = (Map) registry.savedValues.get(key);
        o0_2 producer = new o0_2(registry, 1);
        R0_2 registryLocal = SaveableHolderProviders.holderFactory;
        this.holder = new ValueRegistry(restored, producer);
    }
}
