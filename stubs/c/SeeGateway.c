/* Stand-in for the native SEE library: an empty library so that System.loadLibrary("SeeGateway") succeeds; the engine itself is the Java stand-in in stubs/java/fr/galmezo/see. */
