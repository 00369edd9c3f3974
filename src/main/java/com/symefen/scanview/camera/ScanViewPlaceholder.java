/*
 * Empty package-private class with no members and no behavior.
 */
package com.symefen.scanview.camera;

class ScanViewPlaceholder {
}
