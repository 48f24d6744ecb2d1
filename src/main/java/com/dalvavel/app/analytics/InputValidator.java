/*
 * Static helpers that map category numbers to names, join path segments, and check email and
 * password text.
 */
package com.dalvavel.app.analytics;

import com.dalvavel.app.util.CommonUtils;

public final class InputValidator {
	/**
	 * Codes 1 to 6 map to fixed names. Any other number, such as 0 or 7, falls through and yields
	 * the empty string.
	 */
	public static String getCategoryName(int i) {
		String str = "";
		switch (i) {
			case 1:
				return "service";

			case 2:
				return "breakdown";

			case 3:
				return "battery";

			case 4:
				return "tyres";

			case 5:
				return "gas";

			case 6:
				return "accessories";
		}
		return str;
    }

    public static String buildPath(String str, String str2, String str3) {
        // Produces str/str2/str3, with "dummy" used when CommonUtils.isValidText rejects str3. For
        // example ("a", "b", rejected) gives "a/b/dummy".
        return str.concat("/").concat(str2).concat("/").concat(!CommonUtils.isValidText(str3) ? "dummy" : str3);
    }

    public static boolean isValidEmail(String str) {
        return str.matches("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");
	}

	public static boolean isValidPassword(String str) {
		return str.length() >= 6;
	}
}
