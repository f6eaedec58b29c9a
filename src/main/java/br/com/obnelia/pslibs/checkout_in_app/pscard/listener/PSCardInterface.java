package br.com.obnelia.pslibs.checkout_in_app.pscard.listener;

/**
 * PSCard implements this: stop does nothing, while scan and manualEntry open the same screen.
 */
public interface PSCardInterface {

  void stop();

  void scan();

  void manualEntry();

}
