package com.syrobex.allvideodownloader.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link HtmlVideoUrlFinder} is helper class to retrieve the video url behind the current
 * playing html5 video.
 */
public class HtmlVideoUrlFinder {
	
	/**
	 * Created eagerly. holderClass and fieldCache are filled once, by getInstance.
	 */
	private static HtmlVideoUrlFinder instance = new HtmlVideoUrlFinder();
	
	// Static fields found while searching, keyed by their type; visited classes map to null
	private Map<Class<?>, Field> fieldCache = new HashMap<Class<?>, Field>();
	
	// Mark for successful initialized
	private boolean initialized = false;
	
	private Class<?> holderClass = null;

	/**
	 * Get a single {@link HtmlVideoUrlFinder} instance
	 */
	public static HtmlVideoUrlFinder getInstance() {
		// If the class lookup throws, initialized stays false and the next call tries again.
		if (!instance.initialized) {
			synchronized (instance) {
				if (!instance.initialized) {
					try {
						Class<?> clsHTML5VideoViewProxy = Class
								.forName("android.webkit.HTML5VideoViewProxy");
						
						instance.findCachedField(clsHTML5VideoViewProxy,
								null, "mUri");
						instance.initialized = true;
					} catch (Throwable t) { }
				}
			}
		}
		return instance;
	}

	/**
	 * Retrieves the video url for the current running video.
	 * 
	 * @return the url or null, if it couldn't be retrieved.
	 */
	public Object getUri() {
		Object result = null;
		try {
			if (!initialized || holderClass == null) { return null; }
			// Reads the static field cached for holderClass's type. A null entry throws and is
			// caught, which gives null.
			Field field = fieldCache.get(holderClass);
			field.setAccessible(true);
			Object holder = field.get(null);
			if (holder == null) { return null; }
			Field f = findDeclaredField(holderClass, "mUri");
			// Falls back to the holder's runtime superclass when holderClass does not declare
			// mUri.
			if (f == null) {
				f = findDeclaredField(holder.getClass().getSuperclass(), "mUri");
			}
			f.setAccessible(true);
			result = f.get(holder);
		} catch (Throwable t) { }
		return result;
	}

	/**
	 * Returns the field only when clazz declares it. For a hit in a nested class it returns null,
	 * and the first such class is recorded in holderClass. Static fields are cached by their type.
	 */
	private Field findCachedField(Class<?> clazz, Object target, String name) {
		Field f = findDeclaredField(clazz, name);
		List<Class<?>> innerClasses = new ArrayList<Class<?>>();
		if (f != null) {
			return f;
		} else {
			// collect the types of static fields of a static class
			if (Modifier.isStatic(clazz.getModifiers())) {
				Field[] fields = clazz.getDeclaredFields();
				if (fields != null) {
					for (Field field : fields) {
						if (!field.getType().isPrimitive()
								&& Modifier.isStatic(field.getModifiers())
								&& !fieldCache.containsKey(field.getType())) {
							innerClasses.add(field.getType());
							fieldCache.put(field.getType(), field);
						}
					}
				}
			}
			
			// add all inner classes also to a list. This way we can
			// reuse the loop below
			Class<?>[] classes = clazz.getDeclaredClasses();
			if (!fieldCache.containsKey(clazz)) {
				fieldCache.put(clazz, null);
			}
			
			if (classes != null) {
				for (int i = 0; i < classes.length; i++) {
					Class<?> c = classes[i];
					if (Modifier.isStatic(c.getModifiers())) {
						findDeclaredField(c, "this$0");
						innerClasses.add(c);
					}
				}
				for (int i = 0; i < classes.length; i++) {
					innerClasses.add(classes[i]);
				}
			}
			
			// now inspect each inner class
			for (Class<?> c : innerClasses) {
				f = findCachedField(c, null, name);
				if (f != null && holderClass == null) {
					holderClass = c;
					break;
				}
			}
			return null;
		}
	}

	/**
	 * Looks only at the class's own declared fields. Returns null on no match or on failure.
	 */
	private Field findDeclaredField(Class<?> clazz, String fieldName) {
		Field result = null;
		try {
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {
				for (Field field : fields) {
					if (field.getName().equals(fieldName)) {
						result = field;
						break;
					}
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
