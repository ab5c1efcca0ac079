/*
 * Callback that SoapClient.post invokes with the exception when a request throws.
 */
package com.galvorio.remote;

public interface ErrorCallback
{
    void onError(Exception e);
}
