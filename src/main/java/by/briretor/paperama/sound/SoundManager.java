/*
 * Plays short sound effects through a SoundPool and looping background music through a
 * MediaPlayer, as one shared instance. create() builds the pool and fills a map from raw resource
 * ids to pool sample ids on a background task; play() looks sounds up in that map. Music switches
 * set the current track type, fade out, and leave a runnable that the fade loop runs on a private
 * handler thread once the fade ends; that runnable builds a new player and fades it in. Target
 * volume comes from the system music stream and is zero while music is switched off in settings.
 * destroy() resets this state so the instance can be created again.
 */
package by.briretor.paperama.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseIntArray;

import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

import java.util.Random;

public class SoundManager implements Handler.Callback {

    /**
     * Created lazily under the class lock and holding only the application context, so one
     * instance outlives every activity.
     */
    private static SoundManager instance;

    private static final String TAG = SoundManager.class.getSimpleName();

    private static final Random RANDOM = new Random();

    private static final int[] FOLD_SOUNDS = {
            R.raw.sound_fold_fast_1,
            R.raw.sound_fold_fast_2,
            R.raw.sound_fold_fast_3
    };


    private static final int[] UNFOLD_SOUNDS = {
            R.raw.sound_unfold_small_1,
            R.raw.sound_unfold_small_2,
            R.raw.sound_unfold_small_3
    };

    /**
     * The first fade-in after start or destroy lasts 2000 ms instead of 600; any completed fade
     * clears the flag.
     */
    private boolean firstFadeIn = true;

    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_FADE_IN = 2;

    /**
     * Durations in milliseconds; with a 100 ms step, a 600 ms fade takes about six or seven volume
     * updates.
     */
    private static final int FIRST_FADE_DURATION = 2000;
    private static final int FADE_DURATION = 600;
    private static final int FADE_STEP = 100;

    /**
     * Shared by fade-in and fade-out; each new fade resets it, and handleMessage measures elapsed
     * time from it.
     */
    private long fadeStartTime;

    /**
     * Blocks repeated requests for the track already chosen; destroy sets it to null so the next
     * start call switches again.
     */
    private BackgroundMusicType currentMusicType;

    /**
     * A single slot: it runs once, when the next fade completes, and is then cleared. Scheduling
     * again replaces any earlier runnable.
     */
    private Runnable doAfterFade;

    /**
     * Written from the background loading task and read by play() on the caller's thread, so both
     * sides lock it. A missing key reads as Integer.MIN_VALUE.
     */
    private final SparseIntArray ids = new SparseIntArray();

    private void load(int id) {
        int soundId = pool.load(ctx, id, 0);
        synchronized (ids) {
            ids.put(id, soundId);
        }
    }

    public void playFoldSound() {
        // nextInt(3) yields 0 to 2, so each of the three variants is picked with equal chance.
        play(FOLD_SOUNDS[RANDOM.nextInt(FOLD_SOUNDS.length)]);
    }

    public void playUnfoldSound() {
        play(UNFOLD_SOUNDS[RANDOM.nextInt(UNFOLD_SOUNDS.length)]);
    }

    private final Context ctx;

    private SoundPool pool;

    private MediaPlayer player;

    /**
     * Bound to the HandlerThread started in the constructor, so fade steps and posted music starts
     * run one at a time, off the UI thread.
     */
    private final Handler handler;

    private SoundManager(Context ctx) {
        this.ctx = ctx;
        HandlerThread ht = new HandlerThread(TAG);
        ht.start();
        handler = new Handler(ht.getLooper(), this);
    }

    public synchronized static SoundManager getInstance(Context ctxtmp) {
        if (instance == null)
            instance = new SoundManager(ctxtmp.getApplicationContext());
        return instance;
    }

