/*
 * Receives a single result of the given type.
 */
package cn.fenbedex.lib.utils;

public interface ResultCallback<Result> {

    void onResult(Result result);

}
