package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Trigger;

/**
 * Counts ticks for the side to move and fires the tickListener trigger every 10th tick, so 10 ticks
 * of 0.1 give one notify per 1.0.
 */
public class GameTimer {
    private boolean whiteTurn; private long blackTicks; private long whiteTicks;
    private Trigger tickListener; private OptionSet options = new OptionSet();
    private boolean paused = true; private boolean locked = false;

    /**
     * Starts a tick loop that reschedules itself forever.
     */
    public GameTimer() { tick(); }

    private void notifyTick() { if (tickListener != null) tickListener.fireOnUiThread(); }

    public OptionSet getOptions() { return options; }

    public void setTickListener(Trigger trigger) { tickListener = trigger; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public long getWhiteTicks() { return whiteTicks; }

    public void setWhiteTurn(boolean whiteTurn) { this.whiteTurn = whiteTurn; }

    public long getBlackTicks() { return blackTicks; }

    public void setLocked(boolean locked) { this.locked = locked; }

    /**
     * While locked, the turn and both counts are kept.
     */
    public void reset() {
        if (!locked) { whiteTurn = true; blackTicks = 0L; whiteTicks = 0L; paused = false; }
    }
    public void tick() {
        // Tick only when not paused
        if (!paused) {
            if (whiteTurn) { whiteTicks++; if ((whiteTicks % 10L) == 0L) notifyTick(); }
            else { blackTicks++; if ((blackTicks % 10L) == 0L) notifyTick(); }
        }
        // Reschedules even while paused, so counting resumes when paused turns false.
        Trigger trigger = new Trigger(); trigger.setArgument(this);
        trigger.setAction(new ActionWrapper(new TickTask(this))); trigger.fireAfter(0.1f);
    }
}
