import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Random;
import java.util.Vector;

/**
 * Parses a test file of TAG:value lines into Quest objects, groups them by category in catTable,
 * and can then pick a random subset or run an adaptive test. TestV holds the questions currently
 * in play.
 */
public class TestModel extends Observable
{
  public static final String copyright = "copyright (c) 1999,2000,2001,2002, Example Courseware, Inc.";
  
  /**
   * tags and tagN are parallel arrays and must stay the same length: the static block walks
   * tags.length and indexes tagN with it. The codes are not in index order; END maps to 99 and
   * QEND to 19.
   */
  static String tags[] = { "REM","START","END","FONT","TITLE","MODID","TESTID","CBASE","NAME","CAT","TOP",
		"QMC","QMCM","QGRID","QGRIDM","QTX","QTXU","QMCI","QMCIM","QEND",
		"TXT","OPT","ANS","ERR","JMP","LNK","WT","DIF","ROWS","COLS",
		"IMG","CHK"
	};
  /**
   * These codes are the case labels in parseFile, so changing one here means changing the matching
   * case there.
   */
  static int tagN[] = { 0,1,99,2,3,4,5,6,7,8,9,
                       10,11,12,13,14,15,16,17,19,20,
					   21,22,23,24,25,29,31,
					   30,26,27,28
					  };
  public static Hashtable tagTable = new Hashtable();   
  /**
   * Static, so every TestModel shares it; the most recent constructor with a TesterInt parent
   * decides its value.
   */
  static boolean qaireFlag = false;  // set when the parent applet is a questionnaire

  static
   {
     for ( int i=0; i<tags.length;i++ )
	   tagTable.put (tags[i], new Integer(tagN[i]));
   }
  public int Qct;   // index, also the count for Q
  String wrk;
  Applet parent;
  Vector  TestV;    // vector of all the Quests
  public String Title;   // Test title
  public int modN, testN; // module number and test number
  Hashtable catTable;
  String randomParam;
  boolean randByCatFlag = false;
  boolean notRAND = true;
  int mxscore = 100;
  String partialscoreStr;
  int randTargetN;
  Vector origTestV;   // for copy of Quests before random selection
   
  //from Adaptive techniques
  boolean lastQgrade;
  Random aR;
  String[] catOrderStr;   // array of the test's cat names, in random order
  int catPos = 0;   // position in the array that we need to retrieve next
  int catsTried;   // categories that gave no question for the current pick
  public boolean passed;
  public int actScore;
  public int passScore = 500;
  public int minQCount;
  public int maxQCount;
  public int totalTopics;
  int totalSc, ctRight, aveRightDif, ctWrong, aveWrongDif;

  /**
   * sum up all the values in an array of ints
   */
  final static int sumInts(int[] v) {
      int res = 0;
      for(int i = 0; i < v.length; i++) res += v[i];
      return res;
  }
  
  public TestModel()
   {
     super();
     Qct = 0;
     TestV = new Vector();
     catTable = new Hashtable(10);
   }

  /**
   * A null ppt keeps mxscore at 100. A non-numeric ppt throws NumberFormatException out of the
   * constructor.
   */
  public TestModel(Applet parent, String ppt)
   {
     this(parent);
	 partialscoreStr = ppt;
	 if ( ppt!=null )
	   mxscore=Integer.parseInt(ppt);
   }

  public TestModel(Applet parent)
   {
     super();
	 this.parent = parent;
     Qct = 0;
	 // With a parent that is not a TesterInt, qaireFlag keeps whatever value it already had.
	 if ( parent instanceof TesterInt )
	   qaireFlag = ((TesterInt)parent).isQuestionnaire();
     TestV = new Vector();
     catTable = new Hashtable(10);
   }

