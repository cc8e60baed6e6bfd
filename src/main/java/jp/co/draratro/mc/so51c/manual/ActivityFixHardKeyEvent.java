/*
 * Turns hardware key presses into one click callback. onKeyDown records the key and marks a fresh
 * press when the repeat count is 0. A later onKeyUp for that same key resets both fields and,
 * unless the event was canceled, calls onKeyClick, which subclasses override.
 */
package jp.co.draratro.mc.so51c.manual;

import android.view.KeyEvent;

public class ActivityFixHardKeyEvent extends BaseActivity {

    static final int kKeyCodeNone = 6;

    private int currentTouchDownKeyCode_;

    private boolean isFirstTouchDownForCurrentKeyCode_ = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        currentTouchDownKeyCode_ = keyCode;

        if (event.getRepeatCount() == 0)
            isFirstTouchDownForCurrentKeyCode_ = true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == currentTouchDownKeyCode_)
        {
            // A release with no fresh press recorded is consumed here and not passed on.
            if (!isFirstTouchDownForCurrentKeyCode_) return true;

            isFirstTouchDownForCurrentKeyCode_ = false;
            currentTouchDownKeyCode_ = kKeyCodeNone;

            if (event.isCanceled()) return true;

            if (onKeyClick(keyCode)) return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @SuppressWarnings("UnusedParameters")
    protected boolean onKeyClick(int keyCode)
    {
        return false;
    }
}
