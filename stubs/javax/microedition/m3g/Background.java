// Stand-in for JSR 184 (Mobile 3D Graphics) Background: keeps nothing; Graphics3D.clear draws
// nothing with it.
package javax.microedition.m3g;

public class Background extends Object3D {

    public static final int REPEAT = 33;

    public void setColorClearEnable(boolean enable) {
    }

    public void setImage(Image2D image) {
    }

    public void setImageMode(int modeX, int modeY) {
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
    }

    public void setColor(int ARGB) {
    }
}
