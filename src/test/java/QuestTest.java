/*
 * Exercises the question classes on their own, without a canvas. Questions come from scripts
 * parsed into a TestModel, and answers are fed in as bare key events. The tests check the
 * authoring accessors, writing a question back out and parsing it again, read errors, scoring of
 * single, multiple and typed answers, and typed-answer editing.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Event;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** The question classes: authoring calls, scoring, keys and typed-answer editing. */
class QuestTest {
   static final String QUESTION = "QMC:7\nCAT:Maps\nWT:2\nTXT:1:First line\nTXT:2:Second line\n"
      + "ROWS:North,South\nCOLS:East,West\nOPT:1:Alpha\nOPT:2:Beta\nOPT:3:Gamma\n"
      + "ANS:2:Beta is right.\nERR:1:Alpha is wrong.\nERR:3:Gamma is wrong.\nJMP:1:jump1\n"
      + "LNK:2:See more<more.html>\nQEND:7\n";

   /**
    * Fails the test if parseFile reports an error.
    */
   static TestModel parse(String script) {
      TestModel m = new TestModel();
      assertTrue(m.parseFile(new ByteArrayInputStream(script.getBytes())));
      return m;
   }

   static Event key(int k) {
      return new Event(null, 0, Event.KEY_PRESS, 0, 0, k, 0, null);
   }

   static void keys(Quest q, String s) {
      for (char c : s.toCharArray())
         q.handleEvent(key(c));
   }

   @Test
   void authoringCallsReadAndWriteTheQuestion() throws Exception {
      QuestMC q = (QuestMC) parse(QUESTION).getQuestion(0);
      assertEquals("First line\nSecond line\n", q.getText());
      assertArrayEquals(new String[] {"First line", "Second line"}, q.getTextStrings());
      assertEquals("Alpha\r\nBeta\r\nGamma\r\n", q.getOptions());
      // Each option's explanation is followed by its jump or link text, so option 1 carries jump1
      // and option 2 carries the link.
      assertEquals("Alpha is wrong.jump1\r\nBeta is right.See more<more.html>\r\nGamma is wrong.\r\n",
         q.getAnsErr());
      assertEquals("North,South\r\nEast,West", q.getRowCol());

      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // The returned 9 matches the nine CRLF-ended lines written, the last of them blank.
      assertEquals(9, q.print(new PrintStream(b), 40));
      assertEquals("First line\r\nSecond line\r\n1. Alpha\r\n2. Beta\r\n3. Gamma\r\n"
         + "ERR:1: Alpha is wrong.\r\nANS:2: Beta is right.\r\nERR:3: Gamma is wrong.\r\n\r\n", b.toString());

      // Revised text is read up to the first empty line, so the line after it is not taken.
      q.reviseTXT(new DataInputStream(new ByteArrayInputStream("New text\n\nnot read\n".getBytes())));
      assertEquals("New text\n", q.getText());
      // After four text lines are revised down to one, the old fourth line must not be written.
      Quest many = parse("QTX:1\nTXT:1:a\nTXT:2:b\nTXT:3:c\nTXT:4:d\nOPT:1:x\nQEND:1\n").getQuestion(0);
      many.reviseTXT(new DataInputStream(new ByteArrayInputStream("New\n".getBytes())));
      b.reset();
      many.writeQS(new PrintStream(b), null);
      assertFalse(b.toString().contains("TXT:4"), b.toString());
      q.reviseCBASE(Quest.charBase);

      b.reset();
      assertEquals(15, q.writeQS(new PrintStream(b), ":7\r\n"));
      String written = b.toString();
      assertTrue(written.startsWith("CBASE:48:\r\nWT:2\r\nCAT:Maps\r\nTXT:1:New text\r\n"), written);
      // The written lines lack the opening tag, so it is prepended before parsing them back. Text,
      // explanations, rows and columns, and weight must all survive the round trip.
      Quest back = parse("QMC:7\n" + written).getQuestion(0);
      assertEquals(q.getText(), back.getText());
      assertEquals(q.getAnsErr(), back.getAnsErr());
      assertEquals(q.getRowCol(), back.getRowCol());
      assertEquals(2, back.weight);

      PrintStream out = System.out;
      // dump prints to System.out, so the stream is swapped for the buffer and then put back.
      System.setOut(new PrintStream(b));
      q.dump();
      System.setOut(out);
      assertTrue(b.toString().contains("OPT:3:<>Gamma"));
   }

   /**
    * Yields the text, then throws on the next read, like a dropped connection.
    */
   static InputStream failing(String text) {
      return new SequenceInputStream(new ByteArrayInputStream(text.getBytes()), new InputStream() {
         public int read() throws IOException {
            throw new IOException("connection lost");
         }
      });
   }

