/*
 * A bottom bar that inflates its five buttons from a layout and reports each tap to one Delegate
 * method, chosen by the button's id. setupButtons wires the same listener to all five buttons.
 * relayout moves each button's icon above or beside its label according to the screen orientation.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.draratro.mc.so51c.manual.R;

/**
 * The bar under the pages: back, forward, text size, contents and index.
 */
public class BottomBar extends LinearLayout {

    public interface Delegate {
        void bottomBarDidTapBackButton();

        void bottomBarDidTapForwardButton();

        void bottomBarDidTapChangeSizeButton();

        void bottomBarDidTapContentsButton();

        void bottomBarDidTapIndexButton();
    }

    /**
     * setupButtons and relayout both visit the buttons in this order; every id must resolve to a
     * view, or the calls made on it throw.
     */
    private static final int[] kButtonIds = {
            R.id.back_button, R.id.forward_button, R.id.change_size_button, R.id.contents_button, R.id.index_button
    };

    private Delegate delegate_;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_bottombar, this, true);
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    public void setupButtons(Activity activity) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delegate is read at tap time, so it may be set before or after setupButtons;
                // with none set, taps do nothing.
                if (delegate_ == null) {
                    return;
                }

                int id = view.getId();
                if (id == R.id.back_button) {
                    delegate_.bottomBarDidTapBackButton();
                } else if (id == R.id.forward_button) {
                    delegate_.bottomBarDidTapForwardButton();
                } else if (id == R.id.change_size_button) {
                    delegate_.bottomBarDidTapChangeSizeButton();
                } else if (id == R.id.contents_button) {
                    delegate_.bottomBarDidTapContentsButton();
                } else if (id == R.id.index_button) {
                    delegate_.bottomBarDidTapIndexButton();
                }
            }
        };

        for (int id : kButtonIds) {
            // Looked up through the activity, so the bar must already be part of that activity's
            // content view.
            activity.findViewById(id).setOnClickListener(listener);
        }
    }

    // icon above the title in portrait, beside it in landscape
    public void relayout(String orientation) {
        // Any other string, null included, is treated as portrait.
        boolean isLandscape = "landscape".equals(orientation);
        int space = getResources().getDimensionPixelSize(isLandscape
                ? R.dimen.bottombar_button_landscape_text_space : R.dimen.bottombar_button_icon_text_space);

        for (int id : kButtonIds) {
            Button button = (Button) findViewById(id);
            Drawable[] drawables = button.getCompoundDrawables();
            // The icon sits on the left in landscape and on top in portrait, so the code reads
            // whichever slot holds it; turning to landscape, for example, takes it from the top
            // slot (index 1) and puts it on the left.
            Drawable icon = drawables[0] != null ? drawables[0] : drawables[1];
            button.setCompoundDrawables(isLandscape ? icon : null, isLandscape ? null : icon, null, null);
            button.setCompoundDrawablePadding(space);
        }
    }
}
