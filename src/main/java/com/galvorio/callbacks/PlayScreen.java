/*
 * Runs one chess challenge on a ChessBoard: a puzzle exercise, a course position or a position
 * from a recorded game, graded move by move against lists of scored moves. A ChallengeState held
 * in phase drives the flow. onPositionChanged runs after each board change and, depending on
 * phase, requests scored moves, grades the player's move in handlePlayerMove, asks for the
 * opponent's reply or records the result; the asynchronous callbacks setLegalMoves, setLogicItems
 * and onOpponentMove then move the phase on. fillButtonPanel rebuilds the message box and buttons
 * from phase whenever buttonPanel.refreshIfReady runs. Scores and likes are read from and written
 * to the USER_GAMES row cached in savedGame, and setConfig must be called before onReady, which
 * reads config throughout.
 */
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
import com.galvorio.ui.Anchor;
import com.galvorio.ui.AnimationType;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ColorValue;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.ControlType;
import com.galvorio.ui.ValueUtils;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.EaseType;
import com.galvorio.ui.AnimationFactory;
import com.galvorio.ui.Geometry;
import com.galvorio.ui.AnimationSettings;
import com.galvorio.ui.Heading;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.Theme;
import com.galvorio.ui.MessageBox;
import com.galvorio.ui.Axis;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Point2;
import com.galvorio.ui.QueryStatus;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.CircleView;
import com.galvorio.ui.ShapeStyle;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.WebUtils;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.TextAreaComponent;
import com.galvorio.ui.TextStyle;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.TouchState;
import com.galvorio.ui.Widget;

public class PlayScreen extends ChessBoard
{
    /**
     * Course points handed to the progress dialog; updateProgressPoints raises this figure by the
     * amount pointsGained beats the stored course points.
     */
    private int basePoints;
    private GameRecord config;
    /**
     * The current user's USER_GAMES row, or null until onUserLookupResult caches it. While it is
     * null, the like button, the high score text, the finish text comparison and saveResult all
     * skip their database part.
     */
    private KeyValueStore savedGame;
    private KeyValueStore progressData;
    private ScoreTracker scoreTracker;
    private TextAreaComponent messageBox;
    /**
     * False when the session options and the record's free-access flag forbid play; canSelect then
     * refuses every piece and board taps open the help page instead.
     */
    private boolean playable;
    /**
     * Set only by saveResult once a result is written, and checked by close so that leaving the
     * screen does not write a second result.
     */
    private boolean resultSaved;
    private Sprite hintSprite;
    private Sprite badChoiceImage;
    private Sprite badChoiceLarge;
    private Sprite goodChoiceImage;
    private Heading titleText;
    private Heading scoreText;
    /**
     * False from resetGame until the first pass of onPositionChanged that runs the game; that
     * method uses it to show the intro and to play the record's opening move once.
     */
    private boolean loaded;
    /**
     * Number of Try Again presses on the current position; onPositionChanged resets it whenever a
     * new position needs scored moves. Only attempt 0 adds to the score tracker, and only attempt
     * 1 can record a retry success.
     */
    private int attemptCount;
    /**
     * Becomes true in resumeContent after the board is first revealed. While it is false,
     * fetchGame hides the board behind the loading text and board taps are ignored.
     */
    private boolean fetched;
    /**
     * The scored moves of the position the player just moved from, kept by handlePlayerMove so
     * that showCoachPanel can still grade playerMove after scoredMoves is replaced.
     */
    private ArrayList previousMoves;
    /**
     * The entry of scoredMoves matching the player's last move, found by findMatchingMove; its
     * getCount is the mate distance that classifyMove and the retry and coach texts read.
     */
    private MoveState playerMove;
    private ChallengeState phase;
    /**
     * -1 until buildFinishText runs. It then becomes 0, or the new score when this is the first
     * result or a better one; updateProgressPoints and getPointsGained read it.
     */
    private int pointsGained;
    private KeyValueStore thermometerData;
    private ModuleCompleteScreen progressDialog;
    /**
     * The picker that chooses the opponent's reply. It also feeds the logic table, which is shown
     * while this field is non-null and removed once onLogicClosed clears it.
     */
    private PairingEngine tacticsLogic;
    private boolean liked;
    private ArrayList logicItems;
    /**
     * True once the record's opening move has been animated into place; it starts true for courses
     * and for records without such a move.
     */
    private boolean openingMoveShown;
    /**
     * The opponent's most recent reply, or null before the first reply; status messages fall back
     * to the record's opening move while it is null.
     */
    private MoveState lastPlayedMove;
    /**
     * The square the moved piece left, copied before super.movePieceTo changes the piece's
     * position, so that findMatchingMove can match the start square.
     */
    private Position selectedSquare;
    private CircleView tapOverlay;
    private ButtonPanel buttonPanel;
    /**
     * Scored legal moves for the side to move, as delivered to setLegalMoves; null until the first
     * fetch and again after resetGame. Best-move lookups, grading and the coach panel all read it.
     */
    private ArrayList scoredMoves;
    /**
     * Set from config.isWhiteWin in onReady, so the player takes the side meant to win; turn
     * checks compare the side to move against this value.
     */
    private boolean playerWhite;
    private GameOptions session;
    /**
     * Whether drawCheckmateLines draws the mating lines; resetGame sets it to true and board taps
     * after completion toggle it.
     */
    private boolean checkmateExpanded;
    /**
     * The piece the player last moved. promotePiece replaces it with the promoted piece, so its
     * position and type describe the move as it ended.
     */
    private Piece movedPiece;
    /**
     * Set by describeMove when it writes the sentence saying the opponent can now win or draw;
     * handlePlayerMove then requests the threatening moves so that sentence can be completed.
     */
    private boolean threatSentenceWritten;
    /**
     * Moves and position saved by playOn before a bad move is replayed; goBackToRetry restores
     * both.
     */
    private ArrayList savedScoredMoves;
    private String savedFen;
    /**
     * "NEXT" after the Next Game button is pressed, otherwise null; getNextScreen returns it.
     */
    private String nextScreen;

    public void setBasePoints(int basePoints)
    {
        this.basePoints = basePoints;
    }

    /**
     * Stores the record and sets the position text to its FEN, so the board's start position comes
     * from the record.
     */
    public void setConfig(GameRecord config)
    {
        this.config = config;

        setPositionText(this.config.getFen());
    }

    /**
     * Marks pointsGained as not yet computed and builds the layout that holds the lite-version
     * notice. Its click action and listener are built with this screen as their target.
     */
    @Override
    protected void init()
    {
        pointsGained = -1;
        scoreTracker = new ScoreTracker();
        session = ChessPuzzles.getApp().getOptions();

        ButtonPanel unplayableLayout = super.addLayout(Axis.HORIZONTAL, "UNPLAYABLE_LAYOUT");
        unplayableLayout.addClickAction(super.createAction(new ActionWrapper(new UnplayableTapAction(this))));
        unplayableLayout.setListener(super.createAction(new ActionWrapper(new UnplayableMessageHandler(this))));
    }

    /**
     * Order matters here. resetGame reads config and sets up the play state; it runs before
     * buildOverlay, so its setPhase call skips the score text while scoreText is still null. The
     * button panel and overlay are built after the reset, and the orientation is set last so the
     * player's colour is at the bottom.
     */
    @Override
    protected void onReady()
    {
        resetGame();

        playerWhite = config.isWhiteWin();

        buildThermometer();
        createButtonPanel();
        buildOverlay();
        setWhiteAtBottom(config.isWhiteWin());
    }

    /**
     * Each update registers a resume listener with the app and repositions the like button, title
     * and score, all of which depend on the current board geometry.
     */
    @Override
    protected void onUpdate()
    {
        ChessPuzzles.getApp().addListener(super.createAction(new ActionWrapper(new ResumeListener(this))));
        updateTopRow();
    }

    @Override
    public float getTopAreaHeight()
    {
        float maxBottom = super.getTopAreaHeight();

        // The top area grows to the title's height plus one theme unit whenever that exceeds the
        // base height.
        if (titleText != null)
        {
            Size subSize = titleText.getSize();

            subSize.width += Theme.getUnit();
            subSize.height += Theme.getUnit();
            
            if (subSize.height > maxBottom)
            {
                maxBottom = subSize.height;
            }
        }

        return maxBottom;
    }

    @Override
    public Size getSquareSize()
    {
        Size size = super.getSquareSize();
        float bodyHeight = super.computeBoardHeight(size.height);
        // Height left for the other controls once the board and three lines of theme text are
        // taken out.
        float remaining = getHeight() - bodyHeight - (getTheme().getTextSize().height * 3);

        if (remaining < 0f)
        {
            // Example: 24 pixels short on a ChessRules board of 8 squares shrinks both width and height
            // by 3.
            float shrink = (remaining * -1) / ChessRules.getBoardSize();

            size.width -= shrink;
            size.height -= shrink;
        }

        return size;
    }

    private void initBoardLayout()
    {
        // The full version can play everything; the lite version can play only games marked
        // isFreeAccess.
        playable = !session.isSoundEnabled() || config.isFreeAccess();

        // Refreshes the notice layout so it reflects the playable value just computed; resetGame
        // calls this method, so the value is recomputed on every restart.
        super.getContainer("UNPLAYABLE_LAYOUT").refreshIfReady();
    }

