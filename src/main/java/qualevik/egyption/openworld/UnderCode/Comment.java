/*
 * Holds a note's text and its writer's uid, with the write time inherited from Dated; Firebase
 * fills it through the setters when a note node is read.
 */
package qualevik.egyption.openworld.UnderCode;

/**
 * A note under <Posts or Talents>/<id>/Comments/<key>.
 */
public class Comment extends Dated {
    private String textComment;
    /**
     * PostAdapter compares this with the signed-in uid to pick the commented icon.
     */
    private String uidComment;

    public String getTextComment() {
        return textComment;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }

    public String getUidComment() {
        return uidComment;
    }

    public void setUidComment(String uidComment) {
        this.uidComment = uidComment;
    }
}
