package com.galvorio.ui;

import java.util.ArrayList;

public class AnimationFactory {

  public static ArrayList createShakeAnimations(Widget animatedControl) {

    ArrayList result = new ArrayList();

    // Twelve short steps tilting alternately left and right, with a level step in between
    for(int step = 0; step < 12; step++) {

      AnimationSettings setting = new AnimationSettings();

      // Only the first step is marked reversed.
      if(step <= 0) {

        setting.setReversed(true);

      }

      // Even steps alternate between -5 at multiples of four and 5 otherwise, so steps 0, 2, 4 and
      // 6 give -5, 5, -5 and 5.
      if(step % 2 != 0) {

        setting.setRotation(0.0f);

      } else {

        if(step % 4 == 0) {

          setting.setRotation(-5.0f);

        } else {

          setting.setRotation(5.0f);

        }

      }

      setting.setDuration(0.025f);
      result.add(setting);

    }

    // A thirteenth step with duration 0.3 ends the list.
    AnimationSettings setting = new AnimationSettings();
    setting.setDuration(0.3f);
    result.add(setting);

    return result;

  }

}
