/*
 * Tests ImageFader's slideshow end to end: each test writes solid-colour PNGs into a temporary
 * folder, starts the applet from a page in that folder and watches the pixel at the centre of
 * targetPix. Fields and the animation thread are reached directly. Every fader started is stopped
 * after its test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFaderTest {
    /**
     * W and H must match the page size given to Pages, since centre indexes targetPix by them.
     */
    static final int W = 100, H = 80, RED = 0xffff0000, BLUE = 0xff0000ff;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder ();

    List<ImageFader> started = new ArrayList<> ();

    // The slideshows loop forever
    @After
    public void stop ()
    {
      for (ImageFader f : started)
	f.stop ();
    }

    // A solid colour image beside the page
    void image (String name, int rgb) throws Exception
    {
      // Images are 40 by 30, smaller than the 100 by 80 applet, and go in the page's folder so
      // plain names in the images parameter resolve against the document base.
      BufferedImage im = new BufferedImage (40, 30, BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < 30; y++)
	for (int x = 0; x < 40; x++)
	  im.setRGB (x, y, rgb);
      ImageIO.write (im, "png", new File (dir.getRoot (), name));
    }

    ImageFader fader (String... params) throws Exception
    {
      ImageFader f = (ImageFader) Pages.start (dir.getRoot (), "ImageFader", W, H, params);
      started.add (f);
      return f;
    }

    static int centre (ImageFader f)
    {
      synchronized (f)
      {
	// Reads pixel (50, 40), index 50 + 40*100 = 4050, while holding f's monitor; 0 means no frame
	// has been drawn yet.
	return f.targetPix == null ? 0 : f.targetPix [W/2 + H/2*W];
      }
    }

    @Test
    public void slideshowCrossFadesThroughItsImagesAndRestarts () throws Exception
    {
      image ("a.png", RED);
      image ("b.png", BLUE);
      // Speed 10 is the top of the range, as the clamping test shows, which keeps the waits short.
      ImageFader f = fader ("images", "a.png | b.png", "speed", "10");
      Pages.waitFor ("the loading message to clear", () -> f.message == null);
      Pages.waitFor ("the first image", () -> centre (f) == RED);
      Pages.waitFor ("the second image", () -> centre (f) == BLUE);

      // The old array is kept so that the restart is told apart by a new targetPix, not by the
      // colour red alone.
      int[] before = f.targetPix;
      f.stop ();
      f.start ();
      Pages.waitFor ("a new run", () -> f.targetPix != before && centre (f) == RED);
      Pages.waitFor ("the second image again", () -> centre (f) == BLUE);
    }

    @Test
    public void missingFirstImageShowsTheError () throws Exception
    {
      image ("b.png", BLUE);
      // Only the first image is missing; the failure must show up as the fader's message.
      ImageFader f = fader ("images", "missing.png|b.png");
      Pages.waitFor ("the error", () -> "Error: image loading...".equals (f.message));
    }

    @Test
    public void nextImageNotLoadedKeepsTheCurrentOneZooming () throws Exception
    {
      image ("a.png", RED);
      ImageFader f = fader ("images", "a.png|missing.png", "speed", "10");
      Pages.waitFor ("the first image", () -> centre (f) == RED);

      // some cycles of 20 frames, each ending while the next image has not loaded
      long end = System.currentTimeMillis () + 3000;
      // For three seconds the centre must never leave red, and the animation thread must still be
      // alive afterwards.
      while (System.currentTimeMillis () < end)
      {
	assertEquals (RED, centre (f));
	Thread.sleep (5);
      }
      assertTrue (f.thread.isAlive ());
    }

    @Test
    public void initClampsSpeedAndReadsColourAndZoom () throws Exception
    {
      image ("a.png", RED);
      ImageFader low = fader ("images", "a.png", "speed", "-5", "bgColor", "ff8000", "zoom", " in ");
      // -5 is raised to 1 and 50 lowered to 10, and the zoom value is matched once its spaces are
      // trimmed.
      assertEquals (1, low.speed);
      assertEquals (0xff8000, low.bgColor);
      assertTrue (low.zoomIn);

      ImageFader high = fader ("images", "a.png", "speed", "50", "zoom", "out");
      assertEquals (10, high.speed);
      assertFalse (high.zoomIn);
    }

    @Test
    public void drawBlendsLinearlyAndFramesWithBackground () throws Exception
    {
      image ("a.png", 0xc80000);
      image ("b.png", 0x280000);
      ImageFader f = fader ("images", "a.png|b.png", "bgColor", "123456");
      // The loaders are taken from the images vector, then the animation thread is stopped and
      // joined so the draw calls below run without the slideshow drawing at the same time.
      ImageLoader a = (ImageLoader) f.images.elementAt (0), b = (ImageLoader) f.images.elementAt (1);
      Pages.waitFor ("both images", () -> a.isLoaded () && b.isLoaded ());
      Thread run = f.thread;
      f.stop ();
      run.join ();

      // red 200 and 40 at alpha 0.25 give 150+10
      f.draw (a, 100, b, 100, 0.25);
      assertEquals (0xffa00000, centre (f));

      // zoom 400 shows the whole image in the middle half, with bgColor round it
      f.draw (a, 400);
      assertEquals (0xffc80000, centre (f));
      // Index 0 is the top left corner, outside the zoomed image.
      assertEquals (0xff123456, f.targetPix [0]);
    }
}
