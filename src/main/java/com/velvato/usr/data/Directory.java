/*
 * Serializable record of a directory entry with an int id and four optional strings. Its equals
 * and hashCode are value-based over all five fields, so entries can be compared or used as map
 * keys.
 */
package com.velvato.usr.data;

import java.io.Serializable;

public class Directory implements Serializable {

    private static final long serialVersionUID = 1L;
    private int _id;// ID
    private String office;// 所处律所
    private String linkman;// 联系人
    private String state;// 状态
    private String phone;// 联系方式

    public Directory() {
        super();
    }

    /**
     * Sets only the id; every string stays null.
     */
    public Directory(int _id) {
        super();
        this._id = _id;
    }

    /**
     * Takes every field except state, which stays null.
     */
    public Directory(int _id, String office, String linkman, String phone) {
        super();
        this._id = _id;
        this.office = office;
        this.linkman = linkman;
        this.phone = phone;

    }

    /**
     * Without an id the int field keeps its default of 0, so entries built this way match one
     * another on id.
     */
    public Directory(String office, String linkman, String state, String phone) {
        super();
        this.office = office;
        this.linkman = linkman;
        this.state = state;
        this.phone = phone;

    }


    public Directory(int _id, String office, String linkman, String state,
                     String phone) {
        super();
        this._id = _id;
        this.office = office;
        this.linkman = linkman;
        this.state = state;
        this.phone = phone;

    }

    /**
     * Changing any field after the object is placed in a hash-based collection changes its hash.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }


    public void setState(String state) {
        this.state = state;
    }



    public void setPhone(String phone) {
        this.phone = phone;
    }



    public int get_id() {
        return _id;
    }

    public String getOffice() {
        return office;
    }


    public String getLinkman() {
        return linkman;
    }


    public String getState() {
        return state;
    }

    public String getPhone() {
        return phone;
    }


    @Override
    public boolean equals(Object o) {
        // Equal only when the ids match and each string is either equal or null on both sides; a
        // null and an empty string count as different.
        if (this == o) return true;
        if (!(o instanceof Directory)) return false;

        Directory directory = (Directory) o;

        if (_id != directory._id) return false;
        if (linkman != null ? !linkman.equals(directory.linkman) : directory.linkman != null) {
            return false;
        }
        if (office != null ? !office.equals(directory.office) : directory.office != null) {
            return false;
        }
        if (phone != null ? !phone.equals(directory.phone) : directory.phone != null) {
            return false;
        }
        return !(state != null ? !state.equals(directory.state) : directory.state != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same five fields as equals, in order, with multiplier 31, so equal entries
        // hash alike; with id 2 and all strings null the result is 2 × 31^4 = 1847042.
        int result = _id;
        result = 31 * result + (office != null ? office.hashCode() : 0);
        result = 31 * result + (linkman != null ? linkman.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Directory{" +
                "_id=" + _id +
                ", office='" + office + '\'' +
                ", linkman='" + linkman + '\'' +
                ", state='" + state + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
