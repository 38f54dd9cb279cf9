/*
 * Describes one media item the downloader found: its URL, title, file name, content metadata and a
 * priority number. DownloadRegistry keys items by URL and gives each added item the next value of
 * a counter, so sorting a list puts items in the order they were added.
 */
package com.syrobex.allvideodownloader.download.model;

import com.syrobex.allvideodownloader.utils.FormatUtils;

/**
 * This is a raw Comparable, so comparing with a non-MediaInfo throws ClassCastException. Ordering
 * uses priority while equals uses url, so compareTo returning 0 does not imply equality.
 */
public class MediaInfo implements Comparable {
	private String title;
	private String url;
	private String contentLength;
	private String contentType;
	private String redirectUrl;
	private String fileName;
	/**
	 * Starts at 0. DownloadRegistry.addItem sets it to its counter, which is 1 for the first item
	 * added.
	 */
	private Integer priority = 0;
    private boolean headersRead = false;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
	}

	public boolean isHeadersRead() {
		return headersRead;
	}

	public void setHeadersRead(boolean headersRead) {
		this.headersRead = headersRead;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns an empty string whenever FormatUtils.isEmpty reports the value empty, so callers
	 * never receive null here.
	 */
	public String getContentLength() {
		return (FormatUtils.isEmpty(contentLength)) ? "" : contentLength;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentType() {
		return (FormatUtils.isEmpty(contentType)) ? "" : contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MediaInfo) {
			// equals and hashCode both call getUrl(), so url must be set before an item is
			// compared or hashed. Two items with the same URL are equal even if their titles
			// differ.
			return this.getUrl().equals(((MediaInfo)o).getUrl());
		}
		// A non-MediaInfo argument cannot be this object, so Object's identity check returns
		// false.
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		return getUrl().hashCode();
	}
	@Override
	public String toString() {
		// new StringBuilder(title) throws NullPointerException when title is null. The output is
		// the title, a newline and then the URL.
		StringBuilder sbr = new StringBuilder(title);
		sbr.append("\n").append(url);
		return sbr.toString();
	}

	public int compareByPriority(MediaInfo otherItem) {
		// Integer.compareTo puts lower priorities first. For example, comparing priority 1 with 3
		// gives a negative result.
		return this.priority.compareTo(otherItem.getPriority());
	}
}
