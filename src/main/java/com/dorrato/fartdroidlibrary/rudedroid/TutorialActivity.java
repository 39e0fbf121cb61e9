/*
 * Shows the tutorial layout and starts a slide-to-the-right animation on the hand image when the
 * activity is created. The activity finishes when dismissTutorial is called with a view.
 */
package com.dorrato.fartdroidlibrary.rudedroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorrato.fartdroidlibrary.R;

public class TutorialActivity extends FartDroidBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        bindViewsAndControls();
    }

    private void bindViewsAndControls() {

        ImageView hand = (ImageView) findViewById(R.id.hand);

        translateRight(this, hand);


    }

    @Override
    public void dismissTutorial(View view) {
        finish();
    }

  /**
   * The animation is loaded from resources and started on the target, then returned so the caller
   * can observe or cancel it.
   */
  public static Animation translateRight(Activity ctx, View target) {
    Animation animation = AnimationUtils.loadAnimation(ctx,
        R.anim.slide_to_right);
    target.startAnimation(animation);
    return animation;
  }


}
