/*
 * Models one sprite on a 320 by 320 play field: a wandering character, a flying icicle (kind 11)
 * or a bonus popup (kinds 12 to 14). The kind given at construction sets the image, frame size and
 * step length. update() drives the character AI by choosing directions with setDirection() and
 * calling move(), which applies a 50 ms cooldown, checks bounds and level walkability, and flips
 * the animation frame. draw() renders the current frame and, for icicles, also advances the flight
 * and freezes the first nearby unfrozen enemy.
 */
package com.talravel.selletra.ui;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.talravel.MidletUtil;

public class Character {
	/**
	 * Image sheets are loaded once per class and shared by every Character instance.
	 */
	private static final Image charactersImage = MidletUtil.loadImage("characters");
	private static final Image frozenImage = MidletUtil.loadImage("frozen");
	private static final Image icicleImage = MidletUtil.loadImage("icicles");
	private static final Image popupsImage = MidletUtil.loadImage("popups");
	
	private long createdMillis = System.currentTimeMillis();
	private int animFrame = 0;
	private int sourceX;
	private int frameWidth;
	private int size;
	private int posX = 16;
	private int posY = 16;
	/**
	 * Set by advanceAnim(): 2 means the frame is taken from the mirrored position on the sheet, 0
	 * means as stored.
	 */
	private int mirror = 0;
	/**
	 * Direction codes used by move(): 0 up, 1 down, 2 left, 3 right, 4 to 7 diagonals at half
	 * step, 8 standing still.
	 */
	private int direction = 8;

	/**
	 * Last non-idle direction; setDirection(8) leaves it unchanged.
	 */
	private int facing = 3;
	private int stepSize;
	private boolean frozen = false;
	private long frozenSinceMillis = 0;
	private long nextThinkMillis = 0;
	private long lastMoveMillis = 0;
	/**
	 * Until this time passes, move() returns true without moving, limiting steps to one per 50 ms.
	 */
	private long moveCooldownEnd = 0;
	private boolean active = false;
	private long spawnMillis = System.currentTimeMillis();

	private Random rng = new Random();

	private boolean isIcicle = false;

	private int kind;
	private int sheetY;
	private GameCanvas2 level;

	public Character(int kind, GameCanvas2 level) {
		this.kind = kind;
		this.level = level;
		isIcicle = kind == 11;
		switch (kind) {
			case 11:
				break;
			case 12:
			case 13:
			case 14:
				frameWidth = 16;
				sheetY = 0;
				stepSize = 0;
				posX = 160;
				posY = 160;
				break;
			// Character frames are 28 pixels wide with two per kind on the sheet, so kind 2 starts
			// at x 112 and its second frame is at 140.
			default:
				sourceX = kind * 28 * 2;
				frameWidth = 28;
				size = 28;
				sheetY = kind * 28;
				stepSize = 7;
				break;
		}
	}

	/**
	 * Icicle constructor: starts 6 pixels right of and below the player's corner, with 16-pixel
	 * size and step. Because active is set, draw() shows nothing until launch() clears it.
	 */
	public Character(int kind, GameCanvas2 level, int icicleDirection) {
		this(kind, level);
		direction = icicleDirection;
		posX = level.getPlayer().posX + 6;
		posY = level.getPlayer().posY + 6;
		size = 16;
		stepSize = 16;
		active = true;
	}

	public void reset() {
		moveCooldownEnd = 0;
		lastMoveMillis = 0;
		nextThinkMillis = 0;
		if (kind == 11) {
			active = true;
		}
	}

