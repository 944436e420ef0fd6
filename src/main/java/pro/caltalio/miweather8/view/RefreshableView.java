/*
 * Lets the user drag this layout and a bound header down once the inner weather scroll content is
 * at its top, and turns a release at full height into a refresh request. Touches pass through
 * onInterceptTouchEvent, which claims mostly vertical downward drags, and then onTouchEvent feeds
 * each move's delta to movePull and the lift to releasePull. startRefreshing parks the view and
 * header at a fixed offset and plays a frame animation, and animateBack (also reached through
 * finishRefresh) returns everything to rest. bindHeader must run first, because every movement
 * method uses the header, sun and time views.
 */
package pro.caltalio.miweather8.view;

import common.PullStateListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.caltalio.miweather8.R;

/**
 * 手动拖拽和自动更新的过渡view，供WeatherScreenView内容滚动完毕时使用
 */
public class RefreshableView extends FrameLayout {

    public LinearLayout headerLayout;
    public ImageView sunView;
    public TextView timeView;
    /**
     * Raw screen Y of the last touch; onTouchEvent replaces it on every move, so movePull receives
     * per-event deltas rather than the total drag.
     */
    public float downY;
    public float downX;

    //回拉至此高度时认为是准备好刷新了
    public int refreshHeight;

    //是否刷新中
    public boolean refreshing;

    /**
     * Only onInterceptTouchEvent checks this; startRefreshing clears it and animateBack sets it
     * again.
     */
    public boolean canPull = true;

    /*刷新回调*/
    public RefreshListener refreshListener;
    /*下拉状态回调*/
    public PullStateListener stateListener = null;

    //状态：是否达到能拉到位了
    public boolean pullReached = false;

    //刷新时下移的高度
    public float doAnimationTrans;

    public RefreshableView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void bindHeader(LinearLayout header) {
        headerLayout = header;

        // The header starts hidden by sitting exactly its refresh height above its own position,
        // and movePull and animateBack measure against that offset.
        refreshHeight = getContext().getResources().getDimensionPixelSize(R.dimen.refresh_view_hight);
        headerLayout.setTranslationY(-refreshHeight);

        doAnimationTrans = getContext().getResources().getDimensionPixelSize(R.dimen.refresh_do_animation_trans);

        sunView = (ImageView) headerLayout.findViewById(R.id.refresh_sun);
        timeView = (TextView) headerLayout.findViewById(R.id.refresh_time);
    }

    public void bindHeaderAndListener(LinearLayout header, PullStateListener listener) {
        bindHeader(header);
        stateListener = listener;
    }

