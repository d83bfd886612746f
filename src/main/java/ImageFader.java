/*
 * Shows a looping slideshow in the applet, zooming the current image and cross-fading into the
 * next. init reads the parameters, wraps each named image file in an ImageLoader and starts
 * loading only the first one. start launches run, which waits for that image and then loops
 * forever, advancing a zoom counter and rendering each frame into an int pixel array that backs a
 * MemoryImageSource image. draw and paint are synchronized, so a frame is never painted while its
 * pixel array is being rewritten.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImageFader extends Applet implements Runnable {
    Image targetImage;
    /**
     * Holds ImageLoader entries in parameter order; index 0 must exist, because init and run read
     * it directly.
     */
    Vector images;
    /**
     * One ARGB int per applet pixel in row-major order, backing targetImage; both are created at
     * the top of run.
     */
    int[] targetPix;
    Dimension d_offscr;
    Thread thread;
    String message;

    // Default parameter values
    int bgColor = 0xff000000;
    boolean zoomIn = false;
    int speed = 1;
    String imageDir = ".";

    // Initialize the applet
    public void init ()
    {
      // Create a vector to hold the ImageLoaders
      images = new Vector ();

      // Get the parameters passed in by the HTML file
      String s;

      s = getParameter ("imageDir");
      if (s != null)
      {
	imageDir = s;
      }

      Image im;
      ImageLoader il;
      // The images parameter is a list of file names separated by '|'; each name is trimmed and
      // resolved as imageDir/name against the document base.
      String imstr = getParameter ("images");
      StringTokenizer stringToken = new StringTokenizer (imstr, "|");
      while (stringToken.hasMoreTokens()) {
	// Create a new Image
	im = getImage (getDocumentBase(),
		       imageDir + "/" + stringToken.nextToken().trim());


	// Create a new ImageLoader based on this image
	il = new ImageLoader (im, new MediaTracker (this));

	// Add the ImageLoader to the list
	images.addElement (il);
      }

      // Get the background color
      s = getParameter ("bgColor");
      // The colour is read as hexadecimal, so "ff8000" gives 0x00ff8000; draw takes only its RGB
      // bytes and forces full opacity.
      if (s != null)  bgColor = Integer.parseInt (s, 16);

      // Get the parameter to decide whether to zoom in or out
      s = getParameter ("zoom");
      if (s != null)
      {
	if (s.trim().equals("in"))  zoomIn = true;
      }

      // Get the speed at which the images are changed
      s = getParameter ("speed");
      if (s != null)
      {
	speed = Integer.parseInt (s);
	// Clamped into 1..10; this is the amount added to the zoom counter on every frame.
	if (speed <= 1)  speed = 1;
	else if (speed > 10)  speed = 10;

      }

      // Get the size of the applet window
      d_offscr = size ();

      // Start loading the first image
      ((ImageLoader)images.elementAt (0)).start ();

      // Set the message
      message = "Loading image...";
    }

    // Start the thread
    public void start ()
    {
      // A thread is created only when none exists; stop clears the field, so the next start begins
      // run afresh.
      if (thread == null)
      {
	thread = new Thread (this);
	thread.start ();
      }
    }

    // Stop the thread
    public void stop ()
    {
      if (thread != null)
      {
	thread.stop ();
	thread = null;
      }
    }

    // Average out the two given images depending on the zoom parameter
    synchronized void draw (
    ImageLoader ia, int za, // 1st & 2nd images and their zoom factors
    ImageLoader ib, int zb,
    double alpha)	    // Blend ratio
    {
      // Get the pixels from the 1st and 2nd images
      int[] datapixa = ia.getPixels ();
      // Each output pixel maps back to a source pixel around the image centre. Example: applet
      // width 200, image width 100, za 100 and x=0 give t1=-100 and tt1=50-25=25. So zoom 100
      // shows the central half of the image, 200 shows all of it, and smaller factors magnify.
      int widtha = ia.getWidth (), heighta = ia.getHeight ();
      int[] datapixb = ib.getPixels ();
      int widthb = ib.getWidth (), heightb = ib.getHeight ();

      // Assume we're going to make an image the size of the applet.
      for (int y=0 ; y<d_offscr.height ; y++)
      {
	for (int x=0 ; x<d_offscr.width ; x++)
	{
	  // Determine which pixel to get from first image
	  int t1 = x - d_offscr.width/2,
	      tt1 = widtha/2 + t1*widtha*za/200/d_offscr.width,
	      t2 = y - d_offscr.height/2,
	      tt2 = heighta/2 + t2*heighta*za/200/d_offscr.height;
	  int c1 = 0;
	  // Positions outside the source image take bgColor, so factors above 200 frame the image with
	  // background.
	  if (tt1>=0 && tt1<widtha && tt2>=0 && tt2<heighta)
	  {
	    c1 = datapixa [tt1 + tt2*widtha];
	  }
	  else
	  {
	    c1 = bgColor;
	  }

	  // Find out the pixel from the 2nd image
	  int t3 = x - d_offscr.width/2,
	      tt3 = widthb/2 + t3*widthb*zb/200/d_offscr.width,
	      t4 = y - d_offscr.height/2,
	      tt4 = heightb/2 + t4*heightb*zb/200/d_offscr.height ;
	  int c2 = 0;
	  if (tt3>=0 && tt3<widthb && tt4>=0 && tt4<heightb)
	  {
	    c2 = datapixb [tt3 + tt4*widthb];
	  }
	  else
	  {
	    c2 = bgColor;
	  }

	  // Find out the result pixel data and store it in the offscreen int
	  // array
	  int r1 = (c1 & 0x00ff0000) >> 16,
	      r2 = (c2 & 0x00ff0000) >> 16,
	      r3 = (int)(r1*(1.0-alpha) + r2*alpha),
	      g1 = (c1 & 0x0000ff00) >> 8,
	      g2 = (c2 & 0x0000ff00) >> 8,
	      g3 = (int)(g1*(1.0-alpha) + g2*alpha),
	      b1 = c1 & 0x000000ff,
	      b2 = c2 & 0x000000ff,
	      b3 = (int)(b1*(1.0-alpha) + b2*alpha);
	  // Each channel is mixed linearly and truncated: alpha 0.25 with r1 200 and r2 40 gives
	  // 150+10=160. The alpha byte is forced to 0xff.
	  int color = 0xff000000 + (r3 << 16) + (g3 << 8) + b3;

	  // Set the image buffer with this new color
	  targetPix [x + y*d_offscr.width] = color;
	}
      }

      // Flush the offscreen buffer
      targetImage.flush ();

      // Paint the image
      repaint();
    }

    // Draw a particular image considering its zoom factor.
    void draw (ImageLoader il, int z)
    {
      // With alpha 1.0 the first copy gets weight 0, so the image is drawn unblended.
      draw (il, z, il, z, 1.0);
    }

    // Paint the image
    public synchronized void paint(Graphics g)
    {
      // If a message has been set, display it
      if (message!=null)
      {
	// This screen replaces the image while loading or after an error; run clears message once the
	// first image has loaded.
	g.setColor (Color.black);
	g.fillRect (0,0,size().width,size().height);
	g.setColor (Color.cyan);
	g.drawString (message, 10, 20);
	return;
      }

      // Draw the image
      g.drawImage (targetImage, 0, 0, null);
    }

    // Don't clear the background
    public void update (Graphics g)  {  paint (g);  }

    // This is the actual image display thread
    public void run ()
    {
      // Declare the variables
      int zoomStart = 100, index = 0;
      // zoomStart runs from 100 to 300 for each image. Below 200 only the current image is drawn;
      // from 200 upward the next one fades in.
      ImageLoader il0, il1 = null;

      // Create an offscreen image buffer
      targetPix = new int [d_offscr.width*d_offscr.height];
      targetImage = createImage (new MemoryImageSource (d_offscr.width,
					       d_offscr.height, targetPix, 0,
					       d_offscr.width));

      // Check the 1st loader's progress
      il0 = (ImageLoader)images.elementAt (0);
      while (true)
      {
	// Has the image been loaded?
	if (il0.isLoaded())
	{
	  // There was no error, so clear the "Loading image..." message
	  message = null;

	  // Start displaying the images and zooming on them
	  for (;;)
	  {
	    // If the current image/zoom factor goes out of bounds, move on to
	    // next image once it has loaded; until then the current one zooms again
	    if (zoomStart >= 300)
	    {
	      // Subtracting 200 keeps any overshoot and makes the zoom continuous. When zooming out,
	      // the incoming image ended at zb=300-200=100 and now starts as current at za=100; when
	      // zooming in, both are 200 (500-300 and 300-100).
	      zoomStart -= 200;
	      if (il1.isLoaded ())  index = (index+1)%images.size ();
	    }

	    // Identify the current and next images
            il0 = (ImageLoader)images.elementAt (index);
            // With a single image, both indices are 0, so the image is blended with itself.
            il1 = (ImageLoader)images.elementAt ((index+1)%images.size ());
	    // Alpha is (zoomStart-200)/100, which rises from 0 at 200 to 0.99 at 299.
	    if (il1.isLoaded ())
	    {
	      // Is it time for the next image?
	      if (zoomStart >= 200)
	      {
		// Average out the two current images, zoom-wise
		draw (il0, zoomIn ? 300-zoomStart : zoomStart,
		      il1, zoomIn ? 500-zoomStart : zoomStart-200,
		      (zoomStart-200)/100.0);
	      }
	      else
	      {
		// Draw the current image, zoom-wise
		draw (il0, zoomIn ? 300-zoomStart : zoomStart);
	      }
	    }
	    else
	    {
	      // A next loader that isn't ready is started unless it is already running or has
	      // failed, and the current image keeps zooming alone meanwhile.
	      if (!il1.isAlive() && !il1.isError())
	      {
		il1.start ();
	      }
	      draw (il0, zoomIn ? 300-zoomStart : zoomStart);
	    }

	    // Delay execution by 20 milliseconds
	    try {
	      Thread.sleep (20);
	    }
	    catch (InterruptedException e)
	    {
	      e.printStackTrace ();
	    }
	    // Each frame costs 20 ms plus drawing time, so a 200-step cycle takes at least 4 s at
	    // speed 1 and 0.4 s at speed 10.
	    zoomStart += speed;
	  }
	}

	// Check for errors during image loading
	else if (il0.isError ())
	{
	  // An error on the first image ends the thread after showing the message, with no retry.
	  message = "Error: image loading...";
	  repaint ();
	  return;
	}

	// Continue only if the image is still loading
	else
	{
	  // Wait for one tenth of a second
	  try {
	    Thread.sleep (100);
	  }
	  catch (InterruptedException e)
	  {
	    e.printStackTrace ();
	  }
	}
      }
    }
}
