/*
 * Callback that MediaPlayerExtend calls about once a second while its Timer runs.
 */
package com.obsalin.media;

public interface  OnTimeUpdate {
     void Timeupdate();
}
