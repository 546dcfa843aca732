/*
 * Shows a multiple-choice question whose options are areas of one picture rather than lines of
 * text. The parent's addData calls getCHKdata for each old CHeCK item, which turns a text pattern
 * into a small check-mark image kept in chkI, chW and chH. paint draws the question text and
 * picture, then setOPTrect places each option's clickable rectangle from the numbers in its OPT
 * data. The parent's handleEvent tests clicks against these rectangles, so they are only valid
 * after a paint. When chkI exists, selections are drawn with it; otherwise outlines and letter
 * labels are used.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.util.StringTokenizer;

/** subclass using 'image' for options
* Most of functionality derives from parent,
* here painting and rectangle activation
* are handled, also CheckButton drawing.
*/

public class QuestMCI extends QuestMC {
public static final String copyright = 
  "copyright (c) 1999, Sample Works, Inc. Anytown";
  int chW; //using (0,0) at ULC for lineART
  int chH;
  Image chkI = null;

  public QuestMCI(boolean single) {
    super(single);
  } // constructor

  public boolean getCHKdata(String str, Component p) {
    if (p == null) {
      System.out.println("QuestMCI, null parent");
      return false;
    }
    // Each comma-separated token is one pixel row, and the first token sets the width; "010,111"
    // gives a 3x2 image.
    StringTokenizer t = new StringTokenizer(str, ",");
    chH = t.countTokens();
    if (chH < 1) return false;
    String first = t.nextToken();
    int x, y , indx = 0;
    chW = first.length();
    int pixelArray[] = new int[chW*chH];
    try {
      for (y=0; y<chH; y++) {
	for (x=0; x<chW; x++) {
          // Any character other than '0' becomes an opaque black pixel, while the rest stay 0 and
          // so are fully transparent. A row shorter than the first throws, and the method returns
          // false.
          if ( (first.charAt(x)
	      != '0')) pixelArray[indx] = 0xff000000;
          indx++;
	}
	if (t.hasMoreElements()) first = t.nextToken();
      }
      chkI = p.createImage(
        new MemoryImageSource(chW, chH, pixelArray, 0, chW)
      );
      System.out.println("CHK image created");
      return true;
    } // try
    catch (Exception e) {
      System.out.println("QuestMCI err in CHK");
      System.out.println(str);
    }
    return false;
  } // getCHKdata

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
    int i;
    ULC.x = Quest.Tindent;
    setSelFont(0, g);
    ULC.y += hi;
    if (img != null) {
      g.drawImage(img, ULC.x, ULC.y, canvas);
    // option rectangles are placed relative to the image corner
      for (i=1; i<=optCt; i++) setOPTrect(g, i);
      ULC.y += (img.getHeight(canvas) + hi);
    } else g.drawString("Image Error", ULC.x, ULC.y+hi);
    maxYused = ULC.y;
    if (showRslt && rslt != null) {
      setSelFont(0, g);
      showRslt(g);
      maxYused = TXBL.y + FntM.getDescent();
    }
    return rectFlag;
  } // paint

  private void setOPTrect(Graphics g, int n) {
    int x, y, w, h;
    int descent = FntM.getDescent();
    Rectangle r = (Rectangle) ansRect[n-1];
    String tag = makeKey("OPT:", n);
    String str = (String) Qdata.get(tag);
    if (str == null) return;
    // The OPT value holds x, y, w and h measured from the image corner; "10:20,30,15" makes a
    // 30x15 box at ULC plus (10,20).
    StringTokenizer t = new StringTokenizer(str, ":,");
    try {
      x = Integer.parseInt(t.nextToken());
      y = Integer.parseInt(t.nextToken());
      w = Integer.parseInt(t.nextToken());
      h = Integer.parseInt(t.nextToken());
      r.reshape(ULC.x + x, ULC.y + y, w, h);
      if (showRslt) {
	String tg = makeKey("ANS:", n);
	if (Qdata.containsKey(tg)) {
          g.setColor(Color.green);
	  if (chkI != null)
	    g.fillRect(r.x+3, r.y+3, chW, chH);
	  else g.fillRect(r.x, r.y - hi, r.width, hi);
	}
	if ( n==rsltN) {
          g.setColor(Color.black);
	  if (chkI != null)
	    g.drawRect(r.x, r.y, r.width, r.height);
	  else g.drawRect(r.x-2, r.y-2, r.width+4, r.height+4);
	}
      } // rslt
      if (chkI == null) {
        if (selected[n-1]) g.setColor(Color.black);
        else g.setColor(Color.lightGray);
        g.drawRect(r.x, r.y, r.width, r.height);
      }
      if (selected[n-1]) {
	if (chkI != null) 
	  g.drawImage(chkI, r.x+3, r.y+3, null);
	else g.drawRect(r.x - 1, r.y - 1, r.width + 2, 
  	  r.height + 2
	);
      }
      g.setColor(Color.black);
      if (chkI == null)
        g.drawBytes(ansBytes, n-1, 1, r.x, r.y - descent);
    }
    catch(Exception e1) {
      System.out.println("Err " + e1);
      System.out.println("in setOPTrect " + n);
    }
  } // setOPTrect

} // QuestMCI class
