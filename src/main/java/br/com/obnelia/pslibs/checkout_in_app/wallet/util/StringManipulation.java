/*
 * Fills the '#' slots of a mask from the right end of the input and copies the other mask
 * characters as they are.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

public class StringManipulation {
	public static String mask(String input, String mask) {
		StringBuilder result = new StringBuilder();
		int diff = mask.length() - input.length();
		for (int i = mask.length() - 1; i >= 0; i--) {
			char toManipulate = mask.charAt(i);
			if (toManipulate == '#') {
				int inputIndex = i - diff;
				if (inputIndex >= 0) {
					result.insert(0, input.charAt(inputIndex));
				} else {
					// pad missing leading digits with zeros
					result.insert(0, '0');
				}
			} else {
				// A literal takes no input, so it lowers diff; e.g. mask "##-##" with input "123"
				// gives "01-23".
				if (--diff < 0) {
					diff = 0;
				}
				result.insert(0, mask.charAt(i));
			}
		}
		return result.toString();
	}
}
