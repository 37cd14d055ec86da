/*
 * Draws a horizontal battery from the view's width and height. A gray outline leaves the right
 * tenth of the width for the cap, and the charge fill sits two stroke widths inside the outline.
 * setValue clamps the charge and invalidates.
 */
package nj.njiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outline with a cap and a fill as wide as the charge (0 to 100 %); red at 20 % and below.
 */
public class PowerIconView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float value;

	public PowerIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(float percent) {
		value = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// cap is a tenth of the width, and s is the stroke width, never below 2 px: h = 60 gives s
		// = 5.
		float w = getWidth(), h = getHeight(), cap = w / 10, s = Math.max(2, h / 12);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(s);
		paint.setColor(Color.GRAY);
		canvas.drawRect(s / 2, s / 2, w - cap - s / 2, h - s / 2, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
		paint.setColor(value > 20 ? Color.rgb(0x33, 0xAA, 0x33) : Color.RED);
		// Example with w = 200 and h = 60: s = 5 and cap = 20, so the inner span is 200 - 20 - 20
		// = 160. At 50 % the fill runs 80 px, from x = 10 to x = 90.
		canvas.drawRect(s * 2, s * 2, s * 2 + (w - cap - s * 4) * value / 100, h - s * 2, paint);
	}
}
