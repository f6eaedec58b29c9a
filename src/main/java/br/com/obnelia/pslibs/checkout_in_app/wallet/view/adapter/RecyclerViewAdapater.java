/*
 * Binds a list of CreditCardVO into selectable rows and runs a delayed, two-step removal. Each
 * bound row shows the holder text and brand image. An expired card is greyed out and its radio is
 * disabled, and a row starts checked only when its card equals the main card kept by
 * DataStorageApp. A row click checks that row's radio, clears the others and forwards the position
 * and card to the shared static listener. pendingRemoval marks a card and, after
 * PENDING_REMOVAL_TIMEOUT, calls requestRemove, which notifies the listener and remembers the
 * card. remove() or removeCancel() must follow, since both act only on that remembered card.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.ui.FancyRadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adaper class use to create adapter to card list.
 */

public class RecyclerViewAdapater extends RecyclerView.Adapter<RecyclerViewAdapater.DataObjectHolder> {
    /**
     * The caller's own list, stored without copying, so addItem, deleteItem and remove change the
     * caller's list too.
     */
    private List<CreditCardVO> mDataset;
    /**
     * Only stored and returned by setUndoOn and isUndoOn; nothing else in this class reads it.
     */
    boolean undoOn = false;
    /**
     * Card from the latest requestRemove; remove and removeCancel act on it. A second request
     * before either runs replaces it, and while it is null remove() finds nothing to do.
     */
    private CreditCardVO removePedding = null;
    private Context mContext;
    /**
     * Static, so setOnItemClickListener on any instance replaces it for every adapter. It must be
     * set before a row is clicked or requestRemove runs, because both call it directly.
     */
    private static RecyclerAdapterClickListener recyclerAdapterClickListener;
    /**
     * Every radio passed through onBindViewHolder is added here, so uncheckRadios can clear all of
     * them at once.
     */
    private List<FancyRadioButton> checkRadioControl;
    /**
     * Row view clicked last; its radio is explicitly unchecked on the next click.
     */
    private View controlCheckRadio;
    /**
     * Delay in milliseconds between marking a card in pendingRemoval and calling requestRemove.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;
    /**
     * Created with no Looper argument, so delayed runnables run on the thread that built the
     * adapter.
     */
    private Handler handler = new Handler();

    /**
     * Each card marked by pendingRemoval, mapped to its posted runnable; removeCancel drops the
     * entry for the remembered card.
     */
    HashMap<CreditCardVO, Runnable> pendingRunnables = new HashMap<>();

    /**
     * Cards marked by pendingRemoval; membership is checked with CreditCardVO.equals.
     */
    List<CreditCardVO> itemsPendingRemoval;

    public RecyclerViewAdapater(List<CreditCardVO> myDataset, Context mContext) {
        this.mDataset = myDataset;
        this.mContext = mContext;
        checkRadioControl = new ArrayList<>();
        itemsPendingRemoval = new ArrayList<>();

    }

