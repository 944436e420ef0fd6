package pro.caltalio.miweather8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ContentInVisibleAreaView extends FrameLayout {

  public float leftBorder;
  public float rightBorder;

  public ContentInVisibleAreaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setLeftBorad(float dx) {
    this.leftBorder = dx;
  }

  public void setRightBorad(float dx) {
    this.rightBorder = dx;
  }

  /**
   * Align the children to visible area of the view
   * @param animated whether align the child with animation
   */
  public void alignChildren(boolean animated) {
    for (int i = 0; i < getChildCount(); i++) {
      //calculate the minimal value of translate
      int childWidth = getChildAt(i).getWidth() ;
      // Integer division runs before the conversion to float. Child 60 in view 100 gives a range
      // of -20 to 20.
      float minTransition = (childWidth - getWidth()) / 2;
      //calculate the maximal value of translate
      float maxTransition = getWidth() - (childWidth / 2) - (getWidth() / 2);
      //calculate the current value of translate
      float transition = (rightBorder + leftBorder - getWidth()) / 2;
      View child = getChildAt(i);
      if(animated) {
        child.animate()
          .translationX(Math.max(Math.min(transition, maxTransition), minTransition))
          .setDuration(200)
          .start();
      } else {
        child.setTranslationX(Math.max(Math.min(transition, maxTransition), minTransition));
      }
    }
  }
}
