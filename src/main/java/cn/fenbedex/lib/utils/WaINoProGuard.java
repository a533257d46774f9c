/*
 * Empty marker interface; implementing classes gain no members from it.
 */
package cn.fenbedex.lib.utils;

public interface WaINoProGuard {
}
