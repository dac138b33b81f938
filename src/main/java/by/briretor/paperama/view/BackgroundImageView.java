/*
 * An ImageView that passes on only the touches that land on its drawn picture. It takes the
 * picture as scaled to the view height and centred horizontally, and works out the drawn width
 * from that. A touch in the empty side margins cancels the pressed state and is not consumed, so
 * it does not count as a click.
 */
package by.briretor.paperama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BackgroundImageView extends ImageView
{
    public BackgroundImageView(Context context)
    {
        super(context);
    }

    public BackgroundImageView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BackgroundImageView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Drawable dr = getDrawable();
        if (dr != null)
        {
            Drawable imgDr = dr.getCurrent();
            if (imgDr instanceof BitmapDrawable)
            {
                Bitmap bitmap = ((BitmapDrawable) imgDr).getBitmap();
                if (bitmap != null)
                {
                    int vh = getHeight(); if (vh <= 0) return super.onTouchEvent(event);
                    int vw = getWidth();  if (vw <= 0) return super.onTouchEvent(event);

                    int intrinsW = dr.getIntrinsicWidth();
                    int intrinsH = dr.getIntrinsicHeight();

                    // The width of the image once scaled to the view height: a 400x200 image in a
                    // 300-high view is drawn 600 wide.
                    int sw = intrinsW * vh / intrinsH;

                    // Side margins exist only when the scaled image is narrower than the view;
                    // otherwise every touch goes to normal handling.
                    if (vw >= sw)
                    {
                        // The margin on each side: with a 1000-wide view and a 600-wide image, bgs
                        // is 200, so a touch whose x is outside 200..800 is rejected.
                        int bgs = vw - sw; bgs = bgs / 2;

                        int clx = (int) event.getX();
                        if ((clx < bgs) || (clx > bgs + sw))
                        {
                            // touches outside the drawn image cancel the pressed state
                            MotionEvent e = MotionEvent.obtain(event);
                            e.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(e);
                            e.recycle();

                            return false;
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
