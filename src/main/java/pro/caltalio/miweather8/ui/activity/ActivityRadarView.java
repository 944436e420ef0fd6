/*
 * Shows an animated radar map for the city passed in the intent. A RadarLoader fetches the frames,
 * and this activity is registered as its listener between onStart and onStop. When data changes or
 * a refresh finishes, loadRadarData copies the loader's frame lists, bitmaps and night flag into
 * fields, then posts a what==1 message so showLoadedData can switch the layout and draw the first
 * frame. The seek bar drives showFrame, which clamps the index and draws from the primary list
 * (rain tab, mode 1) or the secondary list (cloudiness tab, mode 2). The play timer moves the seek
 * bar once per second, and onResume puts the screen back into the loading state.
 */
package pro.caltalio.miweather8.ui.activity;

import common.BaseActivity;
import common.RadarFrame;
import common.RadarLoader;
import common.ThemeManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;

public class ActivityRadarView extends BaseActivity implements RadarLoader.Listener {

    public final String logTag = "ActivityRadarView";

    public View contentLayout;
    public RadioButton rainTab;
    public RadioButton cloudinessTab;
    public SeekBar animationSeekBar;
    public ImageView backgroundFrame;
    public ImageView animationLayer;
    public boolean isNightMap;
    /**
     * While false, a back press resets the stored launch count to 0 once it has passed 3.
     */
    public boolean ratingPromptDisabled = false;
    public LayoutState layoutState = LayoutState.LAYOUT_NOT_SET;
    public boolean tabsVisible = true;
    public ImageView playButton;
    public ViewGroup container;
    public TextView frameTitle;
    /**
     * Nine-slot placeholders that loadRadarData replaces wholesale with the loader's arrays,
     * indexed by frame position.
     */
    public Bitmap[] primaryBitmaps = new Bitmap[9];
    public Bitmap[] secondaryBitmaps = new Bitmap[9];
    public View loadingLayout;
    public View noDataLayout;
    /**
     * At 2 or below, mapIndex leaves indexes unchanged; above 2, frames are shown in reverse and
     * user seeks also go through setFrameProgress.
     */
    public int orderMode = 2;
    public RadarLoader radarLoader;
    public ArrayList primaryFrames, secondaryFrames;
    public Bitmap baseBitmap, alternateBitmap;
    public int dataSourceId;
    public long startTime;
    /**
     * Only what==1 is acted on; scheduleRefresh posts it and handleRefreshResult can drop it
     * before it runs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoadedData();
            }
        }

    };
    /**
     * Non-null exactly while playback runs; the play button creates and cancels it, and onDestroy
     * cancels it.
     */
    public Timer playTimer = null;
    public final int modeOne = 1;
    public final int modeTwo = 2;
    /**
     * 1 selects the primary frames and 2 the secondary ones; starting at 2 makes the first
     * setMode(2) return early.
     */
    public int currentMode = 2;
    /**
     * shownFrame is set to -1 to force the next showFrame to redraw; maxFrame is the seek bar
     * maximum used by clampIndex and the play wrap.
     */
    public int shownFrame, maxFrame, frameIndex;
    /**
     * Next seek position the play timer will show; user drags overwrite it so playback resumes
     * from there.
     */
    public int playFrame = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!ratingPromptDisabled && ThemeManager.RatingPrefs.getLaunchCount(this) > 3) {
            ThemeManager.RatingPrefs.setLaunchCount(this, 0);
        }
        // Stops any running load before the activity goes away.
        radarLoader.cancel();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        enableHomeUp(true);
        container = (ViewGroup) findViewById(R.id.container);
        startTime = System.currentTimeMillis();
        // May be null; it is still handed to RadarLoader, and only the title text is skipped.
        final CityData cityData = getIntent().getParcelableExtra("intent_key_citydata");
        if (cityData != null){
            TextView settings = (TextView)findViewById(R.id.home_text);
            settings.setText(cityData.getName());
        }
        radarLoader = new RadarLoader(cityData);
        loadingLayout = findViewById(R.id.layout_loading);
        noDataLayout = findViewById(R.id.layout_no_data);
        contentLayout = findViewById(R.id.layout_content);
        RadioGroup layoutTabs = (RadioGroup) findViewById(R.id.layoutTabs);
        rainTab = (RadioButton) findViewById(R.id.tabRain);
        cloudinessTab = (RadioButton) findViewById(R.id.tabCloudiness);
        // tabsVisible starts true, so the tabs are shown unless the field is changed before this
        // point.
        if (tabsVisible) {
            layoutTabs.setVisibility(View.VISIBLE);
        } else {
            layoutTabs.setVisibility(View.GONE);
        }
        layoutTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of checked button picks mode 1 when rain is checked, otherwise mode
                // 2.
                setMode(rainTab.isChecked() ? 1 : 2);
            }
        });
        frameTitle = (TextView) findViewById(R.id.animation_frame_title);
        playButton = (ImageView) findViewById(R.id.radar_play_btn);
        playButton.setImageResource(R.drawable.radar_play_icon);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback: an existing timer means playing, so it is cancelled and the
                // play icon restored.
                if (playTimer != null) {
                    playTimer.cancel();
                    playTimer = null;
                    playButton.setImageResource(R.drawable.radar_play_icon);
                } else {
                    playTimer = new Timer();
                    // Advances the seek bar one frame per second, wrapping after the last frame
                    playTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The check runs before drawing, so the position maxFrame is still
                            // shown; with a maximum of 7, positions 0..7 play, then 0 again.
                            if (playFrame > maxFrame)
                                playFrame = 0;
                            animationSeekBar.setProgress(mapIndex(playFrame));
                            playFrame += 1;
                        }
                    }, 1000, 1000);
                    playButton.setImageResource(R.drawable.radar_pause_icon);
                }
            }
        });
        if (ThemeManager.ThemeMode.getCurrentStyle(this) == ThemeManager.ThemeMode.ThemeStyle.LIGHT) {
            playButton.setColorFilter(Color.parseColor("#999999"));
        }
        animationSeekBar = (SeekBar) findViewById(R.id.animation_seekbar);
        backgroundFrame = (ImageView) findViewById(R.id.animation_background_frame);
        animationLayer = (ImageView) findViewById(R.id.animation_layer_frame);
        animationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Programmatic changes from the timer or setFrameProgress also redraw, but only
            // touches move playFrame.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    playFrame = progress;
                showFrame(progress);
            }
        });
        // Read before any showFrame call, because clampIndex depends on it.
        maxFrame = animationSeekBar.getMax();
        animationSeekBar.setProgress(mapIndex(0));
        animationSeekBar.setThumbOffset(5);
        // With currentMode starting at 2, this only changes anything when the rain tab is already
        // checked.
        setMode(!rainTab.isChecked() ? 2 : 1);
        // Stays in the loading layout until a what==1 message reaches showLoadedData.
        setLayoutState(LayoutState.LAYOUT_LOADING);
    }

    // Reverses the frame order when orderMode is above 2
    public final int mapIndex(int index) {
        // With orderMode 3, index 0 maps to 7 and index 7 maps to 0.
        return orderMode > 2 ? 7 - index : index;
    }

    @Override
    public void onDestroy() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDataUpdated(){
        loadRadarData();
    }

    @Override
    public void onPause() {
        super.onPause();
        radarLoader.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayoutState(LayoutState.LAYOUT_LOADING);
        releaseFrames(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        radarLoader.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        radarLoader.unregister(this);
    }

    // Formats a "yyyyMMddHHmmss" timestamp with the given pattern
    public final String formatDate(Context context, String pattern, String date) {
        // Strings shorter than 14 characters, or with non-digits in the first 14, fall through to
        // "Invalid date"; any characters after the 14th are ignored.
        if (date.length() >= 14) {
            try {
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(4, 6));
                int day = Integer.parseInt(date.substring(6, 8));
                int hour = Integer.parseInt(date.substring(8, 10));
                int minute = Integer.parseInt(date.substring(10, 12));
                // The Date constructor takes the year minus 1900 and a zero-based month, which is
                // why both are shifted before formatting in the configuration locale.
                return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale).format(new Date(year - 1900, month - 1, day, hour, minute, Integer.parseInt(date.substring(12, 14))));
            } catch (NumberFormatException e) {
            }
        }
        return "Invalid date";
    }

    /**
     * Result 1 queues a redraw, result 2 drops any queued redraw and shows the no-configuration
     * state, and any other value changes nothing.
     */
    public final void handleRefreshResult(int resultType) {
        if (resultType != 1) {
            if (resultType == 2) {
                handler.removeMessages(1);
                setLayoutState(LayoutState.LAYOUT_NO_CONF);
            }
        } else {
            scheduleRefresh();
        }
    }

    @Override
    public void onRefreshResult(int resultType) {
        // loadRadarData always queues a redraw, so for result 2 the following call removes that
        // message before it runs and the no-configuration layout stays.
        loadRadarData();
        handleRefreshResult(resultType);
    }

    public final void loadRadarData() {
        try {
            // Any exception from turning off auto-update is ignored so loading continues.
            radarLoader.setAutoUpdate(false);
        } catch (Exception e) {
        }
        // Frame bitmaps 4 and 6 become the background candidates chosen in showLoadedData.
        baseBitmap = radarLoader.getFrameBitmap(4);
        alternateBitmap = radarLoader.getFrameBitmap(6);
        primaryFrames = radarLoader.getPrimaryFrames();
        secondaryFrames = radarLoader.getSecondaryFrames();
        primaryBitmaps = radarLoader.getPrimaryBitmaps();
        secondaryBitmaps = radarLoader.getSecondaryBitmaps();
        isNightMap = radarLoader.isNight();
        final ArrayList arrayList = primaryFrames;
        // With a null or empty primary list, dataSourceId keeps its previous value.
        if (arrayList != null && primaryFrames.size() > 0) {
            dataSourceId = ((RadarFrame) arrayList.get(0)).getDataSourceId();
        }
        scheduleRefresh();
    }

    /**
     * Always disables the tabs and seek bar. With force true it also recycles every bitmap and
     * clears the frame lists; with force false the fields are left as they are and only the loader
     * is told.
     */
    public final void releaseFrames(boolean force) {
        if (tabsVisible) {
            rainTab.setEnabled(false);
            cloudinessTab.setEnabled(false);
        }
        animationSeekBar.setEnabled(false);
        if (force) {
            baseBitmap = null;
            alternateBitmap = null;
            Bitmap[] bitmapArr = primaryBitmaps;
            int length = bitmapArr.length;
            int i = 0;
            while (i < length) {
                bitmapArr[i].recycle();
                i++;
            }
            bitmapArr = secondaryBitmaps;
            length = bitmapArr.length;
            for (i = 0; i < length; i++) {
                bitmapArr[i].recycle();
            }
            primaryFrames = null;
            secondaryFrames = null;
        }
        radarLoader.release(force);
    }

    public void scheduleRefresh() {
        // Removing first keeps at most one what==1 message pending.
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1));
    }

    public final void showPrimaryFrame(int frame, boolean isUserAction) {
        // showFrame passes the clamped seek position, so position p draws entry mapIndex(p) of the
        // list.
        frame = mapIndex(frame);
        animationLayer.setImageBitmap(primaryBitmaps[frame]);
        frameTitle.setText(formatDate(this, getString(R.string.radar_date_format), ((RadarFrame) primaryFrames.get(frame)).getTimeString()));
        // Only in reversed order and for user actions is the seek bar moved to match the shown
        // entry.
        if (orderMode > 2 && isUserAction) {
            setFrameProgress(frame);
        }
    }

    public final void showSecondaryFrame(int frame, boolean isUserAction) {
        frame = mapIndex(frame);
        animationLayer.setImageBitmap(secondaryBitmaps[frame]);
        frameTitle.setText(formatDate(this, getString(R.string.radar_date_format), ((RadarFrame) secondaryFrames.get(frame)).getTimeString()));
        if (orderMode > 2 && isUserAction) {
            setFrameProgress(frame);
        }
    }

    public final void setLayoutState(LayoutState layoutState) {
        this.layoutState = layoutState;
        updateLayoutVisibility();
    }

    /**
     * Returns at once when the mode equals currentMode or is neither 1 nor 2. For example,
     * currentMode 2 and mode 1 sets currentMode to 1, resets shownFrame and draws from
     * mapIndex(0).
     */
    public final void setMode(int mode) {
        int mode2 = 1;
        if (mode != 1) {
            mode2 = 2;
            if (mode != 2 || currentMode == 2) {
                return;
            }
        } else if (currentMode == 1) {
            return;
        }
        currentMode = mode2;
        shownFrame = -1;
        animationSeekBar.setProgress(mapIndex(0));
        showFrame(mapIndex(0));
    }

    public void setFrameProgress(int index) {
        frameIndex = index;
        animationSeekBar.setProgress(mapIndex(frameIndex));
    }

    /**
     * Clamps to 0..maxFrame and skips redrawing the frame already shown. If the active list is
     * null or has too few entries, nothing is drawn and shownFrame is unchanged.
     */
    public void showFrame(int frame) {
        frame = clampIndex(frame);
        if (shownFrame != frame) {
            // Looks the layer view up again if the field has been cleared.
            if (animationLayer == null) {
                animationLayer = (ImageView) findViewById(R.id.animation_layer_frame);
            }
            if (currentMode == 1) {
                if (primaryFrames != null && primaryFrames.size() > frame) {
                    shownFrame = frame;
                    showPrimaryFrame(shownFrame, true);
                    return;
                }
                return;
            } else if (currentMode == 2 && secondaryFrames != null && secondaryFrames.size() > frame) {
                shownFrame = frame;
                showSecondaryFrame(shownFrame, true);
                return;
            } else {
                return;
            }
        }

    }

    /**
     * With maxFrame 7, 9 becomes 7, -1 becomes 0 and 4 stays 4.
     */
    public final int clampIndex(int index) {
        return index > maxFrame ? maxFrame : index < 0 ? 0 : index;
    }

    public final void showLoadedData() {
        // Only when both lists are null is the no-data layout shown; a single missing list still
        // goes on to draw.
        if (primaryFrames == null && secondaryFrames == null) {
            setLayoutState(LayoutState.LAYOUT_NO_DATA);
            return;
        }
        setLayoutState(LayoutState.LAYOUT_DATA);
        rainTab.setEnabled(true);
        cloudinessTab.setEnabled(true);
        animationSeekBar.setEnabled(true);
        // Because the mode equals currentMode, this returns without drawing; drawing happens
        // through showFrame below.
        setMode(currentMode);
        if (currentMode == 1) {
            // In mode 1, data source 4 uses the bitmap from frame 6 as background, others the one
            // from frame 4. The initial layer is primary bitmap 0 at night and 3 otherwise, until
            // showFrame replaces it.
            backgroundFrame.setImageBitmap(dataSourceId == 4 ? alternateBitmap : baseBitmap);
            animationLayer.setImageBitmap(isNightMap ? primaryBitmaps[0] : primaryBitmaps[3]);
        } else if (currentMode == 2) {
            backgroundFrame.setImageBitmap(baseBitmap);
            animationLayer.setImageBitmap(secondaryBitmaps[0]);
        } else {
            return;
        }
        // Clearing shownFrame makes showFrame redraw even if the same index was shown before the
        // reload.
        shownFrame = -1;
        showFrame(mapIndex(0));
    }

    /**
     * NOT_SET and NO_CONF hide all three layouts, LOADING shows only the loading view, NO_DATA
     * shows only the no-data view, and DATA shows only the content; every case except DATA ends by
     * hiding the content.
     */
    public final void updateLayoutVisibility() {
        switch (layoutState) {
            case LAYOUT_NOT_SET:
            case LAYOUT_NO_CONF:
                this.loadingLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.GONE);
                break;
            case LAYOUT_DATA:
                this.loadingLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.VISIBLE);
                return;
            case LAYOUT_LOADING:
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.noDataLayout.setVisibility(View.GONE);
                break;
            case LAYOUT_NO_DATA:
                this.loadingLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        this.contentLayout.setVisibility(View.GONE);
    }

    public enum LayoutState {
        LAYOUT_NOT_SET,
        LAYOUT_DATA,
        LAYOUT_LOADING,
        LAYOUT_NO_CONF,
        LAYOUT_NO_DATA
    }

}
