// Stand-in for Code Scanner (com.budiyev.android.codescanner), which no registry here serves: gets each
// decoded code.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
