package io.predict.sdk.detection.services;

/**
 * Handed to the states with each fix; a state calls {@link #complete()} once the end point it
 * waited for has a good enough fix, which ends that location request.
 */
public interface LocationCallback {

    void complete();
}
