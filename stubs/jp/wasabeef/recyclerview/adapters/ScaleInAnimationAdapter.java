// Stand-in for jp.wasabeef:recyclerview-animators ScaleInAnimationAdapter: wraps an adapter and scales its items in.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

@SuppressWarnings("unchecked")
public class ScaleInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int duration = 300, lastPosition = -1;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean firstOnly = true;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDuration(int ms) {
        duration = ms;
    }

    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    // true: only items bound for the first time scale in; false: every bind does.
    public void setFirstOnly(boolean first) {
        firstOnly = first;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View v = holder.itemView;
        v.animate().cancel();
        if (!firstOnly || position > lastPosition) {
            v.setScaleX(0.5f);
            v.setScaleY(0.5f);
            v.animate().scaleX(1).scaleY(1).setDuration(duration).setInterpolator(interpolator).start();
            lastPosition = position;
        } else {
            v.setScaleX(1);
            v.setScaleY(1);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    // The wrapped adapter's notify... calls reach the RecyclerView directly.
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
