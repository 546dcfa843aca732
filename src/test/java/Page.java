import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** A page naming Tester, started by the host stand-in, and a person's clicks and keys on it. */
class Page {
   static final StringBuffer LOG = new StringBuffer();

   static {
      PrintStream console = System.out;
      System.setOut(new PrintStream(System.out, true) {
         public void write(byte[] b, int off, int len) {
            LOG.append(new String(b, off, len));
            console.write(b, off, len);
         }
      });
   }

   final File dir;
   HttpServer server;
   Tester t;

   private Page(String[] params) throws Exception {
      dir = Files.createTempDirectory("page").toFile();
      for (File f : new File("site").listFiles())
         Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
      StringBuilder html = new StringBuilder("<applet code=\"Tester.class\" width=640 height=480>\n");
      for (String p : params) {
         String[] nv = p.split("=", 2);
         html.append("<param name=\"" + nv[0] + "\" value=\"" + nv[1] + "\">\n");
      }
      Files.writeString(new File(dir, "page.html").toPath(), html + "</applet>\n");
   }

   /** Opens the page from a file: URL. */
   static Page open(String... params) throws Exception {
      Page p = new Page(params);
      p.start(p.dir.toURI().toURL() + "page.html");
      return p;
   }

   /** Opens the page from the site server stand-in on port 80. */
   static Page serve(String... params) throws Exception {
      Page p = new Page(params);
      p.server = SiteServer.start(p.dir, 80);
      p.start("http://localhost/page.html");
      return p;
   }

   static Page host(URL page) throws Exception {
      Page p = new Page(new String[0]);
      p.start(page.toString());
      return p;
   }

   private void start(String url) throws Exception {
      t = (Tester) AppletHost.open(new URL(url));
      idle();
   }

   void close() {
      t.getParent().setVisible(false);
      ((java.awt.Window) t.getParent()).dispose();
      if (server != null)
         server.stop(0);
   }

   void until(BooleanSupplier done) throws Exception {
      for (int i = 0; i < 300; i++) {
         if (done.getAsBoolean())
            return;
         Thread.sleep(40);
      }
      fail("timed out; state " + t.Tstate);
   }

   /** Waits until the test thread waits for the user again. */
   void idle() throws Exception {
      until(() -> t.tT == null || (t.tT.getState() == Thread.State.WAITING
         && (t.Tstate == 1 || t.Tstate == 6 || t.Tstate == 11)));
      EventQueue.invokeAndWait(() -> { });
   }

   void post(Event e) throws Exception {
      EventQueue.invokeAndWait(() -> ((Component) e.target).postEvent(e));
      Thread.sleep(120);
      idle();
   }

   void press(Component c) throws Exception {
      post(new Event(c, Event.ACTION_EVENT, c instanceof java.awt.Checkbox
         ? (Object) Boolean.valueOf(((java.awt.Checkbox) c).getState()) : null));
   }

   void key(Component c, int key) throws Exception {
      post(new Event(c, System.currentTimeMillis(), key >= 1000 ? Event.KEY_ACTION : Event.KEY_PRESS,
         0, 0, key, 0, null));
   }

   void type(Component c, String s) throws Exception {
      for (char ch : s.toCharArray())
         key(c, ch);
   }

   void click(Component c, int x, int y, int clicks) throws Exception {
      Event e = new Event(c, System.currentTimeMillis(), Event.MOUSE_DOWN, x, y, 0, 0, null);
      e.clickCount = clicks;
      post(e);
   }

   /** Clicks the middle of option n of the question the canvas shows, once it is painted. */
   void option(TestCanvas c, int n) throws Exception {
      Quest q = c.Q;
      until(() -> q.ansRect[n - 1].height > 0);
      Rectangle r = q.ansRect[n - 1];
      click(c, r.x + r.width / 2, r.y + r.height / 2 - c.topY, 1);
   }

   /** Types each answer on the test canvas and presses Enter after it. */
   void answer(String... answers) throws Exception {
      for (String a : answers) {
         type(t.testCanvas, a);
         key(t.testCanvas, Event.ENTER);
      }
   }

   /** Answers the site script, the first answer as given and the rest right, and grades it. */
   void grade(String first) throws Exception {
      answer(first, "13", "Nile", "x", "1", "13");
      press(t.lastGradeB);
   }

   String log() {
      return LOG.toString();
   }
}
