/*
 * Exercises TestModel directly, without the applet. It covers parsing scripts and font lines,
 * grading by weight and category, random selection, and the adaptive test built on CatTracker.
 * Scripts come either as strings built by q or from the site folder. Questions are answered by
 * feeding key events, and grades are read from a TestCanvas made without a host.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** The test script's parser, grading, random selection and the adaptive test's rules. */
class TestModelTest {

   static TestModel parse(String script) {
      return QuestTest.parse(script);
   }

   static TestModel site(String name) throws Exception {
      TestModel m = new TestModel();
      assertTrue(m.parseFile(new FileInputStream("site/" + name)));
      return m;
   }

   /**
    * Builds one minimal question in which option 1 of two is right, so key 1 scores and key 2 does
    * not.
    */
   static String q(String tag, int n, String cat, String more) {
      return tag + ":" + n + "\nCAT:" + cat + "\n" + more + "TXT:1:t\nOPT:1:a\nOPT:2:b\nANS:1:y\nQEND:" + n + "\n";
   }

   /** Answers each question by key, the one of answers[i], for the model's own questions. */
   static void answer(TestModel m, String answers) {
      // Feeds the i-th character of answers as a key to question i.
      for (int i = 0; i < answers.length(); i++)
         QuestTest.keys(m.getQuestion(i), answers.substring(i, i + 1));
   }

   @Test
   void parseFileReadsTagsAndSkipsLinesWithoutColon() throws Exception {
      // Only three questions are kept: the counts and category sizes show that the QTX question
      // broken by a line with no colon is dropped. Lines before any question and unknown tags
      // change nothing, and TITLE keeps the colon in its value.
      TestModel m = parse("NAME:before any question\nREM:a comment\nno colon here\nTITLE:Unit: one\nMODID:3\nTESTID:4\nBOGUS:x\n"
         + q("QMC", 1, "A", "WT:3\nDIF:450\nTOP:t1\n") + q("QMCM", 2, "B", "") + "END:\n"
         + "QTX:3\nTXT:1:t\nthis line ends the question\nOPT:1:a\nQEND:3\n" + q("QTXU", 3, "A", ""));
      assertEquals("Unit: one", m.Title);
      assertEquals(3, m.modN);
      assertEquals(4, m.testN);
      assertEquals(3, m.Qct);
      Quest first = m.getQuestion(0);
      // QMC is type 10, QMCM is 11, and the third kept question, QTXU, is 15.
      assertEquals(10, first.qType);
      assertEquals(3, first.weight);
      assertEquals(450, first.difficulty);
      assertEquals("t1", first.topic);
      assertEquals(11, m.getQuestion(1).qType);
      assertEquals(15, m.getQuestion(2).qType);
      assertEquals(2, m.catTable.size());
      assertEquals(2, ((CatTracker) m.catTable.get("A")).getCount());

      TestModel s = site("script.txt");
      int[] types = {10, 11, 14, 15, 16, 17};
      for (int i = 0; i < 6; i++)
         assertEquals(types[i], s.getQuestion(i).qType);
   }

   @Test
   void fontLineSetsAStyleAndABadOneIsIgnored() {
      // Style 0 is set to 12 points, and a size of 3 then gives a 15-point font. The line whose
      // size is not a number leaves style 3 unset.
      Quest.setFntCol(0, "Dialog", 12, "PLAIN", Color.black);
      parse("FONT:2:Courier:3:ITALIC:#00FF00\nFONT:3:Serif:x:BOLD:#000000\n");
      assertEquals(new Font("Courier", Font.ITALIC, 15), Quest.fontStyles[2]);
      assertEquals(Color.green, Quest.colorStyles[2]);
      assertNull(Quest.fontStyles[3]);
   }

