/*
 * Builds one shared static x_2 from b_2.f once, when the class loads.
 */
package app.navigation2;

import S.x_2;

import app.navigation2.b_2;

public abstract class CallbackHolder {

    public static final x_2 defaultInstance;

    static {
        b_2 defaultFactory = b_2.f;
        defaultInstance = new x_2(defaultFactory);
    }
}
