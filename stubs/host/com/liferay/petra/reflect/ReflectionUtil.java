package com.liferay.petra.reflect;

import java.lang.reflect.Field;

/**
 * Host stand-in for petra-reflect's ReflectionUtil, which cannot initialise on JDK 17: only the
 * members that the portal kernel calls on the host's paths.
 */
public class ReflectionUtil {

	public static Field getDeclaredField(Class<?> clazz, String name) throws Exception {
		Field field = clazz.getDeclaredField(name);

		try {
			field.setAccessible(true);
		}
		catch (RuntimeException runtimeException) {
			// Closed to reflection on JDK 17; the field is then only read where it is open
		}

		return field;
	}

	public static <T> T throwException(Throwable throwable) {
		return ReflectionUtil.<T, RuntimeException>_throwException(throwable);
	}

	@SuppressWarnings("unchecked")
	private static <T, E extends Throwable> T _throwException(Throwable throwable) throws E {
		throw (E)throwable;
	}

}