    public void bindContent(LinearLayout header, PullStateListener listener) {
        bindHeaderAndListener(header, listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /*注意，调此函数会导致animator.end()不会被调用*/
    public void clearAnimationListener() {
        animate().setListener(null);
    }

    /**
     * 动画回到初始状态
     *
     * @param listener 初始化后的回调
     */
    public void animateBack(AnimatorListenerAdapter listener) {
        // Cancelling every running animator first stops a half-finished 500 ms refresh animation
        // from carrying on after this 200 ms return begins.
        refreshing = false;
        animate().cancel();
        headerLayout.animate().cancel();
        sunView.animate().cancel();
        timeView.animate().cancel();

        // The view's animator keeps this listener for later animations too; passing null here
        // removes one that was set earlier.
        animate().setListener(listener);
        animate().translationY(0).setDuration(200).start();

        //刷新动画隐藏
        if (sunView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) sunView.getDrawable()).stop();
        }
        headerLayout.animate().translationY(-refreshHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sunView.setImageResource(R.drawable.refresh_sun);
            }
        }).start();

        if (stateListener!=null)
            stateListener.onPullStateChanged(false);

        //打开下拉控制
        setCanPull(true);

    }

    /**
     * 跟随手势移动
     *
     * @param move 移动距离，负值表示向上
     */
    public final void movePull(float move) {
        // Caps the offset at refreshHeight; with refreshHeight 200 and translation 150, a move of
        // +80 gives min(200, 230) = 200 and counts as reached, while a move of -180 gives -30,
        // which pins the view at 0.
        float toTrans = Math.min(refreshHeight, getTranslationY() + move);

        if (toTrans < 0) {
            setTranslationY(0);
        } else {
            setTranslationY(toTrans);
        }

        headerLayout.setTranslationY(-refreshHeight + toTrans);
        // Both icons get the same offset, based on timeView's top; with refreshHeight 200 and
        // toTrans 100 they sit at 150 minus that top.
        sunView.setTranslationY((refreshHeight + toTrans) / 2 - timeView.getTop());
        timeView.setTranslationY((refreshHeight + toTrans) / 2 - timeView.getTop());

        // Only an exact hit on refreshHeight counts, which the cap above produces whenever the
        // drag goes that far.
        pullReached = toTrans == refreshHeight;

        if (stateListener != null) {

            if (toTrans > 0)
                stateListener.onPullStateChanged(true);
            else
                stateListener.onPullStateChanged(false);
        }
    }

    /*手势释放时调用*/
    public final void releasePull() {
        // A reached pull only notifies the listener with byHand true; this method does not move
        // the view, so it stays where the drag left it.
        if (pullReached && refreshListener != null) {
            refreshListener.onRefresh(true);
        } else {
            animateBack(null);
        }
    }

    /*开始刷新动画*/
    public void startRefreshing() {
        refreshing = true;
        // Header and view both settle at doAnimationTrans over 500 ms; when the header arrives,
        // its sun icon swaps to a frame animation set to loop.
        headerLayout.animate().translationY(doAnimationTrans - refreshHeight).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sunView.setImageResource(R.drawable.refresh);
                // The cast requires R.drawable.refresh to be a frame-animation drawable.
                AnimationDrawable anim = (AnimationDrawable) sunView.getDrawable();
                anim.setOneShot(false);
                anim.start();
            }
        }).start();

        // With refreshHeight 200, doAnimationTrans 100 and a time view 20 px tall, targetY is 200
        // - 100 + 37 - 20 = 117, so both icons move to 158.5 minus timeView's top.
        float targetY = refreshHeight - doAnimationTrans + doAnimationTrans * 0.37f - timeView.getHeight();
        sunView.animate().translationY((refreshHeight + targetY) / 2 - timeView.getTop()).setDuration(500).start();
        timeView.animate().translationY((refreshHeight + targetY) / 2 - timeView.getTop()).setDuration(500).start();


        animate().translationY(doAnimationTrans).setDuration(500).start();
        if (stateListener!=null)
            stateListener.onPullStateChanged(true);

        //关闭下拉控制
        setCanPull(false);
    }

    public void finishRefresh(AnimatorListenerAdapter listener) {
        animateBack(listener);
    }

    public void reset() {
        clearAnimationListener();
    }

    public void startRefresh() {
        startRefreshing();
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull){
            return false;
        }

        int action = ev.getAction();
        float y = ev.getRawY();
        float x = ev.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims only a downward drag steeper than 1.5 to 1: dx 10 and dy 20 give 15 < 20
                // and intercept, while dx 20 and dy 20 give 30 and do not. Upward moves have a
                // negative dy and are not claimed.
                if ((Math.abs(x - downX) * 1.5f < (y - downY)) && isScrollAtTop())
                    return true;
                break;
        }
        return false;
    }

    /**
     * 判断滚动界面是否在top，true表示在top
     */
    public final boolean isScrollAtTop() {

        // Looks up the pager among this view's descendants, then the scroll view of its current
        // page; if either is missing the result is not at top, which blocks the pull.
        WeatherScreenView screenView = (WeatherScreenView) findViewById(R.id.view_page_switcher);
        if (screenView == null || screenView.getCurrentScreen() == null)
            return false;

        WeatherScrollView scrollView = (WeatherScrollView) screenView.getCurrentScreen().findViewById(R.id.weather_content_scrollview);
        return scrollView != null && scrollView.getScrollY() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                movePull(y - downY);
                downY = y;
                break;
            // ACTION_UP releases a pull and ACTION_CANCEL drops it; any other action leaves the
            // position as it is.
            case MotionEvent.ACTION_UP:
                releasePull();
                break;
            case MotionEvent.ACTION_CANCEL:
                animateBack(null);
                break;
            default:
                break;
        }

        // Consuming every event keeps the rest of the gesture, including the up or cancel, coming
        // to this view.
        return true;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public interface RefreshListener {
        void onRefresh(boolean byHand);

        /** The refresh started by onRefresh ended, successfully or not. */
        void onRefreshFinished(boolean success);
    }

}
