package fr.galmezo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import fr.galmezo.R;

import java.util.Collections;
import java.util.List;

/**
 * Graph of the measured speed curve against the optimal one, both drawn over the same vertical
 * scale from min to max (from the curves' highest point when max is not above min).
 */
public class GraphicView extends View {

    private final List<Double> measured;
    private final List<Double> optimal;
    private final float min;
    private final float max;
    private final boolean filled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param filled whether the area under the measured curve is filled
     */
    public GraphicView(Context context, List<Double> measured, List<Double> optimal, int min, int max, boolean filled) {
        super(context);
        this.measured = measured;
        this.optimal = optimal;
        this.min = min;
        this.max = max > min ? max : (float) Math.max(Collections.max(measured), Collections.max(optimal));
        this.filled = filled;
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCurve(canvas, optimal, getResources().getColor(R.color.gray), false);
        drawCurve(canvas, measured, getResources().getColor(R.color.green), filled);
    }

    private void drawCurve(Canvas canvas, List<Double> values, int color, boolean fill) {
        if (values.size() < 2 || max <= min) {
            return;
        }
        float stepX = (float) getWidth() / (values.size() - 1);
        float scaleY = getHeight() / (max - min);
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            float y = getHeight() - (values.get(i).floatValue() - min) * scaleY;
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * stepX, y);
            }
        }
        if (fill) {
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
        }
        paint.setColor(color);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}
