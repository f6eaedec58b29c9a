/*
 * Shows a rotating loading image while an approval presenter runs one of three requests, chosen
 * from the fragment arguments. onCreate keeps the current action bar title in oldTitle.
 * onViewCreated builds a new ApprovalPresenterImpl and then calls initComponents, which reads the
 * arguments and starts the request. Both titles are saved with the instance state and restored
 * into the action bar. On pause and view destruction, the loading dialog inherited from
 * BaseFragment is dismissed if it is showing.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.ApprovalPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.ApprovalPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;

import butterknife.ButterKnife;

/**
 * Classe Responsável pela a tela de Aprovação de código do Cartão.
 */
public class ApprovalCardFragment extends BaseFragment {

    public static final String TAG = "ApprovalCardFragment";
    private ApprovalPresenter presenter;
    private ImageView imgLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a support action bar with a non-null title, which the host activity sets up from
        // its toolbar.
        oldTitle = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited rootView, which BaseFragment.getView returns, so initComponents
        // can bind against it.
        rootView = inflater.inflate(R.layout.pre_approval_code, container, false);
        imgLoading = (ImageView) rootView.findViewById(R.id.img_loading);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initComponents, which uses it straight away. Each new view gets a fresh
        // presenter.
        presenter = new ApprovalPresenterImpl();

        initComponents();
    }

    /**
     * Metódo para alocar todos os componentes da tela.
     */
    public void initComponents() {
        ButterKnife.bind(this, getView());

        // Arguments must be set, since getArguments is dereferenced without a null check.
        PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval = getArguments().getParcelable("PSCardCreateValidatorPreApproval");
        presenter.setPSCardCreateValidatorPreApproval(psCardCreateValidatorPreApproval);

        String codeApproval = getArguments().getString("PRE_APPROVAL_CODE");
        String codeCheckOut = getArguments().getString("PRE_APPROVAL_CODE_CVV");

        // The CVV code takes precedence: when both codes are present, only
        // createValidatorTransactionCvv runs. The pre-approval code is checked only when no CVV
        // code is given, and with neither code a plain validator transaction is created.
        if(codeCheckOut != null){
            presenter.createValidatorTransactionCvv(getActivity(), codeCheckOut);
        }else if(codeApproval != null){
            presenter.checkPreApprovalCode(psCardCreateValidatorPreApproval, getArguments().getString("PRE_APPROVAL_CODE"));
        } else{
            presenter.createValidatorTransaction(getActivity());
        }
        // The animation starts after the request has been issued.
        startLoading();
    }

    private void startLoading() {
        // post defers the animation start to the view's UI-thread queue rather than running it in
        // the middle of the current call.
        imgLoading.post(new Runnable() {
            @Override
            public void run() {
                Animation loadingAnimation = AnimationUtils.loadAnimation(imgLoading.getContext(), R.anim.anim_loading_rotation);
                imgLoading.startAnimation(loadingAnimation);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps both the title that was shown before this screen and the current title, so a
        // recreated fragment can restore them.
        outState.putString("OLD_TITLE", oldTitle);
        outState.putString("TITLE", ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The cast means this fragment must be hosted by PSCardScanActivity when state is
        // restored.
        if(savedInstanceState != null){
            oldTitle = savedInstanceState.getString("OLD_TITLE");
            ((PSCardScanActivity) getActivity()).getSupportActionBar().setTitle(savedInstanceState.getString("TITLE"));
        }
        super.onViewStateRestored(savedInstanceState);
    }

    private void stopLoading() {
        // mLoading is inherited and may never be set. Clearing it after dismissal makes the second
        // call, from onPause and then onDestroyView, do nothing.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoading();
    }
}
