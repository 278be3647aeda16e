/*
 * Receives the outcome of a remote config fetch: success, or failure with a message.
 */
package com.calbeza.labyrinth.labman.remoteconfig;

public interface RemoteConfigCallback {

    void onSuccess();

    void onFailure(String message);

}
