package rtc;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas with a multi-tap text entry field drawn with a bitmap font.
 */
public class TextEntryCanvas extends FullCanvas {

    
    private boolean usingDefaultSize;
    private int screenHeight, configHeight;
		private int configSize;
		private int screenWidth;
    
 	public char currentChar = ' ';

    // bitmap font data
    public Image fontImage = null;
    public final short cellWidth = 7;
    public final short cellHeight = 7;

    public short tapIndex; // the current index within the cycling textTaps
    public short tapCount; // incremented when repressing a key
    public int lastKey = -1;

    public String text = "";
    public Champion midlet = null;


    String softKeyLabels[] = new String[5];

    String hints[] = new String[5];
    
    int keyCounts[] = new int[5];
    private int drawHeight;
    private int drawWidth;
    boolean entryDone;
    
    /** Constructor */
    public TextEntryCanvas(Champion midlet) {
        usingDefaultSize = false;
        // The config fields still hold their default values here, so the 128x128 branch is the one
        // taken.
        if ( (this.configSize == 128) ) {
            this.screenWidth = this.configSize;
            this.screenHeight = this.configHeight;
        } else {
            this.screenWidth = 128;
            this.screenHeight = 128;
            this.usingDefaultSize = true;
        }
        drawWidth = this.screenWidth;
        drawHeight = this.screenHeight;
        
        this.midlet = midlet;
        
        // load the font
        try {
            // If loading fails, fontImage stays null and drawText draws nothing.
            fontImage = Image.createImage("/res/rtc/aimfont.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Flash the lights
		DeviceControl.flashLights( 100 ); 
		// Turn the backlight on
		DeviceControl.setLights(0, 100);
        
        
    } // end of constructor.

    // reset the triple-tap count as if the user paused long enough
    private void resetTap() {
        tapIndex = 0;
        currentChar = 0; // no character is pending

        tapCount = 0;
        
        // -1 means no key is pending, so the next digit starts a fresh character.
        this.lastKey = -1;
    } // end of resetTap

    // process a digit key. handle scrolling back and forth through the
    // textTap menu for the key in question
    private void typeChar(int key) {
        tapIndex = 0;

        // Starting at -1 lets the increment below bring the first press to index 0.
        if (lastKey == -1) {
            lastKey = key;
            tapCount = -1;
        }

        if (lastKey == key) {
            // the user pressed it again- scroll through the characters


            tapCount++;

            // overwrite the old-but-not-committed character already
            // in the string; after resetTap only the space Right put there is pending
            if (text.length() > 0 && (tapCount > 0 || text.charAt(text.length() - 1) == currentChar)) {
                text = text.substring(0, text.length()-1);
            }
        } else {
            // the user pressed a different key
            lastKey = key;
            tapCount = 0;
        }

        // For example, KEY_NUM2 ('2') pressed three times gives tapCount 2, which is 'C'.
        currentChar = multiTapChar(key, tapCount);
        text = text + currentChar;
    } // end of typeChar method



	/**
	 * Draws the user name input screen.
	 */
	public final void drawInputScreen(Graphics g) {
		drawText(g, 3, 8, 87, "UserName:");

        g.setColor(0x0000ff);
        g.drawRect(3, 82, 122, 16);
		text = drawInputField(g, 64, 85, 7, true, 0xff0000, false, 0, false, text);

		// now we can just call drawSoftKeys. we pass in null for the middle softkey.
		drawSoftKeys(g, "CLEAR", "OK", null);
	}


	/**
	 * This is the processKey method. It implements MultiTap style
	 * text input.
	 */
	protected final synchronized void processKey(int keyCode) {
		// Negative codes are the Nokia soft and arrow keys: -6 and -7 are the left and right
		// softkeys, and -1 to -4 are up, down, left and right.
		switch (keyCode) {

// Right softkey submits the text
case -7:
resetTap();
text = text.trim();
entryDone = true;
break;

// Left softkey clears the buffer
case -6:
resetTap();
text = "";
break;

// Right puts space to buffer
case -4:
// A space is added only after some non-blank text, so the buffer never starts with spaces.
if(!text.trim().equals("")) {
text = new StringBuffer().append(text).append(" ").toString();
resetTap();
currentChar = ' '; // the space is pending: the next letter takes its place
}
break;

// Left throws current character from buffer
case -3:
if (text.length() > 0) {
text = text.substring(0, text.length() - 1);
}
resetTap();
break;

case -2:
// keyCode is -2 in this case, so the test always holds and the tap is reset.
if (keyCode != KEY_NUM8) {
resetTap();
}
break;

case -1:
// keyCode is -1 in this case, so the test always holds.
if (keyCode != KEY_NUM2) {
resetTap();
}
break;

		case KEY_NUM2:
			typeChar(keyCode);
			break;

		case KEY_NUM8:
			typeChar(keyCode);
			break;

		// Triple tap support: only the digits, '#' and '*' have a row of characters
		default:
			if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_POUND || keyCode == KEY_STAR) {
				typeChar(keyCode);
			}
			break;

		} // end of switch(keyCode)
	} // end of processKey method

	/**
	 * The row is keycode - '0'. Rows 10 and 11 are reached only through the ':' and ';' that '#'
	 * and '*' are mapped to.
	 */
	private char m_textTaps[][] = {
			{
					'0', ' '
			},
			{
					'1', '.', ',', ':', '%', '!', '?', ';', '"', '<', '>', '@', '&'
			},
			{
					'A', 'B', 'C', '2'
			},
			{
					'D', 'E', 'F', '3'
			},
			{
					'G', 'H', 'I', '4'
			},
			{
					'J', 'K', 'L', '5'
			},
			{
					'M', 'N', 'O', '6'
			},
			{
					'P', 'Q', 'R', 'S', '7'
			},
			{
					'T', 'U', 'V', '8'
			},
			{
					'W', 'X', 'Y', 'Z', '9'
			},
			{
					'#'
			},
			{
					'+', '-', '*', '/', '='
			}

	};

	/**
	 * getTextTapChar gets the current text tap character for the key combination
	 * in question.
	 * The textTap character is decided by counting the number of times
	 * the key was pressed.
	 */
	public final char multiTapChar(int keycode, int index) {
		// '#' becomes ':' ('0'+10) and '*' becomes ';' ('0'+11), which selects the last two rows.
		if (keycode == KEY_POUND)
			keycode = ':';
		if (keycode == KEY_STAR)
			keycode = ';';

		// Pick a character out of the textTaps array based on the current index
		int countIndex = index % m_textTaps[keycode - '0'].length;

		return m_textTaps[keycode - '0'][countIndex];
	}

	protected final void paint(Graphics g) {
	}

	/**
	 * drawText uses the bitmap fonts to draw some text.
	 */
	public final void drawText(Graphics g, int row, int col, int y, String data) {
		
		// Check that the image has been loaded
		if ((fontImage == null) || (data == null)) {
			return;
		}
		data = data.trim();
		data = data.toUpperCase();
		char next;
		for (int i = 0; i < data.length(); i++) {
			next = data.charAt(i);// one char
			// Drawing at x - i makes the real pitch 6 pixels, so char 3 lands at col+18.
			int x = col + (cellWidth * i);// get x position where this char
			
			// is to be placed
			
			// Set clip to cell
			g.setClip(x - i, y, cellWidth, cellHeight);
			// Writing outside screen is prevented
			if (((x - i) < drawWidth) && (row < 5)) {
				// The strip begins at '!' (0x21) in 7-pixel cells. Shifting the image left brings
				// the glyph into the clip, and row picks a 7-pixel band.
				g.drawImage(fontImage, x - i - cellWidth * (next - 0x21),
						y - (cellHeight * row), 0);
			}
		}
		// 999x999 covers the whole screen, which undoes the per-cell clip.
		g.setClip(0, 0, 999, 999); // unClip
	}

	/**
	 * drawCentered aligns text in the center of the screen, through
	 * drawText.
	 */
	public final void drawCentered(Graphics g, int row, int y, String text) {
		// find the length
		int textLength = text.length() * 6;
		// center the text
		int startX = (drawWidth - textLength) / 2;
		drawText(g, row, startX, y, text.trim());
	}
	
	
	/**
	 * setTextColor sets a graphics context to be appropriate for drawing
	 * text with a given color, using direct graphics. It does not actually
	 * draw any text.
	 */
	private void setTextColor(Graphics g, int color, boolean transparent) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		if (transparent) {
			// Adds alpha 0x33 for a faint fill. color must be plain RGB with zero alpha, or the
			// addition carries.
			dg.setARGBColor(color + 0x33000000);
		} else {
			dg.setARGBColor(0xff000000 + color);
		}
	}


