package io.predict;

/**
 * Follows a search for a parking place: each time the driver sets off again after a tentative
 * park while search is on, the score rises by one; the start time is that of the first such
 * restart, the peek time that of the highest score.
 */
public class SearchTracker {

    private static SearchTracker instance;

    private long startTime;
    private long peekTime;
    private double score;

    public static synchronized SearchTracker getInstance() {
        if (instance == null) {
            instance = new SearchTracker();
        }
        return instance;
    }

    public void onSearch(long time) {
        if (startTime == 0) {
            startTime = time;
        }
        score++;
        peekTime = time;
    }

    public void reset() {
        startTime = 0;
        peekTime = 0;
        score = 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getPeekTime() {
        return peekTime;
    }

    public double getScore() {
        return score;
    }
}
