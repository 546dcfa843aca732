/*
 * Shows either a test question or, when no question is set, a score report on an AWT canvas. Both
 * are drawn into an off-screen image four canvas-heights tall, and each paint copies the slice
 * starting at topY, so scrolling only shifts the copy. setQuestion attaches a question and
 * observes it, so any change or timer tick sets newQ and rebuilds the image on the next paint.
 * With no question, the setScore and setCatScore values are drawn as an adaptive table or as
 * progress bars, chosen by the parent. Scroll events move topY; other events go to the question,
 * which may enable the parent's Go control.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

class TestCanvas extends Canvas implements Observer {
	public static final String copyright =
		"copyright (c) 1999, 2000, 2001, 2002, Sample Testware, Inc. Springfield";

	Quest Q;
	TesterInt parent;
	FontMetrics fntM;
	int fntHi, fntAsc;

	boolean resultFlag, numHint;
	/**
	 * newQ forces the question image to be rebuilt; newReport forces the report image to be
	 * rebuilt.
	 */
	boolean newQ = true;
	boolean newReport = true;
	Image memImg = null;
	Scrollbar currentSB;
	/**
	 * Vertical offset of the visible slice within memImg, kept between 0 and mxTopY when scrolling
	 * by line or page.
	 */
	public int topY = 0;
	/**
	 * Three canvas heights, so at the largest offset the visible slice ends at the bottom of the
	 * four-height image.
	 */
	public int mxTopY = 0;
	String partialscoreStr;
	int right, wrong, score, poss;
	String totalScore;
	String[] catScore = null;

	/**
	 * Report columns set by setCatPositions: X1 is the bar's left edge, X2 its right edge, X3 the
	 * right edge of the percentage text.
	 */
	int X1, X2, X3;
	/**
	 * Bar pixels per percentage point.
	 */
	float bScale;
	Dimension prevD = null;

	Dimension imgD; // image size: canvas width, 4 * canvas height
	Event lastEvent = null;

	TestCanvas(TesterInt parent, boolean resultFlag, boolean numHint, String partialscoreStr) {
		this.partialscoreStr = partialscoreStr;
		this.resultFlag = resultFlag;
		this.numHint = numHint;
		this.parent = parent;
		setBackground(Color.white);
		Q = null;
	}

	public void update(Observable obs, Object arg) {
		if (obs instanceof Quest) {
			newQ = true;
			repaint();
		}
	}

	/**
	 * Only questions of type 14 or 15 receive ticks; a true result from the question forces a
	 * rebuild.
	 */
	public void timeTick() {
		if (Q != null && (Q.qType == 14 || Q.qType == 15))
			if (Q.timeTick()) {
			/* force update */
				newQ = true;
				repaint();
			}
	}

	/**
	 * The previous question's observers are dropped so it no longer repaints this canvas. For a
	 * 300-pixel canvas, mxTopY is 900 and the scrollbar gets setValues(0, 225, 0, 900). Outside
	 * result mode, Go is enabled only if the question is already answered.
	 */
	public void setQuestion(Quest Q, Scrollbar currentSB) {
		if (this.Q != null)
			this.Q.deleteObservers();
		this.Q = Q;
		topY = 0;
		this.currentSB = currentSB;
		if (currentSB != null) {
			mxTopY = (size().height) * 3;
			currentSB.setValues(0, (mxTopY) / 4, 0, mxTopY);
		}
		if (Q != null) {
			newQ = true;
			this.Q.attach(this, resultFlag, numHint);
			this.Q.addObserver(this);
			if (!resultFlag)
				if (this.Q.gotAns)
					parent.allowGo();
				else
					parent.disableGo();
			requestFocus();
		}
		repaint();
	}

	/**
	 * Same as the other setQuestion, but it uses showRslt rather than resultFlag when attaching,
	 * and also stores showRslt on the question.
	 */
	public void setQuestion(Quest Q, boolean showRslt, Scrollbar currentSB) {
		if (this.Q != null)
			this.Q.deleteObservers();
		this.Q = Q;
		topY = 0;
		this.currentSB = currentSB;
		if (this.Q != null) {
			newQ = true;
			this.Q.showRslt = showRslt;
			this.Q.attach(this, showRslt, numHint);
			this.Q.addObserver(this);
			if (!resultFlag)
				if (this.Q.gotAns)
					parent.allowGo();
				else
					parent.disableGo();
			requestFocus();
		}

		if (this.currentSB != null) {
			mxTopY = (size().height) * 3;
			currentSB.setValues(0, (mxTopY) / 4, 0, mxTopY);
		}
		repaint();
	}

	// linearly scaled, simple score report
	public void setScore(int right, int wrong, int score, int poss, String partstr) {
		this.right = right;
		this.wrong = wrong;
		this.score = score;
		this.poss = poss;
		totalScore =
			"Total right " + right + " out of " + poss + " " + partstr + " :" + poss + ":" + score;
	}

	public void setScore(int right, int wrong, int score, int poss, boolean passed) {
		this.right = right;
		this.wrong = wrong;
		this.score = score;
		this.poss = poss;
		totalScore = "Right: " + right + " Wrong:" + wrong;
		// Without a partial-score setting, the text begins with Passed or Failed and shows poss as
		// the needed score, e.g. "Failed  score: 6 needed: 7".
		if (partialscoreStr == null) {
			if (passed)
				totalScore = "Passed";
			else
				totalScore = "Failed";
			totalScore += "  score: " + score + " needed: " + this.poss;
		} else // weighted-partial test
			totalScore += "  score: " + score;
	}

	public void setCatScore(String[] resultStr) {
		catScore = resultStr;
	}

	/**
	 * Needs fntM already set and a colon in totalScore. For example, a 500-pixel width gives X3
	 * 480; if ":100%" measures 40, X2 is 440, and with a longest title of 90 plus 30, X1 is 120,
	 * so bScale is 320/100 = 3.2.
	 */
	private void setCatPositions() {
		int ix, p1;
		String probstr;
		// determine length of longest problem title -> X1
		ix = totalScore.indexOf(':');
		int partscore;
		if (partialscoreStr == null)
			partscore = 100;
		else
			partscore = Integer.parseInt(partialscoreStr);
		probstr = ":" + Integer.toString(partscore) + "%";
		X1 = fntM.stringWidth(totalScore.substring(0, ix));
		if (catScore != null)
			for (int i = 0; i < catScore.length; i++) {
				ix = catScore[i].indexOf(':');
				p1 = fntM.stringWidth(catScore[i].substring(0, ix));
				if (p1 > X1)
					X1 = p1;
			}
		X1 += 30; // margin between titles and bars
		// determine length of longest pct -> X2
		X3 = size().width - 20;
		X2 = X3 - fntM.stringWidth(probstr);
		// ensure reasonable length of progress bar
		if ((X2 - X1) < 100)
			X1 = X2 - 100;
		// determine scale: (X2-X1)/partscore
		bScale = ((float) (X2 - X1)) / partscore;
		System.out.println(
			"setCatPositions X1= "
				+ X1
				+ " X2= "
				+ X2
				+ " X3= "
				+ X3
				+ " bScale= "
				+ bScale);
	}

	/**
	 * Parses "name:total:earned", wraps the name right-justified before X1, and draws the
	 * percentage and a green bar. It returns y one line below the last name line. A missing colon
	 * or non-numeric field throws.
	 */
	private int paintScoreStr(String resultStr, Graphics g, int y, int vScale)
		throws StringIndexOutOfBoundsException, NumberFormatException {
		String probname = resultStr;
		int sep = probname.indexOf(':');
		probname = probname.substring(0, sep++); // extract name, move past colon
		int sep2 = resultStr.indexOf(':', sep); // end of total points
		int points, possible;
		points = Integer.parseInt(resultStr.substring(sep, sep2++)); // total points
		possible = Integer.parseInt(resultStr.substring(sep2)); // points earned
		int partscore;
		if (partialscoreStr == null)
			partscore = 100;
		else
			partscore = Integer.parseInt(partialscoreStr);
		// With partscore 100, "Algebra:20:15" gives pct 75, and a bar of 240 pixels at bScale 3.2.
		int pct = (partscore * possible) / points;
		int pctBar = (int) (bScale * pct);
		String tmpStr;
		g.setColor(Color.black);
		int yinit = y - fntAsc / 2; // extra to center name
		// extract and draw problem name right-justified
		while (probname.length() > 0) {
			tmpStr = fit(probname, X1 - 14);
			System.out.println("tmp:" + tmpStr);
			drawRJString(
				g,
				tmpStr,
				X1 - 10,
				y); // right justified
			probname = probname.substring(tmpStr.length());
			y += vScale;
		}
		// draw in scaled pct
		tmpStr = Integer.toString(pct) + "%";
		drawRJString(g, tmpStr, X3, yinit + fntAsc / 2); // right justified
			// draw progress bar
		int barhi = (y - vScale) - yinit;
		g.drawRect(X1, yinit, X2 - X1, barhi);
		g.setColor(Color.green);
		g.fillRect(X1 + 1, yinit + 1, pctBar, barhi - 1);

		return y;
	} // paintScoreStr

	// given string and length, limit to length chars by breaking at spaces
	private String fit(String probname, int len) {
		int w, j;
		String tmpStr;
		w = fntM.stringWidth(probname);
		if (w <= len)
			return probname;
		j = probname.length() - 1;
		while (w > len) {
			while (!Character.isSpaceChar(probname.charAt(j)) && j > 20)
				j--;
			tmpStr = probname.substring(0, j--);
			w = fntM.stringWidth(tmpStr);
		}
		System.out.println("cut at "+j);
		return probname.substring(0, j + 1);
	}

	/**
	 * The image and mxTopY are recreated only when the canvas size changes; otherwise the existing
	 * image is cleared and redrawn.
	 */
	private boolean genNewImg() {
		boolean frameAdded = false;
		Dimension d = size();
		if (prevD == null || d.height != prevD.height || d.width != prevD.width) {
			imgD = new Dimension(d.width, d.height * 4);
			mxTopY = d.height * 3;
			memImg = createImage(imgD.width, imgD.height);
			// Tells Quest the height of the image it paints into.
			Quest.TAheight = imgD.height;
			prevD = d;
		}
		Graphics memG = memImg.getGraphics();
		memG.clearRect(0, 0, imgD.width, imgD.height);
		memG.setColor(Color.black);
		memG.drawLine(0, 0, 0, imgD.height);
		if (Q != null) {
			Q.setSelFont(0, memG);
			// The result is whether the question reports an added frame, which paint answers with
			// a second pass.
			frameAdded = Q.paint(memG);
		}
		getToolkit().sync();
		memG.dispose();
		return frameAdded;
	}

	/**
	 * With a question shown, this skips the default background clear, since paint covers the
	 * canvas with the image.
	 */
	public void update(Graphics g) {
		if (Q == null)
			super.update(g);
		else
			paint(g);
	} // paint at full size, clips

	public void paint(Graphics g) { // paint at full size, clips
		if (Q != null) {
			/* paint quest at full size, clips */
			if ((newQ) || (memImg == null)) {
				newQ = false;
				if (genNewImg()) {
					/* repaint with added frame */
					genNewImg();
				}
			}
			// Ensures the report is regenerated once the question is removed.
			newReport = true;
			g.drawImage(memImg, 0, -topY, null);
			parent.finishedPaint();
		} else { // paint report
			// No score has been set yet, so nothing is drawn.
			if (poss == 0)
				return;
			if (memImg == null || newReport) {
				mxTopY = (size().height) * 3;
				if (currentSB != null)
					currentSB.setValues(0, (mxTopY) / 4, 0, mxTopY);
				genNewImg();
				if (parent.isAdaptiveTest())
					genAdaptImg();
				else
					genReportImg();
			}
			g.drawImage(memImg, 0, -topY, null);
			newReport = false;
		}
	}

	/**
	 * Centred on x, this lists each category with answered counts in green and error counts in
	 * red, 15 pixels further right. The Low, Med and High columns sit 50 pixels apart starting at
	 * x+20. Asked counts are summed per difficulty for the final row.
	 */
	private void genAdaptImg() {
		int x, y, inc;
		Color darkGreen = new Color(0, 128, 0);
		int q[] = new int[3]; // total question asked, by diff
		CatTracker ct;
		int i;

		TestModel tM = parent.getTestModel();
		topY = 0;
		for (i = 0; i < 3; i++)
			q[i] = 0;
		Graphics g = memImg.getGraphics();
		fntM = g.getFontMetrics();
		fntHi = fntM.getHeight();
		fntAsc = fntM.getAscent();
		inc = fntM.getHeight() + 6;
		x = size().width / 2; // right justif end pt, offset from center; low region
		y = fntAsc + 12;
		drawCenString(g, "Adaptive Test Results", x, y);
		y += inc;
		drawCenString(g, totalScore, x, y);
		y += inc;
		// report # right and # wrong
		g.setColor(darkGreen);
		drawRJString(g, "Number Right", x, y);
		g.drawString(Integer.toString(right), x + 20, y);
		y += inc;
		g.setColor(Color.red);
		drawRJString(g, "Number Wrong", x, y);
		g.drawString(Integer.toString(wrong), x + 20, y);
		g.setColor(Color.black);
		y += inc + inc / 2;
		drawRJString(g, "Objective  ", x, y);
		g.drawString("Low", x + 20, y);
		g.drawString("Med", x + 20 + 50, y);
		g.drawString("High", x + 20 + 100, y);
		y += inc / 2;
		g.drawLine(x - 180, y, x + 180, y);
		Enumeration catEnum = tM.getCatEnum();
		while (catEnum.hasMoreElements()) {
			ct = (CatTracker) catEnum.nextElement();
			y += inc;
			// Counts align with the first line of a wrapped category name.
			int countY = y;
			String probname = ct.catStr;
			while (probname.length() > 0) {
				String tmpStr = fit(probname, x);
				drawRJString(g, tmpStr, x, y); // right justified
				probname = probname.substring(tmpStr.length());
				y += inc;
			}
			g.setColor(darkGreen);
			for (i = 0; i < 3; i++) {
				g.drawString(Integer.toString(ct.nQansByDif[i]), x + 20 + (50 * i), countY);
			}
			g.setColor(Color.red);
			for (i = 0; i < 3; i++) {
				g.drawString(Integer.toString(ct.nQerrByDif[i]), x + 20 + (50 * i) + 15, countY);
			}
			for (i = 0; i < 3; i++) {
				q[i] += ct.nQaskByDif[i];
			}
			g.setColor(Color.black);
		}
		y += inc / 2;
		g.drawLine(x - 180, y, x + 180, y);
		y += inc;
		drawRJString(g, "Total Questions Asked:", x, y);
		for (i = 0; i < 3; i++)
			g.drawString(Integer.toString(q[i]), x + 25 + (50 * i), y);
		g.dispose();
	} // genADaptImg

	private void genReportImg() {

		topY = 0;
		Graphics g = memImg.getGraphics();
		fntM = g.getFontMetrics();
		fntHi = fntM.getHeight();
		fntAsc = fntM.getAscent();
		int x, y, inc, vScale;
		inc = fntM.getHeight() + 2; // to center lines within progress bars
		vScale = fntM.getHeight() + 2;
		y = fntAsc + 8;
		if (catScore == null) { // simple report
			x = 200; // right justif end pt
			g.setColor(Color.black);
			y += inc;
			drawRJString(g, "Number right:", x, y);
			g.drawString(Integer.toString(right), x + 10, y);
			y += inc;
			drawRJString(g, "Number wrong:", x, y);
			g.drawString(Integer.toString(wrong), x + 10, y);
			y += inc;
			drawRJString(g, "Score:", x, y);
			g.drawString(Integer.toString(score), x + 10, y);
			y += inc;
			drawRJString(g, "out of:", x, y);
			g.drawString(Integer.toString(poss), x + 10, y);
			y += inc;
		} else { // detailed progress bar report
			setCatPositions();
			try {
				// Any exception while parsing or drawing one entry is caught; for category rows it
				// ends the loop, so later rows are not drawn.
				paintScoreStr(totalScore, g, y, vScale);
			} catch (Exception e) {
			}
			y += vScale + 12;
			try {
				if (catScore != null)
					for (int i = 0; i < catScore.length; i++)
						y = paintScoreStr(catScore[i], g, y, vScale);
			} catch (Exception e) {
			}
		}
		y += inc / 2;
		g.setColor(Color.black);
		g.drawString("Click 'Next' to review answers.", 20, y);
		y += inc;
		g.drawString("While reviewing your answers, you may click the correct answer (in green)", 20, y);
		g.drawString("to obtain the author's explanation.", 20, y + inc);
		getToolkit().sync();
		g.dispose();
	} // genReportImg

	// draw string right-justified, ending at x
	void drawRJString(Graphics g, String lbl, int x, int y) {
		int w = fntM.stringWidth(lbl);
		g.drawString(lbl, x - w, y);
	}

	void drawCenString(Graphics g, String lbl, int x, int y) {
		int w = fntM.stringWidth(lbl);
		g.drawString(lbl, x - (w / 2), y);
	}

	public void setLastEvent(Event e) {
		lastEvent = e;
	}

	public boolean handleEvent(Event evt) {
		boolean accept = false;
		switch (evt.id) {
			case Event.SCROLL_PAGE_UP :
				// Page moves add a fifth of the height to the 20-pixel line move; on a 300-pixel
				// canvas a page up moves 80.
				topY -= (size().height / 5);
				// fall through
			case Event.SCROLL_LINE_UP :
				topY -= 20;
				if (topY < 0)
					topY = 0;
				((Scrollbar) evt.target).setValue(topY);
				repaint();
				break;
			case Event.SCROLL_PAGE_DOWN :
				topY += (size().height / 5);
				// fall through
			case Event.SCROLL_LINE_DOWN :
				topY += 20;
				if (topY > mxTopY)
					topY = mxTopY;
				((Scrollbar) evt.target).setValue(topY);
				repaint();
				break;
			case Event.SCROLL_ABSOLUTE :
				// An absolute position is clamped only at the top end, to mxTopY.
				topY = ((Integer) evt.arg).intValue();
				if (topY > mxTopY)
					topY = mxTopY;
				((Scrollbar) evt.target).setValue(topY);
				repaint();
				break;
			default :
			// let quest handle other events
				if (Q != null) {
					// An event of the same id within 100 ms of the last forwarded one goes to the
					// superclass only. lastEvent is updated only for events that get through this
					// check.
					if ((lastEvent != null)
							&& (lastEvent.id == evt.id)
							&& (lastEvent.when + 100) > evt.when)
						return super.handleEvent(evt);
					// filters nearly simultaneous events
					lastEvent = evt;
					// The assignment records whether the question consumed the event; if it did,
					// Go is enabled.
					if (accept = Q.handleEvent(evt))
						parent.allowGo();
				} // if quest present, funnel all keys to it.
				break;
		}
		if (!accept)
			accept = super.handleEvent(evt);
		return accept;
	} // handleEvent TestCanvas
} // class TestCanvas
