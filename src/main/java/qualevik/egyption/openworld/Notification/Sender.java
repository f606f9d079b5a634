package qualevik.egyption.openworld.Notification;

/**
 * The body of a send: the payload and the receiver's token ("to").
 */
public class Sender {
    public Data data;
    public String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
