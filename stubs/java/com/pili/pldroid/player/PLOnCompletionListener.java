/* Stand-in for the Pili player SDK's completion callback (com.pili.pldroid.player, not served). */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
