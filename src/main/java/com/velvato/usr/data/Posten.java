/*
 * Serializable record of a post with a title, journal, string timestamp, content and link URL.
 * Equality is based on the content, journal, timestamp and url.
 */
package com.velvato.usr.data;

import java.io.Serializable;

public class Posten implements Serializable {
    private String title;// 主题
    private String journal;// 期刊
    /**
     * Kept as a String, so equality matches exact text, not the same instant.
     */
    private String timewstamp;// 时间戳
    private String content;// 内容
    private String url;// 链接Url

    public Posten() {
        super();
    }

    /**
     * Argument order is content, timewstamp, journal, url, which differs from the field order;
     * title stays null.
     */
    public Posten(String content, String timewstamp, String journal,
                  String url) {
        super();
        this.content = content;
        this.journal = journal;
        this.timewstamp = timewstamp;
        this.url = url;
    }

    public String getTimewstamp() {
        return timewstamp;
    }

    public void setTimewstamp(String timewstamp) {
        this.timewstamp = timewstamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJournal() {
        return journal;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Posten [title=" + title + ", journal=" + journal
                + ", timewstamp=" + timewstamp + ", content=" + content
                + ", url=" + url + "]";
    }


    @Override
    public boolean equals(Object o) {
        // A null argument yields false before getClass is called.
        if (o == null) {
            return false;
        }
        // The getClass comparison means a subclass instance never equals a plain Posten.
        if (getClass() != o.getClass()) {
            return false;
        }
        Posten posten = (Posten) o;

        // Each check is null-safe, and two nulls count as a match. Title is not compared, so posts
        // differing only in title are equal.
        if (getContent() == null ? posten.getContent() != null : !getContent().equals(posten.getContent())) {
            return false;
        }
        if (getJournal() == null ? posten.getJournal() != null : !getJournal().equals(posten.getJournal())) {
            return false;
        }
        if (getTimewstamp() == null ? posten.getTimewstamp() != null : !getTimewstamp().equals(posten.getTimewstamp())) {
            return false;
        }
        if (getUrl() == null ? posten.getUrl() != null : !getUrl().equals(posten.getUrl())) {
            return false;
        }
        if (getJournal() == null ? posten.getJournal() != null : !getJournal().equals(posten.getJournal())) {
            return false;
        }

        return true;


    }


}
