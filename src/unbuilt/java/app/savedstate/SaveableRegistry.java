/*
 * Keyed saved-state registry for Compose content. render stores one RegistryEntry per key in the
 * composer, creating it only when the composer returns the shared sentinel, and then hands the
 * entry's holder to the content. It also stores an effect object that is rebuilt when this
 * registry, the key or the entry changes. unregister either clears an entry's registered flag or
 * drops saved values for the key.
 */
package app.savedstate;

import A.Y_2;

import G.v_2;

import O3.B_2;

import S.Q_2;
import S.l0_2;
import S.p;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SaveableRegistry implements StateHolderRegistry {
    public static final v_2 DEFAULT_FACTORY;
    public SavedValueStorage bundleStorage;
    public final Map savedValues;
    public final LinkedHashMap registeredEntries;

    static {
        EntryMapCollector collector = EntryMapCollector.FOR_HOLDER;
        StateWrapper wrapper = StateWrapper.FOR_HOLDER;
        // Reading this static field makes DefaultSaveableHolders initialize before DEFAULT_FACTORY
        // is built.
        v_2 defaults = DefaultSaveableHolders.defaultFactory;
        DEFAULT_FACTORY = new v_2(28, collector, wrapper);
    }

    public SaveableRegistry(Map savedValues) {
        this.savedValues = savedValues;
        this.registeredEntries = new LinkedHashMap();
    }

    @Override
    public final void render(Object key, a0.a_2 content, p composer, int i) {
        composer.S(-1198538093);
        int dirty;
        // Each argument owns two bits in dirty, with the higher one set when composer.h reports a
        // change: 4 or 2 for key, 32 or 16 for content, 256 or 128 for this. Bits already present
        // in i are kept.
        if ((i & 6) == 0) {
            dirty = (composer.h(key) ? 4 : 2) | i;
        } else {
            dirty = i;
        }
        if ((i & 48) == 0) {
            dirty |= composer.h(content) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            dirty |= composer.h(this) ? 256 : 128;
        }
        // 147 is 1+2+16+128, so the mask equals 146 only when none of the three arguments changed
        // and bit 0 is clear. For example, i=0 with nothing changed gives dirty=146, and the body
        // is skipped if composer.x() is true.
        if ((dirty & 147) != 146 || !composer.x()) {
            composer.T(key);
            Object object = composer.G();
            Q_2 scopeFactory = S.l_2.a;
            if (object == scopeFactory) {
                SavedValueStorage storage = bundleStorage;
                // When a storage is set, a key it cannot save aborts render with
                // IllegalArgumentException; without a storage, any key is accepted.
                if (storage != null && !storage.canSave(key)) {
                    String m = "Type of the key " + key + " is not supported. On Android you can only use types which can be stored inside the Bundle.";
                    throw new IllegalArgumentException(m.toString());
                }
                object = new RegistryEntry(this, key);
                composer.a0(object);
            }
            RegistryEntry registryEntry = (RegistryEntry) object;
            S.d_2.a(SaveableHolderProviders.holderFactory.a(registryEntry.holder), content, composer, (dirty & 112) | 8);
            B_2 unit = B_2.a;
            boolean changed = composer.h(this) | composer.h(key) | composer.h(registryEntry);
            Object it = composer.G();
            // The effect object is rebuilt when this registry, the key or the entry differs, or
            // when nothing has been stored yet.
            if (changed || it == scopeFactory) {
                it = new E.j(this, key, registryEntry, 9);
                composer.a0(it);
            }
            S.d_2.c(unit, (b4.c_2) it, composer);
            if (composer.x && composer.F.i == composer.y) {
                composer.y = -1;
                composer.x = false;
            }
            composer.p(false);
        } else {
            composer.K();
        }
        l0_2 scopeUpdate = composer.r();
        if (scopeUpdate != null) {
            // Set only when r() returns a scope; it keeps this, key, content and the original i.
            scopeUpdate.d = new Y_2(this, key, content, i, 8);
        }
    }

    @Override
    public final void unregister(Object key) {
        // A registered entry only has its flag cleared and keeps its data; otherwise any saved
        // value for the key is removed.
        RegistryEntry entry = (RegistryEntry) registeredEntries.get(key);
        if (entry != null) {
            entry.registered = false;
        } else {
            savedValues.remove(key);
        }
    }
}
