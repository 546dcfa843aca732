// Stand-in for the browser or applet viewer that hosts the applet (JDK 17 has none): it reads
// the page, creates the first <applet> with its <param>s, hands it an AppletStub and an
// AppletContext, calls init() and start(), and shows it in a Frame;
// closing the Frame ends the program.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as both the applet's stub and its context in one object, with the page's <param> values
 * already stored before init() runs; several context calls do less than a browser would.
 */
public class AppletHost implements AppletStub, AppletContext {
   private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
   private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
   private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

   private final URL page;
   private final Map<String, String> params = new HashMap<>();

   AppletHost(URL page) {
      this.page = page;
   }

   public static void main(String[] args) throws Exception {
      open(new URL(args[0]));
   }

   /** Reads the page, starts its first applet in a shown Frame and returns the applet. */
   public static Applet open(URL page) throws Exception {
      String html;
      try (InputStream in = page.openStream()) {
         html = new String(in.readAllBytes(), "ISO-8859-1");
      }
      Matcher m = APPLET.matcher(html);
      if (!m.find())
         throw new IllegalArgumentException("no <applet> in " + page);
      Map<String, String> tag = attributes(m.group(1));
      AppletHost host = new AppletHost(page);
      Matcher p = PARAM.matcher(m.group(2));
      while (p.find()) {
         Map<String, String> a = attributes(p.group(1));
         if (a.containsKey("name"))
            host.params.put(a.get("name").toLowerCase(), a.getOrDefault("value", ""));
      }
      String code = tag.get("code").replaceFirst("\\.class$", "");
      int width = Integer.parseInt(tag.get("width"));
      int height = Integer.parseInt(tag.get("height"));

      Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      applet.setStub(host);
      applet.setSize(width, height);
      applet.setPreferredSize(new Dimension(width, height));
      Frame frame = new Frame(code + " - " + page) {
         public boolean handleEvent(Event e) {
            if (e.id == Event.WINDOW_DESTROY)
               System.exit(0);
            return super.handleEvent(e);
         }
      };
      frame.add(applet);
      applet.init();
      frame.pack();
      frame.setVisible(true);
      applet.start();
      return applet;
   }

   private static Map<String, String> attributes(String s) {
      Map<String, String> a = new HashMap<>();
      Matcher m = ATTR.matcher(s);
      while (m.find()) {
         String v = m.group(2);
         if (v.startsWith("\"") || v.startsWith("'"))
            v = v.substring(1, v.length() - 1);
         a.put(m.group(1).toLowerCase(), v);
      }
      return a;
   }

   // AppletStub
   public boolean isActive() {
      // This stub reports the applet as active at all times, even during init(). A real AppletStub
      // makes it active only from just before start() until just before stop().
      return true;
   }

   public URL getDocumentBase() {
      return page;
   }

   public URL getCodeBase() {
      try {
         return new URL(page, ".");
      } catch (Exception e) {
         return page;
      }
   }

   public String getParameter(String name) {
      return params.get(name.toLowerCase());
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   // AppletContext
   public Image getImage(URL url) {
      return Toolkit.getDefaultToolkit().getImage(url);
   }

   public void showDocument(URL url) {
      System.out.println("showDocument " + url);
   }

   public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " in frame " + target);
   }

   public void showStatus(String status) {
      System.out.println("status: " + status);
   }

   public AudioClip getAudioClip(URL url) {
      // This stub always returns null, where a browser would return a playable clip for the URL.
      return null;
   }

   public Applet getApplet(String name) {
      return null;
   }

   public Enumeration<Applet> getApplets() {
      // This stub returns null. The AppletContext contract instead gives an Enumeration of the
      // page's applets, including this one.
      return null;
   }

   public void setStream(String key, InputStream stream) {
   }

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator<String> getStreamKeys() {
      return null;
   }
}
