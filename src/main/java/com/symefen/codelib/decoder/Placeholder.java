/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.symefen.codelib.decoder;

class Placeholder {
}
