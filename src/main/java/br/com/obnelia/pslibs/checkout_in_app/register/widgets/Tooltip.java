/*
 * Shows a popup below a holder view, shifted by set offsets. Builder collects the holder, a layout
 * resource, an animation style and the offsets. build inflates the layout and creates the popup at
 * full width and wrap-content height, and show anchors it with showAsDropDown. The constructor and
 * offset setters are package-private, so code outside the package creates it through Builder.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class Tooltip extends PopupWindow {

    /**
     * Anchor for show. The offsets are measured from its bottom-left corner.
     */
    private final View           mHolder;
    private       int            mXOffset, mYOffset;

    Tooltip (View holder, View contentView, int width, int height, int animationStyle) {
        super(contentView, width, height);

        this.mHolder = holder;

        this.setAnimationStyle(animationStyle);
        // A background together with focusable and outside-touchable lets a touch outside the
        // popup close it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setClickable(true);

    }

    void setXOffset (int XOffset) {

        this.mXOffset = XOffset;

    }

    void setYOffset (int YOffset) {

        this.mYOffset = YOffset;

    }

    public void show () {

        this.showAsDropDown(this.mHolder, this.mXOffset, this.mYOffset);

    }

    public static class Builder {

        private Context mContext;
        private View    mHolder;
        /**
         * Width and height keep these defaults, since the builder has no setter for them.
         */
        private int     mAnimationStyle = 0,
                mWidth = WindowManager.LayoutParams.MATCH_PARENT, mHeight = WindowManager.LayoutParams.WRAP_CONTENT,
                mXOffsetAmount = 0, mYOffsetAmount = 0;
        private int     mLayoutResId;

        public Builder (View holder) {
            super ();

            this.mContext       = holder.getContext();
            this.mHolder        = holder;

        }

        /**
         * build inflates this id, so it must be set before build is called.
         */
        public Builder setContent (int layoutResId) {

            this.mLayoutResId   = layoutResId;

            return this;
        }

        public Builder setAnimationStyle (int animationStyle) {

            this.mAnimationStyle = animationStyle;

            return this;
        }

        public Builder setXOffset (int xOffsetAmount) {

            this.mXOffsetAmount = xOffsetAmount;

            return this;
        }

        public Builder setYOffset (int yOffsetAmount) {

            this.mYOffsetAmount = yOffsetAmount;

            return this;
        }

        public Tooltip build () {

            final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // No parent is passed, so the root layout params in the resource are dropped and the
            // popup size comes from mWidth and mHeight.
            View contentView = layoutInflater.inflate(mLayoutResId, null, false);

            Tooltip tooltip = new Tooltip (mHolder, contentView, mWidth, mHeight, mAnimationStyle);

            tooltip.setXOffset (mXOffsetAmount);
            tooltip.setYOffset (mYOffsetAmount);

            return tooltip;

        }

    }

}
