package obronix.me.beta.gallery.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Associato al layout che contiene le componenti di cui è composta una riga della gridview delle foto
 */
public class CellRealtiveLayout extends RelativeLayout {
    public CellRealtiveLayout(Context context) {
        super(context);
    }

    public CellRealtiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellRealtiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CellRealtiveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Setto l'altezza ottenuta tramite il width
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes each cell square. For example, a 120px
        // wide column gives a 120px tall cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
