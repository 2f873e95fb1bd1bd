/*
 * Defines four shared Mode instances, each a distinct object created at class initialisation.
 */
package app.tokens;

public final class Mode extends Marker {
    public static final Mode MODE_ONE = new Mode();
    public static final Mode MODE_TWO = new Mode();
    public static final Mode MODE_THREE = new Mode();
    public static final Mode MODE_FOUR = new Mode();
}
