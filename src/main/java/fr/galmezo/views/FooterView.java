package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.galmezo.R;

/**
 * Footer of the pages: home, Go, statistics and profile buttons.
 */
public class FooterView extends LinearLayout {

    private static final int[] BUTTONS = {R.id.footer_home, R.id.footer_go, R.id.footer_stats, R.id.footer_profile};

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.footer, this);
    }

    public void setOnButtonsClickListener(View.OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Footer state (the GecoStatic REGULAR positions): every button enabled again, the profile
     * page disabling its own.
     */
    public void setState(int position) {
        for (int id : BUTTONS) {
            findViewById(id).setEnabled(true);
        }
    }

    public Button getProfileImageButton() {
        return (Button) findViewById(R.id.footer_profile);
    }
}
