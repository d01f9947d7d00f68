/*
 * Clusters activity records by location and keeps only the clusters with at least MIN_GROUP_SIZE
 * records. Each record is offered to the existing clusters in order and joins the first one that
 * accepts it. A record that no cluster accepts starts a new OTHER cluster. A filter pass then
 * drops the clusters that are too small.
 */
package io.predict;

import java.util.ArrayList;
import java.util.Queue;

/**
 * Groups activity records into location clusters and returns only the clusters
 * holding at least {@link #MIN_GROUP_SIZE} locations.
 */
public class ActivityGrouper {

    public static final int MIN_GROUP_SIZE = 3;
    public static final int MAX_ENTRIES = 300;

    /**
     * Returns a new list every time and never null. A null or empty queue gives an empty list.
     * Example: if five records form clusters of sizes 3, 1 and 1, only the first cluster is
     * returned.
     */
    public static ArrayList<LocationCluster> groupActivities(Queue<ActivityRecord> activityRecords) {

        ArrayList<LocationCluster> locationClusters = new ArrayList<>();

        if (activityRecords != null && activityRecords.size() >= 1 ) {
            for (ActivityRecord activityRecord : activityRecords) {
                boolean added = false;
                for (LocationCluster cluster_temp : locationClusters) {
                    // addLocation decides whether the record belongs to this cluster, so a record
                    // that matches several clusters lands in the earliest-created one.
                    added = cluster_temp.addLocation(activityRecord, activityRecord.getTime());
                    if (added) {
                        break;
                    }
                }

                if (!added) {
                    locationClusters.add(new LocationCluster(LocationCluster.ClusterType.OTHER, activityRecord));
                }
            }
        } else {
            return new ArrayList<>();
        }

        ArrayList<LocationCluster> cloned = new ArrayList<>();
        for (LocationCluster cluster_temp : locationClusters) {
            if (cluster_temp.getLocationCount() >= MIN_GROUP_SIZE) {
                cloned.add(cluster_temp);
            }
        }

        return cloned;
    }
}
