/*
 * Captures the arguments of one UiHelpers.ConversationList call so it can be run again with a
 * Composer: invoke casts its first argument to Composer, unboxes the second but drops its value,
 * and forwards the stored list, flag, title, selected id, callbacks and computed flags.
 */
package app.chat.ui2;

import java.util.List;

import app.compose.runtime.Composer;
import app.compose.runtime.ComposerKt;
import app.util.function.Function0;
import app.util.function.Function2;
import app.util.function.ValueCallback;
import app.mapper.UiHelpers;
import app.util.Unit;

public final class ItemListLambda implements Function2 {
   public final int $changed;
   public final boolean $enabled;
   public final List $items;
   public final Function0 $onHow;
   public final ValueCallback $onKeyPressed;
   public final Function0 $onThreadProps;
   public final String $sectionTitle;
   public final String $selectedChatId;

   public ItemListLambda(List items, boolean enabled, String sectionTitle, String selectedChatId, Function0 onHow, ValueCallback onKeyPressed, Function0 onThreadProps, int changed) {
      this.$items = items;
      this.$enabled = enabled;
      this.$sectionTitle = sectionTitle;
      this.$selectedChatId = selectedChatId;
      this.$onHow = onHow;
      this.$onKeyPressed = onKeyPressed;
      this.$onThreadProps = onThreadProps;
      this.$changed = changed;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      ((Integer) changedArg).intValue();
      // Bit 0 is forced on in the captured change flags before ComposerKt.updateChangedFlags, so
      // the flags come only from the constructor value, never from the invoke argument.
      int changedFlags = ComposerKt.updateChangedFlags(this.$changed | 1);
      UiHelpers.ConversationList(this.$items, this.$enabled, this.$sectionTitle, this.$selectedChatId, this.$onHow, this.$onKeyPressed, this.$onThreadProps, composer, changedFlags);
      return Unit.INSTANCE;
   }
}
