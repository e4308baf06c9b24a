package com.google.android.material.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.EventDetailActivity;
import com.obsator.incaseof.MainActivity;

/**
 * An app button listener. 4: reloads DatabaseDebugActivity.
 * 5: DocTocActivity's info button opens the publication's info event. 6: InfoActivity's home
 * button returns to MainActivity.
 */
public final class ActivityButtonListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ActivityButtonListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                this.activity.recreate();
                break;
            case 5: {
                DocTocActivity docToc = (DocTocActivity) this.activity;
                Intent intent = new Intent(docToc, EventDetailActivity.class);
                intent.putExtra("EventID", docToc.infoEventId);
                intent.putExtra("eventName", docToc.infoEventName);
                intent.putExtra("PubGUID", docToc.pubGuid);
                intent.putExtra("PubTitle", docToc.pubTitle);
                intent.putExtra("docLevel", docToc.docLevel);
                intent.putExtra("customMenu", docToc.eventIdList);
                intent.putExtra("areThereAlerts", docToc.hasAlerts);
                docToc.startActivity(intent);
                break;
            }
            default: {
                Intent intent = new Intent(this.activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.activity.startActivity(intent);
            }
        }
    }
}