  /**
   * Returns false on any exception, including one from a question's addData, and true when the
   * stream runs out. Lines with no colon, or a colon in the first position, are skipped.
   */
  public boolean parseFile( InputStream instr)
   {
     Quest qp = null;
	 int tcolon;
	 String tStr;
     Object tagCode;

     try
	 {
       DataInputStream dstr=new DataInputStream (new BufferedInputStream(instr,4096));
       wrk=dstr.readLine();
       while ( wrk!=null )
	   {
	     tcolon = wrk.indexOf(':');
	     if (tcolon>0)  //valid colon
	     {
		   tStr = wrk.substring(0,tcolon);   // 1st part is the tag
		   tagCode = tagTable.get(tStr);
		   if ( tagCode instanceof Integer )
		    switch ( ((Integer)tagCode).intValue() )
		      {
 		        // The substring starts at the colon, which getN expects; MODID:12 gives 12.
 		        case 4: modN = getN(wrk.substring(tcolon)); break;
   		   	    case 5:	testN = getN(wrk.substring(tcolon)); break;
   		   	    case 0:
   		   	    case 1: break;   //skip rem,start
   		   	    case 2:  //font has 3 values sep by :
	              System.out.println("Set font:"+wrk);
				  Quest.setFntCol(wrk); break;
				// Everything after the first colon, colons included; TITLE: alone gives an empty
				// title.
				case 3:  // title:string, ignore :'s in the row
				   if ( wrk.length() > tcolon+1  )
 					   Title = wrk.substring(tcolon+1);
				   else
					 Title = "";
 				   break;
   			/*Now the quest parsers*/
   			    case 10: //QMC
				  // addData gets the same stream, so any lines it reads are not seen by this loop.
				  qp = new QuestMC(true);
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 10;
					addNewQ( qp );
				  }
				  break;
   			    case 11: //QMCM
				  qp = new QuestMC(false);
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 11;
					addNewQ( qp );
				  }
				  break;
   			    case 14: //QTX
				  qp = new QuestTX(false);
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 14;
					addNewQ( qp );
				  }
				  break;
   			    case 15: //QTX UnMarked
				  qp = new QuestTX(true);
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 15;
					addNewQ( qp );
				  }
				  break;
   			    case 16: //QMCI
				  qp = new QuestMCI(true);
				  qp.parent = this.parent;   // giving it the applet 
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 16;
					addNewQ( qp );
				  }
				  break;
   			    case 17: //QMCIM
				  qp = new QuestMCI(false);
				  qp.parent = this.parent;   // giving it the applet  
				  if (qp.addData(dstr,wrk))
				  {
	 				Qct++;
					qp.qType = 17;
					addNewQ( qp );
				  }
				  break;
  				// END only logs; reading continues to the end of the stream.
  				case 99: System.out.println("End parse");  //END
				  break;
			    default:
				  System.out.println("Unexpected tag "+tagCode);
				  System.out.println(wrk);
				  if ( qp != null ) qp.dump();
            }  //end switch
            else
				  System.out.println("Bad Tag in line:"+wrk);
         } //if tcolon
	     
	     wrk=dstr.readLine();	 //getting next line of data
	   } //while
       return true;
	 }
	 catch (Exception e)
	  {
	   System.out.println("TestModel.parseFile err "+e);
	   return false;
	  }

   }

  /**
   * snum must start with the colon. The value runs to the next colon or the end: ":12" gives 12
   * and ":a:b" tries "a". Anything that does not parse gives 0, as does "::5".
   */
  private int getN(String snum)
  {
    int i=snum.indexOf(':',1);
    String numstr;
    if (i>1)  //colon there
      numstr=snum.substring(1,i);
    else
      numstr=snum.substring(1);
    try{ 
      i = Integer.parseInt(numstr); 
	   }
    catch (NumberFormatException e)
	 { i=0; }
    return i;  
  }

  /**
   * Out-of-range indexes return null, which ends the while loops in doGrades and ansToString.
   */
  public Quest getQuestion(int i)
  {
    if (i>=0 && i<TestV.size() )
      return (Quest)TestV.elementAt(i);
	else
	  return null;  //bad number passed
  }

   /**
    * Returns null when checkPassFail ends the test, or when no category gives a question; the
    * outcome is then in passed.
    */
   public Quest getAdaptQ()
    {
	  // grade the current question, then pick the next one from the result
	  boolean oldresult = gradeAdaptQ();
	  if (oldresult)
	    System.out.println("getAdaptQ - OK");
	  else
	    System.out.println("getAdaptQ - Wrong");
	  catsTried = 0;
	  return selectNextQ(oldresult);
	}

   private boolean gradeAdaptQ()
    {
      Quest tQ;
	  CatTracker catTrk;
	  // get the currently last question and see what category it is
	  // and add the result to the category object
	  tQ = (Quest)TestV.lastElement();   
	  // The last question in TestV must have a category in catTable, or this throws.
	  catTrk = (CatTracker)catTable.get(tQ.category);
      return lastQgrade = catTrk.gradeQ(tQ);
	}

  /**
   * Clear out all the setting of input, flags and answers
   */
   public void clearPrev()
  {
    Enumeration qE = TestV.elements();
    Quest tQ;

    while ( qE.hasMoreElements() )
	 {
	  tQ = (Quest)qE.nextElement();
	  tQ.clear();
	 }
   }

  
  public int doGrades(TestCanvas tCanvas, int minPpt)
     { 
	   Quest qp;
       int i=0;
       int tgot = 0, tscore = 0, tshould = 0, tdif = 0;
       String result = null;
 	   int ppt=0;
       while ( (qp=getQuestion(i++)) != null )
        {
 		  qp.calcScore();
		  System.out.println("possible: "+qp.posScore+ " got: "+qp.actScore+" wt: "+qp.weight);
		  tgot += qp.actScore;
		  tdif += qp.posScore-qp.actScore;
          tshould +=  qp.posScore*qp.weight;
		  tscore += qp.actScore*qp.weight;
        }
		System.out.println("Number right = "+Integer.toString(tgot));
		System.out.println("  wrong = "+Integer.toString(tdif));
        System.out.println("\nScore = "+Integer.toString(tscore)+" out of possible "+Integer.toString(tshould));
	 	// Integer division truncates; with mxscore 100, tscore 2 and tshould 3 give 66. A tshould of
	 	// 0, as with an empty test, throws ArithmeticException.
	 	ppt = mxscore*tscore/tshould;
		if ( ppt>=minPpt )
		   result = "(passed)";
		else
           result = "(failed)";
 		tCanvas.setScore( tgot, tdif, tscore, tshould, result);
	    System.out.println("Calling SetModTest modN= "+modN+" testN= "+testN+
			               " ppt= "+ppt+" result= "+result );
 	    // The percentage is recorded even when the result is a failure.
 	    CourseDB.SetModTest(modN,testN,ppt);
	    return ppt;
	  }


	 /**
	  * Questions with a null category belong to no tracker and are left out. With no categories
	  * this returns 0 and setCatScore is not called.
	  */
	 public int gradeByCat(TestCanvas tCanvas)
	  { 
		Enumeration catE; 
		String curCatStr;
		Quest qp;
        int i=0;  //i is test Q #
        int tgot = 0, twrongct = 0, tscore = 0, tshould = 0;
 		String catResult;
//create ordered vector of stringized results
        String[] catResults;
		int catCount = catTable.size();//hashtable of category trackers
		int catCNum;
		if ( catCount==0 ) return 0;
		catCNum=0;
 		catResults = new String[catCount];
		System.out.println("Start gradeByCat");
        catE = catTable.keys();
        while ( catE.hasMoreElements() )
        {
          curCatStr = (String)catE.nextElement();
          CatTracker catT = (CatTracker)catTable.get(curCatStr);
		  System.out.println(curCatStr+" = "+catT.getCount());

		  tgot = tscore = tshould = twrongct = 0;  // clear it per category
		  for (i=0;i<TestV.size();i++)
          {
            qp = getQuestion(i);
            if (curCatStr.equals(qp.category))
 			{
		      qp.calcScore();
		      tgot += qp.actScore;
		      twrongct += qp.posScore-qp.actScore;
              tshould +=  qp.posScore*qp.weight;
		      tscore += qp.actScore*qp.weight;
			}
          }
		  // Colons in the name become spaces so the name:possible:got fields stay separable.
		  curCatStr = curCatStr.replace(':',' ');
		  catResult = curCatStr+":"+tshould+":"+tscore;
		  catResults[catCNum++] =catResult;
		}

		// time to: sort the strings and send them off
		for ( i=0; i<catResults.length;i++)
		  System.out.println("gradeByCat result: "+catResults[i]);
		// Sorting makes the order independent of Hashtable key order; compareTo is case-sensitive.
		shellSort(catResults);
 		tCanvas.setCatScore(catResults);
		return catCount;
	  }

     /** Return the answers in a string that can be written into the 
	   * file or db.
	   */
    public String ansToString(boolean ignore)
     {
        Quest qp;
		int i=0;
		StringBuffer sbuf = new StringBuffer(400);
		// Output looks like M2:T5: followed by origN.answers.score, per question, each entry
		// ending in a comma.
		sbuf.append("M"+modN+":T"+testN+":");
        while ((qp=getQuestion(i++)) != null )
         {
		   qp.calcScore();    //sets actScore, answer string to return
           sbuf.append(qp.origN);
		   sbuf.append('.');
		   // The cast holds because parseFile sets qType 14 only on a QuestTX.
		   if (ignore && qp.qType==14 )

             sbuf.append(((QuestTX)qp).recordableAns());

		    else
			 sbuf.append(qp.allAnsStr());
		   sbuf.append('.');
		   sbuf.append(qp.actScore);
		   sbuf.append(',');
		 }
	   return sbuf.toString();
     }

   private void addNewQ( Quest aNewQuest )
   {
        CatTracker tCatTrk;
		TestV.addElement( aNewQuest );
		// Until doRandom runs, a question's qendN is expected to equal its 1-based position; a
		// mismatch is only logged.
		if ( notRAND && TestV.size() != aNewQuest.qendN )
 		  System.out.println("QEND number sequence problem "+aNewQuest.qendN);
		aNewQuest.parent = parent;   // may be required by quest
		if ( aNewQuest.category == null )
		 return;
		else
		{
		  tCatTrk = (CatTracker)catTable.get(aNewQuest.category); 

		  // A new tracker is built from the question itself; put is repeated for an existing
		  // tracker, which leaves the table unchanged.
		  if ( tCatTrk == null )
		  {
		    tCatTrk = new CatTracker(aNewQuest);
		  }
		  else
		    tCatTrk.addNewQ( aNewQuest );  // in case already exists
 		  catTable.put(aNewQuest.category, tCatTrk);
		 }
   }

   /**
    * Loads images for at most 10 questions from startPt; only the first one passes true. A startPt
    * past the end loads nothing. The return value is always false.
    */
   public boolean lookAhead( Applet parent, int startPt)
    {
       // start loading the images of up to the next 10 questions
       boolean pendFlag = false;
       Quest tQ;
	   int maxQnow=TestV.size();
	   int max = startPt+10;
	   if ( max > maxQnow ) max = maxQnow;
       for (int i = startPt;i< max;i++)
       {
          tQ = (Quest)TestV.elementAt( i );
          if (tQ.imgStr != null )
		   { if (! tQ.imgError && tQ.img==null )
	          tQ.loadResource( parent, (i==startPt) );
		   }
       }
	   Thread.yield();
       return pendFlag;
    }
