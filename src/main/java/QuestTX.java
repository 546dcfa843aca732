/*
 * A free-text answer question. addData reads tagged lines from a stream into Qdata and counts
 * question texts and answer options, stopping at an end line. The typed answer is kept in ansTxt,
 * with chct as its length and cursorPos as the insertion point. handleEvent sends keys, arrow keys
 * and mouse clicks to processChar, functionKey and mouseClick, which edit those three fields, and
 * then notifies observers. paint draws the question, a fixed-width answer box, the text and a
 * caret that timeTick blinks. calcScore matches the cleaned answer against the stored options;
 * ansRect and ansFM are created by the first paint, and mouse handling relies on them.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/////////////////////////////////////////////////////////////////////////////
public class QuestTX extends Quest
/////////////////////////////////////////////////////////////////////////////
{
public static final String copyright = "copyright (c) 1999, "
	            + "Example Software Co. Anytown";

static int Tindent = 20; // indent for text start
static int Qindent = 10; // indent for question start
/**
 * Maximum answer length. processChar stops inserting once chct reaches it, and the answer box is
 * sized for two more characters than this.
 */
static int maxCharAns = 40;

/**
 * When true, the answer is upper-cased before it is compared with the options, and qType is 14
 * instead of 15.
 */
boolean toUpper;
char[] ansTxt;
int chct;				// array offset of first empty slot

/**
 * Created on the first paint and reused afterwards, so the font of that first paint fixes the box
 * size.
 */
Rectangle ansRect;
Font ansFont;
FontMetrics ansFM;
int xPos;						// x-position of text base

/**
 * cursorDraw is true while the field has focus; cursorPhase says whether the caret is drawn on the
 * current paint.
 */
boolean cursorDraw = true;
boolean cursorPhase = true;

/**
 * Kept in the range 0..chct by every editing method.
 */
int cursorPos;						// position in ansTxt array

//--------------------------------------------------------------------
public void clear()
//--------------------------------------------------------------------
{
	cursorPos = 0;
	chct = 0;
	// A fresh array, so no earlier text survives a clear.
	ansTxt = new char [maxCharAns + 2];
}

//--------------------------------------------------------------------
public QuestTX(boolean toUpper)
//--------------------------------------------------------------------
{
	this.toUpper = toUpper;
	Qdata = new Hashtable();
	optCt = 0;
	txtCt = 0;
	clear();
	qType = toUpper? 14: 15;
}

//--------------------------------------------------------------------
public boolean timeTick()
//--------------------------------------------------------------------
{
	// The caret blinks only while the field has focus; the method returns true on every tick.
	if (cursorDraw) cursorPhase = !cursorPhase;
	return true;
}

//--------------------------------------------------------------------
public boolean addData(DataInputStream In, String seqText)
//--------------------------------------------------------------------
{
	// Reads lines until an end line (type 19 or 99). It returns false at end of stream, on a read
	// error or on a line with no colon. A line whose keyword is not an Integer in tagTable, or
	// whose handling throws, is skipped.
	origN =seqN = grabInt(seqText);
	while (true) {
		try {
			String inString = In.readLine();
			if (inString == null) return false;
			int colon = inString.indexOf(':');
			if (colon < 0) return false;
			String keyWd = inString.substring(0, colon);
			Object typeO = TestModel.tagTable.get(keyWd);
			// Unknown keywords are skipped and reading continues with the next line.
			if (!(typeO instanceof Integer)) continue;
			int type = ((Integer) typeO).intValue();
			// Type 19 is passed to qendProcess before the loop ends; type 99 ends the loop without
			// that call.
			if (type == 19) { // end of question
				qendProcess(inString);
				break;
			}
			if (type == 99) break;
			// Every accepted line is stored in Qdata first; types 20 and 21 are then only counted,
			// and all other types go to typeHandler.
			addQdata(inString, colon, type);
			switch (type) {
				case 20:
					txtCt++;
					break;
				case 21:
					optCt++;
					break;
				default:
					super.typeHandler(inString, type);
					break;
			}
		}
		catch(IOException e) { return false; }
		catch(Exception e) { continue; } // go on with the next line
	}
	// Missing texts or options are only printed; the method still returns true.
	checkCharBase();
	createOptArrays();
	if (txtCt == 0 || optCt == 0) {
		System.out.println("Error in QTX txtCt= " + txtCt
				+ " optCt= " + optCt);
	}
	return true;
}

//--------------------------------------------------------------------
public String cleanAns()
//--------------------------------------------------------------------
// remove multiple blanks, and leading and trailing blanks
{
	StringBuffer sb = new StringBuffer(chct+2);
	char lastc = ' ';
	for (int i=0; i<chct; i++) {
		char ch =ansTxt[i];
		// Drops a blank that follows another blank. Because lastc starts as a blank, leading
		// blanks are dropped too. Example: "  a   b " becomes "a b ", and trim gives "a b".
		if (!(Character.isSpace(ch) && Character.isSpace(lastc))) {
			sb.append(ch);
		}
		lastc = ch;
	}
	return new String(sb).trim();
}