   @Test
   void gradesSumWeightsAndPassOrFail() {
      // Weights are 2, 1 and 1. Answers 1, 2, 1 get questions 1 and 3 right, which is 3 of 4, or
      // 75. That passes at 75 and fails at 76.
      TestModel m = parse("MODID:5\nTESTID:1\n" + q("QMC", 1, "A", "WT:2\n") + q("QMC", 2, "A", "")
         + q("QMC", 3, "B: part", ""));
      answer(m, "121");
      TestCanvas c = new TestCanvas(null, true, false, null);
      assertEquals(75, m.doGrades(c, 75));
      assertEquals("Total right 2 out of 4 (passed) :4:3", c.totalScore);
      // The grade is stored in the course record under MODID 5 and TESTID 1.
      assertEquals("075", CourseDB.QueryTestN(5, 1));
      assertEquals(75, m.doGrades(c, 76));
      assertTrue(c.totalScore.contains("(failed)"));

      // Category A has weight 3 with 2 right. The colon in "B: part" becomes a space in the
      // report.
      assertEquals(2, m.gradeByCat(c));
      assertEquals("A:3:2", c.catScore[0]);
      assertEquals("B  part:1:1", c.catScore[1]);
   }

   @Test
   void partialScoreSetsTheScale() {
      // On a scale of 10, two of three right grades to 6.
      TestModel m = new TestModel(null, "10");
      m.parseFile(new java.io.ByteArrayInputStream((q("QMC", 1, "A", "") + q("QMC", 2, "A", "")
         + q("QMC", 3, "A", "")).getBytes()));
      answer(m, "112");
      assertEquals(6, m.doGrades(new TestCanvas(null, true, false, "10"), 6));
   }

   @Test
   void randomTakesCountCategoryOrSpread() throws Exception {
      TestModel m = site("script.txt");
      Set<Quest> all = new HashSet<>(m.TestV);
      // Four distinct questions from the script are kept and renumbered 1 to 4.
      m.doRandom("any:4");
      assertEquals(4, m.Qct);
      assertEquals(4, new HashSet<>(m.TestV).size());
      assertTrue(all.containsAll(m.TestV));
      for (int i = 0; i < 4; i++)
         assertEquals(i + 1, m.getQuestion(i).seqN);

      m = site("script.txt");
      m.doRandom("any:Geography");
      assertEquals(3, m.Qct);
      assertEquals(1, m.catTable.size());
      assertEquals("Geography", m.getQuestion(2).category);

      // The pick is random, so it is repeated, and each run must give three questions from two
      // categories.
      for (int run = 0; run < 20; run++) {
         m = site("adaptive.txt");
         m.doRandom("cat:3");
         assertEquals(3, m.Qct);
         assertEquals(2, m.catTable.size());
      }
   }

   /** Runs the adaptive test, answering right while right is true, and returns how many it asked. */
   static int adapt(TestModel m, int min, int max, int pass, boolean right) {
      // getAdaptQ returns null when the test ends. In these scripts key 1 is right and key 2 is
      // wrong.
      Quest q = m.selectFirstQ(min, max, pass);
      int n = 0;
      while (q != null) {
         n++;
         QuestTest.keys(q, right ? "1" : "2");
         q = m.getAdaptQ();
      }
      return n;
   }

   @Test
   void adaptiveStopsOnPassOrAtTheMaximum() throws Exception {
      TestModel m = site("adaptive.txt");
      // All right answers stop at the minimum of 4 with a score of 800, over the pass level of
      // 700. All wrong answers run to the maximum of 8 with 0.
      assertEquals(4, adapt(m, 4, 8, 700, true));
      assertTrue(m.passed);
      assertEquals(800, m.actScore);

      m = site("adaptive.txt");
      assertEquals(8, adapt(m, 4, 8, 700, false));
      assertFalse(m.passed);
      assertEquals(0, m.actScore);
      assertEquals(8, m.ctWrong);
   }

   @Test
   void adaptiveEndsWhenNoCategoryHasAQuestionLeft() {
      TestModel m = parse(q("QMC", 1, "A", "DIF:100\n") + q("QMC", 2, "A", "DIF:100\n")
         + q("QMC", 3, "B", "DIF:100\n") + q("QMC", 4, "B", "DIF:100\n"));
      // Only two of the minimum three are asked, one per category, and the test is not passed.
      assertEquals(2, adapt(m, 3, 10, 900, true));
      assertFalse(m.passed);
      TestCanvas c = new TestCanvas(null, true, false, null);
      assertEquals(2, m.gradeByCat(c));
      assertArrayEquals(new String[] {"A:1:1", "B:1:1"}, c.catScore);
   }

