package com.syrobex.allvideodownloader.download.model;

import com.syrobex.allvideodownloader.utils.FormatUtils;

/**
 * This is a raw Comparable, so comparing with a non-MediaInfo throws ClassCastException. Ordering
 * uses priority while equals uses fileName, so compareTo returning 0 does not imply equality.
 */
public class MediaInfo implements Comparable {
	private String title;
	private String fileName;
	private String sourceUrl;
	private String thumbnailUrl;
	private String pageUrl;
	private String mimeType;
	/**
	 * The value starts at 0. The setter takes an int, so the setter never makes it null, and
	 * compareByPriority can unbox it.
	 */
	private Integer priority = 0;
    private boolean selected = false;
    private boolean enabled = false;
    private boolean hidden = Boolean.FALSE;

    @Override
	public int compareTo(Object another) {
		MediaInfo other = (MediaInfo) another;
		return compareByPriority(other);
	}
	
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Null and empty both come back as "", so callers never get null here.
	 */
	public String getSourceUrl() {
		return (FormatUtils.isNullOrEmpty(sourceUrl)) ? "" : sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getThumbnailUrl() {
		return (FormatUtils.isNullOrEmpty(thumbnailUrl)) ? "" : thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MediaInfo) {
			return this.getFileName().equals(((MediaInfo)o).getFileName());
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		return getFileName().hashCode();
	}
	@Override
	public String toString() {
		// title must be non-null, because the StringBuilder constructor throws on a null String.
		StringBuilder sbr = new StringBuilder(title);
		sbr.append("\n").append(fileName);
		return sbr.toString();
	}

	public int compareByPriority(MediaInfo otherItem) {
		return this.priority.compareTo(otherItem.getPriority());
	}
}