   @Test
   void aReadErrorEndsTheQuestionOrTheRevisedText() {
      // The timeout ends the test if a read error leaves the parser stuck.
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
         assertFalse(new TestModel().parseFile(failing("QMC:1\nTXT:1:t\n")));
         assertFalse(new TestModel().parseFile(failing("QTX:1\nTXT:1:t\n")));
         Quest q = parse(QUESTION).getQuestion(0);
         // reviseTXT keeps the lines it read before the failure.
         q.reviseTXT(new DataInputStream(failing("New\n")));
         assertEquals("New\n", q.getText());
      });
   }

   @Test
   void textStringsAreNullWithoutText() {
      assertNull(parse("QMC:1\nOPT:1:a\nANS:1:yes\nQEND:1\n").getQuestion(0).getTextStrings());
   }

   @Test
   void choiceScoresOnlyTheExactSetOfRightOptions() {
      TestModel m = parse(QUESTION + "QMCM:8\nTXT:1:t\nOPT:1:a\nOPT:2:b\nOPT:3:c\nANS:1:y\nANS:3:y\nQEND:8\n");
      Quest single = m.getQuestion(0), multi = m.getQuestion(1);
      // On a single-choice question, key 1 then key 2 leaves only 2, the right option.
      keys(single, "12");
      assertEquals("2", single.allAnsStr());
      single.calcScore();
      assertEquals(1, single.actScore);

      // Keys toggle options. Option 1 alone scores 0, and 1, 2 and 3 together also score 0.
      // Toggling 2 off leaves exactly 1 and 3, the right set.
      keys(multi, "1");
      multi.calcScore();
      assertEquals(0, multi.actScore);
      keys(multi, "32");
      multi.calcScore();
      assertEquals(0, multi.actScore);
      keys(multi, "2");
      multi.calcScore();
      assertEquals(1, multi.actScore);
   }

   @Test
   void choiceKeysOutsideTheOptionsAreIgnoredAndResultKeysExplain() {
      Quest q = parse(QUESTION).getQuestion(0);
      assertFalse(q.handleEvent(key('4')));
      assertFalse(q.handleEvent(key('0')));
      assertFalse(q.gotAns);
      q.handleEvent(key('3'));
      // With results shown, a key shows that option's explanation instead of changing the
      // selection, which stays 3.
      q.setShowRslt(true);
      q.handleEvent(key('1'));
      assertEquals("Alpha is wrong.", q.rslt);
      assertEquals("3", q.allAnsStr());
      assertTrue(q.evaluate(2));
      assertEquals("Beta is right.", q.rslt);
   }

   @Test
   void typedAnswerIsCleanedAndUpperCasedForQTXU() {
      TestModel m = parse("QTX:1\nTXT:1:t\nOPT:1:Nile\nOPT:2:The Nile\nANS:1:a1\nANS:2:a2\nQEND:1\n"
         + "QTXU:2\nTXT:1:t\nOPT:1:X\nANS:1:ten\nQEND:2\n");
      QuestTX tx = (QuestTX) m.getQuestion(0), upper = (QuestTX) m.getQuestion(1);
      // Leading, trailing and repeated spaces are cleaned away, so the answer matches option 2 and
      // takes its text, a2.
      keys(tx, "  The   Nile ");
      tx.calcScore();
      assertEquals(1, tx.actScore);
      assertEquals(2, tx.rsltN);
      assertEquals("a2", tx.rslt);
      tx.clear();
      // QTX compares case as typed, so nile misses Nile. QTXU upper-cases the answer, so x matches
      // X.
      keys(tx, "nile");
      tx.calcScore();
      assertEquals(0, tx.actScore);
      assertEquals("a1", tx.rslt);

      keys(upper, "x");
      upper.calcScore();
      assertEquals(1, upper.actScore);
   }

   @Test
   void typedAnswerEditingStaysInsideTheText() {
      QuestTX q = new QuestTX(false);
      // Backspace and delete on empty text do nothing, and delete at the end of abc does nothing
      // either.
      q.handleEvent(key(8));
      q.handleEvent(key(127));
      assertEquals(0, q.chct);
      keys(q, "abc");
      q.handleEvent(key(127));
      assertEquals("abc", q.cleanAns());
      // Left moves the cursor to 2, so backspace removes b, leaving ac with the cursor at 1. After
      // b is typed back, Home then backspace does nothing, and delete removes a.
      q.handleEvent(new Event(null, 0, Event.KEY_ACTION, 0, 0, Event.LEFT, 0, null));
      q.handleEvent(key(8));
      assertEquals("ac", q.cleanAns());
      assertEquals(1, q.cursorPos);
      keys(q, "b");
      q.handleEvent(new Event(null, 0, Event.KEY_ACTION, 0, 0, Event.HOME, 0, null));
      q.handleEvent(key(8));
      q.handleEvent(key(127));
      assertEquals("bc", q.cleanAns());
      assertEquals(0, q.cursorPos);
   }

   @Test
   void typedAnswerStopsAtMaxCharAnsAndRecordsEscaped() {
      QuestTX q = new QuestTX(false);
      // The 42 typed characters exceed maxCharAns, so the rest are dropped. Backspace then Z
      // replaces the last kept character.
      keys(q, "1,5. 2345678901234567890123456789012345678");
      assertEquals(QuestTX.maxCharAns, q.chct);
      assertTrue(q.cleanAns().endsWith("3456"));
      q.handleEvent(key(8));
      keys(q, "Z");
      assertTrue(q.cleanAns().endsWith("345Z"));
      // The recorded form escapes comma and period. The shown form here is the first ten
      // characters followed by four dots.
      assertTrue(q.recordableAns().startsWith("1%2C5%2E 234"));
      assertEquals("1,5. 23456....", q.allAnsStr());
   }
}
