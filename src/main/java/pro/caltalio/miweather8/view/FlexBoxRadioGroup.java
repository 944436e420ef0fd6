/*
 * Makes a FlexboxLayout act like a RadioGroup: one RadioButton child at a time is checked, and its
 * id is kept in checkedId. A HierarchyChangeListener, installed in the constructor, gives each
 * direct RadioButton child an id and the shared CheckedChangeListener. That listener unchecks the
 * previously checked button and records the new one. The checking flag wraps checks made by this
 * class so the listener ignores the callbacks they trigger. The initial id comes from the
 * styleable and is applied in onFinishInflate, once the children exist.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.flexbox.FlexboxLayout;

import pro.caltalio.miweather8.R;

public class FlexBoxRadioGroup extends FlexboxLayout {
    /**
     * View.NO_ID is -1, which means nothing is checked; the checks further down compare against -1
     * directly.
     */
    public int checkedId = View.NO_ID;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public HierarchyChangeListener hierarchyListener;
    /**
     * True while this class changes a button itself, so CheckedChangeListener skips the callbacks
     * that result.
     */
    public boolean checking = false;

    public FlexBoxRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlexBoxRadioGroup);
        // Index 0 of the FlexBoxRadioGroup styleable holds the initially checked id.
        int id = attributes.getResourceId(0, View.NO_ID);
        if (id != View.NO_ID) {
            checkedId = id;
        }
        attributes.recycle();

        setupListeners();
    }

    public final void setupListeners() {
        checkedChangeListener = new CheckedChangeListener();
        hierarchyListener = new HierarchyChangeListener();
        // This goes to super because the override below only stores a listener for forwarding.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback l) {
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Listeners from callers are chained behind the internal one, which forwards each event to
        // them.
        hierarchyListener.setParentListener(listener);
    }

    @Override
    public com.google.android.flexbox.FlexboxLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing when no view has this id, or when that view is not a RadioButton.
     */
    public final void setRadioButtonChecked(int id, boolean checked) {
        View radioButton = findViewById(id);
        if (radioButton != null && radioButton instanceof RadioButton) {

            ((RadioButton) radioButton).setChecked(checked);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child that arrives already checked becomes the selection, and the previously checked
        // button is unchecked under the flag.
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                checking = true;
                if (checkedId != -1) {
                    setRadioButtonChecked(checkedId, false);
                }
                checking = false;
                setCheckedId(button.getId());
            }
        }

        // super.addView triggers onChildViewAdded, which attaches the listener after the
        // bookkeeping above.
        super.addView(child, index, params);
    }


    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();


        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            // Setting the flag keeps the listener from reacting, so checkedId is set directly
            // afterwards.
            checking = true;
            setRadioButtonChecked(checkedId, true);
            checking = false;
            setCheckedId(checkedId);
        }
    }


    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup converts any other params through generateLayoutParams before adding the
        // child.
        return p instanceof com.google.android.flexbox.FlexboxLayout.LayoutParams;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting RadioGroup lets accessibility services describe the children as one radio set.
        event.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }

    public static interface CheckedChangeCallback {
    }

    public static class LayoutParams extends com.google.android.flexbox.FlexboxLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);

        }


        @Override
        public void setBaseAttributes(final TypedArray a, final int widthAttr, final int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT rather than being
            // read.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    public class HierarchyChangeListener implements OnHierarchyChangeListener {

        /**
         * Set through setOnHierarchyChangeListener; it may be null.
         */
        public ViewGroup.OnHierarchyChangeListener parentListener;

        public HierarchyChangeListener() {
        }


        public OnHierarchyChangeListener setParentListener(OnHierarchyChangeListener parentListener) {
            return this.parentListener = parentListener;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children join the group.
            if (parent == FlexBoxRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // Buttons without an id get their hashCode as id, so checkedId and
                    // findViewById can reach them.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            }

            if (parentListener != null) {
                parentListener.onChildViewAdded(parent, child);
            }
        }


        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the listener stops a removed button from changing checkedId.
            if (parent == FlexBoxRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (parentListener != null) {
                parentListener.onChildViewRemoved(parent, child);
            }
        }
    }


    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        public CheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores the callbacks caused by this class's own setChecked calls.
            if (checking) {
                return;
            }

            // Unchecking the selected button leaves the group with no selection.
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    setCheckedId(View.NO_ID);
                }
                return;
            }

            // The previous button is unchecked under the flag so that its callback does not clear
            // checkedId.
            checking = true;
            if (checkedId != -1) {
                setRadioButtonChecked(checkedId, false);
            }

            checking = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
}
