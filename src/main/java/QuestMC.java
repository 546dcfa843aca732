import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
* Multiple-Choice (and True/False) question class.
* Designed to operate within TestService framework.
*/

public class QuestMC extends Quest {
public static final String copyright =
  "copyright (c) 1999,2000,2001, Sample Works, Inc. Anytown";
  int selN = 0;	// option provisionally selected by user
  boolean single; //true for single-pick Mc-1 or TF, false for Mc-n
  int ndxRight = -1;
  int ndxRslt = -1;	
  int charw;
  int hi;  // text char height
  int box; //of check box in option section
  int dot;
  int dotOffset;	
  boolean rectFlag = false; // true signals delay painting rectangle

  public QuestMC(boolean single) {
    this.single = single;
    Qdata = new Hashtable();
    optCt = 0;
    txtCt = 0;
  } 

  public void clear() {
    selN = 0;
    clearSel();
    rslt = null;
    gotAns = false;
  }
 
  private void clearSel() {	
  // clear internal selection flags
    for (int i=0; i<optCt; i++) selected[i] = false;
  } // clearSel
  
  public boolean addData(DataInputStream ds, 
      String seqStr) {
  // get data for question object
    String str, itemStr;
    int colonNdx, tagVal;
    origN = seqN = grabInt(seqStr);
    while (true) {
      try {
        str = ds.readLine();		
	if (str == null) return false;
        if ( (colonNdx = str.indexOf(':')) < 0) return false;
        itemStr = str.substring(0,colonNdx);
        Object tvobj = TestModel.tagTable.get(itemStr);
        if (!(tvobj instanceof Integer)) continue;
        tagVal = ((Integer)tvobj).intValue();
	// jump out of loop when done, or check for other data
        if (tagVal == 19) { // end of question
          qendProcess(str);
          checkCharBase();
          break;
        }
	else if (tagVal == 28) { // CHK old CHeCK item
	  if (this instanceof QuestMCI) {
	    ((QuestMCI)this).getCHKdata(
	      str.substring(colonNdx+1), parent
	    );
	  }
	}
	if (tagVal == 99) break;
        addQdata(str, colonNdx, tagVal);
	switch(tagVal) {
	case 20: txtCt++; break;
	case 21: optCt++; break;
	default: super.typeHandler(str, tagVal);
	} // switch
      } catch(IOException e) {return false;}
      catch(Exception e) {continue;}
    } // while
    createOptArrays();
    return true;
  } // addData
  
  public boolean evaluate(int testN) {
    boolean flag = false;
    rsltN = testN;
    String tg;
    if ( correct[testN-1]) {
      flag = true;
      tg = makeKey("ANS:", testN);
    } else {
      tg = makeKey("ERR:", testN);
    }
    // result string can be empty or null
    rslt = (String) Qdata.get(tg); 		
    return flag;
  } // evaluate
  
  public void setRsltStr(int testN) {
    rsltN = testN;
    String tg;
    tg = makeKey("ANS:", testN);
    rslt = (String) Qdata.get(tg);
    if (rslt == null) {
      tg = makeKey("ERR:", testN);
      rslt = (String) Qdata.get(tg);
    }
  } //setRsltStr
  
  public void calcScore() {
    boolean perfect = true;
    posScore = 1;
    actScore = 0;
    for (int i=0; i<optCt; i++) {
      if (correct[i]) {
	if (!selected[i]) perfect = false;
      } else {
        if (selected[i]) perfect = false;
      }
    } // for each option
    if (perfect) actScore = 1;
  } // calcScore
  
  public boolean paint(Graphics g) {
    FntM = g.getFontMetrics();
    ULC = new Point(0, 0);
    hi = FntM.getHeight();
    box = 4*hi/5;
    dot = box/2;
    dotOffset = 3+(box-dot)/2;
  // init text baseline, for TXT and QST routines
    TXBL = new Point(Quest.Tindent, hi+3);
    ndxRight = -1; ndxRslt = -1;
    charw = FntM.charWidth(Quest.charBase);
    paintPrelim(g);
    showTXT(g);
    if (imgStr != null && imgStr.startsWith("C:")
        && (img != null) && !imgError
    ) showIMGC(g);
    ULC.x = 4;
    setSelFont(0, g);
    for (int i=1; i<=optCt; i++) {
      showOPT(g, i);
      ULC.y = TXBL.y + FntM.getDescent();
    }
    maxYused = ULC.y;
    if (showRslt && rslt != null) {
      setSelFont(0, g);
      showRslt(g);
      maxYused = TXBL.y + FntM.getDescent();
    }
    return rectFlag;
  } // paint

