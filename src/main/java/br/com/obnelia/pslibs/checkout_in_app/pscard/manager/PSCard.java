package br.com.obnelia.pslibs.checkout_in_app.pscard.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.PSCardInterface;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.PSCardService;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.impl.PSCardServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.ApprovalCardFragment;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.FragmentFlowManager;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;

/**
 * Process-wide singleton. The private constructor calls the no-arg init, so psCardService exists
 * and is initialized from the first getInstance.
 */
public class PSCard implements PSCardInterface {

  PSCardService psCardService;
  PSCardApprovalListener mPsCardApprovalListener;
  private static PSCard psCard;
  private Activity mHostActivity;
  private PSCardListener mPsCardListener;
  private int mPageIndicator = 0;

  private PSCard() {
    init();
  }

  /**
   * Creates the instance lazily. After clearInstance, the next call builds a new instance with a
   * fresh service.
   */
  public static PSCard getInstance() {
    if (psCard == null) {
      psCard = new PSCard();
    }
    return psCard;
  }

  public static void clearInstance() {
    psCard = null;
  }

  /**
   * This swaps in a new service without calling its init(), unlike the no-arg init. It must run
   * before scan or manualEntry, which need mHostActivity set.
   */
  public void init(Activity activity, PSCardListener listener) {
    psCardService = new PSCardServiceImpl();
    this.mHostActivity = activity;
    this.mPsCardListener = listener;
  }

  public void init() {
    psCardService = new PSCardServiceImpl();
    psCardService.init();
  }

  /**
   * Passed to the scan screen as the PAGE_INDICATOR extra, and 0 when never set.
   */
  public void setPageIndicator(int pageIndicator) {
    this.mPageIndicator = pageIndicator;
  }

  @Override
  public void stop() {

  }

  @Override
  public void scan() {
    // Building the Intent dereferences the host activity, so scan fails while init(activity,
    // listener) has not run.
    Intent intent = new Intent(this.mHostActivity, PSCardScanActivity.class);
    intent.putExtra("PAGE_INDICATOR", this.mPageIndicator);
    this.mHostActivity.startActivity(intent);
  }

  /**
   * The listener is kept on the singleton and replaces any earlier one. The activity must be a
   * FragmentActivity, otherwise the cast throws.
   */
  public void approvalCard(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval, int container, Activity activity, PSCardApprovalListener psCardApprovalListener) {
    this.mPsCardApprovalListener = psCardApprovalListener;

    Bundle bundle = new Bundle();
    // The fragment receives the request and the container id through this bundle.
    bundle.putParcelable("PSCardCreateValidatorPreApproval", psCardCreateValidatorPreApproval);
    bundle.putInt("container", container);

    ApprovalCardFragment approvalCardFragment = new ApprovalCardFragment();

    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    FragmentFlowManager fragmentFlowManager = new FragmentFlowManager(fragmentManager, container, bundle);
    // All three approval flows use the same tag, so each one replaces the fragment shown by the
    // others.
    fragmentFlowManager.replaceFragment(approvalCardFragment, "ApprovalCardFragment");
  }

  /**
   * Same as approvalCard, but the bundle also carries PRE_APPROVAL_CODE for the retry.
   */
  public void retryApprovalCard(String preApprovalCode, PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval, int container, Activity activity, PSCardApprovalListener psCardApprovalListener) {
    this.mPsCardApprovalListener = psCardApprovalListener;

    Bundle bundle = new Bundle();
    bundle.putParcelable("PSCardCreateValidatorPreApproval", psCardCreateValidatorPreApproval);
    bundle.putString("PRE_APPROVAL_CODE", preApprovalCode);
    bundle.putInt("container", container);

    ApprovalCardFragment approvalCardFragment = new ApprovalCardFragment();

    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    FragmentFlowManager fragmentFlowManager = new FragmentFlowManager(fragmentManager, container, bundle);
    fragmentFlowManager.replaceFragment(approvalCardFragment, "ApprovalCardFragment");
  }

  /**
   * Same as approvalCard, but the bundle carries PRE_APPROVAL_CODE_CVV instead of a pre-approval
   * code.
   */
  public void authorizeCard(int container, Activity activity, PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval, String cvvPreapproval, PSCardApprovalListener psCardApprovalListener) {
    this.mPsCardApprovalListener = psCardApprovalListener;

    Bundle bundle = new Bundle();
    bundle.putParcelable("PSCardCreateValidatorPreApproval", psCardCreateValidatorPreApproval);
    bundle.putString("PRE_APPROVAL_CODE_CVV", cvvPreapproval);
    bundle.putInt("container", container);

    ApprovalCardFragment approvalCardFragment = new ApprovalCardFragment();

    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    FragmentFlowManager fragmentFlowManager = new FragmentFlowManager(fragmentManager, container, bundle);
    fragmentFlowManager.replaceFragment(approvalCardFragment, "ApprovalCardFragment");
  }

  @Override
  public void manualEntry() {
    // This is identical to scan: manual entry opens the same scan screen with the same page
    // indicator.
    Intent intent = new Intent(this.mHostActivity, PSCardScanActivity.class);
    intent.putExtra("PAGE_INDICATOR", this.mPageIndicator);
    this.mHostActivity.startActivity(intent);
  }

  public PSCardListener getmPsCardListener() {
    return mPsCardListener;
  }

  public PSCardApprovalListener getmPsCardApprovalListener() {
    return mPsCardApprovalListener;
  }

  public Activity getmHostActivity() {
    return mHostActivity;
  }

  public interface PSCardListener {
    void onError(Exception exception);

    void onSuccess(PSCardResult pscardScanResult);

    void onCancelled();
  }

  public interface PSCardApprovalListener {
    void onError(Exception exception);

    void onSuccess(String transactionCode);

    void onFail(String statusCode, String statusDescription);

    void onRefusedCard();

    void onTimeOut(String customMessage, String statusCode, String statusDescription);

    void onCancelled();
  }
}
