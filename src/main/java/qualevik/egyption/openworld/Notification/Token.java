package qualevik.egyption.openworld.Notification;

/**
 * The push token stored under Tokens/<uid>.
 */
public class Token {
    private String token;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
