/*
 * Playback contract for a player: lifecycle calls, a source path, and a position read and set in
 * milliseconds against a maximum.
 */
package com.learn.sxzjpx.view;

/**
 * 播放器控制接口，时间单位毫秒
 */
public interface MkPlayerControl {
    void start();

    void pause();

    void reset();

    /**
     * 释放播放器
     */
    void release();

    void setSourcePath(String path);

    int getMaxPlayerProgress();

    int getPlayerProgress();

    void setPlayerProgress(int progress);

    boolean isPlaying();
}
