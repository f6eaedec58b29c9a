// Stand-in for com.roughike:bottom-bar BottomBarTab: an icon over a title, with a count badge.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarTab extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badge;

    BottomBarTab(Context context, int icon, String title) {
        super(context);
        setGravity(Gravity.CENTER);
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        setText(title);
        setTextSize(12);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeCount(int count) {
        badge = count;
        invalidate();
    }

    public void removeBadge() {
        setBadgeCount(0);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badge <= 0) return;
        float r = 9 * getResources().getDisplayMetrics().density, x = getWidth() / 2f + 1.5f * r, y = getPaddingTop() + r;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(1.2f * r);
        canvas.drawText(String.valueOf(badge), x, y + 0.4f * r, paint);
    }
}
