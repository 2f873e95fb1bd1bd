/*
 * Defines two shared instances, FIRST and SECOND, holding no state of their own.
 */
package app.tokens;

public final class TokenPair extends BaseToken {
    public static final TokenPair FIRST = new TokenPair();
    public static final TokenPair SECOND = new TokenPair();
}
