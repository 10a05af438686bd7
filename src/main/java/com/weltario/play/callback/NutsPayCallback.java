/*
 * After a card payment, onSuccess's bundle holds referenceId and price; after a Google purchase
 * report it is null.
 */
package com.weltario.play.callback;

import android.os.Bundle;

/**
 * The game's pay callback.
 */
public interface NutsPayCallback {
    void onSuccess(Bundle bundle);

    void onFail(String message);

    void onCancel();
}
