/*
 * Draws one dot per page inside movableDots and marks the selected page by giving its dot the
 * small-variant drawable. setCount (or setup) must run first: it rebuilds the dots and resets
 * currentIndex. onPageSelected (or setCurrent) then swaps dot images. With more than
 * maxVisibleDots pages on a screen that is not wide, it also scrolls the strip by translating
 * movableDots, toggling dot visibility and showing fixedDot over the selection. Both paths use the
 * sizes cached in onFinishInflate, so inflation must have finished before either runs. The light
 * or dark drawables are picked once, in the constructor, from the theme style.
 */
package pro.caltalio.miweather8.view;

import util.DisplayUtils;
import util.ThemeManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pro.caltalio.miweather8.R;

public class CircleIndicator extends FrameLayout{

   /**
    * Dot i is child i and stands for page i; onPageSelected looks up dots by page index, so this
    * order must hold.
    */
   public LinearLayout movableDots;
   /**
    * In scrolling mode this becomes visible once the selection reaches index 6, and is hidden
    * again when the selection moves back below 6.
    */
   public ImageView fixedDot;

   public int locatedDrawable;
   public int cityDrawable;
   public int locatedSmallDrawable;
   public int citySmallDrawable;

   /**
    * These pixel sizes stay -1 until onFinishInflate reads them.
    */
   public int dotMargin = -1;
   public int locatedDotWidth = -1;
   public int dotWidth = -1;

   public int edgeMargin;

   /**
    * After setCount this is -1, which means nothing is selected yet: the first selection has no
    * old dot to restore and applies its offset without animation.
    */
   public int currentIndex = -1;

   /**
    * When true, dot 0 uses the located drawables instead of the city ones.
    */
   public boolean located = false;

   /**
    * Past this page count, on screens that are not wide, the strip scrolls, and dots at this index
    * or beyond start as GONE.
    */
   public final int maxVisibleDots = 18;
   /**
    * While scrolling, this many dots past the selected one are kept visible.
    */
   public final int minVisibleDots = 2;
   /**
    * Duration of the translation animations, in milliseconds.
    */
   public final int animDuration = 100;

   public CircleIndicator(Context context, AttributeSet attrs){
      this(context, attrs, 0);
   }

