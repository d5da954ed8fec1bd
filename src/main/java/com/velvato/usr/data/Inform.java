/*
 * Serializable record with a nullable Integer id, an int type and four strings, compared and
 * hashed by all six fields.
 */
package com.velvato.usr.data;

import java.io.Serializable;

public class Inform implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed so it can be null, as it is after the five-argument constructor.
     */
    private Integer _id;// ID
    private int type;// 类型
    private String imagepath;// 图标
    private String title;// 标题
    private String content;// 内容
    private String time;// 时间

    public Inform() {
        super();
    }

    public Inform(int type, String imagepath, String title, String content,
                  String time) {
        super();
        this.type = type;
        this.imagepath = imagepath;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    /**
     * Takes time before content, the reverse of the five-argument constructor; swapping them
     * silently stores the wrong strings.
     */
    public Inform(Integer _id, int type, String imagePath, String title,
                  String time, String content) {
        super();
        this._id = _id;
        this.type = type;
        this.imagepath = imagePath;
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public Integer get_id() {
        return _id;
    }

    /**
     * Setting _id after the object is in a hash-based set or map changes its hash, so the entry
     * can no longer be found.
     */
    public void set_id(Integer _id) {
        this._id = _id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass compare equal to an Inform with the same values.
        if (!(o instanceof Inform)) return false;

        Inform inform = (Inform) o;

        // Compares type first, then _id, content, imagepath, time and title, each null-safe, so
        // two objects with null ids and the same values are equal.
        if (type != inform.type) return false;
        if (_id != null ? !_id.equals(inform._id) : inform._id != null) {
            return false;
        }
        if (content != null ? !content.equals(inform.content) : inform.content != null) {
            return false;
        }
        if (imagepath != null ? !imagepath.equals(inform.imagepath) : inform.imagepath != null) {
            return false;
        }
        if (time != null ? !time.equals(inform.time) : inform.time != null) {
            return false;
        }
        return !(title != null ? !title.equals(inform.title) : inform.title != null);

    }

    @Override
    public int hashCode() {
        // A null _id starts the hash at 0; for example, a null id, type 3 and all strings null
        // give 3 × 31^4 = 2770563.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (imagepath != null ? imagepath.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Inform{" +
                "_id=" + _id +
                ", type=" + type +
                ", imagepath='" + imagepath + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
