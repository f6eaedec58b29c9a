package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;

/** Logs like PSWalletLog: only outside PRODUCTION. */
public class PSCardLog extends PSWalletLog {
}
