package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Trigger;

/**
 * Counts ticks for the side to move and fires the animation trigger every 10th tick, so 10 ticks
 * of 0.1 give one notify per 1.0.
 */
public class GameTimer {
    private boolean blackTurn; private long whiteTicks; private long blackTicks;
    private Trigger animation; private OptionSet options = new OptionSet();
    private boolean running = true; private boolean locked = false;

    /**
     * Starts a tick loop that reschedules itself forever.
     */
    public GameTimer() { tick(); }

    private void notifyTick() { if (animation != null) animation.fireOnUiThread(); }

    public OptionSet getOptions() { return options; }

    public void setAnimation(Trigger trigger) { animation = trigger; }

    public void setRunning(boolean running) { this.running = running; }

    public long getBlackTicks() { return blackTicks; }

    public void setBlackTurn(boolean blackTurn) { this.blackTurn = blackTurn; }

    public long getWhiteTicks() { return whiteTicks; }

    public void setLocked(boolean locked) { this.locked = locked; }

    /**
     * While locked, the turn and both counts are kept.
     */
    public void reset() {
        if (!locked) { blackTurn = true; whiteTicks = 0L; blackTicks = 0L; running = false; }
    }
    public void tick() {
        // Tick only when not running; running flag is the pause flag
        if (!running) {
            if (blackTurn) { blackTicks++; if ((blackTicks % 10L) == 0L) notifyTick(); }
            else { whiteTicks++; if ((whiteTicks % 10L) == 0L) notifyTick(); }
        }
        // Reschedules even while paused, so counting resumes when running turns false.
        Trigger trigger = new Trigger(); trigger.setArgument(this);
        trigger.setAction(new ActionWrapper(new TickTask(this))); trigger.fireAfter(0.1f);
    }
}
