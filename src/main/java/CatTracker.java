import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Random;
import java.util.Vector;

public
class CatTracker extends Observable
{
public static final String copyright = "copyright (c) 1999, Example Corp., Springfield";
/**
 * These bounds split difficulty into three bands for the counters: 0-299, 300-699 and 700-999.
 */
static int cutoffs[] = { 0, 300, 700, 1000 };  // difficulty breaks for study
//=======================================================================
//                 T O P I C    I N F O R M A T I O N
//=======================================================================
   private Vector theQV;       // vector of Questions for category
   /**
    * These are questions handed out since construction or the last totalReset; selectors skip them
    * and gradeQ accepts only these.
    */
   private Vector suppliedQ;   // Q's sent to Test as active
   private Hashtable topicHash;

   // category info
   public String  catStr;

   // totals
   public int nQasked;
   public int nQcorrect;

   public int nQaskByDif[] = { 0,0,0 };
   public int nQansByDif[] = { 0,0,0 };
   public int nQerrByDif[] = { 0,0,0 };

   // status of the test currently in progress
   int lastDif;
   boolean lastRslt;

   /**
    * One generator, created lazily on the first selRandom call, is shared by all trackers.
    */
   static Random ranf;
// --------------------------------------------------------------------
   static Object
   selRandom( Vector v )
   {
      // This returns a random element and removes it from v, so the caller's vector shrinks; an
      // empty vector gives null.
      if ( ranf == null )
      {
         ranf = new Random();
      }

      int i, sz;
      sz = v.size();
      if ( sz == 0 )
         return null;

      i = 0;
      if ( sz > 1 )
         i     = Math.abs( ranf.nextInt() ) % sz;
      Object picked = v.elementAt( i );
      v.removeElement( picked );
      return picked;

   } // selRandom
// ============================================================
   CatTracker( Quest q )
   {
      theQV = new Vector( 10 );
      suppliedQ = new Vector( 10 ); // supplied to Test for answers
      // Whether this tracker is topic based is fixed by the first question: topicHash exists only
      // if that question has a topic.
      if ( q.topic != null )
      {
         topicHash = new Hashtable(10);
         TopTracker tt = new TopTracker( q );
         topicHash.put( q.topic, tt );
      }
      theQV.addElement( q );
      catStr = q.category;

   } // constructor
// ============================================================
   public int
   addNewQ( Quest q )
   {
      theQV.addElement( q );
      if ( q.topic != null && topicHash != null )
      {
         TopTracker tt = (TopTracker) topicHash.get( q.topic );
         if ( tt == null )
         {
            tt = new TopTracker( q );
            topicHash.put( q.topic, tt );
         }
         else
            tt.addNewQ( q );
      }

      return theQV.size();

   } // addnewq
// ============================================================
   public int
   getCount()
   {
      return theQV.size();

   } // getCount
// ============================================================
   public Vector
   getQVector()
   {
      // This returns the live vector, not a copy, so changes made by the caller affect selection.
      return theQV;

   } // getQVector
// ============================================================
   public int
   topicCount()
   {
      if ( topicHash != null )
         return  topicHash.size();

      return 0;
   } // topicCount
// ============================================================
   // start at a middle difficulty, then aim high after a correct
   // answer and low after a wrong one
   public Quest 
   selectQ()
   {
      // An empty suppliedQ means nothing has been handed out since construction or totalReset, so
      // the stale lastRslt is ignored.
      if ( suppliedQ.size() == 0 )
         return selectQ( 500 );

      else if ( lastRslt )
         return selectQ( 900 );
      else
         return selectQ( 100 );

   } // selectQ() with no args

// ============================================================
   public Quest 
   selectQ( int dif )
   {
      if ( topicHash != null )
         return selQbyTop( dif );
      else
      {
         Enumeration en = theQV.elements();
         Quest q;
         // The accepted gap widens by 100 each pass, from under 100 up to under 900. For dif 500,
         // the first pass takes 401..599. Nothing is returned if no unanswered, unsupplied
         // question is within 899.
         for ( int cutoff = 100; cutoff < 1000; cutoff += 100 )
         {
            en = theQV.elements();
            while ( en.hasMoreElements() )
            {
               q = (Quest) en.nextElement();
               if ( !q.gotAns &&
                      suppliedQ.contains( q ) == false &&
                         closeDif( q, dif, cutoff ) )
               {
                  // Recording the question prevents repeats until totalReset and lets gradeQ
                  // accept it.
                  suppliedQ.addElement( q );  // avoid repeats
                  return q;
               }
            } // while elements
         } // for cutoffs

         System.out.println( ("selectQ(dif) returns null cat: " + 
                   catStr) );
      } // is simple category ?

      return null;

   } // selectQ(dif)
// ============================================================
   // choose a higher difficulty question, which has not been used,
   // try just a little bit more difficult
   //
   public Quest
   getHigher( int faceDif )
   {
       Quest q = null;

       if ( topicHash != null )
       {
          TopTracker tt;

          tt = findUnUsedTop();
          if ( tt == null )
             return null;
          q = tt.getHigher( faceDif );
          suppliedQ.addElement( q );
          return q;
       }
       else
       {
          Enumeration en;

          // Each pass accepts difficulties in (faceDif, faceDif+cutoff]. For faceDif 400, the
          // first pass takes 401..500, so the nearest harder band wins.
          for ( int cutoff = 100; cutoff < 1000; cutoff += 100 )
          {
              en = theQV.elements();
              while ( en.hasMoreElements() )
              {
                 q = (Quest) en.nextElement();
                 if ( !q.gotAns &&
                      suppliedQ.contains( q ) == false &&
                         (q.difficulty > faceDif) &&
                             ( q.difficulty <= (faceDif+cutoff) ) )
                 {
                     suppliedQ.addElement( q );  // avoid repeats
                     return q;
                 }
              } // while it
           } // for

           System.out.println( ("getHigher(dif) returns null cat: " +
                                               catStr) );
         } // not topic based

         return null;

    } // getHigher

// ============================================================
    public Quest
    getLower( int faceDif )
    {
       Quest q = null;

       if ( topicHash != null )
       {
          // select topics which have not been used up
          TopTracker tt = findUnUsedTop();
          if ( tt == null )
             return null;
          q = tt.getLower( faceDif );
          if ( q == null )
          {
            System.out.println( ("cat.getLower null, tt= " +
                                       tt.dump() ) );

          } // null question

          suppliedQ.addElement( q );
          return q;
       } // topic based
       else
       {
         Enumeration en;
         // Each pass accepts difficulties in (faceDif-cutoff, faceDif). For faceDif 400, the first
         // pass takes 301..399.
         for ( int cutoff = 100; cutoff < 1000; cutoff += 100 )
         {
             en = theQV.elements();
             while ( en.hasMoreElements() )
             {
                q = (Quest) en.nextElement();
                if ( !q.gotAns &&
                      suppliedQ.contains( q ) == false &&
                         (q.difficulty < faceDif) &&
                                (q.difficulty > (faceDif-cutoff)) )
                 {
                     suppliedQ.addElement( q );  // avoid repeats
                     return q;
                 }
            } // it
         } // for
         System.out.println( ("getLower(dif) returns null cat: " +
                                                catStr) );

     } // not topic based

     return null;

    } // getLower
// ============================================================
    private TopTracker
    findUnUsedTop()
    {
       // Topics with the fewest supplied questions are preferred. Pass 0 takes only topics with
       // none, then up to 1, then up to 2. A random pick is made from the first non-empty set;
       // null results if every topic already has 3 or more.
       TopTracker tt = null;
       int mxallow;

       Vector choices = new Vector();
       for ( mxallow = 0; mxallow < 3; mxallow++ )
       {
          Enumeration en = topicHash.elements();
          while ( en.hasMoreElements() )
          {
             tt = (TopTracker) en.nextElement();
             // This is run on every pass for a topic whose supplied count is zero.
             if ( tt.getSuppliedCount() == 0 )
             {
                tt.shakeUpTOP();
             }
             if ( tt.getSuppliedCount() <= mxallow )
             {
                choices.addElement( tt );

             }
          } // while
          if ( choices.size() > 0 )
               return (TopTracker)selRandom( choices );

      } // for

      return null;

    } // findUnUsedTop
// ============================================================
     // true if the question difficulty is within allowDiff of goalDif
     private boolean
     closeDif( Quest q, int goalDif, int allowDiff )
     {
        // The comparison is strict, so a gap equal to allowDiff is rejected. Goal 500 with allow
        // 100 accepts 401..599.
        if ( Math.abs( q.difficulty - goalDif ) < allowDiff )
           return true;

        return false;

     } // closeDif
// ============================================================
   private Quest
   selQbyTop( int baseDif )
   {

      // Topic-based selection goes through getLower with the target raised by 10, e.g. 500 becomes
      // 510.
      return getLower( (baseDif + 10) );

    } // selQbyTop
//=======================================================================
//                              G R A D E  Q
//=======================================================================
// method to call after the learner answers a question
//=======================================================================
   public boolean
   gradeQ( Quest q )
   {

      // A question not supplied by this tracker is logged and left out of every counter.
      if ( suppliedQ.contains( q ) == false )
      {
         System.out.println( ("Erroneous gradeQ call " +
                                                  q)  );


         return false;
      }

      q.calcScore();
      // Any non-zero actScore counts as correct.
      lastRslt = q.actScore != 0;
      lastDif = q.difficulty;

      int dif = 0;

      // This finds the band index from cutoffs, e.g. difficulty 450 stops at 1 because 300 <= 450
      // < 700.
      while ( ( dif < 3 ) &&
                  ((lastDif < cutoffs[dif]) ||
                      (lastDif >= cutoffs[dif+1]) ) )
      {
         dif++;
      }

      nQasked++;
      nQaskByDif[ dif ]++;
      if ( lastRslt )
      {
         nQcorrect++;
         nQansByDif[ dif ]++;
      }
      else  // was wrong
         nQerrByDif[ dif ]++;

     return lastRslt;

   } // gradeQ
//=======================================================================
//                        T O T A L  R E S E T
//=======================================================================
// method to reset supplied count (are they examing again)
//=======================================================================
   public void
   totalReset()
   {

       System.out.println( ("Reset CAT:" + catStr) );


      // Topic trackers are reset first. Clearing suppliedQ below makes selectQ start again at 500.
      if ( topicHash != null )
      {
         Enumeration en = topicHash.elements();
         TopTracker tt;
         while ( en.hasMoreElements() )
         {
            tt = (TopTracker) en.nextElement();
            tt.totalReset();
         }
      } // topic based

      // whether or not we are topic based, we need to clean up here

      suppliedQ = new Vector( 10 );
      nQcorrect = 0;
      nQasked = 0;
      int dif = 0;
      while ( dif < 3 )
      {
         nQaskByDif[ dif ] = 0;
         nQansByDif[ dif ] = 0;
         nQerrByDif[ dif ] = 0;
         dif++;
      } // for

      // -1 marks that nothing has been graded since the reset.
      lastDif = -1;

   } // totalReset
//=======================================================================
//                             D U M P
//=======================================================================
// method to dump this out
//=======================================================================
   public void
   dump()
   {
      System.out.println( ("CatTracker " + catStr +
                                      " topic ct " + topicCount()) );

   } // dump
} // class
