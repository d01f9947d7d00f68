package fr.galmezo.views.carousel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of a carousel, knowing its index in the adapter.
 */
public class TurnTableCarouselImageView extends ImageView {

    private int index;

    public TurnTableCarouselImageView(Context context) {
        super(context);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
