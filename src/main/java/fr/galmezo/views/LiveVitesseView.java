/*
 * Inflates view_live_vitesse into itself and writes the given texts unchanged into its segment and
 * speed TextViews; no conversion or formatting happens here.
 */
package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.galmezo.R;

/**
 * Live segment length and speed, as texts already in the user's units.
 */
public class LiveVitesseView extends LinearLayout {

    public LiveVitesseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_live_vitesse, this);
    }

    /**
     * Each setter looks its TextView up again on every call.
     */
    public void setTronconText(String text) {
        ((TextView) findViewById(R.id.vitesse_troncon)).setText(text);
    }

    public void setVitesseText(String text) {
        ((TextView) findViewById(R.id.vitesse_vitesse)).setText(text);
    }
}
