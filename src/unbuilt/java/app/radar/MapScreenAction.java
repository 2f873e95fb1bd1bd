/*
 * Composable body that forwards a visitor's captured display state and three callbacks to
 * ChatComposablesKt.ConversationItem. The fields are set once in the constructor and passed
 * through unchanged on each invocation.
 */
package app.radar;

import app.chat.ChatComposablesKt;
import app.chat2.LiveVisitor;
import b4.a_2;
import b4.e_2;
import O3.B_2;

import java.time.Instant;

/**
 * Recomposes the conversation item with the captured arguments.
 */
public final class MapScreenAction implements e_2 {
        public final LiveVisitor $state;
        public final Instant $updatedAt;
        public final boolean $isActive;
        public final boolean $isLoading;
        public final boolean $isRegional;
        public final a_2 $onSelect;
        public final a_2 $onClick;
        public final a_2 $onLongClick;

        public MapScreenAction(LiveVisitor liveVisitor, Instant instant, boolean isActive, boolean isLoading, boolean isRegional, a_2 onSelect, a_2 onClick, a_2 onLongClick, int flags) {
            this.$state = liveVisitor;
            this.$updatedAt = instant;
            this.$isActive = isActive;
            this.$isLoading = isLoading;
            this.$isRegional = isRegional;
            this.$onSelect = onSelect;
            this.$onClick = onClick;
            this.$onLongClick = onLongClick;
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            // The first argument is the composer and the second is not used; the change flags are
            // the value S.d_2.V returns for 1.
            S.p composer = (S.p) obj;
            int changed = S.d_2.V(1);
            ChatComposablesKt.ConversationItem(this.$state, this.$updatedAt, this.$isActive, this.$isLoading, this.$isRegional, this.$onSelect, this.$onClick, this.$onLongClick, composer, changed);
            return B_2.a;
        }
    }
