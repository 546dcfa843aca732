/*
 * Runs as a background thread that starts itself when built: every 400 ms it calls the canvas's
 * timeTick and, when the whole-minute count changes, writes the short clock time and the minutes
 * left or over the limit into each added text field.
 */
import java.awt.TextField;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class TestTimer extends Thread
{
  Vector updateEm;   //vector of textfields to update
  volatile TestCanvas tCanvas;
  long startMS;
  boolean running = true;
  int limit;
  int lastTic;

  TestTimer(int minutes)
   {
     limit = minutes;
     lastTic = -1;
     startMS = System.currentTimeMillis();
     updateEm = new Vector(5);
     start();   // we start ourselves
   }

  /**
   * Resetting lastTic makes the next pass rewrite every field, unless minLeft is then -1.
   */
  public void addField(TextField tx) { updateEm.addElement(tx); lastTic = -1; }
  public void addTestCanvas( TestCanvas tcan ) { tCanvas = tcan;}

  public void run()
   {
     String msg = null;
     int  minLeft;   //minutes we display - decrement from limit
     DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
     
     while(running)
      {
        // Elapsed whole minutes, truncated: with limit 30 and 75 seconds gone, this is 1 and
        // minLeft becomes 29.
        minLeft = (int)((System.currentTimeMillis() - startMS)/60000);
		minLeft = limit - minLeft;
        if ( tCanvas != null )
		  tCanvas.timeTick();
        if ( updateEm.size()>0 )
         {
		  if ( lastTic != minLeft )
         {
		   lastTic = minLeft;
           try
             {
              Date date = new Date();
              String tM = df.format(date);
              // A negative minLeft, such as -2, is shown as "2 min. over".
              if ( minLeft >= 0 )
				msg = tM+"  "+Integer.toString(minLeft) +" min. left";
			  else
                msg = tM+"  "+Integer.toString(-minLeft) +" min. over";
                for (int i=0; i< updateEm.size();i++)
                  ((TextField)updateEm.elementAt(i)).setText(msg);
             }
            catch ( Throwable ej )
             {
              System.out.println("TestTimer "+ej);
             }
         }   //regular update
         } //size check
        try { sleep ( 400L ); }
         catch (InterruptedException ie)
          {  ; }
      } //while
  }
}
