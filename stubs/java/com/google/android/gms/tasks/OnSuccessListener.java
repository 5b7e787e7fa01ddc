/* Stand-in for Play services Tasks (com.google.android.gms.tasks), which Maven Central does not serve. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
