package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import fr.galmezo.GecoApp;

/**
 * Switch whose label is in the app's bold font.
 */
public class SwitchAvenirBold extends Switch {

    public SwitchAvenirBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GecoApp.getInstance().getAvenirNextRoundedProBold());
    }
}
