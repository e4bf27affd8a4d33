/* Stand-in for the Pili player SDK's prepared callback (com.pili.pldroid.player, not served). */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
