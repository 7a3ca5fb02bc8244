/*
 * Outcome hooks that UploadEngine reports to after each upload attempt.
 */
package com.evsania.statissdk.upload;

public interface UploadCallback {
    void onUploadSuccess();

    void onUploadFailure();
}
