/*
 * Callbacks a scanning view uses to report decode outcomes, decoded bytes and setting changes.
 */
package com.symefen.scanview.view;

public interface IDecodeListener {

  @Deprecated
  void onDecodeResult(boolean result, String deocderType, String version);

  void onDecodeResult(boolean result, String deocderType, byte[] data, String version);

  void onSettingUpdateNotify();

}
