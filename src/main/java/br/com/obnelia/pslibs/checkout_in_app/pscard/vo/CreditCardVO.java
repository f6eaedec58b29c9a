/*
 * Card type with no fields, used as the element type of the CardsOneClickResponseVO list.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

public class CreditCardVO {
}
