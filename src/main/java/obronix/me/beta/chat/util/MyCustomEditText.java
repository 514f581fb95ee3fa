/*
 * Edit text that passes each key event reaching it before the input method to an optional
 * listener, then lets normal key handling go on.
 */
package obronix.me.beta.chat.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/*
 *
 * Have access to keyboard events of onscreen keyboard
 *
 */

public class MyCustomEditText extends AppCompatEditText {

  private KeyImeChange keyImeChangeListener;

  public interface KeyImeChange {
    public void onKeyIme(int keyCode, KeyEvent event);
  }

  public MyCustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setKeyImeChangeListener(KeyImeChange listener) {
    keyImeChangeListener = listener;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The listener is null until setKeyImeChangeListener is called; until then events are simply
    // not forwarded.
    if (keyImeChangeListener != null) {
      keyImeChangeListener.onKeyIme(keyCode, event);
    }
    // Returning false leaves the event unhandled, so the input method and view still process it.
    return false;
  }
}