    public void setOnItemClickListener(RecyclerAdapterClickListener clickListener) {
        recyclerAdapterClickListener = clickListener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        FancyRadioButton radioButton;
        ImageView imgCardBrand;
        TextView tvCardText;
        TextView tvExpired;
        TextView tvFirstNumbers;

        public DataObjectHolder(View itemView) {
            super(itemView);
            radioButton = (FancyRadioButton) itemView.findViewById(R.id.radio_item_card);
            imgCardBrand = (ImageView) itemView.findViewById(R.id.img_card_brand);
            tvCardText = (TextView) itemView.findViewById(R.id.tv_card_text);
            tvExpired = (TextView) itemView.findViewById(R.id.tv_expired);
            tvFirstNumbers = (TextView) itemView.findViewById(R.id.tv_first_numbers);
            itemView.setOnClickListener(this);
        }

        /**
         * Order matters: clear every tracked radio and the previous row's radio, record this view,
         * check only this row, then notify the listener with the adapter position and the card
         * there.
         */
        @Override
        public void onClick(View v) {
            uncheckRadios();
            if (controlCheckRadio != null) {
                FancyRadioButton fancyRadio = (FancyRadioButton) controlCheckRadio.findViewById(R.id.radio_item_card);
                fancyRadio.setChecked(false);
            }
            controlCheckRadio = v;
            radioButton.setChecked(true);
            recyclerAdapterClickListener.onItemClick(getAdapterPosition(), mDataset.get(getAdapterPosition()), v);
        }

        /**
         * Shows a toast and returns true so the long press counts as handled.
         */
        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(getContext(), "Remover cartão", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_template, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Expired cards get the expired brand image, a visible expired label, disabled text colours
     * and a disabled radio; other cards get the normal variants.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        boolean isExpired = mDataset.get(position).isExpired();


        holder.tvCardText.setText(mDataset.get(position).getHolderNumber());
        holder.imgCardBrand.setImageResource(
                PSCardUtil.getCreditCardResourceFromFlag(mDataset.get(position).getCodTemplate(), false, isExpired));
        holder.tvExpired.setVisibility(isExpired ? View.VISIBLE : View.GONE);
        holder.tvFirstNumbers.setTextColor(ContextCompat.getColor(mContext,
                isExpired ? R.color.text_disable : R.color.ps_lib_radio_text));
        holder.tvCardText.setTextColor(ContextCompat.getColor(mContext,
                isExpired ? R.color.text_disable : R.color.ps_lib_radio_text));
        holder.radioButton.setEnabled(!isExpired);
        checkRadioControl.add(holder.radioButton);

        // Reset first because recycled holders keep the checked state of the card they showed
        // before.
        holder.radioButton.setChecked(false);
        CreditCardVO mainCard = DataStorageApp.getMainCard(getContext());
        if (mainCard != null) {
            Log.v("TAG", "Maincard: " + mainCard.toString());
            // Checked only when a main card is stored and it equals this position's card, so at
            // most the matching row starts checked.
            if (DataStorageApp.getMainCard(getContext()).equals(mDataset.get(position))) {
                holder.radioButton.setChecked(true);
            }
        }
    }

    /**
     * position must be between 0 and the list size; only the inserted row is announced to the
     * RecyclerView.
     */
    public void addItem(CreditCardVO cc, int position) {
        mDataset.add(position, cc);
        notifyItemInserted(position);
    }

    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public CreditCardVO getObject(int position) {
        return mDataset.get(position);
    }

    private Context getContext() {
        return mContext;
    }

    public interface RecyclerAdapterClickListener {
        void onItemClick(int position, CreditCardVO creditCardVO, View v);

        void OnRemoveItem(int position, CreditCardVO creditCardVO);
    }

    private void uncheckRadios() {
        for (FancyRadioButton fancyRadioButton : checkRadioControl) {
            fancyRadioButton.setChecked(false);
        }
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    /**
     * Looks up the card at position and reports whether pendingRemoval marked it.
     */
    public boolean isPendingRemoval(int position) {
        CreditCardVO data = mDataset.get(position);
        return itemsPendingRemoval.contains(data);
    }

    /**
     * Does not change the list: it hands the card to the listener's OnRemoveItem and remembers it
     * for a later remove() or removeCancel().
     */
    public void requestRemove(int position) {
        CreditCardVO data = mDataset.get(position);
        recyclerAdapterClickListener.OnRemoveItem(position, data);
        removePedding = data;
    }

    /**
     * If the removed card was the main card, the card at index 0 after the removal is stored as
     * main.
     */
    public void remove() {
        if (itemsPendingRemoval.contains(removePedding)) {
            itemsPendingRemoval.remove(removePedding);
        }
        if (mDataset.contains(removePedding)) {
            // Radios are cleared before the full rebind so that onBindViewHolder re-checks only
            // the row matching the stored main card.
            uncheckRadios();
            // Example: list [A, B, C] with A as main; removing A leaves [B, C] and stores B as
            // main. If the list ends up empty, the stored main card is left unchanged.
            boolean wasMain = removePedding.equals(DataStorageApp.getMainCard(getContext()));
            mDataset.remove(removePedding);
            if (wasMain && mDataset.size() > 0)
                DataStorageApp.setMainCard(getContext(), mDataset.get(0));
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the pending mark of the card remembered by requestRemove, so it can be marked again,
     * and rebinds all rows so their drawn state is refreshed; the list itself is untouched.
     */
    public void removeCancel() {
        itemsPendingRemoval.remove(removePedding);
        pendingRunnables.remove(removePedding);
        notifyDataSetChanged();
    }

    /**
     * A card already marked is ignored, so repeated calls post only one runnable.
     */
    public void pendingRemoval(int position) {
        final CreditCardVO item = mDataset.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable fires, so the card's current
                    // position is used even if rows shifted during the delay.
                    requestRemove(mDataset.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

}
