package qualevik.egyption.openworld.Notification;

/**
 * The counts of the push server's reply; success is 1 when the message reached its token.
 */
public class MyResponse {
    public int success;
    public int failure;
    public int canonical_ids;
}
