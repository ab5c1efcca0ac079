package com.galvorio.remote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds a GetBestMoves SOAP envelope, posts it, and returns the raw response body, or an empty
 * string on failure.
 */
public class SoapClient
{
    /**
     * Target namespace for soap message
     */
    public String namespace = "http://lokasoft.org/wsdl/";

    /**
     * Target URL
     */
    public String url = "";

    /**
     * Http timeout
     */
    public int timeout = 180;

    /**
     * Notified when a request fails
     */
    public ErrorCallback errorListener;

    public SoapClient()
    {
    }

    public SoapClient(ErrorCallback errorListener, String url)
    {
        this.errorListener = errorListener;
        this.url = url;
    }

    /**
     * Read a response stream into a string and close it.
     * @param stream Stream to read.
     * @return Resulting string
     */
    private static String readStream(InputStream stream)
    {
        // Every line gets a trailing newline, so a two-line reply "a","b" comes back as "a\nb\n".
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        try
        {
            while((line = r.readLine()) != null)
            {
                total.append(line).append( "\n" );
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * Escapes characters that would break the XML envelope
     */
    private static String escapeXml(String text)
    {
        if(text == null)
        {
            return null;
        }
        // & must be replaced first. Done later, it would turn the &lt; and &gt; just added into
        // &amp;lt; and &amp;gt;. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Build the GetBestMoves request for the given position and post it
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    public String getBestMoves(String fen)
    {
        String message = "";

        message += "<?xml ";

        message += "version=\"1.0\" ";
        message += "encoding=\"UTF-8\" ";
        message += "standalone=\"no\" ";
        message += "?> ";

        message += "<SOAP-ENV:Envelope ";

        message += "xmlns:SOAPSDK1=\"http://www.w3.org/2001/XMLSchema\" ";
        message += "xmlns:SOAPSDK2=\"http://www.w3.org/2001/XMLSchema-instance\" ";
        message += "xmlns:SOAPSDK3=\"http://schemas.xmlsoap.org/soap/encoding/\" ";
        message += "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"> ";

        message += "<SOAP-ENV:Body ";

        message += "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"> ";
        message += "<SOAPSDK4:GetBestMoves ";
        message += "xmlns:SOAPSDK4=\"http://lokasoft.org/message/\"> ";
        message += "<fen>";
        // String concatenation turns a null from escapeXml into the literal text "null" inside the
        // fen element.
        message += escapeXml(fen);
        message += "</fen> ";

        message += "</SOAPSDK4:GetBestMoves> ";

        message += "</SOAP-ENV:Body> ";
        message += "</SOAP-ENV:Envelope> ";

        return post(url, message);
    }

    /**
     * Never throws. Any exception goes to errorListener, if one is set, and the result stays "".
     */
    public String post(String url, String request)
    {
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        // SOAP 1.1 servers choose the operation from this header; it names the same GetBestMoves
        // call as the body.
        post.addHeader("SOAPAction", "http://lokasoft.org/action/GetBestMoves");
        post.addHeader("Content-Type", "text/xml; charset=utf-8");

        try
        {
            // The body is encoded as UTF-8 to match the charset in the Content-Type header and the
            // XML prolog.
            ByteArrayEntity entity = new ByteArrayEntity(request.getBytes("UTF-8"));

            post.setEntity(entity);

            HttpResponse response = httpclient.execute(post);

            Log.i("Praeda", response.getStatusLine().toString());

            HttpEntity resEntity = response.getEntity();
            // With no entity or an error status the result stays "", which BestMoveTask marks as
            // invalid.
            if(resEntity != null && response.getStatusLine().getStatusCode() < 300)
            {
                InputStream is = resEntity.getContent();

                result = readStream(is);
                is.close();
            }
        }
        catch(Exception e)
        {
            if(errorListener != null)
            {
                errorListener.onError(e);
            }
            e.printStackTrace();
        }
        return result;
    }
}
