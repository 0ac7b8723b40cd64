/*
 * Models free-cell solitaire with four free cells, four foundations keeping only their top card,
 * and eight columns, using cards 0-51 where card % 4 is the suit and suit parity the colour. The
 * UI moves a cursor through one 0-15 location space (0-3 free cells, 4-7 foundations, 8-15
 * columns) and calls select, dropSelection and moveToFoundation. These lift and place cards
 * through the shared selection fields and record one reversible move for undo. canPlace holds the
 * placement rules. isWon, isStuck, countMoves and isSequenced read the board without changing it.
 */
import java.util.Random;

public final class Solitaire {
	/**
	 * Card in each cell, or -1 when the cell is empty.
	 */
	public int[] freeCells;
	/**
	 * How far the columns are scrolled up, in pixels.
	 */
	public int scrollOffset = 0;
	/**
	 * Top card of each foundation, or -1 before its ace is played; lower cards are not kept.
	 */
	public int[] foundations;
	/**
	 * Cards of each column from index 0 at the bottom; only the first columnSizes entries count,
	 * and 52 slots can hold the whole deck.
	 */
	public int[][] columns;
	public int[] columnSizes;
	/**
	 * Cursor position in the 0-15 location space.
	 */
	public int sourceIndex;
	/**
	 * Where the held cards came from: column 0-7, 10 plus a free-cell index, or -1 when nothing is
	 * held.
	 */
	public int selectionSource;
	/**
	 * How many cards the next pick from a column takes off its top; it is reset to 1 after each
	 * pick.
	 */
	public int selectionSize;
	/**
	 * Cards currently held, bottom card first, or null.
	 */
	public int[] selection;
	/**
	 * Set once the card images are loaded and the play commands added.
	 */
	public boolean imagesLoaded;
	/**
	 * The card whose moves the 0 key marks, or -1.
	 */
	public int hintCard;
	/**
	 * Last move as from and to locations in the 0-15 space, plus its card count; undoSource below
	 * 0 means there is nothing to undo. A count of 0 marks a free-cell card put under a run in the
	 * run's emptied column.
	 */
	private int undoSource;
	private int undoTarget;
	private int undoCount;
	/**
	 * Seed of the current deal, kept below 1,000,000,000; the same seed gives the same layout.
	 */
	public long seed;

	public Solitaire() {
		columns = new int[8][52];
		foundations = new int[4];
		freeCells = new int[4];
		columnSizes = new int[8];
		selection = null;
		imagesLoaded = false;
	}

	/**
	 * Clears the board, shuffles with java.util.Random seeded from the value and deals
	 * round-robin, so columns 0-3 get seven cards and 4-7 get six (52 = 8 × 6 + 4).
	 */
	public final void deal(long value) {
		int[] deck = new int[52];
		for (int i = 0; i < 4; i++) {
			freeCells[i] = -1;
			foundations[i] = -1;
			columnSizes[i] = 0;
			columnSizes[i + 4] = 0;
		}
		for (int i = 0; i < 52; i++) {
			deck[i] = i;
		}
		undoCount = -1;
		undoTarget = -1;
		undoSource = -1;
		if (value < 0) {
			value = -value;
		}
		seed = value % 1000000000;
		Random random = new Random(seed);
		for (int i = 0; i < 52; i++) {
			int j;
			// nextInt() % 52 ranges from -51 to 51, so a negative remainder is negated to give an
			// index 0-51.
			if ((j = random.nextInt() % 52) < 0) {
				j = -j;
			}
			int tmp = deck[j];
			deck[j] = deck[i];
			deck[i] = tmp;
		}
		for (int i = 0; i < 52; i++) {
			int column = i % 8;
			pushCard(column, deck[i]);
		}
		// Cursor, scroll, hint and selection are reset so nothing carries over from the previous
		// game.
		sourceIndex = 0;
		scrollOffset = 0;
		selectionSource = -1;
		hintCard = -1;
		selection = null;
		selectionSize = 1;
	}

