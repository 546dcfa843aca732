/*
 * Drives the applet as a person would, through Page. Each test opens a generated page with the
 * given applet parameters, or the site's own page. It then clicks and types on the applet's
 * components and waits for the test thread to settle before checking fields. The questions come
 * from the site script, so the expected answers and scores depend on it. The page is closed after
 * every test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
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
      // Hosts the site's own page instead of a generated one, so that page's parameters set the
      // title.
      p = Page.host(new File("site/test.html").toURI().toURL());
      t = p.t;
      assertEquals("Sample Test", t.titleLab.getText());
      assertTrue(t.testP.isVisible());
      assertFalse(t.helpP.isVisible());
      assertEquals(1, t.testCanvas.Q.origN);
      assertEquals("What is the capital of France?\n", t.testCanvas.Q.getText());
      assertEquals("How to select answers", t.helpL.getText());
   }

   @Test
   void helpCardStaysWhileTheScriptDoesNotLoad() throws Exception {
      // With a script that does not load, the help card stays up showing "loading", and Return
      // stays off.
      open("script=missing.txt");
      assertTrue(t.helpP.isVisible());
      assertEquals("loading", t.helpL.getText());
      assertTrue(t.helpTxt.getText().contains("Test engine copyright"));
      assertFalse(t.returnB.isEnabled());
   }

   @Test
   void singleChoiceByClickOrKeyThenNextOrEnter() throws Exception {
      // Next stays off until there is an answer. Key 1 then replaces the clicked option 2, and
      // Enter, like Next, moves on.
      open();
      Quest q = t.Q;
      assertFalse(t.testGo.isEnabled());
      p.option(t.testCanvas, 2);
      assertTrue(q.selected[1]);
      assertTrue(t.testGo.isEnabled());
      p.key(t.testCanvas, '1');
      assertEquals("1", q.allAnsStr());
      p.key(t.testCanvas, Event.ENTER);
      assertEquals(2, t.Q.origN);
      p.key(t.testCanvas, '3');
      p.press(t.testGo);
      assertEquals(3, t.Q.origN);
   }

   @Test
   void skipQuestionLeavesNextOn() throws Exception {
      // With skipquestion, Next works with no answer and leaves question 1 unanswered.
      open("skipquestion=true");
      assertTrue(t.testGo.isEnabled());
      p.press(t.testGo);
      assertEquals(2, t.Q.origN);
      assertFalse(t.theTest.getQuestion(0).gotAns);
   }

   @Test
   void multipleAnswerBoxesToggle() throws Exception {
      open("skipquestion=true");
      p.press(t.testGo);
      Quest q = t.Q;
      // Clicking an option of this multiple-answer question toggles it, and a key adds its option.
      p.option(t.testCanvas, 1);
      p.option(t.testCanvas, 3);
      assertEquals("13", q.allAnsStr());
      p.option(t.testCanvas, 1);
      assertEquals("3", q.allAnsStr());
      p.key(t.testCanvas, '2');
      assertEquals("23", q.allAnsStr());
   }

   @Test
   void typedAnswerEditsAndScoresAgainstOptions() throws Exception {
      open("skipquestion=true", "timer=30");
      p.press(t.testGo);
      p.press(t.testGo);
      QuestTX q = (QuestTX) t.Q;
      // Typing Nxle leaves the cursor at 4, and two Lefts move it to 2. Backspace removes x, and i
      // is inserted to give Nile. Home and delete remove N, n is inserted, and End puts the cursor
      // at 4.
      p.type(t.testCanvas, "Nxle");
      p.key(t.testCanvas, Event.LEFT);
      p.key(t.testCanvas, Event.LEFT);
      p.key(t.testCanvas, 8);
      p.type(t.testCanvas, "i");
      p.key(t.testCanvas, Event.HOME);
      p.key(t.testCanvas, 127);
      p.type(t.testCanvas, "n");
      p.key(t.testCanvas, Event.END);
      assertEquals("nile", q.cleanAns());
      assertEquals(4, q.cursorPos);
      p.key(t.testCanvas, Event.HOME);
      p.key(t.testCanvas, 127);
      p.type(t.testCanvas, "N");
      // The capital N makes the typed answer right.
      q.calcScore();
      assertEquals(1, q.actScore);

      p.until(() -> q.ansRect != null);
      int w = q.ansFM.charWidth('W');
      // A click a little past two W widths from xPos puts the cursor at 2.
      p.click(t.testCanvas, q.xPos + 2 * w + 1, q.ansRect.y + 5, 1);
      assertEquals(2, q.cursorPos);

      // The cursor phase changes without any input, so blinking runs.
      boolean phase = q.cursorPhase;
      p.until(() -> q.cursorPhase != phase);

      // Enter moves to the next typed question, which upper-cases the answer, so x scores.
      p.key(t.testCanvas, Event.ENTER);
      QuestTX upper = (QuestTX) t.Q;
      p.type(t.testCanvas, "x");
      upper.calcScore();
      assertEquals(1, upper.actScore);
   }

   @Test
   void questionSetWhileTheCanvasDrawsIsDrawnByTheNextPaint() throws Exception {
      open();
      TestCanvas c = t.testCanvas;
      boolean[] drawn = {false};
      // next records whether it was painted, and shown replaces itself with next while painting.
      Quest next = new QuestMC(true) {
         public boolean paint(Graphics g) {
            drawn[0] = true;
            return false;
         }
      };
      Quest shown = new QuestMC(true) {
         public boolean paint(Graphics g) {
            c.setQuestion(next, null);
            return false;
         }
      };
      Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
      // Both paints run on the event thread, and the second must draw next.
      EventQueue.invokeAndWait(() -> {
         c.setQuestion(shown, null);
         c.paint(g);
         c.paint(g);
      });
      assertTrue(drawn[0]);
   }

   @Test
   void imageOptionsAreBoxesOnTheImage() throws Exception {
      open("skipquestion=true", "image=true");
      // Four Next presses reach the first image question, whose options are fixed boxes on the
      // image. Clicking a second box replaces the first.
      for (int i = 0; i < 4; i++)
         p.press(t.testGo);
      QuestMCI q = (QuestMCI) t.Q;
      p.until(() -> q.img != null);
      assertTrue(q.chkI != null);
      p.option(t.testCanvas, 1);
      Rectangle box = q.ansRect[0];
      assertEquals(new Rectangle(Quest.Tindent + 10, box.y, 80, 50), box);
      assertEquals("1", q.allAnsStr());
      p.option(t.testCanvas, 2);
      assertEquals("2", q.allAnsStr());

      p.press(t.testGo);
      // The next image question takes several boxes, and choosing 1 and 3 scores.
      QuestMCI m = (QuestMCI) t.Q;
      p.until(() -> m.img != null);
      p.option(t.testCanvas, 1);
      p.option(t.testCanvas, 3);
      assertEquals("13", m.allAnsStr());
      m.calcScore();
      assertEquals(1, m.actScore);
   }

   @Test
   void backMarkReviewAndEndOfQuestions() throws Exception {
      open();
      p.answer("1");
      assertTrue(t.testBack.isEnabled());
      p.press(t.testBack);
      assertEquals(1, t.Q.origN);
      // The state is set first so that the posted action event carries the checked state.
      t.markCHK.setState(true);
      p.press(t.markCHK);
      assertTrue(t.Q.marked);

      p.press(t.reviewB);
      assertTrue(t.reviewP.isVisible());
      // A single click on entry 2 sets QN to 2, and Continue then shows question 3. A double click
      // on entry 5 opens question 6 at once.
      Rectangle r = t.reviewC.hitR[2];
      p.click(t.reviewC, r.x + 5, r.y + 5, 1);
      assertEquals(2, t.QN);
      p.press(t.revContinueB);
      assertTrue(t.testP.isVisible());
      assertEquals(3, t.Q.origN);

      p.press(t.reviewB);
      r = t.reviewC.hitR[5];
      p.click(t.reviewC, r.x + 5, r.y + 5, 2);
      assertEquals(6, t.Q.origN);
      assertTrue(t.testP.isVisible());
      // Answering the last question shows the end card for all six.
      p.answer("1");
      assertTrue(t.lastCP.isVisible());
      assertEquals(6, t.lastCCanvas.Qcount);
      p.click(t.lastCCanvas, 5, 5, 1);

      p.press(t.lastReviewB);
      assertTrue(t.reviewP.isVisible());
      p.press(t.revGradeB);
      assertTrue(t.rsltP.isVisible());
      assertEquals(11, t.Tstate);
   }

   @Test
   void gradingScoresByWeightAndCategory() throws Exception {
      open("passlevel=90");
      // A wrong first answer gives 6 of 7 weight, which is 85, short of 90. The grade and answers
      // go to the course record for module 1, test 2.
      p.grade("2");
      assertEquals(85, t.Grade);
      assertTrue(t.rsltCanvas.totalScore.endsWith("(failed) :7:6"));
      assertArrayEquals(new String[] {"Arithmetic:4:4", "Geography:3:2"}, t.rsltCanvas.catScore);
      assertEquals("085", CourseDB.QueryTestN(1, 2));
      assertEquals("M1:T2:1.2.0,2.13.1,3.Nile.....1,4.x.....1,5.1.1,6.13.1,", CourseDB.AnswerStr);
   }

   @Test
   void resultReviewShowsRightAnswersExplanationsAndLinks() throws Exception {
      open("objectivebar=on", "exhibit=true");
      p.grade("2");
      p.press(t.rsltGo);
      QuestMC q = (QuestMC) t.rsltCanvas.Q;
      assertEquals(1, q.origN);
      assertEquals("Geography", t.rsltCAT.getText());
      // The right option is painted green once the canvas has drawn.
      p.until(() -> q.ansRect[0].height > 0);
      Rectangle right = q.ansRect[0];
      p.until(() -> ((BufferedImage) t.rsltCanvas.memImg).getRGB(right.x + right.width / 2,
         right.y + right.height / 2) == java.awt.Color.green.getRGB());

      // Clicking an option in the results shows its explanation. Option 2 has no link, and option
      // 1's link opens review.html in the review frame.
      p.option(t.rsltCanvas, 2);
      assertEquals("No: Lyon is a large city, but not the capital.", q.rslt);
      assertNull(q.linkStr);
      p.option(t.rsltCanvas, 1);
      assertEquals("Right: Paris has been the capital for centuries.", q.rslt);
      p.until(() -> q.linkRect != null);
      Rectangle link = q.linkRect;
      p.click(t.rsltCanvas, link.x + 10, link.y + 5, 1);
      assertTrue(p.log().contains("showDocument " + p.dir.toURI().toURL() + "review.html in frame review"));

      p.press(t.rsltGo);
      assertEquals(2, t.rsltCanvas.Q.origN);
      // Going Back before the first question leaves nothing shown and RN at -1.
      p.press(t.rsltBack);
      p.press(t.rsltBack);
      assertNull(t.rsltCanvas.Q);
      assertEquals(-1, t.RN);

      p.press(t.RsltReviewB);
      Rectangle r = t.reviewC.hitR[1];
      // A double click in the review jumps to question 2, which has an exhibit.
      p.click(t.reviewC, r.x + 5, r.y + 5, 2);
      assertEquals(2, t.rsltCanvas.Q.origN);
      assertTrue(t.RsltExhibitB.isEnabled());

      // Go stops at the last question, the same object the test screen showed last.
      for (int i = 0; i < 5; i++)
         p.press(t.rsltGo);
      assertSame(t.rsltCanvas.Q, t.Q);
   }

   @Test
   void studyModeShowsTheAnswer() throws Exception {
      open("study=true");
      // Show answer sets result mode, where clicks explain options. Next clears it for the next
      // question.
      p.key(t.testCanvas, '2');
      p.press(t.showAnsB);
      assertTrue(t.testCanvas.Q.showRslt);
      p.option(t.testCanvas, 2);
      assertEquals("No: Lyon is a large city, but not the capital.", t.Q.rslt);
      p.press(t.testGo);
      assertEquals(2, t.Q.origN);
      assertFalse(t.Q.showRslt);
   }

   @Test
   void exhibitOpensInAFrameAndCloses() throws Exception {
      open("exhibit=true", "skipquestion=true");
      Quest q = t.theTest.getQuestion(1);
      // Question 2's exhibit loads before the question is shown. The button turns on only there,
      // opens a frame with the same image, and OK disposes it.
      p.until(() -> q.img != null && !q.imgLoading);
      assertFalse(t.exhibitB.isEnabled());
      p.press(t.testGo);
      assertTrue(t.exhibitB.isEnabled());
      p.press(t.exhibitB);
      ExhibitFrame ef = t.EF;
      assertSame(q.img, ef.img);
      p.until(ef::isShowing);
      p.press(ef.okB);
      assertFalse(ef.isDisplayable());
   }

   @Test
   void timerShowsMinutesLeftThenOver() throws Exception {
      open("timer=30");
      p.until(() -> t.testTimeTF.getText().matches("\\d+:\\d\\d.*  30 min\\. left"));
      // Moving the start back 32 minutes on a 30-minute timer shows 2 minutes over.
      t.theTimer.startMS -= 32 * 60000;
      p.until(() -> t.testTimeTF.getText().endsWith("  2 min. over"));
   }

   @Test
   void randomizeTakesSomeQuestions() throws Exception {
      // Random selection of three questions numbers them from 1 and shows the first.
      open("randomize=any:3");
      assertEquals(3, t.theTest.Qct);
      assertEquals(3, t.theTest.TestV.size());
      assertSame(t.theTest.getQuestion(0), t.Q);
      assertEquals(1, t.Q.seqN);
   }

   @Test
   void adaptiveTestStopsOnPassAndShowsTheTable() throws Exception {
      open("script=adaptive.txt", "adaptive=ON", "minquest=4", "maxquest=8", "passlevel=700",
         "passhtml=pass.html");
      // The adaptive test has no Back button. Four right answers pass at 800, each category
      // counting one answer in band 1 and one in band 2. Done shows the pass page without a frame.
      assertNull(t.testBack);
      for (int i = 0; i < 4; i++)
         p.answer("1");
      assertTrue(t.rsltP.isVisible());
      assertTrue(t.theTest.passed);
      assertEquals(800, t.theTest.actScore);
      assertEquals(4, t.theTest.TestV.size());
      java.util.Enumeration e = t.theTest.getCatEnum();
      while (e.hasMoreElements())
         assertArrayEquals(new int[] {0, 1, 1}, ((CatTracker) e.nextElement()).nQansByDif);
      p.press(t.rsltDoneB);
      assertTrue(p.log().contains("showDocument " + p.dir.toURI().toURL() + "pass.html\n"));
   }

   @Test
   void finishedShowsTheFailPageInItsFrame() throws Exception {
      // The part of failhtml before the colon names the frame, and after Done the state is 99.
      open("failhtml=body:fail.html", "passlevel=90");
      p.grade("2");
      p.press(t.rsltDoneB);
      assertTrue(p.log().contains("showDocument " + p.dir.toURI().toURL() + "fail.html in frame body"));
      assertEquals(99, t.Tstate);
   }

   @Test
   void scrollBarsScrollQuestionAndReport() throws Exception {
      open();
      // A line step scrolls 20. A page step in the report lands at a fifth of the canvas height
      // plus 20.
      p.post(new Event(t.testSB, Event.SCROLL_LINE_DOWN, null));
      assertEquals(20, t.testCanvas.topY);
      assertEquals(20, t.testSB.getValue());
      p.grade("1");
      p.post(new Event(t.rsltSB, Event.SCROLL_PAGE_DOWN, null));
      assertEquals(t.rsltCanvas.size().height / 5 + 20, t.rsltCanvas.topY);
   }
}
