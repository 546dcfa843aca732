import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

public class TopTracker extends Observable {
 public static final String copyright =
	 "copyright (c) 1999, Example Publishing Co.";
	private Vector theQV = new Vector(4);
	private Vector suppliedQ;
	int lowest, highest, remain;
	
	/**
	 * used for debugger
	 */
	public String dump() {
		StringBuffer sb = new StringBuffer(" cat:");
		Quest q = (Quest)theQV.firstElement();
		sb.append(q.category);
		sb.append(" top: ");
		sb.append(q.topic);
		sb.append(" Supplied: ");
		sb.append(suppliedQ.size());
		return(sb.toString());
	}
	
	/**
	 * Forgets which questions have already been supplied
	 */
	public void totalReset() {
		// creates a new empty one for re-use
		suppliedQ = new Vector(4);
	}
	
	TopTracker(Quest q) {
		theQV.addElement(q);
		suppliedQ = new Vector(4);
	}
	
	public void shakeUpTOP() {
		Vector nv = new Vector(theQV.size());
		while (theQV.size() > 0) {
			// The loop ends only if selRandom removes the element it returns from theQV, so each
			// pass moves one quest into nv.
			Quest nq = (Quest)CatTracker.selRandom(theQV);
			nv.addElement(nq);
		}
		theQV = nv;
	}
	
	public int addNewQ(Quest q) {
		theQV.addElement(q);
		return(theQV.size());
	}
	
	public int getCount(){
		return theQV.size();
	}
	
	public int getSuppliedCount() {
		return suppliedQ.size();
	}
	
	public boolean anyMoreQ() {
		// This count is right only while suppliedQ holds quests from theQV alone.
		int nmq = theQV.size() - suppliedQ.size();
		if (nmq > 0) return(true);
		else return(false);
	}
	
	/**
	 * find an unsupplied quest with a higher difficulty, widening the
	 * search window by 100 on each pass
	 * @param currDiff - the current difficulty level found in the game
	 */
	public Quest getHigher(int currDiff) {
		// we need to ensure that it is even theoretically possible to get
		// the next highest difficulty
		this.scan();
		// Clamp so the hardest unsupplied quest qualifies in the first window. For example,
		// highest 450 and currDiff 600 gives 449, and 450 lies between 449 and 549. With none
		// left, highest is -1 and null is returned.
		if (currDiff >= this.highest) currDiff = this.highest - 1;
		
		// Windows run from 100 to 900, and the first match in vector order wins, not the nearest
		// one.
		for (int window = 100; window < 1000; window += 100) {
			Enumeration e = theQV.elements();
			while (e.hasMoreElements()) {
				Quest q = (Quest)e.nextElement();
				if (!suppliedQ.contains(q)) {	// does not even consider anything al ready provided
					if (q.difficulty > currDiff) {	// looking to go up
						if (q.difficulty < (currDiff + window)) {	// within intended "window"
							suppliedQ.addElement(q);	// needs to be tracked
							return(q);
						}
					}
				}
			}	// try with large window next
		}
		// nothing found even within the widest window
		return null;
	}
	
	/**
	 * find an unsupplied quest with a lower difficulty, widening the
	 * search window by 100 on each pass
	 * @param currDiff - the current difficulty level found in the game
	 */
	public Quest getLower(int currDiff) {
		// we need to ensure that it is even theoretically possible to get
		// a lower difficulty
		this.scan();
		// This mirrors the clamp in getHigher. With none left, lowest stays 10000.
		if (currDiff <= this.lowest) currDiff = this.lowest + 1;
		
		for (int window = 100; window < 1000; window += 100) {
			Enumeration e = theQV.elements();
			while (e.hasMoreElements()) {
				Quest q = (Quest)e.nextElement();
				if (!suppliedQ.contains(q)) {	// does not even consider anything al ready provided
					if (q.difficulty < currDiff) {	// looking to go down
						if (q.difficulty > (currDiff - window)) {	// within intended "window"
							suppliedQ.addElement(q);	// needs to be tracked
							return(q);
						}
					}
				}
			}	// try with large window next
		}
		// nothing found even within the widest window
		return null;
	}
	
	// scans the not yet supplied questions for max/min difficulty as well as their count
	private void scan() {
		remain = 0;
		// These sentinels stay unchanged when remain is 0.
		lowest = 10000;
		highest = -1;
		Enumeration e = theQV.elements();
		while (e.hasMoreElements()) {
			Quest q = (Quest)e.nextElement();
			if (!suppliedQ.contains(q)) {
				remain++;
				if (q.difficulty < lowest) lowest = q.difficulty;
				if (q.difficulty > highest) highest = q.difficulty;
			}
		}	
	}
}
