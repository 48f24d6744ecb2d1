/*
 * Static helpers shared across the app. Most of them reach resources, system services and settings
 * through RpmApplication.appContext rather than a caller's context, so that field must be set
 * before they run. They cover device and app identity, fonts and colors chosen by API level, date,
 * number and stream parsing that falls back to empty or zero values instead of throwing, and
 * Cursor checks. The cursor helpers build on one another: isCursorOpen feeds isCursorEmpty, which
 * moves the cursor to its first row, and getCursorString relies on that move to read the first
 * row.
 */
package com.dalvavel.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class CommonUtils {

	/**
	 * Android's per-device identifier from secure settings, read through the application context's
	 * content resolver.
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(RpmApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The versionName of the app, or "" if the package lookup fails.
	 */
	public static String getAppVersion() {
		try {
			return RpmApplication.appContext.getPackageManager()
					.getPackageInfo(RpmApplication.appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Manufacturer and model from Build, joined by a single space.
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Loads the font asset anew on every call with no caching, so callers that reuse it should
	 * keep the returned Typeface.
	 */
	public static Typeface getRegularTypeface() {
		return Typeface.createFromAsset(RpmApplication.appContext.getAssets(), "corbel.ttf");
	}

	public static Typeface getBoldTypeface() {
		return Typeface.createFromAsset(RpmApplication.appContext.getAssets(), "corbel_bold.ttf");
	}

	/**
	 * The context is cast to Activity to reach its window manager, so it must be one. Element 0 is
	 * the width and element 1 is the height, both in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		int[] screenSize = new int[2];
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenSize[0] = metrics.widthPixels;
		screenSize[1] = metrics.heightPixels;
		return screenSize;
	}

	/**
	 * From API 23 the theme-aware overload is used with a null theme, and older levels use the
	 * single-argument form. The annotation lets the newer call compile without a lint error.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static int getColor(int colorId) {
		if (isMarshmallowOrLater())
			return RpmApplication.appContext.getResources().getColor(colorId, null);
		else
			return RpmApplication.appContext.getResources().getColor(colorId);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(int drawableId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return RpmApplication.appContext.getResources().getDrawable(drawableId, null);
		else
			return RpmApplication.appContext.getResources().getDrawable(drawableId);
	}

	/**
	 * Parses dateString with fromPattern and renders it with toPattern, both in the default
	 * locale. Null or blank input gives an empty string. Text that does not match fromPattern also
	 * gives an empty string, after the ParseException is printed.
	 */
	public static String reformatDate(String fromPattern, String toPattern, String dateString) {
		String formattedDate = "";
		if (isBlank(dateString)) {
			formattedDate = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(fromPattern, Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat(toPattern, Locale.getDefault());
			try {
				formattedDate = sdf2.format(sdf.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formattedDate;
	}

	/**
	 * Returns the path of a "temp" folder under the app's external files directory and creates it
	 * when it is missing. mkdir creates only that last level, and its result is not checked.
	 */
	public static String getTempDirectory() {
		String dirPath = RpmApplication.appContext.getExternalFilesDir(null).getAbsolutePath();
		File parentDir = new File(dirPath, "temp");
		if (!parentDir.exists()) {
			parentDir.mkdir();
		}
		return parentDir.getAbsolutePath();
	}

	/**
	 * There are three outcomes. Blank input gives the current time, matching text gives its epoch
	 * milliseconds, and text that fails to parse gives 0 after the stack trace is printed.
	 */
	public static long parseTimeMillis(final String dateFormat, final String timeToParse) {
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		Date date = null;
		try {
			if (!CommonUtils.isBlank(timeToParse)) {
				date = dateFormatter.parse(timeToParse);
				return date.getTime();
			} else {
				return System.currentTimeMillis();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network, which yields false here.
	 * A present network must also report itself connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) RpmApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
	 * resolveActivity check avoids starting an intent that no app can handle, and shows a toast in
	 * that case instead.
	 */
	public static void callNumber(final String phoneNumber, Context context) {
		String uri = "tel:".concat(phoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			MessageUtils.showToast("Phone Call app not found");
		}
	}

	// Drops the last item of a three-item list, or the last two items of a longer list
	public static String dropLastItems(String title) {
		// split drops trailing empty strings, so a trailing comma does not add an item. Example:
		// "a,b,c,d" has 4 items, so blocks is 2 and the loop keeps indexes 0 and 1, writing a
		// comma only after index 0, which gives "a,b". "a,b,c" also gives "a,b", and "a,b" is
		// returned unchanged.
		String[] items = title.split(",");
		int itemCount = items.length;
		String formattedItems = title;
		if (itemCount > 2) {
			int blocks = (itemCount < 4) ? 1 : 2;
			formattedItems = "";
			for (int i = 0; i < itemCount - blocks; i++) {
				String item = items[i];
				formattedItems += item;
				if (i < itemCount - (blocks + 1)) {
					formattedItems += ",";
				}
			}
		}
		return formattedItems;
	}

	// Returns 1 for 1, otherwise 2
	public static int swapOneTwo(int val) {
		if (val == 1)
			return 1;
		return 2;
	}

	public static String trimSafe(String s) {
		return (s == null) ? "" : s.trim();
	}

	public static String getTrimmedText(EditText editText) {
		return (editText != null) ? editText.getText().toString().trim() : "";
	}

	/**
	 * Text that does not parse yields 0. Its only caller passes trimSafe output, so the input is
	 * never null.
	 */
	private static float parseFloatSafe(String floatString) {
		float rc = 0;
		try {
			rc = Float.parseFloat(floatString);
		} catch (NumberFormatException nfe) {

		}
		return rc;
	}

	// True unless the version has three parts that are not all zero
	public static boolean isZeroVersion(String version) {
		// A null version becomes "" through trimSafe and splits into one part, so it counts as
		// zero. Examples: "1.0" has two parts and gives true, "0.0.0" gives true, and "1.2.0"
		// gives false.
		String[] versionComponents = trimSafe(version).split("\\.");
		if (versionComponents.length == 3) {
			if (("0".equals(versionComponents[0]) && ("0".equals(versionComponents[1]) && ("0"
					.equals(versionComponents[2]))))) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Ratings of 3 or more get the green color. Anything lower gets app_color, including text that
	 * does not parse and so counts as 0. Example: "3.5" is green, while "2.9" and "abc" are not.
	 */
	public static int getRatingColor(String rating) {
		int rc = 0;
		float numRating = parseFloatSafe(trimSafe(rating));
		if (numRating >= 3) {
			rc = getColor(R.color.rate_green_color);
		} else {
			rc = getColor(R.color.app_color);
		}
		return rc;
	}

	// Check cursor is not null and open
	private static boolean isCursorOpen(Cursor cursor) {
		return (cursor != null) && (!cursor.isClosed());
	}

	/**
	 * Check cursor is null, closed or has no rows; moves it to the first row
	 * @param cursor
	 * @return true if cursor is not open or has no rows.
	 */
	public static boolean isCursorEmpty(Cursor cursor) {
		// The short-circuit order matters. isCursorOpen guards the later calls against null, and
		// moveToFirst runs before getCount, so a non-empty cursor is left on row 0 as a side
		// effect.
		return (!isCursorOpen(cursor)) || (!cursor.moveToFirst()) || (cursor.getCount() <= 0);
	}

	/**
	 * Same open-and-has-rows test as isCursorEmpty, but the cursor position is left untouched.
	 */
	public static boolean isCursorUnusable(Cursor cursor) {
		return (!isCursorOpen(cursor)) || (cursor.getCount() <= 0);
	}

	/**
	 * Reads the named column from the first row, because isCursorEmpty has just moved the cursor
	 * there. A null, closed or empty cursor yields "".
	 */
	public static String getCursorString(Cursor cursor, String columnName) {
		String rc = "";
		if (!isCursorEmpty(cursor)) {
			rc = cursor.getString(cursor.getColumnIndex(columnName));
		}
		return rc;
	}

	public static boolean isMarshmallowOrLater() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * getColumnIndex returns -1 for an unknown name, so any index of 0 or more means the column
	 * exists. The cursor must not be null.
	 */
	public static boolean hasColumn(Cursor cursor, String columnName) {
		return (cursor.getColumnIndex(columnName) >= 0);
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Divides by 86,400,000 ms per day using integer division, which truncates toward zero. A
	 * 36-hour gap (129,600,000 ms) gives 1, and a negative 36-hour gap gives -1.
	 */
	public static int daysBetween(long later, long earlier) {
		long daysBetween = (later - earlier) / (24 * 60 * 60 * 1000);
		return (int) daysBetween;
	}

	/**
	 * The server's status message for a quote, with its markup, as a dialog's text.
	 */
	public static CharSequence formatMessage(String message) {
		// Turns the HTML tags in the message into styled text with the single-argument
		// Html.fromHtml.
		return Html.fromHtml(message);
	}

	public static boolean isBlank(final String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * Unlike isBlank, this also rejects the literal text "null" in any letter case. That
	 * comparison uses the untrimmed string, so " null" with a leading space counts as valid.
	 */
	public static boolean isValidText(final String str) {
		return (str != null) && (str.trim().length() > 0) && (!str.equalsIgnoreCase("null"));
	}

	public static boolean isEmptyCollection(final Collection<?> collection) {
		return (collection == null) || (collection.isEmpty());
	}

	public static boolean isEmptyMap(final Map<?, ?> map) {
		return (map == null) || (map.isEmpty());
	}

	public static boolean isEmptyArray(Object[] array) {
		return (array == null) || (array.length == 0);
	}

	/**
	 * True only when isZeroVersion treats the version as unset (a part count other than three, or
	 * all zeros) and the text is null or blank.
	 */
	public static boolean isUnsetVersionAndBlank(final String version, final String text) {
		return isZeroVersion(version) && isBlank(text);
	}

	/**
	 * Reads line by line and appends without separators, because readLine strips line terminators,
	 * so "a\nb" becomes "ab". The platform default charset is used. Any exception is printed, and
	 * whatever was read up to that point is returned.
	 */
	public static String readStream(InputStream inputStream) {
		StringBuilder output = new StringBuilder();
		try {
			InputStreamReader isReader = new InputStreamReader(inputStream);
			BufferedReader bReader = new BufferedReader(isReader);
			String temp = null;
			while ((temp = bReader.readLine()) != null) {
				output.append(temp);
			}
			bReader.close();
			isReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output.toString();
	}
}
