package callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.checkin.DeviceCheckin;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.MainActivity;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object owner;

    public RefreshListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 26:
                new DeviceCheckin((DocTocActivity) owner).sendCheckin("DocTocActivity");
                return;
            default:
                ((MainActivity) owner).refreshPlanList("called from swipe refresh");
                return;
        }
    }
}
