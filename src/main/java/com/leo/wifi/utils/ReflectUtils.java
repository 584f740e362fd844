/*
 * Reads and replaces object fields by name through reflection, including private fields declared
 * on a superclass. The static helpers bind a FieldAccessor to the holder, which looks the field up
 * once by climbing the class chain and then gets or sets it on that target. Lookup and access
 * failures go to ExceptionUtils.logException and turn into a null result instead of an exception.
 */
package com.leo.wifi.utils;

import java.lang.reflect.Field;

/**
 * Reflection Class
 */
public class ReflectUtils {

    /**
     * 获取属性
     *
     * @param holder :持有者
     * @param field_name ：属性名称
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T getField(Object holder, String field_name) {
        // withTarget runs outside the try, so a null holder throws IllegalArgumentException to the
        // caller instead of being logged.
        FieldAccessor fa = new FieldAccessor(field_name).withTarget(holder);
        T value = null;
        try {
            value = (T) fa.getValue();
        } catch (NoSuchFieldException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
        }
        return value;
    }

    /**
     * 设置属性
     *
     * @param holder
     * @param field_name
     * @param newValue
     * @return Original field value
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T getAndSetField(Object holder, String field_name, T newValue) {
        // The old value is read before the write. If setValue then throws (for example a value of
        // the wrong type), the failure is logged and the old value is still returned, while the
        // field keeps that old value.
        FieldAccessor fa = new FieldAccessor(field_name).withTarget(holder);
        T value = null;
        try {
            value = (T) fa.getValue();
            fa.setValue(newValue);
        } catch (NoSuchFieldException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
        }
        return value;
    }

    /**
     * Accessor for a field. Intended for use with objects.
     *
     * @param <T> The type of the field value.
     */
    public static class FieldAccessor<T> {

        /**
         * The lookup runs at most once per accessor. A failed lookup is not retried, so every
         * later getValue or setValue throws NoSuchFieldException.
         */
        private boolean resolved;
        private Field field;
        private Object target = null;
        /**
         * Starts from the target's class and is moved to the superclass in the finally block, even
         * after a match. It is scratch state for the lookup only.
         */
        private Class<?> clazz;
        private String fieldName;

        public FieldAccessor(String fieldName) {
            this.fieldName = fieldName;
        }

        public FieldAccessor<T> withTarget(Object obj) {
            if (obj == null) {
                throw new IllegalArgumentException("obj cannot be null");
            }
            target = obj;
            return this;
        }

        private void resolveField() {
            if (!resolved) {
                resolved = true;
                if (target != null) {
                    clazz = target.getClass();
                }

                // getDeclaredField sees only fields declared on that exact class, so the loop
                // climbs toward Object. The first match wins, so a subclass field hides a
                // same-named superclass field. Without a target, clazz stays null and no field is
                // found.
                while (clazz != null) {
                    try {
                        Field field = clazz.getDeclaredField(fieldName);
                        // Allows private and protected fields to be read and written.
                        field.setAccessible(true);

                        this.field = field;
                        return;
                    } catch (Exception e) {
                        //ignore.
                    } finally {
                        clazz = clazz.getSuperclass();
                    }
                }
            }
        }

        /**
         * 获取属性值
         *
         * @return
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        @SuppressWarnings("unchecked")
        public T getValue() throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            resolveField();
            if (field == null) {// Field does not exist
                throw new NoSuchFieldException();
            }

            try {
                // Field.get boxes primitive values, so an int field comes back as an Integer.
                return (T) field.get(target);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("unable to cast object");
            }
        }

        /**
         * 设置属性
         *
         * @param value
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public void setValue(T value) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            resolveField();

            if (field == null) {
                throw new NoSuchFieldException();
            }

            // Field.set unboxes for primitive fields. It throws IllegalArgumentException when the
            // value does not fit the field's type.
            field.set(target, value);
        }
    }//:FieldAccessor class

}//:ReflectUtils
