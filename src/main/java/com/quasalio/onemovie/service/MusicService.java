/*
 * Bound service that plays the mapUrl of entries in a Music list through a single MediaPlayer. A
 * client binds, receives a Mybinder, and must call setMusicList before music_play(index), because
 * the list starts empty. Playing a track resets the player, prepares it asynchronously and starts
 * it once prepared. A completion listener then advances curMusicIndex and plays the next entry
 * until the list runs out, at which point the player is reset. The player is created in onCreate
 * and released in onDestroy.
 */
package com.quasalio.onemovie.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasalio.onemovie.bean.Music;

import java.io.IOException;
import java.util.ArrayList;

public class MusicService extends Service {
    private MediaPlayer mediaPlayer;

    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Index of the track last requested or auto-advanced; both the binder and the completion
     * listener update it.
     */
    private int curMusicIndex;
    private int curMusicMode;
    /**
     * Set true on every play request and never cleared here, so getFirst only tells whether any
     * playback has been requested.
     */
    private boolean isFirst;

    public MusicService() {

    }

    @Override
    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        Toast.makeText(getApplicationContext(), "服务开启", Toast.LENGTH_LONG).show();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new binder, but every instance acts on the same player and fields.
        return new Mybinder();
    }

    public class Mybinder extends Binder {
        /**
         * An index outside the list throws from musicList.get. curMusicIndex is updated even if
         * the entry's mapUrl turns out empty and nothing plays.
         */
        public void music_play(int i) {
            curMusicIndex = i;
            Music music = musicList.get(i);
            MusicService.this.music_play(music.getMapUrl());
        }
        public boolean isplay(){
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
            // Stores the caller's list reference, so later changes the caller makes are seen by
            // the completion listener.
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
    }

    /**
     * reset returns the player to its idle state, which lets setDataSource be called even while a
     * track is playing. Exceptions from setDataSource or prepareAsync are printed and swallowed,
     * yet setListen still runs.
     */
    private void music_play(String mapUrl) {
        if (!TextUtils.isEmpty(mapUrl)) {
            try {
                isFirst = true;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mapUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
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
            setListen();
        }
    }

    /**
     * Each call installs a new listener that replaces the previous one. Example: with 3 tracks,
     * finishing index 2 makes curMusicIndex 3, which is at least 3, so the player is reset and the
     * index stays 3.
     */
    private void setListen() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private Music music;

            @Override
            public void onCompletion(MediaPlayer mp) {

                curMusicIndex++;
                if (curMusicIndex >= musicList.size()) {
                    mediaPlayer.reset();
                } else {
                    music = musicList.get(curMusicIndex);
                    String mapUrl = music.getMapUrl();
                    music_play(mapUrl);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start behaviour; playback is driven only through the binder.
        return super.onStartCommand(intent, flags, startId);
    }
}
