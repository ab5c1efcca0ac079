package com.galvorio.ui;

import java.util.ArrayList;

//Plays the scheduled animation frames on a widget of a control group
class AnimationCallback extends Task {
    final ControlGroup cg;
    final Widget v;
    AnimationCallback(ControlGroup group, final Widget v) {
        cg = group;
        this.v = v;
    }

    @Override
    public void execute() {
        // Expects payload to be the frame list built in ControlGroup.animateChildren.
        ArrayList frames = (ArrayList) this.payload;
        v.playAnimations(frames);
    }
}
