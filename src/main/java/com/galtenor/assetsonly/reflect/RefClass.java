package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Loads a hidden class and fills the static RefMethod and RefField fields of its mirror class from their
 * annotations. Returns null when the class is absent.
 */
public class RefClass {
    public static Class load(Class mirror, String targetClass) {
        try {
            Class<?> target = Class.forName(targetClass);
            for (Field field : mirror.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                MethodInfo info = field.getAnnotation(MethodInfo.class);
                FieldName name = field.getAnnotation(FieldName.class);
                if (info != null) {
                    Method method = target.getDeclaredMethod(info.name(), info.params());
                    method.setAccessible(true);
                    field.set(null, new RefMethod<Object>(method));
                } else if (name != null) {
                    Field targetField = target.getDeclaredField(name.value());
                    targetField.setAccessible(true);
                    field.set(null, new RefField<Object>(targetField));
                }
            }
            return target;
        } catch (Exception e) {
            return null;
        }
    }
}
