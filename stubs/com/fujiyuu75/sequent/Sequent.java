// Stand-in for com.fujiyuu75:sequent Sequent: shows a layout's children one after another with an animation.
package com.fujiyuu75.sequent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class Sequent {
    private Sequent() {
    }

    public static Builder origin(ViewGroup group) {
        return new Builder(group);
    }

    public static final class Builder {
        private final ViewGroup group;
        private int duration, delay, offset, anim;
        private Direction flow = Direction.FORWARD;
        private Context context;

        private Builder(ViewGroup group) {
            this.group = group;
        }

        public Builder duration(int ms) {
            duration = ms;
            return this;
        }

        public Builder delay(int ms) {
            delay = ms;
            return this;
        }

        public Builder offset(int ms) {
            offset = ms;
            return this;
        }

        public Builder flow(Direction direction) {
            flow = direction;
            return this;
        }

        public Builder anim(Context context, int animRes) {
            this.context = context;
            anim = animRes;
            return this;
        }

        // Hides the visible children, then shows child k after delay + k * offset ms.
        public void start() {
            int n = group.getChildCount();
            for (int i = 0, k = 0; i < n; i++) {
                final View v = group.getChildAt(flow == Direction.FORWARD ? i : n - 1 - i);
                if (v.getVisibility() != View.VISIBLE) continue;
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(() -> {
                    Animation a = AnimationUtils.loadAnimation(context, anim);
                    if (duration > 0) a.setDuration(duration);
                    v.setVisibility(View.VISIBLE);
                    v.startAnimation(a);
                }, delay + (long) k++ * offset);
            }
        }
    }
}
