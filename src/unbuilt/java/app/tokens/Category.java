/*
 * Defines a final Category type with nine shared constants and no fields of its own.
 */
package app.tokens;

public final class Category extends AbstractCategory {
    /**
     * Each constant is a distinct object created once at class initialisation, so constants differ
     * only by identity.
     */
    public static final Category CATEGORY_ONE = new Category();
    public static final Category CATEGORY_TWO = new Category();
    public static final Category CATEGORY_THREE = new Category();
    public static final Category CATEGORY_FOUR = new Category();
    public static final Category CATEGORY_FIVE = new Category();
    public static final Category CATEGORY_SIX = new Category();
    public static final Category CATEGORY_SEVEN = new Category();
    public static final Category CATEGORY_EIGHT = new Category();
    public static final Category CATEGORY_NINE = new Category();
}
