/*
 * Holds one quiz question as a table (Qdata) that maps keyword keys such as "OPT:A:", "ANS:A:" or
 * "TXT:1:" to their text, while subclasses supply parsing, scoring, event handling and painting.
 * The static fonts, colors, layout sizes and charBase are shared by every question. Lines enter
 * through addQdata and typeHandler, createOptArrays derives the per-option arrays from optCt and
 * the ANS keys, and writeQS writes the table back out in a fixed keyword order. Drawing moves two
 * cursors, ULC for the current upper-left point and TXBL for the text baseline, and drawChunk
 * wraps text while chopSetFont switches style on "<Fn>" codes. An image named by imgStr loads on
 * its own thread in run(), which notifies observers when the load finishes.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Quest extends Observable implements Runnable
{	public static final String copyright =
		"copyright (c) 1999, Example Quiz Co., Anytown";
	/**
	 * charBase -1 means unset, which checkCharBase detects; option n is keyed by the character (n
	 * + charBase), so 64 makes option 1 "A".
	 */
	static int TAwidth = 400, TAheight = 400, charBase = -1;
	/**
	 * attach overwrites this static width from the Canvas, so one attached question sets the
	 * wrapping width for all of them.
	 */
	static int Tindent = 20, Qindent = 10;		// TAwidth taken from the attached Canvas
	/**
	 * When set, question types 11, 13 and 17 get "[Check all correct answers]" in their header.
	 */
	static boolean checkAllFlag = false;
		// order in which keys are written by writeQS()
	static String [] orderS =
	{	"CBASE","WT","DIF","CAT","TOP","TXT","IMG","ROWS",
			"COLS","OPT","ANS","ERR","JMP","LNK"  };
	/**
	 * setSelFont ignores style numbers at or above this count.
	 */
	static final int NFstyles = 5;
	static Font [] fontStyles = new Font[NFstyles];	// default fonts & colors
	static Color[] colorStyles = new Color[NFstyles];
	/**
	 * Size of style 0; the string form of setFntCol gives sizes as offsets from it.
	 */
	static int baseFontSize = 12;
	public int weight = 1,difficulty;
	int txtCt,optCt;
	boolean [] selected,correct;
	/**
	 * Answer character per option, charBase + index + 1, joined by allAnsStr.
	 */
	byte [] ansBytes;
	Rectangle [] ansRect;
	Rectangle linkRect;
	public String linkStr;
	public int correctCt = 0;
	public int posScore,actScore,
		seqN,
		origN,qendN,qType;
	public String category = null,
		topic = null,imgStr = null;
	public Image img = null;
	public boolean imgLoading = false,imgError = false,gotAns = false,
		marked = false,showRslt = false;
	boolean numHint;
	String rslt = null;
	public int rsltN;
	/**
	 * ULC.y is the running top of the next drawn block, and each show method advances it past what
	 * it drew.
	 */
	Point ULC,
		TXBL;								// text baseline, updated while drawing
	FontMetrics FntM;
	public int maxYused;
	Hashtable Qdata;
	Canvas canvas = null;
	int resourceType = 0;
	Applet parent;

	/**
	 * styleN must be below NFstyles; any attr other than BOLD or ITALIC gives a plain font, and
	 * setting style 0 also resets baseFontSize.
	 */
	public static void setFntCol
		(int styleN, String faceName, int faceSize, String attr, Color col)
	{	int fa = Font.PLAIN;

		if (styleN == 0)	baseFontSize = faceSize;
		colorStyles[styleN] = col;
		if (attr.equals("BOLD"))		fa = Font.BOLD;
		if (attr.equals("ITALIC"))	fa = Font.ITALIC;
		fontStyles[styleN] =
			new Font(faceName,fa,faceSize);
	}

	/**
	 * Tokens split on colons and commas, so "FONT:1,Serif,2,BOLD,#FF0000" with a base size of 12
	 * gives style 1 as bold Serif 14 in red. Any parse failure is printed and the style stays
	 * unchanged.
	 */
	public static void setFntCol(String S)
	{	StringTokenizer T = new StringTokenizer(S,":,");

		try
		{	T.nextToken();					// should be KW
			int styleN = Integer.parseInt(T.nextToken());
			String facN = T.nextToken();
			int cm = Integer.parseInt(T.nextToken());
			String attr = T.nextToken();
			String R = T.nextToken().substring(1);	// skip first character
			Color C = new Color(Integer.parseInt(R, 16));
			setFntCol(styleN,facN,baseFontSize+cm,attr,C);
		}
		catch(Exception e) {System.out.println(
			"Problem with:" + S);System.out.println(e);}
	}

	/**
	 * Only types 10 and 11 count as exhibits, and only when an image exists that loaded without
	 * error.
	 */
	public boolean isExhibit()		// Do I have a displayable image?
	{	if (img == null) return false;
		if (imgError) { System.out.println("imgError"); return false; }
		return qType == 10 || qType == 11;
	}

	/**
	 * Needs optCt and charBase set first; an option is correct exactly when its ANS key is
	 * present, and correctCt counts those.
	 */
	void createOptArrays()
	{	int i;

		selected = new boolean[optCt];
		correct = new boolean[optCt];
		ansBytes = new byte[optCt];
		ansRect = new Rectangle[optCt];
		correctCt = 0;
		for (i = 0; i < optCt; i++)
		{	ansRect[i] = new Rectangle();
			ansBytes[i] = (byte)(charBase + i + 1);
			if (Qdata.get(makeKey("ANS:",i+1)) != null)
			{	correct[i] = true;
				correctCt++;
			}
			else correct[i] = false;		// default value is prob. unnecessary
		}
	}

	abstract public void clear();
	/**
	 * The number hint is kept only when some option is wrong, because if all are correct the count
	 * gives nothing away. Observers are notified with no argument.
	 */
	public void attach(Object rsltMgr,boolean SR,boolean NH)
	{	showRslt = SR;
		if (NH)		NH = correctCt != optCt;
		numHint = NH;
		if (rsltMgr instanceof Canvas)
		{	canvas = (Canvas) rsltMgr;
			TAwidth = canvas.getSize().width;
		}
		setChanged();
		notifyObservers();
	}

	public void setShowRslt(boolean S)	{ showRslt = S;	}

	public boolean timeTick()					{ return false; }

	/**
	 * The key keeps its trailing colon, so "OPT:A:Paris" stores "Paris" under "OPT:A:". For types
	 * 20 to 25 the key runs through the second colon, and a line with no second colon is dropped.
	 */
	protected void addQdata(
		String S,
		int sep, int qt)						// sep is position of first colon
	{	String H,B;

		if (qt >= 20 && qt <= 25)		// key runs to the second colon
		{	int sep2 = S.indexOf(':',sep+1);
			if (sep2 < 0) return;
			B = S.substring(sep2+1);
			H = S.substring(0,sep2+1);
		}
		else
		{	B = S.substring(sep+1);
			H = S.substring(0,sep+1);
		}
		Qdata.put(H,B);
	}

	/**
	 * With charBase 64 and indx 1 this gives "OPT:A:".
	 */
	protected String makeKey(String prefix, int indx)
	{	char C;

		C = (char) (indx + charBase);
		return prefix + C + ":";
	}

	public String getOptions()						// for writing 1 question
	{	int i;
		StringBuffer out = new StringBuffer(1024);

		for (i = 1; i <= optCt; i++)
		{	out.append((String) Qdata.get(makeKey("OPT:",i)));
			out.append("\r\n");
		}
		return out.toString();
	}

	/**
	 * Returns the ROWS text and COLS text on two lines, or an empty string when there is no ROWS
	 * key.
	 */
	public String getRowCol()
	{	String S = (String) Qdata.get("ROWS:");

		if (S == null) return "";
		S = S.concat("\r\n");
		S = S.concat((String) Qdata.get("COLS:"));
		return S;
	}

	/**
	 * Rebuilds one line per option: the ANS text if correct, otherwise the ERR text, then any JMP
	 * and LNK text.
	 */
	public String getAnsErr()
	{	int i;

		Object O;
		StringBuffer out = new StringBuffer(1024);
		for (i = 0; i < optCt; i++)
		{	if (correct[i])
				out.append((String) Qdata.get(makeKey("ANS:",i+1)));
			else out.append((String) Qdata.get(makeKey("ERR:",i+1)));
			O = Qdata.get(makeKey("JMP:",i+1));
			if (O != null) out.append((String) O);
			O = Qdata.get(makeKey("LNK:",i+1));
			if (O != null) out.append((String) O);
				out.append("\r\n");
		}
		return out.toString();
	}

	/**
	 * Collects TXT:1:, TXT:2:, ... and stops at the first missing number, so a gap hides later
	 * lines.
	 */
	public String getText()
	{	int i;
		String S,T;
		StringBuffer out = new StringBuffer(200);

		for (i = 1; i < Qdata.size(); i++)
		{	S = "TXT:" + Integer.toString(i) + ":";
			T = (String) Qdata.get(S);
			if (T == null) break;
			out.append(T);
			out.append("\n");
		}
		return new String(out);
	}

	public String[] getTextStrings()
	{	int i, n;
		String S,T;
		Vector<String> lines = new Vector<>(Qdata.size());

		for (i = 1; i < Qdata.size(); i++)
		{	S = "TXT:" + Integer.toString(i) + ":";
			T = (String) Qdata.get(S);
			if (T == null) break;
			lines.addElement(T);
		}
		// Callers get null, not an empty array, when there is no text.
		if ((n = lines.size()) == 0) return null;
		String [] A = new String[n];
		for (i = 0; i < n; i++) A[i] = lines.elementAt(i);
		return A;
	}

	/**
	 * Deletes the TXT keys from 1 up to the first missing one, then stores input lines as TXT:1:,
	 * TXT:2:, ... until end of stream, an empty line or a read error.
	 */
	public void reviseTXT(DataInputStream in)
	{	int i;
		String key,nu;

		for (i = 1; ; i++)				// remove old
		{	key = "TXT:" + Integer.toString(i) + ":";
			if (Qdata.remove(key) == null) break;
		}
		i = 1;
		for ( ; ; )			// a read error ends the revision
		{	try
			{	for ( ; ; )
				{	key = "TXT:" + Integer.toString(i++) + ":";
					nu = in.readLine();
					if (nu == null) return;
					if (nu.length() == 0) return;
					Qdata.put(key,nu);
				}
			}
			catch(IOException E) { return; }
		}
	}

	/**
	 * charBase is static, so this changes key lookup for every question; the stored value ends in
	 * a colon to match the "key:value:" form.
	 */
	public void reviseCBASE(int CB)
	{	charBase = CB;
		Qdata.put("CBASE:",CB + ":");
	}

	/**
	 * The cases substring(4) skip a four-character keyword prefix such as "CAT:".
	 */
	protected void typeHandler(String S, int qt)
	{
		switch (qt)
		{	case 6: charBase = grabInt(S); break;
			case 8: category = S.substring(4).trim(); break;
			case 9: topic = S.substring(4).trim(); break;
			case 27: imgStr = S.substring(4); break;
			case 29: weight = grabInt(S);			// non-positive weight counts as 1
				if (weight <= 0) weight = 1;
				break;
			case 31: difficulty = grabInt(S); break;
		}
	}

	/**
	 * Returns null when nothing is selected or the first selected option has no JMP key.
	 */
	public String strFromJmp()		// jump of the first selected option
	{	int i;

		for (i = 0; i < optCt; i++)
			if (selected[i]) return (String) Qdata.get(makeKey("JMP:",i+1));
		return null;
	}

	public void qendProcess(String S)
	{	qendN = grabInt(S);
	}

	/**
	 * Tries charBase 32 to 127 until the key for option 1 exists; with "OPT:A:" present it stops
	 * at 64. If none matches, charBase is left at 128.
	 */
	public void checkCharBase()
	{	if (charBase == -1)		// none set
		{	charBase = 32;
			while (charBase < 128)
			{	if (Qdata.get(makeKey("OPT:",1)) != null) break;
				charBase++;
			}
			if (charBase >= 128)
			 System.out.println("Quest fails to find charBase");
		}
	}

	/**
	 * Reads the number after the first colon, up to a second colon if any: "WT:3:" and "WT:3" both
	 * give 3. A non-number gives -1.
	 */
	protected int grabInt(String S)
	{	int i,j;

		i = S.indexOf(":");
		j = S.indexOf(":",i+1);
		try
		{	if (j > i)
				S = S.substring(i+1,j);
			else S = S.substring(i+1);
			return Integer.parseInt(S.trim());
		}
		catch(NumberFormatException e)
		{	System.out.println(e + " in " + S);
			return -1;
		}
	}

	abstract public boolean addData(DataInputStream in,String T);
	abstract public void calcScore();
	abstract public boolean evaluate(int testN);
	abstract public boolean paint(Graphics g);

	/**
	 * Updating FntM here matters because the drawing code measures text with FntM, so a style must
	 * be selected before drawing.
	 */
	public void setSelFont(int styleN, Graphics g)
	{	Font F;

		if (styleN >= NFstyles) return;

		F = fontStyles[styleN];
		if (F != null)
		{	g.setFont(F);
			g.setColor(colorStyles[styleN]);
			FntM = g.getFontMetrics();
		}
	}

	abstract public boolean handleEvent(Event evt);

	public void dump()
	{	String S;
		Enumeration E = Qdata.keys();

		while (E.hasMoreElements())
		{	S = (String) E.nextElement();
			System.out.println(S + "<>" + Qdata.get(S));
		}
	}

	/**
	 * Each entry is rebuilt as key plus value, then printed once for every keyword in orderS that
	 * it starts with. Keys matching no keyword are not written, and entries under one keyword
	 * follow Hashtable order. The return counts the lines printed plus the QEND line, or -1 if
	 * printing threw.
	 */
	public int writeQS(PrintStream f,String qS)
	{	int tot = 0;
		String kwKey,keyed;
		Enumeration qE = Qdata.keys(),vE;
		Vector<String> lines = new Vector<>(Qdata.size());

		while (qE.hasMoreElements())
		{	kwKey = (String) qE.nextElement();
			keyed = kwKey.concat((String) Qdata.get(kwKey));
			lines.addElement(keyed);
		}
		int nKeys = orderS.length;
		try
		{	int i;
			for (i = 0; i < nKeys; i++)						// maintain known test order
			{	kwKey = orderS[i];
				vE = lines.elements();
				while (vE.hasMoreElements())
				{	keyed = (String) vE.nextElement();
					if (keyed.startsWith(kwKey))
					{	f.print(keyed + "\r\n");
						tot++;
					}
				}
			}
			if (qS != null)	f.print("QEND" + qS);
			else f.print("QEND:\r\n");
			return tot + 1;
		}
		catch(Exception e)									// avoid entire failure based
		{	System.out.println("Quest " + e);	// on 1 buggy question
			return -1;
		}
	}

	/**
	 * Scans from charsAvail down to just above half of it for a space and cuts there; if there is
	 * none, it cuts at half. With charsAvail 20 it checks 20 to 11 and otherwise returns 10. S
	 * must be longer than charsAvail.
	 */
	protected int suggestPrCut(String S, int charsAvail)
	{	int i,n = S.length(),halfAvail;

		halfAvail = charsAvail / 2;
		for (i = charsAvail; i > halfAvail; i--)
		{	if (Character.isSpaceChar(S.charAt(i))) return i;
		}
		return halfAvail;
	}

	/**
	 * Splits text into pieces, each of which fits within pixAvail, with the last piece holding the
	 * rest. With pixAvail 200, 100 characters and pixTot 400, the first guess is 50 and the search
	 * goes back to 34 for a space whose prefix is under 200 pixels.
	 */
	public Vector suggestCut(
		String text, FontMetrics FM, int pixAvail, int pixTot)
	{	int guess,width;
		int chLength = text.length();
		Vector<String> v = new Vector<>(5);

		guess = pixAvail * chLength / pixTot;			// first guess
		if (guess >= chLength - 1) guess = chLength - 2;
		int lowBound = 2 * guess / 3;
		int j;
		while (true)
		{	for (j = guess; j > lowBound; j--)
			{
				if (Character.isSpaceChar(text.charAt(j)))
				{	if (FM.stringWidth
						(text.substring(0,j)) < pixAvail)
					{	j++;
						break;
					}
				}
			}
			// If no space qualifies the loop leaves j at lowBound, so the piece is cut mid-word
			// there.
			if (j >= chLength) j = chLength - 1;
			v.addElement(text.substring(0,j));
			text = text.substring(j);
			chLength = text.length();
			width = FM.stringWidth(text);
			if (width <= pixAvail)
			{	v.addElement(text);
				break;
			}
			guess = pixAvail * chLength / width;			// next guess
			lowBound = 2 * guess / 3;
		}
		return v;
	}

	/**
	 * With charBase 64 and options 1 and 3 selected, this gives "AC".
	 */
	public String allAnsStr()
	{	int i;
		StringBuffer S = new StringBuffer();

		for (i = 0; i < optCt; i++)
		{	if (selected[i]) S.append((char)ansBytes[i]);
		}
		return S.toString();
	}

	/**
	 * Returns right away and the thread's run() does the loading; the flag picks maximum or
	 * minimum priority.
	 */
	public boolean loadResource(Applet A,boolean thread)
	{	if (imgStr == null) return false;
		parent = A;
		resourceType = 1;
		Thread T = new Thread(this);
		if (thread) T.setPriority(Thread.MAX_PRIORITY);
		else T.setPriority(Thread.MIN_PRIORITY);
		T.start();
		System.out.println("Loading " + imgStr);
		return true;
	}

	/**
	 * Takes the text between '<' and '>' as a URL relative to the applet's document and opens it
	 * in the window named "review". A malformed URL is caught as an IOException.
	 */
	public void jumpLink()
	{	if (linkStr == null) return;
		int i = linkStr.indexOf('<');
		int j = linkStr.indexOf('>');

		if (i < 0 || j < i) return;		// ignore txt with no <anchor>
		try
		{	URL url = new URL(parent.getDocumentBase(),linkStr.substring(i+1,j));
			System.out.println("Link URL " + url);
			parent.getAppletContext().showDocument(url,"review");
		}
		catch(IOException e) { System.out.println("jumpLink " + e); }
	}

	/**
	 * Blocks in waitForID, which is why this runs on the thread that loadResource starts.
	 */
	public void run()
	{
		try
		{	switch(resourceType)
			{	case 0: System.out.println("No resourceType set"); return;
				case 1:
					imgLoading = true;
					MediaTracker imgTracker = new MediaTracker(parent);
					img = parent.getImage(
						parent.getDocumentBase(), imgStr.substring(2));
					imgTracker.addImage(img,1);
					imgTracker.waitForID(1);
					if (imgTracker.isErrorAny())
					{	System.out.println("Error loading " + imgStr);
						img = null;
						imgError = true;
					}
					else { imgError = false; imgLoading = false; }
					setChanged();
					notifyObservers(img);	// observers get the loaded image (or null)
					break;
				default : System.out.println("Unknown resourceType " + resourceType);
			}
		}
		catch(Exception E)
		{	System.out.println("Quest loadResource err " + E);
			switch(resourceType)
			{	case 1:
					img = null;
					imgError = true;
					imgLoading = false;
			}
		}
	}

	/**
	 * Draws at TXBL and moves TXBL.x right when the red exhibit note is added, so callers set TXBL
	 * afterwards; ULC.y drops one line plus 2 pixels.
	 */
	protected void paintPrelim(Graphics g)			// must set FntM in advance
	{	String S;

		S = "Question: " + Integer.toString(seqN) + " ";
		if ((qType == 11 || qType == 13 || qType == 17) && checkAllFlag)
			S += "[Check all correct answers]";
		g.drawString(S,TXBL.x,TXBL.y);
		if (imgStr != null && imgStr.startsWith("A:"))
		{	Color C = g.getColor();
			g.setColor(Color.red);
			TXBL.x += FntM.stringWidth(S) + 6;
			g.drawString("[Be sure to check Exhibit]",TXBL.x,TXBL.y);
			g.setColor(C);
		}
		ULC.y += FntM.getHeight() + 2;
	}

	/**
	 * For each TXT line the baseline starts one font height below ULC. A null from drawChunk means
	 * the line is finished, so the baseline drops; otherwise a new line starts only when fewer
	 * than 20 pixels remain.
	 */
	protected void showTXT(Graphics g)
	{	int i,fh;
		String S;
		String toDraw = null;

		fh = FntM.getHeight();
		TXBL.y = ULC.y + fh;
		for(i = 1; i <= txtCt; i++)
		{	TXBL.x = ULC.x + Tindent;
			toDraw = null;
			S = "TXT:" + i + ':';
			toDraw = (String) Qdata.get(S);
			while (toDraw != null)
			{	if (toDraw.startsWith("<F")) toDraw = chopSetFont(toDraw,g);
				toDraw = drawChunk(toDraw,g);
				if (toDraw == null)
				{	TXBL.y += fh;
					continue;
				}
				if (TXBL.x + 20 > TAwidth)		// if within 20px, commit to new line
				{	toDraw = toDraw.trim();			// continued lines get no leading blanks
					TXBL.x = ULC.x + Tindent;
					TXBL.y += fh;
				}
			}
		}
		ULC.y = TXBL.y;
	}

	/**
	 * Width or height is not positive until the image data is ready, so drawing is skipped then.
	 */
	protected void showIMGC(Graphics g)
	{	int wd,ht;

		wd = img.getWidth(parent);
		ht = img.getHeight(parent);
		if (wd <= 0 || ht <= 0)
		{	System.out.println("showIMGC problem");
			return;
		}
		g.drawImage(img,ULC.x + Tindent,ULC.y,parent);
		ULC.y += ht + FntM.getHeight();		// bit of space after
	}

	/**
	 * Draws rslt with the same wrapping as showTXT, then looks up the link for option rsltN.
	 * Setting linkStr here is what later gives jumpLink its target.
	 */
	public void showRslt(Graphics g)
	{	int fh;
		String toDraw;

		fh = FntM.getHeight();
		TXBL.y = ULC.y + fh;
		TXBL.x = Tindent;
		toDraw = rslt;
		while (toDraw != null)
		{	if (toDraw.startsWith("<F"))
				toDraw = chopSetFont(toDraw,g);
			toDraw = drawChunk(toDraw,g);
			if (toDraw != null)
				if (TXBL.x + 20 > TAwidth)
				{	TXBL.x = Tindent;
					TXBL.y += fh;
				}
		}
		if ((linkStr = (String) Qdata.get(makeKey("LNK:",rsltN))) != null)
		{	TXBL.x = Tindent;
			TXBL.y += 2 * FntM.getDescent();	// looks nice below
			setSelFont(0,g);
			drawLink(g);
		}
	}

	/**
	 * The label is "Review: " plus the text before '<'. With a font height of 16 the rounded box
	 * is 24 high, its text baseline is 16 below the top, and TXBL ends 24 lower. linkRect records
	 * the box.
	 */
	protected void drawLink(Graphics g)
	{	int i,j,fh,width;
		String S;

		fh = FntM.getHeight();
		i = fh / 2;								// radius of round end
		S = linkStr;
		j = linkStr.indexOf('<');
		if (j > 0) S = linkStr.substring(0,j);	// label is the text before the anchor
		S = "Review: " + S;
		width = FntM.stringWidth(S) + 20;
		linkRect = new Rectangle
			(TXBL.x,TXBL.y,width,fh + i);
		g.setColor(Color.cyan);
		g.fillRoundRect(TXBL.x,TXBL.y,width,fh + i,i,i);
		TXBL.y += fh;
		g.setColor(Color.black);
		g.drawString(S,TXBL.x + 10,TXBL.y);
		TXBL.y += i;
	}

	/**
	 * Draws as much of toDraw as fits from TXBL and returns the rest, or null when all is drawn.
	 * Setting TXBL.x to TAwidth forces the caller onto a new line.
	 */
	protected String drawChunk(String toDraw, Graphics g)
	{	char [] chars;
		int i, j, avail;
		int reduce, n = toDraw.length();
		String res1;

		if (n == 0) return null;
		chars = toDraw.toCharArray();
		i = toDraw.indexOf("<F");			// - 1 if not found, so can use most generic logic
		j = toDraw.indexOf("<BR>");
		avail = TAwidth - TXBL.x;			// amount of pixAvail to right margin
		if (j >= 0)		// some break code lies shortly
		{	if (j == 0)	 // be explicit
			{	TXBL.x = TAwidth;	// force last check
				return toDraw.substring(4);	// discard break code, fresh line for next
			}
			if (i >= 0)		// <BR> in midst of div with font code
			{	if (i > j) i = j;		}
			else i = j;
		}
		// i is now the nearer of the next font code and the next break; text before it is drawn
		// alone so the code can be handled next.
		if (i > 0)			// draw up to the next code if it fits
		{	reduce = FntM.charsWidth(chars,0,i);
			if (reduce < avail)
			{	g.drawChars(chars,0,i,TXBL.x,TXBL.y);
				TXBL.x += FntM.charsWidth(chars,0,i);
				res1 = new String(chars,i,n-i);
				return res1;
			}
		}
		// The 26-pixel slack keeps a whole line from ending right at the margin.
		int totW = FntM.stringWidth(toDraw) + 26;
		if (totW < avail)					// entire
		{	g.drawChars(chars,0,n,TXBL.x,TXBL.y);
			return null;
		}
		// With avail 300, n 60 and totW 600, the guess is 30 and the search goes back to 21 for a
		// blank.
		j = avail * n / totW;		// start guess
		if (j >= n || j < 3) j = n-1;
		int low = 2 * j / 3;
		for ( ; j > low; j--)					// go backwards to a blank that fits
			if (Character.isSpaceChar(chars[j]))
				if (FntM.charsWidth(chars,0,j) < avail) break;
		// With no blank found, it moves forward until the width reaches avail, then steps back one
		// character so the cut fits.
		if (j <= low)					// no blank found, cut at the width limit
		{	for ( ; j < n; j++)
				if (FntM.charsWidth(chars,0,j) >= avail)
				{	j--;
					break;
				}
		}
		g.drawChars(chars,0,j,TXBL.x,TXBL.y);
		TXBL.x = TAwidth;
		if (j == n) return null;
		return new String(chars,j,n-j);
	}

	/**
	 * "<F2>Hello" selects style 2 and returns "Hello"; a short string, a missing '>' or a
	 * non-number leaves the text unchanged.
	 */
	protected String chopSetFont(String T, Graphics g)	// chop set of initial code,
	{	int i;																			// with own font code style
		if (T.length() < 4) return T;
		i = T.indexOf('>');
		if (i < 3) return T;				// shortest is <F1>
		try
		{	setSelFont(Integer.parseInt(T.substring(2,i)),g);
			return T.substring(i+1);
		}
		catch(Exception e)
		{	System.out.println("chopSetFont " + e);
			return T;
		}
	}
}
