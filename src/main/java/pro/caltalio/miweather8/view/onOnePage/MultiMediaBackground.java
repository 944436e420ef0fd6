/*
 * A layered view that shows an animated weather drawable while idle, and an image or video overlay
 * with play and close buttons otherwise. The weather type and night flag are stored and pushed to
 * the WeatherBackgroundDrawable only while state is 0, and gainBackground creates that drawable
 * when none is present. Tapping the image fades the buttons in, and a three-second task fades them
 * out and disables them again. returnToIdle fades the overlay out and restores the weather
 * background. A polling runnable waits for a MediaPlayer's position to move off 0, then sets state
 * 4 and cross-fades from the controls to the video.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.drawable.WeatherBackgroundDrawable;

public class MultiMediaBackground extends
		Advertisment {
	/**
	 * 0 means idle with the weather background showing; 4 is set once a video is playing. Any
	 * nonzero value blocks weather updates and lets returnToIdle act.
	 */
	int state = 0;

	public MultiMediaBackground(Context context) {
		this(context, null);
	}

	public MultiMediaBackground(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiMediaBackground(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * setWeatherType compares against this, so a first call with any type other than 99 triggers a
	 * redraw.
	 */
	private int weatherType = 99;
	private boolean isNight = false;
	private boolean busy = false;
	/**
	 * Values stored while state is nonzero are not lost; gainBackground applies them when it
	 * creates a new drawable.
	 */
	private void updateBackgroundDrawable() {
		if (backgroundView.getBackground() != null
				&& backgroundView.getBackground() instanceof WeatherBackgroundDrawable) {
			if (state == 0) {
				((WeatherBackgroundDrawable) backgroundView.getBackground()).setWeather(
						weatherType, isNight);
			}
		}
	}

	private View backgroundView;
	public ImageView mImageView;
	VideoView videoView;
	Button playButton, closeButton;

	private AlertDialog dialog = null;
	private boolean videoPlaying = false;

	 final void fadeIn(View[] views,
			Runnable atEnd, long duration) {
		animateViews(views, atEnd, true, duration);
	}

	/**
	 * Cancelling first makes a new fade start from the view's current alpha instead of competing
	 * with a half-finished one. The end action hangs only on views[0], since all views share the
	 * same duration and interpolator. An empty array skips it.
	 */
	private void animateViews(View[] views,
			Runnable atEnd, boolean fadingIn, long duration) {
		if (views != null) {
			for (View v : views) {
				v.animate().cancel();
				v.animate()
						.setInterpolator(interpolator)
						.alpha(fadingIn ? 1 : 0)
						.setDuration(duration).start();
			}
			if (atEnd != null && views.length > 0) {
				views[0].animate().setListener(
						new AnimationEndListener(this, atEnd, views));
			}
		}
	}

	static class AnimationEndListener extends AnimatorListenerAdapter {
		final MultiMediaBackground owner;
		Runnable endAction;
		View[] views;

		AnimationEndListener(MultiMediaBackground host, Runnable action,
				View[] animateViews) {
			owner = host;
			endAction = action;
			views = animateViews;
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			endAction.run();
			// A ViewPropertyAnimator keeps its listener for later animations, so clearing it stops
			// this end action from firing again on the next fade of views[0].
			views[0].animate().setListener(null);
		}
	}

	/**
	 * Does nothing while idle. Otherwise, once the overlay has faded out over 1000 ms, it detaches
	 * and clears the image drawable. Meanwhile the weather background is recreated if needed and
	 * fades in at the same time.
	 */
	final void returnToIdle() {
		if (state == 0) {
			return;
		}
		// Must come before gainBackground, which only creates a drawable when state is 0.
		state = 0;
		resetControls();
		fadeOut(new View[]{mImageView, closeButton,
				playButton, videoView}, new Runnable() {

			@Override
			public void run() {
				if (mImageView.getDrawable() != null) {
					mImageView.getDrawable().setCallback(null);
					mImageView
							.unscheduleDrawable(mImageView
									.getDrawable());
					mImageView.setOnClickListener(null);
					mImageView.setImageResource(0);
				}
			}
		}, 1000);
		gainBackground();
		fadeIn(new View[]{backgroundView},
				null, 1000);

	}

	final void fadeOut(View[] views,
			Runnable atEnd, long duration) {
		animateViews(views, atEnd, false, duration);
	}

	/**
	 * Weak references, so registering a view does not keep it reachable. resetControls re-enables
	 * the live entries, and detaching clears the list.
	 */
	private ArrayList unclickableViews = new ArrayList();

	/**
	 * Starts the hide timer at once. Each tap then fades the buttons in over 500 ms, makes them
	 * clickable only after that fade, and restarts the timer.
	 */
	private void bindImageClick() {
		scheduleAutoHide();
		mImageView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fadeIn(new View[]{
								closeButton, playButton},
								new Runnable() {

									@Override
									public void run() {
										closeButton
												.setClickable(true);
										playButton
												.setClickable(true);
									}
								}, 500);
						scheduleAutoHide();
					}
				});
	}

	final void scheduleAutoHide() {
		// Removing first keeps one pending hide, so taps at 0 s and 2 s hide the buttons at 5 s.
		removeCallbacks(autoHideTask);
		postDelayed(autoHideTask, 3 * 1000);
	}

	private Runnable autoHideTask = new Runnable() {

		@Override
		public void run() {
			fadeOut(new View[]{playButton,
					closeButton}, new Runnable() {

				@Override
				public void run() {
					// Disabled only after fully fading, so invisible buttons can't receive taps.
					playButton.setClickable(false);
					closeButton.setClickable(false);
				}

			}, 500);
		}
	};

	/**
	 * Stops any animation on the play button, resets it upright with its play icon, and re-enables
	 * every registered view that still exists.
	 */
	final void resetControls() {
		bindImageClick();
		playButton.animate()
				.cancel();
		playButton.setRotation(0f);
		playButton
				.setBackgroundResource(R.drawable.video_play);
		Object weakRef;
		WeakReference ref;
		Iterator it;
		it = unclickableViews
				.iterator();

		while (it.hasNext()) {
			weakRef = it.next();
			ref = (WeakReference) weakRef;
			if (ref.get() != null) {
				 ((View)ref.get()).setClickable(true);
			}
		}
	}

	 public void addUnclickableBtns(View w) {
		unclickableViews.add(new WeakReference(w));
	}

	public void clearUnClickableBtns() {
		unclickableViews.clear();
	}

	/**
	 * Runs only when there is no background and state is idle.
	 */
	public void gainBackground() {
		if (backgroundView.getBackground() == null
				&& state == 0) {
			backgroundView.setBackground(new WeatherBackgroundDrawable(
					getContext().getResources()));
			updateBackgroundDrawable();
		}
	}

	public Drawable getCurrentBackground() {
		return backgroundView.getBackground();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}
		// Stops a pending poll from running against a detached view.
		removeCallbacks(posCheckRunnable);
		clearUnClickableBtns();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// An empty listener still makes this view clickable, so it consumes taps instead of
		// letting them reach views behind it.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mImageView = (ImageView) findViewById(R.id.image);
		videoView = (VideoView) findViewById(R.id.video);
		playButton = (Button) findViewById(R.id.video_play);
		closeButton = (Button) findViewById(R.id.video_close);
		backgroundView = findViewById(R.id.dynamic_background);

		playButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				});
		closeButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						returnToIdle();
					}
				});
		// Registered so resetControls can re-enable them after auto-hide disabled the buttons.
		addUnclickableBtns(mImageView);
		addUnclickableBtns(playButton);
		addUnclickableBtns(closeButton);
	}

    public void whenThisIsInvisible(){
        stopVideo();
    }

    private CheckMpCurrentPositionRunnalbe posCheckRunnable = new CheckMpCurrentPositionRunnalbe(this);
    LinearInterpolator interpolator = new LinearInterpolator();

    public void setIsNight(boolean night) {
		if (isNight!=night){
			isNight = night;
			// gainBackground first, so a background removed earlier is recreated while idle.
			gainBackground();
			updateBackgroundDrawable();
		}
	}

	/**
	 * After this, gainBackground recreates the drawable on the next weather or night change, or on
	 * returnToIdle.
	 */
	public void removeBackground() {
		Drawable back = backgroundView.getBackground();
		if (back instanceof WeatherBackgroundDrawable){
			((WeatherBackgroundDrawable) back).release();
			backgroundView.unscheduleDrawable(back);
		}
		backgroundView.setBackground(null);
	}

	public void setWeatherType(int type){
		if (weatherType != type){
			weatherType = type;
			gainBackground();
			updateBackgroundDrawable();
		}
	}

    public void stopVideo() {
        // Video fades out while the controls fade back in. The controls are reset only once they
        // are fully visible.
        if (videoPlaying){
            videoView.stopPlayback();
            videoPlaying = false;
            fadeIn(new View[]{playButton,closeButton,mImageView}, new Runnable(){
                @Override
                public void run() {
                    resetControls();
                }
            }, 1000);
            fadeOut(new View[]{videoView}, null, 1000);
            removeCallbacks(posCheckRunnable);
        }
    }

    // Polls the player until playback has started, then swaps the controls for the video.
    static class CheckMpCurrentPositionRunnalbe implements Runnable{
		final MultiMediaBackground owner;
		/**
		 * Weak, so a pending poll does not keep the player alive; once it is collected, the poll
		 * stops.
		 */
		WeakReference playerRef;

		CheckMpCurrentPositionRunnalbe(MultiMediaBackground host)
		{
			owner = host;
		}

		@Override
		public void run() {
			if (playerRef!= null && playerRef.get()!=null){
				MediaPlayer player = (MediaPlayer) playerRef.get();
				// Position 0 means playback hasn't begun. Rechecking every 50 ms, a player that
				// starts after 200 ms is seen on about the fifth check.
				if (player.getCurrentPosition() != 0){
					owner.state = 4;
					owner.fadeIn(new View[]{owner.videoView}, null, 1000);
					owner.fadeOut(new View[]{owner.playButton, owner.closeButton, owner.mImageView}, null, 1000);
				} else {
					owner.postDelayed(this, 50);
				}
			}
		}

		public void setMp(MediaPlayer mediaPlayer) {
			playerRef = new WeakReference(mediaPlayer);
		}
	};
}
