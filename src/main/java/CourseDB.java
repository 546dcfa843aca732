import java.util.Hashtable;

//***********************************************************************
//***********************************************************************
//*                AA TTTTTTTTT EEEEEEEEE SSSSSSSS TTTTTTTTT           *
//*               AAAA   TTT    EE       SS          TTT               *
//*              AA  AA  TTT    EE       SS          TTT               *
//*              AA  AA  TTT    EE       SSSSSSSS    TTT               *
//*              AAAAAA  TTT    EEEEEEE  SSSSSSSS    TTT               *
//*              AA  AA  TTT    EE              SS   TTT               *
//*              AA  AA  TTT    EE              SS   TTT               *
//*              AA  AA  TTT    EEEEEEEEE SSSSSSSS   TTT               *
//***********************************************************************
//***********************************************************************
//*        C O U R S E  D A T A B A S E     S I N G L E T O N            *
//***********************************************************************
//*                                                                     *
//*                                                                     *
//*  This database contains information to determine what was           *
//*     accomplished by the person prior to logging in this time        *
//***********************************************************************
//***********************************************************************
public
class CourseDB
{
public static final String copyright = "copyright (c) 1999, Example Corp., Springfield";
   // Database states
// --------------------------------------------------------------------
    static int DBstatus = 0;
// --------------------------------------------------------------------
   // the current module being exercised
     
   static int DBmodule = 0;
   /**
    * This flag changes only through SetTestOver and ClearTestOver.
    */
   static boolean TestOver = false;

   // during the exercise, this database is of temporary nature
   static int NumberOfMod = 6;

   static String StudentID = null;
   static String StuStatus = null;
   static String AcctStatus = ":1";  // account level

   public static String AnswerStr = null;

   public static String testPass = null;
   public static String testFail = null;
// --------------------------------------------------------------------
//                   M O D U L E   D A T A B A S E
// --------------------------------------------------------------------
// Single threaded, available within the applet
// Entries are keyed by module number. Each entry is a 10 character
// string: the module signature ('m' plus one character), the 2 digit
// highest page reached ("ff" once the module is finished), then the
// test scores
// --------------------------------------------------------------------
   static Hashtable ModuleData = new Hashtable();

// ============================================================
   static void
   dumpStatic()
   {
      System.out.println( ("DBstatus= "+DBstatus+" DBmodule= "+
              DBmodule+" number of modules= "+NumberOfMod ) );
      System.out.println( ("StudentID= "+StudentID+" StuStatus= "+
                StuStatus) );
   } // dumpStatic
// ============================================================
   //     G E T  M O D U L E
   // get the current info on the module
   //    Each module string begins with the module signature
   //        ('m' plus one character)
   // ------------------------------------------------------------
   static String
   GetModData( int mx )
   {
      // Keys are Integer objects; Hashtable matches them by value, so a new Integer finds the
      // stored entry.
      Integer ix = new Integer( mx );
      return ( (String) ModuleData.get( ix ) );

   } // GetModuleData
// ============================================================
   static void
   setTestPass( String ps )
   {
      testPass = ps;
   } // setTestPass
// ============================================================
   static void
   setTestFail( String fl )
   {
      testFail = fl;
   } // setTestFail
// ============================================================
   static void
   SetTestOver()
   {
      TestOver = true;

   } // SetTestOver
// ============================================================
   static void
   ClearTestOver()
   {
      TestOver  = false;

   } // ClearTestOver
// ============================================================
   // for now we just get the last page processed successfully
   // within a particular module
   static int
   GetPageForMod( int mx )
   {
      // Reading a module's page also makes it the current module.
      DBmodule = mx;
      String mdat = GetModData( mx );
      int val = -1;
      if ( mdat == null )
         return val;

      try
      {
         // Characters 2-3 hold the page. A finished module ("ff") or any non-numeric page gives
         // -1.
         val = Integer.parseInt( mdat.substring(2,4) );
      }
      catch ( NumberFormatException ex )
      {
         val = -1;
      }
      return val;

   } // GetPageForMod
// ============================================================
   static String
   getMsig( int mx )
   {
      // Modules 1-9 are signed "m1".."m9"; from 10 on a letter is used, e.g. 12 gives 'A'+2, i.e.
      // "mC".
      if ( mx < 10)
         return ( "m" + String.valueOf( mx ) );
      else
         return ( "m" + (char) ('A' + (mx-10)) );

   } // getMsig
// ============================================================
   static void
   setAnswers( String ansStr )
   {
       AnswerStr = ansStr;

   } // setAnswers
// ============================================================
// fill each modules program table with data as we go along
// This method gets called once at course start on the Course Frame
// ------------------------------------------------------------
   static boolean
   initDB( String stuStatus, String studentID )
   {
      int stlen;     // stat string length
      StudentID = studentID;
      StuStatus = stuStatus;

      String tmSig = null;   // module signature
      int cPos = -1;  // character position
      String mDat = null;  // current module data
      int eLen;           // end position of the module data

      // The last two characters of the status string are the account level.
      stlen = StuStatus.length();
      AcctStatus = StuStatus.substring( (stlen-2) );

      // 10 for first, then 11 for remaining
      NumberOfMod = (stlen - 10) / 11 ;

      // The module count comes from the length: a 65-character string gives (65-10)/11 = 5
      // modules.
      System.out.println( ("initDB, AcctStatus =>" +
                               AcctStatus + "< status string length: " +
                                    stlen +
                                           " total modules= " +
                                                NumberOfMod) );

      for ( int i = 1; i <= NumberOfMod; i++ )
      {
         tmSig = getMsig( i );
         // A missing signature returns false at once, leaving earlier modules stored and DBstatus
         // unchanged.
         cPos = StuStatus.indexOf( tmSig );
         if ( cPos >= 0 )
         {
            eLen = cPos + 10;
            // The last module may be shorter than 10 characters, so it is taken to the end of the
            // string.
            if ( eLen >= stlen )
               mDat = StuStatus.substring( cPos );
            else
               mDat = StuStatus.substring( cPos, (cPos + 10) );
            System.out.println( (i+" >" + mDat + "<") );

            ModuleData.put( new Integer( i ), mDat );
         }
         else
         {
           System.out.println( ("unable to find sig:" +
                   tmSig + " for module " +
                           i) );

            return false;
         }

     }   // for num modules

    DBstatus = 1;   // open for business

    return true;

   } // InitDB
// ============================================================
   static
   String UpdateModPage( int mx, int pg, int numpgs )
   {
      DBmodule = mx;
      Integer ix = new Integer( mx );

      String mdat = (String) ModuleData.get( ix );
      if ( mdat == null )
      {
         // A new entry is 10 characters: the signature, page "00", then two 3-character
         // placeholder score fields.
         mdat = getMsig(mx) + "00xxxyyy";

      }

      // Once the module is finished ("ff"), later page updates are ignored. Position 0 always
      // holds 'm'.
      if ( mdat.indexOf("ff") > 0 )
         return mdat;

      // Reaching the last page writes "ff" instead of a page number.
      if ( pg == numpgs )
      {
         StringBuffer sb = new StringBuffer( mdat );
         sb.setCharAt( 3, 'f' );
         sb.setCharAt( 2, 'f' );
         ModuleData.put( ix, mdat = new String(sb) );
      }
      else
      {
         // These are two ASCII digits (0x30 is '0'), e.g. page 7 becomes "07".
         char tens = ((char) ((pg / 10) + 0x30));
         char ones = ((char)  ((pg % 10) + 0x30) );

         int cpg = 0;   // current page
         try
         {
            cpg = Integer.parseInt( mdat.substring(2,4) );
         }
         catch ( NumberFormatException ex )
         {
            cpg = 0;
         }

         // The stored page only moves forward; revisiting an earlier page leaves it unchanged.
         if ( pg > cpg )
         {
            StringBuffer sb = new StringBuffer( mdat );
            sb.setCharAt( 3, ones );
            sb.setCharAt( 2, tens );

            ModuleData.put( ix, mdat = new String(sb) );
         }
      } // else still in module

      return mdat;

   } // UpdateModPage
// ============================================================
// 
// set the result of a module test as 3 digits at position
//   tNum * 3 + 1 of the module string; a score of 100 or more
//   is stored as "100"

