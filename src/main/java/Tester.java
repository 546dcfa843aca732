/*
 * Runs a timed or untimed multiple-question test inside an applet. init reads the applet
 * parameters and shows only a help card. start then launches one worker thread: run builds the
 * test, result, review, comment and last-chance cards, loads and parses the script file through
 * TestModel, and drives the Tstate state machine. AWT event handlers in handleEvent and the
 * TesterInt callbacks (goToQ, setToQ) change Tstate, Q, QN and RN and call wakeUP, which frees the
 * worker blocked in TestWait. After grading, answers and comments can be posted to a server script
 * on the page's host, and FinishUp sends the browser to a pass or fail page kept in CourseDB.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

//  E X H I B I T
// The exhibit image is stored in the Q record. It gets displayed in an
// ExhibitFrame when the Exhibit button is pressed.
//
//  S T A T E  T A B L E
// Tstate starts at 0 before the first question.
// 0 - start of each question: the test canvas requests focus, go to 1
// 1 - waiting for the user on the current question (TestWait)
// 2 - the user pressed Next or <Enter>, go to 3
// 3 - advance to the next question (advanceQuestion)
// 4 - back button, go to the previous question (backQuestion)
// 5 - end of questions, prepare and display lastCP, go to 6
// 6 - waiting in lastCP (TestWait)
// 10- grade the test and show the Rslt panel, go to 11
// 11- showing Rslt panel, waiting (TestWait). 'next' goes to 12,
//     'back' goes to 13.
// 12- next question in the Rslt panel (advanceRslt)
// 13- previous question in the Rslt panel (backRslt)
// 14- finished, leave the test (FinishUp)
// 20- end of an adaptive test, show the score, go to 11
// 99- the test thread ends
/////////////////////////////////////////////////////////////////////////////

public class Tester extends Applet implements Runnable,TesterInt{
   public static String version="version TM5 6-21-2002";
   public static final String copyright=
      "copyright (c) 1999,2000,2001,2002 Acme Testing Co. Springfield";
// applet parts
   Panel testP,topTP,helpP,rsltP,cmntP,lastCP;
   /**
    * Holds the review canvas and its buttons; it becomes the "Review" card in buildReviewP.
    */
   BorderPanel reviewP;
   Label titleLab,helpL;
   /**
    * reviewC fills the Review card. lastCCanvas fills the end-of-questions card and is built only
    * when the test is not adaptive, so it stays null in adaptive mode.
    */
   ReviewCanvas reviewC,lastCCanvas;
   Panel tBpanel;
   /**
    * testCanvas shows the question being answered. rsltCanvas, built with its second argument
    * true, shows graded questions and the score summary.
    */
   TestCanvas testCanvas,rsltCanvas;
   /**
    * Each scrollbar exists only when scrollBarFlag is on, so both may be null; every use is
    * guarded or passes the value through.
    */
   Scrollbar testSB,rsltSB;
   String studentID="";//from CourseDB
   /**
    * testBack, markCHK and reviewB are created only when noBack is false. exhibitB and
    * RsltExhibitB are created only when exhibitFlag is set. The code around them checks the same
    * flags before touching them.
    */
   Button testGo,testBack,showAnsB,exhibitB,reviewB;
   Checkbox markCHK;
   Button rsltGo,rsltBack,revContinueB,revGradeB,rsltDoneB,RsltReviewB;
   Button rsltComment,cmntCancel,cmntSend;
   Button lastReviewB,lastGradeB,returnB,RsltExhibitB;
   /**
    * testTimeTF exists only with a positive timer limit and rsltDIF only in adaptive mode. rsltCAT
    * is always created, because result navigation sets its text whether or not it is on screen.
    */
   TextField rsltCAT,rsltDIF,testTimeTF;
   TextArea helpTxt,cmntTA;
   /**
    * QN is the zero-based index of the question shown during the test. Grade is the score from
    * doGrades, or actScore for adaptive tests, and FinishUp compares it with passLevel.
    */
   int modN,testN,QN,Grade;
   /**
    * RN is the index browsed in the result card; -1 means the summary screen, where rsltCanvas is
    * given a null question.
    */
   int RN;
   boolean practice=false;
   /**
    * The exhibit window currently open, if any; every navigation step closes it and sets this back
    * to null.
    */
   ExhibitFrame EF=null;
   boolean exhibitFlag=false,imageFlag=false;
   boolean scrollBarFlag=true; // on
   boolean showObjFlag=false;
   /**
    * Card names used with this layout are "Help", "Test", "Rslt", "Cmnt", "Review" and "lastc".
    */
   CardLayout cards;
   Font testFont,titleFont,smallFont;
   Color barColor;
//
   TestTimer theTimer;
   /**
    * Seconds handed to TestTimer; it is 0 when the timer parameter does not parse.
    */
   int timeLimit;
   boolean timerFlag=false;
