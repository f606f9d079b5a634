/*
 * Exercises ProfileActivity, the user lists that open it (search, hidden users, following) and the
 * full-screen image and video screens, on an h3000dp screen. Before each test, signInMe signs in
 * as me, writes a small red PNG to the app's files and seeds Users records in which only Amal has
 * that picture. Glide loads images on its own threads, so shows polls until the view holds a red
 * or a non-red drawable. shown, names and assertOpensProfile read list rows and check the intent
 * that a tapped row starts.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import qualevik.egyption.openworld.Dialogs.SettingProfile;
import qualevik.egyption.openworld.UnderCode.User;
import qualevik.egyption.openworld.fragments.PostProfile;
import qualevik.egyption.openworld.fragments.TalentProfile;

/** The profile, the user lists that lead to it and the full screen media. */
@Config(qualifiers = "h3000dp")
public class ProfileActivityTest extends AppTest {
    /**
     * The signed-in user's uid, set by signInMe before each test.
     */
    String me;
    /**
     * A file URI of the red PNG: Amal's picture, and also Sara's in the search test.
     */
    String picture;

    @Before
    public void signInMe() throws Exception {
        me = signIn(Robolectric.buildActivity(Activity.class).setup().get(), "+201000000001");
        // A 20 by 20 bitmap filled with red, so shows can tell it apart from any other drawable by
        // a single pixel.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = "file://" + file.getPath();
        // Only Amal's record carries the picture; the others use non, which the app stores when a
        // user has no picture.
        db("Users/" + me).setValue(new User("Mona", "non", ""));
        db("Users/Amal").setValue(new User("Amal", picture, ""));
        for (String name : new String[] {"Badr", "Sara", "Samir"}) db("Users/" + name).setValue(new User(name, "non", ""));
    }

    static Intent profileOf(String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", uid);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether Glide has put the red picture, or (red false) another one, in the view (it decodes on its own threads). */
    static boolean shows(ImageView view, boolean red) throws InterruptedException {
        // Up to 100 rounds 50 ms apart, about five seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            idle();
            // When red is false, any drawable that is not a red bitmap counts, such as a fallback
            // icon.
            if (view.getDrawable() != null && red == (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static boolean showsPicture(ImageView view) throws InterruptedException {
        return shows(view, true);
    }

    /** The rows of a user list, their names filled in. */
    static List<View> shown(RecyclerView list) {
        // Idled before reading the children so the adapter has laid out rows, and again afterwards
        // so their bindings have filled in the names.
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        idle();
        return rows;
    }

    static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(((TextView) row.findViewById(R.id.name_user)).getText().toString());
        return names;
    }

    static void assertOpensProfile(Activity list, View row, String uid) {
        row.performClick();
        Intent profile = nextStarted(list);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getStringExtra("user_id"));
    }

    @Test
    public void profileShowsPictureCountsAndTheUsersPostsAndTalents() throws Exception {
        // Amal has two posts and one talent; Badr's post must not reach her tabs.
        FeedsTest.item("Posts", "Amal", "EG", "postText", "one");
        FeedsTest.item("Posts", "Amal", "EG", "postText", "two");
        FeedsTest.item("Posts", "Badr", "EG", "postText", "not hers");
        FeedsTest.item("Talents", "Amal", "EG", "talentVideo", "file:///v.mp4");
        // Amal follows one user and has two followers, which gives the counts 1 and 2 below.
        db("Following/Amal/Badr/Follow").setValue("unWatching");
        db("Followers/Amal/Badr/follow").setValue("unWatching");
        db("Followers/Amal/Sara/follow").setValue("unWatching");

        ProfileActivity profile = start(ProfileActivity.class, profileOf("Amal"));
        assertTrue(showsPicture(profile.findViewById(R.id.image_profile_post)));
        // The labels put three spaces between the word and the count.
        assertEquals("Posts   2", text(profile, R.id.posts));
        assertEquals("Video   1", text(profile, R.id.videos));
        assertEquals("Following   1", text(profile, R.id.following));
        assertEquals("Followers   2", text(profile, R.id.followers));
        // The signed-in user does not follow Amal, so the label offers to follow her by name.
        assertEquals("AddFollowing  Amal", text(profile, R.id.follow));
        List<List<String>> tabs = new ArrayList<>();
        // Only the post and talent tabs are read, in fragment-manager order, each as the authors
        // of its rows.
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof PostProfile || tab instanceof TalentProfile) {
                tabs.add(FeedsTest.authors(FeedsTest.rows(shown((RecyclerView) tab.getView()))));
            }
        }
        // Amal's two posts fill the first tab and her one talent the second; Badr's post is
        // absent.
        assertEquals(List.of(List.of("Amal", "Amal"), List.of("Amal")), tabs);

        // Another user's picture opens ImageActivity with the picture URI in the image extra.
        profile.findViewById(R.id.image_profile_post).performClick();
        Intent image = nextStarted(profile);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(picture, image.getStringExtra("image"));
    }

    @Test
    public void followTogglesBothLinksAndTheLabel() {
        ProfileActivity profile = start(ProfileActivity.class, profileOf("Badr"));
        // The first tap writes both links and the second removes both, and the label flips each
        // time.
        profile.findViewById(R.id.follow).performClick();
        idle();
        assertNotNull(value("Following/" + me + "/Badr"));
        assertNotNull(value("Followers/Badr/" + me));
        assertEquals("unFollowing  Badr", text(profile, R.id.follow));

        profile.findViewById(R.id.follow).performClick();
        idle();
        assertNull(value("Following/" + me + "/Badr"));
        assertNull(value("Followers/Badr/" + me));
        assertEquals("AddFollowing  Badr", text(profile, R.id.follow));
    }