    @Override
    public void onPositionChanged()
    {
        // The first pass after a load does three things. It pauses the board context until
        // resumeContent runs, attaches any captured piece to the record's opening move before that
        // move is played, and shows the intro text.
        if (!loaded)
        {
            ChessRules.getContext().setPaused(true);
            resolveOpeningCapture();
            showIntro();
        }

        // An unplayable game only gets the tap overlay; no moves are fetched and the phase stays
        // INITIAL.
        if (!playable)
        {
            showTapOverlay();
        }
        else if (!loaded && config.hasLastMove())
        {
            // The record's opening move is played first, behind the arrow and overlay that
            // showLastMove drew. loaded is set before playMove, so any later pass through this
            // method takes the normal branch below.
            showLastMove();
            loaded = true;
            playMove(config.getLastMove(), false);
        }
        else
        {
            loaded = true;

            // After a demonstrated best move, the opponent replies exactly as it would after any
            // normal move.
            if (phase == ChallengeState.SHOW_BEST_GET_REPLY)
            {
                setPhase(ChallengeState.GET_REPLY);
            }

            GameStatus gs = getGameResult();

            // At the start, or after an opponent reply, the player needs a fresh list of scored
            // moves. If the game has already ended here, setLegalMoves gets the current list
            // instead, so the board is still revealed and the phase still reaches CHOICE.
            if (phase == ChallengeState.INITIAL || phase == ChallengeState.DO_REPLY)
            {
                if (isGameOver(gs))
                {
                    setLegalMoves(scoredMoves);
                }
                else
                {
                    attemptCount = 0;
                    fetchGame();
                }
            }
            else if (phase == ChallengeState.POST_CHOICE)
            {
                // The player has just moved, so the move is graded; handlePlayerMove chooses the
                // next phase.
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
                    // isGameOver(gs) is false once the phase is COMPLETE, so recordResult is
                    // reached only once for a finished game.
                    recordResult(gs);
                }
            }
            else if (isGameOver())
            {
                // The board's own end test catches positions that isGameOver(gs) leaves out, such
                // as an end reached while carrying on from a bad move, or an end after the result
                // is already recorded.
                showMessage(buildFinishText());
            }
            else if (phase == ChallengeState.GET_REPLY || phase == ChallengeState.CONTINUE_GET_REPLY)
            {
                // It is the opponent's turn, so its reply is requested.
                showOpponentTurn();
            }
            else if (phase == ChallengeState.CONTINUE_DO_REPLY)
            {
                // A reply made while carrying on hands the turn back to the player, in
                // CONTINUE_CHOICE.
                showContinueMessage();
            }

            // Rebuilds the buttons, because each branch above can change the phase the panel is
            // built from.
            buttonPanel.refreshIfReady();
        }
    }

    /**
     * Rebuilds the bottom panel from scratch on every refresh. Because the message box is
     * recreated, its previous text is read first and put back. After it come either the end
     * buttons, or the free-play sections (retry, continue and best moves), or the coach panel, and
     * last the logic table when it applies.
     */
    public void fillButtonPanel()
    {
        ControlGroup bc = buttonPanel.addDefaultControl();
        bc.setLayoutPending(true);
        bc.setPlacement(Placement.PLACEMENT_FROM_TOP_LEFT);

        String previousMessage = (messageBox != null) ? messageBox.getText() : "";

        messageBox = bc.addOptionListOnly();
        messageBox.setDefaultColour(ChessRules.getOptions().getDimColor());
        messageBox.setBorder(1f, super.getOptions().getFrameColor());
        messageBox.setEditable(false);
        messageBox.setSelectable(false);
        messageBox.setSelected(true);
        messageBox.addPressAction(super.createAction(new ActionWrapper(new MessageTouchAction(this))));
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

        showLogicPanel();
    }

    /**
     * Receives the scored moves for the player's turn. The first delivery also reveals the board.
     * After an opponent reply, that piece slides onto its destination and the reply is announced
     * before the phase returns to CHOICE.
     */
    public void setLegalMoves(ArrayList legalMoves)
    {
        if (!fetched)
        {
            revealBoard();
        }

        scoredMoves = legalMoves;

        // After an opponent reply, its piece slides onto its destination and the reply is announced.
        if (lastPlayedMove != null)
        {
            animatePieceToSquare(ChessRules.getTileAt(lastPlayedMove.getEndPosition(), super.getSquares()).getPiece());

            showMessage(buildStatusMessage());
        }

        setPhase(ChallengeState.CHOICE);
    }

    /**
     * Receives the scored moves for the opponent's position and hands them to the move picker.
     */
    public void setLogicItems(ArrayList items)
    {
        logicItems = items;

        pickOpponentMove();
    }

    public void hideCircle(CircleView shape)
    {
        shape.setVisible(false);
    }

    public void hideSprite(Sprite sprite)
    {
        sprite.setVisible(false);
    }

    /**
     * Runs when the player drops a piece: the start square and the piece are recorded before the
     * board moves it, then the phase moves on. In SHOW_BEST, collectBestMoves runs after the phase
     * has changed, so it builds an empty list and clears the hints.
     */
    @Override
    public void movePieceTo(Piece piece, Position newPosition)
    {
        movedPiece = piece;
        selectedSquare = piece.copyPosition();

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
            setPhase(ChallengeState.SHOW_BEST_GET_REPLY);

            collectBestMoves();
        }

        super.movePieceTo(piece, newPosition);
    }

    @Override
    public void promotePiece(Piece p, Piece t)
    {
        // Keeping the promoted piece lets findMatchingMove compare its type with the promotion
        // type of each scored move.
        movedPiece = t;

        super.promotePiece(p, t);
    }

    /**
     * Receives the reply chosen by the move picker. During GET_REPLY it is played with false as
     * the second argument of playMove; during CONTINUE_GET_REPLY the one-argument form is used; in
     * any other phase it is only stored.
     */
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

            playMove(lastPlayedMove);
        }

        // The logic table is built only in auto-save sessions, so only those sessions need the
        // panel rebuilt once the picker has run.
        if (session.isAutoSave())
        {
            buttonPanel.refreshIfReady();
        }
    }

    /**
     * Retry callbacks from the connection error page: each closes the page and repeats the request
     * that failed.
     */
    public void onFetchRetry(ConnectionErrorScreen handler)
    {
        handler.close();
        fetchGame();
    }

    public void onOpponentTurnRetry(ConnectionErrorScreen handler)
    {
        handler.close();
        showOpponentTurn();
    }

    public void onTacticsRetry(ConnectionErrorScreen handler)
    {
        handler.close();
        pickOpponentMove();
    }

    /**
     * A second go at the same position. attemptCount rises first, so the next grading does not
     * count toward the score. The timer paused by the bad move restarts, and revertRetry takes the
     * bad move back before the player chooses again.
     */
    public void onTryAgainClicked(ButtonControl button)
    {
        attemptCount++;

        super.getGame().setTimerPaused(false);
        revertRetry();

        setPhase(ChallengeState.CHOICE);
        showMessage(buildStatusMessage());
        buttonPanel.refreshIfReady();
    }

    public void onGoBackClicked(ButtonControl button)
    {
        goBackToRetry();
    }

    public void onExitClicked(ButtonControl button)
    {
        ChessPuzzles.getApp().popScreen();
    }

    /**
     * Leaves the screen with nextScreen set, so getNextScreen reports that the next game was asked
     * for.
     */
    public void onNextClicked(ButtonControl button)
    {
        nextScreen = "NEXT";

        ChessPuzzles.getApp().popScreen();
    }

    /**
     * In coach mode, lets the player keep going after a move that lost the win; the opponent is
     * asked to reply straight away.
     */
    public void onCoachPlayOnClicked(ButtonControl button)
    {
        setPhase(ChallengeState.CONTINUE_GET_REPLY);

        buttonPanel.refreshIfReady();

        showOpponentTurn();
    }

    public void onPlayOnClicked(ButtonControl button)
    {
        playOn();
    }

    public void onBestMovesClicked(ButtonControl button)
    {
        showBestMoves();
    }

    public void onLikeTapped(ButtonControl button)
    {
        toggleLiked();
    }

    /**
     * Dropping the picker removes the logic table on the next rebuild, because showLogicPanel
     * needs it to be non-null.
     */
    public void onLogicClosed(ButtonControl button)
    {
        tacticsLogic = null;

        buttonPanel.refreshIfReady();
    }

    /**
     * Opens the summary page; the player counts as the winner only on checkmate with the opponent
     * to move.
     */
    public void onSummaryClicked(ButtonControl button)
    {
        GameStatus gs = getGameResult();
        boolean finished = isWonByCheckmate(gs);
        GameSummaryScreen summary = new GameSummaryScreen();

        summary.setPlayerWon(finished);
        summary.setGame(config);
        summary.setGameResult(gs);
        summary.setGameState(scoreTracker);

        super.addSubPage(summary);
    }

    /**
     * Courses restart at once; other games ask for confirmation first and restart through
     * onRestartConfirmed.
     */
    public void onReplayClicked(ButtonControl button)
    {
        if (config.isCourse())
        {
            loadStartPosition();
        }
        else
        {
            MessageBox dialog = super.createDialog("Are you sure you want to restart this game?");

            dialog.addButton("Yes").addClickAction(super.createAction(new ActionWrapper(new RestartConfirmHandler(this))));
            dialog.addButton("No");
            dialog.show();
        }
    }

    public String getNextScreen()
    {
        return nextScreen;
    }

    /**
     * Taps on the message box, the overlay and the headings all go through onBoardTapped.
     */
    public void onMessageTouched(TouchState c)
    {
        onBoardTapped();
    }

    public void onOverlayTapped(CircleView c)
    {
        onBoardTapped();
    }

    public void onUnplayableTapped(ButtonPanel layout)
    {
        showContentHelp();
    }

    public void onRestartConfirmed(ButtonControl event)
    {
        loadStartPosition();
    }

    @Override
    public boolean canSelect(Piece piece)
    {
        // A piece is selectable only in a playable game, on the player's turn and in a choosing
        // phase; while best moves are shown, only pieces that start one of those best moves
        // qualify.
        return playable &&
               super.canSelect(piece) && (
                   phase == ChallengeState.CHOICE ||
                   phase == ChallengeState.CONTINUE_CHOICE ||
                   (phase == ChallengeState.SHOW_BEST && startsBestMove(piece))) &&
               super.getGame().isWhiteToMove() == playerWhite;
    }

    /**
     * While best moves are shown, the destinations are cut down to the end squares of best moves
     * that start on this piece's square; in every other phase the board's own filter applies.
     */
    @Override
    public ArrayList filterMoves(ArrayList destinations, Piece piece)
    {
        ArrayList available;

        if (phase == ChallengeState.SHOW_BEST)
        {
            available = new ArrayList();

            int rating = ChessPuzzles.getBestScore(scoredMoves);
            ArrayList moves = ChessPuzzles.getBestMoves(scoredMoves, rating);

            for (int d = 0; d < destinations.size(); d++)
            {
                Position p = (Position) destinations.get(d);

                for (int i = 0; i < moves.size(); i++)
                {
                    MoveState m = (MoveState) moves.get(i);
                    Position from = m.getStartPosition();
                    Position to = m.getEndPosition();

                    if (piece.copyPosition().getCol() == from.getCol() && piece.copyPosition().getRow() == from.getRow() &&
                        p.getCol() == to.getCol() && p.getRow() == to.getRow())
                    {
                        available.add(p);
                    }
                }
            }
        }
        else
        {
            available = super.filterMoves(destinations, piece);
        }

        return available;
    }

    private void onBoardTapped()
    {
        // The overlay width is non-zero only after showTapOverlay has sized it; hideTapOverlay sets it
        // to 0. Taps before the board is fetched are ignored.
        if (fetched && tapOverlay.getSize().width > 0.1f)
        {
            // An unplayable game opens the help page, a finished game toggles the checkmate lines,
            // and otherwise a tap reveals the record's opening move.
            if (!playable)
            {
                showContentHelp();
            }
            else if (phase == ChallengeState.COMPLETE)
            {
                checkmateExpanded = !checkmateExpanded;

                super.getContainer("CHECKMATE_CONTAINER").refreshIfReady();
            }
            else if (config.hasLastMove())
            {
                revealOpponentMove();
            }
        }
    }

    public void onHeadingTapped(Heading heading)
    {
        onBoardTapped();
    }

    public void onTitleTapped(Heading heading)
    {
        toggleLiked();
    }

    public void setProgressData(KeyValueStore progressData)
    {
        this.progressData = progressData;
    }

    public void onRestartClicked(ButtonControl button)
    {
        loadStartPosition();
    }

    /**
     * Answers the lookup made by loadUserGame. A row found is cached, sets the liked flag, and
     * redraws the top row and the intro. If no row exists, one is inserted for this game and user,
     * and onUserGameInserted follows. With no connection, UserGameLoadListener fires after one
     * second. Any other failure is ignored.
     */
    public void onUserLookupResult(QueryResult lr)
    {
        if (lr.isOk())
        {
            if (lr.getRowCount() > 0)
            {
                savedGame = lr.getRow(0);
                liked = "Y".equals(savedGame.get("USG_LIKED"));

                updateTopRow();
                showIntro();
            }
            else
            {
                String query = "";

                query += "insert into USER_GAMES (USG_GAME_ID, USG_USR_ID) values (";
                query += WebUtils.quoteString(config.getId());
                query += ", ";
                query += WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
                query += ")";

                super.query(query, super.createAction(new ActionWrapper(new GameSaveListener(this))));
            }
        }
        else if (lr.getStatus() == QueryStatus.NO_INTERNET)
        {
            super.createAction(new ActionWrapper(new UserGameLoadListener(this))).fireAfter(1f);
        }
    }

    /**
     * Once the insert succeeds the lookup runs again; savedGame is still null at this point, so
     * loadUserGame queries rather than returning early.
     */
    public void onUserGameInserted(QueryResult lr)
    {
        if (lr.isOk())
        {
            loadUserGame();
        }
    }

    public void loadUserGame()
    {
        // Queries only when no row is cached; resetGame clears it, so loadStartPosition loads it again.
        if (savedGame == null)
        {
            String query = "select * from USER_GAMES where USG_GAME_ID = ";

            query += WebUtils.quoteString(config.getId());
            query += " and USG_USR_ID = ";
            query += WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());

            super.query(query, super.createAction(new ActionWrapper(new GameLoadListener(this))));
        }
    }

    @Override
    public void close()
    {
        // Leaving a game after more than five moves still records its result
        if (!resultSaved && !config.isCourse() && !config.isExercise() && scoreTracker.getTotalMoves() > 5)
        {
            GameStatus status = GameStatus.CHECKMATE;

            // The stored status is the board's own result when the best score is 0 or below, and
            // CHECKMATE otherwise. resultLabel turns CHECKMATE into W with the opponent to move
            // and L with the player to move. For example, quitting on the player's turn while a
            // mate was still available is saved as L.
            saveResult(ChessPuzzles.getBestScore(scoredMoves) <= 0 ? getGameResult() : status);
        }

        super.close();
    }

    @Override
    public void drawCheckmateLines()
    {
        // Mating lines are drawn only while checkmateExpanded is set; taps after completion toggle
        // it.
        if (checkmateExpanded)
        {
            super.drawCheckmateLines();
        }
    }

    /**
     * Restart sequence: the overlay and play state are cleared, and the user row is reloaded
     * because resetGame dropped it. The message box and buttons are then emptied before the board
     * reloads the record's position and the view refreshes.
     */
    @Override
    public void loadStartPosition()
    {
        hideTapOverlay();
        resetGame();
        loadUserGame();
        messageBox.setText("");
        buttonPanel.refreshIfReady();

        super.loadStartPosition();

        refreshView();
    }

    /**
     * The panel is refreshed before the board is shown. While the record's opening move has not
     * been revealed, the piece on its end square is drawn on its start square, so
     * revealOpponentMove can slide it across later.
     */
    @Override
    public void show()
    {
        buttonPanel.refreshIfReady();

        super.show();

        updateTitlePosition();
        updateScoreText();

        if (config.hasLastMove() && !openingMoveShown)
        {
            Piece piece = ChessRules.getTileAt(config.getLastMove().getEndPosition(), super.getSquares()).getPiece();

            if (piece != null)
            {
                piece.getView().setPosition(squareToPoint(config.getLastMove().getStartPosition()));
            }
        }
    }

    /**
     * Fills the unplayable layout with a lock icon and a caption-styled notice; it adds nothing
     * when the game is playable.
     */
    public void buildUnplayableMessage()
    {
        if (!playable)
        {
            String message;

            if (session.isSoundEnabled() && !config.isFreeAccess())
            {
                message = "This game is not playable on the lite version of the app. Tap here to get the full version.";
            }
            else
            {
                message = session.getModeName() + " mode is not available on the lite version of the app. Please go back and select another mode or tap here to get the full version.";
            }

            ButtonPanel layout = (ButtonPanel) super.getContainer("UNPLAYABLE_LAYOUT");

            layout.addDefaultControl().addToggleOnly("lock.svg").setSize(getTheme().getTextSize());

            Heading notice = layout.addDefaultControl().addHeadingOnly(message);

            notice.setStyle(getTheme().getStyle("CAPTION"));
            notice.setColour(ChessPuzzles.getHighlightColor());
        }
    }

    /**
     * Feedback sprites start hidden and tinted with the highlight colour; animateSpriteToSquare
     * later shows each one and fades it out.
     */
    private Sprite createSprite(String imageName, ControlGroup parent)
    {
        Sprite sprite = parent.addToggleOnly(imageName);

        sprite.setVisible(false);
        sprite.setTint(super.getOptions().getHighlightColor());
        sprite.setFallbackAction(super.createAction(new ActionWrapper(new HideSpriteHandler(this))));

        return sprite;
    }

    /**
     * Runs on a tap, or from resumeContent when tap-to-start is off. It hides the arrow and
     * overlay, slides the moved piece from its start square (where show drew it) to its end
     * square, and announces the move. lastPlayedMove is still null here, so buildStatusMessage
     * names the record's move.
     */
    private void revealOpponentMove()
    {
        openingMoveShown = true;

        super.getContainer("LAST_MOVE_CONTAINER").setVisible(false);

        hideTapOverlay();

        animatePieceToSquare(ChessRules.getTileAt(config.getLastMove().getEndPosition(), super.getSquares()).getPiece());

        showMessage(buildStatusMessage());
    }

    /**
     * The intro is shown only before the player has moved. Moves are counted from 0, or from 1
     * when the record's opening move is on the board. With an opening move, the count is 1 after
     * that move is played and the intro still shows; after the player's first move the count is 2
     * and the intro is skipped. It is also skipped while the opponent's reply is being played.
     */
    private void showIntro()
    {
        int saved = config.hasLastMove() ? 1 : 0;

        if ((!openingMoveShown || config.isCourse()) && super.getGame().getMoveCount() <= saved && phase != ChallengeState.DO_REPLY)
        {
            String update = "You are playing as " + sideName(config.isWhiteWin()) + ".";

            // "Your turn." is added only after the opening move is revealed and only when the
            // winning side is to move.
            if (openingMoveShown && super.getGame().isWhiteToMove() == config.isWhiteWin())
            {
                update += " Your turn.";
            }

            String current;

            if (config.isCourse())
            {
                current = config.getText();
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
                        update += StringUtils.newline() + StringUtils.newline() + hint;
                    }
                }
            }

            showMessage(update);
        }
    }

    /**
     * Builds the prompt text in three parts. First the opening move still to come, then the high
     * score (except for exercises), then a description. Exercises get their challenge text;
     * recorded games get the event, year and players, and how the moving side actually fared.
     */
    private String buildPromptText()
    {
        String prompt = "";

        if (!openingMoveShown && config.hasLastMove())
        {
            prompt += " ";

            prompt += sideName(!config.isWhiteWin()) + " is about to play ";

            // A White move is numbered like "24." and a Black move like "24..."; the opponent
            // moves here, so "..." is used when the player is White.
            if (config.getLastNo() > 0)
            {
                prompt += ValueUtils.intToString(config.getLastNo());

                if (config.isWhiteWin())
                {
                    prompt += "...";
                }
                else
                {
                    prompt += ".";
                }
            }

            prompt += ChessRules.moveToNotation(config.getLastMove());
            prompt += ". Tap anywhere to start the game.";
        }

        if (!config.isExercise())
        {
            String hint = buildHighScoreText();

            if (!"".equals(hint))
            {
                prompt += StringUtils.newline() + StringUtils.newline() + hint;
            }
        }

        prompt += StringUtils.newline();
        prompt += StringUtils.newline();

        if (config.isExercise())
        {
            prompt += ChessPuzzles.describeChallenge(config.getRow());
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
                // Adds "the " unless the trimmed, lower-cased event name already starts with
                // "the".
                if (!StringUtils.startsWith(StringUtils.trim(config.getEvent().toLowerCase()), "the"))
                {
                    prompt += "the ";
                }

                prompt += config.getEvent();
            }

            if (!"".equals(config.getYear()))
            {
                prompt += ", played in " + config.getYear() + ",";
            }

            prompt += " between " + config.getWhiteFirst() + " " + config.getWhiteSecond();
            prompt += " and " + config.getBlackFirst() + " " + config.getBlackSecond();
            prompt += ". ";

            prompt += config.getMoverName();

            // Equal winner fields mean the game was won from this position; otherwise the upper
            // field tells whether it was drawn or lost.
            if (config.getWinner().equals(config.getWinnerUpper()))
            {
                prompt += " won from this position. It is your job to do the same.";
            }
            else
            {
                if ("D".equals(config.getWinnerUpper()))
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

    /**
     * Reads the best result stored for this game and mode from the user row. Column names end with
     * C for courses and exercises, and with the session's mode code otherwise. Returns an empty
     * string when there is no row, or when the stored time or score is "0".
     */
    private String buildHighScoreText()
    {
        if (savedGame != null)
        {
            String suffix = "C";

            if (!config.isCourse() && !config.isExercise())
            {
                suffix = session.getModeCode();
            }

            String timeCol = "USG_TIME_" + suffix;
            String time = savedGame.get(timeCol);
            String scoreCol = "USG_SCORE_" + suffix;
            String score = savedGame.get(scoreCol);
            String pointsCol = "USG_POINTS_" + suffix;
            String points = savedGame.get(pointsCol);

            if (!"0".equals(time) && !"0".equals(score))
            {
                String raw = "Your high score for this game";

                if (!config.isCourse() && !config.isExercise())
                {
                    raw += ", in " + session.getModeName() + " mode,";
                }

                raw += " is ";

                // Courses show points. Other games show the percentage and the time, and outside
                // free play they also show the result label when the stored result was not a win.
                if (config.isCourse())
                {
                    raw += points;
                }
                else
                {
                    raw += score + "% in ";
                    raw += ChessRules.formatDuration(ValueUtils.parseLong(time));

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
        // change refreshes the corner score text through updateScoreText.
        if (p == ChallengeState.INITIAL || phase != ChallengeState.COMPLETE)
        {
            phase = p;

            updateScoreText();
        }
    }

    /**
     * Starts a BestMovesLoader on the current squares and FEN; scored moves go to resultSink and
     * failures to failureSink, which requestThreatMoves passes as null.
     */
    private void requestEngineMoves(Trigger resultSink, Trigger failureSink)
    {
        BestMovesLoader loader = new BestMovesLoader();

        loader.setResultSink(resultSink);
        loader.setFailureSink(failureSink);
        loader.setCurrentSquares(super.getSquares());
        loader.setCurrentFen(super.getFen());
        loader.queryBestMoves();
    }

    private void showChoiceSprite(MoveCategory category, int bestScore, GameStatus status)
    {
        // Chooses the feedback mark for the player's move; Java's && binds before ||. A losing
        // move, or a drawing move when the goal is a win, shakes the piece and shows the large bad
        // mark. A slower mate shows the small bad mark. A fastest move, or a drawing move when the
        // goal is a draw, shows the good mark. NONE shows nothing.
        if (shouldShowHint(bestScore))
        {
            if (!config.isDraw() && category == MoveCategory.DRAW || category == MoveCategory.LOSE)
            {
                movedPiece.getView().playAnimations(AnimationFactory.createShakeAnimations(movedPiece.getView()));

                animateSpriteToSquare(badChoiceLarge);
            }
            else if (category != MoveCategory.FAST && (!config.isDraw() || category != MoveCategory.DRAW))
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

    /**
     * True when the position offered no win, or the player's move threw the win away. For example,
     * a best score of 3 with a move scored 0 is DRAW and gives true.
     */
    private boolean cannotWin(int bestScore, MoveCategory category)
    {
        return bestScore <= 0 || bestScore > 0 && (category == MoveCategory.DRAW || category == MoveCategory.LOSE);
    }

    /**
     * Sends the 200 sparks made in buildOverlay outward from the last move's destination, each at
     * a random angle. Each travels one screen height and fades out over 2 to 8 seconds. Skipped
     * when animations are off.
     */
    private void showFireworks()
    {
        if (super.getOptions().isAnimations())
        {
            ControlGroup container = (ControlGroup) super.getContainer("FIREWORKS_CONTAINER");
            ArrayList firework = container.getChildren();

            Point2 focus = this.squareToPoint(super.getGame().getMoveState().getEndPosition());
            float range = AppHelper.getScreenSize().height;

            for (int i = 0; i < firework.size(); i++)
            {
                Widget pixel = (Widget) firework.get(i);

                pixel.setPosition(focus);
                pixel.bringToFront();
                pixel.setVisible(true);
                pixel.setAlpha(1);

                float startDegree = AppHelper.randomFloat(0f, 360f);

                pixel.setRotation(startDegree);

                // The travel direction is the spark's rotation plus 90 degrees, converted to
                // radians for the cosine and sine.
                float startAngle = ValueUtils.degreesToRadians(startDegree + 90);
                float endX = AppHelper.cosine(startAngle) * range;
                float endY = AppHelper.sine(startAngle) * range;

                endX += focus.x;
                endY += focus.y;

                AnimationSettings keyFrame = new AnimationSettings();

                keyFrame.setEase(EaseType.EASE_OUT);
                keyFrame.setPosition(new Point2(endX, endY));
                keyFrame.setDuration(AppHelper.randomFloat(2f, 8f));
                keyFrame.setAlpha(0);

                pixel.queueAnimation(keyFrame);
            }
        }
    }

    /**
     * Holds the label visible for one second, then fades it to nothing over two.
     */
    private void addFadeAnimation(Widget child)
    {
        ArrayList frames = new ArrayList();

        AnimationSettings appearFrame = new AnimationSettings();
        appearFrame.setAlpha(0.999f);
        appearFrame.setDuration(1);
        frames.add(appearFrame);

        AnimationSettings fadeFrame = new AnimationSettings();
        fadeFrame.setAlpha(0);
        fadeFrame.setDuration(2);
        frames.add(fadeFrame);

        child.playAnimations(frames);
    }

    private void showBestRecords()
    {
        // Runs only for a perfect solve with animations on. recordResult calls it before
        // ChessPuzzles.updateProgress, so these stats are from before this solve, and the offset
        // LEVEL and STREAK values are compared with the stored bests. If both labels appear, they
        // sit one label height above and below the board centre; a single label sits on the
        // centre.
        if (scoreTracker.getPercentage() == 100 && super.getOptions().isAnimations())
        {
            KeyValueStore savedData = new KeyValueStore();

            ChessPuzzles.loadStats(savedData);

            int currentBest = ValueUtils.parseInt(savedData.get("LEVEL")) + 2;
            int bestBest = ValueUtils.parseInt(savedData.get("BEST_LEVEL"));
            int currentStreak = ValueUtils.parseInt(savedData.get("STREAK")) + 1;
            int bestStreak = ValueUtils.parseInt(savedData.get("BEST_STREAK"));

            Point2 center = new Point2(super.getHalfWidth(),
                                     super.getBoardPanel().getOriginY() + (super.getBoardPanel().getHeight() / 2));

            if (currentBest > bestBest)
            {
                Heading bestLabel = new Heading();

                bestLabel.setText(" New Best Level ");

                styleTitleText(bestLabel);

                bestLabel.setColour(ChessRules.getGreenColor());

                if (currentStreak > bestStreak)
                {
                    bestLabel.setPosition(new Point2(center.x, center.y - bestLabel.getSize().height));
                }
                else
                {
                    bestLabel.setPosition(center);
                }

                bestLabel.attachTo(getRootView());

                addFadeAnimation(bestLabel);
            }

            if (currentStreak > bestStreak)
            {
                Heading streakMessage = new Heading();

                streakMessage.setText(" New Best Streak ");

                styleTitleText(streakMessage);

                streakMessage.setColour(getThermometerColour());

                if (currentBest > bestBest)
                {
                    streakMessage.setPosition(new Point2(center.x, center.y + streakMessage.getSize().height));
                }
                else
                {
                    streakMessage.setPosition(center);
                }

                streakMessage.attachTo(getRootView());

                addFadeAnimation(streakMessage);
            }
        }
    }

    /**
     * Styles a large overlay label. The font shrinks one point at a time until the text fits the
     * screen width less two theme units, the height is padded by 20 per cent, and taps go to
     * HeadingTapHandler.
     */
    private void styleTitleText(Heading text)
    {
        text.setMaxLines(1);
        text.setFontSize(25f);
        text.setAlpha(.65f);
        text.setShadowSize(8);
        text.setShadowColour(ChessRules.getLightGreyColor());

        while (text.getSize().width > (super.getWidth() - (Theme.getUnit() * 2)))
        {
            text.setFontSize(text.getFontSize() - 1);
        }

        text.setSize(new Size(text.getSize().width, text.getSize().height * 1.2f));

        text.addClickAction(super.createAction(new ActionWrapper(new HeadingTapHandler(this))));
    }

    /**
     * Opens the module progress page with the points this game adds.
     */
    private void showProgressScreen()
    {
        progressDialog = new ModuleCompleteScreen();

        progressDialog.setModule(progressData);

        updateProgressPoints();

        super.addSubPage(progressDialog);
    }

    /**
     * Example: with basePoints 100, a stored course score of 30 and pointsGained 45, the page
     * shows 100 - 30 + 45 = 115. When pointsGained does not beat the stored score, including the
     * -1 it holds before the game ends, the page shows 100.
     */
    private void updateProgressPoints()
    {
        if (progressDialog != null)
        {
            int remaining = basePoints;

            if (savedGame != null)
            {
                int previous = ValueUtils.parseInt(savedGame.get("USG_POINTS_C"));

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
        // The logic table appears only in auto-save sessions, once the picker has run and scored
        // moves exist. Its title follows the picker's phase. Only losing and drawing phases list
        // the candidates, each with its move, mate count and score, and the element type that
        // getPairings returns differs between those two phases.
        if (scoredMoves != null && session.isAutoSave() && tacticsLogic != null)
        {
            TextStyle bodyStyle = getTheme().getStyle("CAPTION");
            TableControl tacticsTable = buttonPanel.addDefaultTable();
            String logicTitle = "Winning Logic";

            if (tacticsLogic.getPhase() == PairingPhase.LOSING)
            {
                logicTitle = "Losing Logic";
            }
            else if (tacticsLogic.getPhase() == PairingPhase.DRAWING)
            {
                logicTitle = "Drawing Logic";
            }

            tacticsTable.addGroup().addHeadingOnly(logicTitle).setStyle(bodyStyle);

            if (tacticsLogic.getPhase() == PairingPhase.LOSING || tacticsLogic.getPhase() == PairingPhase.DRAWING)
            {
                ButtonPanel headerRow = tacticsTable.addLayout(Axis.HORIZONTAL);
                headerRow.setBorder(1f, super.getOptions().getFrameColor());

                ControlGroup moveColumn = headerRow.addDefaultControl();
                moveColumn.addHeadingOnly("Move").setStyle(bodyStyle);
                ControlGroup mateColumn = headerRow.addDefaultControl();
                mateColumn.addHeadingOnly("M8").setStyle(bodyStyle);
                ControlGroup scoreColumn = headerRow.addDefaultControl();
                scoreColumn.addHeadingOnly("S").setStyle(bodyStyle);

                ArrayList routes = tacticsLogic.getPairings();

                for (int i = 0; i < routes.size(); i++)
                {
                    if (tacticsLogic.getPhase() == PairingPhase.LOSING)
                    {
                        ScoreCalculator rating = (ScoreCalculator) routes.get(i);
                        MoveState move = rating.getMove();

                        moveColumn.addHeadingOnly(ChessRules.moveToNotation(move)).setStyle(bodyStyle);

                        mateColumn.addHeadingOnly(ValueUtils.intToString(move.getCount())).setStyle(bodyStyle);

                        scoreColumn.addHeadingOnly(ValueUtils.floatToString(rating.getFinalScore())).setStyle(bodyStyle);
                    }
                    else
                    {
                        PositionEvaluator position = (PositionEvaluator) routes.get(i);
                        MoveState move = position.getMove();

                        moveColumn.addHeadingOnly(ChessRules.moveToNotation(move)).setStyle(bodyStyle);

                        mateColumn.addHeadingOnly(ValueUtils.intToString(move.getCount())).setStyle(bodyStyle);

                        scoreColumn.addHeadingOnly(ValueUtils.floatToString(position.getScore())).setStyle(bodyStyle);
                    }
                }
            }

            ControlGroup titleCell = tacticsTable.addGroup();
            titleCell.addInputOnly("Close").addClickAction(super.createAction(new ActionWrapper(new LogicCloseAction(this))));
        }
    }

    /**
     * Adds a spacer one theme unit square, inside its own control with zero spacing.
     */
    private void addSpacer(ButtonPanel parent)
    {
        ControlGroup p = parent.addDefaultControl();

        p.setSpacing(0);

        Size hidden = new Size(Theme.getUnit(), Theme.getUnit());

        p.addSpacer().setSize(hidden);
    }

    /**
     * Clears all per-attempt state before the first run and on every restart. savedGame is dropped
     * so loadUserGame fetches a fresh row, and initBoardLayout recomputes playable.
     */
    private void resetGame()
    {
        scoreTracker.reset();
        scoreTracker.setDrawGoal(config.isDraw());
        attemptCount = 0;
        scoredMoves = null;
        logicItems = null;
        savedGame = null;
        playerMove = null;
        loaded = false;
        fetched = false;
        // Courses and records without an opening move have nothing to reveal.
        openingMoveShown = config.isCourse() || !config.hasLastMove();
        lastPlayedMove = null;
        checkmateExpanded = true;

        setPhase(ChallengeState.INITIAL);

        initBoardLayout();
    }

    /**
     * Draws the record's opening move as a salmon bar between the two squares with a dot at each
     * end, under a "Tap to start" label on the board centre. For mate-in exercises a "Mate in"
     * label is added, and the two labels move half a label height apart.
     */
    private void showLastMove()
    {
        showTapOverlay();

        ControlGroup dummy = addControl(ControlType.DUMMY, "LAST_MOVE_CONTAINER");
        Position start = config.getLastMove().getStartPosition();
        Sprite from = ((PieceSlot) ((ArrayList) super.getSquares().get(start.getRow())).get(start.getCol())).getView();
        Position end = config.getLastMove().getEndPosition();
        Sprite to = ((PieceSlot) ((ArrayList) super.getSquares().get(end.getRow())).get(end.getCol())).getView();

        CircleView arrow = dummy.addCircle();

        arrow.setDefaultColour(ChessRules.getSalmonColor());

        float length = Geometry.distance(from.getPosition(), to.getPosition());

        arrow.setSize(new Size(length, AppHelper.getWidthRatio() * 6));

        float midX = from.getPosition().x + ((to.getPosition().x - from.getPosition().x) / 2);
        float midY = from.getPosition().y + ((to.getPosition().y - from.getPosition().y) / 2);

        arrow.setPosition(new Point2(midX, midY));

        float rotation = Geometry.angle(from.getPosition(), to.getPosition()) - 90;

        // A bar looks the same turned half a turn, so rotations above 180 are folded back; an
        // angle of 300 gives 210, then 30.
        if (rotation > 180)
        {
            rotation -= 180;
        }

        arrow.setRotation(rotation);

        CircleView fromDot = dummy.addCircle();
        ShapeStyle fromStyle = fromDot.addCircle();

        fromStyle.setStrokeWidth(0f);
        fromStyle.setFillColour(ChessRules.getSalmonColor());

        fromDot.setSize(new Size(arrow.getSize().height, arrow.getSize().height));
        fromDot.setPosition(from.getPosition());

        CircleView toDot = dummy.addCircle();
        ShapeStyle toStyle = toDot.addCircle();

        toStyle.setStrokeWidth(0f);
        toStyle.setFillColour(ChessRules.getSalmonColor());

        toDot.setSize(new Size(to.getSize().width / 3, to.getSize().height / 3));
        toDot.setPosition(to.getPosition());

        Heading startLabel = dummy.addHeadingOnly(" Tap to start ");

        styleTitleText(startLabel);

        startLabel.setPosition(new Point2(super.getHalfWidth(), super.getBoardPanel().getOriginY() + (super.getBoardPanel().getHeight() / 2)));

        if (config.isExercise() && super.getOptions().isMateIn())
        {
            String mateMessage = " Mate in ";

            mateMessage += config.getRow().get("ECM_MATEIN");
            mateMessage += " ";

            Heading mateInLabel = dummy.addHeadingOnly(mateMessage);

            styleTitleText(mateInLabel);

            float adjustment = mateInLabel.getSize().height / 2;

            mateInLabel.setPosition(new Point2(super.getHalfWidth(),
                                 super.getBoardPanel().getOriginY() + (super.getBoardPanel().getHeight() / 2) - adjustment));

            startLabel.setPosition(new Point2(startLabel.getPosition().x, startLabel.getPosition().y + adjustment));
        }
    }

    /**
     * After the opponent replies while the player is carrying on, the player chooses again and is
     * told what was played.
     */
    private void showContinueMessage()
    {
        setPhase(ChallengeState.CONTINUE_CHOICE);

        showMessage(buildStatusMessage());
    }

    /**
     * Requests scored replies in the position after the player's move for the threat sentence;
     * ThreatMovesListener receives them, and no failure trigger is given.
     */
    private void requestThreatMoves()
    {
        requestEngineMoves(super.createAction(new ActionWrapper(new ThreatMovesListener(this))), null);
    }

    /**
     * Announces the opponent's turn and requests scored moves for its position; results go to
     * LogicItemsAction and failures to OpponentTurnErrorAction.
     */
    private void showOpponentTurn()
    {
        showMessage(sideName(!config.isWhiteWin()) + "'s turn...");

        requestEngineMoves(super.createAction(new ActionWrapper(new LogicItemsAction(this))),
            super.createAction(new ActionWrapper(new OpponentTurnErrorAction(this))));
    }

    private void showContentHelp()
    {
        super.addSubPage(new FullVersionScreen());
    }

    /**
     * Builds the turn message. It names the opponent's last move (its reply, or the record's
     * opening move before any reply) and notes a check. It then adds either "Your turn." or how
     * the game ended. "You lost." is added to a checkmate only once the phase is COMPLETE.
     */
    private String buildStatusMessage()
    {
        String status = "";

        GameStatus gs = getGameResult();
        MoveState move = lastPlayedMove;

        if (move == null && config.hasLastMove())
        {
            move = config.getLastMove();
        }

        if (move != null)
        {
            status += sideName(!config.isWhiteWin()) + " played ";
            status += ChessRules.moveToNotation(move);

            if (gs == GameStatus.CHECK)
            {
                status += ", putting you in check";
            }

            status += ". ";
            status += StringUtils.newline();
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

                if (phase == ChallengeState.COMPLETE)
                {
                    status += " You lost.";
                }
            }
            else if (gs == GameStatus.STALEMATE)
            {
                status += "Stalemate! ";

                if (config.isDraw())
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
        // The first fetch hides the buttons, the board and the opening-move arrow behind a loading
        // message until setLegalMoves reveals them; later fetches run without hiding anything.
        // Failures go to FetchErrorAction.
        if (!fetched)
        {
            showLoading("Fetching game...");
            buttonPanel.setVisible(false);
            super.getBoardPanel().setVisible(false);

            if (super.hasContainer("LAST_MOVE_CONTAINER"))
            {
                ((ControlGroup) super.getContainer("LAST_MOVE_CONTAINER")).setVisible(false);
            }
        }

        requestEngineMoves(super.createAction(new ActionWrapper(new LegalMovesAction(this))),
            super.createAction(new ActionWrapper(new FetchErrorAction(this))));
    }

    /**
     * Reveals the board once the first scored moves arrive. With animations on, the pulse is
     * staggered by 0.01 seconds per child, and play resumes after one and a half times that span;
     * with 64 children that is 64 × 0.01 × 1.5 = 0.96 seconds. Without animations, resumeContent
     * runs at once.
     */
    private void revealBoard()
    {
        hideLoading();
        buttonPanel.setVisible(true);

        ControlGroup board = super.getBoardPanel();

        board.setVisible(true);

        if (super.getOptions().isAnimations())
        {
            board.setAnimation(AnimationType.ANIMATION_PULSE_SUBTLE);
            board.setAnimationDelay(0.01f);
            board.onUpdate();
            board.setAnimation(AnimationType.ANIMATION_NONE);

            // Continue once every square has had its turn in the pulse
            super.createAction(new ActionWrapper(new ResumeContentAction(this))).fireAfter(board.getChildren().size() * 0.01f * 1.5f);
        }
        else
        {
            resumeContent();
        }

        updateThermometer();
    }

    private void pickOpponentMove()
    {
        // Starts the move picker only when it is the opponent's turn and there are candidates. The
        // picker gets the history, FEN, squares and candidates, and reports through
        // OpponentMoveAction or TacticsErrorHandler.
        if (super.getGame().isWhiteToMove() != playerWhite &&
            logicItems.size() > 0)
        {
            tacticsLogic = new PairingEngine();
            tacticsLogic.setLowerCase(playerWhite);
            tacticsLogic.setHistory(super.getGame().getHistory());
            tacticsLogic.setExercise(config.isExercise());
            tacticsLogic.setFen(super.getFen());
            tacticsLogic.setSquares(super.getSquares());
            tacticsLogic.setCandidates(logicItems);
            tacticsLogic.setResultSink(super.createAction(new ActionWrapper(new OpponentMoveAction(this))));
            tacticsLogic.setFallback(super.createAction(new ActionWrapper(new TacticsErrorHandler(this))));
            tacticsLogic.selectMove();
        }
    }

    /**
     * Finds the scored move whose start is the recorded square and whose end is the moved piece's
     * current square; for promotions, the piece type must match too. Returns null when nothing
     * matches or the list is empty.
     */
    private MoveState findMatchingMove()
    {
        if (scoredMoves.size() > 0)
        {
            for (int i = 0; i < scoredMoves.size(); i++)
            {
                MoveState candidate = (MoveState) scoredMoves.get(i);
                Position origin = candidate.getStartPosition();

                if (selectedSquare.getCol() == origin.getCol() && selectedSquare.getRow() == origin.getRow() &&
                    (!candidate.isPromotion() || candidate.getPromotionType() == movedPiece.getPieceType()))
                {
                    Position destination = movedPiece.copyPosition();
                    Position possibleDestination = candidate.getEndPosition();

                    if (destination.getCol() == possibleDestination.getCol() && destination.getRow() == possibleDestination.getRow())
                    {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    private void handlePlayerMove()
    {
        // Grades the player's move once the turn has passed to the opponent and scored moves are
        // loaded. The first attempt records the move and, for the four graded categories, its
        // kind. A second attempt that finds the fastest move, or keeps a wanted draw, records a
        // retry success; later attempts record nothing.
        if (super.getGame().isWhiteToMove() != playerWhite && scoredMoves != null)
        {
            if (config.isExercise() && scoreTracker.getTotalMoves() == 0)
            {
                ChessPuzzles.onPuzzleStarted();
            }

            // The pre-move list is kept so the coach panel can still grade this move after
            // scoredMoves is replaced by the opponent's turn.
            previousMoves = scoredMoves;
            playerMove = findMatchingMove();

            if (playerMove == null)
            {
                showMessage("Unfortunately something went wrong. Please exit this game and try again.");
            }
            else
            {
                // Example: the best score is 3 and the player's move mates in 3, so the move is
                // FAST and the tracker counts a fast move.
                int rating = ChessPuzzles.getBestScore(scoredMoves);
                MoveCategory category = classifyMove(rating);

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
                else if (attemptCount == 1 && (category == MoveCategory.FAST || config.isDraw() && category == MoveCategory.DRAW))
                {
                    scoreTracker.recordRetrySuccess();
                }

                GameStatus gs = getGameResult();

                showChoiceSprite(category, rating, gs);

                // A finished game is recorded at once; otherwise the move is described and the
                // next phase is chosen by mode.
                if (isGameOver(gs))
                {
                    recordResult(gs);
                }
                else
                {
                    String text = "You played " + ChessRules.moveToNotation(playerMove) + ".";

                    if (isFreePlay())
                    {
                        threatSentenceWritten = false;

                        // The move is described only when a win, or a wanted draw, was available.
                        if (rating > 0 || config.isDraw() && rating == 0)
                        {
                            text += describeMove(playerMove, category, gs);
                            text += StringUtils.newline();
                        }

                        // Free play goes on to the opponent's reply only after a fastest move, a
                        // kept draw when the goal is a draw, or a move with no category. Anything
                        // else pauses the clock and offers a retry.
                        if (category != MoveCategory.NOT_FAST && (config.isDraw() || category != MoveCategory.DRAW) && category != MoveCategory.LOSE)
                        {
                            setPhase(ChallengeState.GET_REPLY);
                        }
                        else
                        {
                            super.getGame().setTimerPaused(true);
                            setPhase(ChallengeState.TRY_AGAIN);
                        }

                        if (threatSentenceWritten)
                        {
                            requestThreatMoves();
                        }
                    }
                    else if (session.getMode() == PlayMode.COACH)
                    {
                        // In coach mode, a move that loses the win saves the result straight away
                        // and leaves the phase unchanged, so the coach panel then offers its end
                        // choices.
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

    /**
     * Completes the threat sentence written by describeMove. The best replies are joined as in "a,
     * b or c", and the message is split at full stops. The list is added, after "with", to the
     * sentence matched against the "This allows" text, and each piece is closed with a full stop
     * again.
     */
    public void showThreatMoves(ArrayList threats)
    {
        int i = 0;
        ArrayList best = ChessPuzzles.getBestMoves(threats, ChessPuzzles.getBestScore(threats));
        String moveList = "";

        for (int j = 0; j < best.size(); j++)
        {
            moveList += ChessRules.moveToNotation((MoveState) best.get(j));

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
        ArrayList sentences = StringUtils.splitKeepingInnerEmpty(current, ".");
        String allows = "This allows " + sideName(!config.isWhiteWin()) + " to ";

        // Append the threatening moves to the sentence that announces them
        for (; i < sentences.size(); i++)
        {
            String sentence = (String) sentences.get(i);
            String part = rebuilt + sentence;

            if (StringUtils.indexOf(allows, sentence) >= 0)
            {
                part += " with " + moveList;
            }

            rebuilt = part + ".";
        }

        showMessage(rebuilt);
    }

    /**
     * Lets the player watch the bad move play out. The move is taken back, and the moves and
     * position are saved for Go Back. The same move is then played again in a continue phase, so
     * the opponent replies.
     */
    private void playOn()
    {
        showMessage("");

        revertRetry();

        // Snapshot of the moves and position taken before the move is replayed, so
        // goBackToRetry can return here.
        savedScoredMoves = scoredMoves;
        savedFen = getFen();

        setPhase(ChallengeState.CONTINUE_GET_REPLY);

        playMove(playerMove);

        buttonPanel.refreshIfReady();
    }

    private void revertRetry()
    {
        // Each not-yet-reverted phase switches to its reverted counterpart before undoMove
        // runs, so a second call does nothing.
        if (phase == ChallengeState.TRY_AGAIN)
        {
            setPhase(ChallengeState.TRY_AGAIN_REVERTED);

            undoMove();
        }
        else if (phase == ChallengeState.SHOW_BEST_NOT_REVERTED)
        {
            setPhase(ChallengeState.SHOW_BEST);

            undoMove();
        }
    }

    private void goBackToRetry()
    {
        // Go Back is allowed while choosing during a continue, or once the board reports the game
        // over. The saved position is loaded with the context locked, and the record's position
        // text is put back afterwards so a later restart still starts from the record.
        // TRY_AGAIN_REVERTED brings back the retry panel without a second undo.
        if (phase == ChallengeState.CONTINUE_CHOICE || this.isGameOver())
        {
            String old = super.getPositionText();

            super.setPositionText(savedFen);

            ChessRules.getContext().setLocked(true);

            super.loadStartPosition();

            ChessRules.getContext().setLocked(false);

            super.setPositionText(old);

            setPhase(ChallengeState.TRY_AGAIN_REVERTED);

            scoredMoves = savedScoredMoves;

            buttonPanel.refreshIfReady();
        }
    }

    /**
     * Builds the end message and sets pointsGained. The first part says how the game ended. After
     * a continue, the rest explains how to go back; otherwise this score is compared with the
     * stored best for this game and mode.
     */
    private String buildFinishText()
    {
        pointsGained = 0;

        String sideText = "";

        // With the player to move, the player is the one mated or stalemated, which
        // buildStatusMessage describes.
        if (super.getGame().isWhiteToMove() == playerWhite)
        {
            sideText += buildStatusMessage();
        }
        else
        {
            GameStatus gs = getGameResult();

            if (gs == GameStatus.CHECKMATE)
            {
                sideText += "Checkmate! ";

                if (!inContinuePhase())
                {
                    sideText += "You won.";
                }
            }
            else if (gs == GameStatus.STALEMATE)
            {
                sideText += "Stalemate!";

                if (config.isDraw())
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

        sideText += StringUtils.newline() + StringUtils.newline();

        String text;

        if (inContinuePhase())
        {
            text = sideText;

            text += getCarryOnText();

            text += " Tap 'Go Back' to return to the original position.";
        }
        else
        {
            long timeSpent = this.getTimeSpent();
            String result = this.resultLabel(getGameResult());
            int points = ChessPuzzles.computeScore(scoreTracker.getPercentage(), timeSpent, scoreTracker.getTotalMoves(), result, config.isDraw());

            text = sideText;

            text = text + "You scored ";

            if (config.isCourse())
            {
                text += ValueUtils.intToString(points);
            }
            else
            {
                text += ValueUtils.longToString((long) scoreTracker.getPercentage()) + "%";
            }

            long bestTime = 0;
            String suffix = "C";

            if (!config.isCourse() && !config.isExercise())
            {
                suffix = session.getModeCode();
            }

            String col = "USG_TIME_" + suffix;

            if (savedGame != null)
            {
                bestTime = ValueUtils.parseLong(savedGame.get(col));
            }

            // A stored time of 0, or no user row at all, means there is no earlier result, so this
            // score counts as gained. The else branch runs only with a user row, because bestTime
            // stays 0 without one.
            if (bestTime == 0)
            {
                pointsGained = points;

                if (!config.isCourse())
                {
                    text += " in ";
                    text += ChessRules.formatDuration(timeSpent);
                }
            }
            else
            {
                String storedResult = "W";

                // Coach and standard modes store a result column; every other case is compared as
                // a stored win.
                if (!config.isCourse() && (session.getMode() == PlayMode.COACH || session.getMode() == PlayMode.STANDARD))
                {
                    String resultCol = "USG_RESULT_" + suffix;

                    storedResult = savedGame.get(resultCol);
                }

                int status = ChessPuzzles.compareResults(result, storedResult);

                String scoreCol = "USG_SCORE_" + suffix;
                String score = savedGame.get(scoreCol);
                int scoreNum = ValueUtils.parseInt(score);
                String movesCol = "USG_MOVES_" + suffix;
                int moves = ValueUtils.parseInt(savedGame.get(movesCol));

                if (!config.isCourse())
                {
                    if ("W".equals(result) && status <= 0)
                    {
                        text += " in ";
                        text += ChessRules.formatDuration(timeSpent);
                    }
                    else
                    {
                        text += " (";
                        text += resultLabel(result);
                        text += ")";
                    }
                }

                text += ", ";

                // Courses count a new high score when these points beat the stored points; other
                // games decide through ChessPuzzles.isNewHighScore, using percentage, result and
                // time.
                int best = ChessPuzzles.computeScore(scoreNum, bestTime, moves, storedResult, config.isDraw());
                boolean newHighScore = points > best;

                if (!config.isCourse())
                {
                    newHighScore = ChessPuzzles.isNewHighScore(scoreTracker.getPercentage(),
                            scoreNum,
                            status,
                            storedResult,
                            timeSpent,
                            bestTime,
                            result);
                }

                if (newHighScore)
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
                    text += ValueUtils.intToString(best);
                }
                else
                {
                    text += score;
                    text += "% ";

                    if ("W".equals(result) && status <= 0)
                    {
                        text += "in ";
                        text += ChessRules.formatDuration(bestTime);
                    }
                    else
                    {
                        text += "(";
                        text += resultLabel(storedResult);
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
        // The side to move is the side that is mated, so a checkmate with the opponent to move is
        // the player's win.
        return gs == GameStatus.CHECKMATE && super.getGame().isWhiteToMove() != playerWhite;
    }

    private String restrictedMovesMessage()
    {
        String text;

        text = "The game has been restricted to only the ";

        // A positive mate count means the move did mate, only too slowly, so the restriction is to
        // the fastest mates.
        if (playerMove.getCount() > 0)
        {
            text += "fastest moves to mate";
        }
        else
        {
            text += "correct moves";
        }

        text += " from this position. Play one of these to continue.";

        return text;
    }

    private void showMessage(String txt)
    {
        messageBox.setText(txt);
    }

    /**
     * Shows where the best moves start. The bad move is taken back if it is still on the board,
     * the clock restarts, and the hint squares are set.
     */
    private void showBestMoves()
    {
        super.getGame().setTimerPaused(false);
        revertRetry();
        setPhase(ChallengeState.SHOW_BEST);
        collectBestMoves();
        buttonPanel.refreshIfReady();
    }

    /**
     * Exercises show the checkmate summary and other games the finish text. Next Game appears for
     * exercises and for courses without progress data, Details for recorded games, Replay for
     * everything except exercises, and Exit every time.
     */
    private void showEndOptions()
    {
        if (config.isExercise())
        {
            showMessage(buildCheckmateMessage());
        }
        else
        {
            showMessage(buildFinishText());
        }

        ButtonPanel buttons = buttonPanel.addLayout(Axis.VERTICAL);
        buttons.setLayoutPending(true);

        if (config.isExercise() || (config.isCourse() && progressData == null))
        {
            ControlGroup col = buttons.addDefaultControl();
            col.setLayoutPending(true);

            ButtonControl nextButton = col.addInputOnly("Next Game");
            nextButton.setSelected(true);
            nextButton.addClickAction(createAction(new ActionWrapper(new NextClickAction(this))));
        }

        if (!config.isExercise() && !config.isCourse())
        {
            ControlGroup col = buttons.addDefaultControl();
            col.setLayoutPending(true);

            ButtonControl detailsButton = col.addInputOnly("Details");
            detailsButton.setSelected(true);
            detailsButton.addClickAction(createAction(new ActionWrapper(new SummaryClickHandler(this))));
        }

        if (!config.isExercise())
        {
            ControlGroup col = buttons.addDefaultControl();
            col.setLayoutPending(true);

            ButtonControl replayButton = col.addInputOnly("Replay");
            replayButton.setSelected(true);
            replayButton.addClickAction(createAction(new ActionWrapper(new ReplayHandler(this))));
        }

        ControlGroup col = buttons.addDefaultControl();
        col.setLayoutPending(true);

        ButtonControl exitButton = col.addInputOnly("Exit");
        exitButton.setSelected(true);
        exitButton.addClickAction(createAction(new ActionWrapper(new ExitClickHandler(this))));
    }

    private boolean inContinuePhase()
    {
        return phase == ChallengeState.CONTINUE_CHOICE || phase == ChallengeState.CONTINUE_DO_REPLY || phase == ChallengeState.CONTINUE_GET_REPLY;
    }

    /**
     * Example: with ECM_MATEIN 2 and a perfect score, the text reads "Checkmate! Well done you did
     * it in", then the number word and " moves."; a level of 0 or less is shown as 1.
     */
    private String buildCheckmateMessage()
    {
        String s = "";

        s += "Checkmate! ";

        if (scoreTracker.getPercentage() == 100)
        {
            s += "Well done you did it in ";
        }
        else
        {
            s += "Bad luck, you didn't do it in ";
        }

        int numMoves = ValueUtils.parseInt(config.getRow().get("ECM_MATEIN"));

        s += ChessRules.numberWord(numMoves);

        s += " move";

        if (ValueUtils.parseInt(config.getRow().get("ECM_MATEIN")) != 1)
        {
            s += "s";
        }

        s += ".";
        s += StringUtils.newline();
        s += StringUtils.newline();

        KeyValueStore extras = new KeyValueStore();

        ChessPuzzles.loadStats(extras);

        s += "Next Level: ";
        int level = ValueUtils.parseInt(extras.get("LEVEL"));
        s += ValueUtils.intToString((level <= 0) ? 1 : level);

        s += StringUtils.newline();
        s += "Current Streak: ";
        s += extras.get("STREAK");

        s += StringUtils.newline();
        s += "Best Level: ";
        s += extras.get("BEST_LEVEL");

        s += StringUtils.newline();
        s += "Best Streak: ";
        s += extras.get("BEST_STREAK");

        s += StringUtils.newline();

        return s;
    }

    /**
     * The panel starts with its layout pending and is filled through ButtonPanelFillAction when
     * refreshed.
     */
    private void createButtonPanel()
    {
        buttonPanel = super.addLayout(Axis.HORIZONTAL);
        buttonPanel.setLayoutPending(true);
        buttonPanel.setListener(super.createAction(new ActionWrapper(new ButtonPanelFillAction(this))));
    }

    private void updateTopRow()
    {
        // The image goes first, because updateTitlePosition positions the title from the button.
        updateLikedImage();
        updateTitlePosition();

        updateScoreText();
    }

    /**
     * Switches the like image and restores the size that the image change may alter. The button is
     * placed at the left margin, raised above the square at column 0 or 7 and row 7 or 0 (chosen
     * by board orientation) by half a square, half the button and one unit.
     */
    private void updateLikedImage()
    {
        ButtonControl button = (ButtonControl) super.getComponent("LIKED_IMAGE");

        Size s = button.getSize();

        if (liked)
        {
            button.setOverlayImage("like_filled.svg");
        }
        else
        {
            button.setOverlayImage("liked.svg");
        }

        button.setSize(s);

        int row;
        int col;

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

        Point2 point = super.getSquareCenter(col, row);

        point.x = Theme.getUnit() + (button.getSize().width / 2);

        point.y -= (getSquareSize().height / 2) + (button.getSize().height / 2) + Theme.getUnit();

        if (!config.isCourse() && !config.isExercise() && savedGame != null)
        {
            button.setVisible(true);
            button.setPosition(point);
            button.bringToFront();
        }
        else
        {
            button.setVisible(false);

            // A hidden button is parked one button width plus a margin further left, so the title
            // label, which updateTitlePosition places to its right, moves into its space.
            button.setPosition(new Point2(point.x - Theme.getUnit() - button.getSize().width, point.y));
        }
    }

    /**
     * Places the title one unit to the right of the like button, at the button's height, whether
     * the button is visible or parked.
     */
    private void updateTitlePosition()
    {
        Widget likeButton = super.getComponent("LIKED_IMAGE");

        titleText.setPosition(new Point2(likeButton.getPosition().x + (likeButton.getSize().width / 2) +
                                  (titleText.getSize().width / 2) + Theme.getUnit(), likeButton.getPosition().y));
    }

    private void toggleLiked()
    {
        // Likes are kept only for recorded games with a user row. The update writes the opposite
        // of the current flag before the flag flips, so the stored value and the button agree.
        if (!config.isCourse() && !config.isExercise() && savedGame != null)
        {
            saveLikedState();

            liked = !liked;

            updateTopRow();
        }
    }

    /**
     * Sends the update without a callback.
     */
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
        query += WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
        query += " and USG_GAME_ID = ";
        query += WebUtils.quoteString(config.getId());

        super.query(query);
    }

    /**
     * What the corner text shows depends on the game. Exercises with mate-in on show the moves
     * left, or "Checkmate!". Courses show points as if the game were won, and other games show the
     * percentage. The text is placed at the right margin, at the height the like button uses.
     */
    private void updateScoreText()
    {
        if (scoreText != null)
        {
            if (config.isExercise())
            {
                if (ChessRules.getOptions().isMateIn() && !this.inContinuePhase())
                {
                    if (phase == ChallengeState.COMPLETE)
                    {
                        scoreText.setText("Checkmate!");
                    }
                    else
                    {
                        // Example: mate in 3 with one move counted gives 2; during a retry or
                        // best-move phase, or once a retry has been used, one is added, giving 3.
                        int numMovesNeeded = ValueUtils.parseInt(config.getRow().get("ECM_MATEIN")) - scoreTracker.getTotalMoves();

                        if (attemptCount >= 1 ||
                            phase == ChallengeState.SHOW_BEST_GET_REPLY ||
                            phase == ChallengeState.SHOW_BEST_NOT_REVERTED ||
                            phase == ChallengeState.SHOW_BEST ||
                            phase == ChallengeState.TRY_AGAIN ||
                            phase == ChallengeState.TRY_AGAIN_REVERTED)
                        {
                            numMovesNeeded++;
                        }

                        scoreText.setText("Mate in " + ValueUtils.intToString(numMovesNeeded));
                    }

                    // Salmon once the score has fallen below 100 after at least one move, green
                    // otherwise.
                    if (scoreTracker.getPercentage() < 100 && scoreTracker.getTotalMoves() > 0)
                    {
                        scoreText.setColour(ChessRules.getSalmonColor());
                    }
                    else
                    {
                        scoreText.setColour(ChessRules.getGreenColor());
                    }
                }
                else
                {
                    scoreText.setText("");
                }
            }
            else
            {
                if (config.isCourse())
                {
                    int points = ChessPuzzles.computeScore(scoreTracker.getPercentage(), getTimeSpent(), scoreTracker.getTotalMoves(), "W", config.isDraw());

                    scoreText.setText(ValueUtils.intToString(points));
                }
                else
                {
                    String value = "";

                    value += ValueUtils.longToString((long) scoreTracker.getPercentage());
                    value += "%";
                    scoreText.setText(value);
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

            Point2 point = super.getSquareCenter(0, row);

            point.x = super.getWidth() - Theme.getUnit() - (scoreText.getSize().width / 2);

            point.y -= (getSquareSize().height / 2) + (scoreText.getSize().height / 2) + Theme.getUnit();

            scoreText.setPosition(point);
        }
    }

    /**
     * The clock of the winning side, which is the player's side.
     */
    private long getTimeSpent()
    {
        if (config.isWhiteWin())
        {
            return super.getGame().getWhiteTime();
        }
        else
        {
            return super.getGame().getBlackTime();
        }
    }

    /**
     * Covers the whole board so board taps reach the overlay's click action, then lifts the like
     * button and title above the overlay so they stay tappable.
     */
    private void showTapOverlay()
    {
        tapOverlay.setSize(super.getBoardSize());
        tapOverlay.setPosition(super.getBoardCenter());
        tapOverlay.bringToFront();

        super.getComponent("LIKED_IMAGE").bringToFront();

        titleText.bringToFront();
    }

    /**
     * Reads playerMove, so it must be set before the call. Example with a best rating of 3: a move
     * with mate in 3 is FAST, mate in 5 is NOT_FAST, mateIn 0 is DRAW and a negative mateIn is
     * LOSE. A rating below 0, or exactly 0 without a draw goal, gives NONE.
     */
    private MoveCategory classifyMove(int bestRating)
    {
        if (bestRating > 0 || (bestRating == 0 && config.isDraw()))
        {
            if (playerMove.getCount() > 0)
            {
                if (playerMove.getCount() <= bestRating)
                {
                    return MoveCategory.FAST;
                }
                else
                {
                    return MoveCategory.NOT_FAST;
                }
            }
            else if (playerMove.getCount() == 0)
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

    /**
     * A zero size is what onBoardTapped reads as hidden.
     */
    private void hideTapOverlay()
    {
        tapOverlay.setSize(new Size(0f, 0f));
        tapOverlay.setPosition(new Point2(0f, 0f));
    }

    /**
     * True when the piece stands on the start square of any best move.
     */
    private boolean startsBestMove(Piece piece)
    {
        boolean showable = false;

        int rating = ChessPuzzles.getBestScore(scoredMoves);
        ArrayList moves = ChessPuzzles.getBestMoves(scoredMoves, rating);
        Position origin = piece.copyPosition();

        for (int i = 0; i < moves.size(); i++)
        {
            Position target = ((MoveState) moves.get(i)).getStartPosition();

            if (origin.getCol() == target.getCol() && origin.getRow() == target.getRow())
            {
                showable = true;
                break;
            }
        }

        return showable;
    }

    /**
     * Decides whether the feedback mark appears. When no win (or wanted draw) was available, or
     * the mode is neither free play nor coach, the mark shows only on the move that ends the game;
     * otherwise it shows after every move. Standard mode, for example, marks only a game-ending
     * move.
     */
    private boolean shouldShowHint(int score)
    {
        return ((score <= 0 && (score != 0 || !config.isDraw())) || (!this.isFreePlay() && session.getMode() != PlayMode.COACH)) ? isGameOver(getGameResult()) : true;
    }

    /**
     * Any status other than checkmate maps to D, including an unfinished game saved from close.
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
     * Any code other than W or D, including null, reads as "Lose".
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

    /**
     * "were" is used once the board reports the game over, "are" before that.
     */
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

    /**
     * Builds the text shown after a bad move. After a slower mate, it says the move was not the
     * fastest and offers Try Again and Best Moves for the "faster" moves, adding Play On only for
     * exercises. After a drawing move, it offers Play On to see how the opponent draws, and Best
     * Moves for the "correct" moves.
     */
    private String buildRetryText()
    {
        String text;

        text = "You played ";
        text += ChessRules.moveToNotation(playerMove);
        text += ".";

        int rating = ChessPuzzles.getBestScore(scoredMoves);

        if (rating > 0 || (rating == 0 && config.isDraw()))
        {
            MoveCategory category = this.classifyMove(rating);
            GameStatus newStatus = getGameResult();

            text += describeMove(playerMove, category, newStatus);
            text += StringUtils.newline();
        }

        text += StringUtils.newline();
        text += "Select 'Try Again' to have another go ";

        if (canPlayOn())
        {
            text += ", 'Play On' to see ";

            if (playerMove.getCount() > 0)
            {
                text += "why";
            }
            else
            {
                text += "how ";
                text += sideName(!config.isWhiteWin());

                if (playerMove.getCount() < 0)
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

        if (playerMove.getCount() > 0)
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

    /**
     * Play On is offered for every exercise move, and otherwise only for moves that gave up the
     * win while the game is still going.
     */
    private boolean canPlayOn()
    {
        GameStatus newStatus = getGameResult();

        return config.isExercise() || (playerMove.getCount() <= 0 && (newStatus == GameStatus.NONE || newStatus == GameStatus.CHECK));
    }

    /**
     * Collects the distinct start squares of the best moves as hints; outside SHOW_BEST the list
     * stays empty, which clears the hints.
     */
    private void collectBestMoves()
    {
        ArrayList hintList = new ArrayList();

        if (phase == ChallengeState.SHOW_BEST)
        {
            int rating = ChessPuzzles.getBestScore(scoredMoves);
            ArrayList moves = ChessPuzzles.getBestMoves(scoredMoves, rating);

            for (int i = 0; i < moves.size(); i++)
            {
                Position destination = ((MoveState) moves.get(i)).getStartPosition();
                boolean hinting = false;

                for (int j = 0; !hinting && j < hintList.size(); j++)
                {
                    Position candidate = (Position) hintList.get(j);

                    if (candidate.getCol() == destination.getCol() && candidate.getRow() == destination.getRow())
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

    /**
     * Describes the player's move in one sentence after a line break. Only the last case, where
     * the opponent can now win or draw, sets threatSentenceWritten.
     */
    private String describeMove(MoveState move, MoveCategory category, GameStatus newStatus)
    {
        String s;

        s = "" + StringUtils.newline();

        if (category == MoveCategory.FAST)
        {
            s += "Well done. ";

            if (scoredMoves.size() <= 1)
            {
                s += "That was the only move to score.";
            }
            else
            {
                s += "That was the fastest move to mate.";
            }
        }
        else if (config.isDraw() && category == MoveCategory.DRAW)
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

            if (config.isDraw())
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
            s += sideName(!config.isWhiteWin()) + " to ";

            if (move.getCount() < 0)
            {
                s += "win.";
            }
            else
            {
                s += "draw.";
            }

            threatSentenceWritten = true;
        }

        return s;
    }

    /**
     * Threefold repetition gets its own reason; any other draw is put down to neither side being
     * able to checkmate.
     */
    private String drawnGameMessage()
    {
        GameStatus gs = getGameResult();
        String text;

        text = "Drawn game! ";

        if (config.isDraw())
        {
            text += "Well done. ";
        }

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
     * Courses, exercises and training mode use the retry, best-move and continue flow; other modes
     * use the coach panel or no panel.
     */
    private boolean isFreePlay()
    {
        return config.isCourse() || config.isExercise() || session.getMode() == PlayMode.TRAINING;
    }

    /**
     * Exercises get two bars, level then streak, both starting at zero width; thermometerData
     * keeps the stats as they were when the screen was built.
     */
    private void buildThermometer()
    {
        if (config.isExercise())
        {
            thermometerData = new KeyValueStore();

            ChessPuzzles.loadStats(thermometerData);

            ControlGroup container = super.addStandardControl("PUZZLE_THERMOMETER_CONTAINER");

            container.setSpacing(0f);
            container.setAlignment(Anchor.TOP_LEFT);

            CircleView track = container.addSwitchOnly("LEVEL_THERMOMETER");

            track.setDefaultColour(ChessRules.getGreenColor());

            track.setSize(new Size(0f, 1f));

            container.addSpacer().setSize(new Size(1f, 1f));

            track = container.addSwitchOnly("STREAK_THERMOMETER");

            track.setDefaultColour(getThermometerColour());

            track.setSize(new Size(0f, 1f));
        }
    }

    /**
     * Shared by the streak bar and the New Best Streak label.
     */
    private ColorValue getThermometerColour()
    {
        return ColorValue.fromFloats(117f / 255f, 235f / 255f, 1f, 1f);
    }

    /**
     * Example: a container 200 wide with LEVEL 4 and a starting BEST_LEVEL of 5 gives 200 × (4 -
     * 1) / (5 + 1) = 100. The streak bar uses STREAK / (BEST_STREAK + 1) in the same way. Values
     * of 0 or below give zero width, and each bar animates to its width over 0.3 seconds.
     */
    private void updateThermometer()
    {
        if (config.isExercise())
        {
            // The full bar length is the container width.
            float size = super.getContainer("PUZZLE_THERMOMETER_CONTAINER").getWidth();
            KeyValueStore saved = new KeyValueStore();

            ChessPuzzles.loadStats(saved);

            float val = ValueUtils.parseInt(saved.get("LEVEL")) - 1;
            float best = ValueUtils.parseInt(thermometerData.get("BEST_LEVEL")) + 1;
            AnimationSettings k = new AnimationSettings();

            k.setDuration(.3f);

            if (val > 0)
            {
                k.setSize(new Size(size * (val / best), 1f));
            }
            else
            {
                k.setSize(new Size(0f, 1f));
            }

            super.getComponent("LEVEL_THERMOMETER").queueAnimation(k);

            val = ValueUtils.parseInt(saved.get("STREAK"));
            best = ValueUtils.parseInt(thermometerData.get("BEST_STREAK")) + 1;
            k = new AnimationSettings();

            k.setDuration(.3f);

            if (val > 0)
            {
                k.setSize(new Size(size * (val / best), 1f));
            }
            else
            {
                k.setSize(new Size(0f, 1f));
            }

            super.getComponent("STREAK_THERMOMETER").queueAnimation(k);
        }
    }

    /**
     * Builds the overlay layer: 200 hidden sparks for showFireworks, the title, and the like
     * button sized to the title's height and hidden until updateLikedImage. It then adds the score
     * text, the hint sprite, the zero-sized tap overlay and the three feedback sprites; the large
     * sprite is one and a half times the normal size.
     */
    private void buildOverlay()
    {
        ControlGroup fireworks = addControl(ControlType.DUMMY, "FIREWORKS_CONTAINER");
        Size sparkSize = new Size(6f * AppHelper.getWidthRatio(), 16f * AppHelper.getWidthRatio());

        for (int i = 0; i < 200; i++)
        {
            CircleView spark = fireworks.addCircle();

            spark.setDefaultColour(ChessRules.getGreenColor());
            spark.setSize(sparkSize);
            spark.setVisible(false);
            spark.setFallbackAction(super.createAction(new ActionWrapper(new HideCircleHandler(this))));
        }

        ControlGroup overlay = addControl(ControlType.DUMMY);
        String title;

        if (config.isExercise())
        {
            // Exercises are titled by level; other games by their upper-cased rating code followed
            // by the id.
            title = "Level " + config.getRow().get("ECM_LEVEL");
        }
        else
        {
            title = config.getRating().toUpperCase() + config.getId();
        }

        titleText = overlay.addHeadingOnly(title);
        titleText.setFontSize(ChessRules.getTextAreaStyle().getScaledFontSize());

        if (!config.isExercise())
        {
            titleText.setColour(ChessRules.getLightGreyColor());
        }

        titleText.setVisible(!config.isCourse());
        titleText.addClickAction(super.createAction(new ActionWrapper(new TitleTapListener(this))));

        ButtonControl likeButton = overlay.addSlider("liked.svg", "LIKED_IMAGE");

        likeButton.setSize(new Size(titleText.getSize().height, titleText.getSize().height));
        likeButton.setVisible(false);
        likeButton.addClickAction(super.createAction(new ActionWrapper(new LikeTapHandler(this))));

        scoreText = overlay.addHeadingOnly("");

        if (config.isCourse() || config.isExercise())
        {
            scoreText.setColour(ChessRules.getGreenColor());
        }

        scoreText.setFontSize(ChessRules.getTextAreaStyle().getScaledFontSize());
        // The score text is visible only in free play and coach mode.
        scoreText.setVisible(isFreePlay() || session.getMode() == PlayMode.COACH);

        hintSprite = overlay.addToggleOnly("");
        hintSprite.setVisible(false);
        hintSprite.setTint(getTheme().getHintColor());

        tapOverlay = overlay.addCircle();
        tapOverlay.addClickAction(super.createAction(new ActionWrapper(new OverlayTapHandler(this))));

        hideTapOverlay();

        goodChoiceImage = createSprite("good_choice.svg", overlay);
        badChoiceImage = createSprite("bad_choice.svg", overlay);
        badChoiceLarge = createSprite("bad_choice.svg", overlay);
        badChoiceLarge.setSize(new Size(badChoiceLarge.getSize().width * 1.5f, badChoiceLarge.getSize().height * 1.5f));
    }

    /**
     * Records what the opening move captures before it is played: the piece on the end square, or,
     * for a pawn moving diagonally onto an empty square, the pawn it takes en passant.
     */
    private void resolveOpeningCapture()
    {
        if (config.hasLastMove())
        {
            MoveState m = config.getLastMove();
            PieceSlot s = ChessRules.getTileAt(m.getEndPosition(), super.getSquares());

            if (!s.isEmpty())
            {
                m.setCapturedPiece(s.getPiece());
            }
            else
            {
                s = ChessRules.getTileAt(m.getStartPosition(), super.getSquares());

                if (!s.isEmpty())
                {
                    Piece p = s.getPiece();

                    // A pawn moving diagonally onto an empty square captures en passant
                    if (p.getPieceType() == PieceType.PAWN && m.getStartPosition().getCol() != m.getEndPosition().getCol())
                    {
                        Position eTarget = new Position();

                        eTarget.setCol(m.getEndPosition().getCol());

                        // The victim stands next to the end square on the mover's own side: one
                        // row lower for an uppercase pawn, one row higher for a lowercase one. For
                        // example, an uppercase pawn ending at column 5, row 5 takes a pawn at
                        // column 5, row 4.
                        if (p.isUppercase())
                        {
                            eTarget.setRow(m.getEndPosition().getRow() - 1);
                        }
                        else
                        {
                            eTarget.setRow(m.getEndPosition().getRow() + 1);
                        }

                        s = ChessRules.getTileAt(eTarget, super.getSquares());

                        if (!s.isEmpty())
                        {
                            if (s.getPiece().getPieceType() == PieceType.PAWN)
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

    /**
     * Error pages get a retry action built with this screen as its target; the fetch error also
     * removes the loading text first.
     */
    public void showOpponentTurnError()
    {
        ConnectionErrorScreen s = new ConnectionErrorScreen();

        s.setRetryListener(super.createAction(new ActionWrapper(new OpponentTurnRetryAction(this))));
        super.addSubPage(s);
    }

    @Override
    public String getPromotionPieces()
    {
        String pieces;

        // While best moves are shown, promotion offers only the pieces of best moves that promote
        // on the promoting piece's square; in other phases the board's usual set is offered.
        if (phase == ChallengeState.SHOW_BEST_GET_REPLY || phase == ChallengeState.SHOW_BEST || phase == ChallengeState.SHOW_BEST_NOT_REVERTED)
        {
            ArrayList moves;
            Piece p = super.getPromotingPiece();
            int rating = ChessPuzzles.getBestScore(scoredMoves);

            moves = ChessPuzzles.getBestMoves(scoredMoves, rating);

            pieces = "";

            for (int i = 0; i < moves.size(); i++)
            {
                MoveState move = (MoveState) moves.get(i);

                if (move.isPromotion() && move.getEndPosition().getCol() == p.copyPosition().getCol() && move.getEndPosition().getRow() == p.copyPosition().getRow())
                {
                    pieces += ChessRules.pieceToLetter(move.getPromotionType());
                }
            }
        }
        else
        {
            pieces = super.getPromotionPieces();
        }

        return pieces;
    }

    public void showFetchError()
    {
        hideLoading();

        ConnectionErrorScreen s = new ConnectionErrorScreen();

        s.setRetryListener(super.createAction(new ActionWrapper(new FetchRetryAction(this))));
        super.addSubPage(s);
    }

    public void showTacticsError()
    {
        ConnectionErrorScreen s = new ConnectionErrorScreen();

        s.setRetryListener(super.createAction(new ActionWrapper(new TacticsRetryAction(this))));
        super.addSubPage(s);
    }

    /**
     * Runs once the board is shown. It marks the board fetched and lifts the pause set in
     * onPositionChanged. It then either shows the opening-move arrow (tap-to-start) or reveals the
     * move at once. Courses with dialog text show it in a message box.
     */
    public void resumeContent()
    {
        fetched = true;
        ChessRules.getContext().setPaused(false);

        if (super.hasContainer("LAST_MOVE_CONTAINER"))
        {
            if (super.getOptions().isTapToStart())
            {
                ((ControlGroup) super.getContainer("LAST_MOVE_CONTAINER")).setVisible(true);
            }
            else
            {
                revealOpponentMove();
            }
        }

        if (config.isCourse())
        {
            String s = config.getRow().get("CRS_DIALOG");

            if (s.length() > 0)
            {
                showMessageBox(s);
            }
        }
    }

    /**
     * -1 before the end text is built, 0 when nothing was gained, and otherwise the new score.
     */
    public int getPointsGained()
    {
        return pointsGained;
    }

    /**
     * The game counts as a successful draw only when the goal is a draw and the board is drawn or
     * stalemated.
     */
    private boolean isDrawnEnd()
    {
        return config.isDraw() && (this.isDraw() || getGameResult() == GameStatus.STALEMATE);
    }

    /**
     * COMPLETE blocks re-entry, so this runs at most once until resetGame. It stops the clock,
     * raises the overlay so taps toggle the checkmate lines, and saves the result. Fireworks
     * follow a wanted draw or the player's checkmate, for exercises only with a perfect score.
     * Exercises show records before updating progress and the thermometer.
     */
    private void recordResult(GameStatus gs)
    {
        if (phase != ChallengeState.COMPLETE)
        {
            super.getGame().setTimerPaused(true);
            setPhase(ChallengeState.COMPLETE);
            showTapOverlay();
            saveResult(gs);

            if (isDrawnEnd() ||
                (gs == GameStatus.CHECKMATE && super.getGame().isWhiteToMove() != config.isWhiteWin() &&
                ((!config.isExercise() || scoreTracker.getPercentage() == 100))))
            {
                showFireworks();
            }

            if (progressData != null)
            {
                showProgressScreen();
            }

            if (config.isExercise())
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
            // Marks the result as stored so close does not save it again. Without a user row
            // nothing is saved and the flag stays false.
            resultSaved = true;

            String userResult = resultLabel(gs);

            ChessPuzzles.saveResult(config, scoreTracker.getPercentage(), savedGame, userResult, this.getTimeSpent(), scoreTracker.getTotalMoves());
        }
    }

    /**
     * Grades the last move against previousMoves, the list it was chosen from. A note applies when
     * a win was available and the move was not the fastest. noWinLeft is set when the win is gone
     * or never existed.
     */
    private void showCoachPanel()
    {
        if (phase != ChallengeState.COMPLETE && scoredMoves != null && previousMoves != null)
        {
            int rating = ChessPuzzles.getBestScore(previousMoves);
            MoveCategory category = this.classifyMove(rating);
            boolean showNote = phase != ChallengeState.CONTINUE_GET_REPLY &&
                                  phase != ChallengeState.CONTINUE_DO_REPLY &&
                                  phase != ChallengeState.CONTINUE_CHOICE &&
                                  rating > 0 &&
                                  (category == MoveCategory.DRAW ||
                                   category == MoveCategory.LOSE ||
                                   category == MoveCategory.NOT_FAST);

            boolean noWinLeft = cannotWin(rating, category);

            // The panel is built when the win is gone, or when there is a note and the session
            // does not auto-save.
            if (noWinLeft || (session.isAutoSave() == false && showNote))
            {
                ButtonPanel controls = buttonPanel.addLayout(Axis.VERTICAL);

                controls.setLayoutPending(true);

                if (showNote)
                {
                    ButtonPanel footer;

                    // While the win is still open, the note goes in a bordered Coach box; once the
                    // win is gone, the note goes to the message box and only the buttons are built
                    // here.
                    if (!noWinLeft)
                    {
                        addSpacer(controls);
                    }

                    footer = controls.addLayout(Axis.HORIZONTAL);
                    footer.setLayoutPending(true);

                    ControlGroup button = footer.addDefaultControl();

                    button.setBackground(ChessRules.getOptions().getDimColor());
                    button.setLayoutPending(true);

                    if (!noWinLeft)
                    {
                        button.setTitle("Coach");
                        button.setCornerRadius(8f);
                        button.setBorder(1f, super.getOptions().getFrameColor());

                        addSpacer(controls);
                        addSpacer(footer);
                    }

                    String text = "";

                    text += "You played ";
                    text += ChessRules.moveToNotation(playerMove);

                    if (noWinLeft)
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
                        text += ChessRules.moveToNotation((MoveState) best.get(j));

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

                    if (noWinLeft)
                    {
                        showMessage(text);
                    }
                    else
                    {
                        TextAreaComponent headline = button.addOptionListOnly();

                        headline.setEditable(false);
                        headline.setSelectable(false);
                        headline.setSelected(true);

                        TextStyle t = getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");

                        headline.applyTextStyle(t);

                        headline.setText(text);
                    }
                }

                // With the win gone, Restart is offered, with Play On before it when there is a
                // note; without a note, a heading explains that the win is gone.
                if (noWinLeft)
                {
                    ButtonPanel buttonRow = controls.addLayout(Axis.VERTICAL);

                    buttonRow.setLayoutPending(!showNote);

                    if (showNote)
                    {
                        ControlGroup playOnCell = buttonRow.addDefaultControl();

                        playOnCell.setLayoutPending(true);

                        if (showNote)
                        {
                            ButtonControl playOnButton = playOnCell.addInputOnly("Play On");
                            playOnButton.addClickAction(super.createAction(new ActionWrapper(new CoachPlayOnClickHandler(this))));
                            playOnButton.setSelected(true);
                        }
                    }

                    ControlGroup leftButton = buttonRow.addDefaultControl();
                    leftButton.setLayoutPending(true);
                    leftButton.setPlacement(Placement.PLACEMENT_EVEN);

                    if (!showNote)
                    {
                        Heading notice = leftButton.addHeadingOnly("You can no longer win. Play on to understand why, or restart.");
                        TextStyle t = getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION");

                        notice.setFontSize(t.getScaledFontSize());
                        notice.setColour(ChessPuzzles.getHighlightColor());
                    }

                    ButtonControl restartButton = leftButton.addInputOnly("Restart");

                    if (showNote)
                    {
                        restartButton.setSelected(true);
                    }

                    restartButton.addClickAction(super.createAction(new ActionWrapper(new RestartClickHandler(this))));
                }
            }
        }
    }

    /**
     * Retry panel for free play: Try Again and Best Moves every time, Play On only when canPlayOn
     * allows it, and a message explaining the choices.
     */
    private void showRetryPanel()
    {
        ButtonPanel retryRow = buttonPanel.addLayout(Axis.VERTICAL);

        retryRow.setLayoutPending(true);

        ControlGroup panel = retryRow.addDefaultControl();

        panel.setLayoutPending(true);

        ButtonControl retryButton = panel.addInputOnly("Try Again");
        retryButton.setSelected(true);
        retryButton.addClickAction(super.createAction(new ActionWrapper(new TryAgainClickHandler(this))));

        if (canPlayOn())
        {
            panel = retryRow.addDefaultControl();
            panel.setLayoutPending(true);

            ButtonControl playButton = panel.addInputOnly("Play On");
            playButton.setSelected(true);
            playButton.addClickAction(super.createAction(new ActionWrapper(new PlayOnClickHandler(this))));
        }

        panel = retryRow.addDefaultControl();
        panel.setLayoutPending(true);

        ButtonControl bestButton = panel.addInputOnly("Best Moves");
        bestButton.setSelected(true);
        bestButton.addClickAction(super.createAction(new ActionWrapper(new BestMovesClickHandler(this))));

        showMessage(buildRetryText());
    }

    /**
     * Continue bar: a notice that play is carrying on from a bad move, and a Go Back button that
     * is highlighted once the game is over.
     */
    private void showContinueBar()
    {
        ControlGroup bar = buttonPanel.addDefaultControl();

        bar.setLayoutPending(true);
        bar.setPlacement(Placement.PLACEMENT_EVEN);

        Heading notice = bar.addHeadingOnly(getCarryOnText());

        notice.setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
        notice.setColour(ChessRules.getYellowColor());

        ButtonControl backButton = bar.addInputOnly("Go Back");

        backButton.addClickAction(super.createAction(new ActionWrapper(new GoBackClickHandler(this))));

        if (isGameOver())
        {
            backButton.setSelected(true);
        }
    }

    private void showBestMovesText()
    {
        showMessage(restrictedMovesMessage());
    }

    private String sideName(boolean white)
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

    /**
     * The screen's own end test. It is false while carrying on and after COMPLETE, so recordResult
     * is reached once. Checkmate and wanted draws end the game. Outside free play, any stalemate
     * or draw ends it too; free play keeps going past an unwanted draw.
     */
    private boolean isGameOver(GameStatus gs)
    {
        return !this.inContinuePhase() &&
               phase != ChallengeState.COMPLETE &&
               (gs == GameStatus.CHECKMATE || isDrawnEnd() ||
               (!this.isFreePlay() && (gs == GameStatus.STALEMATE || this.isDraw())));
    }

    /**
     * Shows a feedback mark at the player's destination square, shifted by half a square on both
     * axes, then fades it out over one second.
     */
    private void animateSpriteToSquare(Sprite newSpriteView)
    {
        AnimationSettings fade = new AnimationSettings();

        fade.setAlpha(0f);
        fade.setDuration(1f);
        
        Point2 point = this.squareToPoint(playerMove.getEndPosition());

        point.x -= getSquareSize().width / 2;
        point.y -= getSquareSize().height / 2;
        newSpriteView.setPosition(point);

        newSpriteView.setVisible(true);
        newSpriteView.bringToFront();
        newSpriteView.setAlpha(1f);
        newSpriteView.queueAnimation(fade);
    }
}
