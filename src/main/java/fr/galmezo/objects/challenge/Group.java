package fr.galmezo.objects.challenge;

/**
 * Group of drivers a driver can join.
 */
public class Group {
    private String groupId;
    private String label;

    public String getGroupId() {
        return groupId;
    }

    public String getLabel() {
        return label;
    }
}
