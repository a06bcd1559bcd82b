package MelvaTor.Games.common;

import java.util.Observable;
import java.util.Vector;

/**
 * Plays a list of moves on its own thread, driven by message codes that other threads set. On
 * resets, observers receive Integer codes; on each status change, they receive the move at the
 * current ply.
 */
public class Sequence extends Observable implements Runnable {

    // Member variables
    private int currentPly = 0;
    private int skipUntilPly = 0;
    private Thread currentMover;
    private SequenceMove currentMove;

    // Action Constants
    public final static int SEQUENCE_RUN = 0;
    /**
     * SEQUENCE_PLAY and SEQUENCE_DEFAULT have the same value as SEQUENCE_RUN, so a switch cannot
     * tell them apart.
     */
    public final static int SEQUENCE_PLAY = 0;
    /**
     * RUNNING and HELD are states the thread sets for itself; no public command produces them.
     */
    private final static int SEQUENCE_RUNNING = 1;
    public final static int SEQUENCE_HOLD = 2;
    private final static int SEQUENCE_HELD = 3;
    public final static int SEQUENCE_STEP = 4;
    public final static int SEQUENCE_STEPBACK = 5;
    public final static int SEQUENCE_FIRST = 6;
    public final static int SEQUENCE_LAST = 7;
    public final static int SEQUENCE_STOP = 8;
    public final static int SEQUENCE_AT = 9;
    public final static int SEQUENCE_REPLAY = 10;
    public final static int SEQUENCE_DEFAULT = 0;

    // Flags
    private volatile int messageCode = SEQUENCE_RUN;  // Message to be sent to thread
    private int atIndex = 0;
    private int status = AT_BEGIN;

    // 'status' values
    public final static int AT_BEGIN = 0;
    public final static int RUNNING = 1;
    public final static int HOLDING = 2;
    public final static int AT_END = 3;

    // Timings
    public final static int TEMPO_DEFAULT   = 10;
    /**
     * This is the pause before each animated move, in milliseconds: 1000 at the default tempo.
     */
    private static int inBetweenMoves       = TEMPO_DEFAULT * 100;

    // Actual sequence
    private Vector moveSequence;

    public Sequence() {
        this(2);
    } // Sequence

    public Sequence(int initialCapacity) {
        moveSequence = new Vector(initialCapacity);
    } // Sequence

    public void addElement(SequenceMove e) {
        moveSequence.addElement(e);
    } // addElement

    public int size() {
        return moveSequence.size();
    } // size

    public SequenceMove elementAt(int index) {
        return (SequenceMove)moveSequence.elementAt(index);
    } // elementAt($)

    /**
     * STOP is set first so that setMessageCode ignores later codes and the loop returns on its
     * next pass. An animating mover thread is stopped and its move's reset is called.
     */
    public synchronized void stop() {
        messageCode = SEQUENCE_STOP;
        if (currentMover != null) {
            currentMover.stop();
            currentMove.reset();
            currentMover = null;
        }
    } // stop

    /**
     * The ply restarts at 0 on every run, and a positive skipUntilPly is fast-forwarded without
     * animation.
     */
    public void run() {
        if (skipUntilPly <= 0)
            skipUntilPly = 0;
        currentPly = 0;

        // notify observers of the new status only in case of
        //    non resettable actions
        switch (messageCode) {
        case SEQUENCE_FIRST:
        case SEQUENCE_LAST:
        case SEQUENCE_REPLAY:
            break;
        default:
            setChanged();
            notifyObservers(new Integer(SEQUENCE_DEFAULT));
            break;
        }
        setStatus(AT_BEGIN);

        while (true) {

            // Skip moves until we reach the one to execute
            if (currentPly < skipUntilPly) {
                setMessageCode(SEQUENCE_STEP);
            } else if (skipUntilPly != 0) {
                skipUntilPly = 0;
                setChanged();
                notifyObservers(new Integer(SEQUENCE_DEFAULT));
            }

            // Select the actions
            switch (messageCode) {
            case SEQUENCE_FIRST:
                reset();
                skipUntilPly = 0;
                setMessageCode(SEQUENCE_HOLD);
                break;
            case SEQUENCE_LAST:
                skipUntilPly = moveSequence.size();
                setMessageCode(SEQUENCE_HOLD);
                break;
            case SEQUENCE_AT:
                // when going back, undo all moves first, then skip
                // forward to the requested ply
                if (currentPly > atIndex)
                    // a full reset only when going back to the beginning
                    reset(atIndex == 0);
                if (currentPly != atIndex)
                    skipUntilPly = atIndex; // after doing a reset
                setMessageCode(SEQUENCE_HOLD);
                break;

            case SEQUENCE_REPLAY:
                // Put the sequence at its end so that it is reset and started over
                currentPly = moveSequence.size();

                // No break statement, proceed to 'default'
            default:
                // Playing from the end starts over from the first move.
                if (currentPly >= moveSequence.size()) {
                    reset();
                }
                setMessageCode(SEQUENCE_RUNNING);
                // No break statement, proceed to 'case SEQUENCE_RUNNING'
            case SEQUENCE_RUNNING:
                setStatus(RUNNING);

                // Move forward
                if (currentPly < moveSequence.size()) {
                    // The pause comes before each move, so the first move also waits one full
                    // interval.
                    sleep(inBetweenMoves);
                    moveForward((SequenceMove)moveSequence.elementAt(currentPly));
                    currentPly++;
                } else {
                    // If it's the last move, hold.
                    setMessageCode(SEQUENCE_HOLD);
                }
                continue;

            case SEQUENCE_STEP:
                // Move forward
                if (currentPly < moveSequence.size()) {
                    // Status is left alone while fast-forwarding, so observers see only the final
                    // position.
                    if (skipUntilPly == 0)
                        setStatus(RUNNING);

                    moveForward((SequenceMove)moveSequence.elementAt(currentPly));
                    currentPly++;
                }
                setMessageCode(SEQUENCE_HOLD);
                continue;

            case SEQUENCE_STEPBACK:
                // Move back
                if (currentPly > 0) {
                    moveBackward(
                    (SequenceMove)moveSequence.elementAt(--currentPly)
                    );
                }
                // Then wait for any other action
                setMessageCode(SEQUENCE_HOLD);
                continue;

            case SEQUENCE_HOLD:
                // Update the status to the graphical user interface
                if (currentPly < moveSequence.size())
                    setStatus(HOLDING);
                else
                    setStatus(AT_END);

                // Wait for other actions
                setMessageCode(SEQUENCE_HELD);
                // No break statement, proceed to
                // 'case SEQUENCE_HELD'

            case SEQUENCE_HELD:
                // This polls for a new code every tenth of the interval, which is 100 ms at the
                // default tempo.
                sleep(inBetweenMoves/10);
                continue;

            case SEQUENCE_STOP:
                return;
            } // switch (messageCode)
        } // while
    } // run

