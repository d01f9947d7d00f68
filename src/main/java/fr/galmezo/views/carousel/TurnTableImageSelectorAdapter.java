/*
 * Builds carousel image views the same way as its parent adapter, except that each drawable is
 * always shown as given. The reflected flag passed to the constructor therefore never changes the
 * images made here.
 */
package fr.galmezo.views.carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TurnTableImageSelectorAdapter extends TurnTableImageAdapter {

	public TurnTableImageSelectorAdapter(Context context) {
		this(context, false);
	}

	public TurnTableImageSelectorAdapter(Context context, boolean reflected) {
		super(context, reflected);
	}
	
	@Override
	protected TurnTableCarouselImageView createImage(Drawable drawable) {
		TurnTableCarouselImageView image = new TurnTableCarouselImageView(
				this.context);
		image.setLayoutParams(new ViewGroup.LayoutParams(65, 140));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setImageDrawable(drawable);
		return image;
	}

}
