/*
 * Tests each home feed fragment by hosting it alone in a FragmentActivity and reading the rows its
 * RecyclerView lays out. Before each test a user is signed in and six named users are stored.
 * item() writes posts and talents dated three days back, and feed() adds the fragment, idles,
 * resumes and collects the child views. authors(), rows() and shown() reduce those views to author
 * names, treating a row with no name view as an ad. The tall-screen qualifier lets every row be
 * laid out as a child, so none is left off the list.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import qualevik.egyption.openworld.UnderCode.User;
import qualevik.egyption.openworld.fragments.PostsFriendsFragment;
import qualevik.egyption.openworld.fragments.PostsLanguageFragment;
import qualevik.egyption.openworld.fragments.PostsTrendFragment;
import qualevik.egyption.openworld.fragments.TalentCountryFragment;
import qualevik.egyption.openworld.fragments.TalentFollowingFragment;
import qualevik.egyption.openworld.fragments.TalentWorldFragment;

/** The home feeds, each hosted as HomeActivity's pager hosts it, rows read as shown. */
@Config(qualifiers = "h3000dp")
public class FeedsTest extends AppTest {
    /**
     * Set in signInMe; it keys likes, comments, follows and hidden authors as the current user's.
     */
    String me;
    /**
     * The host and controller are set by each call to feed(). They are used to read started
     * intents and to pause and resume.
     */
    Activity host;
    ActivityController<FragmentActivity> controller;

    @Before
    public void signInMe() {
        me = signIn(Robolectric.buildActivity(Activity.class).setup().get(), "+201000000001");
        // Each user's uid is their name, so an item's uid and its row's shown name match.
        for (String name : new String[] {"Amal", "Badr", "Camal", "Dina", "Hany", "Hoda"}) {
            db("Users/" + name).setValue(new User(name, "non", ""));
        }
    }

    /** A post or talent by uid, written three days ago as the create dialogs write it. */
    static DatabaseReference item(String kind, String uid, String country, String field, String value) {
        Calendar date = Calendar.getInstance();
        // Three days back, so the rows read "3 days ago".
        date.add(Calendar.DAY_OF_MONTH, -3);
        Map<String, Object> item = dated(date);
        item.put("uid", uid);
        // Posts and talents keep their country under different keys.
        item.put(kind.equals("Posts") ? "postCountry" : "talentCountry", country);
        // A null field writes no content field at all.
        if (field != null) item.put(field, value);
        // Push keys order by creation time, so items written later get later keys.
        DatabaseReference ref = db(kind).push();
        ref.setValue(item);
        return ref;
    }

