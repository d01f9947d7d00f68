/*
 * Loads a picture through FileUtils.getBitmapFromPath, bounded by MAX_SIZE, and falls back to the
 * driver or vehicle drawable when that returns null.
 */
package fr.galmezo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.galmezo.R;
import fr.galmezo.utils.FileUtils;

/**
 * Picture of the driver or of a vehicle, read from its file, or a default picture.
 */
public class ProfilImageView extends ImageView {

    /**
     * Passed as both the width and the height bound to the loader.
     */
    private static final int MAX_SIZE = 256;

    public ProfilImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDriverPicture(String path) {
        setPicture(path, R.drawable.picto_profil);
    }

    public void setVehiclePicture(String path) {
        setPicture(path, R.drawable.picto_vehicle);
    }

    private void setPicture(String path, int defaultPicture) {
        Bitmap bitmap = FileUtils.getBitmapFromPath(getContext(), path, MAX_SIZE, MAX_SIZE);
        // Either branch replaces the current image, so a null result never leaves a previous
        // picture showing.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(defaultPicture);
        }
    }
}