	/**
	 * Reverses the recorded move and then records the opposite move, so a second call replays it.
	 */
	public final void undo() {
		if (undoSource < 0) {
			return;
		}
		// Held cards go back first, so the board matches the state the move was recorded against.
		if (selection != null) {
			dropSelection();
		}
		int src = undoSource;
		int tgt = undoTarget;
		if (src >= 8 && tgt >= 8) {
			// Copying from the deepest moved card up keeps the run's order; e.g. with undoCount 3
			// and a target of size 10, entries 7, 8 and 9 go back in turn.
			for (int i = undoCount - 1; i >= 0; i--) {
				columns[src - 8][columnSizes[src - 8]++] = columns[tgt - 8][columnSizes[tgt - 8] - 1 - i];
			}
			columnSizes[tgt - 8] -= undoCount;
			undoSource = tgt;
			undoTarget = src;
			return;
		}
		if (undoCount == 0) {
			// The free-cell card comes back from the column's bottom and the run stays; this move
			// is not replayed.
			freeCells[src] = columns[tgt - 8][0];
			columnSizes[tgt - 8]--;
			for (int i = 0; i < columnSizes[tgt - 8]; i++) {
				columns[tgt - 8][i] = columns[tgt - 8][i + 1];
			}
			undoSource = -1;
			return;
		}
		int[] moved;
		// moved gets the cards in bottom-to-top order from wherever the target holds them.
		if (tgt >= 8) {
			moved = new int[undoCount];
			for (int i = undoCount - 1; i >= 0; i--) {
				moved[i] = columns[tgt - 8][columnSizes[tgt - 8] - 1 - i];
			}
			columnSizes[tgt - 8] -= undoCount;
		} else if (tgt < 4) {
			moved = new int[1];
			moved[0] = freeCells[tgt];
			freeCells[tgt] = -1;
		} else {
			moved = new int[1];
			moved[0] = foundations[tgt - 4];
			// Removing a card from a foundation exposes the same-suit card four higher, which is
			// one rank lower; a two (cards 48-51) exposes its ace, 52 lower. An ace leaves the
			// foundation empty.
			if (moved[0] < 4) {
				foundations[tgt - 4] = -1;
			} else {
				foundations[tgt - 4] = foundations[tgt - 4] + 4;
			}
			if (foundations[tgt - 4] >= 52) {
				foundations[tgt - 4] -= 52;
			}
		}
		if (src >= 8) {
			for (int i = 0; i < moved.length; i++) {
				columns[src - 8][columnSizes[src - 8]++] = moved[i];
			}
		} else if (src < 4) {
			// The last card returns to the cell named by src and the rest of a chain fill the
			// first empty cells; the count becomes 1, so a replay moves only that one card.
			freeCells[src] = moved[moved.length - 1];
			for (int i = 0; i < moved.length - 1; i++) {
				addToFreeCell(moved[i]);
			}
			undoCount = 1;
		} else {
			foundations[src - 4] = moved[0];
		}
		undoSource = tgt;
		undoTarget = src;
	}