//--------------------------------------------------------------------
public String recordableAns()
//--------------------------------------------------------------------
// replace , and . with escapes
{
	StringBuffer sb = new StringBuffer(chct+2);
	for (int i=0; i<chct; i++) {
		char ch =ansTxt[i];
		// Example: "a,b." becomes "a%2Cb%2E". Inner blanks are kept, and only the ends are
		// trimmed.
		switch(ch) {
		  case ',':
			sb.append("%2C");
			break;
		  case '.':
			sb.append("%2E");
			break;
		  default:
			sb.append(ch);
			break;
		}
	}
	return new String(sb).trim();
}

//--------------------------------------------------------------------
public void calcScore()
//--------------------------------------------------------------------
{
	String ans = "";
	if (chct>0) ans = cleanAns();
	if (toUpper) ans = ans.toUpperCase();
	// The first option i that equals the answer sets rsltN to i, sets actScore to 1 and takes rslt
	// from ANS entry i. With no match, actScore stays 0 and rslt falls back to ANS entry 1.
	posScore = 1;
	actScore = 0;
	for (int i=1; i<=optCt; i++) {
		String optKey = makeKey("OPT:", i);
		String opt = (String) Qdata.get(optKey);
		if (ans.equals(opt)) {
			rsltN = i;
			actScore = 1;
			rslt = (String) Qdata.get(makeKey("ANS:", i));
			return;
		}
	}
	rslt = (String) Qdata.get(makeKey("ANS:", 1));
}

//--------------------------------------------------------------------
public boolean evaluate(int q)
//--------------------------------------------------------------------
{
	return false;
}

//--------------------------------------------------------------------
public boolean paint(Graphics g)
//--------------------------------------------------------------------
{
	int baseline, bandY;
	FntM = g.getFontMetrics();
	ULC = new Point(0,0);
	int fntHt = FntM.getHeight();
	TXBL = new Point(Tindent, fntHt+3);
	paintPrelim(g);
	showTXT(g);
	// bandY takes ULC.y as showTXT leaves it, and the answer box starts there.
	bandY =ULC.y;
	ULC.x = Qindent;
	xPos = ULC.x + 4;
	Font curFont = g.getFont();
	if (ansRect == null) {
		ansFont = new Font("Courier", Font.PLAIN, curFont.getSize()+2);
		g.setFont(ansFont);
		ansFM = g.getFontMetrics();
		// Example: with a 'W' 8 px wide, the box is 8 × 42 = 336 px wide.
		ansRect = new Rectangle(ULC.x, bandY,
			ansFM.charWidth('W') * (maxCharAns + 2), ansFM.getHeight() + 8);
	} else g.setFont(ansFont);
	baseline = bandY + ansFM.getAscent() + 4;
	// The border is drawn light gray when the field has no focus; black is restored before the
	// text is drawn.
	if (!cursorDraw) g.setColor(Color.lightGray);
	g.drawRect(ansRect.x, ansRect.y, ansRect.width, ansRect.height);
	g.drawRect(ansRect.x + 1, ansRect.y + 1,
		ansRect.width - 2, ansRect.height - 2);
	// While the result is shown, the caret is hidden and a correct answer fills the box green.
	if (showRslt) {
		cursorPhase = false;
		if (actScore>0) {
			g.setColor(Color.green);
			g.fillRect(ansRect.x+2, ansRect.y+2,
						ansRect.width-4, ansRect.height-4);
		}
	}
	g.setColor(Color.black);
	if (chct>0) {
		g.drawChars(ansTxt,0,chct,xPos,baseline);
	}
	if (cursorPhase) {
		// Courier is monospaced, so each character advances one 'W' width. Example: cursorPos 3
		// with an 8 px 'W' gives xPos + 24.
		int xp = xPos + cursorPos * ansFM.charWidth('W');
		g.drawLine(xp, baseline, xp, baseline - ansFM.getAscent());
		g.drawLine(xp+1, baseline, xp+1, baseline - ansFM.getAscent());
	}
	// Leaves a 12 px gap below the box for whatever is drawn next.
	ULC.y = maxYused = baseline + ansFM.getHeight() + 12;
	g.setFont(curFont);
	if (showRslt && rslt != null) {
		setSelFont(0, g);
		showRslt(g);
		// When result text is drawn, maxYused instead follows the text baseline that showRslt
		// leaves in TXBL.
		maxYused = TXBL.y + FntM.getDescent();
	}
	return false;
}

