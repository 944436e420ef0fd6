/*
 * Checks that FlexBoxRadioGroup keeps radio-group behaviour: only one button checked at a time,
 * with getCheckedRadioButtonId following clicks. It also checks that a child added with
 * RadioGroup.LayoutParams carries FlexboxLayout.LayoutParams once the group is measured.
 */
package pro.caltalio.miweather8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlexBoxRadioGroupTest {

    @Test
    public void checkingOneButtonUnchecksTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        FlexBoxRadioGroup group = new FlexBoxRadioGroup(context, null);
        RadioButton first = new RadioButton(context);
        // Explicit ids let getCheckedRadioButtonId be compared with 1 and 2; the first button is
        // checked before it joins the group, so adding it must register it as the checked one.
        first.setId(1);
        first.setChecked(true);
        RadioButton second = new RadioButton(context);
        second.setId(2);
        group.addView(first);
        group.addView(second);
        assertEquals(1, group.getCheckedRadioButtonId());

        second.performClick();

        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        assertEquals(2, group.getCheckedRadioButtonId());
    }

    @Test
    public void aButtonWithRadioGroupParamsIsLaidOut() {
        Context context = RuntimeEnvironment.getApplication();
        FlexBoxRadioGroup group = new FlexBoxRadioGroup(context, null);
        RadioButton button = new RadioButton(context);
        group.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with up to 500 px each way runs the layout pass; afterwards the button's
        // params must be FlexboxLayout.LayoutParams.
        group.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));

        assertTrue(button.getLayoutParams() instanceof com.google.android.flexbox.FlexboxLayout.LayoutParams);
    }
}
