/*
 * Holds app-wide static lists in two groups of eight, plus a separate pair of key and value lists.
 * The add methods append one value to every list in a group, so a single index reads one record
 * across that group. The clear methods empty a whole group at once, which keeps lists in a group
 * the same length. The sum and count methods recompute a total on each call, cache it in a static
 * field and return it. ensureLists rebuilds a group's lists only when that group's first list is
 * null.
 */
package app.ui;

import java.util.ArrayList;

/**
 * Shared static lists: two groups of eight parallel lists plus a key/value pair of lists.
 */
public final class PendingListStore {
	public static ArrayList<String> subtitles = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> versions = new ArrayList<String>();
	public static ArrayList<String> publishers = new ArrayList<String>();
	public static ArrayList<String> publishDates = new ArrayList<String>();
	public static ArrayList<String> installDates = new ArrayList<String>();
	public static ArrayList<String> urls = new ArrayList<String>();
	/**
	 * sizes pairs with the first group and is what sumSizes adds up.
	 */
	public static ArrayList<Integer> sizes = new ArrayList<Integer>();
	public static ArrayList<String> descriptions = new ArrayList<String>();
	public static ArrayList<String> names = new ArrayList<String>();
	public static ArrayList<String> owners = new ArrayList<String>();
	public static ArrayList<String> dates = new ArrayList<String>();
	public static ArrayList<String> statuses = new ArrayList<String>();
	public static ArrayList<String> links = new ArrayList<String>();
	public static ArrayList<String> tags = new ArrayList<String>();
	/**
	 * counts belongs to the second group and is what sumCounts adds up.
	 */
	public static ArrayList<Integer> counts = new ArrayList<Integer>();
	public static int totalSize = 0;
	public static int totalCount = 0;
	public static int keyCount = 0;
	public static ArrayList<String> keys = new ArrayList<String>();
	public static ArrayList<String> values = new ArrayList<String>();
	/**
	 * Neither clear method touches keys or values.
	 */
	public static void clearFirstGroup() { titles.clear(); subtitles.clear(); versions.clear(); publishers.clear(); publishDates.clear(); installDates.clear(); urls.clear(); sizes.clear(); }
	public static void clearSecondGroup() { names.clear(); descriptions.clear(); owners.clear(); dates.clear(); statuses.clear(); links.clear(); tags.clear(); counts.clear(); }
	public static void addFirstGroup(String titleC, String subtitleC, String versionC, String publisherC, String publishDateC, String installDateC, String urlC, int size) {
		titles.add(titleC); subtitles.add(subtitleC); versions.add(versionC); publishers.add(publisherC); publishDates.add(publishDateC); installDates.add(installDateC); urls.add(urlC); sizes.add(size);
	}
	public static void addKeyValue(String key, String value) { keys.add(key); values.add(value); }
	public static void addSecondGroup(String name, String description, String owner, String date, String status, String link, String tag, int count) {
		names.add(name); descriptions.add(description); owners.add(owner); dates.add(date); statuses.add(status); links.add(link); tags.add(tag); counts.add(count);
	}
	public static int sumSizes() {
		totalSize = 0;
		// A null element would throw on unboxing, and the total is an int, so very large sums wrap
		// around; for example sizes 10, 20 and 5 give 35.
		for (Integer size : sizes) { totalSize += size; }
		return totalSize;
	}
	public static int countKeys() {
		keyCount = 0;
		// Gives the same result as keys.size(), 0 when empty; values is not counted.
		if (keys.isEmpty() == false) { keyCount = keys.size(); }
		return keyCount;
	}
	public static int sumCounts() {
		totalCount = 0;
		for (Integer count : counts) { totalCount += count; }
		return totalCount;
	}
	public static void ensureLists() {
		// Each group is rebuilt only when its tested list (titles, names or keys) is null, and
		// then all lists in that group are replaced together.
		if (titles == null) { titles = new ArrayList<String>(); subtitles = new ArrayList<String>(); versions = new ArrayList<String>(); publishers = new ArrayList<String>(); publishDates = new ArrayList<String>(); installDates = new ArrayList<String>(); urls = new ArrayList<String>(); sizes = new ArrayList<Integer>(); }
		if (names == null) { names = new ArrayList<String>(); descriptions = new ArrayList<String>(); owners = new ArrayList<String>(); dates = new ArrayList<String>(); statuses = new ArrayList<String>(); links = new ArrayList<String>(); tags = new ArrayList<String>(); counts = new ArrayList<Integer>(); }
		if (keys == null) { keys = new ArrayList<String>(); values = new ArrayList<String>(); }
	}
}
