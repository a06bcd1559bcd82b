/*
 * Applet entry point for the game. It builds a SuperStarBoard, documents the showMoveNr parameter,
 * has no move-entry panel, adds an empty extra panel, and offers a checkbox that switches move
 * numbers on the board.
 */
package MelvaTor.Games.SuperStar;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GamePlayer;
import MelvaTor.Games.common.Sequence;

import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;

public class SuperStarPlayer extends GamePlayer {
    Panel	    extraPanel    ;
    Checkbox    showMovesBox;

    // Only override the following to provide information on your Applet
    public String getAppletSubInfo () {
        return  "SuperStar ";
    }

    // Additional specific parameters
    public String[][] getParameterSubInfo () {
        String         moveNrOption[] = {"showMoveNr", "string", "'Yes' (default) or 'No'; display move-nr in piece"};
        String         info[][] = {moveNrOption};

        return  info;
    }

    protected GameBoard createGameBoard (Sequence sequence) {
        return new SuperStarBoard (sequence, this);
    }

    protected Panel makeMoveFieldPanel () {
         return null;
    }


    protected Panel makeExtraPanel () {
        extraPanel   	= new Panel();
        return extraPanel;
    }

    protected Panel makeFlipSwitchPanel () {
        Panel showMoves = new Panel ();
        showMoves.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 5));
        showMovesBox = new Checkbox (getTranslation (TRANS_MOVENRS));
        showMoves.add (showMovesBox);
        // The checkbox starts from the board's current setting, so theBoard must already exist
        // when this panel is made.
        showMovesBox.setState (((SuperStarBoard) theBoard).getDisplayMoveNumber ());
        return showMoves;
    }

    /**
     * The superclass gets the event first. Only a click on the move-number checkbox is handled
     * here: it pushes the new state to the board, which repaints only if the value changed.
     */
    public boolean action (Event e, Object arg) {
        if (super.action (e, arg))
            return true;

        if (e.target instanceof Checkbox)
            if (e.target == showMovesBox) {
                ((SuperStarBoard) theBoard).setDisplayMoveNumber (showMovesBox.getState ());
                return true;
            }
        return false;
    }

    public static class COMClassObject {}
}
