/*
 * Task that advances the owning SubtitleView's spinner animation by one step.
 */
package com.galvorio.ui;

class AnimateTask extends Task {

    final SubtitleView owner;


    AnimateTask(SubtitleView owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.animate();
    }
}
