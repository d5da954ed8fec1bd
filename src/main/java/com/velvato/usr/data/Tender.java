/*
 * Serializable tender record whose fields are all boxed and may be null. The four constructors
 * fill different subsets and leave the rest null. equals and hashCode cover all six fields
 * null-safely, so records built by different constructors are equal only when the fields left out
 * are null in both.
 */
package com.velvato.usr.data;

import java.io.Serializable;

public class Tender implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed types let absent values stay null; auto-unboxing a null getter result into a primitive
	 * throws NullPointerException.
	 */
	private Integer tenderId;
    private String title;
    private Long bidTime;
    private Integer bidCount;
    private String company;
    private Integer groupId;

    public Tender(Integer tenderId, String title, Long bidTime,
			Integer bidCount, String company, Integer groupId) {
		super();
		this.tenderId = tenderId;
		this.title = title;
		this.bidTime = bidTime;
		this.bidCount = bidCount;
		this.company = company;
		this.groupId = groupId;
	}

	/**
	 * Leaves bidCount, company and groupId null.
	 */
	public Tender(Integer tenderId, String title, Long bidTime) {
        super();
        this.tenderId = tenderId;
        this.title = title;
        this.bidTime = bidTime;
    }

    /**
     * Leaves company and groupId null.
     */
    public Tender(Integer tenderId, String title, Long bidTime,
			Integer bidCount) {
		super();
		this.tenderId = tenderId;
		this.title = title;
		this.bidTime = bidTime;
		this.bidCount = bidCount;
	}

	/**
	 * The only constructor without bidTime, which stays null.
	 */
	public Tender(Integer tenderId, String title, Integer bidCount, String company, Integer groupId) {
        super();
        this.tenderId = tenderId;
        this.title = title;
        this.bidCount = bidCount;
        this.company = company;
        this.groupId = groupId;
    }

	public Integer getTenderId() {
		return tenderId;
	}

	public void setTenderId(Integer tenderId) {
		this.tenderId = tenderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getBidTime() {
		return bidTime;
	}

	/**
	 * Changing any field while the object sits in a hash-based collection changes its hash.
	 */
	public void setBidTime(Long bidTime) {
		this.bidTime = bidTime;
	}

	public Integer getBidCount() {
		return bidCount;
	}

	public void setBidCount(Integer bidCount) {
		this.bidCount = bidCount;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	@Override
	public int hashCode() {
		// Starts at 1 and folds in the six fields in alphabetical order, multiplying by 31 each
		// time; with every field null the result is 31^6 = 887503681.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bidCount == null) ? 0 : bidCount.hashCode());
		result = prime * result + ((bidTime == null) ? 0 : bidTime.hashCode());
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		result = prime * result + ((tenderId == null) ? 0 : tenderId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// Tender.
		if (getClass() != obj.getClass())
			return false;
		Tender other = (Tender) obj;
		// Each block treats two nulls as a match and a null against a value as a mismatch.
		if (bidCount == null) {
			if (other.bidCount != null)
				return false;
		} else if (!bidCount.equals(other.bidCount))
			return false;
		if (bidTime == null) {
			if (other.bidTime != null)
				return false;
		} else if (!bidTime.equals(other.bidTime))
			return false;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		if (tenderId == null) {
			if (other.tenderId != null)
				return false;
		} else if (!tenderId.equals(other.tenderId))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Tender [tenderId=" + tenderId + ", title=" + title + ", bidTime="
				+ bidTime + ", bidCount=" + bidCount + ", company=" + company
				+ ", groupId=" + groupId + "]";
	}

}
