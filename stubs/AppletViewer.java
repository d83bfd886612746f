/*
 * A plain stand-in for the applet host (a browser's Java plug-in or appletviewer), which can't be
 * had here. It reads the first <applet code=... width=... height=...> tag of an HTML page and the
 * <param name=... value=...> tags inside it, creates the applet class from the class path, shows
 * it in a Frame of its size, then calls init and start. Parameters come from the page, the
 * document base is the page's URL and images come through the AWT Toolkit; the other members of
 * AppletStub and AppletContext do nothing. Closing the window stops and destroys the applet.
 *
 *   java -cp target/classes AppletViewer PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
    static final Pattern APPLET = Pattern.compile ("<applet\\b([^>]*)>(.*?)</applet>",
						   Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern PARAM = Pattern.compile ("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTRIBUTE = Pattern.compile (
      "([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    URL page;
    // Parameter names are kept in lower case, as a browser matches them without regard to case
    Map<String, String> params;

    AppletViewer (URL page, Map<String, String> params)
    {
      this.page = page;
      this.params = params;
    }

    // Read the page, then create, show, initialize and start its applet
    public static Applet start (String path) throws Exception
    {
      File file = new File (path);
      Matcher tag = APPLET.matcher (Files.readString (file.toPath ()));
      if (!tag.find ())
      {
	throw new IllegalArgumentException ("no <applet> tag in " + path);
      }
      Map<String, String> applet = attributes (tag.group (1));
      Map<String, String> params = new HashMap<> ();
      Matcher param = PARAM.matcher (tag.group (2));
      while (param.find ())
      {
	Map<String, String> a = attributes (param.group (1));
	params.put (a.get ("name").toLowerCase (), a.get ("value"));
      }

      String code = applet.get ("code").replaceFirst ("\\.class$", "");
      Applet a = (Applet) Class.forName (code).getDeclaredConstructor ().newInstance ();
      a.setStub (new AppletViewer (file.toURI ().toURL (), params));
      a.setPreferredSize (new Dimension (Integer.parseInt (applet.get ("width")),
					 Integer.parseInt (applet.get ("height"))));

      // As a browser does, make the applet displayable at its size before init
      Frame frame = new Frame (code);
      frame.add (a);
      frame.addWindowListener (new WindowAdapter ()
      {
	public void windowClosing (WindowEvent e)
	{
	  a.stop ();
	  a.destroy ();
	  System.exit (0);
	}
      });
      frame.pack ();
      frame.setVisible (true);
      a.init ();
      a.start ();
      return a;
    }

    // The attributes of a tag by lower-case name, their values quoted or not
    static Map<String, String> attributes (String tag)
    {
      Map<String, String> map = new HashMap<> ();
      Matcher m = ATTRIBUTE.matcher (tag);
      while (m.find ())
      {
	String value = m.group (2) != null ? m.group (2) : m.group (3) != null ? m.group (3) : m.group (4);
	map.put (m.group (1).toLowerCase (), value);
      }
      return map;
    }

    public static void main (String[] args) throws Exception
    {
      start (args[0]);
    }

    // AppletStub
    public boolean isActive ()  {  return true;  }
    public URL getDocumentBase ()  {  return page;  }
    public URL getCodeBase ()  {  return null;  }
    public String getParameter (String name)  {  return params.get (name.toLowerCase ());  }
    public AppletContext getAppletContext ()  {  return this;  }
    public void appletResize (int width, int height)  {  }

    // AppletContext
    public Image getImage (URL url)  {  return Toolkit.getDefaultToolkit ().getImage (url);  }
    public AudioClip getAudioClip (URL url)  {  return null;  }
    public Applet getApplet (String name)  {  return null;  }
    public Enumeration<Applet> getApplets ()  {  return Collections.emptyEnumeration ();  }
    public void showDocument (URL url)  {  }
    public void showDocument (URL url, String target)  {  }
    public void showStatus (String status)  {  }
    public void setStream (String key, InputStream stream)  {  }
    public InputStream getStream (String key)  {  return null;  }
    public Iterator<String> getStreamKeys ()  {  return Collections.emptyIterator ();  }
}
