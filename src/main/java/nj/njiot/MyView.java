/*
 * Draws a water gauge whose surface height follows level on a 0 to 300 scale, with a white frame
 * and the level shown as a percentage. change clamps and stores the level, and moveWaterLine
 * switches on the wave. Both only invalidate, and onDraw does all the work. Once moving is set,
 * onDraw advances the wave phase and schedules its own next frame every 50 ms.
 */
package nj.njiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水位视图：按 change 给的水位（满格 300，即湿度百分比的 3 倍）画出带波浪的水面和百分比，moveWaterLine 让波浪流动。
 */
public class MyView extends View {
	private static final int FULL = 300;
	int level;
	private float phase;
	private boolean moving;
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		waterPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void change(float level) {
		// Clamps to 0..300 and then truncates toward zero, so 412.7 becomes 300 and 57.9 becomes
		// 57.
		this.level = (int) Math.max(0, Math.min(FULL, level));
		invalidate();
	}

	public void moveWaterLine() {
		moving = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Top of the water in pixels from the top edge. With h = 600 and level 150, top = 600 -
		// 300 = 300, the middle of the view.
		float top = h - h * level / (float) FULL;
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// The wave has an amplitude of 8 px and one full sine period across the width, shifted
			// by phase. At level 0 or 300 the surface is drawn flat.
			path.lineTo(x, top + (level > 0 && level < FULL ? 8 * (float) Math.sin((x * 2 * Math.PI / w) + phase) : 0));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, waterPaint);
		canvas.drawRect(2, 2, w - 2, h - 2, framePaint);
		textPaint.setTextSize(h / 6f);
		// Integer division: level 150 shows "50%" and level 100 shows "33%".
		canvas.drawText(level / 3 + "%", w / 2f, h / 2f, textPaint);
		// moving is only ever set to true, so after the first moveWaterLine the view redraws every
		// 50 ms and phase grows by 0.3 per frame.
		if (moving) {
			phase += 0.3f;
			postInvalidateDelayed(50);
		}
	}
}
