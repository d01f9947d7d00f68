package fr.galmezo.objects;

/**
 * Server's app setup: the lowest app version code still allowed.
 */
public class SetupData {
    private int minAppVersion;

    public int getMinAppVersion() {
        return minAppVersion;
    }
}
