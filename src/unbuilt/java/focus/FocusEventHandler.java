/*
 * Declares a single callback that receives a FocusEvent, extending m_2.
 */
package focus;

import C0.m_2;

public interface FocusEventHandler extends m_2 {
    void onFocusEvent(final FocusEvent event);
}
