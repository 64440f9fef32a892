/*
 * Bound playlist player built on one MediaPlayer, like MusicService. It adds a readiness flag,
 * previous/next navigation, a per-item display flag, duration queries and explicit release.
 * isPrepare is false from the start of each music_play until onPrepared starts the track, and goes
 * false again on completion, so clients can poll getIsReady before asking for position or
 * duration. The navigation methods bound-check curMusicIndex against musicList before moving it.
 * The completion listener advances through the list and marks each next item displayed, stopping
 * with a reset after the last entry.
 */
package com.quasalio.onemovie.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quasalio.onemovie.bean.Music;

import java.io.IOException;
import java.util.ArrayList;

public class TestMusicService extends Service {
    private MediaPlayer mediaPlayer;

    private ArrayList<Music> musicList = new ArrayList<>();

    private int curMusicIndex;
    private int curMusicMode;
    private boolean isFirst;
    /**
     * Public, so it can be read directly or through getIsReady.
     */
    public boolean isPrepare;

    public TestMusicService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new Mybinder();
    }

    public class Mybinder extends Binder {
        public void music_play(int i) {
            // The index changes even when the entry's mapUrl is empty and nothing plays; an
            // out-of-range index throws from musicList.get.
            curMusicIndex = i;
            if (!TextUtils.isEmpty(musicList.get(i).getMapUrl()))
                TestMusicService.this.music_play(musicList.get(i).getMapUrl());
        }

        public boolean isplay() {
            return mediaPlayer.isPlaying();
        }

        public void pause() {
            mediaPlayer.pause();
            stopForeground(true);//让当前处于前台状态的service，（变得不是前台运行的服务）将notification删除
        }

        public void start() {
            mediaPlayer.start();
        }

        public void setMusicList(ArrayList<Music> musicList_) {
            musicList = musicList_;
        }

        public int getMusicIndex() {
            return curMusicIndex;
        }

        public boolean getFirst() {
            return isFirst;
        }

        public int getcurPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        public void seekTo(int i) {
            mediaPlayer.seekTo(i);
        }

        /**
         * Query only after getIsReady returns true; before preparation there is no duration to
         * report.
         */
        public int getLengthFile() {
            return mediaPlayer.getDuration();
        }

        /**
         * The player is not recreated afterwards, so this service instance cannot play again.
         */
        public void freedMediaPlayer() {
            mediaPlayer.release();
        }

        public boolean getIsReady() {
            return isPrepare;
        }

        /**
         * An out-of-range index is silently ignored here, while getIsDisplay has no such check and
         * throws.
         */
        public void setIsDisplay(int i, boolean clicked) {
            if (i >= 0 && i < musicList.size()) {
                Music music = musicList.get(i);
                music.setDisplay(clicked);
            }
        }

        public boolean getIsDisplay(int i) {
            return musicList.get(i).getDisplay();
        }

        /**
         * Leaves the player stopped; music_play's reset lets a new source be set afterwards.
         */
        public void allClose(){
            mediaPlayer.stop();
        }

        public void close(){
            mediaPlayer.reset();
        }

        /**
         * Does nothing at index 0. The index is decremented before mapUrl is checked, so an empty
         * URL on the previous entry still moves the index without playing. Example: at index 2 it
         * plays entry 1 and the index becomes 1.
         */
        public void upMusic(){
            int index = getMusicIndex();
            if(index>0&&index<musicList.size()){
                Music music = musicList.get(index-1);
                curMusicIndex--;
                if(music!=null){
                    String mapUrl = music.getMapUrl();
                    if(!TextUtils.isEmpty(mapUrl))
                        TestMusicService.this.music_play(mapUrl);
                }
            }
        }

        /**
         * Moves forward only when a later entry exists and the list has at least two items.
         * Example: with size 3, index 1 plays entry 2, while index 2 gives a false flag and does
         * nothing.
         */
        public void nextMusic(){
            int index = getMusicIndex();
            boolean flag = index<(musicList.size()-1)&&musicList.size()>1;
            if(flag){
                Music music = musicList.get(index+1);
                curMusicIndex ++;
                if(music!=null){
                    String mapUrl = music.getMapUrl();
                    if(!TextUtils.isEmpty(mapUrl))
                        TestMusicService.this.music_play(mapUrl);
                }
            }
        }

        /**
         * Returns "" when the index is past the end, for example after the completion listener has
         * run off the last track. A negative index would throw.
         */
        public String getCurrentMusicName(){
            String filename = "";
            int index = getMusicIndex();
            if(index<musicList.size()){
                Music music = musicList.get(index);
                filename = music.getFileName();
            }
            return filename;
        }
    }

    /**
     * Resets isPrepare before preparing, so getIsReady reports false until the new source has
     * started.
     */
    public void music_play(String mapUrl) {
        if (!TextUtils.isEmpty(mapUrl)) {
            try {
                // Cleared before reset so a poll during preparation cannot report the previous
                // track as ready.
                isPrepare = false;
                isFirst = true;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mapUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        // Set only after start, so true means playback has actually begun.
                        isPrepare = true;
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when setDataSource failed, replacing the previous completion listener.
            setListen();
        }
    }

    private void setListen() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private Music music;

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared first so getIsReady is false during the gap before the next track is
                // prepared.
                isPrepare = false;
                Log.e("OnCompletionListener", "播放完成");
                curMusicIndex++;
                if (curMusicIndex >= musicList.size()) {
                    mediaPlayer.reset();
                } else {
                    music = musicList.get(curMusicIndex);
                    // Marks the next item displayed before playing it; after the last item no flag
                    // changes and the index is left equal to the list size.
                    music.setDisplay(true);
                    String mapUrl = music.getMapUrl();
                    music_play(mapUrl);
                }
            }
        });
    }
}
