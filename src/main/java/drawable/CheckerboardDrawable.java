package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Grey and white squares of sizePx each, drawn behind a colour swatch so that its transparency
 * shows.
 */
public class CheckerboardDrawable extends Drawable {
	private final int size;
	private final Paint paint = new Paint();

	public CheckerboardDrawable(int sizePx) {
		// A zero size would never advance the loops below.
		this.size = Math.max(1, sizePx);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		int alpha = paint.getAlpha();
		for (int y = b.top, row = 0; y < b.bottom; y += size, row++) {
			for (int x = b.left, col = 0; x < b.right; x += size, col++) {
				paint.setColor(((row + col) % 2 == 0) ? 0xFFFFFFFF : 0xFFCCCCCC);
				paint.setAlpha(alpha);
				canvas.drawRect(x, y, Math.min(x + size, b.right), Math.min(y + size, b.bottom), paint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
