/*
 * Clips the image view's drawing to a circle before the image is drawn, so content outside the
 * circle is cut off; every constructor calls init, which does nothing.
 */
package br.org.galnonix.ici.icilibrary.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends ImageView
{
	public RoundedImageView(Context context)
	{
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Path clipPath = new Path();
		// The radius is half the larger side, centred on the view: a 200x100 view gets radius 100
		// at (100, 50), so the circle spans the full width and only the corners are clipped, while
		// a square view is clipped to its inscribed circle.
		int width = getWidth()>=getHeight()?getWidth():getHeight();
		int height = width;
		RectF rect = new RectF(0, 0, width, height);
		clipPath.addCircle(getWidth()/2, getHeight()/2, width/2, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

	private void init()
	{

	}

	public RoundedImageView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context,AttributeSet attrs,int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init();
	}

	public RoundedImageView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
}
