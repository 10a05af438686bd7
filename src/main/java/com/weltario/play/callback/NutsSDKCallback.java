/*
 * A single success method; this interface has no failure method.
 */
package com.weltario.play.callback;

import android.os.Bundle;

/**
 * The game's login callback: the bundle carries NUTS_USER_TYPE and NUTS_USER_TICKET.
 */
public interface NutsSDKCallback {
    void onSuccess(Bundle bundle);
}
