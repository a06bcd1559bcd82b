package MelvaTor.Games.SuperStar;

import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.Sequence;

import java.awt.Point;
import java.util.Vector;

public class SuperStarMove extends GameMove {    
    // Contains copies of the pieces involved with the move only
    // Used for animation, and removal of the placed piece when
    // the move is taken back
    private Vector movePiece = new Vector (1);      

    //
    // Adds a new piece on the first square in the move.
    // The last element of the move encodes the player the piece belongs to;
    // the move number is taken from the current ply
    //
    public SuperStarMove (SuperStarBoard board) {
        super (board);
    }
        
    /**
     * Moves of size 0 or 1 do nothing. The number is ply/2+1: plies 0 and 1 both give 1, and ply 4
     * gives 3.
     */
    protected void goForward () {        
        switch (size ()) {
        case 0: 
        case 1: 
            break;          // Pass or Error

        default: 
            // movePiece holds at most one piece, the newest placement.
            Point nextCoord = (Point) firstElement ();
            int   player = ((Point) lastElement ()).x;

            if (theGameBoard.validCoord (nextCoord)) {
                SuperStarPiece p = new SuperStarPiece ((SuperStarBoard) theGameBoard, nextCoord, player, theGameBoard.getCurrentPly ()/2 + 1);

                // in case goBack hasn't happened ...
                if (movePiece.isEmpty ())
                    movePiece.addElement (p);
                else
                    movePiece.setElementAt (p, 0);
                
                // put the new piece on the board
                ((SuperStarBoard) theGameBoard).restorePieces (movePiece, animate);
                // jump always returns false here, so the sleep below is the only delay.
                p.jump (animate); 
                        
                if (animate) Sequence.sleep (GameMove.getInBetweenBasics());
            }
            else
                if (animate) Sequence.sleep (GameMove.getInBetweenBasics());
            break;
        }
    }
        
    /**
     * Tags only the stored piece, but removeTagged drops every tagged piece on the board.
     * capturedPieces is cleared for passes too.
     */
    protected void goBack () {
    switch (size ()) {
          // Pass or Error
        case 0:
        case 1:
        break;
        default:
          //  Remove the placed piece in case Replay forward won't happen
        if (!movePiece.isEmpty ())  {
                ((SuperStarPiece) movePiece.firstElement ()).tagged = true;
            ((SuperStarBoard) theGameBoard).removeTagged (null, true);
        }
        break;
    }
    // clear the list of captured pieces
    capturedPieces.removeAllElements ();
    }
}
