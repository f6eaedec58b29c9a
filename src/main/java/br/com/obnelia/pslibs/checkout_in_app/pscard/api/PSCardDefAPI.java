package br.com.obnelia.pslibs.checkout_in_app.pscard.api;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every endpoint here is a GET, so all card data travels as query parameters. Paths start with "/"
 * and resolve from the host root of the base URL.
 */
public interface PSCardDefAPI {

  @GET("/df-fe/mvc/creditcard/v1/getPublicKey")
  Call<ModulusExponentVO> modulusExponent(
      @Query("tk") String token,
      @Query("owner") String owner,
      @Query("origin") String origin
  );

  /**
   * This builds a durable token from the encrypted card and expiry, with no CVV.
   */
  @GET("/df-fe/mvc/creditcard/v1/token/getDurable/cc")
  Call<BaseDFResponseVO> dfDurableToken(
      @Query("tk") String token,
      @Query("owner") String owner,
      @Query("brand") String cardBrand,
      @Query("expMonth") String cardMonthExpiry,
      @Query("expYear") String cardYearExpiry,
      @Query("dateMandatory") String dateMandatory,
      @Query("encrypted-cc") String encryptedCc,
      @Query("origin") String origin
  );

  /**
   * This gets a transient token from an existing durable token plus the CVV, so it needs the
   * result of dfDurableToken.
   */
  @GET("/df-fe/mvc/creditcard/v1/token/getToken/durable")
  Call<BaseDFResponseVO> dfTrasientTokenCheckout(
      @Query("tk") String token,
      @Query("owner") String owner,
      @Query("cvv") String cvv,
      @Query("durableToken") String durableToken,
      @Query("origin") String origin
  );

  /**
   * This gets a transient token directly from the encrypted card, expiry and CVV, skipping the
   * durable token.
   */
  @GET("/df-fe/mvc/creditcard/v1/token/getToken/cc")
  Call<BaseDFResponseVO> dfTransientToken(
      @Query("tk") String token,
      @Query("owner") String owner,
      @Query("brand") String cardBrand,
      @Query("expMonth") String cardMonthExpiry,
      @Query("expYear") String cardYearExpiry,
      @Query("dateMandatory") String dateMandatory,
      @Query("encrypted-cc") String encryptedCc,
      @Query("cvv") String cvv,
      @Query("origin") String origin
  );

  /**
   * The card number is sent as the creditCard query parameter to look up the brand.
   */
  @GET("/df-fe/mvc/creditcard/v1/getBin")
  Call<CardBrandResponseVO> cardBrand(
      @Query("creditCard") String creditCard,
      @Query("tk") String token,
      @Query("owner") String owner,
      @Query("origin") String origin
  );
}
