package br.com.obnelia.pslibs.checkout_in_app.pscard.api;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionCvvVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints whose paths start with "/", so they resolve from the root of the base URL
 * host. Every call takes the token as a query parameter.
 */
public interface PSCardAPI {

  @POST("/one-click/pre-approval/check")
  Call<PreApprovalCodeResponseVO> checkPreApprovalCode(@Query("token") String token,
                                                       @Body PreApprovalCodeVO preApprovalCodeVO);

  @POST("/one-click/pre-approval/validator-transaction")
  Call<ValidatorTransactionResponseVO> validatorTransaction(@Query("token") String token,
                                                            @Body ValidatorTransactionVO validatorTransactionVO);

  /**
   * This is the durable variant of validatorTransaction and takes a CVV body instead of the plain
   * validator body.
   */
  @POST("/one-click/pre-approval/validator-transaction-durable")
  Call<ValidatorTransactionResponseVO> validatorTransactionCvv(@Query("token") String token,
                                                               @Body ValidatorTransactionCvvVO validatorTransactionCvvVO);

  /**
   * The value sent as "token" is the caller's externalId.
   */
  @GET("/startsession")
  Call<DFStartSessionResponseVO> startDFSession(@Query("token") String externalId);
}