  private void showOPT(Graphics g, int n) {
    TXBL.y = ULC.y + FntM.getAscent();
    TXBL.x = ULC.x + box+hi+4;	
    Rectangle r = (Rectangle) ansRect[n-1];
    int x0 = ULC.x+box+charw+1;  // text start
    char c = (char) (n+Quest.charBase);
    Color hold = g.getColor();
    if (showRslt) {
      String tg = makeKey("ANS:", n);
      if (Qdata.containsKey(tg)) { 
	ndxRight = n;
	g.setColor(Color.green);
        if (r.y > 0) { // skip w null size
	  g.fillRect(r.x, r.y, r.width, r.height);
	} else rectFlag = true;
      }	
    } // if showRslt
    g.setColor(hold);
    // block for finding and putting up option string
    String tag = makeKey("OPT:", n);
    String str = (String) Qdata.get(tag);
    if (str == null) return; //logical error
    while(str != null) { // while reformatting option
      if (str.startsWith("<F")) str = chopSetFont(str,g);
      str = drawChunk(str, g);
      if (str != null && TXBL.x+20 > Quest.TAwidth) {
	TXBL.x = ULC.x + box+hi+4;	
	TXBL.y += hi;
      }
    }  // while
    TXBL.y += FntM.getDescent();
    r.setBounds(ULC.x, ULC.y, Quest.TAwidth - ULC.x, 
      TXBL.y - ULC.y
    );
  //checkbox outline, white bg, char outline, option check
    hold = g.getColor();
    g.setColor(Color.black);
    if (!single) {
      g.drawRect(ULC.x+2, ULC.y+2, box, box);
      g.setColor(Color.lightGray);
      g.drawLine(ULC.x+3, ULC.y+3, ULC.x+3, ULC.y+box+2);
      g.drawLine(ULC.x+3, ULC.y+3, ULC.x+box, ULC.y+3);
      g.setColor(Color.black);
    } else g.drawOval(ULC.x+2, ULC.y+2, box, box);
    if (selected[n-1]) {
      if (!single) {	
        g.drawLine(ULC.x+5, ULC.y+5, ULC.x+dot+2, ULC.y+5+dot);
        g.drawLine(ULC.x+dot+2, ULC.y+5+dot,
          ULC.x+box+2, ULC.y+3
        );
        g.drawLine(ULC.x+5, ULC.y+6, ULC.x+dot+2, ULC.y+6+dot);
        g.drawLine(ULC.x+dot+2, ULC.y+6+dot,
          ULC.x+box+2, ULC.y+4
        );
      } else g.fillOval(ULC.x+dotOffset,
        ULC.y+dotOffset, dot, dot
      );
    }
    g.drawString(String.valueOf(c), x0, ULC.y+box);
    g.setColor(hold);
    if (showRslt &&  n==rsltN) {
      Rectangle ansR = (Rectangle) ansRect[n-1];
      hold = g.getColor();
      g.setColor(Color.black);
      g.drawRect(ansR.x, ansR.y, ansR.width, ansR.height);
      g.setColor(hold);
    }
  } // showOPT

  public int print(PrintStream p, int maxLen) {
  // print question and options in textual form, returns lines print
  // expects this method to be called within a try block
  // intended for QuestionID for rapid preview listing
    int lineCt = 0, i, pbrk, indent;
    String tg, str;
    int tlen;
    char ch;
    tg = null;
    for (i=1; i<=txtCt; i++) {
      tg = "TXT:" + i + ':';
      str = (String) Qdata.get(tg);
      if (str != null) {
        p.print(str +  "\r\n");
        lineCt++;
      }	
    }
    for (i=1; i<=optCt; i++) {
      ch = (char) (i + Quest.charBase);
      tg = makeKey("OPT:", i);
      str = (String) Qdata.get(tg);
      if (str == null) continue;
      p.print(ch + ". " );	
      // worry line len parm <= TestModel.maxLen
      indent = 3;
      tlen = str.length();
      while(tlen+indent > maxLen) {
        pbrk = suggestPrCut(str, maxLen-indent);
        p.print(str.substring(0,pbrk) + "\r\n");
	indent = 3;  // for following lines of option
	str = "   " + str.substring(pbrk);
	tlen = str.length();
	lineCt++;
      } // for longer than table col width
      p.print(str + "\r\n");
      lineCt++;
    } // for each option
    for (i=1; i<=optCt; i++) {
      if (correct[i-1]) tg = makeKey("ANS:", i);
      else tg = makeKey("ERR:", i);			
      str = (String) Qdata.get(tg);
      if (str == null) continue;
      // worry line len parm <= TestModel.maxLen
      p.print(tg + " " ) ; // print results keywd
      indent = 7;  //4(keyword) + 3(option style indent)
      tlen = str.length();
      while(tlen+indent > maxLen) {
        pbrk = suggestPrCut(str, maxLen-indent);
        p.print(str.substring(0,pbrk) + "\r\n");
	str = "   " + str.substring(pbrk);
	tlen = str.length();
	lineCt++;
      } // for longer than table col width
      p.print(str + "\r\n");
      lineCt++;
    } // for each results
    p.print("\r\n");
    return ++lineCt;
  } // print

  public boolean handleEvent(Event e) {
    boolean consumed = false;
    if (e.id == Event.MOUSE_DOWN) {
      e.y += ((TestCanvas) canvas).topY; 
      for (int i=1; i<=optCt; i++) {
        if ( ansRect[i - 1].contains(e.x, e.y) ) {
	  if (!showRslt) {
	    selN = i;
	    if (single) {
	      clearSel();
	      selected[selN-1] = true;
	    } else selected[selN-1] = !selected[selN-1];
	  } else setRsltStr(i);
	  if (canvas != null) {
	    this.setChanged();
	    this.notifyObservers();  
	  }
	  consumed = true;
	  gotAns = true;
        }
      }
      if (showRslt && linkRect != null
          && linkRect.contains(e.x, e.y)
      ) {
	jumpLink();
	consumed = true;
      }
    } // mouse
    if (e.id == Event.KEY_PRESS) {
    // match the key's case to the option labels
      if (Quest.charBase < 65) e.key = Character.toUpperCase((char)e.key);
      else e.key = Character.toLowerCase((char)e.key);
      int i = e.key - Quest.charBase;
      if (i<=0 || i>optCt ) return consumed;
      if (!showRslt) {
	selN = i;
	if (single) {
	  clearSel();
	  selected[selN-1] = true;
	} else selected[selN-1] = !selected[selN-1];
	consumed = true;
	gotAns = true;
      } else setRsltStr(i);  // rslt
      if (canvas != null) {
	this.setChanged();
	this.notifyObservers();
      }
    } // key
    return consumed;
  } // handleEvent

} // QuestMC class
