/*
 * Maps a post node's fields by name, with the time from Dated; text or picture may each be null,
 * and PostAdapter hides whichever is missing.
 */
package qualevik.egyption.openworld.UnderCode;

/**
 * A post under Posts/<postId>; postId is the node key, set after reading.
 */
public class Post extends Dated {
    private String postText;
    private String postImage;
    private String uid;
    private String postCountry;
    /**
     * bindRow and openComments use this as the child key under Posts, so it must be set before the
     * post is bound.
     */
    private String postId;

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPostCountry() {
        return postCountry;
    }

    public void setPostCountry(String postCountry) {
        this.postCountry = postCountry;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
