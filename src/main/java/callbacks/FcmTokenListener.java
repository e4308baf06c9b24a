package callbacks;

import android.content.Context;

import app.banner.ContentStore;
import app.checkin.DeviceCheckin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obsator.incaseof.PushServerUtility;

public final class FcmTokenListener implements OnCompleteListener<String> {
    public final int kind;
    public final Object owner;

    public FcmTokenListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        String token = task.getResult();
        if (token == null || token.equals("")) {
            return;
        }
        Context context = kind == 17 ? (Context) ((DeviceCheckin) owner).context : (Context) owner;
        ContentStore contentStore = new ContentStore(context, 17);
        contentStore.openDatabase();
        String storedToken = contentStore.getFcmToken();
        contentStore.saveFcmToken(token);
        contentStore.close();
        if (!token.equals(storedToken)) {
            new PushServerUtility(context);
            PushServerUtility.registerDevice(token);
        }
    }
}
