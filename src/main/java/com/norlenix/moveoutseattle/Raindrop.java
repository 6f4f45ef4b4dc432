/*
 * Its constructor builds an ImageView of the given size showing the given drawable resource; the
 * class has no fields.
 */
package com.norlenix.moveoutseattle;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Raindrop {

    public Raindrop(Context context, int width, int height, int draw)
    {
        ImageView rain = new ImageView(context);
        rain.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        rain.setImageResource(draw);
    }
}
