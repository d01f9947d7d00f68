/*
 * Holds one challenge read from the server's JSON by field name; all three fields stay null when
 * their keys are missing.
 */
package fr.galmezo.objects.challenge.network;

/**
 * Challenge as the server lists it.
 */
public class GetChallengeResponse {
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
