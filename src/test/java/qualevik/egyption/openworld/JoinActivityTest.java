/*
 * Drives JoinActivity under Robolectric through phone sign-in and the name step, checking toasts,
 * which fields are visible, the Users record written under the signed-in uid and the screen
 * started next. The private helpers type into a field, click and then call idle() so the checks
 * see the click's effects, and read visibility. signInWithNumber chains them into one sign-in.
 * Tests begin on the screen started by the field initializer and reassign join when they need a
 * fresh one after signing out.
 */
package qualevik.egyption.openworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import qualevik.egyption.openworld.UnderCode.User;

public class JoinActivityTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so every test starts on its own JoinActivity.
     */
    private JoinActivity join = start(JoinActivity.class, null);

    private void type(int field, String text) {
        join.<EditText>findViewById(field).setText(text);
    }

    private void tap(int button) {
        join.findViewById(button).performClick();
        idle();
    }

    private boolean shown(int view) {
        return join.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** Picks Egypt, types the number, sends it and then the code; false if no code field came. */
    private boolean signInWithNumber(String number, String code) {
        // Code 20 turns the typed 1001234567 into +201001234567, the value the tests expect in
        // userEmail.
        join.<CountryCodePicker>findViewById(R.id.ccp).setCountryForPhoneCode(20);
        type(R.id.phone, number);
        tap(R.id.send_phone);
        // Read before the code is typed: true only when the phone field has given way to the code
        // field, that is, when the number was accepted.
        boolean codeField = shown(R.id.phone_code) && !shown(R.id.phone);
        // Null means the code that smsCode() gives; signInMistakes passes an empty one to get a
        // refusal.
        type(R.id.phone_code, code == null ? smsCode() : code);
        tap(R.id.send_phone_code);
        return codeField;
    }

    /** A new number signs in, is asked a name, and "Sara" joins. */
    @Test
    public void newUserSignsInAndJoinsWithName() {
        assertTrue(signInWithNumber("1001234567", null));
        assertEquals("Congratulations, you're logged in Successfully.", ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getUid();
        assertTrue(shown(R.id.name_join));
        type(R.id.name_join, "Sara");
        tap(R.id.join);
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid);
        assertEquals("Sara", user.get("userName"));
        assertEquals(uid, user.get("userUid"));
        // A join with no picture chosen stores the text non, and userEmail holds the full
        // international number.
        assertEquals("non", user.get("userImage"));
        assertEquals("+201001234567", user.get("userEmail"));
        assertEquals(".MainActivity", nextStarted(join).getComponent().getShortClassName());
        // The join screen routes once: a later change of the record starts nothing more.
        db("Users/" + uid + "/userImage").setValue("file:///me.png");
        idle();
        assertNull(nextStarted(join));
        // With the record now complete, the splash sends the user to the home screen.
        assertEquals(".HomeActivity", MainActivityTest.landing());
    }

    /** A returning number is asked a name unless both userName and userEmail are kept. */
    @Test
    public void returningUserGoesHomeOnlyWithCompleteProfile() {
        String uid = signIn(join, "+201001234567");
        String[][] profiles = {{"userName", "Sara"}, {"userEmail", "+201001234567"}};
        // Each pass keeps just one of the two fields, signs out and joins again, so the name must
        // be asked every time.
        for (String[] field : profiles) {
            FirebaseAuth.getInstance().signOut();
            // setValue replaces the whole record, so the field from the previous pass is gone.
            db("Users/" + uid).setValue(Collections.singletonMap(field[0], field[1]));
            join = start(JoinActivity.class, null);
            signInWithNumber("1001234567", null);
            assertTrue(field[0], shown(R.id.name_join));
            assertNull(nextStarted(join));
        }
        FirebaseAuth.getInstance().signOut();
        db("Users/" + uid).setValue(new User("Sara", "non", "+201001234567"));
        join = start(JoinActivity.class, null);
        signInWithNumber("1001234567", null);
        assertEquals(".HomeActivity", nextStarted(join).getComponent().getShortClassName());
    }

    /** An empty number or code is refused; a wrong code signs nobody in. */
    @Test
    public void signInMistakes() {
        // With nothing typed yet, the number is refused before any code field appears.
        tap(R.id.send_phone);
        assertEquals("Please enter your phone number first...", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.phone_code));
        signInWithNumber("1001234567", "");
        assertEquals("Please write verification code first...", ShadowToast.getTextOfLatestToast());
        // Chosen to differ from the real code, whatever that code is.
        String wrong = smsCode().equals("000000") ? "111111" : "000000";
        type(R.id.phone_code, wrong);
        tap(R.id.send_phone_code);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(shown(R.id.name_join));
    }

    /** A name must have 4 to 13 characters and no digit; otherwise nothing is written. */
    @Test
    public void joinRefusesBadNames() {
        signInWithNumber("1001234567", null);
        String uid = FirebaseAuth.getInstance().getUid();
        // Sa has 2 characters, Sara1 has a digit, and Sara Abdelaziz has 14 characters, one past
        // the limit.
        for (String name : new String[] {"Sa", "Sara1", "Sara Abdelaziz"}) {
            // Cleared so each check reads the toast for this name, not one left by the previous
            // name.
            ShadowToast.reset();
            type(R.id.name_join, name);
            tap(R.id.join);
            assertTrue(name, ShadowToast.getTextOfLatestToast().startsWith("please write your name"));
        }
        // No refused name leaves a record behind.
        assertNull(value("Users/" + uid));
        assertNull(nextStarted(join));
    }
}
