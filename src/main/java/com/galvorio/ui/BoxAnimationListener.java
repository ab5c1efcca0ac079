package com.galvorio.ui;

import android.animation.Animator;

/*
 * Message box grow-in handler; the box needs no step when it ends
 */
class BoxAnimationListener implements Animator.AnimatorListener {
    final MessageBox owner;

    BoxAnimationListener(MessageBox box) {
        this.owner = box;
    }

    @Override
    public void onAnimationCancel(Animator anim) {

    }

    @Override
    public void onAnimationEnd(Animator anim) {

    }

    @Override
    public void onAnimationRepeat(Animator anim) {

    }

    @Override
    public void onAnimationStart(Animator anim) {

    }
}
