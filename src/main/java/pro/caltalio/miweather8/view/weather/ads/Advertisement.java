/*
 * Shows one advertisement image, loaded with Glide, and opens the ad's link when tapped.
 * onFinishInflate must run first: it finds the image child and installs the click listener, and
 * taps then go through handleClick to openAdLink. setAdvertismentData stores the ad, hides the
 * whole view when there is nothing to show, and otherwise loads a GIF or still image and sets its
 * height from the screen width. Saving and restoring state only freezes and thaws this container,
 * so the children never save or restore their own state.
 */
package pro.caltalio.miweather8.view.weather.ads;

import common.DisplayUtils;
import common.AppUtils;
import common.AdvertisementData;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import pro.caltalio.miweather8.R;

public class Advertisement extends FrameLayout {
    public ImageView image;
    public boolean isGif = false;
    public AdvertisementData advertisement;

    public Advertisement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Thaws only this view, not its children, matching dispatchSaveInstanceState below.
     */
    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }


    /**
     * Wraps the parent's state in a Bundle under "superState"; nothing of the ad itself is saved.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState; any other state object is passed on
        // unchanged.
        super.onRestoreInstanceState(state instanceof Bundle
                ? ((Bundle) state).getParcelable("superState") : state);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain a child with id image; until this runs, image is null
        // and setAdvertismentData hides the view.
        image = (ImageView) findViewById(R.id.image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    public void handleClick() {
        if (advertisement == null) {
            return;
        }
        openAdLink();
    }

    /**
     * Does nothing when there is no ad or its link is empty. It resolves an ACTION_VIEW intent and
     * inspects only the first match: if that match has no package name it returns without opening
     * anything, and if it is com.android.browser the intent is started directly. No match, or any
     * other package, falls through to AppUtils.openWebPage tagged "AD".
     */
    public final void openAdLink() {
        if (advertisement != null) {
            String url = advertisement.getLinkUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            final Context context = getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            List<ResolveInfo> resolveInfos = AppUtils.queryIntentActivities(getContext(), intent);

            if (resolveInfos.size() >= 1) {
                String pkgName = resolveInfos.get(0).activityInfo != null ? resolveInfos.get(0).activityInfo.packageName : "";
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }

                if (TextUtils.equals(pkgName, "com.android.browser")) {
                    context.startActivity(intent);
                    return;
                }
            }


            AppUtils.openWebPage(context, url, "AD");

        }
    }

    public void setAdvertismentData(AdvertisementData advertisement) {
        this.advertisement = advertisement;

        if (image == null || advertisement == null) {
            setVisibility(GONE);
            return;
        }

        String url = advertisement.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            setVisibility(GONE);
            return;
        }

        final Context context = getContext();
        //设置图片
        setVisibility(VISIBLE);

        image.setVisibility(VISIBLE);
        RequestBuilder imageView = null;
        // Only the types "gif" and "image" load anything; any other type leaves the image view
        // visible but empty, and isGif keeps its previous value.
        if ("gif".equals(advertisement.getType())) {
            isGif = true;
            imageView = Glide.with(context.getApplicationContext()).asGif().load(url);
            imageView.into(image);

        } else if ("image".equals(advertisement.getType())) {
            isGif = false;
            imageView = Glide.with(context.getApplicationContext()).load(url);
            imageView.into(image);
        }

        //根据具体的屏幕大小适配图片高度
        int screenWidth = DisplayUtils.getScreenWidth(context);

        //图片高度，单位dp
        int imageRealHeight;
        int imageDpHeightOfStandard = 32;
        int imageDpHeightOfSmall = 50;
        int imageDpHeightOfLarge = 60;

        // Picks the height by screen width: up to 400 gives 32dp, 401 to 720 gives 50dp, above 720
        // gives 60dp. For example, a width of 1080 gives 60dp.
        if (screenWidth <= 400) {
            imageRealHeight = imageDpHeightOfStandard;
        } else if (400 < screenWidth && screenWidth <= 720) {
            imageRealHeight = imageDpHeightOfSmall;
        } else {
            imageRealHeight = imageDpHeightOfLarge;
        }

        // Converts the dp height to pixels on the existing layout params; requestLayout makes the
        // new height take effect.
        image.getLayoutParams().height = DisplayUtils.dpToPx(context, imageRealHeight);
        image.requestLayout();
    }
}
