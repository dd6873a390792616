package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Method;

/** A method of a hidden class, filled in by RefClass.load. */
public class RefMethod<T> {
    private final Method method;

    RefMethod(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
