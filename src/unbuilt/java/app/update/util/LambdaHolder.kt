/*
 * Holds a no-argument callback as a read-only property.
 */
package app.update.util

public class LambdaHolder(function: () -> Unit) {
    public val function: () -> Unit = function
}
