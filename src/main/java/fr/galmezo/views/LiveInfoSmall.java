package fr.galmezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.galmezo.R;

/**
 * Small summary of the live figures beside the speed graph: an arrow over a ten-step ring scale,
 * the note, the energy class, the efficiency score, the advised gear and the global score.
 */
public class LiveInfoSmall extends LinearLayout {

    public LiveInfoSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_live_info_small, this);
    }

    /**
     * Shows the arrow drawable over rings small to big of the scale (1 to 10).
     */
    public void setArrowPosition(int drawable, int small, int big) {
        ((ImageView) findViewById(R.id.info_arrow)).setImageResource(drawable);
        weight(R.id.info_arrow_before, small - 1);
        weight(R.id.info_arrow, big - small + 1);
        weight(R.id.info_arrow_after, 10 - big);
    }

    private void weight(int id, int weight) {
        LayoutParams params = (LayoutParams) findViewById(id).getLayoutParams();
        params.weight = Math.max(0, weight);
        findViewById(id).setLayoutParams(params);
    }

    public void setNoteTextView(String text) {
        ((TextView) findViewById(R.id.info_note)).setText(text);
    }

    public void setNoteColor(int color) {
        ((TextView) findViewById(R.id.info_note)).setTextColor(color);
    }

    public void setClasseTextView(String text) {
        ((TextView) findViewById(R.id.info_classe)).setText(text);
    }

    public void setClasseColor(int color) {
        ((TextView) findViewById(R.id.info_classe)).setTextColor(color);
    }

    public void setScoreEfficaciteTextView(String text) {
        ((TextView) findViewById(R.id.info_score_efficacite)).setText(text);
    }

    public void setRapportTextView(String text) {
        ((TextView) findViewById(R.id.info_rapport)).setText(text);
    }

    public void setScoreGlobelTextView(String text) {
        ((TextView) findViewById(R.id.info_score_global)).setText(text);
    }
}
