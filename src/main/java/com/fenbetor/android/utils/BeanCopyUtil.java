package com.fenbetor.android.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the fields that two beans share (same name and type), up their class chains.
 */
public class BeanCopyUtil {

	public static void copyProperties(Object source, Object target) {
		for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field from : c.getDeclaredFields()) {
				if (Modifier.isStatic(from.getModifiers())) {
					continue;
				}
				Field to = findField(target.getClass(), from.getName());
				if (to == null || Modifier.isStatic(to.getModifiers()) || Modifier.isFinal(to.getModifiers())
						|| !to.getType().isAssignableFrom(from.getType())) {
					continue;
				}
				try {
					from.setAccessible(true);
					to.setAccessible(true);
					to.set(target, from.get(source));
				} catch (IllegalAccessException e) {
					// left as it was
				}
			}
		}
	}

	private static Field findField(Class<?> type, String name) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
