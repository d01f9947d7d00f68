package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

/**
 * Body of the device registration request.
 */
public class createDevice {
    @Expose
    private String devid;

    public void setDevid(String devid) {
        this.devid = devid;
    }
}
