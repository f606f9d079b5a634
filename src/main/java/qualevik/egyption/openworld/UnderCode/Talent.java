package qualevik.egyption.openworld.UnderCode;

/**
 * A short video under Talents/<talentId>, dated as a Post; talentId is the node key, set after
 * reading.
 */
public class Talent {
    private String talentVideo;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private String uid;
    private String talentCountry;
    private String talentId;

    public String getTalentVideo() {
        return talentVideo;
    }

    public void setTalentVideo(String talentVideo) {
        this.talentVideo = talentVideo;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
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
