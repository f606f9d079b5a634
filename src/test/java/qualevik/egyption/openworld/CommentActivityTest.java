/*
 * Drives CommentActivity under Robolectric: each test seeds a post or talent node, opens the page
 * with its whatId and Id extras, acts through its views and dialogs, then checks the views and the
 * stored values. signInAndSeed runs first, signing in as Sara and storing Omar as the author with
 * a push token, so likes and notes have a receiver. Tests that start the push server stop it
 * themselves, and the time zone test restores the default zone in a finally block.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import pushserver.PushServer;
import qualevik.egyption.openworld.Notification.Token;
import qualevik.egyption.openworld.UnderCode.Comment;
import qualevik.egyption.openworld.UnderCode.User;

/** The post page and its notes, the post options, and the pushes for likes and notes. */
public class CommentActivityTest extends AppTest {
    /**
     * The signed-in uid, used to build the Users, Like, Following and noSeeAgain paths.
     */
    private String me;

    @Before
    public void signInAndSeed() {
        // A bare Activity is enough to run the phone sign-in before any page exists.
        me = signIn(Robolectric.buildActivity(Activity.class).setup().get(), "+201000000002");
        db("Users/" + me).setValue(new User("Sara", "non", "+201000000002"));
        db("Users/author").setValue(new User("Omar", "non", "+201000000003"));
        // The pushes to the author must carry this token in their "to" field.
        db("Tokens/author").setValue(new Token("author-token"));
        idle();
    }

    /**
     * Dated with the current time; a null text or picture is left out of the node, as Firebase
     * stores no nulls.
     */
    private static Map<String, Object> post(String uid, String text, String image) {
        Map<String, Object> post = dated(Calendar.getInstance());
        post.put("postText", text);
        post.put("postImage", image);
        post.put("uid", uid);
        return post;
    }

    /**
     * The same extras PostAdapter.openComments sends.
     */
    private static Intent page(String whatId, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("Id", id).putExtra("whatId", whatId);
    }

    private static CommentActivity open(String whatId, String id) {
        return start(CommentActivity.class, page(whatId, id));
    }

