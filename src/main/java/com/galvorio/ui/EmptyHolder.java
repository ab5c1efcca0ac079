/*
 * Declares a package-private class with no fields or methods.
 */
package com.galvorio.ui;

class EmptyHolder {

}
