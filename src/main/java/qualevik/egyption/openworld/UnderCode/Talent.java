/*
 * Maps a talent node: the video URL, the author's uid and country, and Dated's time fields;
 * VideoAdapter binds it into a post row.
 */
package qualevik.egyption.openworld.UnderCode;

/**
 * A short video under Talents/<talentId>; talentId is the node key, set after reading.
 */
public class Talent extends Dated {
    /**
     * One URL serves twice: as the still frame in the feed and as the "video" extra for
     * MediaActivity.
     */
    private String talentVideo;
    private String uid;
    private String talentCountry;
    private String talentId;

    public String getTalentVideo() {
        return talentVideo;
    }

    public void setTalentVideo(String talentVideo) {
        this.talentVideo = talentVideo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTalentCountry() {
        return talentCountry;
    }

    public void setTalentCountry(String talentCountry) {
        this.talentCountry = talentCountry;
    }

    public String getTalentId() {
        return talentId;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }
}
