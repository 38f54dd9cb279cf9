package com.gu.option;

import java.util.NoSuchElementException;

/**
 * Stand-in for com.gu:option, which the directory chooser calls and no registry serves: a value
 * that may be absent.
 */
public class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> option(T value) {
        return new Option<T>(value);
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<T>(value);
    }

    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none.get()");
        }
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
