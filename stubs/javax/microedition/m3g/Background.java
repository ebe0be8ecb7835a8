// Stand-in for JSR 184 (Mobile 3D Graphics) Background: keeps its settings; Graphics3D.clear
// draws nothing with it.
package javax.microedition.m3g;

public class Background extends Object3D {

    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    private boolean colorClearEnabled = true;
    private int color;
    private Image2D image;
    private int imageModeX = BORDER;
    private int imageModeY = BORDER;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    public Background() {
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setImageMode(int modeX, int modeY) {
        imageModeX = modeX;
        imageModeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setColor(int ARGB) {
        color = ARGB;
    }
}