//--------------------------------------------------------------------
private final void doDel(boolean fwd)
//--------------------------------------------------------------------
{
	// A forward delete removes the character at the cursor; a backspace removes the one before it
	// and moves the cursor left.
	if (chct == 0) return;
	if (fwd) {
		if (cursorPos >= chct) return;
		// Deleting the last character only shortens the text, so there is nothing to shift.
		if (cursorPos == chct-1) {
			chct--;
			return;
		}
	} else {
		if (cursorPos == 0) return;
		cursorPos--;
	}
	chct--;
	if (chct == 0) return;
	// Shifts the tail left over the removed slot. Example: "abc" with cursorPos 1 and a backspace
	// gives cursorPos 0, chct 2 and "bc".
	for (int i=cursorPos; i<chct; i++) ansTxt[i] = ansTxt[i+1];
}

//--------------------------------------------------------------------
private final void insertChar(int c)
//--------------------------------------------------------------------
{
	// At the end the character is appended; otherwise the tail shifts right first. Example: "ac"
	// with cursorPos 1 and 'b' gives "abc".
	if (cursorPos >= chct) {
		ansTxt[chct++] = (char) c;
		cursorPos = chct;
	}
	else {
		for (int i=chct; i>cursorPos; i--) ansTxt[i] = ansTxt[i-1];
		ansTxt[cursorPos] = (char) c;
		chct++; cursorPos++;
	}
}

//--------------------------------------------------------------------
private final void processChar(int c)
//--------------------------------------------------------------------
{
	if (c == Event.DELETE) {
		doDel(true);
		return;
	}
	// Backspace is the only control code handled; all other codes below 32 are ignored.
	if (c < 32) { // control key?
		switch(c) {
		  case Event.BACK_SPACE:
			doDel(false);
			return;
		  default:
			return;
		}
	}
	if (chct >= maxCharAns) return;
	insertChar(c);
}

//--------------------------------------------------------------------
private void functionKey(int k)
//--------------------------------------------------------------------
{
	switch(k) {
		case Event.LEFT: // left arrow
			if (cursorPos > 0) cursorPos--;
			break;
		case Event.RIGHT: // right arrow
			if (cursorPos < chct) cursorPos++;
			break;
		case Event.HOME:
			cursorPos = 0;
			break;
		case Event.END:
			cursorPos = chct;
			break;
		default: break;
	}
}

//--------------------------------------------------------------------
private boolean mouseClick(int x)
//--------------------------------------------------------------------
{
	if (chct == 0) return false;
	int xrel = x - xPos;
	if (xrel <= 0) return false;
	// Rounds to the nearest character boundary. Example: xrel 13 with an 8 px 'W' gives (13 + 4) /
	// 8 = 2.
	int charOffset =(xrel + ansFM.charWidth('W')/2)/ansFM.charWidth('W');
	if (charOffset > chct) charOffset = chct;
	cursorPos = charOffset;
	return true;
}

//--------------------------------------------------------------------
public boolean handleEvent(Event evt)
//--------------------------------------------------------------------
{
	boolean mod = false;
	// No input is accepted while the result is shown.
	if (showRslt) return mod;

	if (evt.id == Event.GOT_FOCUS) {
		cursorDraw = true;
		mod = true;
		// When focus is gained, the caret starts hidden and the next tick shows it.
		cursorPhase = false;
	}
	if (evt.id == Event.LOST_FOCUS) {
		cursorDraw = false;
		mod = true;
	}

	if (evt.id == Event.KEY_PRESS) {
		// Enter is ignored and does not notify observers.
		if (evt.key == Event.ENTER) { // ignore RET
			return false;
		}
		processChar(evt.key);
		gotAns = chct > 0;
		// A key press notifies observers only when it leaves the answer non-empty.
		mod = gotAns;
	}
	if (evt.id == Event.KEY_ACTION) {
		// F1 goes to the parent instead of this field.
		if (evt.key == Event.F1) {
			return parent.handleEvent(evt);
		}
		functionKey(evt.key);
		mod = true;
	}
	if (evt.id == Event.MOUSE_DOWN && ansRect.inside(evt.x, evt.y)) {
		mod = mouseClick(evt.x);
	}
	if (mod) {
		setChanged();
		notifyObservers();
	}
	return mod;
}

//--------------------------------------------------------------------
public String allAnsStr()
//--------------------------------------------------------------------
{
	String ans = cleanAns();
	// Example: "hello world" becomes "hello worl....".
	if (ans.length()>10) ans =ans.substring(0,10);
	return ans + "....";
}

//--------------------------------------------------------------------
public String strFromJmp()
//--------------------------------------------------------------------
{
	String ans = cleanAns();
	System.out.println("strFromJmp:"+ans);
	// The cleaned answer is only printed; the result is always the JMP entry 1, whatever the
	// answer.
	return (String) Qdata.get(makeKey("JMP:", 1));
}

} // QuestTX