	/**
	 * Frozen characters do nothing. Within a Manhattan distance of 60 from the player, the
	 * character steps away vertically: down when at or below the player, up otherwise. If blocked
	 * it tries the two sideways directions, with odd kinds preferring the opposite side, and then
	 * adds one random orthogonal step. It then keeps moving in its current direction, goes idle
	 * (8) when blocked, and may add a random step in any of the eight directions.
	 */
	public void update() {
		if (frozen) {
			return;
		}
		if (System.currentTimeMillis() - nextThinkMillis < 0) {
			return;
		}
		Character player = level.getPlayer();
		if (distanceTo(player) < 60) {
			if (posY >= player.posY) {
				setDirection(1);
				if (!move()) {
					// Random.nextInt() can be negative, so the remainder spans -99 to 99 and only
					// 51 to 99 picks the first alternative.
					int alt = rng.nextInt() % 100 > 50 ? 2 : 3;
					if (kind % 2 > 0) {
						alt = alt == 2 ? 3 : 2;
					}
					setDirection(alt);
					if (!move()) {
						setDirection(alt == 2 ? 3 : 2);
						move();
					}
				}
			} else {
				setDirection(0);
				if (!move()) {
					int alt = rng.nextInt() % 100 > 50 ? 3 : 2;
					if (kind % 2 > 0) {
						alt = alt == 2 ? 3 : 2;
					}
					setDirection(alt);
					if (!move()) {
						setDirection(alt == 3 ? 2 : 3);
						move();
					}
				}
			}
			// Negative remainders (-3 to -1) match no case, so no extra step is taken then.
			switch (rng.nextInt() % 4) {
				case 0:
					setDirection(0);
					move();
					break;
				case 1:
					setDirection(1);
					move();
					break;
				case 2:
					setDirection(2);
					move();
					break;
				case 3:
					setDirection(3);
					move();
					break;
			}
			nextThinkMillis = System.currentTimeMillis();
		}
		// A blocked move sets direction 8, and later move() calls in that direction report success
		// without motion.
		if (!move()) {
			setDirection(8);
			nextThinkMillis = 0;
		} else {
			lastMoveMillis = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - nextThinkMillis < 0) {
			return;
		}
		// Values 26 to 99 of the -99 to 99 range trigger a random step; the switch again ignores
		// negative remainders.
		if (rng.nextInt() % 100 > 25) {
			switch (rng.nextInt() % 8) {
				case 0:
					setDirection(0);
					move();
					break;
				case 1:
					setDirection(1);
					move();
					break;
				case 2:
					setDirection(2);
					move();
					break;
				case 3:
					setDirection(3);
					move();
					break;
				case 4:
					setDirection(4);
					move();
					break;
				case 5:
					setDirection(5);
					move();
					break;
				case 6:
					setDirection(6);
					move();
					break;
				case 7:
					setDirection(7);
					move();
					break;
			}
		}
		nextThinkMillis = lastMoveMillis = System.currentTimeMillis();
	}

	public void draw(Graphics g) {
		Image img = null;
		int size = 0;
		int x = 0;
		if (kind == 12 || kind == 13 || kind == 14) {
			img = popupsImage;
			switch (kind) {
				case 12:
					x = 16 * (active ? 3 : 2);
					break;
				case 13:
					x = 16;
					break;
				case 14:
					x = 0;
					break;
			}
			// Kinds 13 and 14 rise 4 pixels per draw while more than 55 ms have passed since
			// nextThinkMillis.
			if ((kind == 13 || kind == 14) && System.currentTimeMillis() - nextThinkMillis > 55) {
				posY -= 4;
			}
			size = 16;
		} else if (kind == 11) {
			// Icicle hit test, done only while not yet active: the first unfrozen enemy within
			// isNear() range is frozen at once, the icicle turns active and points are awarded.
			Character[] enemies = level.getEnemies();
			for (int i = 0; i < enemies.length && !active; i++) {
				if (!enemies[i].isFrozen()) {
					if (enemies[i].isNear(this)) {
						enemies[i].setFrozen(true, true);
						active = true;
						level.awardPoints();
						break;
					}
				}
			}
			if (!active) {
				if (System.currentTimeMillis() - nextThinkMillis > 0) {
					// A failed move (field edge or unwalkable tile) makes the icicle active, after
					// which draw() neither moves nor draws it.
					active = !move();
					nextThinkMillis = System.currentTimeMillis();
				}
				img = icicleImage;
				size = frameWidth;
				x = sourceX;
			}
		} else {
			img = frozen ? frozenImage : charactersImage;
			size = frozen ? 28 : frameWidth;
			// Frozen characters use a single 28-pixel frame per kind; otherwise animFrame selects
			// one of the two frames starting at sourceX.
			x = frozen ? kind * 28 : sourceX + (animFrame * frameWidth);
		}
		if (img != null) {
			if (mirror != 2 || kind == 12 || kind == 13 || kind == 14 || kind == 11) {
				MidletUtil.drawImageClipped(g, img, posX, posY, size, img.getHeight(), x, 0);
			} else {
				// Mirrored frames are read from the mirrored offset on the sheet: with sheet width
				// W, x 140 and size 28, the source x is W minus 168.
				MidletUtil.drawImageDirect(g, img, posX, posY, size, img.getHeight(), img.getWidth() - x - size, 0);
			}
		}
	}

