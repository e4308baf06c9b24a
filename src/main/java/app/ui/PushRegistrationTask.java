package app.ui;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PushRegistrationTask extends AsyncTask<String, Void, String> {

    @Override
    public final String doInBackground(String... args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SyncTask.backend(args[0])).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(args[1]);
            wr.flush();
            wr.close();
            StringBuilder getResponse = new StringBuilder();
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = rd.readLine()) != null) {
                getResponse.append(line);
            }
            rd.close();
            return getResponse.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
