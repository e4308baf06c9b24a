/*
 * Builds each row of a list of active lists from four parallel string lists indexed by row
 * position, with separate typefaces for title, body and badge text. ArrayAdapter takes titles as
 * its backing data, so the row count follows titles and the other three lists must hold at least
 * as many entries. Each getView call inflates a fresh row, fills four text views, and shows or
 * hides the count badge from the numeric count string.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsator.incaseof.ActiveLists;
import com.obsator.incaseof.R;

import java.util.ArrayList;

public final class ActiveListsAdapter extends ArrayAdapter<String> {

	public final ActiveLists activity;
	public final ArrayList<String> titles;
	public final ArrayList<String> subtitles;
	public final ArrayList<String> details;
	public final ArrayList<String> counts;
	public final Typeface titleTypeface;
	public final Typeface bodyTypeface;
	public final Typeface badgeTypeface;
	
	public ActiveListsAdapter(ActiveLists activity, ArrayList<String> titles,
							  ArrayList<String> subtitles, ArrayList<String> details,
							  ArrayList<String> counts, Typeface titleTypeface,
							  Typeface bodyTypeface, Typeface badgeTypeface)
	{
		// titles is handed to super as the adapter's items, so getCount is the size of titles;
		// subtitles, details and counts must be at least that long or get(position) throws.
		super(activity, R.layout.listitem_active_lists, titles);

		this.activity = activity;
		this.titles = titles;
		this.subtitles = subtitles;
		this.details = details;
		this.counts = counts;
		this.titleTypeface = titleTypeface;
		this.bodyTypeface = bodyTypeface;
		this.badgeTypeface = badgeTypeface;
	}

	@Override
	public final View getView(int position,View view,ViewGroup parent) {
		
		LayoutInflater inflater=activity.getLayoutInflater();
	    
		View rowView=inflater.inflate(R.layout.listitem_active_lists, null,true);
	    	    
	    TextView titleView = rowView.findViewById(R.id.listTitleTV);
	    TextView subtitleView = rowView.findViewById(R.id.listSubtitleTV);
	    TextView typeView = rowView.findViewById(R.id.listtypeTV);
	    TextView countView = rowView.findViewById(R.id.listItemsTV);

		String title = titles.get(position).toString();
		String subtitle = subtitles.get(position).toString();
		String detail = details.get(position).toString();
		String itemCount = counts.get(position).toString();
		// The count string must be a decimal integer; parseInt throws NumberFormatException
		// otherwise, for example on an empty string.
		int itemCountNum = Integer.parseInt(itemCount);
		
		titleView.setTypeface(titleTypeface);
		subtitleView.setTypeface(bodyTypeface);
		typeView.setTypeface(badgeTypeface);
		countView.setTypeface(titleTypeface);

		titleView.setText(title);
		subtitleView.setText(subtitle);
		typeView.setText(detail);

		// The badge starts hidden and stays hidden for zero or negative counts; for example "7"
		// shows "7", "150" shows "99+", and "0" shows nothing.
		countView.setVisibility(View.GONE);
		if (itemCountNum > 0) {
			if (itemCountNum < 100) {
				String displayCount = itemCount;
				countView.setText(displayCount);
				countView.setVisibility(View.VISIBLE);
			} else {
				String displayCount = "99+";
				countView.setText(displayCount);
				countView.setVisibility(View.VISIBLE);
			}
		} else {
			countView.setVisibility(View.GONE);
		}

	    return rowView;
	}

}
