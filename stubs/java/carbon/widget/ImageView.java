// Stand-in for the Carbon library (carbon.widget), which no registry serves: an ImageView with
// rounded corners, with only the members the project calls.
package carbon.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips itself, image and background, to a rounded rectangle of the given corner radius.
 */
public class ImageView extends android.widget.ImageView {

    private float cornerRadius;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ImageView.this.cornerRadius);
            }
        });
        setClipToOutline(cornerRadius > 0);
        invalidateOutline();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
