/*
 * ThemedContent reads theme colors from IconTintKeys.COLORS, picks darkScheme or lightScheme,
 * remembers a SwitchFunction built from that scheme and passes it with content to
 * AppUtils.DrawWithContent. A restart group lets the body be skipped when content is unchanged,
 * and the update scope stores a UiHelpersCallback that reruns it with the same content and the
 * caller's original flags.
 */
package app.chat.ui2;

import app.chat.filter.Selector;
import app.compose.runtime.Composer;
import app.compose.runtime.ComposerConstants;
import app.compose.runtime.ScopeUpdate;
import app.graphics.ColorUtils;
import app.graphics.Colors;
import app.palette.Palette;
import app.ui.AppUtils;
import app.update.ui.SwitchFunction;
import app.update.ui.UiHelpersCallback;
import app.util.function.ValueCallback;
import app.theme.ThemeColors;
import app.theme.IconTintKeys;

/**
 * Picks a [ColorScheme] from the luminance of the theme background read from [IconTintKeys.COLORS].
 *
 * When the background is dark (luminance below 0.5), the dark color scheme is picked,
 * otherwise the light color scheme is picked.
 */
public abstract class KeyColorScheme {

    public static final ColorScheme lightScheme = new ColorScheme(
            Colors.fromArgb(4294243835L),
            ColorUtils.withAlpha(0.08F, Palette.PRIMARY),
            ColorUtils.withAlpha(0.06F, Palette.SECONDARY),
            ColorUtils.withAlpha(0.08F, Palette.PRIMARY),
            ColorUtils.withAlpha(0.05F, Palette.SECONDARY),
            ColorUtils.withAlpha(0.55F, ColorUtils.CONTENT)
    );

    public static final ColorScheme darkScheme = new ColorScheme(
            Palette.SURFACE,
            ColorUtils.withAlpha(0.16F, Palette.PRIMARY),
            ColorUtils.withAlpha(0.06F, Palette.SECONDARY),
            ColorUtils.withAlpha(0.07F, Palette.SECONDARY),
            ColorUtils.withAlpha(0.05F, Palette.PRIMARY),
            ColorUtils.withAlpha(0.46F, Palette.SURFACE)
    );

    public static final void ThemedContent(Selector content, Composer $composer, int $changed) {
        $composer.startRestartGroup(-469693098);
        // Value 4 marks content as changed since the last composition and value 2 as unchanged;
        // the caller's flags are ORed on top.
        int $dirty = ($composer.changed(content) ? 4 : 2) | $changed;
        // Example: $changed 0 and the same content give $dirty 2, so (2 & 3) == 2 and the body is
        // skipped, but only if the composer also allows skipping.
        if (($dirty & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            ThemeColors color = (ThemeColors) $composer.consume(IconTintKeys.COLORS);
            // A luminance of exactly 0.5 is not below 0.5, so it picks lightScheme.
            ColorScheme c = Colors.luminance(color.background) < 0.5F ? darkScheme : lightScheme;

            $composer.startReplaceGroup(1122301010);
            boolean invalid$iv = $composer.changed(c);
            Object it$iv = $composer.rememberedValue();
            // A new SwitchFunction is made only on first composition or when the picked scheme
            // changes; otherwise the remembered one is reused.
            if (invalid$iv || it$iv == ComposerConstants.EMPTY) {
                it$iv = new SwitchFunction(c, 7);
                $composer.updateRememberedValue(it$iv);
            }

            $composer.end(false);
            AppUtils.DrawWithContent(content, (ValueCallback) it$iv, $composer, $dirty & 0xE);
        }
        ScopeUpdate $this$updateScope$iv = $composer.endRestartGroup();
        if ($this$updateScope$iv != null) {
            $this$updateScope$iv.block = new UiHelpersCallback(content, $changed, 3);
        }
    }

}
