// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry here serves: the load callback.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
