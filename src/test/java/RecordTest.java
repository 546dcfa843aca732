import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Results and comments posted to the page's web server, the site server stand-in on port 80. */
class RecordTest {
   Page p;
   Tester t;

   void serve(String... params) throws Exception {
      p = Page.serve(params);
      t = p.t;
   }

   @AfterEach
   void close() {
      if (p != null)
         p.close();
   }

   /**
    * Reads what the server stored for the post name given in the page parameters.
    */
   String posted(String name) throws Exception {
      return Files.readString(new File(p.dir, name + ".log").toPath());
   }

   @Test
   void gradingPostsTheAnswersAndPrintsTheReply() throws Exception {
      serve("record=record");
      p.grade("2");
      String rec = posted("record");
      assertTrue(rec.matches("\\w{3} \\w{3} \\d\\d \\d\\d/\\d\\d/\\d\\d \\w+ \\d{4}:"
         + "M1:T2:1\\.2\\.0,2\\.13\\.1,3\\.Nile\\.1,4\\.x\\.\\.\\.\\.\\.1,5\\.1\\.1,6\\.13\\.1,\n\u001a"));
      // The server's reply, printed to the console and captured by Page, gives the posted length.
      assertTrue(p.log().contains("Result:Stored " + rec.length() + " bytes in record.log"));
   }

   @Test
   void adaptiveTestPostsAtItsEndAndResultsStillMove() throws Exception {
      serve("script=adaptive.txt", "adaptive=ON", "minquest=4", "maxquest=8", "passlevel=700",
         "record=record");
      for (int i = 0; i < 4; i++)
         p.answer("1");
      assertEquals(11, t.Tstate);
      String rec = posted("record");
      // The adaptive test posts when it ends after four right answers, one item per question.
      assertTrue(rec.matches("(?s).*:M1:T1:(\\d+\\.1\\.1,){4}\n\u001a"), rec);
      assertTrue(p.log().contains("Result:Stored "));
      p.press(t.rsltGo);
      assertSame(t.theTest.getQuestion(0), t.rsltCanvas.Q);
      p.press(t.rsltGo);
      assertSame(t.theTest.getQuestion(1), t.rsltCanvas.Q);
   }

   @Test
   void commentsArePostedWithTheirPlace() throws Exception {
      serve("comment=comment");
      p.grade("1");
      p.press(t.rsltComment);
      assertTrue(t.cmntP.isVisible());
      t.cmntTA.setText("Nice test. me@example.org");
      p.press(t.cmntSend);
      assertTrue(t.rsltP.isVisible());
      assertTrue(posted("comment").endsWith(":At Grade screen\nNice test. me@example.org\n\u001a"));

      // Two Go presses show question 2, so the comment is tagged with that place.
      p.press(t.rsltGo);
      p.press(t.rsltGo);
      p.press(t.rsltComment);
      t.cmntTA.setText("Question two is fine.");
      p.press(t.cmntSend);
      assertTrue(posted("comment").endsWith(":Question: 2 abs. 2 relative\nQuestion two is fine.\n\u001a"));

      // Cancel posts nothing and returns to the results, where Go moves on to question 3.
      p.press(t.rsltComment);
      p.press(t.cmntCancel);
      assertTrue(t.rsltP.isVisible());
      assertEquals(11, t.Tstate);
      p.press(t.rsltGo);
      assertEquals(3, t.rsltCanvas.Q.origN);
   }

   @Test
   void recordOffPostsNothingAndPrintsTheComment() throws Exception {
      serve("record=OFF", "comment=comment");
      p.grade("1");
      p.press(t.rsltComment);
      t.cmntTA.setText("Printed, not posted.");
      p.press(t.cmntSend);
      assertTrue(p.log().contains("At Grade screen\nPrinted, not posted.\n"));
      // With record=OFF no file appears, not even one under the name OFF or one for the comment.
      assertFalse(new File(p.dir, "record.log").exists());
      assertFalse(new File(p.dir, "OFF.log").exists());
      assertFalse(new File(p.dir, "comment.log").exists());
   }
}