// model parts
   int passLevel=75;
   TestModel theTest=null;
   Quest Q;
   String scriptFileN;
   /**
    * Tshowing is true while the Test card is the visible one, and the Enter key handling depends
    * on it. skipQflag keeps Next enabled before an answer is given.
    */
   boolean Tshowing=false,skipQflag=false;
   boolean studyMode=false; //adds a Show Answer button
   boolean numHint=false; //does testCanvas show a hint
   boolean randomize=false; //randomize the order of the questions?
   String partialscoreStr;
   String adaptiveParam;
   /**
    * Adaptive mode, set only by adaptive=ON, also forces noBack and clears skipQflag.
    */
   boolean adaptFlag = false;
   boolean noBack=false;
   /**
    * Bounds passed to selectFirstQ for adaptive tests; they stay 0 when absent or unparsable.
    */
   int paramMinQ=0,paramMaxQ=0;
   String randomParam;
   String recordParam;
   /**
    * While the comment card is up, Enter is left to the text area instead of moving the test on.
    */
   boolean CmntShowing=false;
   /**
    * Names the comment script; null or "OFF" removes the Send Comments button and the comment
    * card.
    */
   String commentParam=null;
   // state machine vars
   int Tstate;
   /**
    * Worker thread running run; null before start and after the loop exits through state 14 or 99.
    */
   Thread tT=null;
   /**
    * Base URL that the script file name is resolved against; calcIpURL sets it.
    */
   URL ipURL;
   boolean ipTrick=false;
   /**
    * Answer string that recordResult sends; it is filled after grading or at the end of an
    * adaptive test.
    */
   String recordableStr;

   /**
    * Tstate must be 0 before the worker starts so run's loop begins by focusing the test canvas.
    * Only the Help card is added here; run adds the other cards on the worker thread.
    */
   public void init(){
      Tstate=0;
      super.init();
      setBackground(Color.black);
      barColor=new Color(255,0,0);
      // getParams must run before buildHelpP, which uses the titleFont and barColor it sets.
      getParams();
      // When CourseDB reports a positive status, the student ID is copied from it.
      if(CourseDB.DBstatus>0)
         getCourseData();
      cards=new CardLayout(1,1);
      setLayout(cards); 
      // Quest gets the applet width, so questions are laid out for the full panel width.
      Quest.TAwidth=this.size().width;
      buildHelpP();
      add("Help",helpP);
      cards.show(this,"Help");
      Tshowing=false; //help is showing first
      practice=false;
      testN=0;
      modN=0;
   }

   private void getCourseData(){
      studentID=CourseDB.StudentID;
      System.out.println("getCourseData "+studentID);
      System.out.println(CourseDB.StuStatus);
      System.out.println("CourseDB module = "+CourseDB.DBmodule);
   }

   /**
    * Called once from run after the first question is shown. The time field is attached only if
    * buildTestP created it (timer on and limit above 0).
    */
   private void startTimer(int seconds){
      theTimer= new TestTimer(seconds);
      if(testTimeTF!=null)
         theTimer.addField(testTimeTF);
      theTimer.addTestCanvas(testCanvas);
   }

   /**
    * Builds the result card: a top bar with either the objective field or a plain title, plus
    * difficulty in adaptive mode; the graded canvas; and a bottom bar of navigation buttons.
    */
   private void buildRsltP(){
      Panel topP,bottomP;
      rsltP=new Panel();
      rsltP.setLayout(new BorderLayout());
      rsltP.setFont(testFont);
      topP=new Panel();
      topP.setBackground(barColor);
      rsltCAT=new TextField(55); 
      if(showObjFlag){ 
	      topP.add(new Label("Objective:",Label.RIGHT));
 	      rsltCAT.setEditable(false); 
	      topP.add(rsltCAT); 
      }else
         topP.add(new Label("Graded Test",Label.CENTER));
      if(adaptFlag){
         topP.add(new Label("Difficulty:",Label.RIGHT));
         rsltDIF=new TextField(6);
         rsltDIF.setEditable(false);
	      topP.add(rsltDIF); 
      }
      rsltP.add("North",topP);
      int panH=size().height;
      if(scrollBarFlag){
         // The scrollbar shows one panel height out of three, so the canvas can scroll two more
         // heights; with a 400-pixel panel the range is 0 to 1200 with 400 visible.
         rsltSB=new Scrollbar(Scrollbar.VERTICAL,0,panH,0,(panH*3));
         rsltP.add("East",rsltSB);
      }
      // partialscoreStr is null unless the partialscore parameter parsed as an integer.
      rsltCanvas=new TestCanvas(this,true,false,partialscoreStr);
      rsltCanvas.setBackground(Color.white);
      rsltCanvas.setFont(testFont);
      rsltP.add("Center",rsltCanvas);
   // bottom
      bottomP=new Panel();
      bottomP.setBackground(barColor);
      // The comment card is built only here, so cmntP stays null unless comments are enabled, and
      // run adds the "Cmnt" card only when it exists.
      if(commentParam!=null && !commentParam.equalsIgnoreCase("OFF")){
         rsltComment=new Button("Send Comments");
         bottomP.add(rsltComment);
         buildCommentP();
      }
      rsltBack=new Button("Back");
      bottomP.add(rsltBack);
      rsltGo=new Button("Next");
      bottomP.add(rsltGo);
      if(exhibitFlag){
         RsltExhibitB=new Button("Exhibit");
         // Starts disabled; navigation enables it only for questions that have an exhibit.
         RsltExhibitB.disable();
         bottomP.add(RsltExhibitB);
      }
      RsltReviewB=new Button("Item Review");
      bottomP.add(RsltReviewB);
      rsltDoneB=new Button("Finished");
      bottomP.add(rsltDoneB);
      rsltP.add("South",bottomP);
   }

   /**
    * The Cancel and Send buttons are handled in handleEvent, and both return to the Rslt card with
    * Tstate 11.
    */
   private void buildCommentP(){
      Panel topP,bottomP;
      Panel eastP,westP;
      cmntP=new Panel();
      cmntP.setFont(testFont);
      cmntP.setLayout(new BorderLayout());
     // top 
      topP=new Panel();
      topP.setBackground(barColor);
      topP.add(new Label("Please Include Your email Address!"));
      cmntP.add("North",topP);
      eastP=new Panel();
      eastP.setBackground(barColor);
      cmntP.add("East",eastP);    
      westP=new Panel();
      westP.setBackground(barColor);
      cmntP.add("West",westP);    
      bottomP=new Panel();
      bottomP.setBackground(barColor);
      cmntCancel=new Button(" Cancel ");
      cmntSend=new Button(" Send ");
      bottomP.add(cmntCancel);
      bottomP.add(cmntSend);
      cmntP.add("South",bottomP); 
      cmntTA=new TextArea();
      cmntP.add("Center",cmntTA);
   }

   /**
    * returnB starts disabled and is enabled by setHelp only once the script has parsed, so the
    * user cannot reach an empty Test card.
    */
   private void buildHelpP(){
      Panel topP,bottomP;
      helpP=new Panel();
      helpP.setLayout(new BorderLayout());
      helpL=new Label("loading",Label.CENTER);
      helpL.setFont(titleFont);
      topP=new Panel();
      topP.setBackground(barColor);
      topP.add(helpL);
      helpP.add("North",topP);
      helpTxt=new TextArea("Test questions copyright \u00A9 2001 Example Publishing, Inc.,"+
         "\nTest engine copyright \u00A9 Acme Testing Co.\nLoading...\n");
      helpTxt.setEditable(false);
      helpP.add("Center",helpTxt);
      bottomP=new Panel();
      bottomP.setBackground(barColor);
      returnB=new Button("click here to return to test");
      bottomP.add(returnB);
      returnB.disable();
      helpP.add("South",bottomP);
   }

   /**
    * Called only after parseFile succeeds; it replaces the loading text with usage help and gives
    * the return button focus.
    */
   private void setHelp(){
      returnB.enable();
      returnB.requestFocus();
      helpTxt.setText(" With mouse\n");
      helpTxt.appendText("   Click on the line containing your chosen answer,\n");
      helpTxt.appendText("   then click on the \"Next\" button.\n\n");
      helpTxt.appendText(" With keyboard\n");
      helpTxt.appendText("   Type the character or digit corresponding to your\n");
      helpTxt.appendText("   chosen answer, then press <Enter>\n\n");
      helpTxt.appendText(" Check the \"Mark\" box to mark a question\n");
      helpTxt.appendText("   for later reconsideration.\n\n");      
      helpTxt.appendText(" Questions which may have multiple correct answers\n");      
      helpTxt.appendText("   have square checkboxes instead of 'radio' buttons.\n");
      helpTxt.appendText("   In this case, 1, some or all answers MAY be correct.\n");      
      helpTxt.appendText(" For those questions which require a typed in answer,\n");
      helpTxt.appendText("   type slowly and carefully. Some browsers can not keep\n");
      helpTxt.appendText("   up with rapid typing.\n");
   }

   /**
    * In adaptive mode the review card has no grade button, and this method returns before building
    * the last-chance card. revGradeB, lastCP, lastCCanvas, lastReviewB and lastGradeB therefore
    * stay null there, which works because adaptive tests end through state 20, not state 5.
    */
   private void buildReviewP(){
      Panel bottomC,topC;
      Label tl;
      reviewP=new BorderPanel();
      reviewP.setLayout(new BorderLayout());
      reviewP.setFont(testFont);
      topC=new BorderPanel();
      if(adaptFlag) //different messages for adaptive tests
         tl=new Label("Question Review");
      else     
         tl=new Label(" Question review - * = marked question ");
      topC.add(tl);
      if(!adaptFlag){
         tl=new Label("Red = incomplete");
         tl.setForeground(Color.red);
         topC.add(tl);
      }
      reviewP.add("North",topC);
      reviewC=new ReviewCanvas(this,testFont,true,adaptFlag);
      reviewP.add("Center",reviewC);
      bottomC=new BorderPanel(Color.white,true);
      bottomC.setFont(smallFont);
      bottomC.add(new Label("Double-click goes to Q#"));
      revContinueB=new Button("Continue at Selected");
      bottomC.add(revContinueB);
      if(!adaptFlag){
         revGradeB=new Button("Grade Test Now");
         bottomC.add(revGradeB);
      }
      reviewP.add("South",bottomC);
      add("Review",reviewP);
      // Adaptive tests never reach state 5, so they need no "lastc" card.
      if(adaptFlag)
         return;
// last canvas  when:adaptFlag=false
      lastCP=new Panel();
      lastCP.setLayout(new BorderLayout());
      lastCCanvas=new ReviewCanvas(this,testFont,false,false);
      lastCP.add("Center",lastCCanvas);
      topC=new BorderPanel();
      tl=new Label("End of Questions");
      topC.add(tl);
      lastCP.add("North",topC); 
      BorderPanel lastBottomC=new BorderPanel(Color.white,true);
      if(!noBack){
         lastReviewB=new Button("Review");
         lastBottomC.add(lastReviewB);
      }
      lastGradeB=new Button("Grade Now");
      lastBottomC.add(lastGradeB);
      lastCP.add("South",lastBottomC); 
      add("lastc",lastCP);
   }

   /**
    * Builds the Test card: a title bar with an optional Mark box and time field, the question
    * canvas with an optional scrollbar, and a button bar whose buttons depend on noBack, studyMode
    * and exhibitFlag.
    */
   private void buildTestP(){
      int panH;
      testP=new Panel();
      testP.setLayout(new BorderLayout());
    // top
      topTP=new BorderPanel();
      topTP.setBackground(Color.white);
      topTP.setLayout(new FlowLayout(FlowLayout.CENTER,20,5));
      titleLab=new Label("Test");
      titleLab.setFont(titleFont);
      topTP.add(titleLab);
      if(!noBack){
         markCHK=new Checkbox("Mark");
         markCHK.setBackground(Color.white);
         topTP.add(markCHK);
      }
      if(timerFlag && timeLimit>0){
         testTimeTF=new TextField(20);
         testTimeTF.setBackground(Color.white);
         testTimeTF.setEditable(false);
         topTP.add(testTimeTF);
      }
      testP.add("North",topTP);
     // center
      panH=size().height;
      if(scrollBarFlag){
         testSB=new Scrollbar(Scrollbar.VERTICAL,0,panH,0,(panH*3));
         testP.add("East",testSB);
      }
      testCanvas=new TestCanvas(this,false,numHint,null);
      testCanvas.setFont(testFont);
      testP.add("Center",testCanvas);
   // bottom
      tBpanel=new Panel();
      tBpanel.setBackground(barColor);
      tBpanel.setFont(testFont);
      if(!noBack){
         testBack=new Button("Back");
         // Back stays disabled on the first question; allowBack enables it once the test advances.
         testBack.disable();
         tBpanel.add(testBack);
      }
      testGo=new Button("Next");
      // Next starts enabled only when skipping is allowed; otherwise allowGo must enable it.
      testGo.enable(skipQflag);
      tBpanel.add(testGo);
      if(studyMode){
         tBpanel.add(new Label(" | "));
         showAnsB=new Button("Show Answer");
         tBpanel.add(showAnsB);
      }
      if(exhibitFlag){
         exhibitB=new Button("Exhibit");
         exhibitB.disable();
         tBpanel.add(exhibitB);
      }
      if(!noBack){
         reviewB=new Button("Item Review");
         tBpanel.add(reviewB);
      }
      testP.add("South",tBpanel);
      System.out.println("TestPanel built");
   }

   /**
    * Every parameter is optional, and a missing or badly formed value leaves the field's default
    * in place, except where noted below.
    */
   private void getParams(){
      System.out.println(copyright);
      System.out.println(version);
      scriptFileN=getParameter("script");
      if(scriptFileN==null){
         System.out.println("No script PARAM found, use script.txt");
         scriptFileN="script.txt";
      }
      String ans=getParameter("answerbase");
      // charBase is one less than the code of the first character, so "A" gives 64 and "1" gives
      // 48.
      if(ans!=null)
         Quest.charBase=ans.charAt(0)-1;
      ans=getParameter("timer");
      if(ans!=null){
         try{
            timeLimit=Integer.parseInt(ans);
         }catch(NumberFormatException nfe){
            timeLimit=0;
         }
         // Any timer parameter turns timerFlag on, even an unparsable one; the limit is then 0, no
         // time field is built, and run still starts a timer with 0 seconds.
         timerFlag=true;
      }
      ans=getParameter("objectivebar");
      if(ans!=null)
         showObjFlag = ans.equalsIgnoreCase("on");
      ans=getParameter("exhibit");
      if(ans!=null)
         exhibitFlag=(new Boolean(ans)).booleanValue();
      ans=getParameter("image");
      if(ans!=null)
         imageFlag=(new Boolean(ans)).booleanValue();
      System.out.println("Exhibit: "+exhibitFlag+" Image: "+imageFlag
          +" Timer: "+timerFlag);
      ans=getParameter("skipquestion");
      if(ans!=null)
         skipQflag=(new Boolean(ans)).booleanValue();
      ans=getParameter("numhint");
      if(ans!=null)
         numHint=(new Boolean(ans)).booleanValue();
      ans=getParameter("study");
      if(ans!=null)
         studyMode=(new Boolean(ans)).booleanValue();
      // The parameter is "name size style" and missing tokens keep the defaults; for example
      // "Courier 12" gives Courier, size 12, PLAIN.
      ans=getParameter("font");
      if(ans == null)
          ans  = "Helvetica 14 PLAIN"; //arbitrarily default to something
      StringTokenizer st   = new StringTokenizer(ans);
      String fn    = "14";
      String ss    = "PLAIN";
      String fname = "Helvetica";
      if(st.hasMoreTokens())fname=st.nextToken();
      if(st.hasMoreTokens())fn   =st.nextToken();
      if(st.hasMoreTokens())ss   =st.nextToken();
      int fsize;
      try{
         fsize=(new Integer(fn)).intValue();
      }
      catch(NumberFormatException nfe){
         System.out.println("Bad font size in "+fn+" use default");
         fsize=14;
      }
      int fstyle=Font.PLAIN;
      if(ss.equals("BOLD"))fstyle=Font.BOLD;
      if(ss.equals("ITALIC"))fstyle=Font.ITALIC;
      // Quest gets the style as text; fontStyles[0] then supplies the test font used by the
      // canvases.
      Quest.setFntCol(0,fname, fsize,ss,Color.black);
      testFont=Quest.fontStyles[0];
      System.out.println(testFont);
      smallFont=new Font(fname,Font.PLAIN,12);
      setFont(testFont);
      // The title font is bold and two points larger, so size 14 gives a 16-point title.
      titleFont=new Font(fname,Font.BOLD,fsize+2);
      ans=getParameter("passlevel");
      if(ans!=null){
         try{
           passLevel=Integer.parseInt(ans);
           System.out.println("passing is: "+passLevel);
         }catch(NumberFormatException nfe){
            System.out.println("passlevel problem >"+ans+"<"+" use 70");
            passLevel=70;
         }
      }
      ans=getParameter("minquest");
      if(ans!=null){
         try{
           paramMinQ=Integer.parseInt(ans);
           System.out.println("Minimum Q: "+paramMinQ);
         }catch(NumberFormatException nfe){ /* uncaught for now */ }
      }
      ans=getParameter("maxquest");
      if(ans!=null){
         try{
           paramMaxQ=Integer.parseInt(ans);
           System.out.println("Maximum Q: "+paramMaxQ);
         }catch(NumberFormatException nfe){ /* uncaught for now */ }
      }

      // Only "#rrggbb" form is read, as a hexadecimal RGB value; "#0000FF" parses to 255, giving
      // blue. A value without '#' is ignored and a bad one leaves red.
      ans=getParameter("barcolor");
      if(ans!=null  && ans.startsWith("#")){
         int colN=0;
         try{
            colN=Integer.parseInt(ans.substring(1),16);
            barColor=new Color(colN);
         }catch(NumberFormatException nfe){
            System.out.println("barcolor problem >"+ans+"<");
         }
      }
      // Pass and fail targets go into CourseDB, where FinishUp reads them; each may be
      // "frame:file".
      ans=getParameter("passhtml");
      if(ans!=null)
         CourseDB.setTestPass(ans);
      ans=getParameter("failhtml");
      if(ans!=null)
         CourseDB.setTestFail(ans);
      // The parameter's presence turns randomizing on, and its text is passed to doRandom.
      ans=getParameter("randomize");
      if(ans!=null){
         randomize=true;
         randomParam=ans;
         System.out.println("Randomize "+randomParam);
      }
      ans=getParameter("record");
      if(ans!=null){
         System.out.println("Recording:"+ans);
         recordParam=ans;
      }
      ans=getParameter("comment");
      if(ans!=null){
         System.out.println("Comments: "+ans);
         commentParam=ans;
      }
      ans=getParameter("adaptive");
      if(ans!=null){
         System.out.println("Adaptive: "+ans);
         adaptiveParam=ans;
         // Only "ON" in any case makes the test adaptive; any other value leaves it off.
         if(adaptiveParam.equalsIgnoreCase("ON")){
            noBack=true;
            skipQflag=false;
            adaptFlag=true;
         }else
            adaptFlag=false; 
      }
      ans=getParameter("partialscore");
      if(ans!=null){
         try{
            int p=Integer.parseInt(ans);
            System.out.println("partialscore value = "+p);
            // The text is stored only when it parses as an integer, so an invalid value leaves
            // partialscoreStr null.
            partialscoreStr=ans;
         }
         catch(NumberFormatException nfe){
            System.out.println("partialscore: "+ans+" failed to parse");
         }
      }
      ans=getParameter("scrollbar");
      if(ans!=null)
         scrollBarFlag=!ans.equalsIgnoreCase("OFF");
   }

   /**
    * A thread is created only when none exists and no test is loaded, so a browser calling start
    * again after stop does not restart the test.
    */
   public void start(){
      if(tT==null  && theTest==null){
         System.out.println("Starting Test Thread");
         tT=new Thread(this);
         QN=0;
         tT.setPriority(Thread.MAX_PRIORITY);
         tT.start();
      }
   }

   /**
    * Does nothing, so the worker thread keeps its state across the browser's stop and start calls.
    */
   public void stop(){
   }

   /**
    * The test thread blocks here on the applet's own monitor while Tstate is 1, 6 or 11, until an
    * event handler changes Tstate and calls wakeUP; a change made before it gets here is not
    * waited out. The loop in run reads Tstate again after every wake-up, so a wake-up that
    * leaves Tstate at 1, 6 or 11 just waits again.
    */
   private synchronized void TestWait(){
      try{
         if(Tstate==1 || Tstate==6 || Tstate==11)
            wait();
      }
      catch(InterruptedException e){}
   }

   /**
    * Waits at most delay milliseconds on the same monitor as TestWait, so wakeUP ends it early.
    */
   private synchronized void TestSleep(long delay){
      try{
         wait(delay);
      }
      catch(InterruptedException e){}
   }

   /**
    * Callers set Tstate before calling this, so the released worker reads the new state on its
    * next loop pass.
    */
   private synchronized void wakeUP(){
      notifyAll();
   }

   /**
    * Resolves the document host and, only when ipTrick is set and the page is not loaded from a
    * file, rebuilds the base URL with the numeric address. It returns false and falls back to the
    * document base on any exception.
    */
   private boolean calcIpURL(){
      InetAddress ia;
      URL theURL=getDocumentBase();
      try{
         ia=InetAddress.getByName(theURL.getHost());
         byte[] ab=ia.getAddress();  // gets a list of bytes
         // Java bytes are signed, so masking with 0xFF maps a byte such as -64 to 192 for the
         // dotted form.
         int[] ip={
            (ab[0]&0XFF),
            (ab[1]&0XFF),
            (ab[2]&0XFF),
            (ab[3]&0XFF)};
         String ipAddr=ip[0]+"."+ip[1]+"."+ip[2]+"."+ip[3];
         System.out.println("theURL file=>"+theURL.getFile()+"<");
         if(ipTrick==false  || theURL.getProtocol().startsWith("file")){
            System.out.println("don't use IP for URL ");
            ipURL=theURL;
            return true;
         }else{
            ipURL=new URL(theURL.getProtocol(),ipAddr,theURL.getFile());
            System.out.println("new ipURL>"+ipURL+"<");
            return true;
         }
      }
      catch(Exception e){
         System.out.println("Exception in calcIpURL, URL "+e);
         ipURL=getDocumentBase();
         return false;
      }
   }

   /**
    * Builds the remaining cards on this worker thread, appending dots to the help text as
    * progress. It then loads the script, shows the first question and loops on Tstate until state
    * 14 or 99 returns.
    */
   public void run(){// Q is initially null
      QN=0;
      Grade=0;
      buildTestP();
      helpTxt.appendText(". . .");
      Thread.yield();
      buildRsltP();
      helpTxt.appendText(" . .");
      Thread.yield();
      add("Test",testP);
      add("Rslt",rsltP);
      if(cmntP!=null)
	      add("Cmnt",cmntP); 
      buildReviewP();
      // The model must exist before parsing; it receives partialscoreStr so its scoring matches
      // rsltCanvas.
      theTest=new TestModel(this,partialscoreStr);
		try{
         if(calcIpURL()){
            System.out.print("ipURL ok "+ipURL);
         }else{
            System.out.print("ipURL err "+ipURL);
         }
         System.out.println(" Try to open "+scriptFileN);
         // The script name is resolved against ipURL, so a relative name is read from the page's
         // directory.
         URL scr=new URL(ipURL,scriptFileN);
			InputStream ip=scr.openStream();
         // Only a successful parse switches to the Test card; otherwise the Help card keeps
         // showing the loading text.
         if(theTest.parseFile(ip)){
            System.out.println("parseFile ok, Tstate= "+Tstate+
               " Qct= "+theTest.Qct+" testN= "+theTest.testN);
				theTest.dump();
           		titleLab.setText(theTest.Title);
           	   cards.show(this,"Test");
           	   Tshowing=true;
              setHelp();
              helpL.setText("How to select answers");
              helpL.resize(200,helpL.size().height);
         }
         ip.close();
		}
		catch(IOException e){
			System.out.println("run err "+e+" initialization");
         e.printStackTrace(System.out);
		}
// test object is ready, take first question
      if(adaptFlag){ // adaptive test selects its own first question
         // Adaptive tests pick the first question from the bounds and pass level; fixed tests may
         // be shuffled before question 0 is taken.
         Q=theTest.selectFirstQ(paramMinQ,paramMaxQ,passLevel);
      }else{
         if(randomize)
            theTest.doRandom(randomParam);
         Q=theTest.getQuestion(0);
      }
         
      if(Q!=null){ 
         // lookAhead runs whenever exhibits or images are used, before the question is drawn.
         if(exhibitFlag || imageFlag)
            theTest.lookAhead(this,QN);
         // A question naming an image gets a one-second pause before it is drawn.
         if(Q.imgStr!=null)
            try{ Thread.sleep(1000); }
            catch(InterruptedException e){}
         testCanvas.setQuestion(Q,testSB);
         if(exhibitFlag)
            exhibitB.enable(Q.isExhibit());
      }
      // The timer starts only after the first question is on screen.
      if(timerFlag)
         startTimer(timeLimit);
  try{
	// Each pass handles one state. States 1, 6 and 11 block in TestWait until an event changes
	// Tstate; the other states do their work and set the next state.
	while(true){
      switch(Tstate){
		case 0 : 
			// Focus goes to the canvas so answer keys and Enter reach it for each new question.
			testCanvas.requestFocus();
			Tstate=1;
			break;
      case 1 : 
         Tshowing=true;
		   TestWait();
         break;
      case 2 :
         // State 2 is a one-step hop to 3; a second Enter or Next arriving while Tstate is still 2
         // moves it to 3 directly from the event thread.
         Tstate=3;
         break;
      case 3 : advanceQuestion();
         break;
      case 4 :// back button is allowed
         backQuestion();
			break;
	   case 5 : // end of test, Last Chance
         // The summary for the end-of-questions card is built from the model up to QN before the
         // card is shown.
         lastCCanvas.prepareLastChance(theTest,QN);
         cards.show(this,"lastc");
         Tshowing=false;
         Tstate=6;
         break;
	   case 6 : TestWait();//grade button waits here.
			break;
		case 10: showStatus("Grading..");
			      Grade=doGrades();
			      // RN -1 with a null question puts the result canvas on its summary screen; Next
			      // in the results then starts at question 0.
			      RN=-1;
			      if(rsltSB!=null)rsltSB.enable();
               rsltCanvas.setQuestion(null,rsltSB);// set null question
				   revGradeB.disable();
				   cards.show(this,"Rslt");// Result State
				   Tshowing=false;
			      Tstate=11;
               // The recordable string was filled by doGrades, so posting happens only after
               // grading.
               if(recordParam!=null)
                  recordResult();
			      break;
		case 11: rsltCanvas.requestFocus();
			      TestWait();//Result state
               showStatus("");
			      break;
		case 12: if(rsltSB!=null)rsltSB.enable();
               rsltCanvas.requestFocus();
			      advanceRslt();
			      break;
		case 13: rsltCanvas.requestFocus();
			      backRslt();
			      break;
		// Tstate becomes 99 before FinishUp, so a stray wake-up cannot re-enter the loop; tT is
		// cleared so the thread counts as ended.
		case 14: 
			      Tstate=99;
			      FinishUp();
                  tT=null;
			      return;
      case 20: // end of an adaptive test
         showStatus("Test ends");
         RN=-1;
// no last chance canvas when adaptive
         rsltCanvas.setScore(theTest.ctRight,theTest.ctWrong,theTest.actScore,
            passLevel,theTest.passed);
         rsltCanvas.setQuestion(null,rsltSB);
         cards.show(this,"Rslt");
         Tshowing=false;
         Tstate=11;
         recordableStr=theTest.ansToString(true);
         if(recordParam!=null)
            recordResult();
         break;
	   case 99: tT=null; return; //exit
		default: break;
		} // end switch
	} // end while(true)
	} catch(Exception e) //end of test
		{System.out.println("run() exception, state= "+Tstate+"  "+e);
      e.printStackTrace();}
   }

   /**
    * Posts the date, a colon and recordableStr, followed by a newline and byte 26, to
    * /cgi-bin/<recordParam> on the page's host. The value "OFF" sends nothing. Failures are only
    * printed, and the test carries on.
    */
   private void recordResult(){
      System.out.println("Record Result:"+recordParam);
      System.out.println(recordableStr);
      if(recordParam.equals("OFF")) // nothing to do
         return;
      URL srcURL=getDocumentBase();// find where the applet came from
      String tempurl="http://"+srcURL.getHost()+"/cgi-bin/"+recordParam;
      try{
         URL recordURL=new URL(tempurl);
         URLConnection CN=recordURL.openConnection();
         CN.setDoOutput(true);
         CN.setDoInput(true);
         CN.setUseCaches(false);
         CN.setRequestProperty("Content-Type","plain/text");
         DataOutputStream TestDOS=new DataOutputStream(CN.getOutputStream());
         Date yd= new Date();
         // Colons in the date are replaced with slashes, so the colon written after it is the only
         // one ahead of the answers.
         TestDOS.writeBytes(yd.toString().replace(':','/')+":");
         TestDOS.writeBytes(recordableStr);
         TestDOS.writeBytes("\n");
         TestDOS.writeByte(26);//control Z terminates it
         TestDOS.flush();
         TestDOS.close();
         System.out.println("Closed DOS");
         DataInputStream resultDIS=new DataInputStream(CN.getInputStream());
         String t;
         int state=0;
         // The reply is scanned with a small state machine: lines are skipped until one starts
         // with <BODY>, later lines are printed until </BODY>, and the rest is ignored.
         while((t=resultDIS.readLine())!=null)
         {
            switch(state){
            case 0:
               if(t.startsWith("<BODY>"))
                  state=1;
               break;
            case 1:
               if(t.startsWith("</BODY>"))
                  state=2;
               else
                  System.out.println("Result:"+t);
               break;
            }
         }
         resultDIS.close();
      }
      catch(MalformedURLException mue){
         System.out.println("recordAnswer threw Malf "+mue);
      }
      catch(ProtocolException pe){
         System.out.println("recordAnswer threw Proto "+pe);
      }
      catch(UnknownHostException uhe){
         System.out.println("recordAnswer threw UnkH "+uhe);
      }
      catch(IOException ioe){
         System.out.println("recordAnswer threw "+ioe);
      }
   }

   /**
    * Sends the comment text under a header that names the question shown in the results, or the
    * grade screen when RN is -1. It posts to /cgi-bin/<commentParam> in the same format and with
    * the same reply scan as recordResult.
    */
   private void sendComment(){
      System.out.println("Record Comment:"+commentParam); 
      String tempHeader;
      if(RN>=0)
         tempHeader="Question: "+Q.origN+" abs. "+(1+RN)+" relative";
      else
         tempHeader="At Grade screen";
      if("OFF".equals(recordParam)){// nothing to do
         System.out.println(tempHeader);
         System.out.println(cmntTA.getText()); 
         return;
      }
      URL srcURL=getDocumentBase();// find where the applet came from
      String tempurl="http://"+srcURL.getHost()+"/cgi-bin/"+commentParam;
      try{
         URL commentURL=new URL(tempurl);
         URLConnection CN=commentURL.openConnection();
         CN.setDoOutput(true);
         CN.setDoInput(true);
         CN.setUseCaches(false);
         CN.setRequestProperty("Content-Type","plain/text");
         DataOutputStream TestDOS=new DataOutputStream(CN.getOutputStream());
         Date yd= new Date();
         TestDOS.writeBytes(yd.toString().replace(':','/')+":");
         TestDOS.writeBytes(tempHeader+"\n");
         TestDOS.writeBytes(cmntTA.getText()); 
         TestDOS.writeBytes("\n");
         TestDOS.writeByte(26);//control Z terminates it
         TestDOS.flush();
         TestDOS.close();
         System.out.println("Closed DOS");
         DataInputStream resultDIS=new DataInputStream(CN.getInputStream());
         String t;
         int state=0;
         while((t=resultDIS.readLine())!=null)
         {
            switch(state){
            case 0:
               if(t.startsWith("<BODY>"))
                  state=1;
               break;
            case 1:
               if(t.startsWith("</BODY>"))
                  state=2;
               else
                  System.out.println("Result:"+t);
               break;
            }
         }
         resultDIS.close();
      }
      catch(MalformedURLException mue){
         System.out.println("sendComment threw Malf "+mue);
      }
      catch(ProtocolException pe){
         System.out.println("sendComment threw Proto "+pe);
      }
      catch(UnknownHostException uhe){
         System.out.println("sendComment threw UnkH "+uhe);
      }
      catch(IOException ioe){
         System.out.println("sendComment threw "+ioe);
      }
   }

   /**
    * Disables navigation and marks the test over in CourseDB. It then opens the pass or fail page
    * depending on whether Grade reaches passLevel; a null target leaves the browser where it is.
    */
   private void FinishUp(){
      String targetFile;
      String frame="body";// default
      int fs;
      disableGo();
      disableBack();
      rsltDoneB.disable();
// at this point, if this is an adaptive test, grade by difficulty
      if(adaptFlag){
         // Adaptive tests are judged on actScore and not on the value doGrades would return.
         Grade=theTest.actScore;
         System.out.println("Numeric score: "+Grade+" passlevel "+passLevel);
      }  
      CourseDB.SetTestOver();
      AppletContext hostCont=getAppletContext();
      if(Grade>=passLevel)
         targetFile=CourseDB.testPass;
      else
         targetFile=CourseDB.testFail;
      if(targetFile==null)
         return;
      // A colon after at least one character splits frame from file, so "main:done.html" opens
      // done.html in frame "main". A leading colon or no colon keeps the whole string as the file.
      if((fs=targetFile.indexOf(':'))>0){// target given as frame:file
         frame=targetFile.substring(0,fs);
         targetFile=targetFile.substring(fs+1);
      }
      try{
         // The frame form, with "body" as the default frame, is used when a frame was given or
         // CourseDB is active; otherwise the page replaces the applet's own document.
         if(fs>0 || CourseDB.DBstatus>0){// we have a name for the target
            hostCont.showDocument(new URL(this.getDocumentBase(),targetFile),frame);
         }else
            hostCont.showDocument(new URL(this.getDocumentBase(),targetFile));
      }catch(Exception e){System.out.println("FinishUp "+e);}
   }

   /**
    * Runs on the AWT thread. It turns button presses and the Enter key into Tstate changes and
    * wakes the worker, and forwards scroll events to the matching canvas. Anything not handled
    * here goes to the superclass.
    */
   public boolean handleEvent(Event ev){ // delegate responsibility
      switch(ev.id){
      case Event.KEY_PRESS : 
			// Keys are ignored until a first question exists.
			if(Q==null) 
				break;
       if(ev.key==Event.ENTER){
           // Returning false lets the comment text area take Enter as a newline.
           if(CmntShowing==true)
             return false;
            // During the test, Enter acts like Next only while Next is enabled. After grading
            // (Tstate 11 or more) it moves to the next result. In any other case it brings the
            // Test card back, for example from the Help or Review card.
            if(Tshowing && testGo.isEnabled()){ // we are in the test section
               if(Tstate==1){
                  Tstate=2;
                  wakeUP();}
               else if(Tstate==2){
                  Tstate=3;
                  wakeUP();}
            }else if(Tstate>=11){ // test is over
               Tstate=12;
               wakeUP();
            }else
               { cards.show(this,"Test"); // go show last question again
               Tshowing=true; }
            return true;}
         break;
      case Event.SCROLL_ABSOLUTE:
      case Event.SCROLL_LINE_DOWN:
      case Event.SCROLL_LINE_UP:
      case Event.SCROLL_PAGE_DOWN:
      case Event.SCROLL_PAGE_UP:
         if(ev.target==testSB)
           return testCanvas.handleEvent(ev);
         else if(ev.target==rsltSB)
           return rsltCanvas.handleEvent(ev);
         break;
      case Event.ACTION_EVENT: //buttons
         if(ev.target==markCHK){
            // The event argument carries the box's new state, which is stored on the current
            // question for the review list.
            if(Q!=null)Q.marked=((Boolean)ev.arg).booleanValue(); }
         if(ev.target==testGo){//next button
            if(Tstate==1){
               Tstate=2;
               wakeUP();}
           else if(Tstate==2){
              Tstate=3;
              wakeUP();}
            return true;
         }else if(ev.target==testBack){
            Tstate=4;
            wakeUP();
            return true;
         }else if(ev.target==showAnsB){// begin showAnswer Event
            System.out.println("show answer");
            showAnswer(ev);
            // showAnswer sets Tstate to 0, but this overrides it to 1, so the woken worker waits
            // again without refocusing.
            Tstate=1;
            wakeUP();
            return true;
         }
         else if(ev.target==exhibitB || ev.target==RsltExhibitB){
            showExhibit();
            return true;
         }
         else if(ev.target==lastReviewB){
            // The review is built from the model with the current QN and the test canvas size,
            // both from the end-of-questions card and from the test.
            reviewC.prepareReview(theTest,QN,testCanvas.size());
            cards.show(this,"Review");
            return true;
         }
         else if(ev.target==lastGradeB){
            Tstate=10;//Grade
            wakeUP();
            return true;
         }
         else if(ev.target==reviewB || ev.target==RsltReviewB){ 
            reviewC.prepareReview(theTest,QN,testCanvas.size());
            cards.show(this,"Review");
            return true;
         }
         else if(ev.target==revContinueB){
            Q=theTest.getQuestion(QN);
            if(Q==null)
               {System.out.println("setToQ err "+QN);}
            else{
               if(Tstate<10){
                  testCanvas.setQuestion(Q,testSB);
                  Tstate=0; //test in process
                  cards.show(this,"Test");
               }else{//test has been graded
                  rsltCanvas.setQuestion(Q,rsltSB);
                  if(exhibitFlag)
                     RsltExhibitB.enable(Q.isExhibit());
                  rsltCAT.setText(Q.category);
		            if(rsltDIF!=null)//when adaptive is on.
			            rsltDIF.setText(Integer.toString(Q.difficulty));
                  cards.show(this,"Rslt");//Result state
                  Tshowing=false;
                  Tstate=11;
               }
               wakeUP();
            }
            return true;
         }
         else if(ev.target==revGradeB){
            Tstate=10;
            wakeUP();
            return true;
         }
         else if(ev.target==returnB){
           cards.show(this,"Test");
           Tshowing=true;
         testCanvas.requestFocus();
         return true;
         }
         else if(ev.target==cmntCancel){
           cards.show(this,"Rslt");
           CmntShowing=false;
           Tshowing=false; //needs to update state
           Tstate=11;
           wakeUP();
           return true;
         }
         else if(ev.target==cmntSend){
           showStatus("Sending comment");
           sendComment();
           CmntShowing=false;
           Tshowing=false; //needs to update state
           cards.show(this,"Rslt");
           Tstate=11;
           wakeUP();
           return true;
         }
         else if(ev.target==rsltComment){
           cards.show(this,"Cmnt");
           cmntTA.setText("");
           cmntTA.requestFocus();
           CmntShowing=true;
           //allow user to return to result later
           Tshowing=false; 
           System.out.println("rsltComment");
           return true;
         }
         else if(ev.target==rsltGo){
            Tstate=12;
            wakeUP();
            return true;
         }else if(ev.target==rsltBack){
            Tstate=13;
            wakeUP();
            return true;
         }else if(ev.target==rsltDoneB){
			   // QN is reset before state 14, so FinishUp runs with the first question as current.
			   QN=0;
			   Tstate=14;
			   wakeUP();
            return true;
      }
      break; // end of ACTION_EVENT
      default : break;
      } // end switch
      return super.handleEvent(ev); 
   }  // end eventhandler

			// to implement TesterInt interface