    /**
     * Runs on the background task. A sound requested before its entry is stored is logged as
     * missing and skipped.
     */
    private void loadSoundPoolSync() {
        load(R.raw.sound_fold_fast_1);
        load(R.raw.sound_fold_fast_2);
        load(R.raw.sound_fold_fast_3);
        load(R.raw.sound_fold_slow_1);
        load(R.raw.sound_fold_slow_2);
        load(R.raw.sound_fold_slow_3);
        load(R.raw.sound_unfold_large_1);
        load(R.raw.sound_unfold_large_2);
        load(R.raw.sound_unfold_large_3);
        load(R.raw.sound_unfold_small_1);
        load(R.raw.sound_unfold_small_2);
        load(R.raw.sound_unfold_small_3);
        load(R.raw.sound_button_click);
        load(R.raw.sound_star);
        load(R.raw.sound_hint);
        load(R.raw.sound_locked_level_click);
        load(R.raw.sound_lose);
        load(R.raw.sound_menu_page_flip);
        load(R.raw.sound_win_awesome);
        load(R.raw.sound_win_good);
        load(R.raw.sound_win_perfect);
        load(R.raw.sound_window_open);
        load(R.raw.sound_window_close);
        Log.d(TAG, "sound pool is loaded");
    }

    /**
     * Only while music plays and no action waits for a fade: it cancels any fade in progress and
     * jumps straight to the target volume.
     */
    public void updateVolume() {
        if (isPlaying() && doAfterFade == null) {
            handler.removeMessages(MSG_FADE_IN);
            handler.removeMessages(MSG_FADE_OUT);
            setVolume(getVolume(ctx));
        }
    }

