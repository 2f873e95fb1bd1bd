/*
 * KeyCode wraps one long code and compares, hashes and prints instances by that value alone. The
 * static block builds key-code constants by passing integers to AgentComposables.packSizeBits,
 * storing only some results in the KEY_CODE_ fields, and calls C0_2.s with integers in groups of
 * five. Raw long codes can be compared with isSameKey without creating KeyCode objects.
 */
package app.keyevent;

import androidx.fragment.app.C0_2;
import app.mapper.AgentComposables;

/**
 * key code of [KeyEvent]
 */
public final class KeyCode {

    /**
     * The one piece of state; equals, hashCode and toString read only this field.
     */
    public final long code;

    /**
     * An int constant set directly, not built by packSizeBits like the long KEY_CODE_ fields.
     */
    public static final int KEY_UNKNOWN = 0;

    /**
     * Each KEY_CODE_n field holds packSizeBits(n) for the number n in its name; being static
     * final, each is assigned exactly once in the static block.
     */
    public static final long KEY_CODE_19;
    public static final long KEY_CODE_20;
    public static final long KEY_CODE_21;
    public static final long KEY_CODE_22;
    public static final long KEY_CODE_23;

    public static final long KEY_CODE_4;

    public static final long KEY_CODE_160;

    public static final long KEY_CODE_66;

    public static final long KEY_CODE_111;

    public static final long KEY_CODE_61;

    public static final long KEY_CODE_92;
    public static final long KEY_CODE_93;

    static {
        // The results of unassigned packSizeBits calls are discarded, so only the stored constants
        // are reachable from this class.
        AgentComposables.packSizeBits(0);
        AgentComposables.packSizeBits(1);
        AgentComposables.packSizeBits(2);
        AgentComposables.packSizeBits(3);
        KEY_CODE_4 = AgentComposables.packSizeBits(4);
        // Each C0_2.s call takes five integers, and its result, if it has one, is not kept.
        C0_2.s(259, 260, 261, 262, 263);
        C0_2.s(280, 281, 282, 283, 5);
        AgentComposables.packSizeBits(6);
        KEY_CODE_19 = AgentComposables.packSizeBits(19);
        KEY_CODE_20 = AgentComposables.packSizeBits(20);
        KEY_CODE_21 = AgentComposables.packSizeBits(21);
        KEY_CODE_22 = AgentComposables.packSizeBits(22);
        KEY_CODE_23 = AgentComposables.packSizeBits(23);
        C0_2.s(268, 269, 270, 271, 24);
        C0_2.s(25, 26, 27, 28, 7);
        C0_2.s(8, 9, 10, 11, 12);
        C0_2.s(13, 14, 15, 16, 81);
        C0_2.s(69, 17, 70, 18, 29);
        C0_2.s(30, 31, 32, 33, 34);
        C0_2.s(35, 36, 37, 38, 39);
        C0_2.s(40, 41, 42, 43, 44);
        C0_2.s(45, 46, 47, 48, 49);
        C0_2.s(50, 51, 52, 53, 54);
        C0_2.s(55, 56, 57, 58, 59);
        AgentComposables.packSizeBits(60);
        KEY_CODE_61 = AgentComposables.packSizeBits(61);
        AgentComposables.packSizeBits(62);
        AgentComposables.packSizeBits(63);
        AgentComposables.packSizeBits(64);
        AgentComposables.packSizeBits(65);
        KEY_CODE_66 = AgentComposables.packSizeBits(66);
        AgentComposables.packSizeBits(67);
        AgentComposables.packSizeBits(112);
        KEY_CODE_111 = AgentComposables.packSizeBits(111);
        C0_2.s(113, 114, 115, 116, 117);
        C0_2.s(118, 119, 120, 121, 122);
        C0_2.s(123, 124, 277, 278, 279);
        C0_2.s(68, 71, 72, 76, 73);
        C0_2.s(74, 75, 77, 78, 79);
        AgentComposables.packSizeBits(80);
        AgentComposables.packSizeBits(82);
        AgentComposables.packSizeBits(83);
        AgentComposables.packSizeBits(84);
        KEY_CODE_92 = AgentComposables.packSizeBits(92);
        KEY_CODE_93 = AgentComposables.packSizeBits(93);
        C0_2.s(94, 95, 96, 97, 98);
        C0_2.s(99, 100, 101, 102, 103);
        C0_2.s(104, 105, 106, 107, 108);
        C0_2.s(109, 110, 188, 189, 190);
        C0_2.s(191, 192, 193, 194, 195);
        C0_2.s(196, 197, 198, 199, 200);
        C0_2.s(201, 202, 203, 125, 131);
        C0_2.s(132, 133, 134, 135, 136);
        C0_2.s(137, 138, 139, 140, 141);
        C0_2.s(142, 143, 144, 145, 146);
        C0_2.s(147, 148, 149, 150, 151);
        C0_2.s(152, 153, 154, 155, 156);
        AgentComposables.packSizeBits(157);
        AgentComposables.packSizeBits(158);
        AgentComposables.packSizeBits(159);
        KEY_CODE_160 = AgentComposables.packSizeBits(160);
        C0_2.s(161, 162, 163, 126, 127);
        C0_2.s(85, 86, 130, 87, 88);
        C0_2.s(89, 90, 128, 222, 129);
        C0_2.s(226, 272, 273, 274, 275);
        C0_2.s(91, 164, 165, 166, 167);
        C0_2.s(168, 169, 170, 171, 172);
        C0_2.s(173, 174, 175, 176, 177);
        C0_2.s(178, 179, 180, 181, 182);
        C0_2.s(183, 184, 185, 186, 187);
        C0_2.s(204, 205, 206, 207, 208);
        C0_2.s(209, 210, 211, 212, 213);
        C0_2.s(214, 215, 216, 217, 218);
        C0_2.s(219, 220, 221, 223, 224);
        C0_2.s(276, 225, 229, 230, 231);
        C0_2.s(232, 233, 234, 235, 236);
        C0_2.s(237, 238, 239, 240, 241);
        C0_2.s(242, 243, 244, 245, 246);
        C0_2.s(247, 248, 249, 250, 251);
        C0_2.s(252, 253, 254, 255, 256);
        C0_2.s(257, 258, 264, 265, 266);
        C0_2.s(267, 284, 285, 286, 287);
        AgentComposables.packSizeBits(288);
    }

    /**
     * Stores the given value as is, with no range check.
     */
    public KeyCode(final long code) {
        this.code = code;
    }

    /**
     * Compares two raw codes by value, e.g. isSameKey(KEY_CODE_66, KEY_CODE_66) is true.
     */
    public static final boolean isSameKey(long a, long b) {
        return a == b;
    }

    @Override
    public final boolean equals(Object other) {
        // null and objects of other types fail the instanceof test and give false.
        if (other instanceof KeyCode) {
            final long that = ((KeyCode) other).code;
            return this.code == that;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same field that equals compares, so equal KeyCodes get equal hash codes.
        return Long.hashCode(this.code);
    }

    @Override
    public final String toString() {
        // A code of 5 prints as "Key code: 5".
        return "Key code: " + this.code;
    }
}
