package fr.galmezo.ev;

/**
 * Stand-in for the generated speed estimator's parameter struct (the generated code is not at
 * hand); the stand-in estimator takes no parameters.
 */
public class d2_struct_T {
}
