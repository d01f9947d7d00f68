package io.predict;

/**
 * What {@link PredictIO#getStatus()} reports.
 */
public enum PredictIOStatus {
    ACTIVE, IN_ACTIVE, LOCATION_DISABLED, AIRPLANE_MODE_ENABLED, INSUFFICIENT_PERMISSION
}
