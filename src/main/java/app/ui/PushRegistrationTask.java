package app.ui;

import android.os.AsyncTask;

/** Posts the push registration form (args[1]) to args[0]; the reply is not used. */
public final class PushRegistrationTask extends AsyncTask<String, Void, String> {

    @Override
    public final String doInBackground(String... args) {
        return (String) new SyncTask(0, null).doInBackground(args);
    }
}
