/*
 * Shows a fixed web page in a full-screen WebView with JavaScript enabled, and closes itself when
 * the back area is tapped.
 */
package obronix.me.beta.profile.utils;

import obronix.me.beta.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView myWebView = (WebView) findViewById(R.id.webview);
        // Scripts on the loaded page run only because JavaScript is switched on here; WebView has
        // it off by default.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://www.homepage.example");

        final Activity activity = this;
        
        // Tapping this layout finishes the activity directly rather than going through back
        // navigation.
        RelativeLayout yourRelativeLayout = (RelativeLayout) findViewById(R.id.backIcon);
        yourRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
