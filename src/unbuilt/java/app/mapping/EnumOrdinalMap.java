/*
 * Builds a static lookup table, sized by the array that i_2.c(9) returns, that turns a position in
 * that array into a case number from 1 to 9. Each store sits in its own NoSuchFieldError handler,
 * so a store that fails that way leaves only its own slot at 0.
 */
package app.mapping;

import animation.i_2;

public abstract class EnumOrdinalMap {
    /**
     * A slot left unset reads 0, a value that none of the assigned case numbers use.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[i_2.c(9).length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            // Positions are not numbered in order: position 6 gets 3, so positions 2 through 5 get
            // 4 through 7.
            mapping[6] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            mapping[2] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            mapping[3] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            mapping[4] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            mapping[5] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            mapping[8] = 9;
        } catch (NoSuchFieldError unused9) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
