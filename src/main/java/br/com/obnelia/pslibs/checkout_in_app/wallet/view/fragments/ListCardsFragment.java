package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.ListCardsPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.PaymentPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ListCardsView;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.adapter.RecyclerViewAdapater;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.ui.PSLoadingUI;

import com.google.gson.Gson;

import java.util.List;

/**
 * The wallet's card list: verified cards (choose the main card, pay in invoice mode), cards still
 * to verify (CVV and authorization), add a card, swipe a card away to remove it.
 */
public class ListCardsFragment extends BaseFragment implements ListCardsView {

    private ListCardsPresenterImpl presenter;
    private RecyclerView rvVerified;
    private RecyclerView rvNoVerified;
    private RecyclerViewAdapater removing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_cards_screen, container, false);
        initComponents();
        presenter = new ListCardsPresenterImpl(this);
        boolean invoice = getArguments() != null && getArguments().getBoolean(PaymentPresenter.PAYMENT_INVOICE);
        presenter.setPaymentInvoice(invoice);
        if (invoice) {
            presenter.setPagSeguroRequest(getArguments().getParcelable(PaymentPresenter.PAYMENT_REQUEST));
        }
        rvVerified = list(R.id.rv_cards_verified);
        rvNoVerified = list(R.id.rv_cards_no_verified);
        rootView.findViewById(R.id.btn_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.insertCard();
            }
        });
        View pay = rootView.findViewById(R.id.btn_pay);
        pay.setVisibility(invoice ? View.VISIBLE : View.GONE);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pay();
            }
        });
        mLoading = new PSLoadingUI(getContext());
        mLoading.show();
        presenter.showListCards(getContext());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.psCardClearInstance();
    }

    private RecyclerView list(int id) {
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                removing = (RecyclerViewAdapater) recyclerView.getAdapter();
                removing.pendingRemoval(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);
        return recyclerView;
    }

    private void show(RecyclerView recyclerView, List<CreditCardVO> cards, final boolean verified) {
        RecyclerViewAdapater adapter = new RecyclerViewAdapater(cards, getContext());
        adapter.setOnItemClickListener(new RecyclerViewAdapater.RecyclerAdapterClickListener() {
            @Override
            public void onItemClick(int position, CreditCardVO card, View v) {
                if (verified) {
                    DataStorageApp.setMainCard(getContext(), card);
                    return;
                }
                EntryCvvFragment entryCvv = new EntryCvvFragment();
                entryCvv.setPsCardCreateValidatorPreApproval(presenter.getNewPSCardCreateValidatorPreApproval(card));
                entryCvv.setPsCardNoVerifiedListener(presenter.getPSCardNoVerifiedListener());
                getFlowManager().replaceFragment(entryCvv, EntryCvvFragment.TAG);
            }

            @Override
            public void OnRemoveItem(int position, CreditCardVO card) {
                presenter.removeCard(getContext(), card);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showCardsVerified(List<CreditCardVO> cc) {
        show(rvVerified, cc, true);
    }

    @Override
    public void showCardsNoVerified(List<CreditCardVO> cc) {
        show(rvNoVerified, cc, false);
    }

    @Override
    public void confirAddCard(PSCardResult psCardResult) {
        Bundle args = new Bundle();
        args.putString("PSCardResult", new Gson().toJson(psCardResult));
        getFlowManager().replaceFragmentStateLoss(new ConfirmAddCardFragment(), args, ConfirmAddCardFragment.TAG);
    }

    @Override
    public void onRemoveCardSuccess() {
        removing.remove();
    }

    @Override
    public void onRemoveCardError() {
        onRemoveCardFailed();
    }

    @Override
    public void onRemoveCardFailed() {
        removing.removeCancel();
        showMessageError(getString(R.string.error_network));
    }

    @Override
    public void setSnackBarError() {
        showMessageError(getString(R.string.snackbar_message_error_card_register));
    }

    @Override
    public void setSnackBarCancelled() {
        showMessageError(getString(R.string.snackbar_message_cancel_card_register));
    }

    @Override
    public void showMessageError(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    public void setTextListCardVisible() {
        rootView.findViewById(R.id.tv_list_card).setVisibility(View.VISIBLE);
    }

    @Override
    public void setTextListCardGone() {
        rootView.findViewById(R.id.tv_list_card).setVisibility(View.GONE);
    }

    @Override
    public int getPagSeguroContainer() {
        return pagSeguroContainer;
    }
}
