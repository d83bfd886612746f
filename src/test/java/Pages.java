/*
 * Test helper: writes an HTML page with one applet tag and starts it through the host stand-in,
 * as a user does; waitFor polls a condition with a generous time-out.
 */
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public class Pages {
    // params are name, value pairs
    static Applet start (File dir, String code, int width, int height, String... params) throws Exception
    {
      StringBuilder page = new StringBuilder ("<applet code=\"" + code + ".class\" width=" + width
					      + " height=" + height + ">\n");
      for (int i = 0; i < params.length; i += 2)
      {
	page.append ("<param name=\"" + params[i] + "\" value=\"" + params[i+1] + "\">\n");
      }
      File file = File.createTempFile ("page", ".html", dir);
      Files.writeString (file.toPath (), page.append ("</applet>\n"));
      return AppletViewer.start (file.getPath ());
    }

    static void waitFor (String what, BooleanSupplier condition) throws InterruptedException
    {
      long end = System.currentTimeMillis () + 30000;
      while (!condition.getAsBoolean ())
      {
	if (System.currentTimeMillis () > end)  fail ("timed out waiting for " + what);
	Thread.sleep (10);
      }
    }
}
