/*
 * Sets the bold typeface held by GecoApp after the super constructor, so it replaces any typeface
 * the layout attributes set.
 */
package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.galmezo.GecoApp;

/**
 * TextView in the app's bold font.
 */
public class TextViewAvenirBold extends TextView {

    public TextViewAvenirBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(GecoApp.getInstance().getAvenirNextRoundedProBold());
    }
}
