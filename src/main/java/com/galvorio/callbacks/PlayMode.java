package com.galvorio.callbacks;

//TRAINING: point out unless move is the best and allow to take back
//COACH: Point out any move that is not the best
//STANDARD: Normal game. No aides
public enum PlayMode {TRAINING, COACH, STANDARD}
