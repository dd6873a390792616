package com.galtenor.assetsonly.reflect;

import java.lang.reflect.Field;

/** A field of a hidden class, filled in by RefClass.load. */
public class RefField<T> {
    final Field field;

    RefField(Field field) {
        this.field = field;
    }
}
