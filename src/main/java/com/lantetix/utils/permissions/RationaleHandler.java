/*
 * Callers explain a denial, then pass back whether to ask again.
 */
package com.lantetix.utils.permissions;

public interface RationaleHandler {

    void showRationale(RationaleDecision rationaleDecision);

    interface RationaleDecision {
        void onDecided(boolean request);
    }
}
