package fr.galmezo.views.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Every row view is built once in init and handed out by getView, so the views live as long as the
 * adapter and convertView is never reused.
 */
public class TurnTableImageAdapter extends BaseAdapter {

	protected Context context;

	protected TurnTableCarouselImageView[] images;
	protected Drawable[] drawables;

	protected boolean reflected = false;
	// Gap between images and reflection images.
	protected int reflectionGap = 4;

	/**
	 * @param context
	 * @param reflected whether the images are drawn with a reflection
	 */
	public TurnTableImageAdapter(Context context, boolean reflected) {
		this.context = context;
		this.reflected = reflected;
	}

	public TurnTableImageAdapter(Context context) {
		this(context, false);
	}

	/**
	 * @param typedArray
	 */
	public void init(TypedArray typedArray) {
		// Replaces any earlier images; index i of the typed array becomes both the array slot and
		// the view's index.
		int size = typedArray.length();
		this.images = new TurnTableCarouselImageView[size];
		this.drawables = new Drawable[size];
		for (int i = 0; i < typedArray.length(); i++) {
			drawables[i] = typedArray.getDrawable(i);
			TurnTableCarouselImageView image = createImage(drawables[i]);
			image.setIndex(i);
			images[i] = image;
		}
	}
	
	/**
	 * @param icons
	 */
	public void init(List<ImageView> icons) {
		int size = icons.size();
		this.images = new TurnTableCarouselImageView[size];
		this.drawables = new Drawable[size];
		for (int i = 0; i < icons.size(); i++) {
			drawables[i] = icons.get(i).getDrawable();
			TurnTableCarouselImageView image = createImage(drawables[i]);
			image.setIndex(i);
			images[i] = image;
		}
	}

	public int getCount() {
		// Returns 0 before either init has run, so an empty carousel works without null checks.
		return images == null ? 0 : images.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be below getCount(); the same instance comes back on every call for that
		// position.
		return images[position];
	}

	protected TurnTableCarouselImageView createImage(Drawable drawable) {
		TurnTableCarouselImageView image = new TurnTableCarouselImageView(
				context);
		// ViewGroup.LayoutParams sizes are in pixels, so 65 by 140 does not scale with screen
		// density.
		image.setLayoutParams(new ViewGroup.LayoutParams(65, 140));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (reflected)
			// Put reflection image
			image.setImageBitmap(createReflectedBitmap(drawable.getCurrent()));
		else
			image.setImageDrawable(drawable);
		return image;
	}

	/**
	 * Creates a reflection for a bitmap
	 * 
	 * @param drawable
	 * @return Bitmap with the complete image and reflection
	 */
	protected Bitmap createReflectedBitmap(Drawable drawable) {
		// Example with a 100 by 200 bitmap: the reflection is the bottom 100 rows flipped upside
		// down, and the result is 100 by 300 plus the gap.
		Bitmap originalbitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = originalbitmap.getWidth();
		int height = originalbitmap.getHeight();
		Matrix matrix = new Matrix();
		// Cut the half bottom of the image to creates it reflection
		// Flipping
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalbitmap, 0,
				height / 2, width, height / 2, matrix, false);
		// Creates a new bitmap that is the original image and its reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 2)
				+ height + reflectionGap, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		// Draw the original image
		canvas.drawBitmap(originalbitmap, 0, 0, null);
		Paint deafaultPaint = new Paint();
		// A Paint with no settings fills opaque black, so the gap between image and reflection is
		// a solid band reflectionGap rows tall.
		canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
		// Draw the reflection image
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		Paint paint = new Paint();
		// Alpha fades from 0x70 at the top of the reflection to 0x00 at the bottom; CLAMP holds
		// the end colours outside that span.
		LinearGradient shader = new LinearGradient(0,
				originalbitmap.getHeight(), 0, bitmapWithReflection.getHeight()
						+ reflectionGap, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Creates the gradient effect for the reflection image (aplies a transparency)
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		return bitmapWithReflection;
	}

}
