package fr.galmezo.objects.network;

import fr.galmezo.objects.challenge.RegisterDriverGroup;

import java.util.List;

/**
 * Driver as the server describes it, with its group registrations.
 */
public class Driver {
    private List<RegisterDriverGroup> registeredGroups;

    public List<RegisterDriverGroup> getRegisteredGroups() {
        return registeredGroups;
    }
}
