/*
 * Renders each row of a library updates list from five parallel string lists indexed by position,
 * prefixing the version, publish and install values with fixed labels. Each getView call inflates
 * a new row and sets all text in one typeface. The type badge is shown only for the value
 * "Library", and the install date only when one is recorded.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsator.incaseof.PlanLibraryUpdatesActivity;
import com.obsator.incaseof.R;

import java.util.ArrayList;

public final class PlanLibraryUpdatesAdapter extends ArrayAdapter<String> {

	public final PlanLibraryUpdatesActivity activity;
	public final ArrayList<String> titles;
	public final ArrayList<String> versions;
	public final ArrayList<String> types;
	public final ArrayList<String> publishDates;
	public final ArrayList<String> installDates;
	public final Typeface typeface;

	public PlanLibraryUpdatesAdapter(PlanLibraryUpdatesActivity activity, ArrayList<String> titles,
									 ArrayList<String> versions, ArrayList<String> types,
									 ArrayList<String> publishDates,
									 ArrayList<String> installDates, Typeface typeface)
	{
		// titles backs the adapter and sets the row count; the other four lists must be at least
		// as long.
		super(activity, R.layout.listitem_library_updates, titles);

		this.activity = activity;
		this.titles = titles;
		this.versions = versions;
		this.types = types;
		this.publishDates = publishDates;
		this.installDates = installDates;
		this.typeface = typeface;
	}

	@Override
	public final View getView(int position,View view,ViewGroup parent) {
		
		LayoutInflater inflater=activity.getLayoutInflater();
	    View rowView=inflater.inflate(R.layout.listitem_library_updates, null,true);
	    
	    TextView titleView = rowView.findViewById(R.id.libraryTitleTV);
	    TextView versionView = rowView.findViewById(R.id.libraryVersionTV);
	    TextView publishDateView = rowView.findViewById(R.id.libraryPublishDateTV);
	    TextView typeView = rowView.findViewById(R.id.libraryTypeTV);
	    TextView installDateView = rowView.findViewById(R.id.libraryInstallDateTV);

		String title = titles.get(position).toString();
		// For example, version "2.1" becomes "v. 2.1", and publish date "x" becomes "published x".
		String version = "v. " + versions.get(position).toString();
		String type = types.get(position).toString();
		String publishDate = "published " + publishDates.get(position).toString();
		String installDate = "installed " + installDates.get(position).toString();

		titleView.setTypeface(typeface);
		titleView.setText(title);

		versionView.setTypeface(typeface);
		versionView.setText(version);

		// The match is exact and case-sensitive; any other type leaves typeView with the
		// visibility and text the layout gives it.
		if (type.equals("Library")) {
			typeView.setVisibility(View.VISIBLE);
			typeView.setTypeface(typeface);
			typeView.setText(type);
		}
		
		publishDateView.setTypeface(typeface);
		publishDateView.setText(publishDate);

		String checkDate = installDates.get(position).toString();
		// An empty install date leaves installDateView as the layout defines it, and the label
		// text built above goes unused.
		if (checkDate.length() > 0) {
			installDateView.setVisibility(View.VISIBLE);
			installDateView.setTypeface(typeface);
			installDateView.setText(installDate);
		}
		
	    return rowView;
	}

}
