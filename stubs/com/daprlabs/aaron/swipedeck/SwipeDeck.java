// Stand-in for com.daprlabs.aaron:swipedeck SwipeDeck: a stack of adapter cards swiped left or right.
package com.daprlabs.aaron.swipedeck;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    public interface SwipeDeckCallback {
        void cardSwipedLeft(long stableId);

        void cardSwipedRight(long stableId);
    }

    private static final int SHOWN = 3;
    private final int slop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            render();
        }

        @Override
        public void onInvalidated() {
            render();
        }
    };
    private Adapter adapter;
    private SwipeDeckCallback callback;
    private int top, leftImage, rightImage;
    private float downX;
    private boolean dragging, swiping;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter a) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = a;
        top = 0;
        a.registerDataSetObserver(observer);
        render();
    }

    public void setCallback(SwipeDeckCallback c) {
        callback = c;
    }

    // Ids of views inside a card that fade in as the card is dragged to that side.
    public void setLeftImage(int id) {
        leftImage = id;
        render();
    }

    public void setRightImage(int id) {
        rightImage = id;
        render();
    }

    // The next SHOWN cards, the top card added last so it lies on top.
    private void render() {
        removeAllViews();
        swiping = false;
        if (adapter == null) return;
        for (int i = Math.min(top + SHOWN, adapter.getCount()) - 1; i >= top; i--) {
            View card = adapter.getView(i, null, this);
            addView(card);
            hint(card, 0);
        }
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void hint(View card, float dx) {
        float amount = Math.min(1, Math.abs(dx) / (getWidth() / 3f + 1));
        View l = leftImage == 0 ? null : card.findViewById(leftImage), r = rightImage == 0 ? null : card.findViewById(rightImage);
        if (l != null) l.setAlpha(dx < 0 ? amount : 0);
        if (r != null) r.setAlpha(dx > 0 ? amount : 0);
    }

    public void swipeTopCardLeft(int duration) {
        swipe(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true, duration);
    }

    private void swipe(final boolean right, int duration) {
        View card = topCard();
        if (card == null || swiping) return;
        swiping = true;
        hint(card, right ? 1 : -1);
        card.animate().translationX((right ? 1.5f : -1.5f) * getWidth()).rotation(right ? 30 : -30)
                .setDuration(duration).withEndAction(() -> {
                    long id = adapter.getItemId(top++);
                    render();
                    if (callback == null) return;
                    if (right) callback.cardSwipedRight(id);
                    else callback.cardSwipedLeft(id);
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > slop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View card = topCard();
        if (card == null || swiping) return false;
        float dx = e.getX() - downX;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                card.setTranslationX(dx);
                card.setRotation(dx / 20);
                hint(card, dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dx) > getWidth() / 3f) {
                    swipe(dx > 0, 150);
                } else {
                    card.animate().translationX(0).rotation(0).setDuration(150);
                    hint(card, 0);
                }
                return true;
        }
        return false;
    }
}
