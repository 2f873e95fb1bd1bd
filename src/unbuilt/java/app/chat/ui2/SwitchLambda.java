/*
 * Holds the arguments of a UiHelpers.ThreadBanner call and replays it when invoked with a
 * Composer; the second invoke argument is only cast to Integer.
 */
package app.chat.ui2;

import app.compose.runtime.Composer;
import app.compose.runtime.ComposerKt;
import app.mapper.UiHelpers;
import app.chat2.MessageReplyTo;
import app.util.function.Function2;
import app.util.Unit;

public final class SwitchLambda implements Function2 {
   public final MessageReplyTo $onDetails;
   public final boolean $enabled;
   public final boolean $checked;
   public final String $text;

   public SwitchLambda(MessageReplyTo onDetails, boolean enabled, boolean checked, String text, int changed) {
      this.$onDetails = onDetails;
      this.$enabled = enabled;
      this.$checked = checked;
      this.$text = text;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      ((Integer) changedArg).getClass();
      // Flags come from the constant 1; the changed value given to the constructor is not stored,
      // so no caller bits reach ThreadBanner.
      int changedFlags = ComposerKt.updateChangedFlags(1);
      UiHelpers.ThreadBanner(this.$onDetails, this.$enabled, this.$checked, this.$text, composer, changedFlags);
      return Unit.INSTANCE;
   }
}
