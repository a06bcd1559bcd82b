/*
 * Abstract animated move whose run() plays goForward or goBack as its status moves between
 * AT_BEGIN, RUNNING and AT_END. So each call reverses the last one. reset clears the captured
 * pieces and the promotion flag, but never while a run is in progress.
 */
package MelvaTor.Games.common;

import java.util.Vector;

public abstract class GameMove extends Vector implements SequenceMove {
    protected int status = AT_BEGIN;
    protected boolean animate = true;
    protected boolean promoted = false;
    protected int promoteToKind = GameBoard.NO_KIND;
    protected int demoteToKind = GameBoard.NO_KIND;
    protected Vector capturedPieces = new Vector(1);

    protected GameBoard theGameBoard;

    // Save any user object
    private Object userObject;

    protected abstract void goForward();
    protected abstract void goBack();

    public GameMove (GameBoard gameBoard) {
	super();
	theGameBoard = gameBoard;
    }

    public void setAnimate (boolean animate) {
	this.animate = animate;
    }

    public void setUserObject(Object o) {
	userObject = o;
    }

    public Object getUserObject() {
	return userObject;
    }

    public int getStatus() {
	return status;
    } // getStatus

    /**
     * Returns true only when the move is RUNNING, in which case nothing is cleared; otherwise it
     * rewinds the move and returns false.
     */
    public synchronized boolean reset() {
	if (status != RUNNING) {
	    capturedPieces.removeAllElements();
	    promoted = false;
	    status = AT_BEGIN;
	}
	return status != AT_BEGIN;
    } // reset

    /**
     * Synchronized, so a second call waits for the current direction to finish; a call made while
     * RUNNING does nothing.
     */
    public synchronized void run() {
	if (status == AT_BEGIN) {
	    status = RUNNING;
	    if (animate) {
		// Only animated runs lower the thread's priority; quick runs keep the caller's priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	    }
	    goForward();
	    status = AT_END;
	} else if (status == AT_END) {
	    status = RUNNING;
	    goBack();
	    status = AT_BEGIN;
	}
    } // run

    /**
     * Half the sequence delay between moves: with the default of 1000 ms this gives 500.
     */
    public static int getInBetweenBasics() {
	return Sequence.getInBetweenMoves() / 2;
    } // getInBetweenBasics

} // GameMove
