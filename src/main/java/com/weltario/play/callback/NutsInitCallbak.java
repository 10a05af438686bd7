/*
 * Only a success flag is passed; no failure reason is given.
 */
package com.weltario.play.callback;

/**
 * Told whether the SDK's server init succeeded.
 */
public interface NutsInitCallbak {
    void initComplete(boolean success);
}
