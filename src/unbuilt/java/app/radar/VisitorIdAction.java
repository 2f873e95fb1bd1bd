/*
 * Callback adapter that, when invoked, hands the captured visitor's visitorId to the captured
 * function and returns the unit value.
 */
package app.radar;

import app.chat2.LiveVisitor;
import O3.B_2;

/**
 * Passes the visitor's id to the callback.
 */
public final class VisitorIdAction implements b4.a_2 {
        public final int variant;
        public final b4.c_2 $callback;
        public final LiveVisitor $visitor;

        public VisitorIdAction(b4.c_2 callback, LiveVisitor liveVisitor, int variant) {
            this.variant = variant;
            this.$callback = callback;
            this.$visitor = liveVisitor;
        }

        @Override
        public final Object a() {
            // Each branch makes the same call, so the variant does not change the outcome; a null
            // visitor would fail when the id is read.
            switch (variant) {
                case 0:
                    {
                        String visitorId = $visitor.visitorId;
                        $callback.invoke(visitorId);
                        return B_2.a;
                    }
                case 1:
                    {
                        String visitorId = $visitor.visitorId;
                        $callback.invoke(visitorId);
                        return B_2.a;
                    }
                default:
                    {
                        String visitorId = $visitor.visitorId;
                        $callback.invoke(visitorId);
                        return B_2.a;
                    }
            }
        }
    }
