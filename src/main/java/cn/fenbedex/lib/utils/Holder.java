/*
 * A mutable box whose value can be changed from inside anonymous classes.
 */
package cn.fenbedex.lib.utils;

public class Holder<T> {
    public T value;
}
