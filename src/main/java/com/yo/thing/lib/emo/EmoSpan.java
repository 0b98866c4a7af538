/*
 * An image span that draws an emoticon resource as a square 16 dp on each side, using the screen
 * density read once in the constructor.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmoSpan extends ImageSpan {

    private Context mContext = null;
    private final float density;

    public EmoSpan(Context context, int resourceId) {
        super(context, resourceId);
        mContext = context;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public Drawable getDrawable() {
        Drawable d = super.getDrawable();
        // For example, a density of 2 gives 32 by 32 pixels.
        int size = (int) (16 * density);
        d.setBounds(0, 0, size, size);
        return d;
    }
}
