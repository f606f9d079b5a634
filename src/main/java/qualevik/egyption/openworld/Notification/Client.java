package qualevik.egyption.openworld.Notification;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the push server, rebuilt only when the URL changes. The system property
 * openworld.push.url, when set, replaces the URL callers pass (runs and tests point it here).
 */
public class Client {
    public static final String URL_PROPERTY = "openworld.push.url";
    private static Retrofit retrofit = null;
    private static String retrofitUrl;

    public static Retrofit getClient(String url) {
        String baseUrl = System.getProperty(URL_PROPERTY, url);
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        if (retrofit == null || !baseUrl.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies come back on the main thread, as Retrofit gives them on a phone.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
            retrofitUrl = baseUrl;
        }
        return retrofit;
    }
}
