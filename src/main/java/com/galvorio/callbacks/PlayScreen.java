package com.galvorio.callbacks;

import java.util.ArrayList;

import com.galvorio.chess.ChessBoard;
import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameStatus;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import com.galvorio.chess.Position;
import com.galvorio.framework.Alignment;
import com.galvorio.framework.Animation;
import com.galvorio.framework.Button;
import com.galvorio.framework.Callback;
import com.galvorio.framework.Colour;
import com.galvorio.framework.Container;
import com.galvorio.framework.ContainerType;
import com.galvorio.framework.Convert;
import com.galvorio.framework.DataRow;
import com.galvorio.framework.Easing;
import com.galvorio.framework.Effects;
import com.galvorio.ui.Geometry;
import com.galvorio.framework.KeyFrame;
import com.galvorio.framework.Label;
import com.galvorio.framework.Layout;
import com.galvorio.framework.Listener;
import com.galvorio.framework.Metrics;
import com.galvorio.framework.NavigationEvent;
import com.galvorio.framework.Orientation;
import com.galvorio.ui.Placement;
import com.galvorio.framework.Point;
import com.galvorio.framework.QueryError;
import com.galvorio.ui.QueryResult;
import com.galvorio.framework.Shape;
import com.galvorio.ui.ShapeStyle;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.framework.Sql;
import com.galvorio.framework.Table;
import com.galvorio.framework.TextBox;
import com.galvorio.ui.TextStyle;
import com.galvorio.framework.TextUtil;
import com.galvorio.framework.Toolkit;
import com.galvorio.framework.TouchEvent;
import com.galvorio.framework.View;

/**
 * Board screen for one game, puzzle or course position. Each player move is graded against the
 * scored list of legal moves that comes back from requestEngineMoves, and the phase field decides
 * which input, panels and messages are live.
 */
public class PlayScreen extends ChessBoard
{
    private int basePoints;
    private GameRecord config;
    private DataRow savedGame;
    private DataRow progressData;
    private ScoreTracker scoreTracker;
    private TextBox messageBox;
    private boolean playable;
    private boolean resultSaved;
    private Sprite hintSprite;
    private Sprite badChoiceImage;
    private Sprite badChoiceLarge;
    private Sprite goodChoiceImage;
    private Label statusText;
    private Label resultText;
    private boolean loaded;
    private int attemptCount;
    private boolean fetched;
    private ArrayList previousMoves;
    private MoveState bestMove;
    private ChallengeState phase;
    private int pointsGained;
    private DataRow thermometerData;
    private ModuleCompleteScreen progressDialog;
    private PairingEngine tacticsLogic;
    private boolean liked;
    private ArrayList logicItems;
    private boolean awaitingMove;
    private MoveState lastPlayedMove;
    private Position selectedSquare;
    private Shape statusLabel;
    private Layout buttonPanel;
    private ArrayList legalMoves2;
    private boolean playerWhite;
    private GameOptions session;
    private boolean checkmateExpanded;
    private Piece currentPosition;
    private boolean moveResultMessage;
    private ArrayList savedLegalMoves;
    private String savedStatus;
    private String nextScreen;

    public void setBasePoints(int basePoints)
    {
        this.basePoints = basePoints;
    }

    public void setConfig(GameRecord config)
    {
        this.config = config;

        setPositionText(this.config.getFen());
    }

    @Override
    protected void init()
    {
        // -1 means no finish has been computed yet.
        pointsGained = -1;
        scoreTracker = new ScoreTracker();
        session = ChessPuzzles.getApp().getSession();

        Layout unplayableLayout = super.addComponent(Orientation.HORIZONTAL, "UNPLAYABLE_LAYOUT");
        unplayableLayout.setOnTap(super.createAction(new Callback(new ShowRegionHandler(this))));
        unplayableLayout.setOnBuild(super.createAction(new Callback(new ShowHandler(this))));
    }

    @Override
    protected void onReady()
    {
        resetGame();

        playerWhite = config.isPlayerWhite();

        buildThermometer();
        createButtonPanel();
        showSprites();
        setPlayerSide(config.isPlayerWhite());
    }

    @Override
    protected void onUpdate()
    {
        ChessPuzzles.getApp().getNotifier().addListener(super.createAction(new Callback(new SessionChangeHandler(this))));
        placeSquares();
    }

    @Override
    public float layoutAll()
    {
        float maxBottom = super.layoutAll();

        if (statusText != null)
        {
            Size subSize = statusText.getSize();

            subSize.width += Metrics.getMargin();
            subSize.height += Metrics.getMargin();
            
            if (subSize.height > maxBottom)
            {
                maxBottom = subSize.height;
            }
        }

        return maxBottom;
    }

    @Override
    public Size growIfNeeded()
    {
        Size size = super.growIfNeeded();
        float bodyHeight = super.getBoardHeight(size.height);
        // Three icon heights are kept free below the board.
        float remaining = getHeight() - bodyHeight - (getTheme().getIconSize().height * 3);

        if (remaining < 0f)
        {
            // Example: 30 pixels short at a ChessRules scale of 2 shrinks both width and height by
            // 15.
            float shrink = (remaining * -1) / ChessRules.getScale();

            size.width -= shrink;
            size.height -= shrink;
        }

        return size;
    }

    private void initBoardLayout()
    {
        // The full version can play everything; the lite version can play only games marked
        // isInLite.
        playable = !session.isLite() || config.isInLite();

        super.getContainer("UNPLAYABLE_LAYOUT").rebuild();
    }

    @Override
    public void updateLayoutParams()
    {
        // First pass only: input stays locked until resumeContent, and the opening move's capture
        // is worked out before anything is drawn.
        if (!loaded)
        {
            ChessRules.getContext().setInputLocked(true);
            applyPendingTurn();
            updatePlayerStatus();
        }

        if (!playable)
        {
            isKingInCheck();
        }
        else if (!loaded && config.hasOpeningMove())
        {
            showLastMove();
            // loaded is set before playMove, so any later pass skips the first-load steps.
            loaded = true;
            playMove(config.getOpeningMove(), false);
        }
        else
        {
            loaded = true;

            // A best move played from SHOW_BEST now waits for an ordinary reply.
            if (phase == ChallengeState.SHOW_BEST_GET_REPLY)
            {
                setPhase(ChallengeState.GET_REPLY);
            }

            GameStatus gs = getStatus();

            // Before the first choice or after the opponent's reply, a fresh move list is fetched
            // unless the game has already ended, in which case the current list is reused.
            if (phase == ChallengeState.INITIAL || phase == ChallengeState.DO_REPLY)
            {
                if (isGameOver(gs))
                {
                    setLegalMoves(legalMoves2);
                }
                else
                {
                    attemptCount = 0;
                    fetchGame();
                }
            }
            else if (phase == ChallengeState.POST_CHOICE)
            {
                handlePlayerMove();
            }

            if (isGameOver(gs))
            {
                if (isFreePlay() && phase == ChallengeState.CONTINUE_DO_REPLY)
                {
                    setPhase(ChallengeState.CONTINUE_CHOICE);

                    showMessage(buildStatusMessage());
                }
                else
                {
                    recordResult(gs);
                }
            }
            else if (isGameOver())
            {
                showMessage(buildFinishText());
            }
            else if (phase == ChallengeState.GET_REPLY || phase == ChallengeState.CONTINUE_GET_REPLY)
            {
                showOpponentTurn();
            }
            else if (phase == ChallengeState.CONTINUE_DO_REPLY)
            {
                showContinueMessage();
            }

            buttonPanel.rebuild();
        }
    }

    public void placePlayerLabels()
    {
        Container bc = buttonPanel.addCell();
        bc.setExpand(true);
        bc.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);

        // Rebuilding the panel recreates the text box; the previous message is carried over so a
        // rebuild keeps it.
        String previousMessage = (messageBox != null) ? messageBox.getText() : "";

        messageBox = bc.addTextBox();
        messageBox.setBackgroundColour(ChessRules.getOptions().getPanelColour());
        messageBox.setBorder(1f, super.getOptions().getBorderColour());
        messageBox.setEditable(false);
        messageBox.setSelectable(false);
        messageBox.setExpand(true);
        messageBox.setOnTextTap(super.createAction(new Callback(new ChoiceListener(this))));
        messageBox.setText(previousMessage);

        if (phase == ChallengeState.COMPLETE)
        {
            showEndOptions();
        }
        else if (isFreePlay())
        {
            if (phase == ChallengeState.TRY_AGAIN || phase == ChallengeState.TRY_AGAIN_REVERTED)
            {
                showRetryPanel();
            }

            if (phase == ChallengeState.CONTINUE_CHOICE || phase == ChallengeState.CONTINUE_DO_REPLY || phase == ChallengeState.CONTINUE_GET_REPLY)
            {
                showContinueBar();
            }

            if (phase == ChallengeState.SHOW_BEST_NOT_REVERTED || phase == ChallengeState.SHOW_BEST)
            {
                showBestMovesText();
            }
        }
        else if (session.getMode() == PlayMode.COACH)
        {
            showCoachPanel();
        }

