/*
 * Declares no members, so instances carry no state or behaviour.
 */
package com.galvorio.remote;

class EmptyHolder
{
}