    private static void note(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.text_note)).setText(text);
        activity.findViewById(R.id.send_comment).performClick();
        idle();
    }

    /** The list of notes, laid out so that its rows are bound. */
    private static RecyclerView notes(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_comment);
        // Robolectric lays out nothing on its own, so without this pass the list would have no
        // child rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the push server to take a message, then lets the app handle its reply. */
    private static String awaitPush() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, because the push is sent off the
        // main thread.
        for (int i = 0; i < 100 && PushServer.received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The extra pause lets the server's reply reach the main looper before idle runs its
        // callback.
        Thread.sleep(200);
        idle();
        // Removing the message leaves the next awaitPush only later sends to find.
        return PushServer.received.isEmpty() ? null : PushServer.received.remove(0);
    }

    private static void pick(int item) {
        // Clicks the entry at that index in the newest dialog, such as the post options menu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void notesAreAddedListedAndPushedToTheOwner() throws Exception {
        HttpServer server = pushServer();
        db("Posts/p1").setValue(post("author", "hello world", null));
        idle();
        CommentActivity activity = open("Posts", "p1");
        assertEquals("Omar", text(activity, R.id.name_profile_post_comment));
        // "second" shows the post just written is dated seconds ago.
        assertTrue(text(activity, R.id.time_profile_post_comment).contains("second"));
        assertEquals(" Note 0", text(activity, R.id.comment_profile_post));

        // Surrounding spaces and the newline are trimmed before the note is stored, as the "nice
        // post" check below shows.
        note(activity, "  nice post \n");
        assertEquals(" Note 1", text(activity, R.id.comment_profile_post));
        assertEquals("nice post", FeedsTest.text(notes(activity).getChildAt(0), R.id.expandable_text));
        String push = awaitPush();
        // The push must be addressed to the author's token and carry the note message.
        assertTrue(push, push.contains("\"to\":\"author-token\"") && push.contains("new note for you post"));
        server.stop(0);

        // An older note by the author, written straight under key 0 without going through the
        // page.
        Comment old = new Comment();
        old.setTextComment("first");
        old.setUidComment("author");
        old.setYear(2020);
        old.setDay(15);
        db("Posts/p1/Comments/0").setValue(old);
        RecyclerView list = notes(open("Posts", "p1"));
        // The reopened page lists both notes, the new one at index 0 and the 2020 note at index 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("nice post", FeedsTest.text(list.getChildAt(0), R.id.expandable_text));
        assertEquals("Sara", FeedsTest.text(list.getChildAt(0), R.id.name_profile_comment));
        assertTrue(FeedsTest.text(list.getChildAt(0), R.id.time_profile_comment).contains("second"));
        // Stored months count from 0, as Calendar gives them.
        assertEquals("Jan 15, 2020", FeedsTest.text(list.getChildAt(1), R.id.time_profile_comment));
        // My note's row, reused for the author's, is no longer marked as mine.
        assertNotNull(list.getChildAt(0).getBackground());
        assertNull(rebind(list, list.getChildAt(0), 1).getBackground());
    }

    @Test
    public void timeAgoCountsTheHoursOfTheDay() {
        // An afternoon here, for a post and a note written 13 hours earlier, in the night.
        TimeZone zone = afternoon();
        try {
            Calendar written = Calendar.getInstance();
            // From 15:xx, going back 13 hours lands at 02:xx on the same date, so only the hour
            // fields differ.
            written.add(Calendar.HOUR_OF_DAY, -13);
            Map<String, Object> post = post("author", "hello", null);
            // Replaces the current time that post() set with the earlier one.
            post.putAll(dated(written));
            Map<String, Object> old = dated(written);
            old.put("uidComment", "author");
            // The single note is stored inside the post node under key 0.
            post.put("Comments", Map.of("0", old));
            db("Posts/p1").setValue(post);
            idle();
            CommentActivity activity = open("Posts", "p1");
            assertEquals("13 hours ago", text(activity, R.id.time_profile_post_comment));
            assertEquals("13 hours ago", FeedsTest.text(notes(activity).getChildAt(0), R.id.time_profile_comment));
            // A note written now keeps the hour of the day.
            note(activity, "now");
            Map<?, ?> comments = (Map<?, ?>) value("Posts/p1/Comments");
            Map<?, ?> added = (Map<?, ?>) comments.get(comments.keySet().iterator().next());
            assertEquals("now", added.get("textComment"));
            // The stored hour is HOUR_OF_DAY in the afternoon zone, so 15 rather than 3.
            assertEquals((long) Calendar.getInstance().get(Calendar.HOUR_OF_DAY), added.get("hour"));
        } finally {
            // Restored even when an assertion fails, so later tests see the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyOrBlankNotesAreRefused() {
        db("Posts/p1").setValue(post("author", "hello", null));
        idle();
        CommentActivity activity = open("Posts", "p1");
        // Both empty and whitespace-only text are refused with the same toast.
        for (String text : new String[] {"", "   \n "}) {
            note(activity, text);
            assertEquals("sorry you can't add empty note", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was written, so the count stays at zero.
        assertEquals(" Note 0", text(activity, R.id.comment_profile_post));
    }

    /** A closed page no longer loads the post's picture or a note's author into its views. */
    @Test
    public void reopenedPageTakesNotesAndLikes() {
        // A post with a picture, so the first page starts loading an image for it.
        db("Posts/p1").setValue(post("author", "hello", "file:///nowhere.png"));
        idle();
        ActivityController<CommentActivity> first = Robolectric.buildActivity(CommentActivity.class, page("Posts", "p1")).setup();
        idle();
        // The first page is destroyed before the second writes, so any callbacks it left behind
        // fire with its activity already destroyed.
        first.pause().stop().destroy();
        ActivityController<CommentActivity> again = Robolectric.buildActivity(CommentActivity.class, page("Posts", "p1")).setup();
        idle();
        note(again.get(), "Lovely view");
        again.get().findViewById(R.id.like_profile_post).performClick();
        idle();
        assertEquals(" Like 1", text(again.get(), R.id.like_profile_post));
        assertEquals(" Note 1", text(again.get(), R.id.comment_profile_post));
        notes(again.get());
        again.pause().stop().destroy();
        // Changing the user's picture after both pages are closed fires user callbacks on finished
        // pages; nothing is asserted, so the test passes as long as none of them throws.
        db("Users/" + me + "/userImage").setValue("file:///me.png");
        idle();
    }

    @Test
    public void likeTogglesOnTheTalentItselfAndNotifiesItsOwner() throws Exception {
        HttpServer server = pushServer();
        // A talent with no text and no picture, built with the post helper.
        db("Talents/t1").setValue(post("author", null, null));
        idle();
        CommentActivity activity = open("Talents", "t1");
        Button like = activity.findViewById(R.id.like_profile_post);
        like.performClick();
        idle();
        assertEquals(" Like 1", like.getText().toString());
        // The like is stored under the liker's uid with a statue field.
        assertEquals("liked", ((Map<?, ?>) value("Talents/t1/Like/" + me)).get("statue"));
        // Nothing appears under Posts, so the like touches only the talent's own node.
        assertNull(value("Posts"));
        assertTrue(awaitPush().contains("new love on your post"));
        like.performClick();
        idle();
        assertEquals(" Like 0", like.getText().toString());
        // The second click removes the only like, and the empty Like node goes with it.
        assertNull(value("Talents/t1/Like"));
        // A new token of the owner is not sent the old like again.
        db("Tokens/author").setValue(new Token("new-token"));
        idle();
        // Gives any push caused by the token change time to arrive before checking that none did.
        Thread.sleep(300);
        assertTrue(PushServer.received.isEmpty());
        server.stop(0);
    }

    @Test
    public void ownerEditsAndDeletesAPost() throws Exception {
        // A three-byte file is uploaded so that deleting the post has a stored picture to remove.
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        FirebaseStorage.getInstance().getReference().child("Post image").child("p.jpg").putFile(Uri.fromFile(picture));
        idle();
        Task<Uri> url = FirebaseStorage.getInstance().getReference().child("Post image").child("p.jpg").getDownloadUrl();
        idle();
        // The post belongs to the signed-in user, so the options menu offers edit at 0 and delete
        // at 1.
        db("Posts/p1").setValue(post(me, null, url.getResult().toString()));
        idle();
        CommentActivity activity = open("Posts", "p1");

        activity.findViewById(R.id.post_options).performClick();
        pick(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(edit).getView();
        // A picture-only post starts the edit box empty.
        assertEquals("", input.getText().toString());
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving empty text is refused with this toast.
        assertEquals("sorry!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.post_options).performClick();
        pick(0);
        edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("now with words");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("now with words", value("Posts/p1/postText"));

        activity.findViewById(R.id.post_options).performClick();
        // The first pick chooses delete from the menu, the second confirms it in the dialog that
        // follows.
        pick(1);
        pick(1);
        assertNull(value("Posts/p1"));
        // The stored picture's file is gone along with the node, and the page finishes.
        assertFalse(new File(Uri.parse(url.getResult().toString()).getPath()).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void othersFollowHideOrViewTheAuthor() {
        db("Posts/p1").setValue(post("author", "hello", null));
        idle();
        CommentActivity activity = open("Posts", "p1");
        activity.findViewById(R.id.post_options).performClick();
        // For someone else's post, entry 0 opens the author's profile with a user_id extra.
        pick(0);
        assertEquals("author", nextStarted(activity).getStringExtra("user_id"));
        activity.findViewById(R.id.post_options).performClick();
        // Entry 1 toggles following: the first pick writes unWatching on both the following and
        // followers sides, the second pick removes both.
        pick(1);
        assertEquals("unWatching", value("Following/" + me + "/author/Follow"));
        assertEquals("unWatching", value("Followers/author/" + me + "/follow"));
        activity.findViewById(R.id.post_options).performClick();
        pick(1);
        assertNull(value("Following/" + me));
        assertNull(value("Followers/author"));
        activity.findViewById(R.id.post_options).performClick();
        // Entry 2 asks for confirmation, and its entry 1 stores noSee for the author under the
        // reader's noSeeAgain node.
        pick(2);
        pick(1);
        assertEquals("noSee", value("noSeeAgain/" + me + "/author/see"));
    }
}
