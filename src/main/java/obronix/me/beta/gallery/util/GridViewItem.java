package obronix.me.beta.gallery.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Classe associata alla View che contiene la foto della cella della gridView delle photo
 */
public class GridViewItem extends AppCompatImageView {
    public GridViewItem(Context context) {
        super(context);
    }

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setto l'altezza ottenuta tramite il width
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec keeps the image square, with its height taken
        // from its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
