/*
 * Finds the address of the video a WebView is playing and turns it into a MediaInfo for download.
 * findUrl picks the class to start from, then extractUrl walks the view's fields by reflection
 * with findValueByType to reach an object of the given holder type, and reads its mUri field with
 * findValueByName. The two instance lists, visitedClasses and foundValues, are shared by these
 * recursive searches and cleared when extractUrl finishes. buildMediaInfo works separately: it
 * probes the URL over HTTP or HTTPS to fill in the redirect target, content type and length, then
 * derives a file name with a video extension.
 */
package com.syrobex.allvideodownloader.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.syrobex.allvideodownloader.download.model.DownloadRegistry;
import com.syrobex.allvideodownloader.download.model.MediaInfo;
import com.syrobex.allvideodownloader.download.model.VideoExtension;
import com.syrobex.allvideodownloader.ui.BrowserWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

public class MediaUrlResolver {
	/**
	 * Classes already searched. Every recursive step checks this list, so reference cycles between
	 * types cannot recurse forever.
	 */
	private List<Class<?>> visitedClasses = new ArrayList<Class<?>>();
	/**
	 * Holder objects collected by findValueByType as candidates; extractUrl tries each one in
	 * turn.
	 */
	private List<Object> foundValues = new ArrayList<Object>();

	/**
	 * Returns null on any failure, since every Throwable is swallowed here.
	 */
	public static String findUrl(final WebView webView, Class<?> holderClass) {
		String url = null;
		try {
			Class<?> clazz = null;
			// For a BrowserWebView the search starts from its superclass, so the walk covers the
			// fields declared there rather than the subclass's own.
			if (webView instanceof BrowserWebView) {
				clazz = webView.getClass().getSuperclass();
			} else {
				clazz = webView.getClass();
			}
			// A new helper per call starts with empty visited and found lists.
			MediaUrlResolver helper = new MediaUrlResolver();
			url = helper.extractUrl(clazz, holderClass, webView);
		} catch (Throwable t) {
		}
		return url;
	}

