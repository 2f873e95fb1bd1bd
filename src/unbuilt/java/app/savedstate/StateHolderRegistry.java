/*
 * Contract for rendering content under a key and later releasing that key.
 */
package app.savedstate;

import S.p;

public interface StateHolderRegistry {
    void render(Object key, a0.a_2 content, p composer, int changed);

    void unregister(Object key);
}
