/*
 * Draws a full-screen, scrollable menu of TaggedCommands and hands the chosen one to
 * GameCanvas.handleMenuCommand. Colors, the user line and logo placement come from app properties
 * read once in the constructor. paint draws a fixed title strip, then a scrolled area holding the
 * user greeting, the logo and a cached image of all items in normal colors; the selected item is
 * then redrawn over that image in selection colors. Key presses move the selection or, when the
 * target item is not fully on screen, shift scrollOffset by one item height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {
	public MenuCanvas(GameCanvas owner, TaggedCommand[] items) {
		
		MIDlet midlet = owner.getMidlet();
		
		setTitle(UiStrings.gameMenuText);
		
		setFullScreenMode(true);
		
		this.owner = owner;
		this.items = items;
		
			titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			
			titleHeight = titleFont.getHeight();
			titleBackgroundColor = GameCanvas.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 2631720);
			titleBorderColor = GameCanvas.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 3881787);
			titleFontColor = GameCanvas.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 16750853);
			
			backgroundColor = GameCanvas.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0);
			fontColor = GameCanvas.parseInt(midlet.getAppProperty("MenuFontColor"), 4824021);
			selectFontColor = GameCanvas.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 4824021);
			selectBackgroundColor = GameCanvas.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 927802);
			selectBorderColor = GameCanvas.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 3289650);
			
			showUser = GameCanvas.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);
			centerLogo = GameCanvas.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);
			
			logoImage = MenuCanvas.loadImage("/hovr/hovr.png");	// load logo to be shown above menu items
			iconImage = MenuCanvas.loadImage("/hovr/icon.png"); if (iconImage != null) iconSize = iconImage.getHeight();	// load the icon
			// Each row is as tall as the larger of the title font and the icon, plus 2 pixels
			// above and below; with a 20-pixel font and a 16-pixel icon, rows are 24 pixels tall.
			itemHeight = ((titleHeight > iconSize) ? titleHeight : iconSize) + 2 + 2;

	}
	
	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}
	
	// draw the icon at [iconIndex] of the icon strip at the given position
	private void drawIcon(Graphics g, int iconIndex, int x, int y) {
		if (iconImage != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			
			// The icons sit side by side in one strip, so clipping to one iconSize square and
			// drawing the strip shifted left by iconIndex*iconSize shows only that frame; for
			// example, index 2 with 16-pixel icons draws the strip at x-32. The caller's clip is
			// restored afterwards.
			g.setClip(x, y, iconSize, iconSize);
			g.drawImage(iconImage, x - iconIndex * iconSize, y, Graphics.TOP | Graphics.LEFT);
			
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}		
	}
	
	// (re)build menuImage in memory and draw default colors, update if neccessary (e.g. size changed)
	private Image buildMenuImage() {
		int canvasWidth = getWidth();
		
		// The image is cached and rebuilt only when the canvas width changes; every row is drawn
		// unselected here, because paint overdraws the selected row each time.
		if (menuImage == null || menuImage.getWidth() != canvasWidth) {
			menuImage = Image.createImage(canvasWidth, items.length * itemHeight);
			Graphics g = menuImage.getGraphics();
			
			g.setFont(titleFont);
			
			// draw menu items into the image
			for (int i = 0; i < items.length; i++)
				drawMenuItem(items[i], g, canvasWidth, i, 0, backgroundColor, backgroundColor, fontColor);
		}
		return menuImage;
	}
	
	// (re)draw current menu item (e.g. state changed)
	private void drawMenuItem(TaggedCommand item, Graphics g, int canvasWidth, int itemIndex, int yOffset, int bgColor, int borderColor, int fontColor) {
		int x = 0;
		int y = yOffset + itemHeight * itemIndex;
		g.setColor(bgColor);
		g.fillRect(x, y, canvasWidth, itemHeight);
		
		g.setColor(borderColor);
		g.drawRect(x, y, canvasWidth, itemHeight);
		
		// draw an icon
		int iconIndex = 0;
		String hint = item.getHint();
		
		if ("cmd:start".equals(hint)) iconIndex = 1;
		else if ("cmd:login".equals(hint)) iconIndex = 2;
		else if ("cmd:exit".equals(hint)) iconIndex = 6;
		else if ("cmd:help".equals(hint)) iconIndex = 4;
		else if ("cmd:community".equals(hint)) iconIndex = 5;
		else iconIndex = 3;
			
		// The icon and the label are both centred vertically in the row, and the label starts 5
		// pixels past the icon.
		drawIcon(g, iconIndex, x + 5, y + (itemHeight - iconSize) / 2);
			
		g.setColor(fontColor);
		String label = item.getLabel();
			
		g.drawString(label, x + 5 + iconSize + 5, y + (itemHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	
	private Image buildTitleImage() {
		if (getTitle() == null) return null;	// no title provided
		
		int canvasWidth = getWidth();
		
		if (titleImage == null || titleImage.getWidth() != canvasWidth) {
			int titleHeight = (iconSize > titleFont.getHeight()) ? iconSize : titleFont.getHeight();
			// The strip is 3 pixels taller than its content above and below; like the menu image,
			// it is rebuilt only when the width changes.
			int titleImageHeight = titleHeight + 3 + 3;
			
			// show menu title
			titleImage = Image.createImage(canvasWidth, titleImageHeight);	// fills with black
			Graphics g = titleImage.getGraphics();
			g.setColor(titleBackgroundColor);
			g.fillRect(0, 0, canvasWidth, titleImageHeight);
			g.setColor(titleBorderColor);
			g.drawLine(0, titleImageHeight - 1, canvasWidth, titleImageHeight - 1);
			
			drawIcon(g, 0, 4, 3);
			
			// draw title string
			g.setFont(titleFont);
			g.setColor(titleFontColor);
			g.drawString(getTitle(), 4 + iconSize + 4, (titleImageHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		return titleImage;
	}

	protected final void paint(Graphics g) {
		int canvasWidth = getWidth(), canvasHeight = getHeight();
		int skipHeight = 0;
		Image titleImage = null, menuImage = null;		
	
		// clear background
		g.setColor(backgroundColor);		
		g.fillRect(0, 0, getWidth(), getHeight());
	
		// show menu title
		if ((titleImage = buildTitleImage()) != null) {	// (re)build menu title image, NULL if not specified
			g.drawImage(titleImage, 0, skipHeight, Graphics.TOP | Graphics.LEFT);
			// The title is drawn before the translate so it stays fixed, and the clip set below it
			// keeps scrolled content from drawing over it.
			skipHeight += titleImage.getHeight();
			
			// set clip are below the title (wont get overwritten)
			g.setClip(0, titleImage.getHeight(), canvasWidth, canvasHeight - titleImage.getHeight());
		}
		
		// translate screen up/downwards for menu scrolling
		g.translate(0, scrollOffset);
		
		// show user info
		if (showUser) {
			String[] userProfile = UserAccount.readProfile();
			String userName = null;
			if (userProfile != null && userProfile.length == 3)
				userName = userProfile[0];	// user has logged in
				
			g.setColor(fontColor);
			g.setFont(smallFont);
			String greetingString = "Unregistered";
			if (userName != null) greetingString = "Welcome " + userName;
			g.drawString(greetingString, canvasWidth - smallFont.stringWidth(greetingString) - 5, skipHeight, Graphics.TOP | Graphics.LEFT);
			
			skipHeight += smallFont.getHeight();
		}
		
		// show logo
		if (logoImage != null) {
			g.drawImage(logoImage, (centerLogo) ? (canvasWidth - logoImage.getWidth()) / 2 : 5, skipHeight, Graphics.TOP | Graphics.LEFT);
			
			skipHeight += logoImage.getHeight();
		}
			
		// show menu items
		if ((menuImage = buildMenuImage()) != null) {
			// draw menu into it's own image
			g.drawImage(menuImage, 0, skipHeight, Graphics.TOP | Graphics.LEFT);
			g.setFont(titleFont);	// updates in the image just drawn
			// The selected row is redrawn at the menu image's own offset; since g is still
			// translated by scrollOffset, it lands exactly on the row already drawn in the image.
			drawMenuItem(items[selected], g, canvasWidth, selected, skipHeight, selectBackgroundColor, selectBorderColor, selectFontColor);

			skipHeight += menuImage.getHeight();
		}
	}
	
	protected final void keyPressed(int keyCode) {
		// Game actions are checked first; the digit keys 2, 8 and 5 are handled only when the key
		// maps to none of the handled actions.
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
			case Canvas.LEFT: {
				selectPrevious();
				break;
			}
			case Canvas.DOWN:
			case Canvas.RIGHT: {
				selectNext();
				break;
			}
			case Canvas.FIRE:
			{
				activateSelected();
				break;
			}
			default: {
				switch (keyCode) {
					case '2': selectPrevious();
					break;

					case '8': selectNext();
					break;

					case '5': activateSelected();
					break;
				}
			}
		}
	}
    private final void activateSelected() {	// perform the selected menu item's command	
		TaggedCommand item = items[selected];
		if (items != null) owner.handleMenuCommand(item);
    }
    private final void selectNext() {
		// When the next row is not fully visible, the selection stays put and scrollOffset drops
		// by one row height instead; a later press selects that row once isItemVisible accepts it.
		if (selected + 1 < items.length) {
			if (isItemVisible(selected + 1))
				++selected;
			else {
				// scroll down one item
				scrollOffset -= itemHeight;
			}
			repaint();
		}
	}
    
    private final void selectPrevious() {
		if (selected - 1 >= 0) {
			if (isItemVisible(selected - 1))
				--selected;
			else {
				// scroll up one item
				scrollOffset += itemHeight;
				// scrollOffset never goes above 0, so the content cannot be pulled below its
				// natural top position.
				if (scrollOffset > 0) scrollOffset = 0;
			}
		}
		else {	// scroll up one item
			// On the first item, Up keeps scrolling back towards offset 0 so that the header above
			// the menu comes back into view.
			scrollOffset += itemHeight;
			if (scrollOffset > 0) scrollOffset = 0;
		}
		repaint();
    }
    
    private boolean isItemVisible(int index) {
    	// Rebuilds the same stacking that paint uses, in screen coordinates: the scroll offset,
    	// greeting line, title strip and logo, then the whole rows above index.
    	int itemTop = scrollOffset + (showUser ? smallFont.getHeight() : 0);
    	Image image = null;
    	if ((image = buildTitleImage()) != null)
    		itemTop += image.getHeight();
    	if (logoImage != null)
    		itemTop += logoImage.getHeight();
    	
    	// Example: with offset 0, greeting 12, title 22, logo 40, rows of 20 and index 3, the top
    	// is 134; the row counts as visible only if 134 is at least 20 and 134 plus two rows (174)
    	// fits within the canvas height.
    	itemTop += index * itemHeight;
    	
    	// test top
    	if (itemTop < itemHeight) return false;	// top item partially visible?
    	// test bottom
    	if (itemTop + (itemHeight << 1) > getHeight()) return false;
    	return true;
    }
    /**
     * Full-screen mode is set again each time the canvas is shown.
     */
    protected final void showNotify() {
    	setFullScreenMode(true);
    }
    	

    private final GameCanvas owner; // parent canvas
	
	private final TaggedCommand[] items;	// items to display

	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final Font titleFont;	// bold large system font to display menu titles
    private final int titleHeight;	// height of the title font
    private final int backgroundColor, fontColor, selectFontColor, selectBackgroundColor, selectBorderColor, titleBorderColor;
    private final int titleBackgroundColor, titleFontColor;
	private final boolean showUser, centerLogo;
    private int selected;	// selected menu item
    /**
     * Vertical pixel shift applied through g.translate; it is always 0 or negative and a multiple
     * of itemHeight.
     */
    private int scrollOffset;
    
    private final Image logoImage;
    private Image iconImage; private int iconSize;	// the "app-wide" icon image
    private Image titleImage;
    private Image menuImage;
    private final int itemHeight;	// height of menu items (incl. space around them)
}
