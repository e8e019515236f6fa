/*
 * PLACEHOLDER: the window icons' art stays packed and hidden; this class hands back a blank icon.
 */
package welmefen.symfonts;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Holds a picture packed into an int array (four bytes to an int) and hands out an image for it.
 * The packed art is kept as it is and not decoded: getImage gives a blank, transparent
 * placeholder of a window icon's size.
 */
public class GIFData {

    public static final int ICON_SIZE = 16;

    private int[] data;
    private int numBytes;

    public void setInts(int[] data, int numBytes) {
        this.data = data;
        this.numBytes = numBytes;
    }

    public Image getImage() {
        return new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
    }
}
