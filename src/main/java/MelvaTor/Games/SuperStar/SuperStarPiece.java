/*
 * A board piece that also records the move number on which it was placed. When the board's option
 * is on, it prints the last two digits of that number over the piece image, using the board's
 * digit images and glyph widths to centre them.
 */
package MelvaTor.Games.SuperStar;

import MelvaTor.Games.common.GamePiece;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

// the move nr is saved for each move individually, so
// this information is stored in the piece
public class SuperStarPiece extends GamePiece {
    /**
     * -1 means no number; the three-argument constructor, used for start pieces, leaves it there,
     * so those pieces show none.
     */
    public  int           move = -1;

    public SuperStarPiece (SuperStarBoard gameBoard, Point coord, int player) {
        this (gameBoard, coord, player, -1);
    }

    public SuperStarPiece (SuperStarBoard gameBoard, Point coord, int player, int forMove) {
        super (gameBoard, coord, player);
        move = forMove;
    }

    public void draw (Graphics g) {
       super.draw (g);

        // draw move-nr on the piece
        if (((SuperStarBoard) theBoard).getDisplayMoveNumber () && move >= 0) {
            Rectangle rect = getPieceBox ();
            // Only two digits fit, so move 123 gives n 23, tens w 2 and units v 3; the digits are
            // centred vertically by the units image's height.
            int n = move % 100;
            int v = n % 10;
            int w = n / 10;
            int y = rect.y + (rect.height-((SuperStarBoard)theBoard).getDigitImage (player, v).getHeight (theBoard)) / 2;
            if (w == 0) {
                int x = rect.x + (rect.width - ((SuperStarBoard)theBoard).getDigitWidth (player, v)) / 2;
                g.drawImage (((SuperStarBoard)theBoard).getDigitImage (player, v), x, y, theBoard);
            }
            else {
                int shift = (w == 1 ? 1 : 0);
                // Example: for a box at x 0 that is 20 wide and move 23, tens width is 3, units
                // width is 4 and shift is 0, so x = 10-3-1-(1/2) = 6. The tens digit is drawn at 7
                // and the units at 6+3+1 = 10. A tens digit of 1 is 2 wide and gets one extra
                // pixel of gap.
                int x = rect.x + rect.width/2 - ((SuperStarBoard)theBoard).getDigitWidth (player, w) - 1 - (((SuperStarBoard)theBoard).getDigitWidth (player, v) - ((SuperStarBoard)theBoard).getDigitWidth (player, w) + shift) / 2;
                g.drawImage (((SuperStarBoard)theBoard).getDigitImage (player, w), x+1, y, theBoard);
                g.drawImage (((SuperStarBoard)theBoard).getDigitImage (player, v), x+((SuperStarBoard)theBoard).getDigitWidth (player, w)+(((SuperStarBoard)theBoard).getDigitWidth (player, w) == 2 ? 2 : 1), y, theBoard);
            }
        }
    }

    // pieces don't jump; nothing is animated
    public synchronized boolean jump (boolean display) {
            return false;
    }
}
