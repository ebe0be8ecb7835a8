// Stand-in for JSR 184 (Mobile 3D Graphics) World: a Group with nothing more (the renderer is not rebuilt).
package javax.microedition.m3g;

public class World extends Group {
}
