/*
 * Robolectric tests drive the create-post, create-talent, profile-picture and edit-post dialogs
 * from the home screen. They answer each dialog's camera or picker request and check what reaches
 * the database, the uploaded files and a local push server. Before each test the setup fixes a
 * time zone, starts the push server, sets the SIM country, signs in a user with a Users record and
 * starts HomeActivity; the teardown undoes the server, the property and the zone. A dialog's
 * request must be answered with answer() before its send or upload button is tapped, or nothing is
 * there to upload.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import pushserver.PushServer;
import qualevik.egyption.openworld.Dialogs.CreatePost;
import qualevik.egyption.openworld.Dialogs.CreateTalent;
import qualevik.egyption.openworld.Dialogs.EditPost;
import qualevik.egyption.openworld.Dialogs.SettingProfile;
import qualevik.egyption.openworld.Notification.Client;
import qualevik.egyption.openworld.Notification.Token;
import qualevik.egyption.openworld.UnderCode.User;

public class DialogsTest extends AppTest {
    private HttpServer server;
    private String uid;
    private FragmentActivity screen;
    /**
     * The zone afternoon() returns, set back as the default in stopServer so the next test starts
     * from it.
     */
    private TimeZone zone;

    @Before
    public void startOnHome() throws IOException {
        zone = afternoon();
        server = pushServer();
        // Set before sign-in and before HomeActivity starts, so items sent from the dialogs carry
        // the country; the tests expect the SIM's "eg" stored upper-cased as "EG".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("eg");
        // signIn is handed a bare Activity that has been built and set up, and its result is the
        // uid used in every path below.
        uid = signIn(Robolectric.buildActivity(Activity.class).setup().get(), "+201001234567");
        // The signed-in user gets a Users record before HomeActivity starts, so the home screen
        // has a profile to read.
        db("Users/" + uid).setValue(new User("Sara", "non", "+201001234567"));
        idle();
        screen = start(HomeActivity.class, null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The property is cleared so Client doesn't keep this test's push server address into
        // later tests in the same JVM.
        System.clearProperty(Client.URL_PROPERTY);
        TimeZone.setDefault(zone);
    }

    /** An empty post is refused; text is stored trimmed with date, author and SIM country; a photo alone is uploaded. */
    @Test
    public void postIsRefusedEmptyAndStoredFromTextOrPhoto() throws IOException {
        CreatePost dialog = open(0, CreatePost.class);
        TextView text = view(dialog, R.id.text_create_post);
        // Only whitespace, so the dialog treats the post as empty.
        text.setText("   ");
        tap(dialog, R.id.send_create_post);
        assertEquals("you can't upload empty post !!", ShadowToast.getTextOfLatestToast());
        // A refused post writes nothing at all under Posts.
        assertNull(value("Posts"));

        text.setText("  hello world \n");
        tap(dialog, R.id.send_create_post);
        Map<?, ?> posts = (Map<?, ?>) value("Posts");
        Map<?, ?> post = (Map<?, ?>) posts.values().iterator().next();
        // Taken after the send and compared field by field. MONTH is zero-based, so a January post
        // stores 0, and numbers come back from the database as Long, hence the casts.
        Calendar now = new GregorianCalendar();
        assertEquals(1, posts.size());
        assertEquals("hello world", post.get("postText"));
        assertEquals(uid, post.get("uid"));
        assertEquals("EG", post.get("postCountry"));
        assertEquals((long) now.get(Calendar.YEAR), post.get("year"));
        assertEquals((long) now.get(Calendar.MONTH), post.get("month"));
        assertEquals((long) now.get(Calendar.DAY_OF_MONTH), post.get("day"));
        assertEquals((long) now.get(Calendar.HOUR_OF_DAY), post.get("hour"));
        assertNull(post.get("postImage"));
        // After a send, the dialog starts HomeActivity again.
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        dialog = open(0, CreatePost.class);
        // A second post with a photo and no text at all.
        tap(dialog, R.id.take_image_create_post);
        Uri photo = answer(MediaStore.ACTION_IMAGE_CAPTURE, "photo.png");
        tap(dialog, R.id.send_create_post);
        // The photo post is read as the second entry of Posts, after the text post.
        post = (Map<?, ?>) ((Map<?, ?>) value("Posts")).values().toArray()[1];
        // The upload is named after the photo file with ".jpg" added, e.g. "photo.png" becomes
        // "photo.png.jpg", under the user's folder.
        assertEquals(stored("Post image/" + uid + "/" + photo.getLastPathSegment() + ".jpg"), post.get("postImage"));
        assertNull(post.get("postText"));
    }

    /** A camera photo with text is uploaded and linked; each follower's token gets a push. */
    @Test
    public void photoPostIsUploadedAndPushedToFollowers() throws Exception {
        // Two followers are registered before sending, so assertPushed can count one push per
        // follower.
        followers();
        CreatePost dialog = open(0, CreatePost.class);
        tap(dialog, R.id.take_image_create_post);
        Uri photo = answer(MediaStore.ACTION_IMAGE_CAPTURE, "photo.png");
        // Once the photo comes back, the preview image is shown.
        assertEquals(View.VISIBLE, view(dialog, R.id.image_create_post).getVisibility());
        ((TextView) view(dialog, R.id.text_create_post)).setText("sunset");
        tap(dialog, R.id.send_create_post);
        Map<?, ?> posts = (Map<?, ?>) value("Posts");
        String key = (String) posts.keySet().iterator().next();
        Map<?, ?> post = (Map<?, ?>) posts.get(key);
        assertEquals("sunset", post.get("postText"));
        assertEquals(stored("Post image/" + uid + "/" + photo.getLastPathSegment() + ".jpg"), post.get("postImage"));
        // Posts are pushed under whatId "Posts", with the new key as id.
        assertPushed(key, "Posts");
    }

    /** No video is refused; a recorded video plays in preview, is uploaded, stored and pushed. */
    @Test
    public void talentIsPreviewedUploadedAndPushed() throws Exception {
        followers();
        CreateTalent dialog = open(1, CreateTalent.class);
        Button pause = view(dialog, R.id.pause);
        tap(dialog, R.id.upload_talent); // hidden until a video is recorded
        assertEquals("you can't upload empty talent !!", ShadowToast.getTextOfLatestToast());
        assertNull(value("Talents"));

        tap(dialog, R.id.video_talent_btn);
        // Answered without EXTRA_OUTPUT, the video comes back as the result's data Uri.
        Uri clip = answer(MediaStore.ACTION_VIDEO_CAPTURE, "clip.mp4");
        VideoView preview = view(dialog, R.id.talent_video);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview plays exactly the Uri that was returned.
        assertEquals(clip.toString(), shadowOf(preview).getVideoURIString());
        assertEquals(View.VISIBLE, view(dialog, R.id.upload_talent).getVisibility());
        // Each tap on pause toggles its label, to "play" and then back to "pause".
        pause.performClick();
        assertEquals(screen.getString(R.string.play), pause.getText().toString());
        pause.performClick();
        assertEquals(screen.getString(R.string.pause), pause.getText().toString());

        tap(dialog, R.id.upload_talent);
        Map<?, ?> talents = (Map<?, ?>) value("Talents");
        String key = (String) talents.keySet().iterator().next();
        Map<?, ?> talent = (Map<?, ?>) talents.get(key);
        // The stored name is the clip's name followed by "test.mp4", so "clip.mp4" becomes
        // "clip.mp4test.mp4".
        assertEquals(stored("Talent Video/" + uid + "/clip.mp4test.mp4"), talent.get("talentVideo"));
        assertEquals((long) new GregorianCalendar().get(Calendar.HOUR_OF_DAY), talent.get("hour"));
        assertEquals(uid, talent.get("uid"));
        assertEquals("EG", talent.get("talentCountry"));
        assertPushed(key, "Talents");
        // A new follower, or a follower's new token, is not sent the old talent.
        PushServer.received.clear();
        db("Followers/" + uid + "/f3").setValue(true);
        db("Tokens/f3").setValue(new Token("tok3"));
        db("Tokens/f1").setValue(new Token("tok1b"));
        idle();
        // The push server handles requests on its own threads, so a late push is given 300 ms to
        // arrive before the list is checked.
        Thread.sleep(300);
        assertTrue(PushServer.received.isEmpty());
    }

    /** The drawer header opens the picture setting; a chosen picture is previewed, uploaded and shown. */
    @Test
    public void chosenProfilePictureIsUploadedAndShown() throws Exception {
        View headerView = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
        ImageView header = headerView.findViewById(R.id.image_profile_nav);
        // Kept so the test can tell when the header image is replaced rather than merely present.
        Drawable before = header.getDrawable();
        headerView.performClick();
        idle();
        SettingProfile dialog = find(SettingProfile.class);
        tap(dialog, R.id.chose_image_profile_setting);
        // The chooser is answered with "me.png" as the result's data Uri.
        answer(Intent.ACTION_CHOOSER, "me.png");
        assertEquals(View.VISIBLE, view(dialog, R.id.image_profile_setting).getVisibility());
        // Once a picture is chosen, the take-picture button is hidden.
        assertEquals(View.GONE, view(dialog, R.id.take_image_profile_setting).getVisibility());
        tap(dialog, R.id.upload_image_profile_setting);
        // The stored URL of the upload is written to the user's userImage field.
        assertEquals(stored("Profile image/" + uid + "/me.png.jpg"), value("Users/" + uid + "/userImage"));
        // Polls up to 100 times 20 ms, about 2 s, idling the main looper each time so the image
        // load can deliver to the header.
        for (int i = 0; i < 100 && (header.getDrawable() == null || header.getDrawable() == before); i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(header.getDrawable());
        assertNotSame(before, header.getDrawable());
    }

    /** The own picture on the profile opens the same setting, and a taken picture is previewed. */
    @Test
    public void ownProfilePictureOpensSetting() throws Exception {
        // The profile is opened for the signed-in uid itself, which is what makes its picture open
        // the setting.
        screen = start(ProfileActivity.class, new Intent(screen, ProfileActivity.class).putExtra("user_id", uid));
        screen.findViewById(R.id.image_profile_post).performClick();
        idle();
        SettingProfile dialog = find(SettingProfile.class);
        tap(dialog, R.id.take_image_profile_setting);
        // The camera's EXTRA_OUTPUT, if one is given, is where answer() writes, and it is that Uri
        // that is returned.
        Uri photo = answer(MediaStore.ACTION_IMAGE_CAPTURE, "selfie.png");
        assertEquals(View.VISIBLE, view(dialog, R.id.upload_image_profile_setting).getVisibility());
        tap(dialog, R.id.upload_image_profile_setting);
        assertEquals(stored("Profile image/" + uid + "/" + photo.getLastPathSegment() + ".jpg"), value("Users/" + uid + "/userImage"));
    }

    /** The upload of a video of over 21 MB counts up to 100 percent. */
    @Test
    public void largeTalentUploadCountsToAHundred() throws Exception {
        CreateTalent dialog = open(1, CreateTalent.class);
        tap(dialog, R.id.video_talent_btn);
        try (RandomAccessFile clip = new RandomAccessFile(answer(MediaStore.ACTION_VIDEO_CAPTURE, "long.mp4").getPath(), "rw")) {
            // The file holding the answered PNG is grown to 22,000,000 bytes before upload.
            clip.setLength(22_000_000);
        }
        tap(dialog, R.id.upload_talent);
        // The latest dialog shown is the progress dialog, and its final message reads 100.
        assertEquals("uploaded...   100", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The edit dialog writes the new text to the post it is handed. */
    @Test
    public void editPostWritesTheNewText() {
        db("Posts/p1/postText").setValue("old");
        EditPost dialog = new EditPost();
        Bundle post = new Bundle();
        // The dialog finds the post to edit through the "Id" argument.
        post.putString("Id", "p1");
        dialog.setArguments(post);
        dialog.show(screen.getSupportFragmentManager(), null);
        // Idling lets the dialog create its view before its fields are looked up.
        idle();
        ((EditText) view(dialog, R.id.edit)).setText("new");
        tap(dialog, R.id.update);
        assertEquals("new", value("Posts/p1/postText"));
    }

    /**
     * Follower f1 has token "tok1" and f2 an empty token.
     */
    private void followers() {
        db("Followers/" + uid + "/f1").setValue(true);
        db("Tokens/f1").setValue(new Token("tok1"));
        db("Followers/" + uid + "/f2").setValue(true);
        db("Tokens/f2").setValue(new Token(""));
        idle();
    }

    private void assertPushed(String key, String what) throws InterruptedException {
        String failed = "this user may have uninstalled the app or logged out ";
        // Polls up to 200 times 50 ms, about 10 s, idling each time so callbacks run, until the
        // failure toast has been shown.
        for (int i = 0; i < 200 && !ShadowToast.showedToast(failed); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(ShadowToast.showedToast(failed));
        // Exactly two bodies arrive, one for each of the two followers.
        assertEquals(2, PushServer.received.size());
        for (String body : PushServer.received) {
            // Each body's JSON must hold id then whatId as this exact substring, so a change in
            // field order or spacing fails the test.
            assertTrue(body, body.contains("{\"id\":\"" + key + "\",\"whatId\":\"" + what + "\""));
        }
        // At least one push goes to f1's token.
        assertTrue(PushServer.received.toString().contains("\"to\":\"tok1\""));
    }

    /**
     * Answers the activity the dialog started for a result as the camera or picker would: a
     * picture written to the file the camera is given, with no data back (a camera given none
     * returns a thumbnail only), or else a file returned.
     */
    private Uri answer(String action, String name) throws IOException {
        // The next started-for-result intent is taken from the screen; the test fails if its
        // action is not the expected one.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        Uri given = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Falls back to a file of the given name in the cache dir when no EXTRA_OUTPUT is given.
        Uri file = given != null ? given : Uri.fromFile(new File(screen.getCacheDir(), name));
        // A 4 by 4 bitmap is written as PNG, small but not empty, so stored() finds a non-empty
        // upload.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (OutputStream out = screen.getContentResolver().openOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With EXTRA_OUTPUT given, the result is an empty intent. Otherwise a photo capture
        // returns the bitmap under "data", and any other action, such as video or chooser, returns
        // the file as the data Uri.
        Intent result = given != null ? new Intent() : action.equals(MediaStore.ACTION_IMAGE_CAPTURE)
                ? new Intent().putExtra("data", picture) : new Intent().setData(file);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle();
        return file;
    }

    /** The download URL of an upload, once it is in the stand-in's storage. */
    private String stored(String path) {
        // Uploads are looked for under firebase-storage in the app's files dir, at the same path
        // as the storage path.
        File file = new File(screen.getFilesDir(), "firebase-storage/" + path);
        // Fails, naming the path, if the file is missing or empty.
        assertTrue(path, file.length() > 0);
        return Uri.fromFile(file).toString();
    }

    private static <V extends View> V view(DialogFragment dialog, int id) {
        // The lookup goes through the dialog's window, so the dialog must already be showing.
        return dialog.getDialog().findViewById(id);
    }

    private static void tap(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        // Idling after each click lets the resulting writes and callbacks finish before the next
        // assertion.
        idle();
    }

    private <T extends Fragment> T open(int item, Class<T> type) {
        // The floating button opens an alert whose item 0 leads to CreatePost and item 1 to
        // CreateTalent in these tests.
        screen.findViewById(R.id.fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        T found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The last matching fragment in the manager's list wins, and the loop fails the test
            // if none matches.
            if (type.isInstance(f)) found = type.cast(f);
        }
        assertNotNull(found);
        return found;
    }
}
