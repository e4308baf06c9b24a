/*
 * Text view that, after applying a text appearance, also applies the line height that appearance
 * defines, when the theme's textAppearanceLineHeightEnabled flag is true or absent.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;

import com.obsator.incaseof.R;

public final class AppTextView
extends AppCompatTextView {

    /**
     * Returns the first non-negative pixel size among the given attribute indices, or -1 if none
     * has one; a value that points at a theme attribute is resolved through the context's theme.
     * For example, if android:lineHeight is unset its lookup gives -1, and the app lineHeight
     * index is tried next.
     */
    public static int resolveDimension(Context context, TypedArray array, int... indices) {
        int size = -1;
        for (int i = 0; i < indices.length && size < 0; i++) {
            int index = indices[i];
            TypedValue value = new TypedValue();
            if (array.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray themed = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                size = themed.getDimensionPixelSize(0, -1);
                themed.recycle();
            } else {
                size = array.getDimensionPixelSize(index, -1);
            }
        }
        return size;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray appearance = context.getTheme().obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
            int lineHeight = AppTextView.resolveDimension(this.getContext(), appearance,
                    R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
            appearance.recycle();
            // A value of -1 means neither attribute was set, so the current line height stays
            // unchanged.
            if (lineHeight >= 0) {
                this.setLineHeight(lineHeight);
            }
        }
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