        // The debug logic table always goes last in the panel.
        showLogicPanel();
    }

    public void setLegalMoves(ArrayList legalMoves)
    {
        // The first move list to arrive reveals the board; later lists skip this.
        if (!fetched)
        {
            buildFullPosition();
        }

        legalMoves2 = legalMoves;

        // After an opponent reply, its destination piece is outlined and the reply is announced.
        if (lastPlayedMove != null)
        {
            setBorder(ChessRules.getSlot(lastPlayedMove.getTo(), super.getSquares()).getPiece());

            showMessage(buildStatusMessage());
        }

        setPhase(ChallengeState.CHOICE);
    }

    public void setLogicItems(ArrayList items)
    {
        logicItems = items;

        showTacticsLogic();
    }

    public void hideCircle(Shape shape)
    {
        shape.setVisible(false);
    }

    public void hideSprite(Sprite sprite)
    {
        sprite.setVisible(false);
    }

    @Override
    public void movePieceTo(Piece piece, Position newPosition)
    {
        // The piece and its origin square are recorded before super moves it. findMatchingMove
        // compares that origin with the piece's position after the move.
        currentPosition = piece;
        selectedSquare = piece.getPosition();

        if (phase == ChallengeState.CHOICE)
        {
            setPhase(ChallengeState.POST_CHOICE);
        }
        else if (phase == ChallengeState.CONTINUE_CHOICE)
        {
            setPhase(ChallengeState.CONTINUE_GET_REPLY);
        }
        else if (phase == ChallengeState.SHOW_BEST)
        {
            // The phase is already SHOW_BEST_GET_REPLY, so collectBestMoves passes an empty list
            // and the hints clear.
            setPhase(ChallengeState.SHOW_BEST_GET_REPLY);

            collectBestMoves();
        }

        super.movePieceTo(piece, newPosition);
    }

    @Override
    public void movePiece(Piece p, Piece t)
    {
        // The piece passed as t becomes the tracked piece, so findMatchingMove checks its type
        // against a promotion move's type.
        currentPosition = t;

        super.movePiece(p, t);
    }

    public void onOpponentMove(MoveState move)
    {
        lastPlayedMove = move;

        if (phase == ChallengeState.GET_REPLY)
        {
            setPhase(ChallengeState.DO_REPLY);

            playMove(lastPlayedMove, false);
        }
        else if (phase == ChallengeState.CONTINUE_GET_REPLY)
        {
            setPhase(ChallengeState.CONTINUE_DO_REPLY);

            applyMove(lastPlayedMove);
        }

        if (session.isDebug())
        {
            buttonPanel.rebuild();
        }
    }

    public void onPlayerReady(TitleScreen handler)
    {
        handler.close();
        fetchGame();
    }

    public void onPlayerReady2(TitleScreen handler)
    {
        handler.close();
        showOpponentTurn();
    }

    public void onTacticsReady(TitleScreen handler)
    {
        handler.close();
        showTacticsLogic();
    }

    public void onChoiceMade(Button button)
    {
        // Counts retries. handlePlayerMove uses a value of 1 to credit a retry success.
        attemptCount++;

        // Undoes the freeze set when the TRY_AGAIN phase was entered.
        super.getGame().setFrozen(false);
        revertRetry();

        setPhase(ChallengeState.CHOICE);
        showMessage(buildStatusMessage());
        buttonPanel.rebuild();
    }

    public void onContinueClicked(Button button)
    {
        continueFromRetry();
    }

    public void onNewGameClicked(Button button)
    {
        ChessPuzzles.getApp().exit();
    }

    public void onNextClicked(Button button)
    {
        // getNextScreen returns "NEXT" only after this button; the other exits leave it null.
        nextScreen = "NEXT";

        ChessPuzzles.getApp().exit();
    }

    public void onContinueReplyClicked(Button button)
    {
        setPhase(ChallengeState.CONTINUE_GET_REPLY);

        buttonPanel.rebuild();

        showOpponentTurn();
    }

    public void onTryAgainClicked(Button button)
    {
        tryAgain();
    }

    public void onBestMovesClicked(Button button)
    {
        showBestMoves();
    }

    public void onLikeTapped(Button button)
    {
        toggleLiked();
    }

    public void onLogicClosed(Button button)
    {
        tacticsLogic = null;

        buttonPanel.rebuild();
    }

    public void onSummaryClicked(Button button)
    {
        GameStatus gs = getStatus();
        boolean finished = isWonByCheckmate(gs);
        GameSummaryScreen summary = new GameSummaryScreen();

        summary.setWon(finished);
        summary.setGame(config);
        summary.setStatus(gs);
        summary.setTracker(scoreTracker);

        super.addSubPage(summary);
    }

    public void onReplayClicked(Button button)
    {
        // Courses restart straight away; other games ask for confirmation first.
        if (config.isCourse())
        {
            applyLayout();
        }
        else
        {
            ReplayDialog dialog = new ReplayDialog();

            dialog.setOnConfirm(super.createAction(new Callback(new ReplayConfirmHandler(this))));
            super.addSubPage(dialog);
        }
    }

    public String getNextScreen()
    {
        return nextScreen;
    }

    public void onBoardTouched(TouchEvent c)
    {
        onBoardTapped();
    }

    public void onCircleTapped(Shape c)
    {
        onBoardTapped();
    }

    public void onUnplayableTapped(Layout layout)
    {
        showContentHelp();
    }

    public void onRestartRequested(NavigationEvent event)
    {
        applyLayout();
    }

    @Override
    public boolean isSelectable(Piece piece)
    {
        // A piece is selectable only in a playable game, on the player's turn, in a choice phase.
        // While SHOW_BEST is active, only pieces that start a best move qualify.
        return playable &&
               super.isSelectable(piece) && (
                   phase == ChallengeState.CHOICE ||
                   phase == ChallengeState.CONTINUE_CHOICE ||
                   (phase == ChallengeState.SHOW_BEST && showPromotion(piece))) &&
               super.getGame().isWhiteToMove() == playerWhite;
    }

    @Override
    public ArrayList filterDestinations(ArrayList destinations, Piece piece)
    {
        ArrayList available;

        if (phase == ChallengeState.SHOW_BEST)
        {
            available = new ArrayList();

            int rating = ChessPuzzles.getBestScore(legalMoves2);
            ArrayList moves = ChessPuzzles.getBestMoves(legalMoves2, rating);

            for (int d = 0; d < destinations.size(); d++)
            {
                Position p = (Position) destinations.get(d);

                for (int i = 0; i < moves.size(); i++)
                {
                    MoveState m = (MoveState) moves.get(i);
                    Position from = m.getFrom();
                    Position to = m.getTo();

                    // A destination is added once for each best move that matches it, so several
                    // promotions to the same square add it more than once.
                    if (piece.getPosition().getColumn() == from.getColumn() && piece.getPosition().getRow() == from.getRow() &&
                        p.getColumn() == to.getColumn() && p.getRow() == to.getRow())
                    {
                        available.add(p);
                    }
                }
            }
        }
        else
        {
            available = super.filterDestinations(destinations, piece);
        }

        return available;
    }

    private void onBoardTapped()
    {
        // The overlay width is non-zero only after isKingInCheck has sized it; drawHints sets it
        // to 0. Taps before the board is fetched are ignored.
        if (fetched && statusLabel.getSize().width > 0.1f)
        {
            if (!playable)
            {
                showContentHelp();
            }
            else if (phase == ChallengeState.COMPLETE)
            {
                checkmateExpanded = !checkmateExpanded;

                super.getContainer("CHECKMATE_CONTAINER").rebuild();
            }
            else if (config.hasOpeningMove())
            {
                revealOpponentMove();
            }
        }
    }

    public void onHeadingTapped(Label heading)
    {
        onBoardTapped();
    }

    public void onHeadingPressed(Label heading)
    {
        toggleLiked();
    }

    public void setProgressData(DataRow progressData)
    {
        this.progressData = progressData;
    }

    public void onCloseClicked(Button button)
    {
        applyLayout();
    }

    public void onUserLookupResult(QueryResult lr)
    {
        if (lr.isSuccess())
        {
            if (lr.getRowCount() > 0)
            {
                // A stored row exists: its liked flag and high score drive the like button and
                // intro.
                savedGame = lr.getRow(0);
                liked = "Y".equals(savedGame.get("USG_LIKED"));

                placeSquares();
                updatePlayerStatus();
            }
            else
            {
                // First visit to this game: an empty row is inserted for the user.
                String query = "";

                query += "insert into USER_GAMES (USG_GAME_ID, USG_USR_ID) values (";
                query += Sql.quote(config.getGameId());
                query += ", ";
                query += Sql.quote(ChessRules.getContext().getUser().getId());
                query += ")";

                super.sendQuery(query, super.createAction(new Callback(new GameSaveListener(this))));
            }
        }
        else if (lr.getError() == QueryError.NO_INTERNET)
        {
            // Without a connection the lookup callback is scheduled one second later; other errors
            // are left alone.
            super.createAction(new Callback(new ClearListener(this))).schedule(1f);
        }
    }

    public void onUserLookupDone(QueryResult lr)
    {
        if (lr.isSuccess())
        {
            loadUserGame();
        }
    }

    public void loadUserGame()
    {
        // Queries only when no row is cached; resetGame clears it, so applyLayout loads it again.
        if (savedGame == null)
        {
            String query = "select * from USER_GAMES where USG_GAME_ID = ";

            query += Sql.quote(config.getGameId());
            query += " and USG_USR_ID = ";
            query += Sql.quote(ChessRules.getContext().getUser().getId());

            super.sendQuery(query, super.createAction(new Callback(new UserGameLookupHandler(this))));
        }
    }

    @Override
    public void onLeave(NavigationEvent event)
    {
        // Leaving a game after more than five moves still records its result
        if (!resultSaved && !config.isCourse() && !config.isPuzzle() && scoreTracker.getMovesPlayed() > 5)
        {
            GameStatus status = GameStatus.CHECKMATE;

            // A best score above 0 saves the result as CHECKMATE, which resultLabel maps to W or L
            // by whose turn it is. Otherwise the current status is saved.
            saveResult(ChessPuzzles.getBestScore(legalMoves2) <= 0 ? getStatus() : status);
        }

        super.onLeave(event);
    }

    @Override
    public void showCheckmateOverlay()
    {
        if (checkmateExpanded)
        {
            super.showCheckmateOverlay();
        }
    }

    @Override
    public void applyLayout()
    {
        drawHints();
        resetGame();
        loadUserGame();
        messageBox.setText("");
        buttonPanel.rebuild();

        super.applyLayout();

        resetView();
    }

    @Override
    public void relayout()
    {
        buttonPanel.rebuild();

        super.relayout();

        updateLikedLabel();
        currentMoves();

        if (config.hasOpeningMove() && !awaitingMove)
        {
            // Before the reveal the opening move is already applied, so the piece is looked up on
            // its to square.
            Piece piece = ChessRules.getSlot(config.getOpeningMove().getTo(), super.getSquares()).getPiece();

            if (piece != null)
            {
                // Until the opening move is revealed, its piece is drawn back on its from square,
                // so the board shows the position before that move.
                piece.getView().setPosition(squareToPoint(config.getOpeningMove().getFrom()));
            }
        }
    }

    public void buildUnplayableMessage()
    {
        if (!playable)
        {
            String message;

            if (session.isLite() && !config.isInLite())
            {
                message = "This game is not playable on the lite version of the app. Tap here to get the full version.";
            }
            else
            {
                message = session.getModeName() + " mode is not available on the lite version of the app. Please go back and select another mode or tap here to get the full version.";
            }

            Layout layout = (Layout) super.getContainer("UNPLAYABLE_LAYOUT");

            layout.addCell().addSprite("lock.svg").setSize(getTheme().getIconSize());

            Label notice = layout.addCell().addLabel(message);

            notice.applyStyle(getTheme().getStyle("CAPTION"));
            notice.setTextColour(ChessPuzzles.getCaptionColour());
        }
    }

    private Sprite createSprite(String imageName, Container parent)
    {
        Sprite sprite = parent.addSprite(imageName);

        sprite.setVisible(false);
        sprite.setTint(Toolkit.getInstance().getPalette().getHighlightColour());
        sprite.setOnAnimationEnd(super.createAction(new Callback(new ChoiceHandler(this))));

        return sprite;
    }

    private void revealOpponentMove()
    {
        awaitingMove = true;

        super.getContainer("LAST_MOVE_CONTAINER").bringToFront();

        drawHints();

        setBorder(ChessRules.getSlot(config.getOpeningMove().getTo(), super.getSquares()).getPiece());

        showMessage(buildStatusMessage());
    }

    private void updatePlayerStatus()
    {
        int saved = config.hasOpeningMove() ? 1 : 0;

        // The intro stays only while no move past the opening move has been played. Outside
        // courses it appears only before the opening move is revealed.
        if ((!awaitingMove || config.isCourse()) && super.getGame().getMoveCount() <= saved && phase != ChallengeState.DO_REPLY)
        {
            String update = "You are playing as " + sideName(config.isPlayerWhite()) + ".";

            if (awaitingMove && super.getGame().isWhiteToMove() == config.isPlayerWhite())
            {
                update += " Your turn.";
            }

            String current;

            if (config.isCourse())
            {
                current = config.getIntro();
            }
            else
            {
                current = buildPromptText();
            }

            if (!"".equals(current))
            {
                update += current;

                if (config.isCourse())
                {
                    String hint = buildHighScoreText();

                    if (!"".equals(hint))
                    {
                        update += TextUtil.newLine() + TextUtil.newLine() + hint;
                    }
                }
            }

            showMessage(update);
        }
    }

    private String buildPromptText()
    {
        String prompt = "";

        if (!awaitingMove && config.hasOpeningMove())
        {
            prompt += " ";

            prompt += sideName(!config.isPlayerWhite()) + " is about to play ";

            // The move number is followed by "..." when Black is about to play and by "." when
            // White is.
            if (config.getOpeningMoveNumber() > 0)
            {
                prompt += Convert.fromInt(config.getOpeningMoveNumber());

                if (config.isPlayerWhite())
                {
                    prompt += "...";
                }
                else
                {
                    prompt += ".";
                }
            }

            prompt += ChessRules.formatMove(config.getOpeningMove());
            prompt += ". Tap anywhere to start the game.";
        }

        if (!config.isPuzzle())
        {
            String hint = buildHighScoreText();

            if (!"".equals(hint))
            {
                prompt += TextUtil.newLine() + TextUtil.newLine() + hint;
            }
        }

        prompt += TextUtil.newLine();
        prompt += TextUtil.newLine();

        if (config.isPuzzle())
        {
            prompt += ChessPuzzles.puzzleIntro(config.getData());
        }
        else if (!config.isCourse())
        {
            prompt += "This position is from ";

            String desc = config.getEvent();

            if ("".equals(desc))
            {
                prompt += "a game";
            }
            else
            {
                // Any event whose trimmed, lower-cased name starts with the letters "the" gets no
                // extra article.
                if (!TextUtil.startsWith(TextUtil.trim(config.getEvent().toLowerCase()), "the"))
                {
                    prompt += "the ";
                }

                prompt += config.getEvent();
            }

            if (!"".equals(config.getYear()))
            {
                prompt += ", played in " + config.getYear() + ",";
            }

            prompt += " between " + config.getWhiteName() + " " + config.getWhiteInfo();
            prompt += " and " + config.getBlackName() + " " + config.getBlackInfo();
            prompt += ". ";

            prompt += config.getPlayerName();

            // The same target and actual result means the game was won from here; otherwise the
            // actual result was a draw (D) or a loss.
            if (config.getTargetResult().equals(config.getActualResult()))
            {
                prompt += " won from this position. It is your job to do the same.";
            }
            else
            {
                if ("D".equals(config.getActualResult()))
                {
                    prompt += " drew";
                }
                else
                {
                    prompt += " lost";
                }

                prompt += " from this position, even though a win was possible. It is your job to get that win.";
            }
        }

        return prompt;
    }

    private String buildHighScoreText()
    {
        if (savedGame != null)
        {
            // Courses and puzzles use the C columns (for example USG_TIME_C); other games use the
            // columns for the current mode's code.
            String suffix = "C";

            if (!config.isCourse() && !config.isPuzzle())
            {
                suffix = session.getModeCode();
            }

            String timeCol = "USG_TIME_" + suffix;
            String time = savedGame.get(timeCol);
            String scoreCol = "USG_SCORE_" + suffix;
            String score = savedGame.get(scoreCol);
            String pointsCol = "USG_POINTS_" + suffix;
            String points = savedGame.get(pointsCol);

            // A stored time or score of "0" means there is no high score yet.
            if (!"0".equals(time) && !"0".equals(score))
            {
                String raw = "Your high score for this game";

                if (!config.isCourse() && !config.isPuzzle())
                {
                    raw += ", in " + session.getModeName() + " mode,";
                }

                raw += " is ";

                if (config.isCourse())
                {
                    raw += points;
                }
                else
                {
                    raw += score + "% in ";
                    raw += ChessRules.formatTime(Convert.parseLong(time));

                    // The result word is added only outside free play, and only when it was not a
                    // win.
                    if (!this.isFreePlay())
                    {
                        String resultCol = "USG_RESULT_" + suffix;
                        String result = savedGame.get(resultCol);

                        if (!"W".equals(result))
                        {
                            raw += " (";
                            raw += resultLabel(result);
                            raw += ")";
                        }
                    }
                }

                raw += ".";

                return raw;
            }
        }

        return "";
    }

    private void setPhase(ChallengeState p)
    {
        // COMPLETE is sticky: once it is reached, only INITIAL (set by resetGame) can replace it,
        // so no other phase change takes effect after the result is recorded. Every accepted
        // change refreshes the corner score text through currentMoves.
        if (p == ChallengeState.INITIAL || phase != ChallengeState.COMPLETE)
        {
            phase = p;

            currentMoves();
        }
    }

    private void showMoveDialog(Listener oldstatus, Listener newstatus)
    {
        BestMovesLoader loader = new BestMovesLoader();

        loader.setOnSuccess(oldstatus);
        loader.setOnFailure(newstatus);
        loader.setSquares(super.getSquares());
        loader.setFen(super.getFen());
        loader.start();
    }

    /**
     * Shows the feedback sprite for the player's move; when it appears at all is decided by
     * shouldShowHint.
     */
    private void showChoiceSprite(MoveCategory category, int bestScore, GameStatus status)
    {
        if (shouldShowHint(bestScore))
        {
            // && binds tighter than ||, so this reads as (a drawing move without a draw goal) or
            // any losing move; both get the shake and the large bad sprite.
            if (!config.isDrawGoal() && category == MoveCategory.DRAW || category == MoveCategory.LOSE)
            {
                currentPosition.getView().animate(Effects.shake(currentPosition.getView()));

                animateSpriteToSquare(badChoiceLarge);
            }
            else if (category != MoveCategory.FAST && (!config.isDrawGoal() || category != MoveCategory.DRAW))
            {
                if (category == MoveCategory.NOT_FAST)
                {
                    animateSpriteToSquare(badChoiceImage);
                }
            }
            else
            {
                animateSpriteToSquare(goodChoiceImage);
            }
        }
    }

    private boolean cannotWin(int bestScore, MoveCategory category)
    {
        // True when no win was available (best score 0 or less), or when one was available and the
        // move drew or lost. Example: best 4 with a DRAW move gives true; best 4 with NOT_FAST
        // gives false.
        return bestScore <= 0 || bestScore > 0 && (category == MoveCategory.DRAW || category == MoveCategory.LOSE);
    }

    private void showFireworks()
    {
        if (super.getOptions().isEffectsEnabled())
        {
            Container container = (Container) super.getContainer("FIREWORKS_CONTAINER");
            ArrayList firework = container.getChildren();

            // Every spark starts at the destination square of the last move.
            Point focus = this.squareToPoint(super.getGame().getLastMove().getTo());
            float range = Toolkit.getScreenSize().height;

            for (int i = 0; i < firework.size(); i++)
            {
                View pixel = (View) firework.get(i);

                pixel.setPosition(focus);
                pixel.bringToFront();
                pixel.setVisible(true);
                pixel.setAlpha(1);

                float startDegree = Toolkit.random(0f, 360f);

                pixel.setRotation(startDegree);

                // Each spark flies a screen height out along a random direction and fades to
                // nothing over 2 to 8 time units. Its travel angle is 90 degrees from its
                // rotation.
                float startAngle = Toolkit.toRadians(startDegree + 90);
                float endX = Toolkit.cos(startAngle) * range;
                float endY = Toolkit.sin(startAngle) * range;

                endX += focus.x;
                endY += focus.y;

                KeyFrame keyFrame = new KeyFrame();

                keyFrame.setEasing(Easing.EASE_OUT);
                keyFrame.setPosition(new Point(endX, endY));
                keyFrame.setDuration(Toolkit.random(2f, 8f));
                keyFrame.setAlpha(0);

                pixel.animate(keyFrame);
            }
        }
    }

    private void addFadeAnimation(View child)
    {
        ArrayList frames = new ArrayList();

        KeyFrame appearFrame = new KeyFrame();
        // Holds almost fully visible for 1 unit, then fades out over 2.
        appearFrame.setAlpha(0.999f);
        appearFrame.setDuration(1);
        frames.add(appearFrame);

        KeyFrame fadeFrame = new KeyFrame();
        fadeFrame.setAlpha(0);
        fadeFrame.setDuration(2);
        frames.add(fadeFrame);

        child.animateSequence(frames);
    }

    private void showBestRecords()
    {
        if (scoreTracker.getScore() == 100 && super.getOptions().isEffectsEnabled())
        {
            DataRow savedData = new DataRow();

            ChessPuzzles.loadProgress(savedData);

            // recordResult calls this before ChessPuzzles.updateProgress, so these values are
            // still the ones stored before this game.
            int currentBest = Convert.parseInt(savedData.get("LEVEL")) + 2;
            int bestBest = Convert.parseInt(savedData.get("BEST_LEVEL"));
            int currentStreak = Convert.parseInt(savedData.get("STREAK")) + 1;
            int bestStreak = Convert.parseInt(savedData.get("BEST_STREAK"));

            Point center = new Point(super.getHalfWidth(),
                                     super.getBoardPanel().getTop() + (super.getBoardPanel().getHeight() / 2));

            if (currentBest > bestBest)
            {
                Label bestLabel = new Label();

                bestLabel.setText(" New Best Level ");

                styleTitleText(bestLabel);

                bestLabel.setTextColour(ChessRules.getSuccessColour());

                // When both records are new, the two labels are stacked one label height above and
                // below the centre.
                if (currentStreak > bestStreak)
                {
                    bestLabel.setPosition(new Point(center.x, center.y - bestLabel.getSize().height));
                }
                else
                {
                    bestLabel.setPosition(center);
                }

                bestLabel.setParent(getRootView());

                addFadeAnimation(bestLabel);
            }

            if (currentStreak > bestStreak)
            {
                Label streakMessage = new Label();

                streakMessage.setText(" New Best Streak ");

                styleTitleText(streakMessage);

                streakMessage.setTextColour(getThermometerColour());

                if (currentBest > bestBest)
                {
                    streakMessage.setPosition(new Point(center.x, center.y + streakMessage.getSize().height));
                }
                else
                {
                    streakMessage.setPosition(center);
                }

                streakMessage.setParent(getRootView());

                addFadeAnimation(streakMessage);
            }
        }
    }

    private void styleTitleText(Label text)
    {
        text.setLineCount(1);
        text.setFontSize(25f);
        text.setAlpha(.65f);
        text.setShadowSize(8);
        text.setShadowColour(ChessRules.getTitleColour());

        // The font shrinks one step at a time until the text fits the screen width less two
        // margins.
        while (text.getSize().width > (super.getWidth() - (Metrics.getMargin() * 2)))
        {
            text.setFontSize(text.getFontSize() - 1);
        }

        // The label is made 20% taller than its text.
        text.setSize(new Size(text.getSize().width, text.getSize().height * 1.2f));

        text.setOnTap(super.createAction(new Callback(new ChangeHandler(this))));
    }

    private void showProgressScreen()
    {
        progressDialog = new ModuleCompleteScreen();

        progressDialog.setProgress(progressData);

        updateProgressPoints();

        super.addSubPage(progressDialog);
    }

    private void updateProgressPoints()
    {
        // Does nothing until the progress dialog exists, so showProgressScreen creates the dialog
        // before calling it.
        if (progressDialog != null)
        {
            // Worked numbers: basePoints 100, stored course points 30, pointsGained 50 gives 100 -
            // 30 + 50 = 120. If the stored points are at least pointsGained, the base stays 100.
            // pointsGained is -1 until buildFinishText runs.
            int remaining = basePoints;

            if (savedGame != null)
            {
                int previous = Convert.parseInt(savedGame.get("USG_POINTS_C"));

                if (previous < pointsGained)
                {
                    remaining = remaining - previous + pointsGained;
                }
            }

            progressDialog.setPoints(remaining);
        }
    }

    private void showLogicPanel()
    {
        if (legalMoves2 != null && session.isDebug() && tacticsLogic != null)
        {
            TextStyle bodyStyle = getTheme().getStyle("CAPTION");
            Table tacticsTable = buttonPanel.addTable();
            String logicTitle = "Winning Logic";

            // Losing and drawing phases list their moves. In the losing phase the entries are
            // ScoreCalculator, otherwise PositionEvaluator.
            if (tacticsLogic.getPhase() == PairingPhase.LOSING)
            {
                logicTitle = "Losing Logic";
            }
            else if (tacticsLogic.getPhase() == PairingPhase.DRAWING)
            {
                logicTitle = "Drawing Logic";
            }

            tacticsTable.addCell().addLabel(logicTitle).applyStyle(bodyStyle);

            if (tacticsLogic.getPhase() == PairingPhase.LOSING || tacticsLogic.getPhase() == PairingPhase.DRAWING)
            {
                Layout headerRow = tacticsTable.addLayout(Orientation.HORIZONTAL);
                headerRow.setBordered(true);

                Container m = headerRow.addCell();
                m.addLabel("Move").applyStyle(bodyStyle);
                Container m8 = headerRow.addCell();
                m8.addLabel("M8").applyStyle(bodyStyle);
                Container s = headerRow.addCell();
                s.addLabel("S").applyStyle(bodyStyle);

                ArrayList routes = tacticsLogic.getResults();

                for (int i = 0; i < routes.size(); i++)
                {
                    if (tacticsLogic.getPhase() == PairingPhase.LOSING)
                    {
                        ScoreCalculator rating = (ScoreCalculator) routes.get(i);
                        MoveState move = rating.getMove();

                        m.addLabel(ChessRules.formatMove(move)).applyStyle(bodyStyle);

                        m8.addLabel(Convert.fromInt(move.getMateIn())).applyStyle(bodyStyle);

                        s.addLabel(Convert.formatDecimal(rating.getScore())).applyStyle(bodyStyle);
                    }
                    else
                    {
                        PositionEvaluator position = (PositionEvaluator) routes.get(i);
                        MoveState move = position.getMove();

                        m.addLabel(ChessRules.formatMove(move)).applyStyle(bodyStyle);

                        m8.addLabel(Convert.fromInt(move.getMateIn())).applyStyle(bodyStyle);

                        s.addLabel(Convert.formatDecimal(position.getScore())).applyStyle(bodyStyle);
                    }
                }
            }

            Container cc = tacticsTable.addCell();
            cc.addButton("Close").setOnTap(super.createAction(new Callback(new ReadyAction(this))));
        }
    }

    private void addSpacer(Layout parent)
    {
        Container p = parent.addCell();

        p.setPadding(0);

        Size hidden = new Size(Metrics.getMargin(), Metrics.getMargin());

        p.addCell().setSize(hidden);
    }

    private void resetGame()
    {
        scoreTracker.reset();
        scoreTracker.setHintsEnabled(config.isDrawGoal());
        attemptCount = 0;
        legalMoves2 = null;
        logicItems = null;
        savedGame = null;
        bestMove = null;
        loaded = false;
        fetched = false;
        // Nothing is left to reveal for courses or games without an opening move, so they start as
        // if it were already shown.
        awaitingMove = config.isCourse() || !config.hasOpeningMove();
        lastPlayedMove = null;
        checkmateExpanded = true;

        // INITIAL is always accepted by setPhase, even after COMPLETE.
        setPhase(ChallengeState.INITIAL);

        initBoardLayout();
    }

    private void showLastMove()
    {
        isKingInCheck();

        Container dummy = addContainer(ContainerType.DUMMY, "LAST_MOVE_CONTAINER");
        Position start = config.getOpeningMove().getFrom();
        // getSquares is indexed by row first, then column.
        Sprite from = ((PieceSlot) ((ArrayList) super.getSquares().get(start.getRow())).get(start.getColumn())).getView();
        Position end = config.getOpeningMove().getTo();
        Sprite to = ((PieceSlot) ((ArrayList) super.getSquares().get(end.getRow())).get(end.getColumn())).getView();

        Shape arrow = dummy.addShape();

        arrow.setColour(ChessRules.getWarningColour());

        float length = Geometry.distance(from.getPosition(), to.getPosition());

        arrow.setSize(new Size(length, Toolkit.getScale() * 6));

        // The bar is centred on the midpoint between the two squares and is as long as the
        // distance between them.
        float midX = from.getPosition().x + ((to.getPosition().x - from.getPosition().x) / 2);
        float midY = from.getPosition().y + ((to.getPosition().y - from.getPosition().y) / 2);

        arrow.setPosition(new Point(midX, midY));

        float rotation = Geometry.angle(from.getPosition(), to.getPosition()) - 90;

        // A bar looks the same when turned by half a turn, so angles above 180 are folded back.
        if (rotation > 180)
        {
            rotation -= 180;
        }

        arrow.setRotation(rotation);

        Shape fromDot = dummy.addShape();
        ShapeStyle fromStyle = fromDot.getStyle();

        fromStyle.setBorderWidth(0f);
        fromStyle.setFillColour(ChessRules.getWarningColour());

        fromDot.setSize(new Size(arrow.getSize().height, arrow.getSize().height));
        fromDot.setPosition(from.getPosition());

        Shape toDot = dummy.addShape();
        ShapeStyle toStyle = toDot.getStyle();

        toStyle.setBorderWidth(0f);
        toStyle.setFillColour(ChessRules.getWarningColour());

        toDot.setSize(new Size(to.getSize().width / 3, to.getSize().height / 3));
        toDot.setPosition(to.getPosition());

        Label startLabel = dummy.addLabel(" Tap to start ");

        styleTitleText(startLabel);

        startLabel.setPosition(new Point(super.getHalfWidth(), super.getBoardPanel().getTop() + (super.getBoardPanel().getHeight() / 2)));

        if (config.isPuzzle() && super.getOptions().isMateCountShown())
        {
            String mateMessage = " Mate in ";

            mateMessage += config.getData().get("ECM_MATEIN");
            mateMessage += " ";

            Label mateInLabel = dummy.addLabel(mateMessage);

            styleTitleText(mateInLabel);

            // The mate label moves up by half its height and the start label moves down by the
            // same amount, so the two sit stacked around the board centre.
            float adjustment = mateInLabel.getSize().height / 2;

            mateInLabel.setPosition(new Point(super.getHalfWidth(),
                                 super.getBoardPanel().getTop() + (super.getBoardPanel().getHeight() / 2) - adjustment));

            startLabel.setPosition(new Point(startLabel.getPosition().x, startLabel.getPosition().y + adjustment));
        }
    }

    private void showContinueMessage()
    {
        setPhase(ChallengeState.CONTINUE_CHOICE);

        showMessage(buildStatusMessage());
    }

    private void requestThreatMoves()
    {
        super.requestEngineMoves(super.createAction(new Callback(new ThreatMovesHandler(this))), null);
    }

    private void showOpponentTurn()
    {
        showMessage(sideName(!config.isPlayerWhite()) + "'s turn...");

        super.requestEngineMoves(super.createAction(new Callback(new RefreshAction2(this))),
            super.createAction(new Callback(new ListLoadAction(this))));
    }

    private void showContentHelp()
    {
        super.addSubPage(new FullVersionScreen());
    }

    private String buildStatusMessage()
    {
        String status = "";

        GameStatus gs = getStatus();
        MoveState move = lastPlayedMove;

        // Before any reply arrives, the opening move is the one announced.
        if (move == null && config.hasOpeningMove())
        {
            move = config.getOpeningMove();
        }

        if (move != null)
        {
            status += sideName(!config.isPlayerWhite()) + " played ";
            status += ChessRules.formatMove(move);

            if (gs == GameStatus.CHECK)
            {
                status += ", putting you in check";
            }

            status += ". ";
            status += TextUtil.newLine();
        }

        if (gs == GameStatus.NONE || gs == GameStatus.CHECK)
        {
            status += "Your turn.";
        }
        else
        {
            if (gs == GameStatus.CHECKMATE)
            {
                status += "Checkmate!";

                // Checkmate while the player is to move is a loss only once the game is complete.
                if (phase == ChallengeState.COMPLETE)
                {
                    status += " You lost.";
                }
            }
            else if (gs == GameStatus.STALEMATE)
            {
                status += "Stalemate! ";

                if (config.isDrawGoal())
                {
                    status += "Well done. ";
                }

                status += "The game is a draw because you have no legal moves.";
            }
            else if (this.isDraw())
            {
                status += drawnGameMessage();
            }
        }

        return status;
    }

    private void fetchGame()
    {
        // The board, panel and arrow stay hidden while the first list is loading; later fetches
        // only send the request.
        if (!fetched)
        {
            showLoading("Fetching game...");
            buttonPanel.setVisible(false);
            super.getBoardPanel().setVisible(false);

            if (super.hasContainer("LAST_MOVE_CONTAINER"))
            {
                ((Container) super.getContainer("LAST_MOVE_CONTAINER")).setVisible(false);
            }
        }

        super.requestEngineMoves(super.createAction(new Callback(new ListSaveAction(this))),
            super.createAction(new Callback(new ResetAction(this))));
    }

    private void buildFullPosition()
    {
        hideLoading();
        buttonPanel.setVisible(true);

        Container board = super.getBoardPanel();

        board.setVisible(true);

        if (super.getOptions().isEffectsEnabled())
        {
            board.setAnimation(Animation.ANIMATION_PULSE_SUBTLE);
            board.setAnimationStagger(0.01f);
            board.startAnimation();
            board.setAnimation(Animation.ANIMATION_NONE);

            // Continue once every square has had its turn in the pulse
            super.createAction(new Callback(new BoardShownHandler(this))).schedule(board.getChildren().size() * 0.01f * 1.5f);
        }
        else
        {
            resumeContent();
        }

        updateThermometer();
    }

    private void showTacticsLogic()
    {
        // Analysis runs only on the opponent's turn and only when there are moves to analyse.
        if (super.getGame().isWhiteToMove() != playerWhite &&
            logicItems.size() > 0)
        {
            tacticsLogic = new PairingEngine();
            tacticsLogic.setPlayerWhite(playerWhite);
            tacticsLogic.setHistory(super.getGame().getHistory());
            tacticsLogic.setPuzzle(config.isPuzzle());
            tacticsLogic.setFen(super.getFen());
            tacticsLogic.setSquares(super.getSquares());
            tacticsLogic.setMoves(logicItems);
            tacticsLogic.setOnComplete(super.createAction(new Callback(new SelectHandler(this))));
            tacticsLogic.setOnFail(super.createAction(new Callback(new SwapHandler(this))));
            tacticsLogic.start();
        }
    }

    private MoveState findMatchingMove()
    {
        if (legalMoves2.size() > 0)
        {
            for (int i = 0; i < legalMoves2.size(); i++)
            {
                MoveState trypiece = (MoveState) legalMoves2.get(i);
                Position origin = trypiece.getFrom();

                // A move matches when its from square is the selected origin, its promotion type
                // (if any) equals the moved piece's type, and its to square is where the piece now
                // stands. The first match wins; null when none match.
                if (selectedSquare.getColumn() == origin.getColumn() && selectedSquare.getRow() == origin.getRow() &&
                    (!trypiece.isPromotion() || trypiece.getPromotionType() == currentPosition.getType()))
                {
                    Position destination = currentPosition.getPosition();
                    Position possibleDestination = trypiece.getTo();

                    if (destination.getColumn() == possibleDestination.getColumn() && destination.getRow() == possibleDestination.getRow())
                    {
                        return trypiece;
                    }
                }
            }
        }

        return null;
    }

    private void handlePlayerMove()
    {
        // The side to move has already flipped, so this runs only once the player's move is on the
        // board.
        if (super.getGame().isWhiteToMove() != playerWhite && legalMoves2 != null)
        {
            if (config.isPuzzle() && scoreTracker.getMovesPlayed() == 0)
            {
                ChessPuzzles.onPuzzleStarted();
            }

            // The pre-move list is kept so the coach panel can still grade this move after
            // legalMoves2 is replaced by the opponent's turn.
            previousMoves = legalMoves2;
            bestMove = findMatchingMove();

            // No move in the list matched the player's from square, to square and promotion type.
            if (bestMove == null)
            {
                showMessage("Unfortunately something went wrong. Please exit this game and try again.");
            }
            else
            {
                int rating = ChessPuzzles.getBestScore(legalMoves2);
                MoveCategory category = classifyMove(rating);

                // Only the first attempt at a move feeds the score. A second attempt counts only
                // as a retry success when it is FAST, or DRAW under a draw goal. Later attempts
                // are not recorded.
                if (attemptCount < 1)
                {
                    scoreTracker.recordMove();

                    if (category == MoveCategory.FAST)
                    {
                        scoreTracker.recordFastMove();
                    }
                    else if (category == MoveCategory.NOT_FAST)
                    {
                        scoreTracker.recordSlowMove();
                    }
                    else if (category == MoveCategory.DRAW)
                    {
                        scoreTracker.recordDrawingMove();
                    }
                    else if (category == MoveCategory.LOSE)
                    {
                        scoreTracker.recordLosingMove();
                    }
                }
                else if (attemptCount == 1 && (category == MoveCategory.FAST || config.isDrawGoal() && category == MoveCategory.DRAW))
                {
                    scoreTracker.recordRetrySuccess();
                }

                GameStatus gs = getStatus();

                showChoiceSprite(category, rating, gs);

                if (isGameOver(gs))
                {
                    recordResult(gs);
                }
                else
                {
                    String text = "You played " + ChessRules.formatMove(bestMove) + ".";

                    if (isFreePlay())
                    {
                        // Reset before describeMove, which sets it only when it writes the "This
                        // allows ..." sentence; requestThreatMoves then fills in the moves.
                        moveResultMessage = false;

                        if (rating > 0 || config.isDrawGoal() && rating == 0)
                        {
                            text += describeMove(bestMove, category, gs);
                            text += TextUtil.newLine();
                        }

                        // FAST moves, NONE, and DRAW under a draw goal wait for the reply.
                        // NOT_FAST, LOSE and other DRAW moves freeze the game and offer the retry
                        // panel.
                        if (category != MoveCategory.NOT_FAST && (config.isDrawGoal() || category != MoveCategory.DRAW) && category != MoveCategory.LOSE)
                        {
                            setPhase(ChallengeState.GET_REPLY);
                        }
                        else
                        {
                            super.getGame().setFrozen(true);
                            setPhase(ChallengeState.TRY_AGAIN);
                        }

                        if (moveResultMessage)
                        {
                            requestThreatMoves();
                        }
                    }
                    else if (session.getMode() == PlayMode.COACH)
                    {
                        // In coach mode a move that gives up the win saves the result at once and
                        // leaves the phase unchanged, so the coach panel shows.
                        if (cannotWin(rating, category))
                        {
                            saveResult(gs);
                        }
                        else
                        {
                            setPhase(ChallengeState.GET_REPLY);
                        }
                    }
                    else
                    {
                        setPhase(ChallengeState.GET_REPLY);
                    }

                    showMessage(text);
                }
            }
        }
    }

    public void showThreatMoves(ArrayList threats)
    {
        int i = 0;
        ArrayList best = ChessPuzzles.getBestMoves(threats, ChessPuzzles.getBestScore(threats));
        String moveList = "";

        // Joins the moves as a list. Example with three moves a, b and c: "a, b or c". A single
        // move gets no separator.
        for (int j = 0; j < best.size(); j++)
        {
            moveList += ChessRules.formatMove((MoveState) best.get(j));

            if (j < best.size() - 2)
            {
                moveList += ", ";
            }
            else if (j < best.size() - 1)
            {
                moveList += " or ";
            }
        }

        String current = messageBox.getText();
        String rebuilt = "";
        ArrayList sentences = TextUtil.split(current, ".");
        // This prefix must match the wording built in describeMove ("This allows " + side + "
        // to"), or the moves are never appended.
        String allows = "This allows " + sideName(!config.isPlayerWhite()) + " to ";

        // Append the threatening moves to the sentence that announces them
        for (; i < sentences.size(); i++)
        {
            String sentence = (String) sentences.get(i);
            String part = rebuilt + sentence;

            if (TextUtil.indexOf(allows, sentence) >= 0)
            {
                part += " with " + moveList;
            }

            rebuilt = part + ".";
        }

        showMessage(rebuilt);
    }

    private void tryAgain()
    {
        showMessage("");

        revertRetry();

        // Snapshot of the moves and position taken before the move is replayed, so
        // continueFromRetry can return here.
        savedLegalMoves = legalMoves2;
        savedStatus = getFen();

        // The player's graded move is replayed in a CONTINUE phase, so the rest of the game is
        // played out without scoring.
        setPhase(ChallengeState.CONTINUE_GET_REPLY);

        applyMove(bestMove);

        buttonPanel.rebuild();
    }

    private void revertRetry()
    {
        // Each not-yet-reverted phase switches to its reverted counterpart before restartGame
        // runs, so a second call does nothing.
        if (phase == ChallengeState.TRY_AGAIN)
        {
            setPhase(ChallengeState.TRY_AGAIN_REVERTED);

            restartGame();
        }
        else if (phase == ChallengeState.SHOW_BEST_NOT_REVERTED)
        {
            setPhase(ChallengeState.SHOW_BEST);

            restartGame();
        }
    }

    private void continueFromRetry()
    {
        if (phase == ChallengeState.CONTINUE_CHOICE || this.isGameOver())
        {
            String old = super.getPositionText();

            // The saved position is applied only for this layout pass, with the context suspended.
            // The old text is then put back so later layouts use the game's own start position.
            super.setPositionText(savedStatus);

            ChessRules.getContext().setSuspended(true);

            super.applyLayout();

            ChessRules.getContext().setSuspended(false);

            super.setPositionText(old);

            setPhase(ChallengeState.TRY_AGAIN_REVERTED);

            // Restores the move list from before the continuation, so the retry choices match the
            // restored board.
            legalMoves2 = savedLegalMoves;

            buttonPanel.rebuild();
        }
    }

    private String buildFinishText()
    {
        // buildFinishText has side effects: it resets pointsGained and then sets it only for a
        // first result or a new high score, and at the end it pushes the total into the progress
        // dialog. It runs on every panel rebuild while COMPLETE.
        pointsGained = 0;

        String sideText = "";

        if (super.getGame().isWhiteToMove() == playerWhite)
        {
            sideText += buildStatusMessage();
        }
        else
        {
            GameStatus gs = getStatus();

            if (gs == GameStatus.CHECKMATE)
            {
                sideText += "Checkmate! ";

                if (!hasLegalMove())
                {
                    sideText += "You won.";
                }
            }
            else if (gs == GameStatus.STALEMATE)
            {
                sideText += "Stalemate!";

                if (config.isDrawGoal())
                {
                    sideText += "Well done. ";
                }

                sideText += " The game is a draw because ";

                if (playerWhite == super.getGame().isWhiteToMove())
                {
                    sideText += "you have ";
                }
                else
                {
                    sideText += sideName(!playerWhite) + " has ";
                }

                sideText += "no legal moves.";
            }
            else if (this.isDraw())
            {
                sideText += drawnGameMessage();
            }
        }

        sideText += TextUtil.newLine() + TextUtil.newLine();

        String text;

        // While carrying on from a bad move no score is given; the player is only told how to go
        // back.
        if (hasLegalMove())
        {
            text = sideText;

            text += getCarryOnText();

            text += " Tap 'Go Back' to return to the original position.";
        }
        else
        {
            long timeSpent = this.getTimeSpent();
            String result = this.resultLabel(getStatus());
            int points = ChessPuzzles.computePoints(scoreTracker.getScore(), timeSpent, scoreTracker.getMovesPlayed(), result, config.isDrawGoal());

            text = sideText;

            text = text + "You scored ";

            if (config.isCourse())
            {
                text += Convert.fromInt(points);
            }
            else
            {
                text += Convert.fromLong((long) scoreTracker.getScore()) + "%";
            }

            long bestTime = 0;
            String suffix = "C";

            if (!config.isCourse() && !config.isPuzzle())
            {
                suffix = session.getModeCode();
            }

            String col = "USG_TIME_" + suffix;

            if (savedGame != null)
            {
                bestTime = Convert.parseLong(savedGame.get(col));
            }

            // bestTime stays 0 when there is no user row or the stored time is 0, which is treated
            // as no previous result; the new points then count in full.
            if (bestTime == 0)
            {
                pointsGained = points;

                if (!config.isCourse())
                {
                    text += " in ";
                    text += ChessRules.formatTime(timeSpent);
                }
            }
            else
            {
                // savedGame is non-null in this branch, because bestTime can only become non-zero
                // by being read from it.
                String resultLabel = "W";

                if (!config.isCourse() && (session.getMode() == PlayMode.COACH || session.getMode() == PlayMode.STANDARD))
                {
                    String resultCol = "USG_RESULT_" + suffix;

                    resultLabel = savedGame.get(resultCol);
                }

                int status = ChessPuzzles.compareResults(result, resultLabel);

                String scoreCol = "USG_SCORE_" + suffix;
                String score = savedGame.get(scoreCol);
                int scoreNum = Convert.parseInt(score);
                String movesCol = "USG_MOVES_" + suffix;
                int moves = Convert.parseInt(savedGame.get(movesCol));

                if (!config.isCourse())
                {
                    // The time is shown only for a win that does not compare worse than the stored
                    // result; otherwise the result word is shown in brackets.
                    if ("W".equals(result) && status <= 0)
                    {
                        text += " in ";
                        text += ChessRules.formatTime(timeSpent);
                    }
                    else
                    {
                        text += " (";
                        text += resultLabel(result);
                        text += ")";
                    }
                }

                text += ", ";

                int best = ChessPuzzles.computePoints(scoreNum, bestTime, moves, resultLabel, config.isDrawGoal());
                // Courses compare computed points. Other games replace that with
                // ChessPuzzles.isNewHighScore, which weighs score, result and time.
                boolean updatePlace = points > best;

                if (!config.isCourse())
                {
                    updatePlace = ChessPuzzles.isNewHighScore(scoreTracker.getScore(),
                            scoreNum,
                            status,
                            resultLabel,
                            timeSpent,
                            bestTime,
                            result);
                }

                if (updatePlace)
                {
                    text += "beating your previous high score of ";
                    pointsGained = points;
                }
                else
                {
                    text += "your high score is ";
                }

                if (config.isCourse())
                {
                    text += Convert.fromInt(best);
                }
                else
                {
                    text += score;
                    text += "% ";

                    if ("W".equals(result) && status <= 0)
                    {
                        text += "in ";
                        text += ChessRules.formatTime(bestTime);
                    }
                    else
                    {
                        text += "(";
                        text += resultLabel(resultLabel);
                        text += ")";
                    }
                }
            }

            text += ".";
        }

        updateProgressPoints();

        return text;
    }

    private boolean isWonByCheckmate(GameStatus gs)
    {
        return gs == GameStatus.CHECKMATE && super.getGame().isWhiteToMove() != playerWhite;
    }

    private String restrictedMovesMessage()
    {
        String code;

        code = "The game has been restricted to only the ";

        if (bestMove.getMateIn() > 0)
        {
            code += "fastest moves to mate";
        }
        else
        {
            code += "correct moves";
        }

        code += " from this position. Play one of these to continue.";

        return code;
    }

    private void showMessage(String txt)
    {
        messageBox.setText(txt);
    }

    private void showBestMoves()
    {
        super.getGame().setFrozen(false);
        revertRetry();
        setPhase(ChallengeState.SHOW_BEST);
        collectBestMoves();
        buttonPanel.rebuild();
    }

    private void showEndOptions()
    {
        if (config.isPuzzle())
        {
            showMessage(buildCheckmateMessage());
        }
        else
        {
            showMessage(buildFinishText());
        }

        Layout buttons = buttonPanel.addLayout(Orientation.VERTICAL);
        buttons.setExpand(true);

        // Puzzles and courses without progress data get Next Game. Ordinary games get Details.
        // Everything except puzzles gets Replay, and Exit is always last.
        if (config.isPuzzle() || (config.isCourse() && progressData == null))
        {
            Container col = buttons.addCell();
            col.setExpand(true);

            Button nextButton = col.addButton("Next Game");
            nextButton.setExpand(true);
            nextButton.setOnTap(createAction(new Callback(new CommitAction(this))));
        }

        if (!config.isPuzzle() && !config.isCourse())
        {
            Container col = buttons.addCell();
            col.setExpand(true);

            Button detailsButton = col.addButton("Details");
            detailsButton.setExpand(true);
            detailsButton.setOnTap(createAction(new Callback(new DeleteHandler(this))));
        }

        if (!config.isPuzzle())
        {
            Container col = buttons.addCell();
            col.setExpand(true);

            Button replayButton = col.addButton("Replay");
            replayButton.setExpand(true);
            replayButton.setOnTap(createAction(new Callback(new ReplayHandler(this))));
        }

        Container col = buttons.addCell();
        col.setExpand(true);

        Button exitButton = col.addButton("Exit");
        exitButton.setExpand(true);
        exitButton.setOnTap(createAction(new Callback(new ExitHandler(this))));
    }

    /**
     * True only in the three CONTINUE phases.
     */
    private boolean hasLegalMove()
    {
        return phase == ChallengeState.CONTINUE_CHOICE || phase == ChallengeState.CONTINUE_DO_REPLY || phase == ChallengeState.CONTINUE_GET_REPLY;
    }

    private String buildCheckmateMessage()
    {
        String s = "";

        s += "Checkmate! ";

        if (scoreTracker.getScore() == 100)
        {
            s += "Well done you did it in ";
        }
        else
        {
            s += "Bad luck, you didn't do it in ";
        }

        int numMoves = Convert.parseInt(config.getData().get("ECM_MATEIN"));

        s += ChessRules.formatCount(numMoves);

        s += " move";

        if (Convert.parseInt(config.getData().get("ECM_MATEIN")) != 1)
        {
            s += "s";
        }

        s += ".";
        s += TextUtil.newLine();
        s += TextUtil.newLine();

        DataRow extras = new DataRow();

        ChessPuzzles.loadProgress(extras);

        s += "Next Level: ";
        int level = Convert.parseInt(extras.get("LEVEL"));
        // A stored level of 0 or less is shown as 1.
        s += Convert.fromInt((level <= 0) ? 1 : level);

        s += TextUtil.newLine();
        s += "Current Streak: ";
        s += extras.get("STREAK");

        s += TextUtil.newLine();
        s += "Best Level: ";
        s += extras.get("BEST_LEVEL");

        s += TextUtil.newLine();
        s += "Best Streak: ";
        s += extras.get("BEST_STREAK");

        s += TextUtil.newLine();

        return s;
    }

    private void createButtonPanel()
    {
        buttonPanel = super.addComponent(Orientation.HORIZONTAL);
        buttonPanel.setExpand(true);
        buttonPanel.setOnBuild(super.createAction(new Callback(new ResumeListener(this))));
    }

    private void placeSquares()
    {
        // The image goes first, because updateLikedLabel positions the title from the button.
        updateLikedImage();
        updateLikedLabel();

        currentMoves();
    }

    private void updateLikedImage()
    {
        Button button = (Button) super.getComponent("LIKED_IMAGE");

        // The size is captured before the image swap and reapplied after it.
        Size s = button.getSize();

        if (liked)
        {
            button.setImage("like_filled.svg");
        }
        else
        {
            button.setImage("liked.svg");
        }

        button.setSize(s);

        int row;
        int col;

        // The corner square depends on board orientation; the row picks whichever rank is shown at
        // the top.
        if (super.isWhiteAtBottom())
        {
            row = 7;
            col = 0;
        }
        else
        {
            row = 0;
            col = 7;
        }

        Point point = super.getSquareCenter(col, row);

        // Only the y of the square centre is used. x is pinned to the left margin.
        point.x = Metrics.getMargin() + (button.getSize().width / 2);

        // Raised by half a square, half the button and a margin, so the button sits just above the
        // top board row.
        point.y -= (growIfNeeded().height / 2) + (button.getSize().height / 2) + Metrics.getMargin();

        if (!config.isCourse() && !config.isPuzzle() && savedGame != null)
        {
            button.setVisible(true);
            button.setPosition(point);
            button.bringToFront();
        }
        else
        {
            button.setVisible(false);

            // A hidden button is parked one button width plus a margin further left, so the title
            // label, which updateLikedLabel places to its right, moves into its space.
            button.setPosition(new Point(point.x - Metrics.getMargin() - button.getSize().width, point.y));
        }
    }

    private void updateLikedLabel()
    {
        View likeButton = super.getComponent("LIKED_IMAGE");

        statusText.setPosition(new Point(likeButton.getPosition().x + (likeButton.getSize().width / 2) +
                                  (statusText.getSize().width / 2) + Metrics.getMargin(), likeButton.getPosition().y));
    }

    private void toggleLiked()
    {
        if (!config.isCourse() && !config.isPuzzle() && savedGame != null)
        {
            saveLikedState();

            liked = !liked;

            placeSquares();
        }
    }

    private void saveLikedState()
    {
        String query = "";

        query += "update USER_GAMES set USG_LIKED ='";

        if (liked)
        {
            query += "N";
        }
        else
        {
            query += "Y";
        }

        query += "' where USG_USR_ID = ";
        query += Sql.quote(ChessRules.getContext().getUser().getId());
        query += " and USG_GAME_ID = ";
        query += Sql.quote(config.getGameId());

        super.sendUpdate(query);
    }

    private void currentMoves()
    {
        if (resultText != null)
        {
            if (config.isPuzzle())
            {
                if (ChessRules.getOptions().isMateCountShown() && !this.hasLegalMove())
                {
                    if (phase == ChallengeState.COMPLETE)
                    {
                        resultText.setText("Checkmate!");
                    }
                    else
                    {
                        // Example: ECM_MATEIN 3 with one move played shows "Mate in 2", or "Mate
                        // in 3" after a retry or while the best moves are shown.
                        int numMovesNeeded = Convert.parseInt(config.getData().get("ECM_MATEIN")) - scoreTracker.getMovesPlayed();

                        if (attemptCount >= 1 ||
                            phase == ChallengeState.SHOW_BEST_GET_REPLY ||
                            phase == ChallengeState.SHOW_BEST_NOT_REVERTED ||
                            phase == ChallengeState.SHOW_BEST ||
                            phase == ChallengeState.TRY_AGAIN ||
                            phase == ChallengeState.TRY_AGAIN_REVERTED)
                        {
                            numMovesNeeded++;
                        }

                        resultText.setText("Mate in " + Convert.fromInt(numMovesNeeded));
                    }

                    // Warning colour once a move has been played and the score has dropped below
                    // 100.
                    if (scoreTracker.getScore() < 100 && scoreTracker.getMovesPlayed() > 0)
                    {
                        resultText.setTextColour(ChessRules.getWarningColour());
                    }
                    else
                    {
                        resultText.setTextColour(ChessRules.getSuccessColour());
                    }
                }
                else
                {
                    resultText.setText("");
                }
            }
            else
            {
                if (config.isCourse())
                {
                    int points = ChessPuzzles.computePoints(scoreTracker.getScore(), getTimeSpent(), scoreTracker.getMovesPlayed(), "W", config.isDrawGoal());

                    resultText.setText(Convert.fromInt(points));
                }
                else
                {
                    String value = "";

                    value += Convert.fromLong((long) scoreTracker.getScore());
                    value += "%";
                    resultText.setText(value);
                }
            }

            int row;

            if (super.isWhiteAtBottom())
            {
                row = 7;
            }
            else
            {
                row = 0;
            }

            Point point = super.getSquareCenter(0, row);

            // Right-aligned to the screen edge at the same height as the like button.
            point.x = super.getWidth() - Metrics.getMargin() - (resultText.getSize().width / 2);

            point.y -= (growIfNeeded().height / 2) + (resultText.getSize().height / 2) + Metrics.getMargin();

            resultText.setPosition(point);
        }
    }

    private long getTimeSpent()
    {
        if (config.isPlayerWhite())
        {
            return super.getGame().getWhiteTime();
        }
        else
        {
            return super.getGame().getBlackTime();
        }
    }

    /**
     * Brings the tap overlay, the like button and the title above the board, in that order.
     */
    private void isKingInCheck()
    {
        statusLabel.setSize(super.getTitleHeight());
        statusLabel.setPosition(super.getTitleWidth());
        statusLabel.bringToFront();

        super.getComponent("LIKED_IMAGE").bringToFront();

        statusText.bringToFront();
    }

    /**
     * Reads bestMove, so it must be set before the call. Example with a best rating of 3: a move
     * with mate in 3 is FAST, mate in 5 is NOT_FAST, mateIn 0 is DRAW and a negative mateIn is
     * LOSE. A rating below 0, or exactly 0 without a draw goal, gives NONE.
     */
    private MoveCategory classifyMove(int bestRating)
    {
        if (bestRating > 0 || (bestRating == 0 && config.isDrawGoal()))
        {
            if (bestMove.getMateIn() > 0)
            {
                if (bestMove.getMateIn() <= bestRating)
                {
                    return MoveCategory.FAST;
                }
                else
                {
                    return MoveCategory.NOT_FAST;
                }
            }
            else if (bestMove.getMateIn() == 0)
            {
                return MoveCategory.DRAW;
            }
            else
            {
                return MoveCategory.LOSE;
            }
        }
        else
        {
            return MoveCategory.NONE;
        }
    }

    private void drawHints()
    {
        // A zero-size overlay is what onBoardTapped reads as "not showing".
        statusLabel.setSize(new Size(0f, 0f));
        statusLabel.setPosition(new Point(0f, 0f));
    }

    private boolean showPromotion(Piece piece)
    {
        boolean showable = false;

        int rating = ChessPuzzles.getBestScore(legalMoves2);
        ArrayList moves = ChessPuzzles.getBestMoves(legalMoves2, rating);
        Position origin = piece.getPosition();

        for (int i = 0; i < moves.size(); i++)
        {
            Position target = ((MoveState) moves.get(i)).getFrom();

            if (origin.getColumn() == target.getColumn() && origin.getRow() == target.getRow())
            {
                showable = true;
                break;
            }
        }

        return showable;
    }

    private boolean shouldShowHint(int score)
    {
        // Returns true unconditionally only when the position is still winnable (score above 0, or
        // exactly 0 under a draw goal) and the mode is free play or coach. Otherwise the sprite
        // shows only on the move that ends the game.
        return ((score <= 0 && (score != 0 || !config.isDrawGoal())) || (!this.isFreePlay() && session.getMode() != PlayMode.COACH)) ? isGameOver(getStatus()) : true;
    }

    /**
     * Any status other than checkmate maps to D, including an unfinished game saved from onLeave.
     */
    private String resultLabel(GameStatus gameState)
    {
        String result;

        if (this.isWonByCheckmate(gameState))
        {
            result = "W";
        }
        else if (gameState == GameStatus.CHECKMATE)
        {
            result = "L";
        }
        else
        {
            result = "D";
        }

        return result;
    }

    /**
     * Any code other than W or D, including null or empty, reads as Lose.
     */
    private String resultLabel(String moveCode)
    {
        String result;
        if ("W".equals(moveCode))
        {
            result = "Win";
        }
        else
        {
            if ("D".equals(moveCode))
            {
                result = "Draw";
            }
            else
            {
                result = "Lose";
            }
        }

        return result;
    }

    private String getCarryOnText()
    {
        String t = "";

        t += "You ";

        if (this.isGameOver())
        {
            t += "were";
        }
        else
        {
            t += "are";
        }

        t += " temporarily carrying on from a bad move.";

        return t;
    }

    private String buildRetryText()
    {
        String text;

        text = "You played ";
        text += ChessRules.formatMove(bestMove);
        text += ".";

        int rating = ChessPuzzles.getBestScore(legalMoves2);

        if (rating > 0 || (rating == 0 && config.isDrawGoal()))
        {
            MoveCategory category = this.classifyMove(rating);
            GameStatus newStatus = getStatus();

            text += describeMove(bestMove, category, newStatus);
            text += TextUtil.newLine();
        }

        text += TextUtil.newLine();
        text += "Select 'Try Again' to have another go ";

        if (canPlayOn())
        {
            text += ", 'Play On' to see ";

            if (bestMove.getMateIn() > 0)
            {
                text += "why";
            }
            else
            {
                text += "how ";
                text += sideName(!config.isPlayerWhite());

                if (bestMove.getMateIn() < 0)
                {
                    text += " wins";
                }
                else
                {
                    text += " draws";
                }
            }

            text += ", ";
        }

        text += "or 'Best Moves' to see the ";

        if (bestMove.getMateIn() > 0)
        {
            text += "faster";
        }
        else
        {
            text += "correct";
        }

        text += " moves.";

        return text;
    }

    private boolean canPlayOn()
    {
        GameStatus newStatus = getStatus();

        // Puzzles can always play on. Other games can play on only when the move gave up the mate
        // and the game is still running.
        return config.isPuzzle() || (bestMove.getMateIn() <= 0 && (newStatus == GameStatus.NONE || newStatus == GameStatus.CHECK));
    }

    private void collectBestMoves()
    {
        ArrayList hintList = new ArrayList();

        if (phase == ChallengeState.SHOW_BEST)
        {
            int rating = ChessPuzzles.getBestScore(legalMoves2);
            ArrayList moves = ChessPuzzles.getBestMoves(legalMoves2, rating);

            for (int i = 0; i < moves.size(); i++)
            {
                // Each origin square is added once, even when several best moves start from it.
                // Outside SHOW_BEST the list stays empty, which clears the hints.
                Position destination = ((MoveState) moves.get(i)).getFrom();
                boolean hinting = false;

                for (int j = 0; !hinting && j < hintList.size(); j++)
                {
                    Position candidate = (Position) hintList.get(j);

                    if (candidate.getColumn() == destination.getColumn() && candidate.getRow() == destination.getRow())
                    {
                        hinting = true;
                    }
                }

                if (!hinting)
                {
                    hintList.add(destination);
                }
            }
        }

        setHints(hintList);
    }

    private String describeMove(MoveState move, MoveCategory category, GameStatus newStatus)
    {
        String s;

        s = "" + TextUtil.newLine();

        if (category == MoveCategory.FAST)
        {
            s += "Well done. ";

            // A list of one legal move means there was no real choice.
            if (legalMoves2.size() <= 1)
            {
                s += "That was the only move to score.";
            }
            else
            {
                s += "That was the fastest move to mate.";
            }
        }
        else if (config.isDrawGoal() && category == MoveCategory.DRAW)
        {
            s += "Well done. That still keeps the draw.";
        }
        else if (category == MoveCategory.NOT_FAST)
        {
            s += "That was not the fastest move to mate.";
        }
        else if (newStatus == GameStatus.STALEMATE)
        {
            s += "Stalemate! ";

            if (config.isDrawGoal())
            {
                s += "Well done. ";
            }

            s += "The game is a draw because " + sideName(!playerWhite) + " has no legal moves.";
        }
        else if (this.isDraw())
        {
            s += drawnGameMessage();
        }
        else
        {
            s += "This allows ";
            s += sideName(!config.isPlayerWhite()) + " to ";

            if (move.getMateIn() < 0)
            {
                s += "win.";
            }
            else
            {
                s += "draw.";
            }

            moveResultMessage = true;
        }

        return s;
    }

    private String drawnGameMessage()
    {
        GameStatus gs = getStatus();
        String text;

        text = "Drawn game! ";

        if (config.isDrawGoal())
        {
            text += "Well done. ";
        }

        // Any draw other than threefold repetition is reported as insufficient material.
        if (gs == GameStatus.THREEFOLD)
        {
            text += "The game is a draw because this position has occurred three times.";
        }
        else
        {
            text += "The game is a draw because neither side can checkmate the other.";
        }
        
        return text;
    }

    /**
     * Free play covers courses, puzzles and training mode; retries and best-move help are offered
     * only here.
     */
    private boolean isFreePlay()
    {
        return config.isCourse() || config.isPuzzle() || session.getMode() == PlayMode.TRAINING;
    }

    private void buildThermometer()
    {
        if (config.isPuzzle())
        {
            thermometerData = new DataRow();

            ChessPuzzles.loadProgress(thermometerData);

            Container container = super.getContainerByName("PUZZLE_THERMOMETER_CONTAINER");

            container.setPadding(0f);
            container.setAlignment(Alignment.TOP_LEFT);

            Shape track = container.addNamedShape("LEVEL_THERMOMETER");

            track.setColour(ChessRules.getSuccessColour());

            track.setSize(new Size(0f, 1f));

            container.addCell().setSize(new Size(1f, 1f));

            track = container.addNamedShape("STREAK_THERMOMETER");

            track.setColour(getThermometerColour());

            track.setSize(new Size(0f, 1f));
        }
    }

    private Colour getThermometerColour()
    {
        return Colour.fromRgba(117f / 255f, 235f / 255f, 1f, 1f);
    }

    private void updateThermometer()
    {
        if (config.isPuzzle())
        {
            // The full bar length is twice the container padding.
            float size = super.getContainer("PUZZLE_THERMOMETER_CONTAINER").getPadding() * 2;
            DataRow saved = new DataRow();

            ChessPuzzles.loadProgress(saved);

            // Bar width is proportional to progress against the best. Example: LEVEL 5 and
            // BEST_LEVEL 9 give 4 / 10 of the full width. The +1 on the best keeps the divisor
            // above zero when nothing is stored.
            float val = Convert.parseInt(saved.get("LEVEL")) - 1;
            // The best values come from thermometerData, which is loaded once in buildThermometer,
            // so the bar scale does not move while this screen is open.
            float best = Convert.parseInt(thermometerData.get("BEST_LEVEL")) + 1;
            KeyFrame k = new KeyFrame();

            k.setDuration(.3f);

            if (val > 0)
            {
                k.setSize(new Size(size * (val / best), 1f));
            }
            else
            {
                k.setSize(new Size(0f, 1f));
            }

            super.getComponent("LEVEL_THERMOMETER").animate(k);

            val = Convert.parseInt(saved.get("STREAK"));
            best = Convert.parseInt(thermometerData.get("BEST_STREAK")) + 1;
            k = new KeyFrame();

            k.setDuration(.3f);

            if (val > 0)
            {
                k.setSize(new Size(size * (val / best), 1f));
            }
            else
            {
                k.setSize(new Size(0f, 1f));
            }

            super.getComponent("STREAK_THERMOMETER").animate(k);
        }
    }

    private void showSprites()
    {
        Container fireworks = addContainer(ContainerType.DUMMY, "FIREWORKS_CONTAINER");
        Size sparkSize = new Size(6f * Toolkit.getScale(), 16f * Toolkit.getScale());

        // 200 sparks are created hidden once and reused by every showFireworks call.
        for (int i = 0; i < 200; i++)
        {
            Shape spark = fireworks.addShape();

            spark.setColour(ChessRules.getSuccessColour());
            spark.setSize(sparkSize);
            spark.setVisible(false);
            spark.setOnAnimationEnd(super.createAction(new Callback(new FireworkDoneHandler(this))));
        }

        Container overlay = addContainer(ContainerType.DUMMY);
        String title;

        if (config.isPuzzle())
        {
            title = "Level " + config.getData().get("ECM_LEVEL");
        }
        else
        {
            title = config.getCollection().toUpperCase() + config.getGameId();
        }

        statusText = overlay.addLabel(title);
        statusText.setFontSize(ChessRules.getHeadingStyle().getFontSize());

        if (!config.isPuzzle())
        {
            statusText.setTextColour(ChessRules.getTitleColour());
        }

        statusText.setVisible(!config.isCourse());
        statusText.setOnTap(super.createAction(new Callback(new TitleTapHandler(this))));

        Button likeButton = overlay.addImageButton("liked.svg", "LIKED_IMAGE");

        likeButton.setSize(new Size(statusText.getSize().height, statusText.getSize().height));
        likeButton.setVisible(false);
        likeButton.setOnTap(super.createAction(new Callback(new LikeTapHandler(this))));

        resultText = overlay.addLabel("");

        if (config.isCourse() || config.isPuzzle())
        {
            resultText.setTextColour(ChessRules.getSuccessColour());
        }

        resultText.setFontSize(ChessRules.getHeadingStyle().getFontSize());
        resultText.setVisible(isFreePlay() || session.getMode() == PlayMode.COACH);

        hintSprite = overlay.addSprite("");
        hintSprite.setVisible(false);
        hintSprite.setTint(getHintColour());

        statusLabel = overlay.addShape();
        statusLabel.setOnTap(super.createAction(new Callback(new OverlayTapHandler(this))));

        drawHints();

        goodChoiceImage = createSprite("good_choice.svg", overlay);
        badChoiceImage = createSprite("bad_choice.svg", overlay);
        badChoiceLarge = createSprite("bad_choice.svg", overlay);
        // The large bad-choice sprite is 1.5 times the normal one.
        badChoiceLarge.setSize(new Size(badChoiceLarge.getSize().width * 1.5f, badChoiceLarge.getSize().height * 1.5f));
    }

    private void applyPendingTurn()
    {
        if (config.hasOpeningMove())
        {
            MoveState m = config.getOpeningMove();
            PieceSlot s = ChessRules.getSlot(m.getTo(), super.getSquares());

            // An occupied destination is an ordinary capture; en passant is checked only when the
            // destination is empty.
            if (!s.isEmpty())
            {
                m.setCapturedPiece(s.getPiece());
            }
            else
            {
                s = ChessRules.getSlot(m.getFrom(), super.getSquares());

                if (!s.isEmpty())
                {
                    Piece p = s.getPiece();

                    // A pawn moving diagonally onto an empty square captures en passant
                    if (p.getType() == PieceType.PAWN && m.getFrom().getColumn() != m.getTo().getColumn())
                    {
                        Position eTarget = new Position();

                        eTarget.setColumn(m.getTo().getColumn());

                        if (p.isWhite())
                        {
                            eTarget.setRow(m.getTo().getRow() - 1);
                        }
                        else
                        {
                            eTarget.setRow(m.getTo().getRow() + 1);
                        }

                        s = ChessRules.getSlot(eTarget, super.getSquares());

                        if (!s.isEmpty())
                        {
                            if (s.getPiece().getType() == PieceType.PAWN)
                            {
                                m.setCapturedPiece(s.getPiece());
                                m.setEnPassant(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public void showContentBack()
    {
        TitleScreen s = new TitleScreen();

        s.setNavigator(super.createAction(new Callback(new PieceSaveAction(this))));
        super.addSubPage(s);
    }

    @Override
    public String getPromotionPieces()
    {
        String pieces;

        if (phase == ChallengeState.SHOW_BEST_GET_REPLY || phase == ChallengeState.SHOW_BEST || phase == ChallengeState.SHOW_BEST_NOT_REVERTED)
        {
            ArrayList moves;
            Piece p = super.getSelectedPiece();
            int rating = ChessPuzzles.getBestScore(legalMoves2);

            moves = ChessPuzzles.getBestMoves(legalMoves2, rating);

            pieces = "";

            for (int i = 0; i < moves.size(); i++)
            {
                MoveState move = (MoveState) moves.get(i);

                // While best moves are shown, only promotions among the best moves landing on the
                // selected piece's square are offered.
                if (move.isPromotion() && move.getTo().getColumn() == p.getPosition().getColumn() && move.getTo().getRow() == p.getPosition().getRow())
                {
                    pieces += ChessRules.pieceLetter(move.getPromotionType());
                }
            }
        }
        else
        {
            pieces = super.getPromotionPieces();
        }

        return pieces;
    }

    public void showContent()
    {
        hideLoading();

        TitleScreen s = new TitleScreen();

        s.setNavigator(super.createAction(new Callback(new BoardLoadAction(this))));
        super.addSubPage(s);
    }

    public void showTacticsIntro()
    {
        TitleScreen s = new TitleScreen();

        s.setNavigator(super.createAction(new Callback(new TacticsStartAction(this))));
        super.addSubPage(s);
    }

    public void resumeContent()
    {
        fetched = true;
        ChessRules.getContext().setInputLocked(false);

        if (super.hasContainer("LAST_MOVE_CONTAINER"))
        {
            // With the start prompt enabled, the arrow and "Tap to start" stay up until a tap;
            // otherwise the opening move is revealed straight away.
            if (super.getOptions().isStartPromptEnabled())
            {
                ((Container) super.getContainer("LAST_MOVE_CONTAINER")).setVisible(true);
            }
            else
            {
                revealOpponentMove();
            }
        }

        if (config.isCourse())
        {
            String s = config.getData().get("CRS_DIALOG");

            // An empty CRS_DIALOG leaves the status unchanged.
            if (s.length() > 0)
            {
                setStatus(s);
            }
        }
    }

    public int getPointsGained()
    {
        return pointsGained;
    }

    private boolean isDrawnEnd()
    {
        return config.isDrawGoal() && (this.isDraw() || getStatus() == GameStatus.STALEMATE);
    }

    private void recordResult(GameStatus gs)
    {
        if (phase != ChallengeState.COMPLETE)
        {
            // The COMPLETE guard makes this run once per game; the board is frozen first so no
            // more moves are taken.
            super.getGame().setFrozen(true);
            setPhase(ChallengeState.COMPLETE);
            isKingInCheck();
            saveResult(gs);

            // Fireworks play for a drawn end under a draw goal, or for a mate delivered by the
            // player; in puzzles only with a perfect score.
            if (isDrawnEnd() ||
                (gs == GameStatus.CHECKMATE && super.getGame().isWhiteToMove() != config.isPlayerWhite() &&
                ((!config.isPuzzle() || scoreTracker.getScore() == 100))))
            {
                showFireworks();
            }

            if (progressData != null)
            {
                showProgressScreen();
            }

            // Records are checked before updateProgress stores this game, and the bars are redrawn
            // after it.
            if (config.isPuzzle())
            {
                showBestRecords();
                ChessPuzzles.updateProgress(scoreTracker, config);
                updateThermometer();
            }
        }
    }

    private void saveResult(GameStatus gs)
    {
        if (savedGame != null)
        {
            // Marks the result as stored so onLeave does not save it again. Without a user row
            // nothing is saved and the flag stays false.
            resultSaved = true;

            String userResult = resultLabel(gs);

            ChessPuzzles.saveResult(config, scoreTracker.getScore(), savedGame, userResult, this.getTimeSpent(), scoreTracker.getMovesPlayed());
        }
    }

    private void showCoachPanel()
    {
        if (phase != ChallengeState.COMPLETE && legalMoves2 != null && previousMoves != null)
        {
            int rating = ChessPuzzles.getBestScore(previousMoves);
            MoveCategory category = this.classifyMove(rating);
            // The coach note appears only when a win was available, the move was not the best
            // kind, and the game is not carrying on from a bad move.
            boolean showMessage = phase != ChallengeState.CONTINUE_GET_REPLY &&
                                  phase != ChallengeState.CONTINUE_DO_REPLY &&
                                  phase != ChallengeState.CONTINUE_CHOICE &&
                                  rating > 0 &&
                                  (category == MoveCategory.DRAW ||
                                   category == MoveCategory.LOSE ||
                                   category == MoveCategory.NOT_FAST);

            boolean coach = cannotWin(rating, category);

            // In debug mode the optional note is suppressed, but a lost win still shows the
            // Restart panel.
            if (coach || (session.isDebug() == false && showMessage))
            {
                Layout controls = buttonPanel.addLayout(Orientation.VERTICAL);

                controls.setExpand(true);

                if (showMessage)
                {
                    Layout footer;

                    if (!coach)
                    {
                        addSpacer(controls);
                    }

                    footer = controls.addLayout(Orientation.HORIZONTAL);
                    footer.setExpand(true);

                    Container button = footer.addCell();

                    button.setBackgroundColour(ChessRules.getOptions().getPanelColour());
                    button.setExpand(true);

                    if (!coach)
                    {
                        button.setTitle("Coach");
                        button.setCornerRadius(8f);
                        button.setBorder(1f, super.getOptions().getBorderColour());

                        addSpacer(controls);
                        addSpacer(footer);
                    }

                    String text = "";

                    text += "You played ";
                    text += ChessRules.formatMove(bestMove);

                    if (coach)
                    {
                        text += ". You can no longer win";
                    }
                    else
                    {
                        text += ". That was not the fastest to mate";
                    }

                    text += ". You should have played ";

                    ArrayList best = ChessPuzzles.getBestMoves(previousMoves, rating);

                    for (int j = 0; j < best.size(); j++)
                    {
                        text += ChessRules.formatMove((MoveState) best.get(j));

                        if (j < (best.size() - 2))
                        {
                            text += ", ";
                        }
                        else if (j < (best.size() - 1))
                        {
                            text += " or ";
                        }
                        else
                        {
                            text += ".";
                        }

                    }

                    if (coach)
                    {
                        showMessage(text);
                    }
                    else
                    {
                        TextBox headline = button.addTextBox();

                        headline.setEditable(false);
                        headline.setSelectable(false);
                        headline.setExpand(true);

                        TextStyle t = getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");

                        headline.applyStyle(t);

                        headline.setText(text);
                    }
                }

                if (coach)
                {
                    Layout buttonRow = controls.addLayout(Orientation.VERTICAL);

                    buttonRow.setExpand(!showMessage);

                    if (showMessage)
                    {
                        Container playOnCell = buttonRow.addCell();

                        playOnCell.setExpand(true);

                        if (showMessage)
                        {
                            Button playOnButton = playOnCell.addButton("Play On");
                            playOnButton.setOnTap(super.createAction(new Callback(new PlayOnHandler(this))));
                            playOnButton.setExpand(true);
                        }
                    }

                    Container leftButton = buttonRow.addCell();
                    leftButton.setExpand(true);
                    leftButton.setPlacement(Placement.PLACEMENT_EVEN);

                    // Reached when no win was available at all, so only a notice and Restart are
                    // offered.
                    if (!showMessage)
                    {
                        Label notice = leftButton.addLabel("You can no longer win. Play on to understand why, or restart.");
                        TextStyle t = getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");

                        notice.setFontSize(t.getFontSize());
                        notice.setTextColour(ChessPuzzles.getCaptionColour());
                    }

                    Button restartButton = leftButton.addButton("Restart");

                    if (showMessage)
                    {
                        restartButton.setExpand(true);
                    }

                    restartButton.setOnTap(super.createAction(new Callback(new DrawAction(this))));
                }
            }
        }
    }

    private void showRetryPanel()
    {
        Layout retryRow = buttonPanel.addLayout(Orientation.VERTICAL);

        retryRow.setExpand(true);

        Container panel = retryRow.addCell();

        panel.setExpand(true);

        Button retryButton = panel.addButton("Try Again");
        retryButton.setExpand(true);
        retryButton.setOnTap(super.createAction(new Callback(new TryAgainHandler(this))));

        if (canPlayOn())
        {
            panel = retryRow.addCell();
            panel.setExpand(true);

            Button playButton = panel.addButton("Play On");
            playButton.setExpand(true);
            playButton.setOnTap(super.createAction(new Callback(new LoadHandler(this))));
        }

        panel = retryRow.addCell();
        panel.setExpand(true);

        Button bestButton = panel.addButton("Best Moves");
        bestButton.setExpand(true);
        bestButton.setOnTap(super.createAction(new Callback(new RemoveHandler(this))));

        showMessage(buildRetryText());
    }

    private void showContinueBar()
    {
        Container bar = buttonPanel.addCell();

        bar.setExpand(true);
        bar.setPlacement(Placement.PLACEMENT_EVEN);

        Label notice = bar.addLabel(getCarryOnText());

        notice.applyStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
        notice.setTextColour(ChessRules.getInfoColour());

        Button backButton = bar.addButton("Go Back");

        backButton.setOnTap(super.createAction(new Callback(new GoBackHandler(this))));

        if (isGameOver())
        {
            backButton.setExpand(true);
        }
    }

    private void showBestMovesText()
    {
        showMessage(restrictedMovesMessage());
    }

    private java.lang.String sideName(boolean white)
    {
        String s;

        if (white)
        {
            s = "" + "White";
        }
        else
        {
            s = "" + "Black";
        }

        return s;
    }

    private boolean isGameOver(GameStatus gs)
    {
        // The game is never over in the CONTINUE phases (carrying on from a bad move) or once
        // COMPLETE. Checkmate, and a drawn end under a draw goal, end the game in every mode.
        // Stalemate and other draws end it only outside free play.
        return !this.hasLegalMove() &&
               phase != ChallengeState.COMPLETE &&
               (gs == GameStatus.CHECKMATE || isDrawnEnd() ||
               (!this.isFreePlay() && (gs == GameStatus.STALEMATE || this.isDraw())));
    }

    private void animateSpriteToSquare(Sprite newSpriteView)
    {
        KeyFrame f = new KeyFrame();

        f.setAlpha(0f);
        f.setDuration(1f);
        
        // The sprite goes to the graded move's destination, offset by half a square up and left
        // from squareToPoint, and fades out over 1 unit.
        Point point = this.squareToPoint(bestMove.getTo());

        point.x -= growIfNeeded().width / 2;
        point.y -= growIfNeeded().height / 2;
        newSpriteView.setPosition(point);

        newSpriteView.setVisible(true);
        newSpriteView.bringToFront();
        newSpriteView.setAlpha(1f);
        newSpriteView.animate(f);
    }
}
