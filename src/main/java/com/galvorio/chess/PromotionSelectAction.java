/*
 * Task whose execution passes its payload, cast to String, to the owning screen's onPieceSelected
 * handler.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class PromotionSelectAction extends Task{
	PromotionScreen owner;
	PromotionSelectAction(PromotionScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onPieceSelected((String)payload);
	}
}
