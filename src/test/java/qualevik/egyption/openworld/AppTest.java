package qualevik.egyption.openworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pushserver.PushServer;
import qualevik.egyption.openworld.Notification.Client;

/** What the tests share: the app under Robolectric, its stand-in services and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    @Before
    public void forgetFileProviderFolders() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value stored at path, read once as the app reads it (null when there is none). */
    static Object value(String path) {
        Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** The date fields of an item written at that time, as the app writes them. */
    static Map<String, Object> dated(Calendar date) {
        Map<String, Object> item = new HashMap<>();
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        String[] names = {"year", "month", "day", "hour", "minute", "second"};
        for (int i = 0; i < fields.length; i++) item.put(names[i], date.get(fields[i]));
        return item;
    }

    /** Sets the zone so that it is 15:xx here, and returns the zone it replaces. */
    static TimeZone afternoon() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "afternoon"));
        return zone;
    }

    /** Starts the push server stand-in and points the app at it. */
    static HttpServer pushServer() throws IOException {
        HttpServer server = PushServer.start(0);
        System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        PushServer.received.clear();
        return server;
    }

    /** Signs in the number as a user would, with the code the stand-in sends. */
    static String signIn(Activity activity, String number) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id, smsCode()));
                    }

                    @Override
                    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(com.google.firebase.FirebaseException e) {
                    }
                });
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuth");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Binds the row's holder to the item at position, as a scrolled list reuses it, and returns the row. */
    static View rebind(RecyclerView list, View row, int position) {
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        idle();
        return row;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
