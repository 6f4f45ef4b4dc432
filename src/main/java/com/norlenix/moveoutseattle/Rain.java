/*
 * A FrameLayout that animates five raindrop images falling at random horizontal positions. init
 * builds the drops, giving each a fall time from 800 to 1000 ms and a listener that moves the drop
 * to a new random x on every repeat. startRain places and adds the drops, and stopRain cancels and
 * resets their animations. startRain needs a measured width, since a width of 0 makes
 * Random.nextInt throw, and it should run only once, because the same views are added again on
 * each call.
 */
package com.norlenix.moveoutseattle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Rain extends FrameLayout
{

    private int raindropCount;
    private List<ImageView> raindropList;

    private int minimumFallDuration;
    private int maximumFallDuration;



    public Rain(Context context)
    {
        super(context);
        init();
    }

    public Rain(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public Rain(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {

        /** Initialize variables */
        raindropCount = 5;
        raindropList = new ArrayList<ImageView>();

        minimumFallDuration = 800;
        maximumFallDuration = 1000;



        for (int i = 0; i < raindropCount; i++)
        {
            final ImageView raindrop = new ImageView(getContext());
            raindrop.setImageResource(R.drawable.raindrop);
            // Each drop is 50 by 50 pixels.
            raindrop.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

            /**  Use randint to get different duration every time */
            Random rn = new Random();
            // nextInt(1000 - 800 + 1) gives 0 to 200, so adding 800 yields 800 to 1000 ms.
            int durationOffset = rn.nextInt(maximumFallDuration - minimumFallDuration + 1) + minimumFallDuration;
            Animation raindropAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.raindrop_animation);
            raindropAnimation.setDuration(durationOffset);

            raindropAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                    Random rn = new Random();
                    // Each repeat moves the drop to a new x between 0 and one less than the layout
                    // width.
                    raindrop.setX(rn.nextInt(getWidth()));

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            // setAnimation only attaches the animation; it begins when the drop is first drawn
            // after startRain adds it.
            raindrop.setAnimation(raindropAnimation);
            raindropList.add(raindrop);

        }



    }

    public void startRain()
    {
        Random rn = new Random();
        for(int i = 0; i < raindropList.size(); i++)
        {
            // x ranges from 0 to one less than the layout width, so it needs a width of at least
            // 1.
            int xoffset = rn.nextInt(getWidth() );

            ImageView raindrop = raindropList.get(i);
            raindrop.setX(xoffset);


            addView(raindrop);
        }
    }
    public void stopRain()
    {
        for(int i = 0; i < raindropList.size(); i++)
        {
            // Cancel then reset returns each animation to its start; the drops stay attached as
            // children.
            raindropList.get(i).getAnimation().cancel();
            raindropList.get(i).getAnimation().reset();

        }

    }




}
