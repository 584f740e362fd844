/*
 * Reflection helpers that write, clear or reset instance fields by name, including fields reached
 * through a chain of nested objects. Only fields declared on the object's own runtime class are
 * found, not inherited ones. Every failure is printed and swallowed, so callers get no signal that
 * a write did not happen.
 */
package com.leo.platformlib.tools;

import java.lang.reflect.Field;

/**
 * 反射处理工具
 */
public class ReflectUtil {


	/**
	 * 设置对象属性值
	 *@param object 执行对象
	 * @param fieldName 属性名称
	 * @param value 要设置的值 
	 */
	public static void setFieldValue(Object object, String fieldName, Object value){
		// A null object is a no-op; otherwise the field is made accessible before being written.
		if (object != null) {
			try {
				Class<?> objectClass = object.getClass();
				Field variable = objectClass.getDeclaredField(fieldName);
				if (variable != null) {
					variable.setAccessible(true);
					variable.set(object, value);
				} else {
					throw new IllegalAccessException("Can't find the field on the object, filed name " + fieldName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike setFieldValue this has no null check, so a null object throws inside the try and is
	 * only printed.
	 */
	public static void clearField(Object object, String fieldName){
		try {
			Class<?> manifestClass = object.getClass();
			Field variable = manifestClass.getDeclaredField(fieldName);
			if (variable != null) {
				variable.setAccessible(true);
				variable.set(object, null);
			} else {
				throw new IllegalAccessException("Can't find the field on the object, filed name " + fieldName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Follows the chain field by field, reading each field's value and looking up the next name on
	 * that value's runtime class, then sets the last field to null. For names a, b, c it reads
	 * object.a, then its b, and clears c on that. A null link or empty names throws inside the try
	 * and is printed.
	 */
	public static void clearNestedField(Object object, String... fieldNames) {
		try {
			Class<?> objectClass = object.getClass();

			Field field = null;
			for (int i = 0; i < fieldNames.length; i++) {
				field = objectClass.getDeclaredField(fieldNames[i]);
				if (field != null) {
					field.setAccessible(true);
				}
				if (i == fieldNames.length - 1) {
					break;
				}
				object = field.get(object);
				objectClass = object.getClass();
			}
			field.set(object,null);
		} catch (Exception e) {
			// The original exception's message is wrapped in a new exception that is caught at
			// once and printed; nothing reaches the caller.
			try {
				throw new IllegalAccessException("Can't find the field on the object:" + e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Same chain walk as clearNestedField, but the last field is set to false; a last field that
	 * is not boolean fails inside the try and is printed.
	 */
	public static void resetNestedBoolean(Object object, String... fieldNames) {
		try {
			Class<?> objectClass = object.getClass();

			Field field = null;
			for (int i = 0; i < fieldNames.length; i++) {
				field = objectClass.getDeclaredField(fieldNames[i]);
				if (field != null) {
					field.setAccessible(true);
				}
				if (i == fieldNames.length - 1) {
					break;
				}
				object = field.get(object);
				objectClass = object.getClass();
			}
			field.setBoolean(object,false);
		} catch (Exception e) {
			try {
				throw new IllegalAccessException("Can't find the field on the object:" + e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
