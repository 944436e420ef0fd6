/*
 * Covers the screen with a touch-swallowing overlay whose image plays an intro frame animation and
 * then switches to a second frame animation. setVisibility drives it: becoming visible calls show,
 * which fades the cover in, slides the image up and schedules the swap after the intro's total
 * frame time. Any other visibility calls hide, which cancels that pending swap and stops and
 * clears the image.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pro.caltalio.miweather8.R;

public class ShareWaitCover extends FrameLayout{

    public ImageView animateView = null;

    private Handler rotateHandler = null;
    private Runnable rotateRunnable = null;

    public ShareWaitCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sums each frame's duration; three 100 ms frames give 300 ms.
     */
    public final int getAnimationDuration(AnimationDrawable animation) {
        int sum = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            sum += animation.getDuration(i);
        }
        return sum;
    }

    public final void show() {

        if (animateView == null)
            animateView = (ImageView) findViewById(R.id.share_wait_cover_animate);

        float desTrans = getContext().getResources().getDimension(R.dimen.share_cover_trans_height);

        animateView.setImageResource(R.drawable.show_up);
        AnimationDrawable ad = (AnimationDrawable) animateView.getDrawable();
        // The handler and runnable are kept so hide can cancel the swap if the cover goes away
        // before the intro ends.
        rotateHandler = new Handler();
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                animateView.setImageResource(R.drawable.rotate);
                ((AnimationDrawable) animateView.getDrawable()).start();

            }
        };
        rotateHandler.postDelayed(rotateRunnable, getAnimationDuration(ad));


        setAlpha(0);
        // Clears any listener left on this view's animator from an earlier animation before fading
        // in.
        animate().setListener(null);
        animate().alpha(1).setDuration(300).start();
        animateView.setTranslationY(desTrans);
        animateView.animate().translationY(0).setDuration(300).start();

        ad.start();
    }

    public final void hide() {
        if (rotateHandler != null)
            rotateHandler.removeCallbacks(rotateRunnable);
        AnimationDrawable ad = (AnimationDrawable) animateView.getDrawable();
        // The null check covers a hide after the image was already cleared to resource 0.
        if (ad != null)
            ad.stop();

        animateView.setImageResource(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here and in onTouchEvent keeps all touches from reaching views under the
        // cover.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            show();
        } else {
            hide();

        }
    }
}