   @Test
   void adaptiveLimitsComeFromTheCategories() throws Exception {
      TestModel m = site("adaptive.txt");
      // Zero limits let the categories set them: 3, 4 and 500 for this script.
      m.selectFirstQ(0, 0, 0);
      assertEquals(3, m.minQCount);
      assertEquals(4, m.maxQCount);
      assertEquals(500, m.passScore);

      StringBuilder six = new StringBuilder();
      for (int i = 1; i <= 6; i++)
         six.append(q("QMC", i, i % 2 == 0 ? "A" : "B", "TOP:t" + i + "\n"));
      m = parse(six.toString());
      m.selectFirstQ(0, 0, 0);
      // After totalReset, a second selection gives the same minimum.
      m.totalReset();
      m.selectFirstQ(0, 0, 0);
      assertEquals(3, m.minQCount);

      StringBuilder one = new StringBuilder();
      for (int i = 1; i <= 30; i++)
         one.append(q("QMC", i, "Only", "DIF:" + (i * 30) + "\n"));
      m = parse(one.toString());
      // With 30 questions in one category, the requested 5 and 5 give way to 10 and 20.
      m.selectFirstQ(5, 5, 0);
      assertEquals(10, m.minQCount);
      assertEquals(20, m.maxQCount);
   }

   @Test
   void categoryChoosesByDifficultyAndCountsByBand() {
      TestModel m = parse(q("QMC", 1, "C", "DIF:100\n") + q("QMC", 2, "C", "DIF:450\n")
         + q("QMC", 3, "C", "DIF:900\n") + q("QMC", 4, "D", "DIF:500\n"));
      CatTracker c = (CatTracker) m.catTable.get("C");
      // selectQ takes the middle difficulty, and higher and lower then take 900 and 100. No
      // question is given twice.
      Quest mid = c.selectQ();
      assertEquals(450, mid.difficulty);
      assertEquals(900, c.getHigher(450).difficulty);
      assertEquals(100, c.getLower(450).difficulty);
      assertNull(c.getLower(450));

      QuestTest.keys(mid, "1");
      // A right answer at 450 counts in band 1, and a question from category D is not graded here.
      assertTrue(c.gradeQ(mid));
      assertEquals(1, c.nQansByDif[1]);
      assertFalse(c.gradeQ(m.getQuestion(3)));
      assertEquals(1, c.nQasked);
   }

   @Test
   void topicsAreTakenInTurnAndTheHardestLeftIsFound() {
      TestModel m = parse(q("QMC", 1, "C", "TOP:x\nDIF:200\n") + q("QMC", 2, "C", "TOP:x\nDIF:300\n")
         + q("QMC", 3, "C", "TOP:y\nDIF:250\n") + q("QMC", 4, "C", "TOP:y\nDIF:350\n"));
      CatTracker c = (CatTracker) m.catTable.get("C");
      assertEquals(2, c.topicCount());
      // Two lower picks come from different topics. A higher pick past all difficulties still
      // finds a question left.
      Quest a = c.getLower(1000), b = c.getLower(1000);
      assertNotNull(b);
      assertFalse(a.topic.equals(b.topic));
      Quest last = c.getHigher(900);
      assertNotNull(last);
      assertFalse(last == a || last == b);

      String x = "TOP:x\nDIF:500\n";
      m = parse(q("QMC", 1, "C", x) + q("QMC", 2, "C", x) + q("QMC", 3, "C", x) + q("QMC", 4, "C", x)
         + q("QMC", 5, "D", "") + q("QMC", 6, "D", x));
      c = (CatTracker) m.catTable.get("C");
      // With four questions of one topic only three come out. Category D, which has a topic on
      // only one question, counts no topics.
      for (int i = 0; i < 3; i++)
         assertNotNull(c.getLower(1000));
      assertNull(c.getLower(1000));
      assertNull(c.getHigher(0));
      assertEquals(0, ((CatTracker) m.catTable.get("D")).topicCount());
   }
}
