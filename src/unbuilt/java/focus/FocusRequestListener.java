package focus;

import C0.m_2;

/**
 * Declares one callback taking a FocusChangeRequest, extending m_2.
 */
public interface FocusRequestListener extends m_2 {
    void onFocusRequest(final FocusChangeRequest request);
}