    /** The feed's rows once its data, then (the activity resumed) its ads, have arrived. */
    List<View> feed(Fragment feed) {
        // Created and started only, so the fragment is added before the activity resumes.
        controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
        host = controller.get();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        idle();
        controller.resume().visible();
        idle();
        // The fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) feed.getView();
        List<View> rows = new ArrayList<>();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The authors of the rows, "ad" for an ad row. */
    static List<String> authors(List<View> rows) {
        List<String> authors = new ArrayList<>();
        // An ad row has no name view, so it is listed as "ad".
        for (View row : rows) authors.add(row.findViewById(R.id.name_post_row) == null ? "ad" : text(row, R.id.name_post_row));
        return authors;
    }

    static int drawable(View row, int id) {
        // The first compound drawable, the one on the left, is compared by the resource id it was
        // made from.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void worldPostRowsShowPostAndCountsAmongAdsAndOpenCommentsAndProfile() {
        DatabaseReference amal = item("Posts", "Amal", "EG", "postText", "hello world");
        // A like by the current user, so the row should show one like with the liked icon.
        amal.child("Like/" + me + "/statue").setValue("liked");
        amal.child("Comments/c1").setValue(Map.of("uidComment", me, "textComment", "hi"));
        item("Posts", "Badr", "FR", "postImage", "file:///nowhere.png");
        item("Posts", "Camal", "EG", "postText", "x");
        item("Posts", "Dina", "EG", "postText", "y");

        Fragment feed = new PostsFriendsFragment();
        List<View> rows = feed(feed);
        List<String> authors = authors(rows);
        // 4 posts and 3 ads: an ad before every 4 / 3 + 1 = 2nd row; the newest post first
        assertEquals(List.of("ad", "Dina", "ad", "Camal", "ad", "Badr", "Amal"), authors);
        // Coming back to the feed brings new ads in place of the old ones.
        controller.pause().resume();
        idle();
        // After resuming, there are still seven items: four posts and three ads.
        assertEquals(7, ((RecyclerView) feed.getView()).getAdapter().getItemCount());

        View amalRow = rows.get(authors.indexOf("Amal"));
        assertEquals("3 days ago", text(amalRow, R.id.time_post_row));
        assertEquals("hello world", text(amalRow, R.id.expandable_text));
        assertEquals(View.GONE, amalRow.findViewById(R.id.image_post_row).getVisibility());
        // The like and note counts are shown with a leading space.
        assertEquals(" Like 1", text(amalRow, R.id.like_post_row));
        assertEquals(R.drawable.liked, drawable(amalRow, R.id.like_post_row));
        assertEquals(" Note 1", text(amalRow, R.id.comment_post_row));
        assertEquals(R.drawable.commented, drawable(amalRow, R.id.comment_post_row));
        View badrRow = rows.get(authors.indexOf("Badr"));
        // A post with only an image hides the text view and shows the image.
        assertEquals(View.GONE, badrRow.findViewById(R.id.text_post_row).getVisibility());
        assertEquals(View.VISIBLE, badrRow.findViewById(R.id.image_post_row).getVisibility());
        assertEquals(R.drawable.like, drawable(badrRow, R.id.like_post_row));
        assertEquals(" Note 0", text(badrRow, R.id.comment_post_row));
        assertEquals(R.drawable.comment, drawable(badrRow, R.id.comment_post_row));

        // Tapping the row opens its comments, and tapping the name opens the author's profile.
        amalRow.performClick();
        Intent comments = nextStarted(host);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(amal.getKey(), comments.getStringExtra("Id"));
        assertEquals("Posts", comments.getStringExtra("whatId"));
        amalRow.findViewById(R.id.name_post_row).performClick();
        Intent profile = nextStarted(host);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Amal", profile.getStringExtra("user_id"));
    }

    /** A recycled row shows its new post only, whatever the post it showed before gets since. */
    @Test
    public void reboundRowLeavesItsFormerPost() {
        DatabaseReference amal = item("Posts", "Amal", "EG", "postText", "a");
        item("Posts", "Badr", "EG", "postText", "b");
        Fragment feed = new PostsFriendsFragment();
        List<View> rows = rows(feed(feed));
        RecyclerView list = (RecyclerView) feed.getView();
        View row = rows.get(authors(rows).indexOf("Amal"));
        // Badr's adapter position; the row showing Amal is then rebound to it.
        int badr = list.getChildAdapterPosition(rows.get(authors(rows).indexOf("Badr")));
        rebind(list, row, badr);
        // Changes to Amal's post and name made after the rebind must not reach the row.
        amal.child("Like/" + me + "/statue").setValue("liked");
        db("Users/Amal/userName").setValue("Amal Adel");
        idle();
        assertEquals("Badr", text(row, R.id.name_post_row));
        assertEquals(" Like 0", text(row, R.id.like_post_row));
    }

    @Test
    public void talentRowsShowFrameAndCountsAndOpenVideoAndNotes() {
        DatabaseReference talent = item("Talents", "Amal", "EG", "talentVideo", "file:///v.mp4");
        talent.child("Like/" + me + "/statue").setValue("liked");

        // The first non-ad row, which holds the only talent.
        View row = rows(feed(new TalentWorldFragment())).get(0);
        assertEquals("Amal", text(row, R.id.name_post_row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_post_row).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.text_post_row).getVisibility());
        assertEquals(" Like 1", text(row, R.id.like_post_row));
        assertEquals(R.drawable.liked, drawable(row, R.id.like_post_row));

        // Tapping the frame opens MediaActivity with the talent's video URL.
        row.findViewById(R.id.image_post_row).performClick();
        Intent media = nextStarted(host);
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("file:///v.mp4", media.getStringExtra("video"));
        row.findViewById(R.id.comment_post_row).performClick();
        Intent comments = nextStarted(host);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(talent.getKey(), comments.getStringExtra("Id"));
        assertEquals("Talents", comments.getStringExtra("whatId"));
    }

