/*
 * A canvas for reviewing a test. In review mode it lists each question in columns, showing its
 * number with a * if marked, in red if unanswered, plus a short answer preview. In last-chance
 * mode it shows counts of marked and unanswered questions instead. Review mode needs prepareReview
 * before painting, because that method builds hitR, the per-question rectangles that painting and
 * mouse hits share. A single click selects a question through setToQ on the parent, and a double
 * click calls goToQ.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/////////////////////////////////////////////////////////////////////////////
class ReviewCanvas extends Canvas
/////////////////////////////////////////////////////////////////////////////
{
public static final String copyright = "copyright (c) 1999,2000,2001,"
	     + " Example Software Co. Anytown";
TesterInt parent;
TestModel testM;
FontMetrics fntM;
Font rFont;
Rectangle hitR[];
int Qcount;					// number of questions
int NQ;						// question number on entry
/**
 * Index of the question that is framed; it starts at the entry question.
 */
int selected =-1;			// question number selected
/**
 * Chooses between the review list and the last-chance summary in paint.
 */
boolean revFlag;
boolean adaptFlag;
int delY;					// line spacing between Qs
int colWide;				// width of column
int colInset;				// column inset
int nCols;					// number of columns
int perCol;					// items per column
Event lastEvt = null;

//--------------------------------------------------------------------
ReviewCanvas(TesterInt target, Font fnt, boolean rev, boolean adp)
//--------------------------------------------------------------------
{
	parent = target;
	rFont = fnt;
	revFlag = rev;
	adaptFlag = adp;
	fntM = getFontMetrics(rFont);
	setBackground(Color.white);
}

//--------------------------------------------------------------------
public void prepareReview(TestModel tm, int nq, Dimension sze)
//--------------------------------------------------------------------
{
	testM = tm;
	NQ = nq;
	selected = nq;
	Qcount =testM.TestV.size();
	hitR =new Rectangle[Qcount];
	delY = fntM.getHeight()+5;
	int ns = delY * Qcount;	// length of column
	// Example: height 424 and delY 20 give perCol 20. With 45 questions, nCols is 3, and a width
	// of 600 gives colWide 4 × 600 / 18 = 133.
	perCol = (sze.height - 24)/delY;
	nCols = 1 + Qcount/perCol;
	colWide = 4 * sze.width / (6*nCols);
	int x = 20;
	int y = delY + 10;
	for (int i=0; i<Qcount; i++) {
		// Each rectangle's top is one line above the text baseline y.
		hitR[i] = new Rectangle(x, y-delY, colWide, delY);
		y += delY;
		// Starts a new column, 15 px right of the last, when the next line would come within 20 px
		// of the bottom.
		if (y+20 >= sze.height) {
			y = delY + 10;
			x += colWide + 15;
		}
	}
}

//--------------------------------------------------------------------
public void prepareLastChance(TestModel tm, int nq)
//--------------------------------------------------------------------
{
	testM = tm;
	NQ = nq;
	selected = nq;
	// hitR is left as it was, so mouse hits only work after prepareReview.
	Qcount =testM.TestV.size();
}

//--------------------------------------------------------------------
void drawRJString(Graphics g, String txt, int x, int y)
//--------------------------------------------------------------------
{
	int width = fntM.stringWidth(txt);
	// Right-aligns the text so that it ends at x.
	g.drawString(txt, x - width, y);
}

//--------------------------------------------------------------------
public void paint(Graphics g)
//--------------------------------------------------------------------
{
	Rectangle r;
	int q;
	int x, y;
	// Text sits one ascent below the top of each rectangle.
	int ascent = fntM.getAscent();
	// The numbers are right-aligned against the width of "*100:", so marked numbers up to three
	// digits line up.
	int margin = fntM.stringWidth("*100:");
	if (revFlag) {
		for (q=0; q<Qcount; q++) {
			r = hitR[q];
			Quest Q = testM.getQuestion(q);
			if (selected == q) g.drawRect(r.x, r.y, r.width, r.height);
			String num ="";
			if (Q.marked) {
				num ="*" + Integer.toString(q+1) + ":";
			}
			else {
				num = Integer.toString(q+1) + ":";
			}
			if (Q.gotAns) {
				g.setColor(Color.black);
			} else {
				g.setColor(Color.red);
			}
			drawRJString(g, num, r.x + margin, r.y + ascent);
			g.drawString(Q.allAnsStr(), r.x + 4 + margin, r.y + ascent);
		}
		return;
	}
	// last chance
	Quest Q;
	int qnm =0;
	int unans = 0;
	for (q=0; q<Qcount; q++) {
		Q = testM.getQuestion(q);
		if (Q.marked) qnm++;
		if (!Q.gotAns) unans++;
	}
	// Each label is right-aligned to the center line, and its value starts 20 px to the right of
	// it.
	y = size().height / 2 - ascent;
	x = size().width / 2;
	drawRJString(g, "LAST CHANCE ", x, y);
	g.drawString("FOR REVIEW", x, y);
	y = y + ascent + 10;
	drawRJString(g, "Marked Questions:", x, y);
	if (qnm == 0) {
		g.drawString("none", x + 20, y);
	}
	else {
		g.drawString(Integer.toString(qnm), x+20, y);
	}
	y = y + ascent + 10;
	drawRJString(g, "Questions Not Answered:", x, y);
	if (unans == 0) {
		g.drawString("none", x + 20, y);
	}
	else {
		g.drawString(Integer.toString(unans), x+20, y);
	}
}

//--------------------------------------------------------------------
public boolean handleEvent(Event evt)
//--------------------------------------------------------------------
{
	if (evt.id == Event.MOUSE_DOWN) {
		for (int i=0; i<Qcount; i++) {
			// The null checks keep clicks harmless when prepareReview has not built the
			// rectangles.
			if (hitR != null && hitR[i] != null && hitR[i].inside(evt.x, evt.y)) {
				selected = i;
				if (evt.clickCount > 1) {
					parent.goToQ(i, evt);
				}
				else {
					parent.setToQ(i);
				}
				break;
			}
		}
		repaint();
		lastEvt = evt;
		// Every mouse press is consumed and triggers a repaint, even when it hits no question.
		return true;
	}
	return super.handleEvent(evt);
}

//--------------------------------------------------------------------
} // ReviewCanvas
