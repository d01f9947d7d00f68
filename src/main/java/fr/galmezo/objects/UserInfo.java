package fr.galmezo.objects;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Server answer about the driver: id of the trip just posted and ranking. Kept in the local
 * database with the date it was received.
 */
@DatabaseTable(tableName = "userinfo")
public class UserInfo {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String trajId;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Ranking ranking;
    @DatabaseField
    private long date;

    public String getTrajId() {
        return trajId;
    }

    public Ranking getRanking() {
        return ranking;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
