// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): a plain ImageView that
// layouts can name; the GIF itself is a GifDrawable stand-in set as its background.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
