package fr.galmezo.objects.challenge.network;

import java.util.Date;

/**
 * Challenge as the server lists it.
 */
public class GetChallengeResponse {
    private String id;
    private String name;
    private String description;
    private Date startDate;
    private Date endDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
