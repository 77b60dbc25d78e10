/*
 * Draws its drawable as a circle instead of a rectangle. onDraw turns the current drawable into a
 * Bitmap through toBitmap, wraps it in a clamped BitmapShader, scales the shader to a square the
 * size of the view's shorter side, and fills a circle with it. The shader is rebuilt only when the
 * bitmap instance changes. Drawables that toBitmap cannot convert fall back to ImageView's normal
 * drawing.
 */
package www.wm.com.callphone_virtual.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewPlus extends ImageView {
    private Bitmap lastBitmap;
    private BitmapShader shader;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();



    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * A BitmapDrawable hands back its own bitmap; a ColorDrawable is painted into a fresh
     * ARGB_8888 bitmap the size of its bounds; any other type yields null.
     */
    private Bitmap toBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            Rect rect = drawable.getBounds();
            int widthPixels = rect.right - rect.left;
            int heightPixels = rect.bottom - rect.top;
            int color = colorDrawable.getColor();

            Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int alpha = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            canvas.drawARGB(alpha, r, g, b);
            return bitmap;
        }
        return null;




    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = toBitmap(drawable);

        //如果bitmap不是null
        if (bitmap != null) {
            //选取view的宽和高的最小值
            int min = Math.min(getWidth(), getHeight());
            //新的宽和高都应该是最小值
            float newW = min;
            float newH = min;

            //通过询问lastBitmap判断bitmap是否有更新
            //如果有新图片，则建立新的Shader
            if (shader == null || !bitmap.equals(lastBitmap)) {
                lastBitmap = bitmap;
                shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            //设置新的Shader的局部矩阵
            if (shader != null) {
                //矩阵设置缩放
                matrix.setScale(newW / bitmap.getWidth(), newH / bitmap.getHeight());
                shader.setLocalMatrix(matrix);
            }

            paint.setShader(shader);
            float r = min/2f;
            // The circle sits at the top-left corner: in a 300x500 view it is centred at (150,150)
            // with radius 150, the rest stays blank, and padding is ignored.
            canvas.drawCircle(r, r, r, paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
