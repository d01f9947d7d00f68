package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import fr.galmezo.R;
import fr.galmezo.utils.GecoStatic;

/**
 * Header of the pages: back button, or on home the tutorial and the settings pages (beacon,
 * background service, CGU).
 */
public class HeaderView extends LinearLayout {

    private static final int[] BUTTONS = {R.id.header_back, R.id.header_tutorial, R.id.header_beacon,
            R.id.header_service, R.id.header_cgu};

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.header, this);
    }

    public void setOnButtonsClickListener(View.OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Shows the buttons of a header state: the home state (INFO_TUTO_POSITION) shows the
     * tutorial and settings, HEADER_EMPTY none, any other state the back button.
     */
    public void setState(int position) {
        for (int id : BUTTONS) {
            boolean home = id != R.id.header_back;
            boolean visible = position != GecoStatic.HEADER_EMPTY && home == (position == GecoStatic.INFO_TUTO_POSITION);
            findViewById(id).setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
