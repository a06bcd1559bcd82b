/*
 * Draws a small coloured text tile onto a parent component and answers hit and clip tests for it.
 * Setting the font or text recomputes the tile's pixel size from the parent's font metrics, so a
 * parent component is needed before sizing. Showing or hiding asks the parent to repaint the
 * tile's area, and the parent's paint code is expected to call draw.
 */
package MelvaTor.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class TipTile  {

	/**
	 * Padding in pixels added to the text's size; the text is inset horizontally by padX/2, which
	 * is 3.
	 */
	static final int padX=6, padY=3;
	public int X = 0, Y = 0;
	private int width, height;
	private String word = null;
	private Font wordFont = null;
	private Color tileColor = new Color(255,255,176), wordColor=new Color(48,48,48);
	private boolean visable = false;
	private int ascent;
	private Component parent=null;

	public TipTile(Component _parent) { this(_parent, null); }
	public TipTile(Component _parent, String _word) { this(_parent, _word, null); }
	public TipTile(Component _parent, String _word, Font _wordFont) {
		parent = _parent;
		word = (_word==null)?"":_word;
		setFont(_wordFont);
	}

	public void setFont(Font _wordFont) {
		wordFont = _wordFont;
		// A null font falls back to a plain 10-point font.
		if (wordFont == null) { //get create the best 10p font we can
			wordFont = new Font("Helvetica", Font.PLAIN, 10);
			if (wordFont==null) wordFont = new Font("Arial", Font.PLAIN, 10);
			if (wordFont==null) wordFont = new Font(parent.getFont().getName(), Font.PLAIN, 10);
		}
		setTileSizes();
	}

	public void setText(String _word) {
		word = (_word == null)?"":_word;
		setTileSizes();
	}

	/**
	 * Size is text metrics plus padding: text 40 wide with a font height of 13 gives a 46 by 16
	 * tile.
	 */
	protected void setTileSizes() {
		FontMetrics fm = parent.getFontMetrics(wordFont);
		height = fm.getHeight()+padY;
		ascent = fm.getAscent();
		width = fm.stringWidth(word)+padX;
	}
	//geting and setting
	public Dimension getSize() { return new Dimension(width, height); }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public Point getLocation() { return new Point(X, Y); }
	public void setLocation(Point p) { setLocation(p.x, p.y); }
	public void setLocation(int _x, int _y) { X=_x; Y=_y; }
	public void setTileColor(Color c) { tileColor = c; }
	public void setWordColor(Color c) { wordColor = c; }
	//updateting
	public void setVisable(boolean _visable) {
		// Repaints only on an actual change, so repeated show() calls cost nothing.
		if (visable != _visable) {
			visable=_visable;
			parent.repaint(X, Y, width, height); //non blocking, asynchronus
		}
	}
	public void hide() { setVisable(false); 	}
	public void show() { setVisable(true); 		}
	//gets
	public boolean isVisable() { return visable; }
	public boolean mouse_within(int mX, int mY) {
		boolean ret = false;
		// Edges are inclusive: with X=10 and width=46, mX from 10 to 56 counts as inside.
		if ( (mX >= X) && (mX <= X+width) && (mY >= Y) && (mY <= Y+height) ) ret = true;
		return ret;
	}

	public boolean within_clip(Rectangle r) {
		return within_clip(r.x, r.y, r.width, r.height);
	}

	public boolean within_clip(int clipX, int clipY, int clipWidth, int clipHeight) {
		boolean ret = false;
		// Strict tests, so a tile only touching the clip edge is not counted: X=0, width=46 and
		// clipX=46 give false.
		if ((X+width > clipX) && (X < clipX+clipWidth) && (Y+height > clipY) && (Y < clipY+clipHeight)) ret = true;
		return ret;
	}
	//drawing
	public void draw(Graphics g) {
		if (visable) {
			Color priorColor = g.getColor();
			Font priorFont = g.getFont();
			g.setFont(wordFont);
			g.setColor(tileColor);
			g.fillRect(X, Y, width, height);
			g.setColor(wordColor);
			// Width-1 and height-1 keep the border inside the filled area.
			g.drawRect(X, Y, width-1, height-1);
			g.drawString(word, X+(padX/2),Y+ascent+2 );
			// Restores the caller's colour and font so later painting by the parent is unaffected.
			g.setColor(priorColor);
			g.setFont(priorFont);
		}
	}
}
