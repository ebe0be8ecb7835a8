import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;

/**
 * Loads .m3g nodes (each path once; later loads return the same node), textures and the level
 * maps. Nothing here throws: a failure is printed and an empty result returned.
 */
public class AssetLoader {
    /**
     * Keyed by path. A failed load also stores its empty Group, so a missing file is reported once
     * and not read again.
     */
    private static Hashtable cache = new Hashtable();

    // The first Node in the file, or an empty Group when the file cannot be loaded.
    public static Node load(String path) {
        Node node = (Node) cache.get(path);
        if (node != null) {
            return node;
        }
        try {
            Object3D[] objects = Loader.load(path);
            // Only the first Node is kept; any later objects in the file are ignored.
            for (int i = 0; i < objects.length && node == null; i++) {
                if (objects[i] instanceof Node) {
                    node = (Node) objects[i];
                }
            }
        } catch (Throwable e) {
            System.out.println("Load " + path + " : " + e);
        }
        if (node == null) {
            node = new Group();
        }
        // Callers get the cached Node itself, not a copy, so a caller that needs its own instance
        // must duplicate it.
        cache.put(path, node);
        return node;
    }

    /**
     * Only fills the cache, so a later load of the same path returns at once.
     */
    public static void preload(String path) {
        load(path);
    }

    // Every submesh under node gets its own copy of its Appearance with the texture, so meshes
    // duplicated from one another (the menu balls) keep separate textures.
    public static void setTexture(Node node, String png) {
        try {
            putTexture(node, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(png))));
        } catch (Throwable e) {
            System.out.println("Texture " + png + " : " + e);
        }
    }

    private static void putTexture(Node node, Texture2D texture) {
        if (node instanceof Mesh) {
            Mesh mesh = (Mesh) node;
            for (int i = 0; i < mesh.getSubmeshCount(); i++) {
                // Without this copy, meshes sharing one Appearance would all show the last texture
                // set.
                Appearance appearance = (Appearance) mesh.getAppearance(i).duplicate();
                appearance.setTexture(0, texture);
                mesh.setAppearance(i, appearance);
            }
        } else if (node instanceof Group) {
            Group group = (Group) node;
            for (int i = 0; i < group.getChildCount(); i++) {
                putTexture(group.getChild(i), texture);
            }
        }
    }

    // A map file is 34 lines of 34 characters, '1' for a wall and '0' for a free cell; the result
    // is indexed [row][col].
    public byte[][] loadMap(String path) {
        // Cells the file does not reach stay 0, a free cell. So does the whole map when the read
        // fails.
        byte[][] map = new byte[34][34];
        try {
            InputStream in = getClass().getResourceAsStream(path);
            int row = 0;
            int col = 0;
            int c;
            // Lines after the 34th are never read.
            while (row < 34 && (c = in.read()) != -1) {
                if (c == '\n') {
                    row++;
                    col = 0;
                } else {
                    map[row][col++] = (byte) (c - '0');
                }
            }
            in.close();
        } catch (Throwable e) {
            System.out.println("Map " + path + " : " + e);
        }
        return map;
    }
}
