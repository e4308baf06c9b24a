package widgets;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.obsator.incaseof.DiagaramActivity;

/**
 * Pinch zoom on DiagaramActivity's web view. Two fingers scale the diagram between its starting
 * size and eight times it; one finger is left to the web view (panning).
 */
public final class TouchDispatcher implements View.OnTouchListener {
    public final int kind;
    public final DiagaramActivity activity;

    public TouchDispatcher(int kind, DiagaramActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    private static float spacing(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                DiagaramActivity.touchStartX = DiagaramActivity.touchLastX = event.getX();
                DiagaramActivity.touchStartY = DiagaramActivity.touchLastY = event.getY();
                activity.touchMode = 1;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    DiagaramActivity.touchStartX = event.getX(0);
                    DiagaramActivity.touchStartY = event.getY(0);
                    DiagaramActivity.pinchStartX = DiagaramActivity.pinchLastX = event.getX(1);
                    DiagaramActivity.pinchStartY = DiagaramActivity.pinchLastY = event.getY(1);
                    DiagaramActivity.baseZoomScale = DiagaramActivity.zoomScale;
                    activity.touchMode = 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activity.touchMode == 2 && event.getPointerCount() >= 2) {
                    DiagaramActivity.touchLastX = event.getX(0);
                    DiagaramActivity.touchLastY = event.getY(0);
                    DiagaramActivity.pinchLastX = event.getX(1);
                    DiagaramActivity.pinchLastY = event.getY(1);
                    float start = spacing(DiagaramActivity.touchStartX, DiagaramActivity.touchStartY, DiagaramActivity.pinchStartX, DiagaramActivity.pinchStartY);
                    float now = spacing(DiagaramActivity.touchLastX, DiagaramActivity.touchLastY, DiagaramActivity.pinchLastX, DiagaramActivity.pinchLastY);
                    if (start > 10F) {
                        activity.targetScale = Math.max(1F, Math.min(DiagaramActivity.baseZoomScale * now / start, 8F));
                        if (activity.targetScale != DiagaramActivity.zoomScale) {
                            ((WebView) view).zoomBy(activity.targetScale / DiagaramActivity.zoomScale);
                            DiagaramActivity.zoomScale = activity.targetScale;
                        }
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                activity.touchMode = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pinched = activity.touchMode == 2;
                activity.touchMode = 0;
                return pinched;
            default:
                return false;
        }
    }
}
