package fr.galmezo.see;

/**
 * Stand-in for the SEE engine's native array pointer (the native engine is not at hand): a copy of
 * the engine's array, read with SeeGateway.doubleArray_getitem.
 */
public class SWIGTYPE_p_double {
    final double[] values;

    SWIGTYPE_p_double(double[] values) {
        this.values = values.clone();
    }
}
