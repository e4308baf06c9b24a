/*
 * Static helpers. Two methods open a ContentStore on a given activity and hand it back still open,
 * so the caller must close it. There are small string concatenation helpers, a null-parameter
 * check that names its caller, and a mapping from anchor numbers to names.
 */
package app.ui;

import app.banner.ContentStore;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.MainActivity;

/**
 * Shared helpers for opening the settings database and joining strings.
 */
public abstract class DbUtils {

	/** Opens a ContentStore on the given activity. */
	public static ContentStore openDocTocDatabase(DocTocActivity activity) {
		ContentStore contentStore = new ContentStore(activity, 17);
		contentStore.openDatabase();
		return contentStore;
	}

	public static ContentStore openMainDatabase(MainActivity activity) {
		ContentStore contentStore = new ContentStore(activity, 17);
		contentStore.openDatabase();
		return contentStore;
	}

	/** Plain concatenation. */
	public static String joinStrings(String a, String b) { return a + b; }

	public static String joinThree(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c).toString();
	}
	
	/** When methodId is 0, throws a null-parameter exception naming the first caller outside DbUtils. */
	public static void requireNonNullParam(String parameterName, int methodId) {
		// Any methodId other than 0 returns without doing anything.
		if (methodId == 0) {
			StackTraceElement[] stackTrace = java.lang.Thread.currentThread().getStackTrace();
			String className = DbUtils.class.getName();
			int index = 0;
			// The first loop skips frames above DbUtils, such as Thread.getStackTrace itself, and
			// the second skips the DbUtils frames, so index lands on the frame that called into
			// DbUtils. For example, frames getStackTrace, DbUtils.requireNonNullParam, Foo.bar
			// give Foo.bar.
			while (!stackTrace[index].getClassName().equals(className)) {
				index = index + 1;
			}
			while (stackTrace[index].getClassName().equals(className)) {
				index = index + 1;
			}
			StackTraceElement element = stackTrace[index];
			String message = "Parameter specified as non-null is null: method " + element.getClassName() + "." + element.getMethodName() + ", parameter " + parameterName;
			NullPointerException exception = new NullPointerException(message);
			throw exception;
		}
	}
	
	public static void appendJoined(String a, String b, StringBuilder builder) {
		builder.append(new StringBuilder(a).append(b).toString());
	}
	
	public static String concatStrings(String prefix, String arg) {
		return new StringBuilder(prefix).append(arg).toString();
	}
	
	public static String anchorName(int constraintValue) {
		switch (constraintValue) {
		case 1: return "NONE";
		case 2:	return "LEFT";
		case 3:	return "TOP";
		case 4:	return "RIGHT";
		case 5:	return "BOTTOM";
		case 6:	return "BASELINE";
		case 7:	return "CENTER";
		case 8:	return "CENTER_X";
		case 9:	return "CENTER_Y";
		// Values outside 1 to 9 reach throw null, which throws NullPointerException.
		default: throw null;
		}
	}
}
