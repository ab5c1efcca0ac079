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
	protected void init() {}
	@Override
	protected void onBuild() {
		options = ChessRules.getContext().getOptions();
		showContent();
		whiteAtBottom = true;
		dragging=false;
		pendingMove=false;
		turnPending=false;
		game=new GameState();
		game.setAnimation(createAction(new ActionWrapper(new ResetBoardTask(this))));
		init();
		createBoard();
		onReady();
		updateZoom();
	}
	protected void onReady() {}
	private void updateZoom() {
		// Converts board height into a percentage of the screen height.
		float zoom=computeBoardHeight(growIfNeeded().height)/AppHelper.getScreenSize().height*100f;
		boardPanel.setFixedSize(zoom);
	}
	public void applyLayout() {
		game.setSelection(null);
		attachPopup();
		if(positionText!=null)ChessRules.loadFen(game, positionText);
		else game.resetState();
		showPieces(game.getFirstBag());
		showPieces(game.getSecondBag());
		boardPanel.refreshIfReady();
		// switchTurn flips the flag again, so this pre-flip cancels out. switchTurn then
		// recomputes attacked squares for the side the loaded state sets.
		game.setFlipped(!game.isFlipped());
		firstMoves=new ArrayList();
		secondMoves=new ArrayList();
		switchTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.applyFlipSetting();
	}
	public void updateLayoutParams() {}
	private void attachPopup() {
		for(int row=0;row<squares.size();row++){
			ArrayList rowSlots=(ArrayList)squares.get(row);
			for(int col=0;col<rowSlots.size();col++){
				((PieceSlot)rowSlots.get(col)).clearPiece();
			}
		}
	}
	private void placeSquares() {
		Size squareSize=growIfNeeded();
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
	private void updateAllPieces(){
		updatePieceSprites(game.getFirstBag());
		updatePieceSprites(game.getSecondBag());
	}
	private void refreshAllPieces(){
		refreshPieces(game.getFirstBag().getPieces());
		refreshPieces(game.getSecondBag().getPieces());
	}
	private void createBoard() {
		squares = new ArrayList();
		for (int row = 0; row < ChessRules.getBoardSize(); ++row) {
			ArrayList rowSlots = new ArrayList();
			for (int col = 0; col < ChessRules.getBoardSize(); ++col) {
				rowSlots.add(new PieceSlot());
			}
			squares.add(rowSlots);
		}
		pieceLayer = addControl(ControlType.DUMMY);
		pieceLayer.setListener(createAction(new ActionWrapper(new FinishTurnTask(this))));
		addControl(ControlType.DUMMY,"CHECKMATE_CONTAINER").setListener(createAction(new ActionWrapper(new RefreshTask(this))));
		boardPanel = addDefaultControl();
		boardPanel.setPlacement(Placement.PLACEMENT_NONE);
		boardPanel.setListener(createAction(new ActionWrapper(new ClearTask(this))));
		hintLabel=addControl(ControlType.DUMMY).addHeadingOnly("");
		hintLabel.setStyle(getTheme().getStyle("CAPTION"));
		hintLabel.setDefaultColour(ColorValue.white());
		hintLabel.setVisible(false);
	}
	private Piece pieceFor(Sprite probe){
		// Piece sprites come after the squares, coordinate labels, clock labels and hint circles
		int selectIdx=ChessRules.getBoardSize()*ChessRules.getBoardSize();
		// One heading per rank plus one per file, added by pauseContent: 8 + 8 = 16 on an 8x8
		// board.
		if(options.isAutoSave())selectIdx+=ChessRules.getBoardSize()*2;
		// The two player-name headings and the two clock headings added by placePlayerLabels.
		if(options.isMusic())selectIdx+=4;
		// Only the count matters here. Any other child added to boardPanel before
		// createPieceSprites would shift every lookup.
		if(highlightSquares!=null)selectIdx+=highlightSquares.size();
		ArrayList pieceViews=boardPanel.getChildren();
		for(int pieceIdx=selectIdx;pieceIdx<pieceViews.size();pieceIdx++){
			if(probe==pieceViews.get(pieceIdx)){
				int firstCount=game.getFirstBag().getPieces().size();
				// Piece sprites are created first bag then second bag (see redraw), so the offset
				// past selectIdx splits across the two bags. With 16 pieces in the first bag,
				// offset 20 maps to second-bag index 4.
				if(firstCount>pieceIdx-selectIdx){
					return(Piece)game.getFirstBag().getPieces().get(pieceIdx-selectIdx);
				}else{
					return(Piece)game.getSecondBag().getPieces().get(pieceIdx-selectIdx-firstCount);
				}
			}
		}
		return null;
	}
	public void highlightSelection(){
		if(dragged!=null){
			Sprite selectView=(Sprite)dragged.getTouchedView();
			Piece selected=pieceFor(selectView);
			// The selection overlay is built only for a piece whose case matches isFlipped().
			if(game.isFlipped()==selected.isUppercase()){
				Sprite selectTile=pieceLayer.addToggleOnly(ChessRules.getPieceImageName(selected));
				selectTile.setPosition(selectView.getPosition());
				selectTile.setSize(selectView.getSize());
				selectTile.setAlpha(getAnimationSpeed());
				boardPanel.addTo(selectTile);
				if(dragging)selected.getView().bringToFront();
				CircleView highlight=pieceLayer.addCircle();
				highlight.setSize(getBoardSize());
				highlight.setPosition(getBoardCenter());
				// The full-board circle gets its trigger only for tap selection, not during a
				// drag.
				if(!dragging)highlight.addClickAction(createAction(new ActionWrapper(new AiMoveTask(this))));
				boardPanel.addTo(highlight);
				if(!dragging){
					ArrayList moves=game.getCurrentBag().getPieces();
					for(int move=0;move<moves.size();move++){
						Piece mp=(Piece)moves.get(move);
						// Pieces of the side to move are raised above the board-wide circle added
						// just above.
						if(!mp.isVisible())mp.getView().bringToFront();
					}
				}
				// findSquareIndex returns a pieceLayer child index, and callers subtract
				// pieceIndexOffset() (2) to index legalMoves. So the selected-piece copy and the
				// board-wide circle above must stay the only pieceLayer children added before
				// these hints. Then child 2+k is the hint for legalMoves entry k.
				legalMoves=ChessRules.legalMoves(selected,squares,game.getCurrentBag(),game.getSelection());
				legalMoves=filterMoves(legalMoves,selected);
				for(int target=0;target<legalMoves.size();target++){
					Position squareHint=(Position)legalMoves.get(target);
					Sprite squareView=ChessRules.getTileAt(squareHint,squares).getView();
					Sprite tileHint=pieceLayer.addToggleOnly("blue_tile.png");
					tileHint.setSize(squareView.getSize());
					tileHint.setPosition(squareView.getPosition());
					tileHint.setAlpha(0.75f);
					if(!dragging){
						Trigger squareTrigger=createAction(new ActionWrapper(new PositionTask(this)));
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
	 * True when a side has at most one active piece, or two where the non-king piece is a bishop
	 * or knight. Both sides must pass this for a TIE.
	 */
	private boolean hasLittleMaterial(Board pieces){
		ArrayList cur=pieces.getActivePieces();
		if(cur.size()<=2){
			if(cur.size()<=1)return true;
			Piece first=(Piece)cur.get(0);
			// With two pieces, the second is checked whenever the first is the king.
			if(first.getPieceType()==PieceType.KING)first=(Piece)cur.get(1);
			if(first.getPieceType()==PieceType.BISHOP||first.getPieceType()==PieceType.KNIGHT)return true;
		}
		return false;
	}
	private boolean isInsufficientMaterial(){
		return hasLittleMaterial(game.getSecondBag())&&hasLittleMaterial(game.getFirstBag());
	}
	private boolean hasLegalMove(){
		Board cur=game.getCurrentBag();
		ArrayList pList=cur.getPieces();
		for(int i=0;i<pList.size();i++){
			Piece p=(Piece)pList.get(i);
			// isVisible() true marks a piece that is not on the board. Such pieces get no slot in
			// showPieces, and their sprite is hidden in createPieceSprites.
			if(p.isVisible())continue;
			if(ChessRules.legalMoves(p,squares,cur,game.getSelection()).size()>0)return true;
		}
		return false;
	}
	private ArrayList currentMoves(){
		return game.isFlipped() ? secondMoves : firstMoves;
	}
	private boolean isKingInCheck(){
		// Check means the king's square is in the attacked-square list computed at the last
		// switchTurn.
		return isLegalTarget(game.getCurrentBag().getKing().copyPosition());
	}
	private boolean isLegalTarget(Position square){
		return ChessRules.containsSquare(square,currentMoves());
	}
	private void updateGameStatus() {
		boolean legal=hasLegalMove();
		boolean check=isKingInCheck();
		// Checkmate and stalemate are tested before material and repetition, so they take
		// precedence.
		if(check&&!legal){
			game.setAnimation(GameStatus.CHECKMATE);
		}else if(!check&&!legal){
			game.setAnimation(GameStatus.STALEMATE);
		}else if(isInsufficientMaterial()){
			game.setAnimation(GameStatus.TIE);
		}else{
			int repeatCur=0;
			ArrayList hist=game.getHistory();
			int numMoves=hist.size();
			// The latest entry also matches itself, so a count of 3 means the position has
			// occurred three times. Fewer than three entries can never reach it.
			if(numMoves>=3){
				String latest=(String)hist.get(numMoves-1);
				for(int oldMoveIdx=0;oldMoveIdx<numMoves;oldMoveIdx++){
					if(latest.equals((String)hist.get(oldMoveIdx)))repeatCur++;
				}
			}
			if(repeatCur>=3)game.setAnimation(GameStatus.THREEFOLD);
			else if(check&&legal)game.setAnimation(GameStatus.CHECK);
			else game.setAnimation(GameStatus.NONE);
		}
	}
	private void drawHints () {
		if(highlightSquares!=null){
			for(int hintIdx=0;hintIdx<highlightSquares.size();hintIdx++){
				Position square=(Position)highlightSquares.get(hintIdx);
				CircleView noteView=boardPanel.addCircle();
				noteView.setSize(growIfNeeded());
				noteView.setPosition(squareToPoint(square));
				noteView.setBorder(6 * AppHelper.getWidthRatio(),getOptions().getHighlightColor());
			}
		}
	}
	private void showPieces(Board pieces){
		ArrayList pieceList=pieces.getPieces();
		for(int candIdx=0;candIdx<pieceList.size();candIdx++){
			Piece candidate=(Piece)pieceList.get(candIdx);
			if(!candidate.isVisible())ChessRules.getTileAt(candidate.copyPosition(),squares).setPiece(candidate);
		}
	}
	private void createPieceSprites(Board bag){
		Size pieceSize=growIfNeeded();
		// Pieces are drawn one theme unit smaller than their square.
		pieceSize.width-=Theme.getUnit();
		pieceSize.height-=Theme.getUnit();
		ArrayList pieceList=bag.getPieces();
		for(int pieceIdx=0;pieceIdx<pieceList.size();pieceIdx++){
			Piece piece=(Piece)pieceList.get(pieceIdx);
			Sprite pieceView=boardPanel.addToggleOnly(ChessRules.getPieceImageName(piece));
			if(options.getInputMode()==InputMode.BOTH||options.getInputMode()==InputMode.DRAG){
				pieceView.addDragAction(createAction(new ActionWrapper(new OptionAddTask(this))));
				pieceView.addReleaseAction(createAction(new ActionWrapper(new OptionRemoveTask(this))));
			}
			if(options.getInputMode()==InputMode.BOTH||options.getInputMode()==InputMode.TAP){
				pieceView.addPressAction(createAction(new ActionWrapper(new OptionToggleTask(this))));
			}
			pieceView.setPosition(squareToPoint(piece.copyPosition()));
			pieceView.setSize(pieceSize);
			pieceView.setVisible(!piece.isVisible());
			piece.setView(pieceView);
		}
	}
	public void movePiece(Piece piece, Piece replacement){
		ChessRules.applyMove(piece,replacement,game,squares);
		switchTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.applyFlipSetting();
	}
	private boolean canReach(Piece piece, int col, int row) {
		// Non-kings use the full move generator for the other bag. Kings only need to be within
		// one square in each direction, which includes their own square.
		if(piece.getPieceType()!=PieceType.KING){
			ArrayList moves=ChessRules.legalMovesWithCheck(piece,squares,game.getOtherBag(),game.getSelection(),true);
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
	private int distanceTo(Piece piece, int col, int row) {
		int total=0;
		// Manhattan distance. A piece at (2,3) and a target (5,1) give 3 + 2 = 5.
		if(piece.copyPosition().getCol()>col)total+=piece.copyPosition().getCol()-col;
		else total+=col-piece.copyPosition().getCol();
		if(piece.copyPosition().getRow()>row)total+=piece.copyPosition().getRow()-row;
		else total+=row-piece.copyPosition().getRow();
		return total;
	}
	private Piece findPieceNear(int col, int row) {
		Piece desired=null;
		// 999 exceeds any Manhattan distance on an 8x8 board (at most 14). On a tie, the first
		// piece found is kept.
		int minDistance=999;
		ArrayList positions=game.getOtherBag().getActivePieces();
		for(int pIdx=0;pIdx<positions.size();pIdx++){
			Piece other=(Piece)positions.get(pIdx);
			if(canReach(other,col,row)){
				int nrg=distanceTo(other,col,row);
				if(nrg<minDistance){
					desired=other;
					minDistance=nrg;
				}
			}
		}
		return desired;
	}
	public void shrinkToContent() {
		if(game.getMoveCount()>0&&options.isGlow()){
			GameStatus phase=getGameResult();
			if(GameStatus.CHECKMATE==phase||GameStatus.STALEMATE==phase){
				ControlGroup checkLayer=(ControlGroup)getContainer("CHECKMATE_CONTAINER");
				Piece checkKing=game.getCurrentBag().getKing();
				int kcol=checkKing.copyPosition().getCol();
				int krow=checkKing.copyPosition().getRow();
				// The king carries the off-board flag while the attackers are scanned, and the
				// flag is cleared after the loop.
				checkKing.setVisible(true);
				ArrayList cols=new ArrayList();
				cols.add(ChessRules.getBlueColor());
				cols.add(ChessRules.getRedColor());
				cols.add(ChessRules.getGreenColor());
				cols.add(ChessRules.getYellowColor());
				HashMap colMap=new HashMap();
				ArrayList maps=new ArrayList();
				// Scans the 3x3 block around the king, including its own square. Squares off the
				// 8x8 board are skipped.
				for(int ci=-1;ci<=1;ci++){
					for(int cj=-1;cj<=1;cj++){
						int kx=kcol+ci;
						int ky=krow+cj;
						if(kx<0||kx>=8||ky<0||ky>=8)continue;
						PieceSlot pieceTile=(PieceSlot)((ArrayList)squares.get(ky)).get(kx);
						boolean availableTile=pieceTile.isEmpty();
						Piece tilePiece=pieceTile.getPiece();
						if(availableTile==false&&tilePiece!=null){
							// Squares held by a piece whose case differs from isFlipped(), or by a
							// king, still count as reachable.
							if(tilePiece.isUppercase()!=game.isFlipped()||tilePiece.getPieceType()==PieceType.KING)
								availableTile=true;
						}
						if(availableTile){
							Sprite tileView=pieceTile.getView();
							Piece nearer=findPieceNear(kx,ky);
							if(nearer!=null){
								String pieceName=ChessRules.squareName(nearer.copyPosition());
								// Colours go to attacker squares in first-seen order. Only four
								// exist, so at most four distinct attackers are supported.
								if(colMap.get(pieceName)==null)colMap.put(pieceName,cols.get(colMap.size()));
								Position attackPos=nearer.copyPosition();
								PieceSlot check=
										(PieceSlot)((ArrayList)squares.get(attackPos.getRow())).get(attackPos.getCol());
								Sprite attackView=check.getView();
								CircleView connectView=checkLayer.addCircle();
								connectView.setDefaultColour((ColorValue)colMap.get(pieceName));
								float lineLen=Geometry.distance(attackView.getPosition(),tileView.getPosition());
								connectView.setSize(new Size(lineLen,6 * AppHelper.getWidthRatio()));
								// Midpoint of the line. An attacker at x = 100 and a tile at x =
								// 300 give 200.
								float distx=attackView.getPosition().x+(tileView.getPosition().x-attackView
										.getPosition().x)/2;
								float disty=attackView.getPosition().y+(tileView.getPosition().y-attackView
										.getPosition().y)/2;
								connectView.setPosition(new Point2(distx,disty));
								// The angle is offset by 90 and folded into 0..180, since a line
								// looks the same in both directions.
								float angle=Geometry.angle(attackView.getPosition(),tileView.getPosition())-90;
								if(angle>180)angle-=180;
								connectView.setRotation(angle);
								CircleView startCircle=checkLayer.addCircle();
								ShapeStyle circleStyle=startCircle.addCircle();
								circleStyle.setStrokeWidth(0);
								circleStyle.setFillColour((ColorValue)colMap.get(pieceName));
								startCircle.setSize(new Size(connectView.getSize().height,connectView.getSize
										().height));
								startCircle.setPosition(attackView.getPosition());
								CircleView endCircle=checkLayer.addCircle();
								ShapeStyle endCircleStyle=endCircle.addCircle();
								endCircleStyle.setStrokeWidth(0);
								endCircleStyle.setFillColour((ColorValue)colMap.get(pieceName));
								endCircle.setSize(new Size(tileView.getSize().width/3,tileView.getSize().height/3));
								endCircle.setPosition(tileView.getPosition());
								maps.add(endCircle);
							}
						}
					}
				}
				// End circles are raised only after every line is drawn, so no later line covers
				// them.
				for(int mapIdx=0;mapIdx<maps.size();mapIdx++)((Widget)maps.get(mapIdx)).bringToFront();
				checkKing.setVisible(false);
			}
		}
	}
	/**
	 * A finished game keeps its final position instead of being reloaded.
	 */
	private void refresh(){
		attachPopup();
		if(game.isFinished()){
			showPieces(game.getFirstBag());
			showPieces(game.getSecondBag());
			boardPanel.refreshIfReady();
			updateLayoutParams();
		}else applyLayout();
	}
	private void switchTurn() {
		turnPending=false;
		game.setFlipped(!game.isFlipped());
		// The flip must come before this recompute, because updateGameStatus reads the list that
		// currentMoves selects from the new flag.
		if(game.isFlipped())secondMoves=ChessRules.attackedSquares(squares,false);
		else firstMoves=ChessRules.attackedSquares(squares,true);
		updateGameStatus();
		updateLayoutParams();
	}
	public void restartGame() {
		// Board, move count and history are each rolled back by one move before the status is
		// recomputed.
		ChessRules.undoMove(game,squares);
		game.decrementMoveCount();
		game.undoLastMove();
		updateGameStatus();
		updateAllPieces();
		turnPending=false;
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.applyFlipSetting();
	}
	@Override
	protected void onShow() {
		refresh();
		onUpdate();
		updateBackground();
	}
	protected void onUpdate() {}
	private void refreshPieces(ArrayList pieces){
		for(int pieceIdx=0;pieceIdx<pieces.size();pieceIdx++){
			((Piece)pieces.get(pieceIdx)).toggleVisibility();
		}
	}
	/**
	 * Views are positioned by centre and edges count as inside. Centre (50,50) with size 20 covers
	 * 40..60 on both axes.
	 */
	private boolean containsPoint(Point2 wherePoint,Widget view){
		Point2 whereView=view.getPosition();
		Size mSize=view.getSize();
		float xDist=mSize.width/2f;
		float yDist=mSize.height/2f;
		return wherePoint.x>=whereView.x-xDist&&
			wherePoint.y>=whereView.y-yDist&&
			wherePoint.x<=whereView.x+xDist&&
			wherePoint.y<=whereView.y+yDist;
	}
	public void scheduleTurnSwitch() {
		turnPending=true;
	}
		public void refreshView() {
		boardPanel.refreshIfReady();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		updateZoom();
		show();
	}
	public void playMove(MoveState moveDetails, boolean whether) {
		PieceSlot fromSquare=ChessRules.getTileAt(moveDetails.getStartPosition(),getSquares());
		if(!fromSquare.isEmpty()){
			Piece thisPiece=fromSquare.getPiece();
			movePieceTo(thisPiece,moveDetails.getEndPosition());
			// With whether false the turn switch happens here rather than after the animation
			// completes.
			if(whether)animatePieceSelect(thisPiece);
			if(moveDetails.isPendingSet())movePiece(thisPiece,ChessRules.createPiece(
					moveDetails.getPendingType()));
			else scheduleTurnSwitch();
			// A scheduled switch is applied at once, since no animation callback will run it.
			if(!whether)applyPendingTurn();
		}
	}
	public void playMove(MoveState moveDetails) {
		playMove(moveDetails,true);
	}
	public void redraw() {
		placeSquares();
		drawHints();
		resumeContent();
		createPieceSprites(this.game.getFirstBag());
		createPieceSprites(this.game.getSecondBag());
	}
	private void applyPendingTurn(){
		if(turnPending)switchTurn();
	}
	private void updatePieceSprites(Board bag){
		ArrayList pieceList=bag.getPieces();
		for(int pieceIdx=0;pieceIdx<pieceList.size();pieceIdx++){
			Piece mPiece=(Piece)pieceList.get(pieceIdx);
			Position pos=mPiece.copyPosition();
			mPiece.getView().setPosition(squarePosition(pos.getCol(),pos.getRow()));
		}
	}
	/**
	 * Two is the number of pieceLayer children that highlightSelection adds before the first move
	 * hint: the selected-piece copy and the board-wide circle.
	 */
	private int pieceIndexOffset(){
		int base=2;
		return base;
	}
	public void loadPosition(String posString) {
		PieceType pType=ChessRules.parsePieceType(posString);
		movePiece(lastPiece,ChessRules.createPiece(pType));
	}
	/**
	 * Square side is taken from the shorter panel dimension, less one unit of margin on each side
	 * and the labels. For a 800x1000 panel, unit 10 and no labels: (800 - 20) / 8 = 97.5. A fresh
	 * Size is returned, so callers may change it.
	 */
	public Size growIfNeeded(){
		float innerSize;
		boolean widthVisible=true;
		if(boardPanel.getSize().height<boardPanel.getSize().width){
			innerSize=boardPanel.getSize().height;
			widthVisible=false;
		}else innerSize=boardPanel.getSize().width;
		float squareSize=innerSize-Theme.getUnit()*2;
		Size labelSize=getBottomLabelSize();
		float pieceSize;
		if(widthVisible)pieceSize=(squareSize-labelSize.width)/ChessRules.getBoardSize();
		else pieceSize=(squareSize-labelSize.height-(layoutAll()+getTopLabelHeight()))/ChessRules
				.getBoardSize();
		return new Size(pieceSize,pieceSize);
	}
	public float getAnimationSpeed(){
		return 0.5f;
	}
	public boolean isGameOver() {
		GameStatus phase=getGameResult();
		return(phase==GameStatus.STALEMATE||phase==GameStatus.CHECKMATE)||isDraw();
	}
	public void setWhiteAtBottom(boolean val){
		whiteAtBottom=val;
		boardPanel.refreshIfReady();
	}
	public void setPositionText(String posText) {
		positionText=posText;
	}
	private GameState game;
	private Heading markerLabel;
	private boolean dragging;
	private boolean pendingMove;
	private boolean turnPending;
	private boolean whiteAtBottom;
	private ControlGroup boardPanel;
	private ArrayList squares;
	private String positionText;
	private ControlGroup pieceLayer;
	private TouchState dragged;
	private Point2 dragOffset;
	private ArrayList legalMoves;
	private ArrayList highlightSquares;
	private ArrayList firstMoves;
	private ArrayList secondMoves;
	private OptionSet options;
	private Heading hintLabel;
	private Piece lastPiece;
	public boolean addContainer(Piece piece) {
		return pendingMove&&!isGameOver();
	}
	public void onPieceTapped(TouchState touch) {
		Sprite view=(Sprite)touch.getTouchedView();
		if(addContainer(pieceFor(view))&&!dragging){
			// A repeat tap on the already selected piece keeps the existing touch.
			if(dragged==null||dragged.getTouchedView()!=view)dragged=touch;
			pieceLayer.refreshIfReady();
		}
	}
	public void onDragMoved(TouchState mTouch) {
		Sprite handle=(Sprite)mTouch.getTouchedView();
		Piece piece=pieceFor(handle);
		if(addContainer(piece)){
			dragging=true;
			if(dragged!=null&&dragged==mTouch){
				if(game.isFlipped()==piece.isUppercase()){
					Point2 newPos=handle.getPosition();
					newPos.x+=mTouch.getPosition().x-dragOffset.x;
					newPos.y+=mTouch.getPosition().y-dragOffset.y;
					handle.setPosition(newPos);
					if(options.isVibration()){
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
				// The offset is refreshed after every move event, so each event moves the sprite
				// only by the delta since the last one.
				dragOffset=dragged.getPosition();
			}else{
				// The first drag event only records the touch and offset. Movement starts with the
				// next event.
				dragged=mTouch;
				dragOffset=dragged.getPosition();
				pieceLayer.refreshIfReady();
				dragged.getTouchedView().bringToFront();
			}
		}
	}
	/**
	 * Dropping off every hint makes no move. animatePieceSelect still runs and slides the piece
	 * back to its tile.
	 */
	public void onDragEnded(TouchState mTouch){
		if(dragged!=null&&dragging){
			if(mTouch.getTouchedView()==dragged.getTouchedView()){
				hintLabel.setVisible(false);
				Sprite handle=(Sprite)dragged.getTouchedView();
				Piece piece=pieceFor(handle);
				int moveIdx=findSquareIndex(handle.getPosition());
				if(moveIdx>=0){
					movePieceTo(piece,(Position)legalMoves.get(moveIdx-pieceIndexOffset()));
					if(isPromotionMove(piece))showPromotion(piece);
					else scheduleTurnSwitch();
				}
				animatePieceSelect(piece);
				dragged=null;
				pieceLayer.refreshIfReady();
			}
		}
	}
	public void moveSelectedTo(Position square) {
		if(dragged!=null){
			Piece piece=pieceFor((Sprite)dragged.getTouchedView());
			movePieceTo(piece,square);
			if(isPromotionMove(piece))showPromotion(piece);
			else scheduleTurnSwitch();
			animatePieceSelect(piece);
			dragged=null;
			pieceLayer.refreshIfReady();
		}
	}
	/**
	 * Lowercase pawns promote on row 0 and uppercase pawns on the last row.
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
				createAction(new ActionWrapper(new PieceTask(this))));
		game.incrementMoveCount();
		// Move numbers are stripped so the repetition check compares positions only, not move
		// counters.
		game.addHistory(ChessRules.stripMoveNumbers(getFen()));
	}
	public void onDragEnd(CircleView v) {
		dragged=null;
		pieceLayer.refreshIfReady();
	}
	/**
	 * updateBackground turns input back on before the turn switch that was scheduled while the
	 * piece was animating.
	 */
	public void onPieceAnimationDone(Sprite view) {
		updateBackground();
		refreshAllPieces();
		applyPendingTurn();
		getContainer("CHECKMATE_CONTAINER").refreshIfReady();
		game.applyFlipSetting();
	}
		public String getPromotionPieces(){
		return "QRBN";
	}
	private void showPromotion(Piece handle) {
		// loadPosition later replaces this piece with the chosen type.
		lastPiece=handle;
		PromotionScreen promotionPage=new PromotionScreen();
		promotionPage.setChoices(getPromotionPieces());
		promotionPage.setBlack(!handle.isUppercase());
		promotionPage.setCallback(createAction(new ActionWrapper(new LabelTask(this))));
		addSubPage(promotionPage);
	}
	public void animatePieceSelect(Piece piece) {
		// pendingMove false blocks taps and drags until updateBackground runs again.
		pendingMove=false;
		Sprite photo=piece.getView();
		if(photo!=null){
			Sprite tile=ChessRules.getTileAt(piece.copyPosition(),squares).getView();
			photo.setFallbackAction(createAction(new ActionWrapper(new MenuSetupTask(this))));
			AnimationSettings settings=new AnimationSettings();
			settings.setPosition(tile.getPosition());
			settings.setDuration(0.3f);
			photo.bringToFront();
			photo.playAnimation(settings);
		}
	}
	private void updateBackground(){
		dragging=false;
		pendingMove=true;
	}
	private void showContent(){
			markerLabel=new Heading();
		markerLabel.attachTo(getRootView());
		markerLabel.setText("X");
		markerLabel.setColour(ChessRules.getTextAreaStyle().getColour());
		markerLabel.setVisible(false);
	}
	private void resumeContent(){
		pauseContent();
		placePlayerLabels();
	}
	private void pauseContent(){
				if(options.isAutoSave()){
			int rowPos=0;
			// Rank labels sit beside column 0 when white is at bottom and column 7 otherwise,
			// matching how squareToPoint mirrors columns.
			int xFlip=7;
			Size squareSize=growIfNeeded();
			if(whiteAtBottom)xFlip=0;
			for(int rowCount=0;rowCount<ChessRules.getBoardSize();++rowCount){
				Heading coordLabel=boardPanel.addHeadingOnly(ValueUtils.intToString(rowCount+
						1));
				coordLabel.setColour(ChessRules.getTextAreaStyle().getColour());
				Point2 rowDisp=squarePosition(xFlip,rowCount);
				rowDisp.x-=squareSize.width/2;
				rowDisp.x-=Theme.getUnit();
				rowDisp.x-=coordLabel.getSize().width/2;;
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
				nameDisp.y+=nameLabel.getSize().height/2;;
				nameLabel.setPosition(nameDisp);
				nameLabel.setDefaultColour(ChessRules.getGreyColor());
			}
		}
	}
	private Size getTopLabelSize(){
		Size labelSize;
		if(options.isMusic()){
			float color=Theme.getUnit();
			labelSize=markerLabel.getSize();
			labelSize.width+=color;
			labelSize.height+=color;
		}else labelSize=new Size(0,0);
		return labelSize;
	}
	private Size getBottomLabelSize(){
		Size labelSize;
		if(options.isAutoSave()){
			float color=Theme.getUnit();
			labelSize=markerLabel.getSize();
			labelSize.width+=color;
			labelSize.height+=color;
		}else labelSize=new Size(0,0);
		return labelSize;
	}
	public void setHints(ArrayList hints) {
		highlightSquares = hints;
		boardPanel.refreshIfReady();
	}
	public Size getBoardSize(){
		return new Size (boardPanel.getWidth(),boardPanel.getHeight());
	}
	public Point2 getBoardCenter(){
		return new Point2(boardPanel.getWidth()/2,boardPanel.getOriginY()+boardPanel.getHeight()/2);
	}
	public boolean isDraw(){
		GameStatus res=getGameResult();
		return res==GameStatus.TIE||res==GameStatus.THREEFOLD;
	}
	private void placePlayerLabels() {
		if(options.isMusic()){
			Size squareSize=growIfNeeded();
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
	 * Inverse of growIfNeeded for the height-limited case. Square 97.5, unit 10 and no labels give
	 * 780 + 20 = 800.
	 */
	public float computeBoardHeight(float squareSize){
		float topSize=layoutAll()+getTopLabelHeight();
		float bottomLabelSize=getBottomLabelSize().height;
		float height=squareSize*ChessRules.getBoardSize();
		height+=bottomLabelSize;
		height+=topSize;
		height+=Theme.getUnit()*2;
		return height;
	}
	public float layoutAll(){
		return getTopLabelSize().height;
	}
	public float getTopLabelHeight(){
		return getTopLabelSize().height;
	}
	public Point2 getSquareCenter(int col,int row)
	{
		Point2 centerPoint=squarePosition(col,row);
		centerPoint.y+=boardPanel.getOriginY();
		return centerPoint;
	}
	public void placeClocks() {
		if(options.isMusic()){
			if(hasComponent("WHITE_CLOCK")){
				Widget clockView=getComponent("WHITE_CLOCK");
				clockView.setText(ChessRules.formatDuration(game.getElapsedTime()));
				Widget labelView=getComponent("WHITE_COLOUR_LABEL");
				clockView.setPosition(new Point2(labelView.getPosition().x+Theme.getUnit()+
						labelView.getSize().width/2+clockView.getSize().width/2,labelView.getPosition
						().y));
				clockView=getComponent("BLACK_CLOCK");
				clockView.setText(ChessRules.formatDuration(game.getBestTime()));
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
	 * Returns a point relative to the panel; getSquareCenter adds the panel origin. With white at
	 * bottom, columns keep their order and row 0 is drawn lowest. Otherwise columns are mirrored
	 * and row 0 is drawn at the top.
	 */
	public Point2 squareToPoint(Position square) {
		float mUnit=Theme.getUnit();
		Size pieceSize=growIfNeeded();
		Size topLabelSize=getBottomLabelSize();
		float squareSize=pieceSize.width*ChessRules.getBoardSize()+topLabelSize.width;
		float lateralWidth=topLabelSize.width+mUnit;
		float startPoint=(boardPanel.getWidth()-squareSize)/2;
		float bottomHeight=startPoint+topLabelSize.width;
		float topHeight=mUnit+layoutAll();
		Point2 origin=new Point2(bottomHeight,topHeight);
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
	private int findSquareIndex(Point2 position) {
		// Children before the offset are not move hints
		int childIdx=pieceIndexOffset();
		ArrayList views=pieceLayer.getChildren();
		for(;childIdx<views.size();childIdx++){
			if(containsPoint(position,(Sprite)views.get(childIdx)))return childIdx;
		}
		return -1;
	}
	public Piece getLastPiece() {
		return lastPiece;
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
	public ArrayList filterMoves(ArrayList squares,Piece piece) {
			return squares;
	}
	public OptionSet getOptions() {
			return options;
	}
}
