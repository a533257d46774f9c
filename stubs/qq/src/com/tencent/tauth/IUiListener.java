/*
 * Stand-in for QQ's open SDK (stubs/qq), which no registry serves: only what the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
