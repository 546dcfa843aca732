import java.awt.Event;

/** methods the tester applet provides to the test model and questions
 */
public interface TesterInt
   {
     void setToQ(int qnum);
	 void goToQ(int qnum, Event evt);
	 void allowGo();
	 void disableGo();
	 void finishedPaint();
	 /**
	  * TestModel reads this into its shared static qaireFlag.
	  */
	 boolean isQuestionnaire();
	 boolean isAdaptiveTest();
 	 TestModel getTestModel();
   }