    /** The rows that are not ads. */
    static List<View> rows(List<View> rows) {
        List<View> items = new ArrayList<>();
        for (View row : rows) if (row.findViewById(R.id.name_post_row) != null) items.add(row);
        return items;
    }

    /** The authors of the feed's items, as listed. */
    List<String> shown(Fragment feed) {
        return authors(rows(feed(feed)));
    }

    @Test
    public void worldAndCountryFeedsLeaveOutMyHiddenAuthorsAndOtherCountries() {
        // The country feeds compare items to the SIM country, here "eg".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("eg");
        for (String kind : new String[] {"Posts", "Talents"}) {
            String field = kind.equals("Posts") ? "postText" : "talentVideo";
            // Three authors from EG and one from FR for each kind; posts get the same value as
            // text.
            for (String author : new String[] {"Amal", "Hany", "Hoda"}) item(kind, author, "EG", field, "file:///a");
            item(kind, "Badr", "FR", field, "file:///b");
        }
        // Someone else's hidden people are not mine
        db("noSeeAgain/Dina/Amal/see").setValue("noSee");
        List<Supplier<Fragment>> world = List.of(PostsFriendsFragment::new, TalentWorldFragment::new);
        List<Supplier<Fragment>> country = List.of(PostsLanguageFragment::new, TalentCountryFragment::new);
        // The newest first
        for (Supplier<Fragment> feed : world) assertEquals(List.of("Badr", "Hoda", "Hany", "Amal"), shown(feed.get()));
        for (Supplier<Fragment> feed : country) assertEquals(List.of("Hoda", "Hany", "Amal"), shown(feed.get()));

        // Hidden authors are stored under noSeeAgain, keyed by the current user and then the
        // author.
        db("noSeeAgain/" + me + "/Hany/see").setValue("noSee");
        db("noSeeAgain/" + me + "/Hoda/see").setValue("noSee");
        // World feeds keep Badr from FR; country feeds also drop him.
        for (Supplier<Fragment> feed : world) assertEquals(List.of("Badr", "Amal"), shown(feed.get()));
        for (Supplier<Fragment> feed : country) assertEquals(List.of("Amal"), shown(feed.get()));
    }

    /** Each followed author's items are listed once, each on top of those before, also after one is liked. */
    @Test
    public void followingFeedsListOnlyFollowedAuthors() {
        for (String followed : new String[] {"Amal", "Camal", "Dina"}) db("Following/" + me + "/" + followed + "/Follow").setValue("unWatching");
        // Amal's own follow of Badr doesn't make Badr followed by the current user, so Badr stays
        // out.
        db("Following/Amal/Badr/Follow").setValue("unWatching");
        List<DatabaseReference> amal = new ArrayList<>();
        for (String author : new String[] {"Amal", "Badr", "Camal", "Dina"}) {
            // The list holds all eight items, a post then a talent for each author. remove(0)
            // takes Amal's post on the first pass and Amal's talent on the second.
            amal.add(item("Posts", author, "EG", "postText", "t"));
            amal.add(item("Talents", author, "EG", "talentVideo", "file:///v"));
        }
        for (Fragment feed : new Fragment[] {new PostsTrendFragment(), new TalentFollowingFragment()}) {
            assertEquals(List.of("Dina", "Camal", "Amal"), shown(feed));
            int rows = ((RecyclerView) feed.getView()).getAdapter().getItemCount();
            amal.remove(0).child("Like/" + me + "/statue").setValue("liked");
            idle();
            // A like must neither add nor drop items.
            assertEquals(rows, ((RecyclerView) feed.getView()).getAdapter().getItemCount());
        }
    }
}