    public void create() {
        // Up to five effects can sound at once on the music stream.
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        float volume = getVolume(ctx);
        pool.setVolume(AudioManager.STREAM_MUSIC, volume, volume);
        Log.d(TAG, "starting to load sound pool...");

        // load the sound pool in background so that UI is not blocked
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadSoundPoolSync();
                return null;
            }
        }.execute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // intentionally empty
            }
        });
    }

    /**
     * Silent when effects are off in settings. Volume is read straight from the stream, so effects
     * ignore the music toggle; for example, stream index 7 of 15 plays at about 0.47.
     */
    public void play(int id) {
        if (SettingsManager.getInstance(ctx).isSfxToggled()) {
            if (pool != null) {
                int toPlay;
                synchronized (ids) {
                    toPlay = ids.get(id, Integer.MIN_VALUE);
                }
                if (toPlay != Integer.MIN_VALUE) {
                    float volume = getVolumeDirectly(ctx);
                    pool.play(toPlay, volume, volume, 0, 0, 1);
                } else {
                    Log.e(TAG, "no sound in pool for id " + id);
                }
            } else {
                Log.e(TAG, "no sound pool");
            }
        }
    }

    /**
     * Any exception from the player is treated as not playing, the same as a null player.
     */
    private synchronized boolean isPlaying() {
        boolean result = false;
        if (player != null) {
            try {
                result = player.isPlaying();
            } catch (Exception ex) {
                // ignored
            }
        }
        return result;
    }

    public void startGameplayMusic() {
        if (!SettingsManager.getInstance(ctx).isMusicToggled()) {
            Log.d(TAG, "startGameplayMusic: music disabled");
            return;
        }
        if (currentMusicType == BackgroundMusicType.GAMEPLAY) {
            Log.d(TAG, "startGameplayMusic: already playing");
            return;
        }
        currentMusicType = BackgroundMusicType.GAMEPLAY;

        Log.d(TAG, "startGameplayMusic: fade out first");
        // Fades out even when nothing plays. The runnable is stored just after the first fade
        // message is sent and is picked up when 600 ms have passed.
        fadeOut();
        scheduleAfterFade(new Runnable() {
            @Override
            public void run() {
                playGameplayMusic();
            }
        });
    }

    public synchronized void pause() {
        // don't need nullity check
        if (isPlaying()) {
            player.pause();
            Log.d(TAG, "pause: music paused");
        } else {
            Log.d(TAG, "pause: nothing to pause");
        }
    }

    public synchronized boolean resume() {
        boolean result = false;
        if (player != null) {
            try {
                // fadeIn ends with player.start(), which continues a paused player from where it
                // stopped. An exception thrown there makes this return false.
                fadeIn();
                result = true;
            } catch (Exception ex) {
                Log.e(TAG, "Can't resume", ex);
            }
        } else {
            Log.w(TAG, "Can't resume: no player");
        }
        return result;
    }

    public void startMenuMusic() {
        if (!SettingsManager.getInstance(ctx).isMusicToggled()) {
            Log.d(TAG, "startMenuMusic: music disabled");
            return;
        }
        if (currentMusicType == BackgroundMusicType.MENU) {
            Log.d(TAG, "startMenuMusic: already playing");
            return;
        }
        currentMusicType = BackgroundMusicType.MENU;
        // With nothing playing there is nothing to fade. The pending slot is cleared so an earlier
        // queued switch cannot run later, and the menu track is started on the handler thread.
        if (isPlaying()) {
            Log.d(TAG, "startMenuMusic: already playing, fade out first");
            fadeOut();
            scheduleAfterFade(new Runnable() {
                @Override
                public void run() {
                    playMenuMusic();
                }
            });
        } else {
            Log.d(TAG, "startMenuMusic: just starting");
            scheduleAfterFade(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playMenuMusic();
                }
            });
        }
    }

    private void playGameplayMusic() {
        Log.d(TAG, "playGameplayMusic");
        // Picks one of two gameplay tracks with roughly even odds.
        playMusic(Math.random() > 0.5
                ? R.raw.music_gameplay_1
                : R.raw.music_gameplay_2);
    }

    private void playMenuMusic() {
        Log.d(TAG, "playMenuMusic");
        playMusic(R.raw.music_menu);
    }

    /**
     * Releasing and nulling the player makes isPlaying, setVolume and resume all see that no music
     * exists.
     */
    private synchronized void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                try {
                    player.stop();
                } catch (Exception ex) {
                    // ignored
                }
            }
            player.release();
            player = null;
        }
    }

    /**
     * Called on the handler thread. prepare blocks that thread, and any failure is only logged,
     * leaving no music. The lock keeps the UI thread off the player while it is replaced.
     */
    private synchronized void playMusic(int resId) {
        // Releases the old player first, so at most one MediaPlayer exists at a time.
        stop();

        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(resId);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Synchronous; the handler thread waits here until the track is ready.
            player.prepare();
            fadeIn();
        } catch (Exception ex) {
            Log.e(TAG, "Can't create player!", ex);
        }
    }

    /**
     * Called from handleMessage on the handler thread when a fade ends. The slot is cleared only
     * after the runnable returns.
     */
    private synchronized void executePendingRunnable() {
        if (doAfterFade != null) {
            doAfterFade.run();
            doAfterFade = null;
        }
    }

    private synchronized void scheduleAfterFade(Runnable runnable) {
        this.doAfterFade = runnable;
    }

    /**
     * Starts at the full target volume and cancels any running fade, so the ramp always goes from
     * that target down to 0.
     */
    private void fadeOut() {
        float volume = getVolume(ctx);
        Log.d(TAG, "fading out from " + volume + " to 0...");
        setVolume(volume);
        handler.removeMessages(MSG_FADE_IN);
        handler.removeMessages(MSG_FADE_OUT);
        fadeStartTime = SystemClock.elapsedRealtime();
        handler.sendEmptyMessage(MSG_FADE_OUT);
    }

    /**
     * Needs a non-null player: resume checks for one and playMusic has just created it. The volume
     * starts at 0 so playback does not jump to full loudness before the first fade step.
     */
    private void fadeIn() {
        float volume = getVolume(ctx);
        Log.d(TAG, "fading in from 0 to " + volume + "...");
        setVolume(0f);
        handler.removeMessages(MSG_FADE_IN);
        handler.removeMessages(MSG_FADE_OUT);
        fadeStartTime = SystemClock.elapsedRealtime();
        handler.sendEmptyMessage(MSG_FADE_IN);
        player.start();
    }

    private synchronized void setVolume(float volume) {
        if (player != null) {
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException ex) {
                Log.e(TAG, "can't set volume for player", ex);
            }
        } else {
            Log.e(TAG, "player is null!");
        }
    }

    /**
     * Ratio of the current music stream index to its maximum; for example, 5 of 15 gives 0.333.
     */
    private static float getVolumeDirectly(Context ctx) {
        AudioManager mgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        final float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return streamVolumeCurrent / streamVolumeMax;
    }

    /**
     * Returns 0 while music is off, so fades and volume updates drop to silence.
     */
    public static float getVolume(Context ctx) {
        return SettingsManager.getInstance(ctx).isMusicToggled() ? getVolumeDirectly(ctx) : 0.0f;
    }

    /**
     * Each step rereads the target volume, so a system volume change during a fade is followed.
     * When elapsed time reaches the duration, it sets the exact end volume, clears the first-fade
     * flag and runs the pending runnable; otherwise it sets a partial volume and posts itself
     * again after 100 ms.
     */
    @Override
    public boolean handleMessage(Message msg) {
        long elapsed = SystemClock.elapsedRealtime() - fadeStartTime;
        float destVolume = getVolume(ctx);
        switch (msg.what) {
            case MSG_FADE_OUT:
                if (elapsed >= FADE_DURATION) {
                    firstFadeIn = false;
                    setVolume(0);
                    executePendingRunnable();
                    break;
                }
                // Linear ramp down: with a target of 0.8, after 300 ms of 600 the volume is 0.8 −
                // 0.5 × 0.8 = 0.4.
                setVolume(destVolume - (float)elapsed / FADE_DURATION * destVolume);
                handler.sendEmptyMessageDelayed(MSG_FADE_OUT, FADE_STEP);
                break;
            case MSG_FADE_IN:
                int duration;
                // Only fade-in uses the longer first duration; fade-out always takes 600 ms.
                if (firstFadeIn) {
                    duration = FIRST_FADE_DURATION;
                } else {
                    duration = FADE_DURATION;
                }
                if (elapsed >= duration) {
                    firstFadeIn = false;
                    setVolume(destVolume);
                    executePendingRunnable();
                    break;
                }
                // Linear ramp up: on the first fade, with a target of 0.8, after 500 ms of 2000
                // the volume is 0.25 × 0.8 = 0.2.
                setVolume((float) elapsed / duration * destVolume);
                handler.sendEmptyMessageDelayed(MSG_FADE_IN, FADE_STEP);
                break;
        }
        return true;
    }

    /**
     * Releases the pool, cancels fades, drops any pending switch and stops the player; resetting
     * the first-fade flag gives the next start the long fade-in again.
     */
    public synchronized void destroy() {
        currentMusicType = null;
        if (pool != null) {
            pool.release();
        }
        firstFadeIn = true;
        doAfterFade = null;
        handler.removeMessages(MSG_FADE_IN);
        handler.removeMessages(MSG_FADE_OUT);
        stop();
    }

    private enum BackgroundMusicType {
        MENU, GAMEPLAY
    }

    /**
     * Saves the setting first, so getVolume already reflects the new state below.
     */
    public synchronized void musicToggled(boolean on) {
        SettingsManager.getInstance(ctx).setMusicToggled(on);
        // Music that is still playing just takes the new target volume. Otherwise the paused
        // player is resumed, and if that fails menu music is started.
        if (on) {
            if (isPlaying()) {
                player.setVolume(getVolume(ctx), getVolume(ctx));
            } else {
                // if resume fails, we'll play menu music
                boolean resumed = resume();
                if (!resumed) {
                    startMenuMusic();
                }
            }
        } else {
            // Pausing keeps the player and its position, so switching music back on resumes the
            // same track where it stopped.
            if (isPlaying()) {
                // freeze at last position
                pause();
            }
        }
    }
}
