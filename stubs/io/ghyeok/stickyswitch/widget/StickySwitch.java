// Stand-in for io.ghyeok:stickyswitch StickySwitch: a two-position (LEFT/RIGHT) switch with a change listener.
package io.ghyeok.stickyswitch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {
    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Direction direction = Direction.LEFT;
    private String leftText = "", rightText = "";
    private float knob;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (!"ss_leftText".equals(name) && !"ss_rightText".equals(name)) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            String text = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
            if ("ss_leftText".equals(name)) leftText = text;
            else rightText = text;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(v -> setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT));
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        listener = l;
    }

    // Like the library, the listener hears only of a change.
    public void setDirection(Direction d) {
        if (d == direction) return;
        direction = d;
        ValueAnimator slide = ValueAnimator.ofFloat(knob, d == Direction.RIGHT ? 1 : 0).setDuration(200);
        slide.addUpdateListener(a -> {
            knob = (float) a.getAnimatedValue();
            invalidate();
        });
        slide.start();
        if (listener != null) listener.onSelectedChange(d, d == Direction.LEFT ? leftText : rightText);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (64 * dp), widthSpec), resolveSize((int) (32 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f, x = r + knob * (getWidth() - 2 * r);
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(direction == Direction.RIGHT ? 0xFF7E57C2 : Color.LTGRAY);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, r, 0.8f * r, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(0.7f * r);
        canvas.drawText(direction == Direction.LEFT ? leftText : rightText, x, 1.25f * r, paint);
    }
}
