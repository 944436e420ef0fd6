package pro.caltalio.miweather8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;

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
}
