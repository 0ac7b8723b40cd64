/*
 * Draws every FreeCell screen on a J2ME canvas and maps pointer taps back to game slots, reading
 * and updating a shared Solitaire object. One index addresses every slot: 0–3 are free cells, 4–7
 * foundations and 8–15 tableau columns. All layout shares one geometry: a top row of slots at y 2,
 * then columns from y 6 + cardHeight, each card stepped down cardHeight / overlapDivisor and
 * shifted up by scrollOffset. Paint methods draw whole screens, while the invalidate and mark
 * methods collect rectangles in dirtyRegions until clearDirty drops them. Hit tests repeat the
 * paint arithmetic, so both sides must change together.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardView {
    /**
     * Main menu labels; paintMainMenu and hitMainMenu both derive their layout from this array's
     * length, and menuSelection indexes it.
     */
    public final String[] menuItems = {
        "Start",
        "Select Game",
        "Stats",
        "Help",
        "About",
        "Exit"
    };
    /**
     * In-game menu labels; gameMenuSelection indexes this array and paintGameMenu sizes its panel
     * from the widest label.
     */
    public final String[] gameMenuItems = {
        "Game Number",
        "Restart Game",
        "Exit to Main",
        "Resume"
    };
    
    public int menuSelection;
    public int gameMenuSelection;
    
    /**
     * Card image size in pixels; both start at 0, and every position and hit box in this class
     * scales with them, so at 0 the cards collapse to nothing.
     */
    public static int cardWidth = 0;
    public static int cardHeight = 0;
    
    /**
     * Overlap in columns: each lower card starts cardHeight / overlapDivisor pixels below the
     * previous one, using integer division, so a 30-pixel card steps 10 pixels.
     */
    public static int overlapDivisor = 3;
    
    /**
     * Taken from the canvas in the constructor; the paint and hit-test methods use these for
     * centering and right-edge placement.
     */
    public int height;
    private int width;
    
    private static int WHITE = 0xFFFFFF;
    private static int BLACK = 0x000000;
    
    /**
     * Static fields are initialized before any instance exists, so this starts equal to fullColor.
     */
    public int highlightColor = BoardView.fullColor;
    public static int fullColor = 0x0000FF;
    
    private static int panelColor = 0x99FF66;
    public static int redColor = 0xFF0000;
    private static int backgroundColor = 0x00CC00;
    private static int dialogColor = WHITE;
    private static int markColor = 0xFFF000;
    private static int blackColor = BLACK;
    
    /**
     * Indexed directly by card id in drawCard and drawCardHighlight.
     */
    private Image[] cardImages;
    
    /**
     * Pending repaint rectangles; null means none are pending.
     */
    public Bounds[] dirtyRegions;
    
    private Solitaire state;
    
    private FreeCell midlet;
    
    /**
     * Canvas dimensions are read once here; setting sourceIndex to 0 puts the cursor on the first
     * free cell of the shared state.
     */
    public BoardView(Image[] cardImages, Canvas canvas, FreeCell midlet, Solitaire state) {
        this.cardImages = cardImages;
        this.height = canvas.getHeight();
        this.width = canvas.getWidth();
        this.midlet = midlet;
        this.state = state;
        this.state.sourceIndex = 0;
        this.menuSelection = 0;
    }
    
    private void fillBackground(final Graphics g, final int color) {
        g.setColor(color);
        g.fillRect(0, 0, this.width, this.height);
    }
    
    /**
     * Keeps the selected column run on screen and only acts when sourceIndex is a column. bottomY
     * is one card step below the first card of the run, before scrolling. If the view is scrolled
     * past that point, it moves back so the point sits two card heights down, clamped at 0; if the
     * run's bottom falls below the screen, it scrolls just enough to show it. Example: cardHeight
     * 30, step 10, 10 cards and selectionSize 1 give bottomY 100; an offset of 80 exceeds 100 -
     * 34, so it becomes 100 - 60 = 40.
     */
    public final boolean adjustScroll() {
        boolean result = false;
        final int topMargin = 4 + BoardView.cardHeight;
        final int savedOffset = this.state.scrollOffset;
        if (this.state.sourceIndex >= 8) {
            final int column = this.state.sourceIndex - 8;
            final int bottomY = (this.state.columnSizes[column] - this.state.selectionSize + 1) * (BoardView.cardHeight / BoardView.overlapDivisor);
            if (this.state.scrollOffset > bottomY - topMargin) {
                this.state.scrollOffset = bottomY - (BoardView.cardHeight << 1);
                if (this.state.scrollOffset < 0) {
                    this.state.scrollOffset = 0;
                }
            }
            else if (this.state.scrollOffset + this.height - topMargin < bottomY + BoardView.cardHeight) {
                this.state.scrollOffset = bottomY + BoardView.cardHeight - (this.height - topMargin);
            }
        }
        // Only a real change returns true and dirties everything below the top row.
        if (savedOffset != this.state.scrollOffset) {
            result = true;
            this.addDirtyRect(new Bounds(0, BoardView.cardHeight + 6, this.width, this.height));
        }
        return result;
    }
    
    /**
     * Turns a tap into a slot index and run length and hands them to state.select. The band from y
     * 2 to cardHeight + 2 holds free cells and foundations, and taps from 6 + cardHeight down hit
     * columns. Taps in the gap between the two, or beside every slot, return false without
     * touching state.
     */
    public final boolean handlePointer(final int x, final int y) {
        // encoded as count * 100 + slot index
        int card = -1;
        if (y < 2 || y > BoardView.cardHeight + 2) {
            if (y >= 6 + BoardView.cardHeight) {
                int source = -1;
                int sourceRow = -1;
                // Every card under the pointer is tested and the last hit wins: the lowest row,
                // which paint order draws on top.
                for (int i = 0; i < 8; ++i) {
                    for (int k = 0; k < this.state.columnSizes[i]; ++k) {
                        final int cardX = 8 * i / 2 + BoardView.cardWidth * i;
                        final int cardY = 6 + BoardView.cardHeight + k * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset;
                        if (x >= cardX && x <= cardX + BoardView.cardWidth && y >= cardY && y <= cardY + BoardView.cardHeight) {
                            source = i;
                            sourceRow = k;
                        }
                    }
                }
                if (source != -1) {
                    // Tapping the last card selects one card. Tapping higher selects the run from
                    // that row down, but only if each adjacent pair passes canPlace; otherwise
                    // card stays -1 and the tap is ignored.
                    if (sourceRow == this.state.columnSizes[source] - 1) {
                        card = 100 + (source + 8);
                    }
                    else {
                        boolean isSequence = true;
                        for (int j = sourceRow; j < this.state.columnSizes[source] - 1; ++j) {
                            if (!this.state.canPlace(this.state.columns[source][j], this.state.columns[source][j + 1], false)) {
                                isSequence = false;
                            }
                        }
                        if (isSequence) {
                            // Example: column 2 with 6 cards tapped at row 3 gives (6 - 3) * 100 +
                            // 10 = 310, decoded below as count 3 and slot 10.
                            card = (this.state.columnSizes[source] - sourceRow) * 100 + (source + 8);
                        }
                    }
                }
            }
        }
        else {
            for (int i = 0; i < 4; ++i) {
                // Same x formulas as paintSlot: free cells from the left edge, foundations packed
                // against the right edge, each cardWidth + 3 apart; for each i the free cell is
                // tested first.
                final int freeCellX = 1 + i * 3 + i * BoardView.cardWidth;
                final int foundationX = this.width - (4 * (3 + BoardView.cardWidth) + 1) + i * 3 + i * BoardView.cardWidth;
                if (x >= freeCellX && x <= freeCellX + BoardView.cardWidth) {
                    card = i;
                    break;
                }
                if (x >= foundationX && x <= foundationX + BoardView.cardWidth) {
                    card = i + 4;
                    break;
                }
            }
        }
        if (card < 0) {
            return false;
        }
        int count = 0;
        // Column hits are at least 100 plus an index of 8 or more, so this test separates them
        // from top-row indices 0–7, which get count 1 below.
        if (card > 100) {
            count = card / 100;
            card %= 100;
        }
        // Both branches set selectionSize and sourceIndex the same way and leave it to select to
        // act on whether a selection is already held.
        if (this.state.selection == null) {
            if (this.state.selectionSize == 0) {
                this.state.selectionSize = 1;
            }
            if (count == 0) {
                count = 1;
            }
            this.state.selectionSize = count;
            this.state.sourceIndex = card;
            return this.state.select();
        }
        if (count == 0) {
            count = 1;
        }
        this.state.selectionSize = count;
        this.state.sourceIndex = card;
        return this.state.select();
    }
    
    /**
     * Recomputes paintMainMenu's layout to find the tapped item, so the fonts and arithmetic here
     * must match that method. Items are rows fontHeight tall starting at selectionY. With height
     * 200, six 20-pixel items and topY 30, selectionY = 80 - 25 = 55. Only each label's own text
     * width counts as a hit, not the whole panel.
     */
    public final boolean hitMainMenu(final int x, final int y) {
        final int topY = 5 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight();
        final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        final int fontHeight = font.getHeight();
        int selectionY = this.height;
        selectionY -= this.menuItems.length * fontHeight;
        selectionY -= (selectionY - topY) / 2;
        for (int i = 0; i < this.menuItems.length; ++i) {
            final int w = font.stringWidth(this.menuItems[i]);
            final int selectionX = (this.width - w) / 2;
            if (x >= selectionX && x <= selectionX + w && y >= selectionY + i * fontHeight && y <= selectionY + (i + 1) * fontHeight) {
                this.menuSelection = i;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Computes the screen rectangle that a slot's highlight or lifted cards cover, for dirty
     * tracking. For columns, rowIndex counts up from the last card (1 = last card), so y is where
     * that run starts, clamped below the top row. With stackSize 0 the rectangle covers the
     * outline paintBoard draws, its bottom capped at the column's last card. Otherwise it covers
     * cards drawn 5 pixels right and down, growing with each extra card.
     */
    private Bounds cardRect(final int index, final int rowIndex, final int stackSize) {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        if (index >= 8) {
            final int column = index - 8;
            x = 8 * column / 2 + BoardView.cardWidth * column;
            y = 6 + BoardView.cardHeight + (this.state.columnSizes[column] - 1 - (rowIndex - 1)) * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset;
            if (y < 6 + BoardView.cardHeight) {
                y = 6 + BoardView.cardHeight;
            }
            if (stackSize == 0) {
                final int runEnd = y + BoardView.cardHeight + (rowIndex - 1) * (BoardView.cardHeight / BoardView.overlapDivisor) + 1;
                final int columnEnd = 6 + BoardView.cardHeight + BoardView.cardHeight + (this.state.columnSizes[index - 8] - 1) * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset + 1;
                final int bottom = (runEnd > columnEnd) ? columnEnd : runEnd;
                width = BoardView.cardWidth + 2;
                height = bottom - y + 1;
            }
            else {
                x += 5;
                y += 5;
                width = BoardView.cardWidth + 3;
                height = BoardView.cardHeight + 5;
                // Example with cardHeight 30 and overlapDivisor 3: stackSize 3 gives 35 + (4 + 10)
                // + (8 + 10) = 67 pixels.
                for (int j = 1; j < stackSize; ++j) {
                    height += (j << 2) + BoardView.cardHeight / BoardView.overlapDivisor;
                }
            }
        }
        else if (index < 8) {
            // Top-row slots: indices 0–3 are free cells from the left, and 4–7 are foundations
            // placed from the right side with the same spacing.
            y = 2;
            if (index < 4) {
                x = 1 + index * 3 + index * BoardView.cardWidth;
            }
            else {
                x = this.width - (4 * (3 + BoardView.cardWidth) + 1) + (index - 4) * 3 + (index - 4) * BoardView.cardWidth;
            }
            if (stackSize == 0) {
                width = BoardView.cardWidth + 3;
                height = BoardView.cardHeight + 3;
            }
            else {
                x += 5;
                y += 5;
                width = BoardView.cardWidth + 3;
                height = BoardView.cardHeight + 5;
                for (int j = 1; j < stackSize; ++j) {
                    height += (j << 2) + BoardView.cardHeight / BoardView.overlapDivisor;
                }
            }
        }
        return new Bounds(x, y, width, height);
    }
    
    /**
     * The group is chosen by array identity: passing state.freeCells places the slot on the left,
     * and any other array places it on the right. A value of -1 is an empty slot, drawn as a white
     * box with a black border; any other value is a card id for cardImages.
     */
    private void paintSlot(final Graphics g, final int[] slots, final int index) {
        int x;
        if (slots == this.state.freeCells) {
            x = 1 + index * 3 + index * BoardView.cardWidth;
        }
        else {
            x = this.width - (4 * (3 + BoardView.cardWidth) + 1) + index * 3 + index * BoardView.cardWidth;
        }
        if (slots[index] == -1) {
            g.setColor(BoardView.WHITE);
            g.fillRect(x, 2, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
            g.setColor(BoardView.BLACK);
            g.drawRect(x, 2, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
        }
        else {
            this.drawCard(g, slots[index], x, 2);
        }
    }
    
    /**
     * Paints the game screen in a fixed order: background, columns, column hint marks, column
     * selection, then the top band, slots, foundation hint marks and slot selection. The top band
     * is cleared after the columns so cards scrolled upward hide beneath the free cells and
     * foundations.
     */
    public final void paintBoard(final Graphics g) {
        this.fillBackground(g, BoardView.backgroundColor);
        for (int i = 0; i < 8; ++i) {
            for (int k = 0; k < this.state.columnSizes[i]; ++k) {
                final int x = 8 * i / 2 + BoardView.cardWidth * i;
                final int y = 6 + BoardView.cardHeight + k * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset;
                this.drawCard(g, this.state.columns[i][k], x, y);
            }
            // hintCard >= 0 means the 0 key asked where that card can go. Column tops that accept
            // it get a two-pixel mark.
            if (this.state.hintCard >= 0 && this.state.columnSizes[i] > 0) {
                final int x = 8 * i / 2 + BoardView.cardWidth * i;
                final int y = 6 + BoardView.cardHeight + (this.state.columnSizes[i] - 1) * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset;
                // A column qualifies when hintCard may go on its top card under column rules (last
                // argument false); foundations use true below.
                if (this.state.canPlace(this.state.topCard(i), this.state.hintCard, false)) {
                    g.setColor(BoardView.markColor);
                    g.drawRect(x, y, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
                    g.drawRect(x + 1, y + 1, BoardView.cardWidth - 1, BoardView.cardHeight - 1);
                }
            }
        }
        if (this.state.sourceIndex >= 8) {
            final int column = this.state.sourceIndex - 8;
            g.setColor(this.highlightColor);
            final int x = 8 * column / 2 + BoardView.cardWidth * column;
            // The highlight starts at the first card of the selected run, selectionSize cards up
            // from the last, and is clamped so it never rises into the top band.
            int y = 6 + BoardView.cardHeight + (this.state.columnSizes[column] - 1 - (this.state.selectionSize - 1)) * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset;
            if (y < 6 + BoardView.cardHeight) {
                y = 6 + BoardView.cardHeight;
            }
            // With no selection held, the run is only outlined, its bottom capped at the column's
            // last card. With a selection held, the held cards are redrawn 5 pixels right and down
            // in highlightColor, card k further down by 4k plus one overlap step.
            if (this.state.selection == null) {
                final int runEnd = y + BoardView.cardHeight + (this.state.selectionSize - 1) * (BoardView.cardHeight / BoardView.overlapDivisor) + 1;
                final int columnEnd = 6 + BoardView.cardHeight + BoardView.cardHeight + (this.state.columnSizes[this.state.sourceIndex - 8] - 1) * (BoardView.cardHeight / BoardView.overlapDivisor) - this.state.scrollOffset + 1;
                final int bottom = (runEnd > columnEnd) ? columnEnd : runEnd;
                g.drawRect(x, y, BoardView.cardWidth + 1, bottom - y);
                g.drawRect(x + 1, y + 1, BoardView.cardWidth - 1, bottom - y - 2);
            }
            else {
                this.drawCardHighlight(g, this.state.selection[0], x + 5, y + 5, this.highlightColor);
                for (int k = 1; k < this.state.selection.length; ++k) {
                    this.drawCardHighlight(g, this.state.selection[k], x + 5, y + 5 + (k << 2) + BoardView.cardHeight / BoardView.overlapDivisor, this.highlightColor);
                }
            }
        }
        // Covers any column cards that scrolled under the top row before the slots are drawn.
        g.setColor(BoardView.backgroundColor);
        g.fillRect(0, 0, this.width, 6 + BoardView.cardHeight);
        for (int i = 0; i < 4; ++i) {
            this.paintSlot(g, this.state.freeCells, i);
            this.paintSlot(g, this.state.foundations, i);
            if (this.state.hintCard >= 0 && this.state.canPlace(this.state.foundations[i], this.state.hintCard, true)) {
                final int x = this.width - (4 * (3 + BoardView.cardWidth) + 1) + i * 3 + i * BoardView.cardWidth;
                final int y = 2;
                g.setColor(BoardView.markColor);
                g.drawRect(x, y, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
                g.drawRect(x + 1, y + 1, BoardView.cardWidth - 1, BoardView.cardHeight - 1);
            }
        }
        // Top-row selection uses the same two forms: a double outline around the slot, or the held
        // cards drawn offset at x + 5, y 7.
        if (this.state.sourceIndex < 8) {
            g.setColor(this.highlightColor);
            int x;
            if (this.state.sourceIndex < 4) {
                x = 1 + this.state.sourceIndex * 3 + this.state.sourceIndex * BoardView.cardWidth;
            }
            else {
                x = this.width - (4 * (3 + BoardView.cardWidth) + 1) + (this.state.sourceIndex - 4) * 3 + (this.state.sourceIndex - 4) * BoardView.cardWidth;
            }
            if (this.state.selection == null) {
                g.drawRect(x, 2, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
                g.drawRect(x + 1, 3, BoardView.cardWidth - 1, BoardView.cardHeight - 1);
            }
            else {
                this.drawCardHighlight(g, this.state.selection[0], x + 5, 7, this.highlightColor);
                for (int k = 1; k < this.state.selection.length; ++k) {
                    this.drawCardHighlight(g, this.state.selection[k], x + 5, 7 + (k << 2) + BoardView.cardHeight / BoardView.overlapDivisor, this.highlightColor);
                }
            }
        }
    }
    
    /**
     * Scroll limit: the tallest column's height plus the top margin, minus the screen height, or 0
     * when everything fits. Example: 12 cards, cardHeight 30 and step 10 give 150; with margin 34
     * and height 160 the limit is 24.
     */
    private int maxScroll() {
        final int topMargin = 4 + BoardView.cardHeight;
        int maxColumnSize = 0;
        for (int i = 0; i < 8; ++i) {
            if (this.state.columnSizes[i] > maxColumnSize) {
                maxColumnSize = this.state.columnSizes[i];
            }
        }
        final int totalHeight = maxColumnSize * (BoardView.cardHeight / BoardView.overlapDivisor) + BoardView.cardHeight;
        int result;
        if (topMargin + totalHeight < this.height) {
            result = 0;
        }
        else {
            result = topMargin + totalHeight - this.height;
        }
        return result;
    }
    
    /**
     * Moves by one card height and clamps at 0; neither scroll method adds a dirty region.
     */
    public final void scrollUp() {
        this.state.scrollOffset -= BoardView.cardHeight;
        if (this.state.scrollOffset < 0) {
            this.state.scrollOffset = 0;
        }
    }
    
    /**
     * Clamped to maxScroll, so repeated presses stop once the tallest column's last card is in
     * view.
     */
    public final void scrollDown() {
        this.state.scrollOffset += BoardView.cardHeight;
        if (this.state.scrollOffset > this.maxScroll()) {
            this.state.scrollOffset = this.maxScroll();
        }
    }
    
    /**
     * The menu block sits midway between the title bottom and the screen bottom: selectionY starts
     * at height minus the block height, then loses half the gap above it. The panel is the widest
     * label plus 20 pixels, and a white bar marks menuSelection; hitMainMenu repeats this
     * arithmetic.
     */
    public final void paintMainMenu(final Graphics g) {
        this.fillBackground(g, BoardView.backgroundColor);
        g.setColor(BoardView.blackColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("FreeCell", this.width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        int topY = g.getFont().getHeight() + 5;
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        final int fontHeight = g.getFont().getHeight();
        int selectionY = this.height;
        selectionY -= this.menuItems.length * fontHeight;
        selectionY -= (selectionY - topY) / 2;
        int width = 0;
        for (int i = 0; i < this.menuItems.length; ++i) {
            final int w = g.getFont().stringWidth(this.menuItems[i]);
            if (w > width) {
                width = w;
            }
        }
        width += 20;
        g.setColor(BoardView.panelColor);
        g.fillRect((this.width - width) / 2, selectionY - 4, width, this.menuItems.length * fontHeight + 8);
        g.drawRect((this.width - width) / 2, selectionY - 4, width, this.menuItems.length * fontHeight + 8);
        g.setColor(BoardView.WHITE);
        g.fillRect((this.width - (width - 10)) / 2, selectionY + this.menuSelection * fontHeight, width - 10, fontHeight);
        g.setColor(BoardView.blackColor);
        int y = selectionY;
        for (int i = 0; i < this.menuItems.length; ++i) {
            g.drawString(this.menuItems[i], this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += fontHeight;
        }
    }
    
    /**
     * Draws the in-game menu over whatever is already on screen, since no background is filled.
     * Unlike the main menu, the block is centered on the full screen height and uses a plain font.
     */
    public final void paintGameMenu(final Graphics g) {
        g.setColor(BoardView.blackColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        final int fontHeight = g.getFont().getHeight();
        int y = this.height;
        y -= this.gameMenuItems.length * fontHeight;
        y /= 2;
        int width = 0;
        for (int i = 0; i < this.gameMenuItems.length; ++i) {
            final int w = g.getFont().stringWidth(this.gameMenuItems[i]);
            if (w > width) {
                width = w;
            }
        }
        width += 20;
        g.setColor(BoardView.panelColor);
        g.fillRect((this.width - width) / 2, y - 4, width, this.gameMenuItems.length * fontHeight + 8);
        g.setColor(BoardView.blackColor);
        g.drawRect((this.width - width) / 2, y - 4, width, this.gameMenuItems.length * fontHeight + 8);
        g.setColor(BoardView.WHITE);
        g.fillRect((this.width - (width - 8)) / 2, y + this.gameMenuSelection * fontHeight, width - 8, fontHeight);
        g.setColor(BoardView.blackColor);
        int selectionY = y;
        for (int j = 0; j < this.gameMenuItems.length; ++j) {
            g.drawString(this.gameMenuItems[j], this.width / 2, selectionY, Graphics.TOP | Graphics.HCENTER);
            selectionY += fontHeight;
        }
    }
    
    /**
     * Draws midlet.errorText as one line from the top-left corner.
     */
    public final void paintError(final Graphics g) {
        this.fillBackground(g, BoardView.WHITE);
        g.setColor(BoardView.BLACK);
        g.drawString(this.midlet.errorText, 10, 10, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void paintAbout(final Graphics g) {
        this.fillBackground(g, BoardView.backgroundColor);
        g.setColor(BoardView.blackColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        final int fontHeight = g.getFont().getHeight();
        // The title sits just above the vertical middle and the second line starts at it.
        g.drawString("FreeCell", this.width / 2, this.height / 2 - fontHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString("(c) Sample Games", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);
    }
    
    public final void paintStats(final Graphics g, final Stats stats) {
        this.fillBackground(g, BoardView.backgroundColor);
        g.setColor(BoardView.blackColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        final int titleHeight = g.getFont().getHeight();
        g.drawString("Stats", this.width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        final int fontHeight = g.getFont().getHeight();
        // Six lines of medium text are centered in the space below the title.
        int top = this.height - titleHeight - 5 - 6 * fontHeight;
        top /= 2;
        top += titleHeight + 5;
        final int losses = stats.gamesPlayed - stats.gamesWon;
        // Integer percentage, 0 when no games were played so there is no division by zero; 7 won
        // of 9 gives 77.
        final int winRate = (stats.gamesPlayed > 0) ? (stats.gamesWon * 100 / stats.gamesPlayed) : 0;
        g.drawString("Won : " + stats.gamesWon, this.width / 2, top, Graphics.TOP | Graphics.HCENTER);
        int y = top;
        y += fontHeight;
        g.drawString("Lost : " + losses, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight;
        g.drawString(winRate + " %", this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight;
        g.drawString("Win Streak : " + stats.winStreak, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight;
        g.drawString("Lose Streak : " + stats.loseStreak, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight;
        String streakText;
        // The sign of currentStreak picks the wording: negative counts losses, positive counts
        // wins, zero shows a dash.
        if (stats.currentStreak < 0) {
            streakText = (-stats.currentStreak) + " losses";
        }
        else if (stats.currentStreak > 0) {
            streakText = stats.currentStreak + " wins";
        }
        else {
            streakText = "-";
        }
        g.drawString("Current : " + streakText, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * The box is the longer line's width plus 15 and tall enough for both lines plus 18, centered
     * on screen, with an outer border and a doubled inner border 2–3 pixels in.
     */
    public final void paintTwoLineDialog(final Graphics g, final String line1, final String line2) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        int width = g.getFont().stringWidth(line1) + 15;
        final int w2 = g.getFont().stringWidth(line2) + 15;
        if (w2 > width) {
            width = w2;
        }
        final int height = 18 + 2 * g.getFont().getHeight();
        final int x = (this.width - width) / 2;
        final int y = (this.height - height) / 2;
        g.setColor(BoardView.dialogColor);
        g.fillRect(x, y, width, height);
        g.setColor(BoardView.blackColor);
        g.drawRect(x, y, width, height);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
        g.drawRect(x + 3, y + 3, width - 6, height - 6);
        g.drawString(line1, this.width / 2, y + 9, Graphics.TOP | Graphics.HCENTER);
        g.drawString(line2, this.width / 2, y + 9 + g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * One-line form of paintTwoLineDialog in a large font; the box width follows the text width
     * plus 15.
     */
    public final void paintDialog(final Graphics g, final String text) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        final int width = g.getFont().stringWidth(text) + 15;
        final int height = 15 + g.getFont().getHeight();
        final int x = (this.width - width) / 2;
        final int y = (this.height - height) / 2;
        g.setColor(BoardView.dialogColor);
        g.fillRect(x, y, width, height);
        g.setColor(BoardView.blackColor);
        g.drawRect(x, y, width, height);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
        g.drawRect(x + 3, y + 3, width - 6, height - 6);
        g.drawString(text, this.width / 2, y + 7, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * The image is placed one pixel inside a black frame cardWidth + 1 by cardHeight + 1.
     */
    private void drawCard(final Graphics g, final int id, final int x, final int y) {
        g.setColor(BoardView.BLACK);
        g.drawRect(x, y, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
        g.drawImage(this.cardImages[id], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Like drawCard but framed in the given color, with a second rectangle drawn over the image
     * edge to make a two-pixel frame.
     */
    private void drawCardHighlight(final Graphics g, final int id, final int x, final int y, final int color) {
        g.setColor(color);
        g.drawRect(x, y, BoardView.cardWidth + 1, BoardView.cardHeight + 1);
        g.drawImage(this.cardImages[id], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawRect(x + 1, y + 1, BoardView.cardWidth - 1, BoardView.cardHeight - 1);
    }
    
    /**
     * Records cardRect's area; see cardRect for what rowIndex and stackSize select.
     */
    public final void markCardDirty(final int index, final int rowIndex, final int stackSize) {
        this.addDirtyRect(this.cardRect(index, rowIndex, stackSize));
    }
    
    /**
     * Moves the area's left and top edges out by 5 pixels and its bottom edge down by a card
     * height; the right edge stays.
     */
    public final void invalidateCard(final int index, final int rowIndex, final int stackSize) {
        final Bounds rect = this.cardRect(index, rowIndex, stackSize);
        rect.x -= 5;
        rect.y -= 5;
        rect.width += 5;
        rect.height += 5 + BoardView.cardHeight;
        this.addDirtyRect(rect);
    }
    
    public final void clearDirty() {
        this.dirtyRegions = null;
    }
    
    /**
     * Replaces any pending regions with one full-screen rectangle.
     */
    public final void invalidateAll() {
        this.dirtyRegions = null;
        this.addDirtyRect(new Bounds(0, 0, this.width, this.height));
    }
    
    /**
     * Grows the array by one on each call, copying the existing entries, and stores a new Bounds
     * built from rect; null is ignored.
     */
    private void addDirtyRect(final Bounds rect) {
        if (rect == null) {
            return;
        }
        int n = 0;
        if (this.dirtyRegions != null) {
            n = this.dirtyRegions.length;
        }
        final Bounds[] list = new Bounds[n + 1];
        for (int i = 0; i < n; ++i) {
            list[i] = this.dirtyRegions[i];
        }
        list[n] = new Bounds(rect);
        this.dirtyRegions = list;
    }
    
    /**
     * Dirties exactly the targets that paintBoard marks for hintCard, so the marks appear or
     * vanish together.
     */
    public final void highlightMoves() {
        if (this.state.hintCard < 0) {
            return;
        }
        for (int i = 0; i < 8; ++i) {
            if (this.state.canPlace(this.state.topCard(i), this.state.hintCard, false)) {
                // rowIndex 1 with stackSize 0 is the outline area around the column's last card,
                // where paintBoard draws the mark.
                this.markCardDirty(i + 8, 1, 0);
            }
        }
        for (int i = 0; i < 4; ++i) {
            if (this.state.canPlace(this.state.foundations[i], this.state.hintCard, true)) {
                this.markCardDirty(i + 4, 1, 0);
            }
        }
    }
    
    /**
     * Covers the four free cells from x 1, each cardWidth + 3 wide; the foundations are not
     * included.
     */
    public final void invalidateStatus() {
        this.addDirtyRect(new Bounds(1, 2, 4 * (BoardView.cardWidth + 3), BoardView.cardHeight + 1));
    }
}
