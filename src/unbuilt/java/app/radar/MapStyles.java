/*
 * Holds three shared a0.a_2 instances, each built from a fixed key, a StyleType and false.
 */
package app.radar;

/** Composable lambda singletons. */
public abstract class MapStyles {
    public static final a0.a_2 lightStyle = new a0.a_2(-2024718387, StyleType.LIGHT, false);
    public static final a0.a_2 darkStyle = new a0.a_2(1601612210, StyleType.DARK, false);
    public static final a0.a_2 nightStyle = new a0.a_2(-116601193, StyleType.NIGHT, false);
}
