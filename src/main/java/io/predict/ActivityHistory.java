package io.predict;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * The last {@link ActivityGrouper#MAX_ENTRIES} parking places, oldest first, kept as JSON in
 * {@link AppSettings}. Each getInstance call reads them afresh.
 */
public class ActivityHistory {

    private final Context context;
    private final LinkedList<ActivityRecord> records;

    private ActivityHistory(Context context) {
        this.context = context;
        String json = AppSettings.getInstance(context).getActivityHistory();
        LinkedList<ActivityRecord> saved = json == null ? null
                : new Gson().<LinkedList<ActivityRecord>>fromJson(json, new TypeToken<LinkedList<ActivityRecord>>(){}.getType());
        records = saved == null ? new LinkedList<ActivityRecord>() : saved;
    }

    public static ActivityHistory getInstance(Context context) {
        return new ActivityHistory(context);
    }

    public LinkedList<ActivityRecord> getRecords() {
        return records;
    }

    /** The newest record, or null when there is none. */
    public ActivityRecord getLatestRecord() {
        return records.peekLast();
    }

    public static ActivityRecord getLastEntry(Context context) {
        return getInstance(context).getLatestRecord();
    }

    /** Appends the record, dropping the oldest beyond MAX_ENTRIES, and saves the history. */
    public void addRecord(ActivityRecord record) {
        records.add(record);
        while (records.size() > ActivityGrouper.MAX_ENTRIES) {
            records.removeFirst();
        }
        AppSettings.getInstance(context).setActivityHistory(new Gson().toJson(records));
    }
}