    @Test
    public void ownPictureOpensSettingsAndAnothersOpensItFullScreenEvenWithoutOne() {
        ProfileActivity own = start(ProfileActivity.class, profileOf(me));
        // A user's own profile has no follow button.
        assertEquals(View.GONE, own.findViewById(R.id.follow).getVisibility());
        own.findViewById(R.id.image_profile_post).performClick();
        idle();
        // The user's own picture opens the SettingProfile fragment instead of starting a screen.
        assertTrue(own.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingProfile));
        assertNull(nextStarted(own));

        // Badr has no picture, yet tapping it still starts ImageActivity.
        ProfileActivity badr = start(ProfileActivity.class, profileOf("Badr"));
        badr.findViewById(R.id.image_profile_post).performClick();
        assertEquals(ImageActivity.class.getName(), nextStarted(badr).getComponent().getClassName());
    }

    @Test
    public void searchListsUsersByNamePrefix() throws Exception {
        NearbyUsersActivity search = start(NearbyUsersActivity.class, null);
        EditText field = search.findViewById(R.id.search);
        // Searching with an empty field only shows a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("please write name", ShadowToast.getTextOfLatestToast());

        // Sara gets the red picture so her row can be told apart from Samir's after a rebind.
        db("Users/Sara/userImage").setValue(picture);
        field.setText("Sa");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<View> rows = shown(search.findViewById(R.id.rec));
        // Sa matches Samir and Sara, listed with Samir first, so Sara is in the second row.
        assertEquals(List.of("Samir", "Sara"), names(rows));
        assertOpensProfile(search, rows.get(1), "Sara");
        // Sara's row, reused for Samir, who has no picture, shows the icon instead of hers.
        assertTrue(showsPicture(rows.get(1).findViewById(R.id.image_user)));
        assertTrue(shows(rebind(search.findViewById(R.id.rec), rows.get(1), 0).findViewById(R.id.image_user), false));
    }

    /** The user list shows these names in order, and a row opens that user's profile. */
    static void assertUserList(Class<? extends Activity> type, int list, List<String> names, String open) {
        // Starts the list screen without extras, checks the names in order, then taps the row of
        // the user named by open.
        Activity activity = start(type, null);
        List<View> rows = shown(activity.findViewById(list));
        assertEquals(names, names(rows));
        assertOpensProfile(activity, rows.get(names.indexOf(open)), open);
    }

    @Test
    public void hiddenUsersListsMyHiddenPeople() {
        // Sara's hidden entry must not show, because only the signed-in user's noSeeAgain entries
        // are listed.
        db("noSeeAgain/" + me + "/Badr/see").setValue("noSee");
        db("noSeeAgain/" + me + "/Amal/see").setValue("noSee");
        db("noSeeAgain/Sara/Samir/see").setValue("noSee");
        assertUserList(AllUsersActivity.class, R.id.recycler_all_users, List.of("Amal", "Badr"), "Badr");
    }

    /** A reused row of the hidden or the following list shows its new user only, the icon if they have no picture. */
    @Test
    public void reusedUserRowsLeaveTheirFormerUser() throws Exception {
        // Amal, who has the picture, and Badr are both hidden and followed by the signed-in user,
        // so each list has Amal in row 0 and Badr in row 1.
        for (String uid : new String[] {"Amal", "Badr"}) {
            db("noSeeAgain/" + me + "/" + uid + "/see").setValue("noSee");
            db("Following/" + me + "/" + uid + "/Follow").setValue("unWatching");
        }
        for (Class<? extends Activity> type : List.of(AllUsersActivity.class, FollowingActivity.class)) {
            RecyclerView list = start(type, null).findViewById(type == AllUsersActivity.class ? R.id.recycler_all_users : R.id.recycler_following);
            View row = shown(list).get(0);
            assertTrue(showsPicture(row.findViewById(R.id.image_user)));
            // The row that held Amal is bound to Badr, who has no picture.
            rebind(list, row, 1);
            // Amal's record changes after the rebind, with a name that differs for each list, to
            // check that her former binding does not paint her name or picture back onto the row.
            db("Users/Amal/userName").setValue(type.getSimpleName());
            assertTrue(shows(row.findViewById(R.id.image_user), false));
            assertEquals(List.of("Badr"), names(List.of(row)));
        }
    }

    @Test
    public void followingListsWhomIFollow() {
        // Only the signed-in user's Following entries count; Amal's following of Sara is left out.
        db("Following/" + me + "/Samir/Follow").setValue("unWatching");
        db("Following/Amal/Sara/Follow").setValue("unWatching");
        assertUserList(FollowingActivity.class, R.id.recycler_following, List.of("Samir"), "Samir");
    }

    @Test
    public void imageAndVideoShowFullScreen() throws Exception {
        ImageActivity image = start(ImageActivity.class, new Intent().putExtra("image", picture));
        assertTrue(showsPicture(image.findViewById(R.id.image_full)));

        // The video screen takes its path from the video extra.
        MediaActivity media = start(MediaActivity.class, new Intent().putExtra("video", "file:///v.mp4"));
        VideoView video = media.findViewById(R.id.full);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("file:///v.mp4", shadow.getVideoPath());
        // Playback has started, and a MediaController is attached, read from the VideoView's
        // private field.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
    }
}
