package com.gu.option;

/**
 * Stand-in for com.gu:option's function without a result, which the directory chooser calls.
 */
public interface UnitFunction<T> {
    void apply(T value);
}
