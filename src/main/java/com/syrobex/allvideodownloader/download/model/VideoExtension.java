package com.syrobex.allvideodownloader.download.model;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.syrobex.allvideodownloader.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum VideoExtension {
	
	/**
	 * The constant name cannot start with a digit, so the extension text "3gp" is kept in the
	 * field.
	 */
	Threegp("3gp"),
	avi("avi"),
	asf("asf"),
	divx("divx"),
	f4v("f4v"),
	flv("flv"),
	m2v("m2v"),
	m4v("m4v"),
	m2ts("m2ts"),
	m3u8("m3u8"),
	m3u("m3u"),
	mkv("mkv"),
	mp4("mp4"),
	mpeg("mpeg"),
	mpg("mpg"),
	mov("mov"),
	mts("mts"),
	ogg("ogg"),
	rmvb("rmvb"),
	rm("rm"),
	ts("ts"),
	vob("vob"),
	webm("webm"),
	wmv("wmv"),
	wtv("wtv");
	
	private final String extension;
	private static List<String> EXTENSIONS = null;
	
	private VideoExtension(String extension) {
		this.extension = extension;
	}
	
	public String getExtension() {
		return this.extension;
	}
	/**
	 * Filled once, on the first isVideoUrl call. fromUrl does not use it.
	 */
	private static void buildExtensionList() {
		if(EXTENSIONS == null) {
			EXTENSIONS = new ArrayList<String>();
			for(VideoExtension video : VideoExtension.values()) {
				EXTENSIONS.add(video.getExtension());
			}
		}
	}
	
	public static boolean isVideoUrl(String url) {
		buildExtensionList();
		if(url != null) {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
			// A found extension is lower-cased and checked against the list. If it is not listed,
			// it is accepted when its MIME type starts with "video".
			if(!FormatUtils.isEmpty(fileExtension)) {
				fileExtension = fileExtension.toLowerCase(Locale.US);
				if(EXTENSIONS.contains(fileExtension)) {
					return true;
				}
				
				String mimType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
				if(mimType != null && mimType.startsWith("video") ) {
					return true;
				}
			} else {
				// With no usable extension, only URIs whose host contains "http" go on to the
				// suffix check.
				Uri uri = Uri.parse(url);
				if(uri == null || uri.getHost() == null || !uri.getHost().contains("http")) {
					return false;
				}
				
				String lastPathSegment = uri.getLastPathSegment();
				if(lastPathSegment != null) {
					for(VideoExtension videoExtension : VideoExtension.values()) {
						// This is a plain suffix test with no dot required, so any last segment
						// ending in "ts" or "rm" matches.
						if(lastPathSegment.endsWith(videoExtension.getExtension())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the constant of the URL's file suffix; for a URL without a listed suffix, the first
	 * constant, in declaration order, whose text appears anywhere in the URL. For example,
	 * "http://avid.com/a.mp4" gives mp4, "a?f=m2ts" gives m2ts because it is declared before ts,
	 * and "a?f=m3u8" gives m3u8 before m3u. Returns null for null, empty or unmatched input.
	 */
	public static VideoExtension fromUrl(String url) {
		if(!FormatUtils.isEmpty(url)) {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US);
			for(VideoExtension videoExtension : VideoExtension.values()) {
				if(videoExtension.getExtension().equals(fileExtension)) {
					return videoExtension;
				}
			}
			for(VideoExtension videoExtension : VideoExtension.values()) {
				if(url.contains(videoExtension.getExtension())) {
					return videoExtension;
				}
			}
		}
		return null;
	}
}
