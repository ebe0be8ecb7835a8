import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound check run once from the title screen: it tries to start a music track while the title
 * music may be playing. status is "No Exception" when that works, else the failure's message.
 */
public class Task {
    public String status = "";
    private Player player;

    public void run(int track) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(Sound.musicPath(track)), "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            status = "No Exception";
        } catch (Throwable e) {
            // Some throwables carry no message, so the class name keeps status non-null.
            status = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        }
    }

    public void close() {
        try {
            if (player != null) {
                // Only the player from the last createPlayer that succeeded in run is closed.
                player.close();
            }
        } catch (Throwable e) {
        }
    }
}