/** create the random test w/so many questions - unique and in a random order
  * accepts prefix:number, or prefix:catname to use a single category;
  * a "cat" prefix spreads the selection over the categories
  @param howmany the random selection parameter
  */
  public void doRandom(String howmany)
   {
	 String target1 = null;
	 Random aR = new Random();
	 randomParam = howmany.trim();
	 // The copy is taken before any selection, so totalReset can still reach every question.
	 origTestV = (Vector)TestV.clone();   // save the original questions Q object order
	 randTargetN = TestV.size();   //just in case can't parse
	 try
	  {
  	   int i;
	   i = randomParam.indexOf(":");   //see if we have prefix:number or prefix:catname
	   // The forms are prefix:number for a count, or prefix:name for one category. With no colon,
	   // or a name that is not a category, the target stays the full size and the questions are
	   // only reordered.
	   if ( i>0 && i+1 < randomParam.length() )
	    {
	      target1 = randomParam.substring(i+1);
	      randTargetN = Integer.parseInt(target1);
		}
	   }
	 catch (NumberFormatException fe)
	  {  // not a number, so treat it as a category name
		CatTracker catT;
		catT = (CatTracker)catTable.get(target1);  //tracker of the named category
		if ( catT!= null )
		 {
		   System.out.println("Randomize single category: "+target1+" having "
			 +catT.getCount()+" questions.");
		 TestV = catT.getQVector();
		 randTargetN = TestV.size();   // and then get the full size we want
		 }
	  }   

  	System.out.println("Randomize "+randomParam+" ->"+randTargetN );

	Vector tmpV;
	// Spreading over categories needs a cat prefix, more than one category, and a target smaller
	// than the pool.
	if ( randomParam.startsWith("cat") && catTable.size()>1 && randTargetN < TestV.size() )
	 {
	   randByCatFlag = true;
	   System.out.println("Start randByCat");
	   tmpV = randByCat( aR );
	 }
	else  //just get from full vector randomly
	 {
	   tmpV = new Vector(randTargetN);
	   for ( int i=1; i<=randTargetN;i++ )
	   {
	     // selRandom removes each pick and returns null once TestV is empty, so the target must
	     // not exceed the question count.
	     Quest tQ = (Quest)selRandom( TestV, aR );
	     tQ.seqN = i;
	     tmpV.addElement(tQ);
	   }
	 }
	// Random order breaks the qendN sequence, so addNewQ's check is turned off before the
	// questions are added back.
	notRAND = false; //else we are dependent on q num input being sequential
	// The trackers are rebuilt from the selected questions only, in their new order.
	catTable = new Hashtable(10);  // lose all the category, will now add back resorted
	TestV = new Vector(randTargetN);
    Enumeration catE;
	catE = tmpV.elements();
	while ( catE.hasMoreElements() )
     addNewQ( (Quest)catE.nextElement() );
    Qct = TestV.size();   //new count of questions, random version
   }

 private Vector randByCat( Random aR )
  {
	 int catCount, catCNum,i;
	 // Shares are figured against the full pool: with target 10 and 40 questions, a category of 6
	 // gets 6*10/40 = 1, and one of 3 gets 0, which is raised to 1.
	 int total = TestV.size();   // intentionally from the original vector not selected
	 int temp;
	 String curCatStr;
     Quest tQ;
     Enumeration catE;
      catCount = catTable.size();//hashtable of trackers, one per category
      i=0;
      String[] catNames = new String[catCount];
      int[] catSizes = new int[catCount];
      int[] catShares = new int[catCount];
      Vector catQuestions[] = new Vector[catCount];
        catE = catTable.keys();  //list of keys (the names of the categories)
        while ( catE.hasMoreElements() )
        {
          curCatStr = (String)catE.nextElement();  //get the next category
          catNames[ i ] = curCatStr;
          CatTracker catT = (CatTracker)catTable.get(curCatStr);
          catSizes[ i ] = catT.getCount();  //count # questions in this category
          temp =  catSizes[ i ]*randTargetN/total;
          if ( temp == 0 ) temp = 1;   //same question may appear once from each cat
          catShares[i] = temp;
          catQuestions[ i ] = new Vector( catSizes[i] );
          i++;
        }
       
      /* Now break the questions up */
      catE = TestV.elements();
      while ( catE.hasMoreElements() )
      {
        tQ = (Quest)catE.nextElement();
        for ( i=0; i<catCount; i++ )
        {
          if ( catNames[i].equals( tQ.category)  )
          {
            catQuestions[i].addElement( tQ );
            break;
          }
        }
      }

      // be sure we have enough to get to target, just in case
      while ( sumInts(catShares) < randTargetN )
      {
         for (i = 0; i<catCount;i++ )
         {
           // The random value lies in 0..target-1, so a category with a larger share is more
           // likely to be picked for one more question. A category is never given more than it
           // holds.
           if ( catShares[i]< catSizes[i] && 
		        ( Math.abs( (aR.nextInt() % randTargetN) ) <= catShares[i] ) )
		   { 
			 catShares[i]++;
			 break;
		   }
         }
      }

       Vector picked = new Vector(randTargetN);
       /* Now go get the questions */
          for ( i=0; i<catCount; i++ )
          {
            for ( catCNum = 0; catCNum< catShares[i]; catCNum++ )
            {
              picked.addElement( selRandom( catQuestions[i], aR ) );
            }
          }
		////// order the result
	Vector tmpV = new Vector(randTargetN);
	// The minimum of one per category can push the sum past the target. Drawing exactly target
	// questions at random drops the extras and interleaves the categories.
	for ( int s=1; s<=randTargetN;s++ )
	   {
	     tQ = (Quest)selRandom( picked, aR );
	     tQ.seqN = s;
	     tmpV.addElement(tQ);
	   }

	  return tmpV;
    }

  /**
   * Returns null for an empty vector. It removes the pick, so later calls on the same vector draw
   * from what remains.
   */
  private Object selRandom( Vector catVector, Random aR )
  {
	Object selected;
     int select=0,size;
     size = catVector.size();
     if ( size==0 ) return null;
     if ( size>1 )
       select=Math.abs(aR.nextInt())%size;
     selected = catVector.elementAt( select );
     catVector.removeElement( selected );
     return selected;
   }

  /**
   * origTestV must already be set by doRandom or selectFirstQ.
   */
  public void totalReset()
   {
	   // clear catTracker stats and re-set the vector   
      CatTracker tCatTrk;
      Quest tQ;
	  // clear all the categories
      for (Enumeration catE = getCatEnum(); catE.hasMoreElements(); )
        {
           tCatTrk = (CatTracker) catE.nextElement();
           tCatTrk.totalReset();
        }
	  // clear the score of all the questions from the origTestV
      Enumeration qE = origTestV.elements();
	  System.out.println("Clearing origTestV ct "+origTestV.size());
      while ( qE.hasMoreElements() )
	 {
	  tQ = (Quest)qE.nextElement();
	  tQ.clear();
	 }
   }

  /**
   * Returns true when the test should end, with the outcome in passed. It never ends before
   * minQCount questions.
   */
  private boolean checkPassFail()
   {  // the primary processing of the pass/fail
     int curQnum = TestV.size();
	 if ( curQnum < minQCount ) return false;
	 Enumeration qE;
	 Quest tQ;
	 aveWrongDif =  aveRightDif = 0;
	 ctWrong = ctRight = 0;
	 totalSc = 0; 
	 qE = TestV.elements();
	 tQ = null;
	 while ( qE.hasMoreElements() )
	  {
		tQ = (Quest) qE.nextElement();
		if ( tQ.actScore>0 )
	    {
	      aveRightDif = aveRightDif + rateQ(tQ.difficulty);
	      ctRight = ctRight + 1;
	    }
		  else
	    {
	      aveWrongDif += rateQ(tQ.difficulty);
	      ctWrong++;
  	    }
	  }
	  // Equal to 100 times the summed rateQ values of the right answers, divided by the number
	  // asked. With 5 asked and 3 right at 6 each, 18*1000/50 = 360. All right and all hard gives
	  // 1000.
	  actScore = (aveRightDif*1000/(curQnum*10));  
      System.out.println("check: Questions "+curQnum+" current score: "+actScore);
	  // Passing is checked before the maximum, so a last question that reaches passScore counts as
	  // a pass.
	  if ( actScore >= passScore )
	  {
	    passed = true;
		return true;
   	  }
	  if ( curQnum >= maxQCount )
	  {
	    passed = false;
		return true;
      }
     return false;
   }  

  /**
   * Difficulty below 300 rates 4, 300 to 699 rates 6, and 700 or more rates 10.
   */
  private int rateQ(int dif )
  { // weight of a question by its difficulty band
    if ( dif < 300 )
        return 4;
    else
      if (dif < 700 )
         return 6;
      else
         return 10;
  }

  private void detMinMaxCount()
   {
    Enumeration catE;
    CatTracker catT;
    catE = catTable.elements();//trackers for each category
    totalTopics = 0;
    while ( catE.hasMoreElements() )
      {
        catT = (CatTracker)catE.nextElement();
        totalTopics += catT.topicCount();
      }
	int ct = catTable.size();
	int qct = origTestV.size();
      // One category with 30 questions gives min 10 and max 20. Four categories with 12 topics
      // give min 4+12/4 = 7 and max 12.
      switch ( ct )
      {
        case 0:
        case 1: minQCount = qct/3; maxQCount = 2*minQCount; break;
        case 2: 
        case 3: if ( totalTopics >3 )
		           {  minQCount = 1+totalTopics/3; maxQCount = totalTopics; }
                else
				   { minQCount = qct/4; maxQCount = qct/3; }
                break;
        case 4: 
        case 5: 
		case 6:
        case 7: if ( totalTopics >5 )
	             { minQCount = ct+totalTopics/ct; maxQCount = totalTopics; }
                else { minQCount = qct/4; maxQCount = qct/3; }
                break;
        case 8: 
        case 9: 
		case 10:
        case 11:
		case 12: if ( totalTopics >9 )
		           { minQCount = ct+totalTopics/ct; maxQCount = totalTopics; }
                else
				   { minQCount = ct; maxQCount = qct/3; }
                break;
        // With more than 12 categories this only logs, so the counts keep their earlier values
        // before the clamps below.
        default: System.out.println("detMinMaxCount problem");
      }
	   // At least 3 questions are always required, and the maximum never exceeds the number of
	   // questions.
	   if ( minQCount < 3 )
         minQCount = 3;
	   if ( maxQCount > qct )
         maxQCount = qct;
   }

  private void createRandomCatOrder()
   {
      aR = new Random();
	  int ctCat;
	  String curCat;
	  ctCat = catTable.size();
	  Vector catOrderV = new Vector(ctCat);
	  catOrderStr = new String[ctCat];
	  Enumeration catE = catTable.keys();
	  while ( catE.hasMoreElements() )   // place name of all the cats in a vector
	   {
		   catOrderV.addElement(catE.nextElement());
	   }
	  catPos = 0;
	  while ( catPos < ctCat )
	  {
		 // Drawing every name out of the temporary vector yields a shuffled category order.
		 curCat = (String)selRandom(catOrderV,aR);
		 catOrderStr[catPos] = curCat;
		 System.out.println("Cat: "+curCat);
		 catPos++;
	  }
	  catPos = 0;  // reset next one to get a new cat
	  System.out.println("Random cat order, ct "+ctCat);
   }

 /**
   * Start an adaptive test with the given limits and select its first question.
   */
  public Quest selectFirstQ(int minQcnt, int maxQcnt, int passP)
   {
	// This is the same vector object, not a copy; TestV is then replaced by a vector holding only
	// the questions asked.
	origTestV = TestV;  //original questions - but they got put into cats 
	// we want to get next random cat and randomly select a question from that cat
	createRandomCatOrder();
	// A zero minimum, or a maximum not above the minimum, makes the limits come from the
	// categories instead.
	if ( minQcnt == 0 || maxQcnt<= minQcnt )
	  {
		 detMinMaxCount();
	  }
	else
	  {
	    minQCount = minQcnt;  //these run the test
	    maxQCount = maxQcnt; 
	  }
	// passP of 0 or less keeps the default of 500.
	if ( passP > 0 )
	    passScore = passP; 		
	System.out.println("Min: "+minQCount+" Max: "+maxQCount+" passing: "+passScore);
	// There must be at least one category, or catOrderStr[0] is out of range.
	Quest curQ = ((CatTracker)catTable.get(catOrderStr[catPos++])).selectQ();
	if ( curQ == null )
	 { System.out.println("selectFirstQ null"); }
	else
	  { 
		TestV = new Vector(30); // bigger at least
		TestV.addElement( curQ );   
 		curQ.seqN = 1;
	  }
    return curQ;
   }

  private Quest selectNextQ(boolean oldResult)
  {
    Quest curQ = null;
    if ( checkPassFail() )  // result is in the object's variable passed
      return null;
	if ( catPos >= catOrderStr.length )   // do next category
	  catPos = 0;    // back to first
	CatTracker curCat = (CatTracker)catTable.get(catOrderStr[catPos++]);  //category tracker
	if ( curCat.lastDif == 0 )
      curQ = curCat.selectQ();   // get one at random to set a level
    else
      if (oldResult)   
        {
          curQ = curCat.getHigher(curCat.lastDif);
        }
       else
        {
          curQ = curCat.getLower(curCat.lastDif);
        }
	// Categories are visited in the shuffled order and wrap around. After a right answer the next
	// question comes from getHigher, after a wrong one from getLower. If the category returns
	// nothing, the next category is tried recursively; once every category has given nothing, the
	// test ends.
	if ( curQ != null )
	{
	  TestV.addElement( curQ );
      curQ.seqN = TestV.size();
	}
	else if ( ++catsTried < catOrderStr.length )
      curQ = selectNextQ(oldResult);
	return curQ;
  }

    /**
	 * shellsort a string array
	 */
	public void shellSort(String[] orderEm) 
	{
	   // Gaps follow 3h+1. The last pass has gap 0, which compares each element with itself and
	   // moves nothing.
	   int increment = 1;
	   while (increment < orderEm.length) increment = 3*increment+1;
	   while (increment>0)
	   {
	      increment = (increment-1)/3;
	 	  for (int startPos = increment; startPos<orderEm.length; startPos++)
		  {
		  String temp = orderEm[startPos];
		  int position = 0;
		  for(position = startPos-increment; position >= 0 && temp.compareTo(orderEm[position])<0; position -= increment)
				orderEm[position + increment] = orderEm[position];
		  orderEm[position + increment] = temp;
		  }
 	    }
	  }

  /**
   * Enumerates the CatTracker values, not the category names.
   */
  public Enumeration getCatEnum()
   { return catTable.elements(); }
   
  public void dump()
   {
      CatTracker tCatTrk;
      for (Enumeration catE = catTable.keys(); catE.hasMoreElements(); )
        {
		  String cat = (String)catE.nextElement();
          tCatTrk = (CatTracker)catTable.get(cat);
		  System.out.println(cat+" ct= "+tCatTrk.getCount());
          tCatTrk.dump();
        }

   }
}
