package fr.galmezo.ev;

/**
 * Stand-in for the generated speed estimator's filter state struct (the generated code is not at
 * hand); the stand-in estimator keeps no state.
 */
public class b2_struct_T {
}
