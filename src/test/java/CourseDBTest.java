/*
 * Checks the course record kept in CourseDB's static fields. initDB reads a colon-separated status
 * into one entry per module. The tests then read pages and scores, move pages forward, set scores
 * and save the state back to a string. Because the record is static, each test rebuilds it from
 * STATUS first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The course record, as the page's other applets call it. */
class CourseDBTest {
   /**
    * The assertions below show the entry layout: 'm', the module number, a two-character page,
    * then two three-character score fields. A page of ff marks a finished module and gives -1.
    */
   static final String STATUS = "m105087xxx:m2ff100087:m312xxxyyy:m400xxxyyy:m500xxxyyy:AB123456:2";

   @BeforeEach
   void fresh() {
      // ModuleData outlives each test, so entries added by an earlier test would otherwise remain.
      CourseDB.ModuleData.clear();
      assertTrue(CourseDB.initDB(STATUS, "stu1"));
   }

   @Test
   void courseRecordReadsUpdatesAndSaves() {
      assertEquals(5, CourseDB.NumberOfMod);
      assertEquals(":2", CourseDB.AcctStatus);
      assertEquals(1, CourseDB.DBstatus);
      assertEquals(5, CourseDB.GetPageForMod(1));
      assertEquals(-1, CourseDB.GetPageForMod(2));
      assertEquals(-1, CourseDB.GetPageForMod(6));
      assertEquals("m314xxxyyy", CourseDB.UpdateModPage(3, 14, 20));
      assertEquals("m105087087", CourseDB.SetModTest(1, 2, 87));
      assertEquals("087", CourseDB.QueryTestN(1, 2));
      assertEquals("m105087087:m2ff100087:m314xxxyyy:m400xxxyyy:m500xxxyyy:2", CourseDB.SaveDBState());
   }

   @Test
   void pagesOnlyMoveForwardUntilTheModuleIsFinished() {
      // Page 7 is behind the stored 12, so nothing changes. Page 20 of 20 finishes the module, and
      // a finished module takes no further page.
      assertEquals("m312xxxyyy", CourseDB.UpdateModPage(3, 7, 20));
      assertEquals("m3ffxxxyyy", CourseDB.UpdateModPage(3, 20, 20));
      assertEquals("m3ffxxxyyy", CourseDB.UpdateModPage(3, 21, 30));
      assertEquals(-1, CourseDB.GetPageForMod(3));
      // An unknown module gets a new entry, and module 12 is written as C.
      assertEquals("m900xxxyyy", CourseDB.UpdateModPage(9, 0, 5));
      assertEquals("mC03xxxyyy", CourseDB.UpdateModPage(12, 3, 5));
   }

   @Test
   void scoresAreThreeDigitsInTheirField() {
      assertEquals("m105100xxx", CourseDB.SetModTest(1, 1, 100));
      assertEquals("100", CourseDB.QueryTestN(1, 1));
      assertEquals("m105100xxx", CourseDB.SetModTest(1, 3, 50));
      assertEquals("m700xxx042", CourseDB.SetModTest(7, 2, 42));
      assertEquals("m700xxx042", CourseDB.GetModData(7));
      CourseDB.ModuleData.put(new Integer(8), "m800xxxyy");
      assertEquals("m800xxxyy", CourseDB.SetModTest(8, 2, 50));
      assertEquals("xxx", CourseDB.QueryTestN(4, 1));
      assertNull(CourseDB.QueryTestN(6, 1));
   }

   @Test
   void statusWithoutAModuleSignatureIsRefused() {
      // fresh() left DBstatus at 1, so resetting it shows that the refused call does not set it.
      CourseDB.DBstatus = 0;
      assertFalse(CourseDB.initDB("m105087xxx:m305087xxx:m400xxxyyy:m500xxxyyy:m6:AB12345:01", "stu2"));
      assertEquals(0, CourseDB.DBstatus);
   }
}
