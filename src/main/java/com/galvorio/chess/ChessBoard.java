/*
 * Runs a chess board page: it builds a grid of piece slots, draws tiles, coordinate and player
 * labels, clocks, hint circles and piece sprites into one panel, and moves pieces on taps or
 * drags. onBuild creates the game state and the controls, and each control's listener task
 * rebuilds that control when it is refreshed. Several lookups depend on the order of children in
 * the board panel (squares, hints, labels, black sprites, white sprites) and in the selection
 * layer (overlay tile, cancel circle, move hints). A move passes through movePieceTo and
 * animatePieceToSquare. When the animation finishes, onPieceAnimationDone applies any pending turn
 * switch, which recomputes attacked squares and the game status. The fields game, squares,
 * selectedTouch, legalMoves, turnPending, inputEnabled and dragging are shared across all of these
 * steps.
 */
package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AnimationSettings;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Widget;
import com.galvorio.ui.CircleView;
import com.galvorio.ui.ColorValue;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.ControlType;
import com.galvorio.ui.Geometry;
import com.galvorio.ui.Heading;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Point2;
import com.galvorio.ui.ShapeStyle;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.Theme;
import com.galvorio.ui.TouchState;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChessBoard extends Page{
	/**
	 * Empty hook that onBuild calls after the game state exists and before any control is created.
	 */
	protected void init() {}
	@Override
	protected void onBuild() {
		// The steps run in a fixed order: options and the marker label must exist before sizes are
		// measured, and createBoard must run before updateZoom, which reads boardPanel.
		options = ChessRules.getContext().getOptions();
		createMarkerLabel();
		whiteAtBottom = true;
		dragging=false;
		inputEnabled=false;
		turnPending=false;
		game=new GameState();
		// Each timer tick runs PlaceClocksTask.
		game.setTimerListener(createAction(new ActionWrapper(new PlaceClocksTask(this))));
		init();
		createBoard();
		onReady();
		updateZoom();
	}
	protected void onReady() {}
	/**
	 * Takes the board height that fits the current square size as a percentage of the screen
	 * height. For example, an 800 high board on a 1600 high screen gives 50.
	 */
	private void updateZoom() {
		float zoom=computeBoardHeight(getSquareSize().height)/AppHelper.getScreenSize().height*100f;
		boardPanel.setFixedSize(zoom);
	}
	/**
	 * Rebuilds the position from positionText, or from the default reset when it is null, and
	 * fills the slots before the turn logic runs.
	 */
	public void loadStartPosition() {
		game.setEnPassantSquare(null);
		clearSquares();
		if(positionText!=null)ChessRules.loadFen(game, positionText);
		else game.resetState();
		showPieces(game.getBlackBag());
		showPieces(game.getWhiteBag());
		boardPanel.refreshIfReady();
		// Pre-flips the side to move, because switchTurn flips it back. The net side stays as
		// loaded, and attacks and status are recomputed for it.
		game.setWhiteToMove(!game.isWhiteToMove());
		// Fresh attack lists. switchTurn fills only the opponent's list, and the other list stays
		// empty until a later switch.
		whiteAttacks=new ArrayList();
		blackAttacks=new ArrayList();
		switchTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.syncTimerTurn();
	}
	public void onPositionChanged() {}
	/**
	 * Removes piece references from every slot. showPieces expects empty slots before it registers
	 * pieces again.
	 */
	private void clearSquares() {
		for(int row=0;row<squares.size();row++){
			ArrayList rowSlots=(ArrayList)squares.get(row);
			for(int col=0;col<rowSlots.size();col++){
				((PieceSlot)rowSlots.get(col)).clearPiece();
			}
		}
	}
	/**
	 * Adds one tile sprite per slot, in row-major order, as the first children of boardPanel, and
	 * binds it to the slot. The colour toggles per column and once more at the end of each row.
	 * With 8 columns the per-column toggles cancel out, so row 0 starts with the tile image and
	 * row 1 with the yellow one.
	 */
	private void placeSquares() {
		Size squareSize=getSquareSize();
		boolean placeWhite=true;
		for(int row=0; row<squares.size();row++){
			ArrayList rowSlots=(ArrayList)squares.get(row);
			for(int col=0;col<rowSlots.size();col++){
				PieceSlot slot=(PieceSlot)rowSlots.get(col);
				Sprite tileView;
				if(placeWhite)tileView=boardPanel.addToggleOnly(options.getTileImage());
				else tileView=boardPanel.addToggleOnly(options.getYellowTileImage());
				tileView.setSize(squareSize);
				tileView.setPosition(squarePosition(col,row));
				slot.setView(tileView);
				if(placeWhite)placeWhite=false;
				else placeWhite=true;
			}
			if(placeWhite)placeWhite=false;
			else placeWhite=true;
		}
	}
	/**
	 * Snaps every sprite to its piece's square without animation.
	 */
	private void updateAllPieces(){
		updatePieceSprites(game.getBlackBag());
		updatePieceSprites(game.getWhiteBag());
	}
	private void refreshAllPieces(){
		refreshPieces(game.getBlackBag().getPieces());
		refreshPieces(game.getWhiteBag().getPieces());
	}
	/**
	 * squares is a list of rows of PieceSlot indexed as [row][col], filled to
	 * ChessRules.getBoardSize() in both directions.
	 */
	private void createBoard() {
		squares = new ArrayList();
		for (int row = 0; row < ChessRules.getBoardSize(); ++row) {
			ArrayList rowSlots = new ArrayList();
			for (int col = 0; col < ChessRules.getBoardSize(); ++col) {
				rowSlots.add(new PieceSlot());
			}
			squares.add(rowSlots);
		}
		// Selection layer. HighlightSelectionTask rebuilds it whenever it is refreshed.
		pieceLayer = addControl(ControlType.DUMMY);
		pieceLayer.setListener(createAction(new ActionWrapper(new HighlightSelectionTask(this))));
		addControl(ControlType.DUMMY,"CHECKMATE_CONTAINER").setListener(createAction(new ActionWrapper(new DrawCheckmateLinesTask(this))));
		// Main board panel, left unplaced so updateZoom can size it.
		boardPanel = addDefaultControl();
		boardPanel.setPlacement(Placement.PLACEMENT_NONE);
		boardPanel.setListener(createAction(new ActionWrapper(new RedrawTask(this))));
		// Floating square-name label shown while dragging when pan coordinates are enabled.
		hintLabel=addControl(ControlType.DUMMY).addHeadingOnly("");
		hintLabel.setStyle(getTheme().getStyle("CAPTION"));
		hintLabel.setDefaultColour(ColorValue.white());
		hintLabel.setVisible(false);
	}
	/**
	 * Maps a piece sprite back to its Piece by its position among the boardPanel children, and
	 * returns null when the sprite is not found past the first piece index.
	 */
	private Piece pieceFor(Sprite probe){
		// Piece sprites come after the squares, coordinate labels, clock labels and hint circles
		int firstPieceIdx=ChessRules.getBoardSize()*ChessRules.getBoardSize();
		// One heading per rank plus one per file, added by drawAxes: 8 + 8 = 16 on an 8x8
		// board.
		if(options.isAxes())firstPieceIdx+=ChessRules.getBoardSize()*2;
		// placePlayerLabels adds four headings when colour labels are on: the White and Black
		// labels and the two clock headings.
		if(options.isColourLabels())firstPieceIdx+=4;
		// One circle per hint square, added by drawHints.
		if(highlightSquares!=null)firstPieceIdx+=highlightSquares.size();
		ArrayList pieceViews=boardPanel.getChildren();
		for(int pieceIdx=firstPieceIdx;pieceIdx<pieceViews.size();pieceIdx++){
			if(probe==pieceViews.get(pieceIdx)){
				int blackCount=game.getBlackBag().getPieces().size();
				// Piece sprites are created black bag then white bag (see redraw), so the offset
				// past firstPieceIdx splits across the two bags. With 16 pieces in the black bag,
				// offset 20 maps to white-bag index 4.
				if(blackCount>pieceIdx-firstPieceIdx){
					return(Piece)game.getBlackBag().getPieces().get(pieceIdx-firstPieceIdx);
				}else{
					return(Piece)game.getWhiteBag().getPieces().get(pieceIdx-firstPieceIdx-blackCount);
				}
			}
		}
		return null;
	}
	/**
	 * Rebuilds the selection overlay for the touched piece. It adds, in order: a half-alpha copy
	 * of the piece, a full-board circle, and one blue tile per legal move. Because of this order,
	 * a hint's child index minus pieceIndexOffset() is its index in legalMoves.
	 */
	public void highlightSelection(){
		if(selectedTouch!=null){
			Sprite selectView=(Sprite)selectedTouch.getTouchedView();
			Piece selected=pieceFor(selectView);
			// The selection overlay is built only for a piece whose case matches isWhiteToMove().
			if(game.isWhiteToMove()==selected.isUppercase()){
				Sprite selectTile=pieceLayer.addToggleOnly(ChessRules.getPieceImageName(selected));
				selectTile.setPosition(selectView.getPosition());
				selectTile.setSize(selectView.getSize());
				selectTile.setAlpha(getSelectionScale());
				boardPanel.addTo(selectTile);
				// While dragging, the real sprite is raised above the overlay copy so it stays
				// visible under the finger.
				if(dragging)selected.getView().bringToFront();
				CircleView highlight=pieceLayer.addCircle();
				highlight.setSize(getBoardSize());
				highlight.setPosition(getBoardCenter());
				// Only in tap mode does a click anywhere on the board cancel the selection.
				if(!dragging)highlight.addClickAction(createAction(new ActionWrapper(new CancelSelectionTask(this))));
				boardPanel.addTo(highlight);
				// The side's own on-board pieces are raised above the full-board circle, so they
				// stay on top of it.
				if(!dragging){
					ArrayList ownPieces=game.getCurrentBag().getPieces();
					for(int ownIdx=0;ownIdx<ownPieces.size();ownIdx++){
						Piece ownPiece=(Piece)ownPieces.get(ownIdx);
						if(!ownPiece.isOffBoard())ownPiece.getView().bringToFront();
					}
				}
				legalMoves=ChessRules.legalMoves(selected,squares,game.getCurrentBag(),game.getEnPassantSquare());
				// filterMoves returns the list unchanged here and is an override point. The hint
				// tiles below follow its order exactly.
				legalMoves=filterMoves(legalMoves,selected);
				for(int target=0;target<legalMoves.size();target++){
					Position squareHint=(Position)legalMoves.get(target);
					Sprite squareView=ChessRules.getTileAt(squareHint,squares).getView();
					Sprite tileHint=pieceLayer.addToggleOnly("blue_tile.png");
					tileHint.setSize(squareView.getSize());
					tileHint.setPosition(squareView.getPosition());
					tileHint.setAlpha(0.75f);
					if(!dragging){
						// Each hint's trigger carries its target square as its result for
						// MoveToSquareTask.
						Trigger squareTrigger=createAction(new ActionWrapper(new MoveToSquareTask(this)));
						squareTrigger.setResult(squareHint);
						tileHint.addClickAction(squareTrigger);
					}
					boardPanel.addTo(tileHint);
				}
			}
		}
	}
	public GameStatus getGameResult(){
		return game.getPhase();
	}
	/**
	 * True for a lone king, or for two active pieces where the non-king one is a bishop or knight.
	 * With [KING, KNIGHT], the king at index 0 is skipped and index 1 gives true. [KING, ROOK]
	 * gives false. Three or more active pieces give false.
	 */
	private boolean hasLittleMaterial(Board pieces){
		ArrayList cur=pieces.getActivePieces();
		if(cur.size()<=2){
			if(cur.size()<=1)return true;
			Piece first=(Piece)cur.get(0);
			if(first.getPieceType()==PieceType.KING)first=(Piece)cur.get(1);
			if(first.getPieceType()==PieceType.BISHOP||first.getPieceType()==PieceType.KNIGHT)return true;
		}
		return false;
	}
	private boolean isInsufficientMaterial(){
		return hasLittleMaterial(game.getWhiteBag())&&hasLittleMaterial(game.getBlackBag());
	}
	/**
	 * True as soon as any on-board piece of the side to move has at least one legal move.
	 */
	private boolean hasLegalMove(){
		Board cur=game.getCurrentBag();
		ArrayList pList=cur.getPieces();
		for(int i=0;i<pList.size();i++){
			Piece p=(Piece)pList.get(i);
			// isOffBoard() true marks a piece that is not on the board. Such pieces get no slot in
			// showPieces, and their sprite is hidden in createPieceSprites.
			if(p.isOffBoard())continue;
			if(ChessRules.legalMoves(p,squares,cur,game.getEnPassantSquare()).size()>0)return true;
		}
		return false;
	}
	/**
	 * Attacks by the side not to move. switchTurn keeps this list current.
	 */
	private ArrayList opponentAttacks(){
		return game.isWhiteToMove() ? blackAttacks : whiteAttacks;
	}
	private boolean isKingInCheck(){
		return isAttackedByOpponent(game.getCurrentBag().getKing().copyPosition());
	}
	private boolean isAttackedByOpponent(Position square){
		return ChessRules.containsSquare(square,opponentAttacks());
	}
	/**
	 * Precedence is checkmate, stalemate, insufficient material, threefold repetition, check, then
	 * none.
	 */
	private void updateGameStatus() {
		boolean legal=hasLegalMove();
		boolean check=isKingInCheck();
		if(check&&!legal){
			game.setPhase(GameStatus.CHECKMATE);
		}else if(!check&&!legal){
			game.setPhase(GameStatus.STALEMATE);
		}else if(isInsufficientMaterial()){
			game.setPhase(GameStatus.TIE);
		}else{
			int repeatCur=0;
			ArrayList hist=game.getHistory();
			int numMoves=hist.size();
			// Counts history entries equal to the latest FEN, including the latest itself. If
			// entries 0 and 2 of a 5-entry history match entry 4, the count is 3 and the result is
			// THREEFOLD. With fewer than 3 entries the count stays 0.
			if(numMoves>=3){
				String latest=(String)hist.get(numMoves-1);
				for(int oldMoveIdx=0;oldMoveIdx<numMoves;oldMoveIdx++){
					if(latest.equals(hist.get(oldMoveIdx)))repeatCur++;
				}
			}
			if(repeatCur>=3)game.setPhase(GameStatus.THREEFOLD);
			else if(check&&legal)game.setPhase(GameStatus.CHECK);
			else game.setPhase(GameStatus.NONE);
		}
	}
	/**
	 * One bordered circle per hint square, with a border width of 6 times the screen width ratio.
	 * Their count shifts the first piece index in pieceFor.
	 */
	private void drawHints () {
		if(highlightSquares!=null){
			for(int hintIdx=0;hintIdx<highlightSquares.size();hintIdx++){
				Position square=(Position)highlightSquares.get(hintIdx);
				CircleView noteView=boardPanel.addCircle();
				noteView.setSize(getSquareSize());
				noteView.setPosition(squareToPoint(square));
				noteView.setBorder(6 * AppHelper.getWidthRatio(),getOptions().getHighlightColor());
			}
		}
	}
	/**
	 * Registers each on-board piece in the slot at its position. Off-board pieces get no slot.
	 */
	private void showPieces(Board pieces){
		ArrayList pieceList=pieces.getPieces();
		for(int candIdx=0;candIdx<pieceList.size();candIdx++){
			Piece candidate=(Piece)pieceList.get(candIdx);
			if(!candidate.isOffBoard())ChessRules.getTileAt(candidate.copyPosition(),squares).setPiece(candidate);
		}
	}
	/**
	 * Every piece in the bag gets a sprite, hidden when off board, so a sprite's offset matches
	 * its bag index in pieceFor. Sprites are one theme unit smaller than a square in each
	 * dimension.
	 */
	private void createPieceSprites(Board bag){
		Size pieceSize=getSquareSize();
		pieceSize.width-=Theme.getUnit();
		pieceSize.height-=Theme.getUnit();
		ArrayList pieceList=bag.getPieces();
		for(int pieceIdx=0;pieceIdx<pieceList.size();pieceIdx++){
			Piece piece=(Piece)pieceList.get(pieceIdx);
			Sprite pieceView=boardPanel.addToggleOnly(ChessRules.getPieceImageName(piece));
			// Drag and release actions are added for DRAG or BOTH, and press actions for TAP or
			// BOTH.
			if(options.getInputMode()==InputMode.BOTH||options.getInputMode()==InputMode.DRAG){
				pieceView.addDragAction(createAction(new ActionWrapper(new DragMoveTask(this))));
				pieceView.addReleaseAction(createAction(new ActionWrapper(new DragEndTask(this))));
			}
			if(options.getInputMode()==InputMode.BOTH||options.getInputMode()==InputMode.TAP){
				pieceView.addPressAction(createAction(new ActionWrapper(new PieceTapTask(this))));
			}
			pieceView.setPosition(squareToPoint(piece.copyPosition()));
			pieceView.setSize(pieceSize);
			pieceView.setVisible(!piece.isOffBoard());
			piece.setView(pieceView);
		}
	}
	/**
	 * Swaps in the chosen piece and switches turn immediately, without going through turnPending.
	 */
	public void promotePiece(Piece piece, Piece replacement){
		ChessRules.promote(piece,replacement,game,squares);
		switchTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.syncTimerTurn();
	}
	/**
	 * For a non-king, reach means a square in legalMovesWithCheck computed against the other bag.
	 * For a king, it means Chebyshev distance at most 1: a king at (4,4) reaches (5,3) because
	 * both differences are 1.
	 */
	private boolean canReach(Piece piece, int col, int row) {
		if(piece.getPieceType()!=PieceType.KING){
			ArrayList moves=ChessRules.legalMovesWithCheck(piece,squares,game.getOtherBag(),game.getEnPassantSquare(),true);
			for(int moveIdx=0;moveIdx<moves.size();moveIdx++){
				Position move=(Position)moves.get(moveIdx);
				if(move.getCol()==col&&move.getRow()==row)return true;
			}
		}else{
			int diffx=piece.copyPosition().getCol()-col;
			int diffy=piece.copyPosition().getRow()-row;
			if(diffx<0)diffx=diffx*-1;
			if(diffy<0)diffy=diffy*-1;
			if(diffx<=1&&diffy<=1)return true;
		}
		return false;
	}
	/**
	 * Manhattan distance. For example, (2,3) to (5,7) is 3 + 4 = 7.
	 */
	private int distanceTo(Piece piece, int col, int row) {
		int total=0;
		if(piece.copyPosition().getCol()>col)total+=piece.copyPosition().getCol()-col;
		else total+=col-piece.copyPosition().getCol();
		if(piece.copyPosition().getRow()>row)total+=piece.copyPosition().getRow()-row;
		else total+=row-piece.copyPosition().getRow();
		return total;
	}
	/**
	 * Among the other side's active pieces that can reach the square, picks the one with the
	 * smallest Manhattan distance. 999 exceeds any board distance, and ties keep the first piece
	 * found.
	 */
	private Piece findNearestAttacker(int col, int row) {
		Piece nearest=null;
		int minDistance=999;
		ArrayList attackers=game.getOtherBag().getActivePieces();
		for(int attackerIdx=0;attackerIdx<attackers.size();attackerIdx++){
			Piece other=(Piece)attackers.get(attackerIdx);
			if(canReach(other,col,row)){
				int distance=distanceTo(other,col,row);
				if(distance<minDistance){
					nearest=other;
					minDistance=distance;
				}
			}
		}
		return nearest;
	}
	public void drawCheckmateLines() {
		// Runs only after at least one move and with the checkmate visual option on, and only for
		// checkmate or stalemate.
		if(game.getMoveCount()>0&&options.isCheckmateVisual()){
			GameStatus phase=getGameResult();
			if(GameStatus.CHECKMATE==phase||GameStatus.STALEMATE==phase){
				ControlGroup checkLayer=(ControlGroup)getContainer("CHECKMATE_CONTAINER");
				Piece checkKing=game.getCurrentBag().getKing();
				int kcol=checkKing.copyPosition().getCol();
				int krow=checkKing.copyPosition().getRow();
				// The king is marked off board for the scan of its surrounding squares and is
				// restored after the loop.
				checkKing.setOffBoard(true);
				ArrayList colours=new ArrayList();
				colours.add(ChessRules.getBlueColor());
				colours.add(ChessRules.getRedColor());
				colours.add(ChessRules.getGreenColor());
				colours.add(ChessRules.getYellowColor());
				HashMap attackerColours=new HashMap();
				ArrayList endCircles=new ArrayList();
				for(int ci=-1;ci<=1;ci++){
					for(int cj=-1;cj<=1;cj++){
						int kx=kcol+ci;
						int ky=krow+cj;
						// Skips neighbours outside the 8x8 grid.
						if(kx<0||kx>=8||ky<0||ky>=8)continue;
						PieceSlot pieceTile=(PieceSlot)((ArrayList)squares.get(ky)).get(kx);
						boolean availableTile=pieceTile.isEmpty();
						Piece tilePiece=pieceTile.getPiece();
						if(availableTile==false&&tilePiece!=null){
							// Squares held by a piece whose case differs from isWhiteToMove(), or by a
							// king, still count as reachable.
							if(tilePiece.isUppercase()!=game.isWhiteToMove()||tilePiece.getPieceType()==PieceType.KING)
								availableTile=true;
						}
						if(availableTile){
							Sprite tileView=pieceTile.getView();
							Piece nearer=findNearestAttacker(kx,ky);
							if(nearer!=null){
								String pieceName=ChessRules.squareName(nearer.copyPosition());
								// Colours are handed out in the order attackers are first seen,
								// keyed by the attacker's square name, so each attacker keeps one
								// colour across all its lines.
								if(attackerColours.get(pieceName)==null)attackerColours.put(pieceName,colours.get(attackerColours.size()));
								Position attackPos=nearer.copyPosition();
								PieceSlot attackerSlot=
										(PieceSlot)((ArrayList)squares.get(attackPos.getRow())).get(attackPos.getCol());
								Sprite attackView=attackerSlot.getView();
								// The connector is a bar as long as the distance between the two
								// tile centres and 6 times the width ratio thick, centred at the
								// midpoint. For example, x 100 and x 300 give a midpoint at 200.
								CircleView connectView=checkLayer.addCircle();
								connectView.setDefaultColour((ColorValue)attackerColours.get(pieceName));
								float lineLen=Geometry.distance(attackView.getPosition(),tileView.getPosition());
								connectView.setSize(new Size(lineLen,6 * AppHelper.getWidthRatio()));
								float midX=attackView.getPosition().x+(tileView.getPosition().x-attackView
										.getPosition().x)/2;
								float midY=attackView.getPosition().y+(tileView.getPosition().y-attackView
										.getPosition().y)/2;
								connectView.setPosition(new Point2(midX,midY));
								// The bar is symmetric, so angles above 180 are folded back. For
								// example, an angle of 300 becomes 210 and then 30.
								float angle=Geometry.angle(attackView.getPosition(),tileView.getPosition())-90;
								if(angle>180)angle-=180;
								connectView.setRotation(angle);
								// A dot as wide as the bar marks the attacker, and a dot a third
								// of a tile marks the target square.
								CircleView startCircle=checkLayer.addCircle();
								ShapeStyle circleStyle=startCircle.addCircle();
								circleStyle.setStrokeWidth(0);
								circleStyle.setFillColour((ColorValue)attackerColours.get(pieceName));
								startCircle.setSize(new Size(connectView.getSize().height,connectView.getSize
										().height));
								startCircle.setPosition(attackView.getPosition());
								CircleView endCircle=checkLayer.addCircle();
								ShapeStyle endCircleStyle=endCircle.addCircle();
								endCircleStyle.setStrokeWidth(0);
								endCircleStyle.setFillColour((ColorValue)attackerColours.get(pieceName));
								endCircle.setSize(new Size(tileView.getSize().width/3,tileView.getSize().height/3));
								endCircle.setPosition(tileView.getPosition());
								endCircles.add(endCircle);
							}
						}
					}
				}
				// End dots are raised only after all bars are drawn, so no later bar covers them.
				for(int circleIdx=0;circleIdx<endCircles.size();circleIdx++)((Widget)endCircles.get(circleIdx)).bringToFront();
				checkKing.setOffBoard(false);
			}
		}
	}
	/**
	 * When game.isFinished() is true, the current pieces are redisplayed as they stand; otherwise
	 * the start position is reloaded.
	 */
	private void refresh(){
		clearSquares();
		if(game.isFinished()){
			showPieces(game.getBlackBag());
			showPieces(game.getWhiteBag());
			boardPanel.refreshIfReady();
			onPositionChanged();
		}else loadStartPosition();
	}
	/**
	 * Clears the pending flag, flips the side to move, recomputes the waiting side's attacked
	 * squares and the status, then calls the position hook.
	 */
	private void switchTurn() {
		turnPending=false;
		game.setWhiteToMove(!game.isWhiteToMove());
		// The flip must come before this recompute, because updateGameStatus reads the list that
		// opponentAttacks selects from the new flag.
		if(game.isWhiteToMove())blackAttacks=ChessRules.attackedSquares(squares,false);
		else whiteAttacks=ChessRules.attackedSquares(squares,true);
		updateGameStatus();
		onPositionChanged();
	}
	/**
	 * Reverts the last move through ChessRules, drops its count and history entry, then snaps all
	 * sprites into place without animation.
	 */
	public void undoMove() {
		ChessRules.undoMove(game,squares);
		game.decrementMoveCount();
		game.undoLastMove();
		updateGameStatus();
		updateAllPieces();
		turnPending=false;
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.syncTimerTurn();
	}
	@Override
	protected void onShow() {
		refresh();
		onUpdate();
		enableInput();
	}
	protected void onUpdate() {}
	private void refreshPieces(ArrayList pieces){
		for(int pieceIdx=0;pieceIdx<pieces.size();pieceIdx++){
			((Piece)pieces.get(pieceIdx)).syncViewVisibility();
		}
	}
	/**
	 * Treats the view position as its centre, with inclusive edges. A view centred at (100,100)
	 * with size 50 accepts x from 75 to 125.
	 */
	private boolean containsPoint(Point2 wherePoint,Widget view){
		Point2 whereView=view.getPosition();
		Size size=view.getSize();
		float xDist=size.width/2f;
		float yDist=size.height/2f;
		return wherePoint.x>=whereView.x-xDist&&
			wherePoint.y>=whereView.y-yDist&&
			wherePoint.x<=whereView.x+xDist&&
			wherePoint.y<=whereView.y+yDist;
	}
	/**
	 * The switch waits until applyPendingTurn, normally after the piece animation ends.
	 */
	public void scheduleTurnSwitch() {
		turnPending=true;
	}
		public void refreshView() {
		boardPanel.refreshIfReady();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		updateZoom();
		show();
	}
	/**
	 * Plays a move given from outside. Nothing happens when the start slot holds no piece.
	 */
	public void playMove(MoveState moveDetails, boolean animate) {
		PieceSlot fromSquare=ChessRules.getTileAt(moveDetails.getStartPosition(),getSquares());
		if(!fromSquare.isEmpty()){
			Piece thisPiece=fromSquare.getPiece();
			movePieceTo(thisPiece,moveDetails.getEndPosition());
			// With animate false the turn switch happens here rather than after the animation
			// completes.
			if(animate)animatePieceToSquare(thisPiece);
			// Promotion switches turn inside promotePiece, so turnPending stays false on that
			// path.
			if(moveDetails.isPromotion())promotePiece(thisPiece,ChessRules.createPiece(
					moveDetails.getPromotionType()));
			else scheduleTurnSwitch();
			if(!animate)applyPendingTurn();
		}
	}
	public void playMove(MoveState moveDetails) {
		playMove(moveDetails,true);
	}
	/**
	 * This order fixes the boardPanel child layout that pieceFor counts on: tiles, hint circles,
	 * labels, black sprites, white sprites.
	 */
	public void redraw() {
		placeSquares();
		drawHints();
		drawLabels();
		createPieceSprites(this.game.getBlackBag());
		createPieceSprites(this.game.getWhiteBag());
	}
	private void applyPendingTurn(){
		if(turnPending)switchTurn();
	}
	private void updatePieceSprites(Board bag){
		ArrayList pieceList=bag.getPieces();
		for(int pieceIdx=0;pieceIdx<pieceList.size();pieceIdx++){
			Piece piece=(Piece)pieceList.get(pieceIdx);
			Position pos=piece.copyPosition();
			piece.getView().setPosition(squarePosition(pos.getCol(),pos.getRow()));
		}
	}
	/**
	 * Children 0 and 1 of the selection layer are the overlay tile and the full-board circle, so
	 * child 2 maps to legalMoves index 0.
	 */
	private int pieceIndexOffset(){
		return 2;
	}
	/**
	 * Parses the chosen type and promotes the piece stored by showPromotion.
	 */
	public void promoteTo(String posString) {
		PieceType pType=ChessRules.parsePieceType(posString);
		promotePiece(promotingPiece,ChessRules.createPiece(pType));
	}
	/**
	 * Sizes squares from the smaller panel side, less one unit of margin on each side.
	 * Width-limited boards subtract the rank label width; height-limited ones subtract the bottom
	 * label height and the top area plus top label height. For example, a panel 900 by 820 with
	 * unit 10 and no labels gives (820 - 20) / 8 = 100.
	 */
	public Size getSquareSize(){
		float innerSize;
		boolean widthLimited=true;
		if(boardPanel.getSize().height<boardPanel.getSize().width){
			innerSize=boardPanel.getSize().height;
			widthLimited=false;
		}else innerSize=boardPanel.getSize().width;
		float availableSize=innerSize-Theme.getUnit()*2;
		Size labelSize=getBottomLabelSize();
		float pieceSize;
		if(widthLimited)pieceSize=(availableSize-labelSize.width)/ChessRules.getBoardSize();
		else pieceSize=(availableSize-labelSize.height-(getTopAreaHeight()+getTopLabelHeight()))/ChessRules
				.getBoardSize();
		return new Size(pieceSize,pieceSize);
	}
	public float getSelectionScale(){
		return 0.5f;
	}
	/**
	 * Checkmate, stalemate, insufficient material and threefold repetition all end the game.
	 */
	public boolean isGameOver() {
		GameStatus phase=getGameResult();
		return(phase==GameStatus.STALEMATE||phase==GameStatus.CHECKMATE)||isDraw();
	}
	public void setWhiteAtBottom(boolean val){
		whiteAtBottom=val;
		boardPanel.refreshIfReady();
	}
	/**
	 * Read by the next loadStartPosition. null selects the default reset.
	 */
	public void setPositionText(String posText) {
		positionText=posText;
	}
	private GameState game;
	private Heading markerLabel;
	/**
	 * Set by onDragMoved and cleared by enableInput. It switches the selection overlay into drag
	 * mode.
	 */
	private boolean dragging;
	/**
	 * False during piece animations until enableInput runs again.
	 */
	private boolean inputEnabled;
	/**
	 * Set when a move waits for its animation before the turn switches.
	 */
	private boolean turnPending;
	private boolean whiteAtBottom;
	private ControlGroup boardPanel;
	private ArrayList squares;
	private String positionText;
	private ControlGroup pieceLayer;
	/**
	 * Touch of the selected piece. A non-null value means the selection layer shows the overlay.
	 */
	private TouchState selectedTouch;
	/**
	 * Last touch point of a drag, used to compute each move delta.
	 */
	private Point2 dragOffset;
	/**
	 * Targets of the selected piece, in the same order as the hint tiles.
	 */
	private ArrayList legalMoves;
	private ArrayList highlightSquares;
	/**
	 * Squares attacked by each side, as recomputed in switchTurn.
	 */
	private ArrayList whiteAttacks;
	private ArrayList blackAttacks;
	private OptionSet options;
	private Heading hintLabel;
	private Piece promotingPiece;
	/**
	 * Depends only on input being enabled and the game not being over. The side-to-move check
	 * happens in highlightSelection and onDragMoved.
	 */
	public boolean canSelect(Piece piece) {
		return inputEnabled&&!isGameOver();
	}
	public void onPieceTapped(TouchState touch) {
		Sprite view=(Sprite)touch.getTouchedView();
		if(canSelect(pieceFor(view))&&!dragging){
			// Tapping the already selected piece again keeps the existing touch.
			if(selectedTouch==null||selectedTouch.getTouchedView()!=view)selectedTouch=touch;
			pieceLayer.refreshIfReady();
		}
	}
	/**
	 * The first drag event for a new touch selects the piece and records its point. Later events
	 * shift the sprite by the change since that point. For example, a sprite at (200,300) with
	 * offset (210,310) and the touch now at (230,305) moves to (220,295).
	 */
	public void onDragMoved(TouchState touch) {
		Sprite handle=(Sprite)touch.getTouchedView();
		Piece piece=pieceFor(handle);
		if(canSelect(piece)){
			dragging=true;
			if(selectedTouch!=null&&selectedTouch==touch){
				if(game.isWhiteToMove()==piece.isUppercase()){
					Point2 newPos=handle.getPosition();
					newPos.x+=touch.getPosition().x-dragOffset.x;
					newPos.y+=touch.getPosition().y-dragOffset.y;
					handle.setPosition(newPos);
					if(options.isPanCoordinate()){
						// Shows the target square's name near the sprite's top-left corner while
						// its centre is over a hint.
						int hint=findSquareIndex(newPos);
						if(hint>=0){
							hintLabel.setVisible(true);
							hintLabel.setText(ChessRules.squareName((Position)legalMoves.get(hint-
									pieceIndexOffset())));
							hintLabel.setPosition(new Point2(newPos.x-(handle
									.getSize().width/2f),newPos.y-(handle.getSize().height/2f)));
						}else{
							hintLabel.setVisible(false);
						}
					}
				}
				// selectedTouch is the current touch here, so the next delta is measured from this
				// point.
				dragOffset=selectedTouch.getPosition();
			}else{
				selectedTouch=touch;
				dragOffset=selectedTouch.getPosition();
				pieceLayer.refreshIfReady();
				selectedTouch.getTouchedView().bringToFront();
			}
		}
	}
	/**
	 * Dropping off every hint makes no move. animatePieceToSquare still runs and slides the piece
	 * back to its tile.
	 */
	public void onDragEnded(TouchState touch){
		if(selectedTouch!=null&&dragging){
			if(touch.getTouchedView()==selectedTouch.getTouchedView()){
				hintLabel.setVisible(false);
				Sprite handle=(Sprite)selectedTouch.getTouchedView();
				Piece piece=pieceFor(handle);
				// The sprite centre is tested against the hint tiles, and the first tile that
				// contains it wins.
				int moveIdx=findSquareIndex(handle.getPosition());
				if(moveIdx>=0){
					movePieceTo(piece,(Position)legalMoves.get(moveIdx-pieceIndexOffset()));
					if(isPromotionMove(piece))showPromotion(piece);
					else scheduleTurnSwitch();
				}
				animatePieceToSquare(piece);
				selectedTouch=null;
				pieceLayer.refreshIfReady();
			}
		}
	}
	/**
	 * Tap-mode move to the square carried by the clicked hint's trigger.
	 */
	public void moveSelectedTo(Position square) {
		if(selectedTouch!=null){
			Piece piece=pieceFor((Sprite)selectedTouch.getTouchedView());
			movePieceTo(piece,square);
			if(isPromotionMove(piece))showPromotion(piece);
			else scheduleTurnSwitch();
			animatePieceToSquare(piece);
			selectedTouch=null;
			pieceLayer.refreshIfReady();
		}
	}
	/**
	 * Called after the move, so it tests the destination: an uppercase pawn on the last row or a
	 * lowercase pawn on row 0.
	 */
	public boolean isPromotionMove(Piece piece){
		if(piece.getPieceType()==PieceType.PAWN){
			Position copy=piece.copyPosition();
			if((!piece.isUppercase()&&copy.getRow()==0)||(piece.isUppercase()
					&&copy.getRow()==ChessRules.getBoardSize()-1))return true;
		}
		return false;
	}
	public void movePieceTo(Piece piece,Position next) {
		ChessRules.makeMove(piece,next,game,squares,
				createAction(new ActionWrapper(new AnimatePieceTask(this))));
		game.incrementMoveCount();
		// The history entry is added after the move so the threefold count includes the new
		// position. Move numbers are stripped so equal positions compare equal.
		game.addHistory(ChessRules.stripMoveNumbers(getFen()));
	}
	/**
	 * Clears the selection and rebuilds the now empty overlay.
	 */
	public void cancelSelection(CircleView v) {
		selectedTouch=null;
		pieceLayer.refreshIfReady();
	}
	/**
	 * enableInput turns input back on before the turn switch that was scheduled while the
	 * piece was animating.
	 */
	public void onPieceAnimationDone(Sprite view) {
		enableInput();
		// Syncs each sprite's visibility with its piece before the turn switches.
		refreshAllPieces();
		applyPendingTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.syncTimerTurn();
	}
		/**
		 * Letters offered on the promotion screen, which are then parsed by promoteTo.
		 */
		public String getPromotionPieces(){
		return "QRBN";
	}
	/**
	 * The turn switches later, in promotePiece, once a choice is made.
	 */
	private void showPromotion(Piece handle) {
		// promoteTo later replaces this piece with the chosen type.
		promotingPiece=handle;
		PromotionScreen promotionPage=new PromotionScreen();
		promotionPage.setChoices(getPromotionPieces());
		promotionPage.setBlack(!handle.isUppercase());
		promotionPage.setCallback(createAction(new ActionWrapper(new PromotionChoiceTask(this))));
		addSubPage(promotionPage);
	}
	/**
	 * Slides the sprite to its slot's tile over 0.3 seconds. The fallback action runs
	 * PieceAnimationDoneTask, which leads to onPieceAnimationDone.
	 */
	public void animatePieceToSquare(Piece piece) {
		// inputEnabled false blocks taps and drags until enableInput runs again.
		inputEnabled=false;
		Sprite pieceView=piece.getView();
		if(pieceView!=null){
			Sprite tile=ChessRules.getTileAt(piece.copyPosition(),squares).getView();
			pieceView.setFallbackAction(createAction(new ActionWrapper(new PieceAnimationDoneTask(this))));
			AnimationSettings settings=new AnimationSettings();
			settings.setPosition(tile.getPosition());
			settings.setDuration(0.3f);
			pieceView.bringToFront();
			pieceView.playAnimation(settings);
		}
	}
	private void enableInput(){
		dragging=false;
		inputEnabled=true;
	}
	/**
	 * Hidden one-character heading whose size is used to measure label space.
	 */
	private void createMarkerLabel(){
			markerLabel=new Heading();
		markerLabel.attachTo(getRootView());
		markerLabel.setText("X");
		markerLabel.setColour(ChessRules.getTextAreaStyle().getColour());
		markerLabel.setVisible(false);
	}
	private void drawLabels(){
		drawAxes();
		placePlayerLabels();
	}
	/**
	 * Rank labels go beside the column shown at the left: column 0 when white is at the bottom,
	 * column 7 otherwise. File labels go under the row shown at the bottom.
	 */
	private void drawAxes(){
				if(options.isAxes()){
			int rowPos=0;
			int xFlip=7;
			Size squareSize=getSquareSize();
			if(whiteAtBottom)xFlip=0;
			for(int rowCount=0;rowCount<ChessRules.getBoardSize();++rowCount){
				Heading coordLabel=boardPanel.addHeadingOnly(ValueUtils.intToString(rowCount+
						1));
				coordLabel.setColour(ChessRules.getTextAreaStyle().getColour());
				Point2 rowDisp=squarePosition(xFlip,rowCount);
				rowDisp.x-=squareSize.width/2;
				rowDisp.x-=Theme.getUnit();
				rowDisp.x-=coordLabel.getSize().width/2;
				coordLabel.setPosition(rowDisp);
				coordLabel.setDefaultColour(ChessRules.getGreyColor());
			}
			if(whiteAtBottom)rowPos=0;
			else rowPos=7;
			ArrayList nameList=ValueUtils.splitChars("abcdefgh");
			for(int nameCount=0;nameCount<ChessRules.getBoardSize();nameCount++){
				Heading nameLabel=boardPanel.addHeadingOnly((String)nameList.get(nameCount));
				nameLabel.setColour(ChessRules.getTextAreaStyle().getColour());
				Point2 nameDisp=squarePosition(nameCount,rowPos);
				nameDisp.y+=squareSize.height/2;
				nameDisp.y+=Theme.getUnit();
				nameDisp.y+=nameLabel.getSize().height/2;
				nameLabel.setPosition(nameDisp);
				nameLabel.setDefaultColour(ChessRules.getGreyColor());
			}
		}
	}
	/**
	 * Marker size plus one unit when colour labels are on, otherwise zero.
	 */
	private Size getTopLabelSize(){
		Size labelSize;
		if(options.isColourLabels()){
			float unit=Theme.getUnit();
			labelSize=markerLabel.getSize();
			labelSize.width+=unit;
			labelSize.height+=unit;
		}else labelSize=new Size(0,0);
		return labelSize;
	}
	/**
	 * Same measure as getTopLabelSize, but controlled by the axes option.
	 */
	private Size getBottomLabelSize(){
		Size labelSize;
		if(options.isAxes()){
			float unit=Theme.getUnit();
			labelSize=markerLabel.getSize();
			labelSize.width+=unit;
			labelSize.height+=unit;
		}else labelSize=new Size(0,0);
		return labelSize;
	}
	/**
	 * Replacing the hints shifts the first piece index in pieceFor, so the panel is redrawn at
	 * once.
	 */
	public void setHints(ArrayList hints) {
		highlightSquares = hints;
		boardPanel.refreshIfReady();
	}
	public Size getBoardSize(){
		return new Size (boardPanel.getWidth(),boardPanel.getHeight());
	}
	public Point2 getBoardCenter(){
		// The vertical centre is offset by the panel's origin.
		return new Point2(boardPanel.getWidth()/2,boardPanel.getOriginY()+boardPanel.getHeight()/2);
	}
	public boolean isDraw(){
		GameStatus res=getGameResult();
		return res==GameStatus.TIE||res==GameStatus.THREEFOLD;
	}
	/**
	 * Centres each player label across columns 3 and 4 by placing it half a square right of one of
	 * them. White goes below the bottom row and black above the top row, or the reverse, with the
	 * bottom offset also clearing the file labels.
	 */
	private void placePlayerLabels() {
		if(options.isColourLabels()){
			Size squareSize=getSquareSize();
			Size labelSize=getBottomLabelSize();
			int labelCol=4;
			if(whiteAtBottom)labelCol=3;
			Heading whiteLabel=boardPanel.addHeading("White","WHITE_COLOUR_LABEL");
			whiteLabel.setColour(ChessRules.getTextAreaStyle().getColour());
			Point2 labelPos=squarePosition(labelCol,0);
			labelPos.x+=squareSize.width/2;
			float posDiff=squareSize.height/2+Theme.getUnit()+whiteLabel.getSize().height/2;
			if(whiteAtBottom)labelPos.y+=labelSize.height+posDiff;
			else labelPos.y-=posDiff;
			whiteLabel.setPosition(labelPos);
			Heading blackLabel=boardPanel.addHeading("Black","BLACK_COLOUR_LABEL");
			blackLabel.setColour(ChessRules.getTextAreaStyle().getColour());
			labelPos=squarePosition(labelCol,7);
			labelPos.x+=squareSize.width/2;
			posDiff=squareSize.height/2+Theme.getUnit()+blackLabel.getSize().height/2;
			if(whiteAtBottom)labelPos.y-=posDiff;
			else labelPos.y+=labelSize.height+posDiff;
			blackLabel.setPosition(labelPos);
			boardPanel.addHeading("0s","WHITE_CLOCK").setStyle(getTheme().getStyle("CAPTION"));
			boardPanel.addHeading("0s","BLACK_CLOCK").setStyle(getTheme().getStyle("CAPTION"));
			placeClocks();
		}
	}
	/**
	 * Inverse of getSquareSize for the height-limited case. Square 97.5, unit 10 and no labels give
	 * 780 + 20 = 800.
	 */
	public float computeBoardHeight(float squareSize){
		// The top space is counted twice, as in getSquareSize, so the two calculations stay
		// inverse to each other.
		float topSize=getTopAreaHeight()+getTopLabelHeight();
		float bottomLabelSize=getBottomLabelSize().height;
		float height=squareSize*ChessRules.getBoardSize();
		height+=bottomLabelSize;
		height+=topSize;
		height+=Theme.getUnit()*2;
		return height;
	}
	public float getTopAreaHeight(){
		return getTopLabelSize().height;
	}
	public float getTopLabelHeight(){
		return getTopLabelSize().height;
	}
	/**
	 * squarePosition is relative to the panel, and this adds the panel's vertical origin.
	 */
	public Point2 getSquareCenter(int col,int row)
	{
		Point2 centerPoint=squarePosition(col,row);
		centerPoint.y+=boardPanel.getOriginY();
		return centerPoint;
	}
	/**
	 * Puts each clock to the right of its label. For example, a label at x 200 and width 60, a
	 * clock of width 40 and a unit of 10 give 200 + 10 + 30 + 20 = 260.
	 */
	public void placeClocks() {
		if(options.isColourLabels()){
			if(hasComponent("WHITE_CLOCK")){
				Widget clockView=getComponent("WHITE_CLOCK");
				clockView.setText(ChessRules.formatDuration(game.getWhiteTime()));
				Widget labelView=getComponent("WHITE_COLOUR_LABEL");
				clockView.setPosition(new Point2(labelView.getPosition().x+Theme.getUnit()+
						labelView.getSize().width/2+clockView.getSize().width/2,labelView.getPosition
						().y));
				clockView=getComponent("BLACK_CLOCK");
				clockView.setText(ChessRules.formatDuration(game.getBlackTime()));
				labelView=getComponent("BLACK_COLOUR_LABEL");
				clockView.setPosition(new Point2(labelView.getPosition().x+Theme.getUnit()+
						labelView.getSize().width/2+clockView.getSize().width/2,labelView.getPosition
						().y));
			}
		}
	}
	private Point2 squarePosition(int col,int row){
		Position square=new Position();
		square.setCol(col);
		square.setRow(row);
		return squareToPoint(square);
	}
	/**
	 * When white is at the bottom, the file stays as is and the row is flipped; otherwise the file
	 * is mirrored and the row is not. For example, with white at the bottom and squares of 100,
	 * square (0,0) shows in display row 7, at y = originY + 750.
	 */
	public Point2 squareToPoint(Position square) {
		float unit=Theme.getUnit();
		Size pieceSize=getSquareSize();
		Size labelSize=getBottomLabelSize();
		float boardWidth=pieceSize.width*ChessRules.getBoardSize()+labelSize.width;
		float marginX=(boardPanel.getWidth()-boardWidth)/2;
		float originX=marginX+labelSize.width;
		float originY=unit+getTopAreaHeight();
		Point2 origin=new Point2(originX,originY);
		int col=(ChessRules.getBoardSize()-square.getCol())-1;
		int row=square.getRow();
		if(whiteAtBottom){
			col=square.getCol();
			row=(ChessRules.getBoardSize()-row)-1;
		}
		float rowX=(col*pieceSize.width)+pieceSize.width/2;
		float rowY=(row*pieceSize.height)+pieceSize.height/2;
		return new Point2(rowX+origin.x,rowY+origin.y);
	}
	public boolean isWhiteAtBottom() {
		return whiteAtBottom;
	}
	/**
	 * Returns a selection-layer child index, not a legalMoves index. Callers subtract
	 * pieceIndexOffset(). Returns -1 when no hint contains the point.
	 */
	private int findSquareIndex(Point2 position) {
		// Children before the offset are not move hints
		int childIdx=pieceIndexOffset();
		ArrayList views=pieceLayer.getChildren();
		for(;childIdx<views.size();childIdx++){
			if(containsPoint(position,(Sprite)views.get(childIdx)))return childIdx;
		}
		return -1;
	}
	public Piece getPromotingPiece() {
		return promotingPiece;
	}
	public GameState getGame() {
		return game;
	}
	public ControlGroup getBoardPanel() {
			return boardPanel;
	}
	public ArrayList getSquares() {
		return squares;
	}
	public String getPositionText() {
			return positionText;
	}
	public String getFen() {
		return ChessRules.positionToFen(game,squares);
	}
	/**
	 * Override point that returns the candidate moves unchanged.
	 */
	public ArrayList filterMoves(ArrayList squares,Piece piece) {
			return squares;
	}
	public OptionSet getOptions() {
			return options;
	}
}
