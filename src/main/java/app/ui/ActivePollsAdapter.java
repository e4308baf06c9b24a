/*
 * Renders each poll title as a single text row, inflating a new row from listitem_active_polls on
 * every getView call and applying the one shared typeface.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsator.incaseof.ActivePollsActivity;
import com.obsator.incaseof.R;

import java.util.ArrayList;

public final class ActivePollsAdapter extends ArrayAdapter<String> {

	public final ActivePollsActivity activity;
	public final ArrayList<String> titles;
	public final Typeface typeface;
	
	public ActivePollsAdapter(ActivePollsActivity activity, ArrayList<String> titles,
							  Typeface typeface)
	{
		// The titles list backs the adapter, so the row count equals its size and position indexes
		// straight into it.
		super(activity, R.layout.listitem_active_polls, titles);

		this.activity = activity;
		this.titles = titles;
		this.typeface = typeface;
	}

	@Override
	public final View getView(int position,View view,ViewGroup parent) {
		
		LayoutInflater inflater=activity.getLayoutInflater();
	    
		View rowView=inflater.inflate(R.layout.listitem_active_polls, null,true);
	    	    
	    TextView titleView = rowView.findViewById(R.id.titleTV);

		String title = titles.get(position).toString();
		
		titleView.setTypeface(typeface);
		titleView.setText(title);

	    return rowView;
	}

}
