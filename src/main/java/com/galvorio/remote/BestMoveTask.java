/*
 * Runs one best-move lookup off the UI thread as an Android AsyncTask. doInBackground posts the
 * first FEN parameter through a SoapClient pointed at the tablebase_soap_url string resource and
 * wraps the reply in a BestMoveResult. onPostExecute then stores that result in the trigger and
 * fires it on the UI thread. setTrigger must be called before execution, as deliverResult uses the
 * trigger without a null check.
 */
package com.galvorio.remote;

import android.os.AsyncTask;

import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Trigger;

class BestMoveTask extends AsyncTask<String, Integer, BestMoveResult>
{
    private Trigger trigger;
    final BestMoveFetcher owner;

    BestMoveTask(BestMoveFetcher owner)
    {
        this.owner = owner;
    }

    @Override
    protected BestMoveResult doInBackground(String... params)
    {
        return requestBestMove(params);
    }

    @Override
    protected void onPostExecute(BestMoveResult result)
    {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        reportProgress(values);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void reportProgress(Integer... values)
    {
    }

    protected BestMoveResult requestBestMove(String... params)
    {
        ErrorCallback errorListener = new BestMoveErrorListener(this);
        SoapClient client = new SoapClient(errorListener, AppHelper.getActivity().getString(AppHelper.getActivity().getResources().getIdentifier("tablebase_soap_url", "string", AppHelper.getActivity().getPackageName())));
        String moves = client.getBestMoves(params[0]);
        BestMoveResult result = new BestMoveResult();

        // A failed request comes back as an empty string, which marks the result invalid.
        result.setValid(!moves.isEmpty());
        result.setMoves(moves);

        return result;
    }

    protected void deliverResult(BestMoveResult result)
    {
        trigger.setResult(result);
        trigger.fire();
    }

    public void setTrigger(Trigger trigger)
    {
        this.trigger = trigger;
    }
}
