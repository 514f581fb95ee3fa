// Stand-in for Code Scanner (com.budiyev.android.codescanner), which no registry here serves: gets the
// errors of the scanner.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Throwable thrown);
}
