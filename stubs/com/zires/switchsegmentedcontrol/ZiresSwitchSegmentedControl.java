// Stand-in for ZiresSwitchSegmentedControl (com.zires.switchsegmentedcontrol), which no registry here
// serves: a two-state switch; each change by the user goes to the toggle listener.
package com.zires.switchsegmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class ZiresSwitchSegmentedControl extends SwitchCompat {

    public interface OnSwitchChangeListener {
        void onToggleSwitchChangeListener(boolean isToggleOn);
    }

    public ZiresSwitchSegmentedControl(Context context) {
        this(context, null);
    }

    public ZiresSwitchSegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleSwitchChangeListener(final OnSwitchChangeListener listener) {
        setOnCheckedChangeListener((button, isChecked) -> {
            if (listener != null) listener.onToggleSwitchChangeListener(isChecked);
        });
    }
}
