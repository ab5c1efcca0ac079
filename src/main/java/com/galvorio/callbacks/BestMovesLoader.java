/*
 * Runs in one of two modes, chosen by which entry point is called. In single mode the caller sets
 * currentFen, currentSquares and the sinks, then calls queryBestMoves; a database miss goes
 * through beginNext to the local fetcher and then the remote URL, and resultSink receives the
 * parsed move list. In batch mode the caller sets squaresByFen and calls queryBatch; database rows
 * fill resultsByFen, advance takes the other FENs one at a time through the same local-then-remote
 * chain, and resultSink receives the whole map. storeMoves tells the modes apart only by whether
 * pendingFens is null.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.remote.BestMoveFetcher;
import com.galvorio.remote.BestMoveResult;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.DbRequest;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds best moves for positions through a database query, a local fetcher and a remote request.
 * Successes are sent to resultSink; when the last attempt fails, failureSink is fired instead.
 */
public class BestMovesLoader {
   /**
    * Batch moves found by the fetcher or the remote source, keyed by stripped FEN; only these go
    * to saveAllBestMoves, not the rows already read from the database.
    */
   private HashMap fetchedResults;
   private String currentFen;
   private ArrayList currentSquares;
   /**
    * Batch input mapping each FEN, as given, to its squares list; keys are stripped before every
    * comparison with the database.
    */
   private HashMap squaresByFen;
   private Trigger resultSink;
   /**
    * Batch output keyed by stripped FEN, holding database rows and fetched moves alike; the whole
    * map becomes the resultSink value.
    */
   private HashMap resultsByFen;
   /**
    * localTried and remoteTried are cleared together by beginNext; each failure handler checks the
    * other flag to choose between trying the other source and giving up.
    */
   private boolean localTried;
   private int index;
   private boolean remoteTried;
   private Trigger failureSink;
   /**
    * Null until a batch query result arrives, so a null value makes storeMoves treat the call as
    * single mode.
    */
   private ArrayList pendingFens;

   /**
    * Searches squaresByFen for the key whose stripped form equals the row's BST_FEN, so the row's
    * moves are parsed against that position's squares; returns null when no key matches.
    */
   private ArrayList movesFromRecord(KeyValueStore row) {
      ArrayList keys = new ArrayList(this.squaresByFen.keySet());

      for(int i = 0; i < keys.size(); ++i) {
         String fen = (String)keys.get(i);
         String stripped = ChessRules.stripMoveNumbers(fen);
         if (stripped.equals(row.get("BST_FEN"))) {
            return ChessPuzzles.parseMoveList(row.get("BST_MOVES"), (ArrayList)this.squaresByFen.get(fen));
         }
      }

      return null;
   }

   private void storeMoves(ArrayList result) {
      String normalizedFen = ChessRules.stripMoveNumbers(this.currentFen);
      // Without a pending batch the single result is delivered directly
      if (this.pendingFens == null) {
         ChessPuzzles.saveBestMoves(normalizedFen, result);
         this.resultSink.setResult(this.passThrough(result));
         this.resultSink.fire();
      } else {
         this.fetchedResults.put(normalizedFen, result);
         this.resultsByFen.put(normalizedFen, result);
         this.advance();
      }

   }

   private ArrayList passThrough(ArrayList result) {
      return result;
   }

   /**
    * With two pending FENs, the first two calls start positions 0 and 1 and the third saves and
    * delivers; an empty list delivers on the first call.
    */
   private void advance() {
      if (this.index < this.pendingFens.size()) {
         this.currentFen = (String)this.pendingFens.get(this.index);
         this.currentSquares = (ArrayList)this.squaresByFen.get(this.currentFen);
         ++this.index;
         this.beginNext();
      } else {
         ChessPuzzles.saveAllBestMoves(this.fetchedResults);
         this.resultSink.setResult(this.resultsByFen);
         this.resultSink.fire();
      }

   }

   /**
    * Resetting both flags gives each new position one local try and one remote try, with the
    * fetcher asked first.
    */
   private void beginNext() {
      this.localTried = false;
      this.remoteTried = false;
      this.queryLocal();
   }

   private void fetchRemote() {
      // Set before sending, so a second failure in onLocalResult ends the attempts instead of
      // looping.
      this.remoteTried = true;
      // The base URL is the app string resource named tablebase_json_url, looked up by name at run
      // time; the encoded query is appended to it directly.
      String url = "";
      url = url + AppHelper.getActivity().getString(AppHelper.getActivity().getResources().getIdentifier("tablebase_json_url", "string", AppHelper.getActivity().getPackageName()));
      url = url + WebUtils.urlEncode(this.buildFenQuery());
      Trigger continuation = new Trigger();
      continuation.setArgument(this);
      continuation.setAction(new ActionWrapper(new RemoteResultAction(this)));
      WebUtils.requestAsync(url, false, continuation);
   }

   /**
    * Uses currentFen unstripped: for a currentFen of X the result is "X 0 1".
    */
   private String buildFenQuery() {
      // Append halfmove clock and fullmove number
      String fen = "";
      fen = fen + this.currentFen;
      fen = fen + " 0 1";
      return fen;
   }

   private void queryLocal() {
      this.localTried = true;
      BestMoveFetcher fetcher = new BestMoveFetcher();
      Trigger listener = new Trigger();
      listener.setArgument(this);
      listener.setAction(new ActionWrapper(new LocalResultListener(this)));
      fetcher.setTrigger(listener);
      fetcher.fetchBestMove(this.currentFen);
   }

