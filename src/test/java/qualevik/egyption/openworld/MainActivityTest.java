package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MainActivityTest extends AppTest {

    /** J1, and the README's start command: a fresh install lands on JoinActivity. */
    @Test
    public void freshInstallLandsOnJoin() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = nextStarted(splash.get());
        System.out.println("MainActivity landed on " + next.getComponent().getShortClassName());
        assertEquals(JoinActivity.class.getName(), next.getComponent().getClassName());
    }
}
