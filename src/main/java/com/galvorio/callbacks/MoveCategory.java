/*
 * Lists the categories of move: fast, not fast, draw, lose, and none.
 */
package com.galvorio.callbacks;

public enum MoveCategory {
   FAST,
   NOT_FAST,
   DRAW,
   LOSE,
   NONE
}
