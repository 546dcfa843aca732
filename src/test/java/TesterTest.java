import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Event;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The jobs of the applet, hosted from a page and used by clicks and keys. */
class TesterTest {
   Page p;
   Tester t;

   Page open(String... params) throws Exception {
      p = Page.open(params);
      t = p.t;
      return p;
   }

   @AfterEach
   void close() {
      if (p != null)
         p.close();
   }

   @Test
   void startShowsTitleAndFirstQuestion() throws Exception {
      p = Page.host(new File("site/test.html").toURI().toURL());
      t = p.t;
      assertEquals("Sample Test", t.titleLab.getText());
      assertTrue(t.testP.isVisible());
      assertFalse(t.helpP.isVisible());
      assertEquals(1, t.testCanvas.Q.origN);
      assertEquals("What is the capital of France?\n", t.testCanvas.Q.getText());
      assertEquals("How to select answers", t.helpL.getText());
   }
}
