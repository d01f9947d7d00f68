package fr.galmezo.objects.challenge;

/**
 * Driver's registration in a group: status ("INSCRIT", "REFUSE" or "EN_ATTENTE") and whether
 * the driver's score is shown in the group's ranking.
 */
public class RegisterDriverGroup {
    private String groupId;
    private String label;
    private String status;
    private boolean scoreVisibility;

    public String getGroupId() {
        return groupId;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public boolean isScoreVisibility() {
        return scoreVisibility;
    }

    public void setScoreVisibility(boolean scoreVisibility) {
        this.scoreVisibility = scoreVisibility;
    }
}
