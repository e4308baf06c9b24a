package widget;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.obsator.incaseof.EventDetailActivity;

/**
 * Pinch zoom on EventDetailActivity's web view. Two fingers scale the page between the default
 * zoom and four times it; one finger is left to the web view (scrolling, links).
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final EventDetailActivity activity;

    public TouchListener(int kind, EventDetailActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                EventDetailActivity.touchStartX = event.getX();
                EventDetailActivity.touchStartY = event.getY();
                activity.touchMode = 1;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    EventDetailActivity.pinchStartDistance = spacing(event);
                    EventDetailActivity.pinchStartZoom = EventDetailActivity.zoom;
                    activity.touchMode = 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activity.touchMode == 2 && event.getPointerCount() >= 2 && EventDetailActivity.pinchStartDistance > 10F) {
                    EventDetailActivity.pinchDistance = spacing(event);
                    EventDetailActivity.pinchScale = EventDetailActivity.pinchDistance / EventDetailActivity.pinchStartDistance;
                    float target = EventDetailActivity.pinchStartZoom * EventDetailActivity.pinchScale;
                    target = Math.max(EventDetailActivity.defaultZoom, Math.min(target, EventDetailActivity.defaultZoom * 4F));
                    if (target != EventDetailActivity.zoom) {
                        ((WebView) view).zoomBy(target / EventDetailActivity.zoom);
                        EventDetailActivity.zoom = target;
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                activity.touchMode = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                EventDetailActivity.touchEndX = event.getX();
                EventDetailActivity.touchEndY = event.getY();
                activity.touchDistance = Math.abs(EventDetailActivity.touchEndX - EventDetailActivity.touchStartX);
                boolean pinched = activity.touchMode == 2;
                activity.touchMode = 0;
                return pinched;
            default:
                return false;
        }
    }
}