   static String
   SetModTest( int mx, int tNum, int sc )
   {
      DBmodule = mx;
      Integer ix = new Integer( mx );

      String mdat = (String) ModuleData.get( ix );
      System.out.println( ("CourseDB SetModTest, sc= "  + sc +
                               " was " + mdat) );

      if ( mdat == null )
      {
         mdat = getMsig(mx) + "00xxxyyy";

      }
      // The score field starts at tNum*3+1: test 1 uses characters 4-6 and test 2 uses 7-9. A
      // score of 87 is stored as "087".
      int vpos = (( tNum * 3 ) + 1 );
      int ones = 0;
      int tens = 0;
      int hundreds = 0;
      if ( sc >= 100 )
         hundreds = 1;
      else
      {
         ones = sc % 10;
         tens = sc / 10;
      }
      // A field that would run past the end of the string is not written, and the entry is
      // returned unchanged.
      if ( (vpos + 2) >= mdat.length() )
         return mdat;

      StringBuffer sb = new StringBuffer( mdat );
      sb.setCharAt( vpos++, (char) (hundreds + 0x30) );
      sb.setCharAt( vpos++, ((char) (tens + 0x30)) );
      sb.setCharAt( vpos, (char) (ones + 0x30) );

      ModuleData.put( ix, mdat = new String(sb) );

      return mdat;

   } // SetModTest
// ============================================================
//     Q U E R Y  T E S T
//-------------------------------------------------------------
// Return the 3 character score string for a test of the module
// ------------------------------------------------------------
   static String
   QueryTestN( int mx, int tNum )
   {
      DBmodule = mx;
      Integer ix = new Integer( mx );

      String mdat = (String) ModuleData.get( ix );
      if ( mdat == null )
         return null;

      // An unset test returns its placeholder characters, not digits.
      int vpos = (( tNum * 3 ) + 1 );
      return ( mdat.substring( vpos, vpos + 3 ) );

   } // QureyTestN
 
//=======================================================================
//                         S A V E  D B  S T A T E
//=======================================================================
// method to return the current status of the database
//=======================================================================
   static String
   SaveDBState()
   {
      // The capacity is only an initial size; the buffer grows if needed.
      StringBuffer sb = new StringBuffer( (NumberOfMod * 12) );
      String ms = null;

      for ( int i = 1; i <= NumberOfMod; i++ )
      {
         ms = GetModData( i );   // exercise data
         if ( ms != null )
            sb.append( ms );
         else
            System.out.println( ("SaveDBState null " + i) );

         // A colon goes between modules but not after the last. A missing module is skipped, yet
         // its separator is still added.
         if ( i < NumberOfMod )
            sb.append( ":" );

      } // for cummulative

     // append account level
      sb.append( AcctStatus );

      // The cached status string is replaced by the rebuilt one.
      StuStatus = sb.toString();

      return StuStatus;

   } // SaveDBState

} // class CourseDB
