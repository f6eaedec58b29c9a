package br.com.obnelia.pslibs.checkout_in_app.pscard.vo.helper;

import br.com.obnelia.pslibs.ui.utils.StringUtils;

public class StringHelper extends StringUtils {
}
