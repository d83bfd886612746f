/*
 * Loads one image of ImageFader's slideshow on a thread of its own. run registers the image with
 * its MediaTracker and waits for it; on success it grabs the pixels as default-RGB (ARGB) ints, row
 * by row, and keeps the size, else it records the error. ImageFader's thread polls the results, so
 * the fields are volatile, and loaded is set last.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

public class ImageLoader extends Thread {
    Image image;
    MediaTracker tracker;
    volatile int[] pixels;
    volatile int width, height;
    volatile boolean loaded = false, error = false;

    public ImageLoader (Image image, MediaTracker tracker)
    {
      this.image = image;
      this.tracker = tracker;
    }

    // Load the image and grab its pixels
    public void run ()
    {
      tracker.addImage (image, 0);
      try {
	tracker.waitForID (0);
	if (!tracker.isErrorID (0))
	{
	  int w = image.getWidth (null), h = image.getHeight (null);
	  int[] pix = new int [w*h];
	  if (new PixelGrabber (image, 0, 0, w, h, pix, 0, w).grabPixels ())
	  {
	    width = w;
	    height = h;
	    pixels = pix;
	    loaded = true;
	    return;
	  }
	}
      }
      catch (InterruptedException e)
      {
	e.printStackTrace ();
      }

      // A missing or unreadable file, or an interrupted load, leaves an error
      error = true;
    }

    public boolean isLoaded ()  {  return loaded;  }

    public boolean isError ()  {  return error;  }

    public int[] getPixels ()  {  return pixels;  }

    public int getWidth ()  {  return width;  }

    public int getHeight ()  {  return height;  }
}
