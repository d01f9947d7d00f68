/*
 * Maps the driver table through ORMLite: pseudo, picture path and email.
 */
package fr.galmezo.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The phone's driver, kept in the local database as the single row with id 1.
 */
@DatabaseTable(tableName = "driver")
public class Driver {
    /**
     * The id is set to 1 rather than generated, so every Driver maps to the same row.
     */
    @DatabaseField(id = true)
    private int id = 1;
    @DatabaseField
    private String pseudo;
    @DatabaseField
    private String picturePath;
    @DatabaseField
    private String email;

    /**
     * ORMLite uses this constructor to build Driver objects when it reads rows back.
     */
    Driver() {
        // for ORMLite
    }

    public Driver(String pseudo, String picturePath, String email) {
        this.pseudo = pseudo;
        this.picturePath = picturePath;
        this.email = email;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
