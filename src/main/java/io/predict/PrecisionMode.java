package io.predict;

/**
 * Location precision of the SDK: HIGH asks for a fix every second and activity updates every 10 s,
 * LOW every 10 s and 30 s.
 */
public enum PrecisionMode {
    HIGH, LOW
}