	/**
	 * applySmallFont sets a small plain monospace font.
	 */
	public final Font applySmallFont(Graphics g) {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);
		return f;
	}


	/**
	 * drawSoftKeys uses the bitmap fonts to draw the soft key labels.
	 */
	public final void drawSoftKeys(Graphics g, String label1, String label2, String label3) {

		Font f = applySmallFont(g);

		// set the colour too
		g.setColor(0xff0000);

		if (label1 != null) {
			drawText(g, 0, 3, drawHeight - 9, label1.trim());
		}

		if (label2 != null) {
			drawText(g, 
						   0, 
						   drawWidth - (4 + label2.trim().length() * 6), 
						   drawHeight - 9, 
						   label2);
		}


		if (label3 != null) {
			// label3 is a center softkey, drawn with the system font.
			g.drawString(label3, (drawWidth - f.stringWidth(label3)) / 2,
					drawHeight - (f.getHeight()) - 1, 0);
		}
	}

	/**
	 * drawInputField draws a single text input field.  This method returns a value 
	 * that should be placed in the variable for the input string each time this
	 * method is called.
	 * 
	 * @param str			The string that will be displayed in the field.
	 * @param clearWhenLong This value determines if the string should be cleared if
	 *						it is longer than one character when this method is called.
	 * @return				The input string for the calling method/function.
	 */
	public final String drawInputField(Graphics g, int left, int top,
			int maxTextSize,
			boolean numeric, 
			int color, boolean larger, int row,
			boolean clearWhenLong, String str) {
		Font font = applySmallFont(g);

		// For 7 chars this is 43, and the filled box is 51 wide.
		int width = 6 * maxTextSize + 1;
		int height = 7;
		// Start with the bitmap font height. If param is set,
		// use the system font height.
		if (larger) {
			height = font.getHeight();
		}

		setTextColor(g, color, numeric);
		// Draw area around text
		g.fillRect(left, top, width + 8, height + 4);

		// Ensure that input length is never larger than the maximum
		if (str.length() > maxTextSize) {
			// drawInputScreen stores the result back, so text is cut to maxTextSize on every draw.
			str = str.substring(0, maxTextSize);
		}

		// Draw the user input
		if (larger) {
				g.drawString(str, left + 4 + (6 * str.length()), top + 2, 0);
		} else {
			// The fixed-width font makes this easy
			drawText(g, row, left + 4, top + 2, str);
		}

		// Draw cursor indicating typing position
		setTextColor(g, 0x0000ff, false);
		if (str.length() != 0) {
			// The underline sits under the next typing position, 6 pixels per char.
			g.fillRect((left - 2) + (str.length() * 6), top + 10, 7, 1);
		} else {
			g.fillRect(left - 2 + 6, top + 9, 7, 2);
		}

		// Clear the string if it has too many characters
		if (clearWhenLong && str.length() > 1) {
			str = "";
		}

		return str;
	}
 
}