	// Picks up cards at the cursor, or places the current selection there.
	// selectionSource holds a column index (0-7) or 10 + a free cell index.
	public final boolean select() {
		// sel turns selectionSource into the 0-15 space for the undo record: cell 10+k becomes k
		// and column c becomes c+8.
		int sel;
		if ((sel = selectionSource) >= 10) {
			sel -= 10;
		} else {
			sel += 8;
		}
		if (selection == null) {
			// With nothing held, a column gives up its top selectionSize cards by shrinking its
			// size; the values stay in the array and are copied into selection.
			if (sourceIndex >= 8) {
				if (columnSizes[sourceIndex - 8] <= 0) {
					return false;
				}
				if (selectionSize < 1) {
					return false;
				}
				columnSizes[sourceIndex - 8] -= selectionSize;
				selectionSource = sourceIndex - 8;
				selection = new int[selectionSize];
				for (int i = 0; i < selectionSize; i++) {
					selection[i] = columns[sourceIndex - 8][columnSizes[sourceIndex - 8] + i];
				}
				selectionSize = 1;
				return true;
			}
			// Only a free cell's single card can be taken; with the cursor on a foundation nothing
			// is picked and the call returns false.
			if (sourceIndex < 4) {
				if (freeCells[sourceIndex] == -1) {
					return false;
				}
				selectionSource = 10 + sourceIndex;
				selection = new int[1];
				selection[0] = freeCells[sourceIndex];
				freeCells[sourceIndex] = -1;
				selectionSize = 1;
				return true;
			}
		} else if (sourceIndex < 4) {
			if (freeCells[sourceIndex] != -1) {
				// Cards in free cells can be chained into one selection. The cell's card is
				// appended if it fits below the last card, or prepended if the first card fits
				// onto it. A chain dropped again goes to the first empty cells, so the last move
				// can no longer be undone.
				if (selectionSource >= 10) {
					if (canPlace(selection[selection.length - 1], freeCells[sourceIndex], false)) {
						int[] moved = new int[selection.length + 1];
						for (int i = 0; i < selection.length; i++) {
							moved[i] = selection[i];
						}
						moved[selection.length] = freeCells[sourceIndex];
						// Appending makes this cell the chain's recorded source, while the prepend
						// case below keeps the old one.
						selectionSource = 10 + sourceIndex;
						undoSource = -1;
						selection = moved;
						freeCells[sourceIndex] = -1;
						selectionSize = 1;
						return true;
					}
					if (canPlace(freeCells[sourceIndex], selection[0], false)) {
						int[] moved = new int[selection.length + 1];
						for (int i = 0; i < selection.length; i++) {
							moved[i + 1] = selection[i];
						}
						moved[0] = freeCells[sourceIndex];
						undoSource = -1;
						selection = moved;
						freeCells[sourceIndex] = -1;
						selectionSize = 1;
						return true;
					}
				} else if (selectionSource < 10 && columnSizes[selectionSource] == 0 && countFreeCells() >= selection.length && canPlace(freeCells[sourceIndex], selection[0], false)) {
					// A run lifted from a column now empty can take a free-cell card beneath it
					// there, given as many free spots as held cards; e.g. a held red six and a
					// black seven in the cell leave the column as seven, six.
					pushCard(selectionSource, freeCells[sourceIndex]);
					for (int i = 0; i < selection.length; i++) {
						pushCard(selectionSource, selection[i]);
					}
					freeCells[sourceIndex] = -1;
					selectionSize = 1;
					selectionSource = -1;
					selection = null;
					undoSource = sourceIndex;
					undoTarget = sel;
					undoCount = 0;
					return true;
				}
				return false;
			}
			// An empty cell takes only a single held card.
			if (selection.length > 1) {
				return false;
			}
			if (freeCells[sourceIndex] == -1) {
				undoSource = sel;
				undoTarget = sourceIndex;
				undoCount = 1;
				freeCells[sourceIndex] = selection[0];
				selectionSource = -1;
				selection = null;
				return true;
			}
		} else if (sourceIndex < 8) {
			// Foundations take one card at a time, under the suit and rank rule.
			if (selection.length > 1) {
				return false;
			}
			if (canPlace(foundations[sourceIndex - 4], selection[0], true)) {
				undoSource = sel;
				undoTarget = sourceIndex;
				undoCount = 1;
				foundations[sourceIndex - 4] = selection[0];
				selectionSource = -1;
				selection = null;
				return true;
			}
		} else if (sourceIndex >= 8) {
			// An empty target column counts among freeSlots, so n cards need n free spots there,
			// but onto a fitting card they need n-1; e.g. three cards onto a column top need two
			// free spots.
			int movable = 0;
			int freeSlots = countFreeCells();
			if (columnSizes[sourceIndex - 8] == 0) {
				if (selection.length <= freeSlots) {
					movable = 1;
				}
			} else if (selection.length - 1 <= freeSlots && canPlace(topCard(sourceIndex - 8), selection[0], false)) {
				movable = 1;
			}
			// Putting cards back on their own column is always allowed and leaves the undo record
			// untouched.
			if (sourceIndex == selectionSource + 8) {
				movable = 1;
			}
			if (movable != 0) {
				for (int j = 0; j < selection.length; j++) {
					pushCard(sourceIndex - 8, selection[j]);
				}
				if (sourceIndex != selectionSource + 8) {
					undoSource = sel;
					undoTarget = sourceIndex;
					undoCount = selection.length;
				}
				selectionSource = -1;
				selection = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills the lowest-numbered empty cell and returns its index, or -1 when all four are full, in
	 * which case the card is not stored.
	 */
	private int addToFreeCell(int card) {
		for (int j = 0; j < 4; j++) {
			if (freeCells[j] == -1) {
				freeCells[j] = card;
				return j;
			}
		}
		return -1;
	}

	/**
	 * With nothing held, moves the cursor column's top card to the first empty cell and returns
	 * that index, or -1 if the cursor is off the columns, the column is empty, more than one card
	 * is marked or no cell is free. Held cards return to their column (10), to their single source
	 * cell (its index) or spread over empty cells (11).
	 */
	public final int dropSelection() {
		int result = 10;
		if (selection == null) {
			if (sourceIndex < 8) {
				return -1;
			}
			if (columnSizes[sourceIndex - 8] <= 0) {
				return -1;
			}
			if (selectionSize > 1) {
				return -1;
			}
			for (int j = 0; j < 4; j++) {
				if (freeCells[j] == -1) {
					freeCells[j] = topCard(sourceIndex - 8);
					columnSizes[sourceIndex - 8]--;
					undoSource = sourceIndex;
					undoTarget = j;
					undoCount = 1;
					return j;
				}
			}
			return -1;
		}
		if (selectionSource < 10) {
			for (int j = 0; j < selection.length; j++) {
				pushCard(selectionSource, selection[j]);
			}
		} else if (selection.length == 1) {
			// A single card goes back to the free cell it came from.
			result = selectionSource - 10;
			freeCells[result] = selection[0];
		} else {
			for (int j = 0; j < selection.length; j++) {
				addToFreeCell(selection[j]);
			}
			result = 11;
		}
		selectionSource = -1;
		selection = null;
		return result;
	}

	/**
	 * Sends one card to the first foundation that accepts it and returns that index, or -1: a
	 * single held card if any, otherwise the cursor's free-cell card or column top.
	 */
	public final int moveToFoundation() {
		int sel;
		if ((sel = selectionSource) >= 10) {
			sel -= 10;
		} else {
			sel += 8;
		}
		if (selection != null) {
			if (selection.length > 1) {
				return -1;
			}
			for (int i = 0; i < 4; i++) {
				if (canPlace(foundations[i], selection[0], true)) {
					undoSource = sel;
					undoTarget = i + 4;
					undoCount = 1;
					foundations[i] = selection[0];
					selectionSource = -1;
					selection = null;
					return i;
				}
			}
			return -1;
		}
		if (sourceIndex < 4) {
			if (freeCells[sourceIndex] != -1) {
				for (int i = 0; i < 4; i++) {
					if (canPlace(foundations[i], freeCells[sourceIndex], true)) {
						undoSource = sourceIndex;
						undoTarget = i + 4;
						undoCount = 1;
						foundations[i] = freeCells[sourceIndex];
						freeCells[sourceIndex] = -1;
						return i;
					}
				}
			}
		} else if (sourceIndex >= 8 && columnSizes[sourceIndex - 8] > 0) {
			for (int i = 0; i < 4; i++) {
				if (canPlace(foundations[i], topCard(sourceIndex - 8), true)) {
					undoSource = sourceIndex;
					undoTarget = i + 4;
					undoCount = 1;
					foundations[i] = topCard(sourceIndex - 8);
					columnSizes[sourceIndex - 8]--;
					// The column lost its top card, so a pending multi-card pick shrinks by one
					// with it.
					if (selectionSize > 1) {
						selectionSize--;
					}
					return i;
				}
			}
		}
		return -1;
	}

	// Counts empty free cells and empty columns, excluding the spot the selection came from.
	private int countFreeCells() {
		int count = 0;
		for (int j = 0; j < 4; j++) {
			if (freeCells[j] == -1) {
				count++;
			}
			if (columnSizes[j] == 0) {
				count++;
			}
			if (columnSizes[j + 4] == 0) {
				count++;
			}
		}
		// The source spot reads empty while its cards are held, so it is taken back out of the
		// count.
		if (selection != null) {
			if (selectionSource >= 10) {
				if (freeCells[selectionSource - 10] == -1) {
					count--;
				}
			} else if (columnSizes[selectionSource] == 0) {
				count--;
			}
		}
		return count;
	}

	/**
	 * True only when every foundation's top card is a king.
	 */
	public final boolean isWon() {
		for (int i = 0; i < 4; i++) {
			if (foundations[i] == -1) {
				return false;
			}
			if (rankOf(foundations[i]) != 13) {
				return false;
			}
		}
		return true;
	}

	/**
	 * False while cards are held, a cell or column is empty, or any free-cell or column-top card
	 * can go to a foundation or onto another column top; only single-card moves are checked.
	 */
	public final boolean isStuck() {
		if (selection != null) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (freeCells[i] == -1) {
				return false;
			}
			for (int j = 0; j < 8; j++) {
				if (columnSizes[j] == 0) {
					return false;
				}
			}
			for (int j = 0; j < 4; j++) {
				if (canPlace(foundations[j], freeCells[i], true)) {
					return false;
				}
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				if (canPlace(topCard(i), freeCells[j], false)) {
					return false;
				}
				if (canPlace(foundations[j], topCard(i), true)) {
					return false;
				}
			}
			for (int j = 0; j < 8; j++) {
				if (canPlace(topCard(j), topCard(i), false)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sums empty cells, empty columns and every single-card placement from free cells and column
	 * tops, each pair counted apart; returns 0 while cards are held.
	 */
	public final int countMoves() {
		int count = 0;
		if (selection != null) {
			return 0;
		}
		for (int j = 0; j < 4; j++) {
			if (freeCells[j] == -1) {
				count++;
			}
			if (columnSizes[j] == 0) {
				count++;
			}
			if (columnSizes[j + 4] == 0) {
				count++;
			}
			for (int k = 0; k < 4; k++) {
				if (canPlace(foundations[k], freeCells[j], true)) {
					count++;
				}
			}
		}
		for (int j = 0; j < 8; j++) {
			for (int k = 0; k < 4; k++) {
				if (canPlace(topCard(j), freeCells[k], false)) {
					count++;
				}
				if (canPlace(foundations[k], topCard(j), true)) {
					count++;
				}
			}
			for (int k = 0; k < 8; k++) {
				if (canPlace(topCard(k), topCard(j), false)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * onto is the card placed upon, or -1 for an empty spot. A foundation starts with an ace, then
	 * takes the same suit one rank higher; a column takes any card when empty, else a different
	 * colour one rank lower. E.g. card 9 (queen, suit 1) fits onto card 4 (king, suit 0).
	 */
	public final boolean canPlace(int onto, int card, boolean foundation) {
		if (card == -1) {
			return false;
		}
		if (foundation) {
			if (onto == -1 && rankOf(card) == 1) {
				return true;
			}
			// For an empty foundation and a non-ace, -1 % 4 is -1 and matches no suit, so the
			// result is false.
			int ontoSuit = onto % 4;
			if (ontoSuit == card % 4 && rankOf(card) - rankOf(onto) == 1) {
				return true;
			}
		} else {
			if (onto == -1) {
				return true;
			}
			if ((onto % 4) % 2 != (card % 4) % 2 && rankOf(onto) - rankOf(card) == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 for an empty column, which canPlace treats as an empty spot.
	 */
	public final int topCard(int column) {
		if (columnSizes[column] <= 0) {
			return -1;
		}
		return columns[column][columnSizes[column] - 1];
	}

	private void pushCard(int column, int card) {
		columns[column][columnSizes[column]] = card;
		columnSizes[column]++;
	}

	// Cards 0-3 are aces; higher groups of four run from king (group 1) down to two.
	private static int rankOf(int card) {
		// E.g. card 7 is in group 1, rank 13 (king); card 50 is in group 12, rank 2.
		int group;
		if ((group = card / 4) == 0) {
			return 1;
		}
		return 14 - group;
	}

	/**
	 * True when nothing is held and, in every column, each card ranks below the one beneath it;
	 * suits and colours are ignored and short columns pass.
	 */
	public final boolean isSequenced() {
		if (selection != null) {
			return false;
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < columnSizes[i] - 1; j++) {
				if (rankOf(columns[i][j + 1]) >= rankOf(columns[i][j])) {
					return false;
				}
			}
		}
		return true;
	}
}
