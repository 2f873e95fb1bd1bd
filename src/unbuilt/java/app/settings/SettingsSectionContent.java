/*
 * One class covers six fixed pieces of settings UI. Each shared instance holds an index, and
 * invoke switches on it to emit that piece through the composer passed in: index 0 draws the
 * "Settings" header, index 2 a vector icon, and the rest text rows. Every case first checks the
 * changed bits and may skip drawing, then all return the unit value.
 */
package app.settings;

import O.S0_2;
import O.V_2;
import O.v3_2;

import java.util.ArrayList;

import l0.T_2;

public final class SettingsSectionContent implements b4.e_2 {
    /**
     * Values 0 to 5 select a case in invoke; any other value falls to the default text case.
     */
    public final int index;
    /**
     * These shared objects are the same ones SettingsKeys wraps, so a new instance with an
     * existing index draws the same content but is a different object.
     */
    public static final SettingsSectionContent HEADER = new SettingsSectionContent(0);
    public static final SettingsSectionContent TONE = new SettingsSectionContent(1);
    public static final SettingsSectionContent ARROW = new SettingsSectionContent(2);
    public static final SettingsSectionContent API_URL = new SettingsSectionContent(3);
    public static final SettingsSectionContent PRODUCTION = new SettingsSectionContent(4);
    public static final SettingsSectionContent CONNECTION = new SettingsSectionContent(5);

    public SettingsSectionContent(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object changed) {
        O3.B_2 unit = O3.B_2.a;
        switch (this.index) {
            case 0:
                S.p composer = (S.p) obj;
                // Drawing is skipped only when the low two bits of changed equal 2 and
                // composer.x() returns true; composer.K() is then called instead. Example: changed
                // 6 gives 6 & 3 = 2, so skipping depends on x(), while changed 7 gives 3 and
                // always draws.
                if ((((Number) changed).intValue() & 3) != 2 || !composer.x()) {
                    h0.f_2.b("Settings", null, null, null, null, composer, 6, 30);
                    break;
                } else {
                    composer.K();
                    break;
                }
            case 1:
                S.p composer2 = (S.p) obj;
                if ((((Number) changed).intValue() & 3) != 2 || !composer2.x()) {
                    v3_2.b("Tone", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 6, 0, 131070);
                    break;
                } else {
                    composer2.K();
                    break;
                }
            case 2:
                S.p composer3 = (S.p) obj;
                if ((((Number) changed).intValue() & 3) != 2 || !composer3.x()) {
                    // The chevron icon is built once and cached
                    r0.f_2 icon = d4.a_2.c;
                    // The icon lives in the static d4.a_2.c, shared by every instance, so the
                    // first draw of index 2 builds it and later draws reuse it.
                    if (icon == null) {
                        r0.d_2 vectorBuilder = new r0.d_2("AutoMirrored.Outlined.KeyboardArrowRight", true);
                        int i = r0.A_2.a;
                        T_2 pathBuilder = new T_2(l0.u_2.b);
                        // Eight nodes follow, each from fixed coordinates; the list then goes with
                        // pathBuilder to r0.d_2.a, and b() turns the builder into the icon cached
                        // below.
                        ArrayList nodes = new ArrayList(32);
                        nodes.add(new r0.m_2(8.59f, 16.59f));
                        nodes.add(new r0.l_2(13.17f, 12.0f));
                        nodes.add(new r0.l_2(8.59f, 7.41f));
                        nodes.add(new r0.l_2(10.0f, 6.0f));
                        nodes.add(new r0.q_2(6.0f, 6.0f));
                        nodes.add(new r0.q_2(-6.0f, 6.0f));
                        nodes.add(new r0.q_2(-1.41f, -1.41f));
                        nodes.add(r0.i_2.b);
                        r0.d_2.a(vectorBuilder, nodes, pathBuilder);
                        icon = vectorBuilder.b();
                        d4.a_2.c = icon;
                    }
                    // The tint is field s of whatever composer.k(V_2.a) returns, so it follows
                    // that value rather than a fixed colour.
                    S0_2.a(icon, null, null, ((O.T_2) composer3.k(V_2.a)).s, composer3, 48, 4);
                    break;
                } else {
                    composer3.K();
                    break;
                }
            case 3:
                S.p composer4 = (S.p) obj;
                if ((((Number) changed).intValue() & 3) != 2 || !composer4.x()) {
                    v3_2.b("API base URL", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 6, 0, 131070);
                    break;
                } else {
                    composer4.K();
                    break;
                }
            case 4:
                S.p composer5 = (S.p) obj;
                if ((((Number) changed).intValue() & 3) != 2 || !composer5.x()) {
                    // The hint is a single literal; nothing here reads the configured URL, so the
                    // text does not change with settings.
                    v3_2.b("Production is https://service.example/api/agent. Sign in again after changing this.", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 6, 0, 131070);
                    break;
                } else {
                    composer5.K();
                    break;
                }
            default:
                // The default branch serves index 5 and any index outside 0 to 5, all drawing
                // "Connection details".
                S.p composer6 = (S.p) obj;
                if ((((Number) changed).intValue() & 3) != 2 || !composer6.x()) {
                    v3_2.b("Connection details", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 6, 0, 131070);
                    break;
                } else {
                    composer6.K();
                    break;
                }
        }
        return unit;
    }
}
