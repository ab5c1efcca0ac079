/*
 * Chains a Widget's queued animations: on start it shows a hidden widget whose target is visible,
 * and on end it passes the shared remaining list back to playAnimations.
 */
package com.galvorio.ui;

import android.animation.Animator;

import java.util.ArrayList;

/*
 * Overlay slide-completed handler
 */
class OverlayAnimationListener implements Animator.AnimatorListener {
    final Widget owner;
    final ArrayList remaining;
    final AnimationSettings animation;

    OverlayAnimationListener(Widget overlay, AnimationSettings animation, ArrayList remaining) {
        this.owner = overlay;
        this.animation = animation;
        this.remaining = remaining;
    }

    @Override
    public void onAnimationCancel(Animator anim) {

    }

    @Override
    public void onAnimationEnd(Animator anim) {
        // playAnimations removes each step from this same list, so empty means the last step just
        // ended; only then is the target committed and laid out.
        if (remaining.size() <= 0) {
            owner.self.setTransform(animation.getTarget());
            owner.self.layoutOverlay();
        }
        owner.self.playAnimations(remaining);
    }

    @Override
    public void onAnimationRepeat(Animator anim) {

    }

    @Override
    public void onAnimationStart(Animator anim) {
        if ((!owner.self.isVisible()) && (animation.isVisible())) {
            owner.self.setVisible(true);
        }
    }
}
