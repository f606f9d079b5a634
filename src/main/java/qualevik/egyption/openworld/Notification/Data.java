package qualevik.egyption.openworld.Notification;

/**
 * The payload of a push: the post or talent it is about, its kind ("Posts" or "Talents"), the
 * icon, the text, the title and the uid it was sent for.
 */
public class Data {
    private String id;
    private String whatId;
    private int icon;
    private String body;
    private String title;
    private String user;

    public Data(String id, String whatId, int icon, String body, String title, String user) {
        this.id = id;
        this.whatId = whatId;
        this.icon = icon;
        this.body = body;
        this.title = title;
        this.user = user;
    }
}
