/*
 * Checks where MainActivity, the splash, routes after its delay and which network toast it shows,
 * using the static landing helper that JoinActivityTest also calls. Tests change database records
 * between launches to step through incomplete and complete profiles. Robolectric's
 * ConnectivityManager shadow supplies each network state.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import qualevik.egyption.openworld.UnderCode.User;

public class MainActivityTest extends AppTest {

    /** Launches the splash, runs its delay, and names the screen it starts. */
    static String landing() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main looper's clock on by one second so the splash's delayed routing runs
        // before the next started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted(splash).getComponent().getShortClassName();
    }

    /** The README's start command: a fresh install lands on JoinActivity. */
    @Test
    public void freshInstallLandsOnJoin() {
        String screen = landing();
        System.out.println("MainActivity landed on " + screen);
        assertEquals(".JoinActivity", screen);
    }

    /** Only a record with both userName and userEmail leads home; otherwise the name is asked. */
    @Test
    public void signedInUserGoesHomeOnlyWithNameAndEmail() {
        // Signs in without any activity, so the launches below find a signed-in user who has no
        // record yet.
        String uid = signIn(null, "+201001234567");
        assertEquals(".JoinActivity", landing());
        Map<String, Object> half = new HashMap<>();
        half.put("userName", "Sara");
        // setValue replaces the record, so each launch sees only the fields set just before it.
        db("Users/" + uid).setValue(half);
        idle();
        assertEquals(".JoinActivity", landing());
        // Cleared so the second record holds userEmail alone, not both fields.
        half.clear();
        half.put("userEmail", "+201001234567");
        db("Users/" + uid).setValue(half);
        idle();
        assertEquals(".JoinActivity", landing());
        db("Users/" + uid).setValue(new User("Sara", "non", "+201001234567"));
        idle();
        assertEquals(".HomeActivity", landing());
    }

    /** The splash names the network it finds, and routes on without one. */
    @Test
    public void splashToastsTheNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        landing();
        assertEquals("Connected with Wifi", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        landing();
        assertEquals("Connected with Mobile Data Connection", ShadowToast.getTextOfLatestToast());
        // With no active network, the toast says so and routing still goes to JoinActivity.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(".JoinActivity", landing());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a connected, available NetworkInfo of the given ConnectivityManager type.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
