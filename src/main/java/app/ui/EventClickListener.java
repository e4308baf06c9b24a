/*
 * Handles the buttons on the event detail screen by action code. Action 0 starts a report for the
 * event, 1 and 2 switch between the action and contacts tabs, and any other value opens the
 * event's diagram. A report uses LiveFormActivity when the event has a live form, which is looked
 * up with its publication in the database, and IncidentReportActivity otherwise.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.banner.ContentStore;

import com.obsator.incaseof.EventDetailActivity;
import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.LiveFormActivity;
import com.obsator.incaseof.R;

public final class EventClickListener implements View.OnClickListener {
    public final int action;
    public final EventDetailActivity activity;

    public EventClickListener(EventDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                EventDetailActivity eventActivity = this.activity;

                // hasLiveForm decides between the live form and the plain incident report.
                if (eventActivity.hasLiveForm(eventActivity.eventId)) {
                    ContentStore db = new ContentStore(eventActivity, 17);
                    db.openDatabase();

                    Cursor formCursor = db.queryEventDetails(eventActivity.eventId);
                    // When no form row is found, no activity is started and the press has no
                    // visible effect.
                    if (formCursor != null && formCursor.getCount() > 0 && formCursor.moveToFirst()) {
                        String formGUID = ContentStore.readString(formCursor, "FORMGUID");
                        // RELEVENTTOPUB holds the publication id as text; it is parsed to a long
                        // to fetch that publication's PUBGUID.
                        Cursor pubCursor = db.queryPublicationById(Long.parseLong(ContentStore.readString(formCursor, "RELEVENTTOPUB")));
                        String pubGUID = ContentStore.readString(pubCursor, "PUBGUID");
                        pubCursor.close();

                        Intent i = new Intent(eventActivity, LiveFormActivity.class);
                        i.putExtra("formGUID", formGUID);
                        i.putExtra("pubGUID", pubGUID);
                        i.putExtra("eventID", Integer.toString(eventActivity.eventId));
                        i.putExtra("eventName", eventActivity.eventName);
                        // On this path the database is closed here, before the launch, and again
                        // below after the form cursor is closed.
                        db.close();
                        eventActivity.startActivity(i);
                    }
                    formCursor.close();
                    db.close();
                } else {
                    Intent i = new Intent(eventActivity, IncidentReportActivity.class);
                    i.putExtra("eventID", Integer.toString(eventActivity.eventId));
                    // The publication GUID comes from a static field on EventDetailActivity, not
                    // from this activity instance.
                    i.putExtra("pubGUID", EventDetailActivity.publicationGuid);
                    i.putExtra("eventName", eventActivity.eventName);
                    i.putExtra("planName", eventActivity.planTitle);
                    eventActivity.startActivity(i);
                }
                break;
            }
            case 1: {
                EventDetailActivity eventActivity = this.activity;
                // Loads the action page, marks the action tab selected and marks the contacts tab
                // unselected; case 2 does the same for contacts.
                eventActivity.loadPage(eventActivity.actionHtml, eventActivity.actionPageTemplate);
                eventActivity.actionButton.setBackgroundResource(R.drawable.action_tab_selected);
                // getColor with a Theme argument, here null, needs API 23 or later.
                eventActivity.actionButton.setTextColor(eventActivity.getResources().getColor(R.color.colorTabSelectedText, null));
                eventActivity.contactsButton.setBackgroundResource(R.drawable.contacts_tab_unselected);
                eventActivity.contactsButton.setTextColor(eventActivity.getResources().getColor(R.color.colorTabUnselectedText, null));
                break;
            }
            case 2: {
                EventDetailActivity eventActivity = this.activity;
                eventActivity.loadPage(eventActivity.contactsHtml, eventActivity.contactsPageTemplate);
                eventActivity.contactsButton.setBackgroundResource(R.drawable.contacts_tab_selected);
                eventActivity.contactsButton.setTextColor(eventActivity.getResources().getColor(R.color.colorTabSelectedText, null));
                eventActivity.actionButton.setBackgroundResource(R.drawable.action_tab_unselected);
                eventActivity.actionButton.setTextColor(eventActivity.getResources().getColor(R.color.colorTabUnselectedText, null));
                break;
            }
            default:
                // Any action other than 0, 1 or 2 lands here.
                this.activity.openDiagram(this.activity.eventId);
        }
    }
}