   public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr){
      super(context, attrs, defStyleAttr);
      // The theme is read only here, so the dots keep these drawables until the view is created
      // again.
      boolean lightStyle = ThemeManager.ThemeMode.getStyle(context)
            .equals(ThemeManager.ThemeMode.ThemeStyle.LIGHT);
      locatedDrawable = lightStyle ? R.drawable.main_circleindicator_located_city_light : R.drawable.main_circleindicator_located_city_dark;
      cityDrawable = lightStyle ? R.drawable.main_circleindicator_city_light : R.drawable.main_circleindicator_city_dark;
      locatedSmallDrawable = lightStyle ? R.drawable.main_circleindicator_located_city_light_s : R.drawable.main_circleindicator_located_city_dark_s;
      citySmallDrawable = lightStyle ? R.drawable.main_circleindicator_city_light_s : R.drawable.main_circleindicator_city_dark_s;
   }

   @Override
   public void onFinishInflate() {
      super.onFinishInflate();
      dotMargin = getResources().getDimensionPixelSize(R.dimen.main_circleindicator_dot_margin);
      // Intrinsic widths are used for dots that have not been laid out yet, and for the
      // left-margin offset in setCount.
      locatedDotWidth = getResources().getDrawable(locatedDrawable).getIntrinsicWidth();
      dotWidth = getResources().getDrawable(cityDrawable).getIntrinsicWidth();
      edgeMargin = getResources().getDimensionPixelSize(R.dimen.main_circleindicator_margin);
      // Get views
      movableDots = (LinearLayout) findViewById(R.id.indicator_moveable_dots);
      // setCount and onPageSelected use both views with no null checks.
      fixedDot = (ImageView) findViewById(R.id.indicator_fixed_dot);
   }

   public void onPageSelected(int pageCount, int position) {
      // Nothing to do without pages or when the position is unchanged
      if ((pageCount <= 0) || (currentIndex == position)) {
         return;
      }

      // Get dots
      ImageView oldDotView = (ImageView) movableDots.getChildAt(currentIndex);
      // getChildAt returns null for an index outside the children. With currentIndex -1, or a
      // position past the last dot, that view is null and its image update is skipped.
      ImageView newDotView = (ImageView) movableDots.getChildAt(position);

      // Set when the new dot keeps its image
      boolean isFinered = false;
      // Set when the old dot keeps its image
      boolean outScreen = false;

      // In scrolling mode, index 6 is the pivot. Below it, dots only swap images. From 6 on,
      // fixedDot marks the selection and the strip slides underneath it.
      if ((pageCount > maxVisibleDots) && (!DisplayUtils.isWideScreen())) {
         // Each dot takes up its own width plus dotMargin on both sides.
         float dx = dotMargin * 2;
         // Starting this as true leaves the new dot's image alone, because fixedDot is what marks
         // the selection.
         isFinered = true;

         // First, see whether we need to move any dots
         if (currentIndex < position) { // Right
            // Reaching 6 only shows fixedDot and does not move the strip; positions below 6 fall
            // back to the normal image swap.
            if (position == 6) {
               fixedDot.setVisibility(View.VISIBLE);
            } else if (position < 7) {
               isFinered = false;
            } else {
               if (fixedDot.getVisibility() != View.VISIBLE) {
                  fixedDot.setVisibility(View.VISIBLE);
               }

               // Show dots at the end
               for (int i = maxVisibleDots; i <= position + minVisibleDots; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null && dot.getVisibility() != View.VISIBLE) {
                     dot.setVisibility(View.VISIBLE);
                  }
               }

               // Hide dots from start
               for (int i = 0; i <= position + minVisibleDots - maxVisibleDots; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null && dot.getVisibility() != View.INVISIBLE) {
                     dot.setVisibility(View.INVISIBLE);
                  }
               }

               // Move to current position
               float translateBy = 0f;
               // Sums the widths of the passed dots from index 7 on; a jump from -1 to 10 adds
               // dots 7 to 10. A dot whose width is still 0 falls back to its drawable's intrinsic
               // width.
               for (int i = Math.max(7, currentIndex + 1); i <= position; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null) {
                     translateBy += (dot.getWidth() == 0 ? (i == 0 ? locatedDotWidth : dotWidth) : dot.getWidth()) + dx;
                  }
               }
               // The first selection after setCount has no earlier offset to animate from.
               if (currentIndex == -1) {
                  movableDots.setTranslationX(-translateBy);
               } else {
                  movableDots.animate().translationXBy(-translateBy).setDuration(animDuration).start();
               }
               // An old dot at 6 or beyond sits under fixedDot or has scrolled away, so its image
               // is left as it is.
               outScreen = currentIndex >= 6;
            }
         } else if (position < currentIndex) { // Left
            // Leaving 6 to the left hides fixedDot; the new dot gets its selected image, and the
            // old dot is left untouched.
            if (currentIndex == 6) {
               fixedDot.setVisibility(View.GONE);
               outScreen = true;
               isFinered = false;
            } else if (currentIndex < 7) {
               isFinered = false;
            } else {
               // Hide the dots at the end
               for (int i = Math.max(maxVisibleDots, position + minVisibleDots + 1); i <= currentIndex + minVisibleDots; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null) {
                     dot.setVisibility(View.GONE);
                  }
               }
               // Show the dots at the start
               for (int i = Math.max(0, position + minVisibleDots + 1 - maxVisibleDots); i <= currentIndex + minVisibleDots - maxVisibleDots; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null) {
                     dot.setVisibility(View.VISIBLE);
                  }
               }

               // Calculate width of the dots passed
               float translateBy = 0f;
               // The same width sum as the right step, taken over the dots from position+1 (but no
               // lower than 7) up to the old index.
               for (int i = Math.max(7, position + 1); i <= currentIndex; i++) {
                  View dot = movableDots.getChildAt(i);
                  if (dot != null) {
                     translateBy += (dot.getWidth() == 0 ? dotWidth : dot.getWidth()) + dx;
                  }
               }

               // Move
               movableDots.animate().translationXBy(+translateBy).setDuration(animDuration).start();
               // Landing below 6 leaves the scrolling range, so fixedDot goes away and the new dot
               // takes the selected image.
               if (position < 6) {
                  fixedDot.setVisibility(View.GONE);
                  isFinered = false;
               }
               outScreen = true;
            }
         }
      }

      // The old dot goes back to its normal image, using the located variant for page 0.
      if ((!outScreen) && oldDotView != null) {
         oldDotView.setImageResource((located && currentIndex == 0) ? locatedDrawable : cityDrawable);
      }

      // The small variant marks the selected dot.
      if ((!isFinered) && newDotView != null) {
         newDotView.setImageResource((located && position == 0) ? locatedSmallDrawable : citySmallDrawable);
      }

      // Update index
      currentIndex = position;
   }

   /**
    * This clears all dots and the selection. A count of 0 or 1 leaves the strip empty and
    * untranslated.
    */
   public void setCount(int count, boolean located) {
      this.located = located;
      // Remove old dots
      movableDots.removeAllViews();
      // Reset index
      currentIndex = -1;
      // Nothing to show for a single page
      if (count <= 1) {
         movableDots.setTranslationX(0);
         fixedDot.setVisibility(View.GONE);
         return;
      }

      // Add dots
      for (int i = 0; i < count; i++) {
         addDot(i, (i == 0) && (located) ? locatedDrawable : cityDrawable);
      }

      // Get params
      FrameLayout.LayoutParams params =
         (LayoutParams) movableDots.getLayoutParams();

      // Scrolling rows are pinned to the start edge so that translation offsets line up. Without a
      // located first dot, the margin grows by the width difference, so the row sits where it
      // would if that dot were located.
      if ((count > maxVisibleDots) && (!DisplayUtils.isWideScreen())) {
         params.gravity = Gravity.START;
         params.leftMargin = edgeMargin;
         if (!located) {
            params.leftMargin += locatedDotWidth - dotWidth;
         }
      } else {
         params.gravity = Gravity.CENTER;
         params.leftMargin = 0;
      }
      movableDots.setLayoutParams(params);
      // Clears any offset left over from earlier scrolling.
      movableDots.setTranslationX(0);

      // Hide fixed dot
      fixedDot.setVisibility(View.GONE);

      FrameLayout.LayoutParams fixedDotParams =
         (LayoutParams) movableDots.getLayoutParams();
   }

   /**
    * Same as setCount.
    */
   public void setup(int count, boolean located) {
      setCount(count, located);
   }

   /**
    * Same as onPageSelected.
    */
   public void setCurrent(int pageCount, int position) {
      onPageSelected(pageCount, position);
   }

   /**
    * Dots must be added in page order, because the hide step below looks the new dot up as child
    * i.
    */
   public final void addDot(int i, int drawableId) {
      // Create and set properties for a dot
      final ImageView dot = new ImageView(getContext());
      dot.setImageResource(drawableId);

      movableDots.addView(dot);
      LinearLayout.LayoutParams params =
         (LinearLayout.LayoutParams) dot.getLayoutParams();
      // onPageSelected counts these two margins as dx = 2 * dotMargin per dot.
      params.leftMargin = params.rightMargin = dotMargin;
      dot.setLayoutParams(params);

      // Hide dot if over limit
      if ((i >= maxVisibleDots) && (!DisplayUtils.isWideScreen())) {
         // Dots past the limit start as GONE; onPageSelected reveals them as the selection moves
         // right.
         movableDots.getChildAt(i).setVisibility(View.GONE);
      }
   }

}