   /**
    * The failure path fires only failureSink, and only when it has been set; resultSink is not
    * fired.
    */
   private void finish() {
      if (this.failureSink != null) {
         this.failureSink.fire();
      }

   }

   /**
    * Single-mode entry point. The lookup uses the stripped currentFen with a binary comparison, so
    * the match is byte for byte.
    */
   public void queryBestMoves() {
      String query = "";
      query = query + "select BST_MOVES from BEST_MOVES where binary BST_FEN = ";
      query = query + WebUtils.quoteString(ChessRules.stripMoveNumbers(this.currentFen));
      Trigger listener = new Trigger();
      listener.setArgument(this);
      listener.setAction(new ActionWrapper(new SingleQueryResultAction(this)));
      (new DbRequest()).queryWithCallback(query, listener);
   }

   /**
    * A response counts as a success only when it is valid and its text lacks the server-error
    * marker; anything else tries the remote source once, or gives up if the remote source has
    * already been asked.
    */
   public void onLocalResult(BestMoveResult response) {
      boolean handled = false;
      if (response.isValid()) {
         String movesJson = response.getMoves();
         if (!movesJson.contains("500 - Internal server error.")) {
            handled = true;
            ArrayList parsed = ChessPuzzles.parseResultMoves(movesJson, this.currentSquares);
            this.storeMoves(parsed);
         }
      }

      if (!handled) {
         if (this.remoteTried) {
            // In a batch, finish ends the walk: advance is not called again, so later pending FENs
            // are not tried and resultSink does not fire.
            this.finish();
         } else {
            this.fetchRemote();
         }
      }

   }

   public void setResultSink(Trigger trigger) {
      this.resultSink = trigger;
   }

   public void onBatchQueryResult(QueryResult result) {
      if (result.isOk()) {
         // getRowCount is used as the row count. Rows are stored under their raw BST_FEN, and the
         // value is null when no requested FEN matched.
         for(int i = 0; i < result.getRowCount(); ++i) {
            KeyValueStore row = result.getRow(i);
            ArrayList entry = this.movesFromRecord(row);
            this.resultsByFen.put(row.get("BST_FEN"), entry);
         }

         this.fetchedResults = new HashMap();
         this.pendingFens = new ArrayList();
         ArrayList allKeys = new ArrayList(this.squaresByFen.keySet());

         // A FEN stays pending only when its stripped form has no row. For example, keys A and B
         // with a row for A alone leave pendingFens holding only B.
         for(int i = 0; i < allKeys.size(); ++i) {
            if (!this.resultsByFen.containsKey(ChessRules.stripMoveNumbers((String)allKeys.get(i)))) {
               this.pendingFens.add((String)allKeys.get(i));
            }
         }

         this.index = 0;
         this.advance();
      } else {
         // A failed batch query fires failureSink without trying the fetcher for any FEN.
         this.finish();
      }

   }

   public void setCurrentFen(String fen) {
      this.currentFen = fen;
   }

   public void setCurrentSquares(ArrayList moves) {
      this.currentSquares = moves;
   }

   public void setSquaresByFen(HashMap map) {
      this.squaresByFen = map;
   }

   /**
    * resultsByFen is reset before the request, so it holds only this batch's rows. Each key is
    * stripped and quoted, with commas between them, which gives "in (q1,q2)" for two keys.
    */
   public void queryBatch() {
      this.resultsByFen = new HashMap();
      String query = "";
      query = query + "select BST_FEN, BST_MOVES from BEST_MOVES where binary BST_FEN in (";
      ArrayList keys = new ArrayList(this.squaresByFen.keySet());

      for(int i = 0; i < keys.size(); ++i) {
         if (i > 0) {
            query = query + ",";
         }

         query = query + WebUtils.quoteString(ChessRules.stripMoveNumbers((String)keys.get(i)));
      }

      query = query + ")";
      Trigger listener = new Trigger();
      listener.setArgument(this);
      listener.setAction(new ActionWrapper(new BatchQueryResultAction(this)));
      (new DbRequest()).queryWithCallback(query, listener);
   }

   public void setFailureSink(Trigger trigger) {
      this.failureSink = trigger;
   }

   /**
    * Only the first row is read, and a hit is delivered without calling saveBestMoves. An empty
    * result and a failed query both fall through to the local-then-remote chain.
    */
   public void onSingleQueryResult(QueryResult result) {
      if (result.isOk()) {
         if (result.getRowCount() > 0L) {
            String movesText = result.getCell("BST_MOVES", 0);
            ArrayList moves = ChessPuzzles.parseMoveList(movesText, this.currentSquares);
            this.resultSink.setResult(this.passThrough(moves));
            this.resultSink.fire();
         } else {
            this.beginNext();
         }
      } else {
         this.beginNext();
      }

   }

   /**
    * A success needs a non-null map with a moves entry. Because queryLocal sets localTried before
    * it fetches, a remote failure after a local attempt ends in finish instead of another local
    * query.
    */
   public void onRemoteResult(HashMap responseMap) {
      if (responseMap != null && responseMap.get("moves") != null) {
         ArrayList parsed = ChessPuzzles.parseMovesMap(responseMap, this.currentSquares);
         this.storeMoves(parsed);
      } else if (this.localTried) {
         this.finish();
      } else {
         this.queryLocal();
      }

   }
}
