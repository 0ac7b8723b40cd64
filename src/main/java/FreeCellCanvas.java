/*
 * Runs a FreeCell game as a state machine in which the state field chooses what paint draws and
 * how keys and taps are handled. On the board, keys move a cursor (game.sourceIndex and
 * game.selectionSize) and call Solitaire to select, drop or send cards to the foundations. Each
 * such move marks changed regions on BoardView so that only those regions are repainted. After
 * every board action the code checks for a won, stuck or sequenced game; a sequenced game enters
 * state 12 and schedules run, which moves cards to the foundations one pass at a time.
 * updateCommands swaps the soft commands as play moves between the menus and the board.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FreeCellCanvas extends Canvas implements Runnable {

    /**
     * Used to queue run on the event thread through callSerially.
     */
    private Display display;

    /**
     * Reference to main midlet.
     */
    private FreeCell midlet;

    /**
     * Set of images for the cards.
     */
    private Image[] cardImages;

    /**
     * Current screen state.  -1 is the error screen, 0 the main menu, 1 the
     * board and the other values the dialogs and menus.
     */
    private int state;

    /**
     * Current instance of the game.
     */
    public Solitaire game;

    /**
     * Handles the views for the game board and dialog boxes.
     */
    private BoardView view = null;

    /**
     * Game scores.
     */
    public Stats scores;

    /**
     * Random number generator.
     */
    private Random random;

    /**
     * Creates a new canvas.
     */
    public FreeCellCanvas(FreeCell midlet, Image[] cards) {
        this.cardImages = cards;
        this.midlet = midlet;
        this.scores = new Stats();
        this.game = new Solitaire();
        this.random = new Random();
        this.display = Display.getDisplay(this.midlet);
        // The view gets the same array that paint later fills in place with the loaded card
        // images.
        this.view = new BoardView(this.cardImages, this, this.midlet, this.game);
    }

    /**
     * Returns the current state.
     */
    public final int getState() {
        return this.state;
    }

    /**
     * Sets the current state.  Leaving the board resets the main menu
     * selection.
     */
    public final void setState(int state) {
        // Direct writes to this.state elsewhere in this class skip this reset; only a change from
        // 1 to another value clears it.
        if (this.state == 1 && state != 1) {
            view.menuSelection = 0;
        }
        this.state = state;
    }

    /**
     * Extra recalculation after the game has been resumed.
     */
    protected final void showNotify() {
        // Marks the whole view dirty so the next paint redraws everything rather than only earlier
        // dirty regions.
        view.invalidateAll();
        repaint();
    }

    /**
     * Paints the board and the dialog boxes.  The card images are loaded on
     * the first paint of the board.
     */
    protected final void paint(Graphics g) {
        if (view == null) {
            return;
        }
        // Each state value maps to one screen; values without a branch, such as 2 while help is
        // shown, paint nothing.
        if (this.state == -1) {
            view.paintError(g);
        } else if (this.state == 0) {
            view.paintMainMenu(g);
        } else if (this.state == 14) {
            view.paintGameMenu(g);

        } else if (this.state == 3) {
            view.paintAbout(g);
        } else if (this.state == 1) {
            // Loading runs only while game.imagesLoaded is false. Setting it true afterwards stops
            // later board paints from reloading the 52 images and adding the play commands again.
            if (!game.imagesLoaded) {
                // Declared outside the try so the catch can report the last file it tried.
                String name = "";
                try {
                    for (int i = 0; i < 52; i++) {
                        // i = 0 gives "01.png", i = 8 gives "09.png", i = 9 gives "10.png", and so
                        // on up to "52.png".
                        name = (i + 1 < 10 ? "0" + (i + 1) : i + 1 + "") + ".png";
                        cardImages[i] = Image.createImage("/" + name);
                    }
                } catch (IOException e) {
                    // The error screen, state -1, shows midlet.errorText, which names the file
                    // that failed; the board is not painted.
                    state = -1;
                    midlet.errorText = "Error loading image :\n" + name;
                    repaint();
                    return;
                }
                // The first image sets the card size that BoardView's static fields hold for all
                // drawing.
                BoardView.cardHeight = cardImages[0].getHeight();
                BoardView.cardWidth = cardImages[0].getWidth();
                // Compares the height with seven half-card steps, two full cards and 6 pixels;
                // cardHeight 40 gives 7*20 + 80 + 6 = 226, so a height of 240 picks divisor 2 and
                // 200 picks 3.
                if (view.height > 7 * (BoardView.cardHeight / 2) + (BoardView.cardHeight << 1) + 6) {
                    BoardView.overlapDivisor = 2;
                } else {
                    BoardView.overlapDivisor = 3;
                }
                // On the first board paint this swaps exit for the menu and undo commands.
                updateCommands(true);
                game.imagesLoaded = true;
            }
            view.paintBoard(g);
        } else if (this.state == 4) {
            view.paintDialog(g, "Well Done!");
        } else if (this.state == 11) {
            view.paintDialog(g, game.seed + "");
        } else if (this.state == 8) {
            view.paintTwoLineDialog(g, "No more moves!", "Try again?");
        } else if (this.state == 5) {
            view.paintTwoLineDialog(g, "Game will be lost!", "Are you sure?");
        } else if (this.state == 9) {
            view.paintDialog(g, "Erase all stats?");
        } else if (this.state == 6) {
            view.paintStats(g, scores);
        } else if (this.state == 7) {
            view.paintDialog(g, "Please Wait...");
            // State 7 shows the wait text for a single paint, then switches to the board and
            // requests another paint, so any image loading in the board branch runs after the
            // message is on screen.
            state = 1;
            repaint();
        } else if (this.state == 10) {
            view.paintDialog(g, "Restart game?");
        } else if (this.state == 12) {
            // State 12 lasts while run moves cards to the foundations; it draws the board without
            // the loading step.
            view.paintBoard(g);
        }
    }

    /**
     * Dragging of the pointer is ignored.
     */
    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Handles taps on the board, the main menu and the info screens.
     */
    protected final void pointerReleased(int x, int y) {
        boolean dirty = false;
        if (this.state == 1) {
            // handlePointer reports whether the tap changed anything that needs a repaint.
            dirty = view.handlePointer(x, y);

            // Exactly one available move turns the highlight red and several turn it to the full
            // colour; with zero moves the previous colour stays.
            int cnt = game.countMoves();
            if (cnt == 1) {
                view.highlightColor = BoardView.redColor;
            } else if (cnt > 1) {
                view.highlightColor = BoardView.fullColor;
            }

            // Each check tests state 1 again, so at most one of win, stuck or sequenced takes
            // effect per tap; win comes first so a won board is never reported as stuck.
            if (this.state == 1) {
                if (game.isWon()) {
                    scores.recordWin();
                    this.state = 4;
                    updateCommands(false);
                    dirty = true;
                }
            }

            if (this.state == 1) {

                if (game.isStuck()) {
                    scores.recordLoss();
                    dirty = true;

                    this.state = 8;
                    updateCommands(false);
                    // Yes and no answer the "Try again?" dialog of state 8.
                    addCommand(midlet.yesCommand);
                    addCommand(midlet.noCommand);
                }
            }

            if (this.state == 1) {
                if (game.isSequenced()) {
                    this.state = 12;
                    updateCommands(false);
                    dirty = true;
                    // Queues run on the event thread, which begins the automatic moves to the
                    // foundations.
                    display.callSerially(this);
                }
            }

        } else if (this.state == 0) {
            if (view.hitMainMenu(x, y)) {
                onMenuSelect();
                dirty = true;
            }
        } else if (this.state == 2 || this.state == 6 || this.state == 3) {
            // Any tap on the help, stats or about screen returns to the main menu and puts the
            // exit command back in place of back and reset.
            removeCommand(midlet.backCommand);
            removeCommand(midlet.resetCommand);
            addCommand(midlet.exitCommand);
            this.state = 0;
            dirty = true;
        } else if (this.state == 4) {
            // The win already removed the play commands, so only exit has to be added here.
            this.state = 0;
            dirty = true;
            addCommand(midlet.exitCommand);
        }

        if (dirty) {
            repaint();
        }
    }

    /**
     * Handles game actions done by the player on the board view.
     *
     * @param keyCode the pressed key
     */
    protected final void keyPressed(int keyCode) {

        boolean dirty = false;

        // Takes a snapshot of the cursor, the held selection length and its source before the key
        // acts, so the old positions can be redrawn afterwards; slots 0 to 3 are free cells, 4 to
        // 7 foundations and 8 to 15 the columns.
        int sourceIndex = game.sourceIndex;
        int selectionSize = game.selectionSize;
        int dirtyAmount = 0,
                selectionSource = game.selectionSource;

        if (this.state == 1) {

            if (game.selection != null) {
                dirtyAmount = game.selection.length;
            }

            // Clears the dirty list so it collects only this key's changes.
            view.clearDirty();

            // A hintCard other than -1 means hints from the 0 key are showing; any next key
            // clears them.
            if (game.hintCard != -1) {
                // Redraws the hinted cards so the hint marks are removed.
                view.highlightMoves();
                game.hintCard = -1;
            }
        }

        // The error screen ignores all keys.
        if (this.state == -1) {
            return;
        }

        if (this.state == 2 || this.state == 6 || this.state == 3) {
            removeCommand(midlet.backCommand);
            removeCommand(midlet.resetCommand);
            addCommand(midlet.exitCommand);
            this.state = 0;
            repaint();
            return;
        }

        if (state == 1) {

            // On the board, keys 1 and 3 scroll up and 7 and 9 scroll down before any game-action
            // mapping.
            if (keyCode == '1' || keyCode == '3') {
                view.scrollUp();
                repaint();
                return;
            }
            if (keyCode == '7' || keyCode == '9') {
                view.scrollDown();
                repaint();
                return;
            }
        }

        int actionCode;

        // Fixed keypad digits map to actions whatever the device's own mapping is: '*' drops, '#'
        // sends to a foundation, '0' shows hints, and 2, 4, 5, 6 and 8 move and select; other keys
        // go through getGameAction.
        switch (keyCode) {
            case '#':
                actionCode = Canvas.GAME_B;
                break;
            case '*':
                actionCode = Canvas.GAME_A;
                break;
            case '0':
                actionCode = Canvas.GAME_C;
                break;
            case '2':
                actionCode = Canvas.UP;
                break;
            case '4':
                actionCode = Canvas.LEFT;
                break;
            case '5':
                actionCode = Canvas.FIRE;
                break;
            case '6':
                actionCode = Canvas.RIGHT;
                break;
            case '8':
                actionCode = Canvas.DOWN;
                break;
            default:
                actionCode = getGameAction(keyCode);
                break;
        }

        switch (actionCode) {
            case Canvas.UP:
                if (this.state == 1) {
                    if (game.sourceIndex >= 8) {
                        // grows the selection while the cards above form a sequence, else moves to the top row
                        if (game.selectionSize < game.columnSizes[game.sourceIndex - 8] && game.selection == null) {
                            int column = game.sourceIndex - 8;
                            // Column 2 is slot 10; with five cards and selectionSize 1, upCard is
                            // columns[2][3] and downCard columns[2][4], and when canPlace accepts
                            // them the selection grows to 2.
                            int upCard = game.columns[column][game.columnSizes[column] - game.selectionSize - 1];
                            int downCard = game.columns[column][game.columnSizes[column] - game.selectionSize];
                            if (game.canPlace(upCard, downCard, false)) {
                                game.selectionSize++;

                            } else {
                                // Column c leads up to top-row slot c, so columns 0 to 3 sit under
                                // the free cells and 4 to 7 under the foundations.
                                game.sourceIndex -= 8;
                                game.selectionSize = 1;
                            }
                        } else {
                            game.selectionSize = 1;
                            game.sourceIndex -= 8;
                        }
                    }

                    // Scrolling only applies inside a column; adjustScroll reports whether the
                    // view moved.
                    if (game.sourceIndex >= 8) {
                        dirty = view.adjustScroll();
                    }
                } else if (state == 0) {
                    // Wraps upward; with six items, selection 0 becomes (0 + 6 - 1) % 6 = 5.
                    view.menuSelection = (view.menuSelection + view.menuItems.length - 1) % view.menuItems.length;
                    dirty = true;
                } else if (state == 14) {
                    view.gameMenuSelection =
                            (view.gameMenuSelection + view.gameMenuItems.length - 1) % view.gameMenuItems.length;
                    dirty = true;
                }
                break;

            case Canvas.LEFT:
                if (this.state == 1) {
                    // The cursor wraps within its row: the top row runs 0 to 7 and the columns 8
                    // to 15.
                    if (game.sourceIndex == 0) {
                        game.sourceIndex = 7;
                    } else if (game.sourceIndex == 8) {
                        game.sourceIndex = 15;
                    } else {
                        game.sourceIndex--;
                    }

                    // A sideways move always resets the selection to one card.
                    game.selectionSize = 1;

                    if (game.sourceIndex >= 8) {
                        dirty = view.adjustScroll();
                    }
                }
                break;

            case Canvas.RIGHT:
                if (this.state == 1) {
                    if (game.sourceIndex == 7) {
                        game.sourceIndex = 0;
                    } else if (game.sourceIndex == 15) {
                        game.sourceIndex = 8;
                    } else {
                        game.sourceIndex++;
                    }

                    game.selectionSize = 1;

                    if (game.sourceIndex >= 8) {
                        dirty = view.adjustScroll();
                    }
                }
                break;

            case Canvas.DOWN:
                if (this.state == 1) {
                    // Inside a column, down shrinks a grown selection, but only while no cards are
                    // held; from the top row it moves to the column below at index + 8.
                    if (game.sourceIndex >= 8) {
                        if (game.selectionSize > 1) {
                            if (game.selection == null) {
                                game.selectionSize--;
                            }
                        }
                    } else {
                        game.sourceIndex += 8;
                        game.selectionSize = 1;
                    }
                    if (game.sourceIndex >= 8) {
                        dirty = view.adjustScroll();
                        // When the move into a column scrolls the view, the old top-row cursor is
                        // marked so it is redrawn too.
                        if (dirty && sourceIndex < 8) {
                            view.markCardDirty(sourceIndex, selectionSize, dirtyAmount);
                        }
                    }
                } else if (state == 0) {
                    view.menuSelection = (view.menuSelection + 1) % view.menuItems.length;
                    dirty = true;
                } else if (state == 14) {
                    view.gameMenuSelection =
                            (view.gameMenuSelection + 1) % view.gameMenuItems.length;
                    dirty = true;
                }

                break;

            case Canvas.FIRE:
                if (this.state == 1) {

                    // Repaints happen only when select reports a change.
                    if (game.select()) {

                        int newDirtyAmount = 0;

                        if (game.selection != null) {
                            newDirtyAmount = game.selection.length;
                        }

                        // The old cursor is always redrawn; a new held selection is invalidated in
                        // full, or else the new cursor is marked along with the previous source
                        // column when selectionSource changed.
                        view.markCardDirty(sourceIndex, selectionSize, dirtyAmount);
                        if (newDirtyAmount > 0) {
                            view.invalidateCard(game.sourceIndex, game.selectionSize, newDirtyAmount);
                        } else {
                            view.markCardDirty(game.sourceIndex, game.selectionSize, newDirtyAmount);
                            if (selectionSource != game.selectionSource && selectionSource < 10) {
                                view.markCardDirty(selectionSource + 8, dirtyAmount + 1, 0);
                            }
                        }
                        dirty = true;
                    }
                } else if (state == 0) {
                    onMenuSelect();
                    dirty = true;
                } else if (state == 14) {
                    if (view.gameMenuSelection == 0) {//Game number
                        state = 11;
                    } else if (view.gameMenuSelection == 1) {//Restart
                        // Restart and lose open confirmation dialogs, states 10 and 5, which need
                        // the yes and no commands.
                        state = 10;
                        addCommand(midlet.yesCommand);
                        addCommand(midlet.noCommand);
                    } else if (view.gameMenuSelection == 2) {//Lose Game
                        addCommand(midlet.yesCommand);
                        addCommand(midlet.noCommand);
                        state = 5;
                    } else if (view.gameMenuSelection == 3) {//Back to Game
                        // Redraws the whole board and brings back the play commands that showMenu
                        // removed.
                        view.invalidateAll();
                        updateCommands(true);
                        state = 1;
                    }
                    dirty = true;
                } else if (state == 4) {
                    state = 0;
                    dirty = true;
                    addCommand(midlet.exitCommand);

                } else if (state == 8) {
                    state = 0;
                    dirty = true;
                } else if (state == 11) {
                    // Leaving the game-number dialog returns to the board with a full redraw.
                    state = 1;
                    view.invalidateAll();
                    dirty = true;
                    updateCommands(true);
                }

                break;

            case Canvas.GAME_A:
                if (this.state == 1) {

                    // The result picks what to redraw: 10 redraws the old cursor and the column at
                    // selectionSource + 8; 11 redraws the old cursor and the status area; any
                    // other non-negative value is a slot redrawn with the old cursor; a negative
                    // result changes nothing.
                    int droppedTo = game.dropSelection();

                    if (droppedTo == 10) {
                        view.invalidateCard(sourceIndex, selectionSize, dirtyAmount);
                        view.markCardDirty(selectionSource + 8, dirtyAmount + 1, 0);
                        dirty = true;
                    } else if (droppedTo == 11) {
                        view.invalidateCard(sourceIndex, selectionSize, dirtyAmount);
                        view.invalidateStatus();
                        dirty = true;
                    } else if (droppedTo >= 0) {
                        view.invalidateCard(droppedTo, 1, 0);
                        view.invalidateCard(sourceIndex, selectionSize, dirtyAmount);
                        dirty = true;
                    }
                }

                break;

            case Canvas.GAME_B:
                if (this.state == 1) {

                    int dropped;

                    // A non-negative result is a foundation pile, drawn at slot dropped + 4; a
                    // negative result means no move was made.
                    if ((dropped = game.moveToFoundation()) >= 0) {
                        view.invalidateCard(sourceIndex, selectionSize, dirtyAmount);
                        view.markCardDirty(dropped + 4, 1, 0);
                        dirty = true;
                    }
                }

                break;
            case Canvas.GAME_C:
                if (this.state == 1) {

                    // The hint card is the first held card, or else the free-cell card or column
                    // top under the cursor; on a foundation slot or an empty column it stays -1.
                    if (game.selection != null) {
                        game.hintCard = game.selection[0];
                    } else {
                        if (game.sourceIndex < 4) {
                            game.hintCard = game.freeCells[game.sourceIndex];
                        } else if (game.sourceIndex >= 8 && game.columnSizes[game.sourceIndex - 8] > 0) {
                            game.hintCard = game.topCard(game.sourceIndex - 8);
                        }
                    }

                    view.highlightMoves();
                    dirty = true;
                }
                break;

            // Any other action returns without a repaint.
            default:
                return;
        }

        // The same win, stuck and sequenced checks as for taps run after each board action.
        if (this.state == 1) {

            if (game.isWon()) {
                scores.recordWin();
                this.state = 4;
                updateCommands(false);
            }

            if (this.state == 1) {
                if (game.isStuck()) {
                    scores.recordLoss();

                    this.state = 8;
                    updateCommands(false);
                    addCommand(midlet.yesCommand);
                    addCommand(midlet.noCommand);
                }
            }

            if (this.state == 1) {
                if (game.isSequenced()) {
                    this.state = 12;
                    updateCommands(false);
                    dirty = true;
                    display.callSerially(this);
                }
            }
        } else {
            // Off the board the whole screen is repainted whenever the key changed anything.
            if (dirty) {
                repaint();
            }
            return;
        }

        if (state == 1) {
            // When no handler marked anything but the cursor moved, both the old and the new
            // cursor regions are marked.
            if (!dirty && (sourceIndex != game.sourceIndex || selectionSize != game.selectionSize)) {
                int newDirtyAmount = 0;
                if (game.selection != null) {
                    newDirtyAmount = game.selection.length;
                }

                view.markCardDirty(sourceIndex, selectionSize, dirtyAmount);
                view.markCardDirty(game.sourceIndex, game.selectionSize, newDirtyAmount);
            }

            // The highlight colour is updated first, then only the dirty rectangles are repainted
            // instead of the whole canvas.
            if (view.dirtyRegions != null) {
                int cnt = game.countMoves();
                if (cnt == 1) {
                    view.highlightColor = BoardView.redColor;
                } else if (cnt > 1) {
                    view.highlightColor = BoardView.fullColor;
                }

                for (int i = 0; i < view.dirtyRegions.length; i++) {
                    Bounds b = view.dirtyRegions[i];
                    repaint(b.x, b.y, b.width, b.height);
                }
            }

        } else {
            if (dirty) {
                repaint();
            }
        }

    }

    /**
     * Calls the selected menu action.
     */
    private void onMenuSelect() {
        // Stats swaps exit for reset and About swaps exit for back; a tap or key on either screen
        // restores exit.
        if (view.menuSelection == 0) {// New Game
            startNewGame(random.nextLong(), true);
        } else if (view.menuSelection == 1) {// Game #
            midlet.showSetup();
        } else if (view.menuSelection == 2) {// Stats
            removeCommand(midlet.exitCommand);
            addCommand(midlet.resetCommand);
            state = 6;
        } else if (view.menuSelection == 3) {// Help
            removeCommand(midlet.exitCommand);
            state = 2;
            midlet.showHelp();
        } else if (view.menuSelection == 4) {// About
            removeCommand(midlet.exitCommand);
            addCommand(midlet.backCommand);
            state = 3;
        } else if (view.menuSelection == 5) {// Quit
            midlet.quit();
        }
    }

    /**
     * Clears the board and lays out a new game, showing a wait message if the
     * parameter is true.
     */
    final void startNewGame(long seed, boolean showWait) {
        // Without showWait the state is left as it is, so the caller sets it.
        if (showWait) {
            state = 7;
        }

        // The play commands are added here only once game.imagesLoaded is set; otherwise the first
        // board paint adds them.
        if (game.imagesLoaded) {
            // Before the images are loaded, the first board paint adds these commands instead.
            updateCommands(true);
        }
        view.highlightColor = BoardView.fullColor;
        game.deal(seed);

        // Every deal counts as a started game in the stats.
        scores.recordStart();
        view.invalidateAll();
    }


    /**
     * Moves one card to the foundations per pass, free cells first, and
     * schedules the next pass until the game is won.
     */
    public final void run() {

        // The win is checked first, so the pass after the last card moves ends the loop.
        if (game.isWon()) {
            updateCommands(false);
            scores.recordWin();
            this.state = 4;
            repaint();
            return;
        }

        int i;

        view.clearDirty();

        // Breaking out of the labelled block after the first match moves at most one card per
        // pass, and free cells are searched before the columns.
        search:
        {
            for (i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if (game.canPlace(game.foundations[j], game.freeCells[i], true)) {
                        view.markCardDirty(i, 1, 0);
                        view.markCardDirty(j + 4, 1, 0);

                        game.foundations[j] = game.freeCells[i];
                        // -1 marks the free cell as empty.
                        game.freeCells[i] = -1;
                        break search;
                    }
                }
            }

            for (i = 0; i < 8; i++) {
                for (int j = 0; j < 4; j++) {
                    if (game.canPlace(game.foundations[j], game.topCard(i), true)) {
                        view.markCardDirty(i + 8, 1, 0);
                        view.markCardDirty(j + 4, 1, 0);

                        // The top card is read before the column size is reduced, which is what
                        // removes it from the column.
                        game.foundations[j] = game.topCard(i);
                        game.columnSizes[i]--;
                        break search;
                    }
                }
            }
        }

        // The next pass is queued whether or not a card moved; only the win branch above stops the
        // loop.
        display.callSerially(this);
        repaint();
    }

    /**
     * Update the menu commands of the canvas
     *
     * @param showGame, true if the commands for game play should
     * be inserted, otherwise the commands for main menu
     */
    public final void updateCommands(boolean showGame) {
        // True swaps exit for the menu and undo commands; false removes those two but does not add
        // exit back, so callers add it where needed.
        if (showGame) {
            removeCommand(midlet.exitCommand);
            addCommand(midlet.menuCommand);
            addCommand(midlet.undoCommand);
        } else {
            removeCommand(midlet.menuCommand);
            removeCommand(midlet.undoCommand);
        }
    }

    /**
     * Displays the game menu
     */
    public final void showMenu() {
        // The game menu opens only from the board; it hides the play commands and shows state 14.
        if (state != 1) {
            return;
        }

        updateCommands(false);
        state = 14;
        repaint();
    }
}