// routines allow test and result to control some display things
	public void allowBack(){if(!noBack)testBack.enable();}
   public void disableBack(){if(!noBack)testBack.disable();}
   public void allowGo(){testGo.enable();}
   /**
    * Next stays enabled when skipping is allowed, so "disable" only really disables it when
    * skipQflag is false.
    */
   public void disableGo(){testGo.enable(skipQflag);} 
   public boolean isQuestionnaire(){return false;}
   public boolean isAdaptiveTest(){return adaptFlag;}
   public TestModel getTestModel(){return theTest;}
   /**
    * An index outside the model's question list is ignored. Both QN and RN are set, so the
    * continue button works whether or not the test is graded.
    */
   public void setToQ(int n){
      if(n>=0 && n<theTest.TestV.size()){
         QN=n;
         RN=n;
         System.out.println("Set to Q "+QN);
      }
   }
   /**
    * Jumps straight to question n, for example from a double-click in the review. It closes any
    * open exhibit, then shows n in the Test card before grading or the Rslt card after. n is not
    * range-checked, and a missing question is only reported.
    */
   public void goToQ(int n,Event ev){
      QN=n;
      RN=n;
      if(EF!=null)
			EF.handleEvent(new Event(EF,Event.WINDOW_DESTROY,null)); // close the exhibit
		EF=null;
      Q=theTest.getQuestion(QN);
      if(Q==null)
         {System.out.println("goToQ err "+n);}
      else{
         if(Tstate<10){
            testCanvas.setQuestion(Q,testSB);
            Tstate=0; //test in process
            // Passing the triggering event on to the canvas gives it the click that caused the
            // jump.
            testCanvas.setLastEvent(ev);
            cards.show(this,"Test");
            Tshowing=true;//test is showing
            if(!noBack)
               testBack.enable(QN>0);
         }else{//test has been graded
            rsltCanvas.setQuestion(Q,rsltSB);
            if(exhibitFlag)
               RsltExhibitB.enable(Q.isExhibit());
            rsltCAT.setText(Q.category);
		      if(rsltDIF!=null)//when adaptive is on.
			      rsltDIF.setText(Integer.toString(Q.difficulty));
            rsltCanvas.setLastEvent(ev);
            cards.show(this,"Rslt");//Result state
            Tshowing=false;
            Tstate=11;
         }
         if(!noBack)
            markCHK.setState(Q.marked);
         if(exhibitFlag || imageFlag){
            theTest.lookAhead(this,QN);
            if(exhibitFlag)
               exhibitB.enable(Q.isExhibit());
         }
         wakeUP();
      }
   }

   /**
    * Redraws the current question with the extra true argument, the same form used for graded
    * display, and returns to the Test card in state 0.
    */
   public void showAnswer(Event ev){
      if(Q==null)
         {System.out.println("showAnswer error Q is null"); return;}
      testCanvas.setQuestion(Q,true,testSB);
      Tstate=0; //test in process
      testCanvas.setLastEvent(ev);
      cards.show(this,"Test");
      Tshowing=true;
      if(!noBack)
         testBack.enable(QN>0);
   }
   
   /**
    * Called by the worker in state 3. If there is no next question, QN is stepped back so it stays
    * on the last one, and the state becomes 5 (end of questions) or 20 (adaptive end). With 10
    * questions and QN 9, QN goes to 10, gets null and returns to 9.
    */
   public void advanceQuestion(){//QN should be ready
      QN++;
      if(EF!=null)
			EF.handleEvent(new Event(EF,Event.WINDOW_DESTROY,null)); // close the exhibit
		EF=null;
      if(adaptFlag)// adaptive test takes different approach
         Q=theTest.getAdaptQ();
      else
         Q=theTest.getQuestion(QN);
      if(Q==null){ //test is over
         QN--;
         if(adaptFlag)// adaptive test takes difft approach
            Tstate=20;
         else
            Tstate=5;//state to unblock the grading button.
      }else{
         testCanvas.setQuestion(Q,testSB);
         Tstate=0;
        		if(exhibitFlag || imageFlag){
           theTest.lookAhead(this,QN);
           if(exhibitFlag)
              exhibitB.enable(Q.isExhibit());
			}
         allowBack();
         if(!noBack)
            markCHK.setState(Q.marked);
      }
   }
   /**
    * Steps forward through graded questions. Past the end, RN is clamped to the last index and Q
    * reset to that question without redrawing, so the last question stays on screen; with 10
    * questions RN 9 goes to 10 and back to 9.
    */
   public void advanceRslt(){//no scoring, RN ahead
      RN++;
      if(EF!=null)
			EF.handleEvent(new Event(EF,Event.WINDOW_DESTROY,null)); // close the exhibit
		EF=null;
      Q=theTest.getQuestion(RN);
      if(Q==null){
         Tstate=11;
         RN=theTest.TestV.size()-1;
         Q=theTest.getQuestion(RN);
      }
      else{
         rsltCanvas.setQuestion(Q,true,rsltSB);
         Tstate=11;
         rsltCAT.setText(Q.category);
         if(rsltDIF!=null)//when adaptive is on.
			   rsltDIF.setText(Integer.toString(Q.difficulty));
         if(exhibitFlag)
            RsltExhibitB.enable(Q.isExhibit());
      }
   }
   /**
    * Steps back one question. Below 0 it clamps to 0 and disables Back, so question 0 is redrawn.
    */
   public void backQuestion(){//QN behind
      QN--;
      if(EF!=null)
			EF.handleEvent(new Event(EF,Event.WINDOW_DESTROY,null)); // close the exhibit
		EF=null;
		if(QN<0)
			{QN=0;disableBack();}
      Q=theTest.getQuestion(QN);
      if(Q!=null){
         testCanvas.setQuestion(Q,testSB);
			if(exhibitFlag || imageFlag){
				theTest.lookAhead(this,QN);
				if(exhibitFlag)
               exhibitB.enable(Q.isExhibit());
			}
         Tstate=0;
         if(!noBack)
            markCHK.setState(Q.marked);
      }
   }
   /**
    * Stepping back past the first graded question sets RN to -1 and Q to null. The canvas then
    * returns to the summary screen and the exhibit button is disabled.
    */
   public void backRslt(){//no scoring, RN behind
      RN--;
      if(EF!=null)
			EF.handleEvent(new Event(EF,Event.WINDOW_DESTROY,null)); // close the exhibit
		EF=null;
		if(RN<0){
			RN=-1;
			disableBack();
			Q=null;
		}else
			Q=theTest.getQuestion(RN);
		
      rsltCanvas.setQuestion(Q,true,rsltSB);
      if(Q!=null){
         rsltCAT.setText(Q.category);
         if(rsltDIF!=null)//when adaptive is on.
			   rsltDIF.setText(Integer.toString(Q.difficulty));
      }
      
      if(exhibitFlag)
         RsltExhibitB.enable(Q!=null && Q.isExhibit());
      Tstate=11;
   }
   /**
    * The model grades into rsltCanvas and returns the score later compared with passLevel. It then
    * adds the per-category breakdown and stores the answers in CourseDB; the answer string flag is
    * false for CourseDB and true for recording.
    */
   private int doGrades(){
      int passScore=theTest.doGrades(rsltCanvas,passLevel);
      theTest.gradeByCat(rsltCanvas);
      CourseDB.setAnswers(theTest.ansToString(false));
      if(recordParam!=null)
         recordableStr=theTest.ansToString(true);
      return passScore;
   }
   
   /**
    * A question without an image opens no frame. The title counts questions from 1, so QN 0, or RN 0
    * in the results, is "# 1".
    */
   private void showExhibit(){
      if(Q.img==null)
         return;
      String name="Exhibit, Question # "+Integer.toString((Tstate<10?QN:RN)+1);
      EF=new ExhibitFrame(name);
      EF.setImage(Q.img);
      EF.show();
   }

   public void finishedPaint(){}
}
