package qualevik.egyption.openworld.UnderCode;

/**
 * A note under <Posts or Talents>/<id>/Comments/<key>, dated as a Post.
 */
public class Comment {
    private String textComment;
    private String uidComment;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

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
}
