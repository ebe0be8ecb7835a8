import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound settings and the music player. Music track n (0 title, 1 menu, 2 game) is
 * /Sounds/music<n>.wav and effect n is /Sounds/effect<n>.wav. One player is used for both: an
 * effect replaces the music, and startMusic loads the music again afterwards. No call throws;
 * without a sound device the player is a silent stand-in.
 */
public class Sound {
    // 1: sound works; 2: music has to be restarted by hand after an effect; 3: effects off.
    public static int soundMode;
    /**
     * Both volumes go to VolumeControl.setLevel, whose scale is 0 to 100.
     */
    public static int soundVolume;
    public static int effectsVolume;
    public static boolean firstRun = true;
    public static boolean restartMusic;
    public static int frameDelay;
    public static boolean audioEnabled;

    /**
     * Never null: it starts as a Silence, and open returns one on any failure.
     */
    public Player player = new Silence();
    private int track;
    private boolean musicLoaded;
    private boolean playing;
    private boolean wasPlaying;

    static String musicPath(int track) {
        return "/Sounds/music" + track + ".wav";
    }

    // Closes the current player and prefetches music track n; it is not started.
    public void load(int track) {
        // The old player is closed before a new one is opened, so only one player exists at a
        // time.
        release();
        this.track = track;
        player = open(musicPath(track));
        // Set even when open fell back to Silence, so a failed track is not tried again until the
        // next release.
        musicLoaded = true;
    }

    public void release() {
        try {
            player.close();
        } catch (Throwable e) {
        }
        // Cleared so that the next startMusic loads the track again.
        musicLoaded = false;
        playing = false;
    }

    // Called when the canvas is hidden: the player is released, so it is loaded again on return.
    public void pause() {
        wasPlaying = playing;
        release();
        GameState.needsReload = true;
    }

    public void resume() {
        if (wasPlaying) {
            startMusic();
        }
    }

    // Starts the current track looping at soundVolume, or only sets the volume when it already
    // plays. Nothing happens while music is off.
    public void startMusic() {
        // Returns only when both conditions hold; a positive soundVolume plays even with soundOn
        // false.
        if (soundVolume <= 0 && !GameState.soundOn) {
            return;
        }
        if (!musicLoaded) {
            load(track);
        }
        try {
            setVolume(soundVolume);
            // A started player is left running. setLoopCount is only allowed before start, and -1
            // loops forever.
            if (player.getState() != Player.STARTED) {
                player.setLoopCount(-1);
                player.start();
            }
            playing = true;
        } catch (Throwable e) {
        }
    }

    // Leaves the player deallocated, so its state is not PREFETCHED and sound mode 2 does not
    // restart it.
    public void stopMusic() {
        try {
            player.stop();
            player.deallocate();
        } catch (Throwable e) {
        }
        playing = false;
    }

    public void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
        playing = false;
    }

    // Plays effect n once at effectsVolume in place of the music.
    public void play(int effect) {
        // release also clears musicLoaded, so the next startMusic loads the music again in place
        // of the effect.
        release();
        player = open("/Sounds/effect" + effect + ".wav");
        try {
            setVolume(effectsVolume);
            // No loop count is set, so the effect plays once.
            player.start();
        } catch (Throwable e) {
        }
    }

    private Player open(String path) {
        try {
            // A missing resource gives a null stream, which createPlayer rejects. That and any
            // other failure yield a Silence.
            Player p = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/x-wav");
            p.realize();
            p.prefetch();
            return p;
        } catch (Throwable e) {
            return new Silence();
        }
    }

    private void setVolume(int level) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // A Silence, or a player without volume support, has no control, so the level is skipped.
        if (control != null) {
            control.setLevel(level);
        }
    }

    // The player used when no real one can be made: it does nothing and reports CLOSED.
    static class Silence implements Player {
        public void realize() {
        }

        public void prefetch() {
        }

        public void start() {
        }

        public void stop() {
        }

        public void deallocate() {
        }

        public void close() {
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            // Because it reports CLOSED and never STARTED, startMusic calls start every time, and
            // that call does nothing here.
            return CLOSED;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "audio/x-wav";
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control getControl(String type) {
            return null;
        }

        public Control[] getControls() {
            return new Control[0];
        }
    }
}