	/**
	 * Only fields declared directly on clazz are checked, not inherited ones; the first match by
	 * name wins.
	 */
	private Field findFieldByName(Class<?> clazz, String name) {
		Field[] fields = clazz.getDeclaredFields();
		if (fields != null) {
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Compares the declared type with equals, so a field typed as a supertype or interface of
	 * clazz does not match.
	 */
	private Field findFieldByType(Class<?> parentClass, Class<?> clazz) {
		Field[] fields = parentClass.getDeclaredFields();
		if (fields != null) {
			for (Field field : fields) {
				if (field.getType().equals(clazz)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a field named fieldName that can be reached from parentClass. If the
	 * field is declared here and parent is non-null, it is read from parent. Otherwise the search
	 * descends into non-primitive, non-array fields whose type is in the same package as
	 * parentClass, and then into static nested classes. The first non-null value wins, and null
	 * means nothing was found.
	 */
	public Object findValueByName(Class<?> parentClass, Object parent,
			String fieldName) throws Exception {
		// The class is marked before descending, so a cycle back to this type stops here.
		visitedClasses.add(parentClass);
		Field field = findFieldByName(parentClass, fieldName);
		if (field == null || parent == null) {
			// Field not found here or no instance to read it from: search nested types
			Field[] fields = parentClass.getDeclaredFields();
			List<Class<?>> innerClasses = new ArrayList<Class<?>>();
			if (fields != null) {
				for (Field f : fields) {
					if (!f.getType().isPrimitive() && !f.getType().isArray()
							&& !visitedClasses.contains(f.getType())
							&& f.getType().getPackage().getName()
									.equals(parentClass.getPackage().getName())) {
						visitedClasses.add(f.getType());
						Object newParent = null;
						f.setAccessible(true);
						// Static fields are read without an instance; instance fields are read
						// only when there is a parent object.
						if (Modifier.isStatic(f.getModifiers())) {
							if (f.get(null) != null) {
								newParent = f.get(null);
								newParent = findValueByName(f.getType(),
										newParent, fieldName);
							}
						} else if (parent != null) {
							newParent = f.get(parent);
							newParent = findValueByName(f.getType(),
									newParent, fieldName);
						}
						if (newParent != null) {
							return newParent;
						}
					}
				}
			}
			Class<?>[] classes = parentClass.getDeclaredClasses();
			if (classes != null) {
				for (int i = 0; i < classes.length; i++) {
					Class<?> clazz = classes[i];
					// Local and non-static nested classes are skipped. These classes are searched
					// with a null parent, so the named field itself is never read from them; only
					// values reached through static fields can be returned.
					if (!visitedClasses.contains(clazz)
							&& !clazz.isLocalClass()
							&& Modifier.isStatic(clazz.getModifiers())) {
						innerClasses.add(clazz);
					}
				}
			}
			for (Class<?> clazz : innerClasses) {
				Object obj = findValueByName(clazz, null, fieldName);
				if (obj != null) {
					return obj;
				}
			}
			return null;
		}
		// An IllegalArgumentException from a parent of the wrong type counts as not found; other
		// exceptions propagate to the caller.
		try {
			field.setAccessible(true);
			Object obj = field.get(parent);
			return obj;
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	/**
	 * Depth-first search for an object whose declared type is exactly type. If parentClass
	 * declares such a field, its value in parent is returned, or null when parent is null.
	 * Otherwise non-static fields of collection types or same-package types are walked, with
	 * collections searched element by element. Only when parentClass declares no fields at all
	 * does the search move to the superclass with the same parent. Every hit passed back up is
	 * also added to foundValues.
	 */
	public Object findValueByType(Class<?> parentClass, Class<?> type,
			Object parent) throws Exception {
		visitedClasses.add(parentClass);
		Field field = findFieldByType(parentClass, type);
		if (field != null) {
			// FIELD FOUND ON THIS OBJECT
			if (parent == null) {
				return null;
			}
			try {
				field.setAccessible(true);
				Object obj = field.get(parent);
				return obj;
			} catch (IllegalArgumentException e) {
			}
		} else {
			Field[] fields = parentClass.getDeclaredFields();
			if (fields != null && fields.length > 0) {
				for (Field f : fields) {
					if (!f.getType().isPrimitive()
							&& !f.getType().isArray()
							&& !visitedClasses.contains(f.getType())
							&& (Collection.class.isAssignableFrom(f.getType()) || f
									.getType()
									.getPackage()
									.getName()
									.equals(parentClass.getPackage().getName()))) {
						Object newParent = null;
						// Collection types are not marked as visited, so two fields of the same
						// collection type are both searched.
						if (!Collection.class
								.isAssignableFrom(f.getType())) {
							visitedClasses.add(f.getType());
						}
						// Static fields are passed over in this search.
						if (!Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							if (Collection.class.isAssignableFrom(f
									.getType())) {
								Object obj = f.get(parent);
								if (obj instanceof Collection<?>) {
									Iterator<?> iter = ((Collection<?>) obj)
											.iterator();
									// Stops at the first element that leads to a match.
									while (iter != null && iter.hasNext()) {
										Object obj2 = iter.next();
										if (obj2 != null) {
											newParent = obj2;
											newParent = findValueByType(
													newParent.getClass(),
													type, newParent);
											visitedClasses.add(obj2
													.getClass());
											if (newParent != null) {
												break;
											}
										}
									}
									// On a match, every non-null element of that collection is
									// added to foundValues, so extractUrl can check each of them
									// and not only the first match.
									if (newParent != null) {
										// remember every element of the collection as a candidate
										iter = ((Collection<?>) obj).iterator();
										while (iter != null && iter.hasNext()) {
											Object obj2 = iter.next();
											if (obj2 != null) {
												foundValues.add(obj2);
											}
										}
										return newParent;
									}
								} else {
									newParent = null;
								}
							} else {
								newParent = f.get(parent);
								if (newParent != null) {
									// The runtime class is marked as well as the declared type,
									// which blocks revisiting the concrete class through another
									// field.
									visitedClasses.add(newParent.getClass());
									newParent = findValueByType(
											newParent.getClass(), type,
											newParent);
								}
							}
						}
						if (newParent != null) {
							foundValues.add(newParent);
							return newParent;
						}
					}
				}
				return null;
			}
			// Reached only when parentClass declares no fields.
			Class<?> superclass = parentClass.getSuperclass();
			if (superclass == null) {
				return null;
			}
			Object obj = findValueByType(superclass, type, parent);
			if (obj != null) {
				foundValues.add(obj);
				return obj;
			}
		}
		return null;
	}

	public static MediaInfo resolveMedia(String uri) {
		return buildMediaInfo(uri, false);
	}

	/**
	 * Returns null when the URL is empty, invalid or contains "youtube", or when the extension
	 * checks below all fail. Otherwise enabled is set from whether the redirect host matches
	 * FormatUtils.HOST_PATTERN.
	 */
	public static MediaInfo buildMediaInfo(String uri, boolean checkYoutube) {
		MediaInfo mediaInfo = null;
		if (!FormatUtils.isEmpty(uri) && !uri.contains("youtube")
				&& FormatUtils.isValidUrl(uri)) {
			mediaInfo = new MediaInfo();
			mediaInfo.setUrl(uri);
			mediaInfo.setRedirectUrl(uri);
			Uri parsedUri = Uri.parse(uri);
			if (parsedUri != null && parsedUri.getScheme() != null
					&& parsedUri.getScheme().equalsIgnoreCase("https")) {
				// The first request does not follow redirects. On a redirect it records only the
				// Location, and the second request, which follows redirects, fills in the headers.
				// isHeadersRead tells that they were already read.
				probeHttps(mediaInfo);
				if (!mediaInfo.isHeadersRead()) {
					fetchHeadersHttps(mediaInfo);
				}
			} else {
				probeHttp(mediaInfo);
				if (!mediaInfo.isHeadersRead()) {
					fetchHeadersHttp(mediaInfo);
				}
			}
			Uri redirectUri = Uri.parse(mediaInfo.getRedirectUrl());
			if (redirectUri != null) {
				String fileName = redirectUri.getLastPathSegment();
				if (FormatUtils.isEmpty(fileName)) {
					fileName = parsedUri.getLastPathSegment();
				}
				mediaInfo.setFileName(fileName);
				boolean fileNameDetected = true;
				String typeExtension = getExtensionForMime(mediaInfo.getContentType());
				// The MIME-derived extension is used only when the file name already has a
				// recognised video extension. Otherwise the URLs are tried in turn, and the
				// extension found is appended when the name lacks it.
				if (typeExtension == null
						|| VideoExtension.fromUrl(mediaInfo.getFileName()) == null) {
					fileNameDetected = true;
					mediaInfo.setContentType("");
					mediaInfo.setContentLength("");
					VideoExtension extension = VideoExtension
							.fromUrl(mediaInfo.getContentLength());
					if (extension != null) {
						if (!fileName.endsWith("." + extension.getExtension())) {
							mediaInfo.setFileName(fileName
									+ "." + extension.getExtension());
						}
						fileNameDetected = true;
					} else {
						extension = VideoExtension.fromUrl(mediaInfo
								.getUrl());
						if (extension != null) {
							if (!fileName.endsWith(
									extension.getExtension())) {
								mediaInfo.setFileName(fileName
										+ "." + extension.getExtension());
							}
							fileNameDetected = true;
						} else {
							extension = VideoExtension.fromUrl(mediaInfo
									.getRedirectUrl());
							if (extension != null) {
								mediaInfo.setFileName(fileName
										+ "." + extension.getExtension());
								fileNameDetected = true;
							} else {
								fileNameDetected = false;
							}
						}
					}
				} else if (!fileName.endsWith(typeExtension)) {
					mediaInfo.setFileName(fileName + "." + typeExtension);
				}
				if (!fileNameDetected) {
					mediaInfo = null;
				} else {
					String topDomain = redirectUri.getHost();
					if (topDomain != null) {
						Matcher m = FormatUtils.HOST_PATTERN.matcher(topDomain);
						boolean matchFound = m.matches();
						if (matchFound) {
							mediaInfo.setEnabled(true);
						} else {
							mediaInfo.setEnabled(false);
						}
					}
				}
			}
		}
		return mediaInfo;
	}

	/**
	 * Returns null for an empty or unknown MIME type; MimeTypeMap gives the extension without a
	 * dot, e.g. video/mp4 gives mp4.
	 */
	public static String getExtensionForMime(String mimeType) {
		String extension = null;
		if (!FormatUtils.isEmpty(mimeType)
				&& MimeTypeMap.getSingleton().hasMimeType(mimeType)) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					mimeType);
		}
		return extension;
	}

	/**
	 * Makes one HTTPS request without following redirects. On a 301, 302 or 303 it stores only the
	 * Location target as redirectUrl, and only when that differs from the URL. Any other response
	 * fills in the headers through applyHeaders. Errors are swallowed, and the connection is
	 * disconnected in every case.
	 */
	private static void probeHttps(MediaInfo mediaInfo) {
		if (mediaInfo.getUrl() != null) {
			java.net.HttpURLConnection probeConnection = null;
			try {
				URL url = new URL(mediaInfo.getUrl());
				probeConnection = (HttpsURLConnection) url.openConnection();
				probeConnection.setInstanceFollowRedirects(false);
				probeConnection.connect();
				int responseCode = probeConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {

					// get redirect url from "location" header field
					String newUrl = probeConnection.getHeaderField("Location");

					if (newUrl != null && !newUrl.equals(mediaInfo.getUrl())) {
						mediaInfo.setRedirectUrl(newUrl);
					}
				} else {
					applyHeaders(probeConnection, mediaInfo);
				}
			} catch (Throwable t) {
			} finally {
				if (probeConnection != null) {
					probeConnection.disconnect();
				}
			}
		}
	}

	/**
	 * Same as probeHttps but with a plain HttpURLConnection, used for every scheme other than
	 * https.
	 */
	private static void probeHttp(MediaInfo mediaInfo) {
		if (mediaInfo.getUrl() != null) {
			java.net.HttpURLConnection probeConnection = null;
			try {
				URL url = new URL(mediaInfo.getUrl());
				probeConnection = (HttpURLConnection) url.openConnection();
				probeConnection.setInstanceFollowRedirects(false);
				probeConnection.connect();
				int responseCode = probeConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {

					// get redirect url from "location" header field
					String newUrl = probeConnection.getHeaderField("Location");

					if (newUrl != null && !newUrl.equals(mediaInfo.getUrl())) {
						mediaInfo.setRedirectUrl(newUrl);
					}
				} else {
					applyHeaders(probeConnection, mediaInfo);
				}
			} catch (Throwable t) {
			} finally {
				if (probeConnection != null) {
					probeConnection.disconnect();
				}
			}
		}
	}
	
	/**
	 * Fills the fields only once. It stores Content-Type and Content-Length, and a missing header
	 * stores null. setHeadersRead(true) makes later calls skip.
	 */
	private static void applyHeaders(java.net.HttpURLConnection connection, MediaInfo mediaInfo) {
		if (connection != null && mediaInfo != null && !mediaInfo.isHeadersRead()) {
			try {
				String contentType = connection.getHeaderField("Content-Type");
				mediaInfo.setContentType(contentType);
				String totalBytes = connection.getHeaderField("Content-Length");
				mediaInfo.setContentLength(totalBytes);
				mediaInfo.setHeadersRead(true);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Second request to the original URL, this time following redirects, so the headers read come
	 * from the final response.
	 */
	private static void fetchHeadersHttp(MediaInfo mediaInfo) {
		if (mediaInfo.getUrl() != null) {
			java.net.HttpURLConnection httpConn = null;
			try {
				URL url = new URL(mediaInfo.getUrl());
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setInstanceFollowRedirects(true);
				httpConn.connect();
				applyHeaders(httpConn, mediaInfo);
			} catch (Throwable t) {
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}
	}

	private static void fetchHeadersHttps(MediaInfo mediaInfo) {
		if (mediaInfo.getUrl() != null) {
			java.net.HttpURLConnection httpsConn = null;
			try {
				URL url = new URL(mediaInfo.getUrl());
				httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setInstanceFollowRedirects(true);
				httpsConn.connect();
				applyHeaders(httpsConn, mediaInfo);
			} catch (Throwable t) {
			} finally {
				if (httpsConn != null) {
					httpsConn.disconnect();
				}
			}
		}
	}

	/**
	 * foundValues stays empty only when viewClass itself declares the holder-typed field; in that
	 * case that holder's mUri is returned. Otherwise each collected candidate is checked, and the
	 * first mUri not already in DownloadRegistry wins. Both lists are cleared in finally, whether
	 * or not an exception occurs.
	 */
	public String extractUrl(Class viewClass, Class<?> holderClass,
			WebView webView) {
		String url = null;
		try {
			Object viewProxy = findValueByType(viewClass, holderClass, webView);
			if (viewProxy != null && foundValues.isEmpty()) {
				// The type search marked classes that the name search has to walk again, so the
				// list is cleared first.
				visitedClasses.clear();
				Object uri = findValueByName(holderClass, viewProxy, "mUri");
				if (uri != null) {
					url = uri.toString();
				}
			} else {
				for (Object foundObject : foundValues) {
					if (foundObject != null) {
						visitedClasses.clear();
						Object uriVal = findValueByName(holderClass,
								foundObject, "mUri");
						if (uriVal != null) {
							String uri = uriVal.toString();
							if (!DownloadRegistry.getInstance().hasDownload(uri)) {
								url = uri;
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			foundValues.clear();
			visitedClasses.clear();
		} finally {

			foundValues.clear();
			visitedClasses.clear();
		}

		return url;
	}
}
