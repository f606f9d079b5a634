/*
 * Tests HomeActivity for a signed-in user with a stored profile: the header name, the post and
 * talent pagers with their shared tabs, the saved messaging token, the drawer items' intents, a
 * destroyed instance, and exit on a second back press. JUnit makes a new instance for each test,
 * so the field initializers sign in and start the screen before every test without a @Before.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import qualevik.egyption.openworld.UnderCode.User;
import qualevik.egyption.openworld.fragments.AdapterFragments;
import qualevik.egyption.openworld.fragments.AdapterTalentFragment;

public class HomeActivityTest extends AppTest {

    /**
     * Initialized before home, which needs it; field order matters here.
     */
    private final String uid = signIn(null, "+201001234567");
    private final HomeActivity home = home();

    private HomeActivity home() {
        // The profile is stored before the activity starts, so the header can show the name.
        db("Users/" + uid).setValue(new User("Sara", "non", "+201001234567"));
        return start(HomeActivity.class, null);
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /** Post tabs shown when post is true, talent tabs otherwise. */
    private void assertTabs(boolean post) {
        // With post true, the post pager must be shown and the talent pager hidden; with false,
        // the reverse.
        ViewPager shown = home.findViewById(post ? R.id.viewpager : R.id.viewpagertalent);
        ViewPager hidden = home.findViewById(post ? R.id.viewpagertalent : R.id.viewpager);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(post ? AdapterFragments.class : AdapterTalentFragment.class, shown.getAdapter().getClass());
        TabLayout tabs = home.findViewById(R.id.tabs);
        // One TabLayout serves both pagers, with three tabs.
        assertEquals(3, tabs.getTabCount());
        assertEquals("World", tabs.getTabAt(0).getText().toString());
        assertEquals("Following", tabs.getTabAt(2).getText().toString());
        // Selecting the second tab must move the shown pager to item 1.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, shown.getCurrentItem());
    }

    /** The header names the user, the post tabs show, the token is saved, the profile opens. */
    @Test
    public void homeShowsTheSignedInUser() {
        View header = home.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0);
        assertEquals("Sara", header.<TextView>findViewById(R.id.text_name_nav).getText().toString());
        assertTabs(true);
        // The saved token must equal FirebaseInstanceId's own token.
        Object token = value("Tokens/" + uid + "/token");
        String[] own = new String[1];
        // A one-slot array lets the lambda hand the token out.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> own[0] = r.getToken());
        idle();
        assertEquals(own[0], token);
        tap(R.id.profile_world);
        Intent profile = nextStarted(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getStringExtra("user_id"));
    }

    /** The talent label switches to the talent pager and its tabs, the post label back. */
    @Test
    public void labelsSwitchBetweenPostAndTalentTabs() {
        tap(R.id.talent_btn);
        assertTabs(false);
        tap(R.id.post_btn);
        assertTabs(true);
    }

    private Intent pick(int item) {
        // Fires the drawer item as if it were chosen, then returns the screen it started.
        home.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
        idle();
        return nextStarted(home);
    }

    /** Each drawer item opens its screen, the store page, or a share chooser. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        // Short class names are given relative to the app's package.
        assertEquals(".NearbyUsersActivity", pick(R.id.search_user).getComponent().getShortClassName());
        assertEquals(".AllUsersActivity", pick(R.id.all_users).getComponent().getShortClassName());
        assertEquals(".FollowingActivity", pick(R.id.following).getComponent().getShortClassName());
        String store = "https://play.google.com/store/apps/details?id=qualevik.egyption.openworld";
        Intent rate = pick(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        // The share intent comes wrapped in a chooser, with the inner intent under EXTRA_INTENT.
        Intent chooser = pick(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A closed home screen no longer loads the user's new picture into its header. */
    @Test
    public void closedHomeLeavesLaterChanges() {
        // A second HomeActivity is set up and then destroyed before the user's picture changes.
        ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        closed.pause().stop().destroy();
        db("Users/" + uid + "/userImage").setValue("file:///me.png");
        // With no assertion, the test fails only if something throws while the change is
        // delivered.
        idle();
    }

    /** Back once warns and stays; back again in time exits. */
    @Test
    public void backTwiceExits() {
        // The first back press shows the toast and leaves the activity running; the second, made
        // at once, finishes it.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