	/**
	 * With immediate set, the flag is forced either way. Otherwise freezing happens at once, but
	 * unfreezing is ignored until the character has been frozen for over 500 ms.
	 */
	public void setFrozen(boolean value, boolean immediate) {
		if (immediate) {
			frozen = value;
			if (frozen) {
				frozenSinceMillis = System.currentTimeMillis();
			}
		} else {
			if (!frozen && value) {
				frozen = true;
				frozenSinceMillis = System.currentTimeMillis();
			} else if (frozen && !value && System.currentTimeMillis() - frozenSinceMillis > 500) {
				frozen = false;
			}
		}
	}

	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * Kinds 13 and 14 become active 2000 ms after construction; other kinds just report the stored
	 * flag.
	 */
	public boolean updateActive() {
		if (kind == 13 || kind == 14) {
			active = System.currentTimeMillis() - spawnMillis > 2000;
		}
		return active;
	}

	public void setActive(boolean value) {
		active = value;
	}

	public int getKind() {
		return kind;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Picks the icicle sheet column by direction (16 pixels each) and clears active so draw()
	 * moves and shows it.
	 */
	public void launch(int direction) {
		this.direction = direction;
		this.sourceX = direction * 16;
		this.frameWidth = 16;
		active = false;
	}

	/**
	 * Returns the Manhattan distance between this character and another.
	 * 
	 * @param other
	 *            the other character
	 * @return the Manhattan distance between this character and another.
	 */
	public long distanceTo(Character other) {
		long dx = posX - other.posX;
		long dy = posY - other.posY;
		if (dx < 0) {
			dx = 0 - dx;
		}
		if (dy < 0) {
			dy = 0 - dy;
		}
		return dx + dy;
	}

	public boolean isNear(Character other) {
		// Both sides use integer halves: with frameWidth 16, distance 15 gives 7 < 8 (near) while
		// 16 gives 8 (not near).
		return distanceTo(other) / 2 < frameWidth / 2;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public void setDirection(int direction) {
		// Direction 8 means standing still, so it does not overwrite facing.
		if (direction != 8) {
			facing = direction;
		}
		this.direction = direction;
	}

	public synchronized boolean move() {
		// During the cooldown the call reports success so callers do not treat the character as
		// blocked.
		if (System.currentTimeMillis() - moveCooldownEnd < 0) {
			return true;
		}
		moveCooldownEnd = System.currentTimeMillis() + 50;
		int dx = 0, dy = 0;
		// Idle direction 8 counts as success without moving.
		boolean didMove = direction == 8;
		if (direction != 8) {
			switch (direction) {
				case 0:
					dy = -stepSize;
					break;
				case 1:
					dy = stepSize;
					break;
				case 2:
					dx = -stepSize;
					break;
				case 3:
					dx = stepSize;
					break;
				case 4:
					// Diagonals use half a step with integer division, so stepSize 7 moves 3 on
					// each axis.
					dx = -(stepSize / 2);
					dy = -(stepSize / 2);
					break;
				case 5:
					dx = stepSize / 2;
					dy = -(stepSize / 2);
					break;
				case 6:
					dx = -(stepSize / 2);
					dy = stepSize / 2;
					break;
				case 7:
					dx = stepSize / 2;
					dy = stepSize / 2;
					break;
			}
			// Leaving the field returns false before any animation change.
			if (posY + dy < 0 || posX + dx < 0 || posY + size + dy > 320 || posX + frameWidth + dx > 320) {
				return false;
			}
			// Walkability is tested at the sprite's horizontal centre and 90% of its height, e.g.
			// 14 and 25 pixels in for a 28-pixel sprite.
			if (level.isWalkable(posX + (frameWidth / 2) + dx, posY + ((size * 9) / 10) + dy)) {
				didMove = true;
				posX += dx;
				posY += dy;
			}
			// The frame flips even when the tile blocks the step, so a blocked character still
			// animates.
			advanceAnim();
		}
		return didMove;
	}

	public int getFacing() {
		return facing;
	}

	private void advanceAnim() {
		// Left-facing moves (2, 4, 6) and down (1) use the mirrored frame.
		mirror = direction == 4 || direction == 2 || direction == 6 || direction == 1 ? 2 : 0;
		animFrame = animFrame == 0 ? 1 : 0;
	}

}
