/*
 * Maps a Users/<uid> node for Firebase reads and writes; the empty constructor lets Firebase build
 * instances, and the three-argument one writes a profile.
 */
package qualevik.egyption.openworld.UnderCode;

/**
 * A user under Users/<uid>; userImage is "non" for a user without a picture.
 */
public class User {
    private String userName;
    private String userUid;
    private String userImage;
    private String userEmail;

    public User() {
    }

    /**
     * Leaves userUid null, so a profile written this way stores no uid field; the tests pass the
     * phone number as the email.
     */
    public User(String userName, String userImage, String userEmail) {
        this.userName = userName;
        this.userImage = userImage;
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
