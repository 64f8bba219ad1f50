// Plain stand-in for an obfuscated Picasso transformation: it dims the image for use as a background.
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

public class a_2 implements Transformation {

    public a_2(Context context) {
    }

    /**
     * Returns a copy of the image under a 50% black layer and recycles the source.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawColor(Color.argb(128, 0, 0, 0));
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "a_2-dim";
    }
}