    // Move one move forward
    private void moveForward(SequenceMove move) {
        // A move that is not at its start is skipped, but the caller still advances the ply.
        // Animated moves run on their own thread, so stop() can end them, and this thread polls
        // every 20 ms. Skipped moves run inline without animation.
        if (move.getStatus() == SequenceMove.AT_BEGIN) {
            currentMove = move;
            if (skipUntilPly == 0) {
                // Move on the graphical board
                currentMove.setAnimate(true);
                Thread mover = currentMover = new Thread(currentMove);
                mover.start();
                while (mover.isAlive())
                    sleep(20);
            } else {
                // Quick move
                currentMover = null;
                currentMove.setAnimate(false);
                currentMove.run();
            }
            currentMover = null;
        }
    } // moveForward

    // Move one move back
    private void moveBackward(SequenceMove move) {
        // Undoing always animates but runs on this thread, so stop() has no mover thread to end.
        if (move.getStatus() == SequenceMove.AT_END) {
	    move.setAnimate(true);
            currentMove = move;
            currentMover = null;
            currentMove.run();
            currentMover = null;
        }
    } // moveBackward

    // The thread's own next action, unless it has been stopped
    private synchronized void setMessageCode(int code) {
        if (messageCode != SEQUENCE_STOP)
            messageCode = code;
    } // setMessageCode($)

    public void step() {
        messageCode = SEQUENCE_STEP;
    } // step

    public void stepBack() {
        messageCode = SEQUENCE_STEPBACK;
    } // stepBack

    public void suspend() {
        messageCode = SEQUENCE_HOLD;
    } // suspend

    public void resume() {
        messageCode = SEQUENCE_RUN;
    } // resume

    public void gotoFirst() {
        messageCode = SEQUENCE_FIRST;
    } // gotoFirst

    public void gotoLast() {
        messageCode = SEQUENCE_LAST;
    } // gotoLast

    public void gotoAt(int ply) {
        // Plies outside 0..size are ignored. A ply equal to size means after the last move.
        if (ply < 0 || ply > moveSequence.size()) {
            return;
        } else if ((currentPly - ply) == 1) {
           // virtual back-step in case we're just one move after
           stepBack();
        } else {
           messageCode = SEQUENCE_AT;
           atIndex = ply;
        }
    } // gotoAt

    public void reset() {
        reset(true);
    } // reset

    public void reset(boolean fullReset) {
        // Moves are reset in reverse order of play. A full reset reports REPLAY and sets AT_BEGIN.
        // A partial reset reports SEQUENCE_AT and leaves the status to the skip forward.
        for (int i = moveSequence.size() - 1; i >= 0; i--) {
            ((SequenceMove)moveSequence.elementAt(i)).reset();
        }
        currentPly = 0;
        setChanged();
        if (fullReset) {
            notifyObservers(new Integer(SEQUENCE_REPLAY));
            setStatus(AT_BEGIN);
        } else {
            notifyObservers(new Integer(SEQUENCE_AT));
        }
    } // reset($)

    private void setStatus(int newStatus) {
        status = newStatus;
        setChanged();
        // Observers receive the move at the current ply, or null once past the last move.
        notifyObservers(currentPly < moveSequence.size() ?
           (SequenceMove)moveSequence.elementAt(currentPly) : null);
    } // setStatus

    // Return the real status of the internal 'state machine'
    public int getStatus() {
        return status;
    } // getStatus

    public int getCurrentPly() {
        return currentPly;
    } // getCurrentPly

    public boolean isEmpty() {
        return moveSequence.isEmpty();
    } // isEmpty

    public static void sleep(int time) {
        // Interruptions are swallowed, so a sleep may end early without notice.
        try {
            Thread.sleep(time);
        } catch (Exception ignore) {
        }
    } // sleep

    public static int getInBetweenMoves() {
        return inBetweenMoves;
    } // getInBetweenMoves

    public static void setSeqPlayTempo(int speed) {
        // Speed is clamped to 0..100. Values 1..100 give 100..10000 ms, while 0 gives
        // TEMPO_DEFAULT unscaled, which is 10 ms.
        speed = Math.max(Math.min(speed, 100), 0);
        inBetweenMoves = (speed > 0 ? speed * 100 : TEMPO_DEFAULT);
    } // setSeqPlayTempo

}
