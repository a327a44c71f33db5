/**
 * Runs a family of menu screens from one object, picking the behaviour for each through the number
 * that midlet.getMenu() returns. The screens are the sound prompt, splash, title, main menu,
 * settings, pause, gift store, gift info, help, about, confirm and loading. enter() prepares the
 * loader and calls buildItems(), which fills items (the menu labels or wrapped text lines) and
 * sets the box geometry for the current menu. After that, keyPressed() records the key and acts on
 * list navigation, update() runs once per frame for timers, held-key repeat and soft-key actions,
 * and paint() draws the current menu. Moving between menus always goes through
 * midlet.switchScreen(), and the shared fields are items, selected and tick, plus the static piece
 * tables and the scrolled flag.
 */
public final class MenuScreen implements Screen {
    public GiftStore midlet;

    public static BitmapFont font;
    /**
     * Frame counter reused per menu: it counts splash frames, cycles 0 to 9 on the title, and
     * drives loading progress up to 135.
     */
    public int tick = 0;
    /**
     * Labels or wrapped text lines built by buildItems(); a label's " On"/" Off" suffix is read
     * back by settingsKey().
     */
    public String[] items;
    /**
     * Highlighted index on list menus, but the first visible line (the scroll offset) on text
     * pages drawn by drawTextLines().
     */
    public int selected;
    
    /**
     * Last key pressed; resetKey() sets it to -9999, which update() treats as no key held.
     */
    public int keyCode;
    /**
     * Set to 5 on every key press; the help and about pages count it down per frame to repeat a
     * held scroll key.
     */
    public int repeatCount;
    /**
     * Inner text box geometry set in buildItems(); painters grow it outward by the corner sprite
     * size when calling drawBox().
     */
    public int boxWidth = 0;
    public int boxHeight = 0;
    public int boxX = 0;
    public int boxY = 0;
    /**
     * Number of text lines that fit in the box, derived from boxHeight and font height in
     * buildItems().
     */
    public int rowsVisible;
    
    /**
     * Toggles between 0 and 1 on each main-menu paint to shift the side arrows by 2 pixels.
     */
    public int bobPhase = 0;
    
    /**
     * Sprite index per piece kind; pieceKinds[] values index this table.
     */
    public static final short[] pieceSprites = { 45, 47, 49, 50, 51, 52, 53 };
    /**
     * Per-slot x offset for the 30 decoration slots; paintGiftStore() adds 5 to it, and
     * pieceYOffsets[] gives the matching y offset added to 30.
     */
    public static final byte[] pieceXOffsets = {
        38, 36, 39, 31, 27, 24, 21, 18, 
        15, 11, 9, 37, 8, 10, 12, 
        14, 17, 19, 22, 25, 28, 30, 
        34, 12, 30, 27, 24, 20, 18, 14
    };
    
    public static final byte[] pieceYOffsets = {
        54, 54, 54, 54, 53, 52, 52, 52, 
        51, 50, 50, 38, 40, 35, 35, 
        34, 33, 33, 33, 31, 30, 29, 
        29, 20, 16, 16, 17, 16, 14, 12
    };

    public static final byte[] pieceKinds = new byte[30];    // kinds of pieces; index into pieceSprites[]
    public static final boolean[] pieceUsed = new boolean[30];     // occupied slots for pieces

    public MenuScreen(GiftStore midlet) {
        this.midlet = midlet;
    }

    /**
     * Sets the font and box geometry, then builds items for the current menu; menus that draw no
     * list only adjust music, sprites or counters here.
     */
    public final void buildItems() {
        int fh;
        // Stored in a static field, so text drawing in this class depends on buildItems() having
        // run at least once.
        font = midlet.alphabetFont;

        boxWidth = 100;
        boxHeight = 70;
        boxX = 14;
        boxY = 34;

        fh = font.height();
        // Example: with a font height of 10, (70 - 8) / (10 + 2) = 5 lines fit; the 8 and 2 match
        // the padding and line gap used by drawTextLines().
        rowsVisible = (boxHeight - 8) / (fh + 2);

        // The menu number selects which list or text the later paint and key handlers will read
        // from items.
        switch (midlet.getMenu()) {
            case 2:
                // Title screen: restarts track 0 without building items.
                SoundControl.play(0, false);
                return;
            // Main menu: picks one of four label sets from two tests, paused state and whether
            // giftLevel has reached freeModeLevel; mainMenuKey() matches the chosen label by text,
            // not by index.
            case 3:
                // Menu
                if (SoundControl.currentTrack() != 0)
                    SoundControl.play(0, false);

                // Resume Game is offered only in state 1, and Free Mode only once giftLevel
                // reaches freeModeLevel.
                if (midlet.getState() == GiftStore.statePaused) 
                    if (GiftStore.giftLevel >= GiftStore.freeModeLevel) 
                        this.items = new String[] {
                                          "Resume Game", "Dress Up Mode", "Free Mode", "Gift Store", "Settings", "Instructions",
                                          "About"
                                      };
                    else
                        this.items = new String[] {
                                          "Resume Game", "Dress Up Mode", "Gift Store", "Settings", "Instructions",
                                          "About"
                                      };
                else
                    if (GiftStore.giftLevel >= GiftStore.freeModeLevel)
                        this.items = new String[] {
                                          "Dress Up Mode", "Free Mode", "Gift Store", "Settings", "Instructions",
                                          "About"
                                      };
                    else
                        this.items = new String[] {
                                          "Dress Up Mode", "Gift Store", "Settings", "Instructions",
                                          "About"
                                      };
                return;
            // Three entries whose On/Off text mirrors the current sound and vibration settings;
            // settingsKey() edits only this text until the right soft key applies it.
            case 4:
                // Settings popup
                this.items = new String[3];
                items[0] = "Sound";
                if (SoundControl.isSoundOn())
                    items[0] += " On";
                else
                    items[0] += " Off";

                items[1] = "Vibration";
                if (SoundControl.isVibrationOn())
                    items[1] += " On";
                else
                    items[1] += " Off";
                items[2] = "Clear Records";
                return;
            // Same as the popup but without Clear Records, so selected can never reach 2 here.
            case 5:
                // Settings
                this.items = new String[2];
                items[0] = "Sound";
                if (SoundControl.isSoundOn())
                    items[0] += " On";
                else
                    items[0] += " Off";

                items[1] = "Vibration";
                if (SoundControl.isVibrationOn())
                    items[1] += " On";
                else
                    items[1] += " Off";
                return;
            // Labels are matched by text in pauseKey().
            case 6:
                // Paused menu
                this.items = new String[] { "Resume Game", "Settings", "Back to Title" };
                return;
            // Gift store: switches to track 5 only if it is not already playing, then
            // redistributes the decoration pieces randomly on each entry.
            case 7: {
                if (SoundControl.currentTrack() != 5)
                    SoundControl.play(5, false);
                
                // Every slot is cleared first so the probing below starts from an empty board.
                for (int i = 0; i < pieceUsed.length; i++)
                    pieceUsed[i] = false;

                // 把玩到的圣诞礼物丟到空格里
                if (GiftStore.giftLevel >= GiftStore.freeModeLevel) {
                    // One piece per full giftsPerDecoration of a kind, capped at 15; for example,
                    // with giftsPerDecoration 10 and a count of 37, three pieces are placed.
                    int iterations = Math.min(15, GiftStore.giftCounts[0] / GiftStore.giftsPerDecoration);
                    int iterations2 = Math.min(15, GiftStore.giftCounts[1] / GiftStore.giftsPerDecoration);
                    int offset;
                    
                    for (; iterations > 0; iterations--) {
                        // Random start slot, then linear probing to the next free one; the two
                        // caps of 15 make at most 30 placements into 30 slots, so a free slot
                        // always exists.
                        offset = GiftStore.nextInt(pieceUsed.length);
                        
                        while (pieceUsed[offset])
                            offset = (offset + 1) % pieceUsed.length;
                        
                        pieceKinds[offset] = 0;
                        pieceUsed[offset] = true;
                    }
    
                    for (; iterations2 > 0; iterations2--) {
                        offset = GiftStore.nextInt(pieceUsed.length);
                        
                        while (pieceUsed[offset])
                            offset = (offset + 1) % pieceUsed.length;
                        
                        pieceKinds[offset] = 1;
                        pieceUsed[offset] = true;
                    }
                }
            } 
                // Runs for the gift-store menu whether or not pieces were placed, loading the
                // sprite set that matches the current giftLevel.
                Sprites.load(3 + GiftStore.giftLevel);
                return;
                
            // Help text is wrapped into lines at boxWidth - 15 pixels; selected later scrolls
            // through these lines.
            case 8:
                // Help
                this.items =
                    font.wrap(("Your objective is to find out Santa Claus' outfit by solving the puzzles properly.  " +
                         "Start the game at Dress Up Mode and move the piece of puzzle towards its right position to get the proper outfit done. " +
                         "To complete the stage, collect the required number of items shown at the top right corner." +
                         "\n\n" +
                         "To unlock Free Mode, complete Stage 5 of Dress Up Mode. At Free Mode, you can collect accessories to decorate the Christmas Tree." +
                         "\n\n" +
                         "The collected outfit at Dress Up Mode  and accessories at Free Mode upon stage completion will be stored at Gift Store.  " +
                         "Visit Gift Store to check the current status and the trophy of collected outfit and accessories. " +
                         "Santa will be dressed up with the currently collected outfit. " +
                         "If you can collect ten accessories of a kind, it will be decorated on the Christmas tree." +
                         "\n\n" +
                         "Good luck!" +
                         "\n\n\n" +
                         "There is a blank in each puzzle.\n\n" +
                         "2/Up: Move Upwards\n" +
                         "8/Down: Move Downwards\n" +
                         "4/Left : Move Left\n" +
                         "6/Right: Move Right\n\n" +
                         "Left Soft Key: Main Menu\n" +
                         "Right Soft Key: Paused").toCharArray(),
                        boxWidth - 15);
                return;
                
            // The text is built with a StringBuffer so the version line can be inserted between
            // fixed lines before wrapping at the same width as help.
            case 9:
                // About
                StringBuffer about = new StringBuffer();
                about.append("Acme Games\nSanta Dress Up Puzzle\n");

                // Appends an empty string when no usable version property exists, leaving just a
                // blank line.
                about.append(versionString() + "\n");
                about.append("\nProgram by Acme Games.\n" +
                              "(c) Acme Games 2006.\n" +
                              "All Rights Reserved.\n" +
                              "http://www.\n" +
                              "acmegames.example");
                this.items =
                    font.wrap(about.toString().toCharArray(),
                        boxWidth - 15);
                return;
                
            case 11:
                return;
                
            // Wrapped to boxWidth - 8 pixels, wider than the help page, to fit the confirm box
            // drawn by paintConfirm().
            case 12: 
                // Question
                this.items =
                    font.wrap(("This will erase the saved record.\n" + "Are you sure?").toCharArray(),
                        boxWidth - 8);
                break;
                
            // Restarts the counter so updateLoading() begins its progress at zero.
            case 13:
                selected = 0;
                tick = 0;
                return;

            default:
                break;
        }
    }

    /**
     * Loader preparation must come before buildItems() so the loader is set up before this menu's
     * content is built.
     */
    public final void enter() {
        onEnter();
        buildItems();
    }

    public final void exit() {
    }

    /**
     * Only asks the midlet's loader to prepare; content is built separately in buildItems().
     */
    public final void onEnter() {
        midlet.getLoader().prepare();
    }

    /**
     * Stops music when the screen is left.
     */
    public final void onLeave() {
        SoundControl.stop();
    }

    /**
     * Menus 0, 1, 5, 6 and 13 leave the music untouched; every other menu restarts track 0 when
     * shown.
     */
    public final void onShow() {
        switch (midlet.getMenu()) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 13:
                return;

            default:
                SoundControl.play(0, false);
                return;
        }
    }

    /**
     * Per-frame logic; some menus act on the key stored by keyPressed(), so a soft key keeps
     * firing each frame until resetKey() clears it.
     */
    public final void update() {
        // Cleared every frame so the help page is drawn again unless a scroll key arrived since
        // the last update.
        scrolled = false;

        switch (midlet.getMenu()) {
            // Splash leaves for the title once tick passes 20, so it stays for at least 21 frames.
            case 1:
                tick++;
                if (tick > 20) {
                    midlet.switchScreen((byte) 2);
                    return;
                }
                break;

            // Cycles tick through 0 to 9; paintTitle() shows its prompt sprite while tick is 6 or
            // less.
            case 2:
                tick++;
                tick %= 10;
                return;

            // While a key is held, repeatCount is incremented and cleared when it equals 2;
            // navigation itself happens in mainMenuKey().
            case 3:
                if (keyCode != -9999) {
                    repeatCount++;
                    if (repeatCount == 2) {
                        repeatCount = 0;
                        return;
                    }
                }
                break;
                
            case 4:
            case 5:
                return;
                
            // While a new gift is flagged, animation 1 plays; when it finishes, the level rises,
            // the store is saved and the flag is cleared, so this happens once per gift.
            case 7:
                if (PuzzleScreen.newGift) {
                    Sprites.animate(1, false);
                    if (Sprites.isFinished(1)) {
                        // giftLevel is capped at 8, the highest level paintGiftStore() checks.
                        if (GiftStore.giftLevel < 8)
                            GiftStore.giftLevel++;
                        GiftStore.saveGiftStore();
                        PuzzleScreen.newGift = false;
                    }
                }
                // The level animation advances each frame, then control falls through to the
                // soft-key handling shared with menu 11.
                Sprites.animate(3 + GiftStore.giftLevel, false);
                // fall through
            case 11:
                // Key handling shared by the gift store (7) and gift info (11); it tests the menu
                // again because both cases reach it.
                switch (keyCode) {
                    case -7:
                        if (midlet.getMenu() == 7) {
                            // After a solved puzzle, the right soft key does nothing until
                            // animation 1 has finished, then resumes play through screen 10;
                            // otherwise it returns to the main menu.
                            if (midlet.getState() == GiftStore.stateSolved) {
                                if (Sprites.isFinished(1)) {
                                    midlet.setState(GiftStore.stateResume);
                                    midlet.switchScreen((byte) 10);
                                }
                            } else
                                midlet.switchScreen((byte) 3);
                        } else {
                            midlet.switchScreen((byte) 7);
                        }
                        break;
                        
                    // Opens gift info only from the gift store, and only when not coming from a
                    // solved puzzle.
                    case -6:
                        if (midlet.getMenu() == 7 && midlet.getState() != GiftStore.stateSolved)
                            midlet.switchScreen((byte) 11);
                        break;

                    default:
                        break;
                }
                return;

            // Held-key repeat: keyPressed() sets repeatCount to 5, so while the key stays down,
            // every fifth frame replays keyPressed(), which resets the count and scrolls again.
            case 8: 
            case 9:  
                if (keyCode != -9999 && repeatCount > 0) {
                    repeatCount--;
                    if (repeatCount == 0) {
                        keyPressed(keyCode);
                        return;
                    }
                }
                break;   

            // Right soft key cancels back to settings; left soft key erases the saved store, sets
            // the idle state and goes to the main menu.
            case 12:
                switch (keyCode) {
                    case -7:
                        midlet.switchScreen((byte) 4);
                        break;
                        
                    case -6:
                        midlet.resetGiftStore();
                        midlet.setState(GiftStore.stateIdle);
                        midlet.switchScreen((byte) 3);
                        return;

                    default:
                        break;
                }
                break;
                
            // Loading advances one step per frame and switches screens when done.
            case 13:
                updateLoading();
                return;

            default:
                break;
        }
    }

    /**
     * Draws the current menu; menus 4 and 5, and 8 and 9, share painters.
     */
    public final void paint(Painter g) {
        switch (midlet.getMenu()) {
            case 0:
                paintSoundPrompt(g);
                return;
                
            case 1:
                paintSplash(g);
                return;
                
            case 2:
                paintTitle(g);
                return;
                
            case 3:
                paintMainMenu(g);
                return;

            case 4:
            case 5:
                paintSettings(g);
                return;

            case 6:
                paintPauseMenu(g);
                return;
                
            case 7:
                paintGiftStore(g);
                return;
                
            case 8:
                // The help page is not redrawn in a frame where a scroll key was pressed after the
                // last update cleared the flag; the about page is always drawn.
                if (!scrolled) {
                    paintTextPage(g);
                    return;
                }
                break;
                
            case 9: 
                paintAbout(g);
                return;
                
            case 11:
                paintGiftInfo(g);
                return;
                
            case 12:
                paintConfirm(g);
                break;
                
            case 13:
                paintLoading(g);
                return;

            default:
                break;
        }
    }

    /**
     * The expression 128 - w >> 1 parses as (128 - w) / 2 because minus binds tighter than shift,
     * which centres the sprite on the 128-pixel screen.
     */
    private static void paintSoundPrompt(Painter g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);

        // Draw image at center of screen
        g.drawSprite(127, 128 - g.spriteWidth(127) >> 1, 128 - g.spriteHeight(127) >> 1);
        drawSoftKeys(g, 6, 7);
    }

    private static void paintSplash(Painter g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);
        g.drawSprite(9, 
            128 - Sprites.widths[9] >> 1, // x
            128 - Sprites.heights[9] >> 1); // y
    }

    private void paintTitle(Painter g) {
        g.drawSprite(13, 0, 0);

        // With tick cycling 0 to 9, the prompt shows for 7 of every 10 frames, making it blink.
        if (tick <= 6)
            g.drawSprite(128, 128 - g.spriteWidth(128) >> 1, 96);
    }

    /**
     * Shows only the selected label between two arrows; the left arrow is hidden on the first item
     * and the right arrow on the last, marking the list ends.
     */
    private void paintMainMenu(Painter g) {
        // Print Menu
        // The item currently selected is centered on screen
        g.drawSprite(14, 0, 0);

        g.drawSprite(11, 128 - Sprites.widths[11] >> 1, 10);
        g.drawSprite(12, 64 - g.spriteWidth(12) / 2, 96 - g.spriteHeight(12) / 3);
        
        font.drawString(g, 64, 96, this.items[this.selected], 1);

        // Flipping on every paint moves both arrows inward and outward by 2 pixels on alternate
        // frames.
        bobPhase = 1 - bobPhase;
        if (selected != 0)
            g.drawSprite(3, 64 - g.spriteWidth(12) / 2 + 2 + 2 * bobPhase, 96);
        if (selected != items.length - 1)
            g.drawSprite(4,
                64 + g.spriteWidth(12) / 2 - 9 - 2 * bobPhase, 96);
        drawSoftKeys(g, 0, 4);
    }

    /**
     * Shared by both settings menus; the box is grown by the corner sprite size so the border sits
     * outside the text area.
     */
    private void paintSettings(Painter g) {
        g.drawSprite(14, 0, 0);
        drawBox(g, boxX - Sprites.widths[59],
          boxY - Sprites.heights[59], boxWidth + 2 * Sprites.widths[59], boxHeight + 2 * Sprites.heights[59]);
        
        int itemBuffer = 20;
        // Vertical centring: for example, 3 items with a font height of 10 give (70 - 30 - 16) >>
        // 1 = 12, so the first row starts at boxY + 12.
        int y = boxY + (boxHeight - items.length * font.height() -
                        (items.length - 1) * 8 >> 1);

        // Rows are drawn fh + 10 apart, and the asterisk is placed on the row at index selected
        // using the same step.
        for (int i = 0; i < items.length; i++)
            font.drawString(g, boxX + itemBuffer, y + i * (font.height() + 10),
                items[i]);
        // Draw indicator
        font.drawString(g, boxX + itemBuffer -
                          font.charWidth('*') - 3, y + selected * (font.height() + 10), "*");

        drawSoftKeys(g, 0, 1);
        g.drawSprite(1, boxX - Sprites.widths[59] - 10, boxY - Sprites.heights[59] - 8);
        g.drawSprite(124, 128 - g.spriteWidth(124) >> 1, 2);
    }

    /**
     * The box is shrunk and shifted down from the settings box to frame the short confirmation
     * text.
     */
    private void paintConfirm(Painter g) {
        g.drawSprite(14, 0, 0);
        drawBox(g, boxX - Sprites.widths[59] + 8, boxY - Sprites.heights[59] + 20 +
          10 - 5, boxWidth + 2 * Sprites.widths[59] - 15, boxHeight + 2 * Sprites.heights[59] - 30 - 5);

        drawTextLines(g, boxX + 10, boxY + 20 + 6, boxWidth, boxHeight);
        drawSoftKeys(g, 6, 7);

        g.drawSprite(124, 128 - g.spriteWidth(124) >> 1, 0);
    }

    /**
     * Same layout as settings, but the centring uses a gap of 10 and only the left soft key label
     * is drawn.
     */
    private void paintPauseMenu(Painter g) {
        g.drawSprite(14, 0, 0);
        drawBox(g, boxX - Sprites.widths[59],
          boxY - Sprites.heights[59], boxWidth + 2 * Sprites.widths[59], boxHeight + 2 * Sprites.heights[59]);

        int itemBuffer = 20;
        int y = boxY + (boxHeight - items.length * font.height() -
                        (items.length - 1) * 10 >> 1);

        for (int i = 0; i < items.length; i++)
            font.drawString(g, boxX + itemBuffer, y + i * (font.height() + 10),
                items[i]);
        // Draw indicator
        font.drawString(g, boxX + itemBuffer - font.charWidth('*') - 3,
            y + selected * (font.height() + 10), "*");

        drawSoftKeys(g, 0, -1);

        g.drawSprite(1, boxX - Sprites.widths[59] - 10, boxY - Sprites.heights[59] - 8);
        g.drawSprite(123, 128 - Sprites.widths[123] >> 1, 2);
    }

    /**
     * Draws the tree scene; the decorations shown depend on giftLevel and on how many full
     * giftsPerDecoration each gift count holds.
     */
    private void paintGiftStore(Painter g) {
        int selectx = 0;
        int selecty = 0;
        g.drawSprite(15, 0, 0);
        
        // Chooses where the new-gift animation is drawn: fixed points for levels 4 and 7, and a
        // third point for every other level.
        if (GiftStore.giftLevel == 4) {
            selectx = 32;
            selecty = 89;
        } else if (GiftStore.giftLevel == 7) {
            selectx = 60;
            selecty = 90;
        } else {
            selectx = 92;
            selecty = 98;
        }
        
        // Tree decorations, including the random pieces placed by buildItems(), appear only once
        // Free Mode is unlocked.
        if (GiftStore.giftLevel >= GiftStore.freeModeLevel) {
            // Dividing by giftsPerDecoration means the sprite appears only once at least
            // giftsPerDecoration of that kind are collected.
            if (GiftStore.giftCounts[5] / 
                GiftStore.giftsPerDecoration >= 1)
                g.drawSprite(52, 2, 20);
            if (GiftStore.giftCounts[6] / 
                GiftStore.giftsPerDecoration >= 1)
                g.drawSprite(53, 30, 26);
            
            g.drawSprite(34, 4, 30);
            
            if (GiftStore.giftCounts[2] /
                GiftStore.giftsPerDecoration >= 1)
                g.drawSprite(49, 2 + g.spriteWidth(49) -
                    g.spriteWidth(49) / 8 + 1,
                    30 -
                    g.spriteHeight(49) +
                    g.spriteHeight(49) / 8 +
                    1);
            
            // Only slots marked used by buildItems() are drawn.
            for (int i = 0; i < 30; i++) {
                if (pieceUsed[i]) {
                    int offset = 0;
                    
                    // This kind's sprite index is moved by BaseCanvas.nextInt(3) - 1 on every
                    // paint, so the sprite it shows can change from frame to frame.
                    if (pieceKinds[i] == 1)
                        offset = BaseCanvas.nextInt(3) - 1;
                    
                    // Slot positions are the offset tables shifted by 5 and 30; the kind picks the
                    // base sprite, and for kind 1 the random offset picks one of three
                    // neighbouring sprite indices.
                    g.drawSprite(pieceSprites[pieceKinds[i]] + offset, 4 + pieceXOffsets[i] + 1, 30 + pieceYOffsets[i]);
                }
            }
        }
        
        // These two decorations are drawn whether or not Free Mode is unlocked.
        if (GiftStore.giftCounts[3] / 
            GiftStore.giftsPerDecoration >= 1)
            g.drawSprite(50, 96, 25);
        if (GiftStore.giftCounts[4] / 
            GiftStore.giftsPerDecoration >= 1)
            g.drawSprite(51, 3, 90);
        // Levels 7 and 8 each add a fixed sprite, so level 8 shows both.
        if (GiftStore.giftLevel >= 7)
            g.drawSprite(54, 78, 74);
        if (GiftStore.giftLevel >= 8)
            g.drawSprite(55, 47, 59);

        // The level animation started in buildItems() is drawn at a fixed point; the clip is then
        // reset to the full screen for the overlays.
        Sprites.drawAnimation(g, 3 + GiftStore.giftLevel, 92,
                       118, 0);

        g.setClip(0, 0, 128, 128);

        // After a solved puzzle the left soft key label is hidden, matching update(), where only
        // the right soft key acts in that state.
        if (midlet.getState() == GiftStore.stateSolved) {
            drawSoftKeys(g, -1, 2);
        } else
            drawSoftKeys(g, 5, 2);

        g.drawSprite(122, 128 - g.spriteWidth(122) >> 1, 2);
        
        if (PuzzleScreen.newGift) 
            Sprites.drawAnimation(g, 1, selectx, selecty, 0);
    }

    /**
     * Shows, per gift kind, how many items count toward the next decoration, beside each kind's
     * icon.
     */
    private void paintGiftInfo(Painter g) {
        // Gift Info Menu
        // Collected counts are displayed here
        g.drawSprite(14, 0, 0);

        drawBox(g, 4, 16, 120, 102);

        final String xMark = "x";
        
        g.drawSprite(42, 17, 22);
        midlet.numberFont.drawString(g, 46, 32, xMark);
        // The remainder gives progress toward the next decoration; for example, a count of 23 with
        // giftsPerDecoration 10 shows 3.
        drawNumber(g, 52, 32, 0,
          GiftStore.giftCounts[4] % GiftStore.giftsPerDecoration + "");

        g.drawSprite(39, 73, 25);
        midlet.numberFont.drawString(g, 97, 32, xMark);
        drawNumber(g, 103, 32, 0,
          GiftStore.giftCounts[1] % GiftStore.giftsPerDecoration + "");

        g.drawSprite(40, 18, 45);
        midlet.numberFont.drawString(g, 46, 54, xMark);
        drawNumber(g, 52, 54, 0,
          GiftStore.giftCounts[2] % GiftStore.giftsPerDecoration + "");
        
        g.drawSprite(38, 75, 48);
        midlet.numberFont.drawString(g, 97, 54, xMark);
        drawNumber(g, 103, 54, 0,
          GiftStore.giftCounts[0] % GiftStore.giftsPerDecoration + "");

        g.drawSprite(44, 19, 68);
        midlet.numberFont.drawString(g, 46, 75, xMark);
        drawNumber(g, 52, 75, 0,
          GiftStore.giftCounts[6] % GiftStore.giftsPerDecoration + "");

        g.drawSprite(43, 72, 68);
        midlet.numberFont.drawString(g, 97, 75, xMark);
        drawNumber(g, 103, 75, 0,
          GiftStore.giftCounts[5] % GiftStore.giftsPerDecoration + "");

        g.drawSprite(41, 19, 90);
        midlet.numberFont.drawString(g, 46, 96, xMark);
        drawNumber(g, 52, 96, 0,
          GiftStore.giftCounts[3] % GiftStore.giftsPerDecoration + "");
        
        drawSoftKeys(g, -1, 2);
        g.drawSprite(121, 128 - g.spriteWidth(121) >> 1, 4);
    }

    /**
     * Draws the box, the visible wrapped lines from selected onward, and a title sprite chosen by
     * menu number.
     */
    private void paintTextPage(Painter g) {
        // Help / About text page
        g.drawSprite(14, 0, 0);
        drawBox(g, boxX - Sprites.widths[59],
          boxY - Sprites.heights[59], boxWidth + 2 * Sprites.widths[59], boxHeight + 2 * Sprites.heights[59]);
        drawTextLines(g, boxX,
          boxY + 7, boxWidth, boxHeight - 7);
        drawSoftKeys(g, -1, 2);
        g.drawSprite(1, boxX - Sprites.widths[59] - 7, boxY - Sprites.heights[59] - 6);
        
        // Help and about share this painter and differ only in the title sprite.
        if (midlet.getMenu() == 8) {
            g.drawSprite(126, 128 - g.spriteWidth(126) >> 1, 2);
            return;
        }
        if (midlet.getMenu() == 9)
            g.drawSprite(125, 128 - g.spriteWidth(125) >> 1, 2);
    }

    /**
     * About uses the same page layout as help.
     */
    private void paintAbout(Painter g) {
        paintTextPage(g);
    }

// Helper routines
    /**
     * Draw the visible lines of the items inside a text box.
     * x, y:   top left of the box
     * w, h:   size of the box
     */
    private void drawTextLines(Painter g, int x, int y, int w, int h) {
        // Lines start 4 pixels below the box top and 4 pixels in from the left, each fh + 2 apart,
        // matching the rowsVisible formula.
        int startpos = y + 4;
        int lineGap = 2;
        int seloffset = 4;

        // Draws at most rowsVisible lines starting at index selected, stopping early at the end of
        // items.
        for (int i = selected; i < selected + rowsVisible && i < items.length;
                i++)
            font.drawString(g, seloffset + x,
                startpos + (i - selected) * (font.height() + lineGap),
                items[i]);

        // Draw scroll arrows if there are more items than can be displayed
        if (items.length > rowsVisible) {
            if (selected != 0)
                g.drawSprite(2, x + w -
                                  Sprites.widths[2], y + 2);
            // The down arrow disappears at the last scroll position, items.length - rowsVisible,
            // which is also the limit textKey() enforces.
            if (selected != items.length - rowsVisible)
                g.drawSprite(5, x + w -
                                  Sprites.widths[5],
                    y + h - 2 -
                    Sprites.heights[5]);
        }
    }


    /**
     * The arguments are offsets into the label sprites starting at 111, for the left and right
     * key; -1 skips that side's background and label.
     */
    public static void drawSoftKeys(Painter painter, int i, int j) {
        if (i != -1) {
            // Left soft key background
            painter.drawSprite(
                5,
                0,
                128 - Sprites.heights[5] - 1
            );
            
            // Left soft key label
            painter.drawSprite(
                111 + i, 
                Sprites.widths[5] + 1,
                128 - Sprites.heights[111 + i]
            );
        }
        
        if (j != -1) {
            // Right soft key background
            painter.drawSprite(
                5,
                128 - Sprites.widths[5],
                128 - Sprites.heights[5] - 1
            );
            
            // Right soft key label
            painter.drawSprite(111 + j, 
            128 - Sprites.widths[5] - Sprites.widths[111 + j] - 1,
            128 - Sprites.heights[111 + j]);
        }    
    }

    /**
     * Clears the held key regardless of which key was released, which ends soft-key actions and
     * auto-repeat in update().
     */
    public final void resetKey(int key) {
        keyCode = -9999;
    }

    /**
     * Records the key and arms the repeat counter before dispatching, so update() can act on it on
     * later frames.
     */
    public final void keyPressed(int key) {
        keyCode = key;
        repeatCount = 5;

        switch (midlet.getMenu()) {
            case 0:
                soundPromptKey(key);
                return;
                
            case 1:
                return;

            case 2:
                midlet.switchScreen((byte) 3);
                return;
                
            case 3:
                mainMenuKey(key);
                return;
                
            case 4:
            case 5:
                settingsKey(key);
                return;
                
            case 6:
                pauseKey(key);
                return;
                
            case 7:
            case 11:
                return;
                
            case 8:
            case 9:
                textKey(key);
                break;

            default:
                break;
        }
    }

    /**
     * Right soft key starts with sound off, left with sound on; both then continue to the splash.
     */
    private void soundPromptKey(int key) {
        switch (key) {
            case -7:
                SoundControl.setSound(false);
                midlet.switchScreen((byte) 1);
                break;

            case -6:
                SoundControl.setSound(true);
                midlet.switchScreen((byte) 1);
                return;

            default:
                break;
        }
    }

    /**
     * Right soft key exits the app; confirm keys act on the selected label; left and right step
     * through the list without wrapping.
     */
    private void mainMenuKey(int key) {
        switch (key) {
            case -7:
                // Right Soft Key
                SoundControl.stop();
                midlet.exitApp();
                return;
            case -6:
            case -5: // Fire
            case 53:
                // Matching the label text rather than the index keeps actions correct when Resume
                // Game or Free Mode is missing from the list.
                String item = items[selected];

                if (item.equals("Resume Game")) {
                    midlet.setState(GiftStore.stateResume);
                    midlet.switchScreen((byte) 10);
                } else if (item.equals("Dress Up Mode")) {
                    SoundControl.stop();
                    midlet.setState(GiftStore.stateDressUp);
                    midlet.switchScreen((byte) 10);
                } else if (item.equals("Free Mode")) {
                    SoundControl.stop();
                    midlet.setState(GiftStore.stateFreeMode);
                    midlet.switchScreen((byte) 10);
                } else if (item.equals("Gift Store")) {
                    midlet.switchScreen((byte) 7);
                } else if (item.equals("Settings")) {
                    midlet.switchScreen((byte) 4);
                } else if (item.equals("Instructions")) {
                    midlet.switchScreen((byte) 8);
                } else if (item.equals("About")) {
                    midlet.switchScreen((byte) 9);
                }
                break;
                
            // Key code 54 is the ASCII digit 6 and 52 is 4, so the number keys mirror the
            // direction keys.
            case -4:
            case 54:
                if (selected < items.length - 1)
                    selected++;
                break;
            case -3:
            case 52:
                if (selected > 0)
                    selected--;
                break;

            default:
                break;
        }
    }

    /**
     * Confirm keys only rewrite the label text; the right soft key compares the labels with the
     * current settings, applies any difference, and then leaves.
     */
    private void settingsKey(int key) {
        switch (key) {
            case -7:
                boolean soundOn = SoundControl.isSoundOn();

                // A setting changes only when the label disagrees with it, so toggling twice
                // before leaving changes nothing.
                if (!soundOn && items[0].endsWith(" On"))
                    SoundControl.setSound(true);
                else if (soundOn && items[0].endsWith(" Off"))
                    SoundControl.setSound(false);

                boolean vibrateOn = SoundControl.isVibrationOn();

                if (!vibrateOn && items[1].endsWith(" On"))
                    SoundControl.setVibration(true);
                else if (vibrateOn && items[1].endsWith(" Off"))
                    SoundControl.setVibration(false);

                // The settings popup returns to the main menu and the in-game settings return to
                // the pause menu.
                switch (midlet.getMenu()) {
                    case 4:
                        midlet.switchScreen((byte) 3);

                        return;
                    case 5:
                        midlet.switchScreen((byte) 6);

                        break;

                    default:
                        break;
                }
                return;
            case -6:
            case -5:
            case 53:

                // Row 0 flips the sound label; row 1 flips vibration and vibrates once when
                // turning it on; row 2 opens the erase confirmation.
                if (selected == 0) {
                    if (items[0].endsWith(" Off"))
                        items[0] = "Sound On";
                    else
                        items[0] = "Sound Off";
                } else if (selected == 1) {
                    if (items[1].endsWith(" Off")) {
                        items[1] = "Vibration On";
                        SoundControl.vibrate();
                    } else
                        items[1] = "Vibration Off";
                } else if (selected == 2)
                    midlet.switchScreen((byte) 12);
                break;
            case -2:
            case 56:
                if (selected < items.length - 1)
                    selected++;
                break;
            case -1:
            case 50:
                if (selected > 0)
                    selected--;
                break;

            default:
                break;
        }
    }

    /**
     * Up and down move the selection within bounds; 56 and 50 are the ASCII digits 8 and 2.
     */
    private void pauseKey(int key) {
        switch (key) {
            case -6:
            case -5: // Fire
            case 53:
                String item = items[selected];

                if (item.equals("Resume Game")) {
                    midlet.setState(GiftStore.stateResume);
                    midlet.switchScreen((byte) 10);
                } else if (item.equals("Settings")) {
                    midlet.switchScreen((byte) 5);
                } else if (item.equals("Back to Title")) {
                    // Marks the game as paused so the main menu built next offers Resume Game.
                    midlet.setState(GiftStore.statePaused);
                    midlet.switchScreen((byte) 3);
                }
                break;
            case -2:
            case 56:
                if (selected < items.length - 1)
                    selected++;
                break;
            case -1:
            case 50:
                    if (selected > 0)
                        selected--;
                break;

            default:
                break;
        }
    }

    /**
     * Set by scroll keys and cleared at the start of each update(); paint() reads it for the help
     * page.
     */
    public static boolean scrolled = false;
    
    /**
     * selected is clamped between 0 and items.length - rowsVisible, so the last screen of text
     * stays full.
     */
    private void textKey(int key) {
        switch (key) {
            case -7:
                midlet.switchScreen((byte) 3);
                return;

            case -2: // down
            case 56:
                scrolled = true;
                // When all lines fit, the limit is zero or negative, so the down key never
                // scrolls.
                if (selected < items.length - rowsVisible)
                    selected++;
                break;

            case -1:
            case 50:
                scrolled = true;
            
                if (selected > 0)
                    selected--;
                break;                

            default:
                break;
        }
    }

    /**
     * Accepts the version property only if it is non-blank and its second character is a dot; for
     * example, 1.0.2 becomes V.1.0.2, while 10.1 yields an empty string.
     */
    private String versionString() {
        String version = midlet.getProperty("MIDlet-Version");

        if (version != null && !version.trim().equals("") && version.length() >= 2 &&
                version.charAt(1) == '.')
            return "V." + version;
        else
            return "";
    }

    /**
     * The corner sprite size sets the border thickness; the interior is filled first, then corners
     * and edges are drawn over it.
     */
    public static void drawBox(Painter g, int x, int y, int w, int h) {
        // Draw the bigbox
        final int ax = x + Sprites.widths[59];
        final int ay = y + Sprites.heights[59];
        final int bx = w - 2 * Sprites.widths[59];
        final int by = h - 2 * Sprites.heights[59];
        
        // The clip is reset first so earlier clipping cannot cut off part of the box.
        g.resetClip();
        g.setColor(0xff960101);
        g.fillRect(ax, ay, bx, by);
        g.drawSprite(59, x, y);
        g.drawSprite(56, x, ay + by);
        g.drawSprite(58, ax + bx, y);
        g.drawSprite(57, ax + bx, ay + by);

        // Edges are tiled from the start, and one final tile is drawn flush against the far end so
        // the last partial gap is covered by overlap.
        if (bx > 0) {
          for (int i = ax; i < ax + bx - Sprites.widths[63]; i += Sprites.widths[63])
                g.drawSprite(63, i, y);
          g.drawSprite(63, ax + bx - Sprites.widths[63], y);
          for (int i = ax; i < ax + bx - Sprites.widths[61]; i += Sprites.widths[63])
                g.drawSprite(61, i, ay + by);
          g.drawSprite(61, ax + bx - Sprites.widths[61], ay + by);
          for (int i = ay; i < ay + by - Sprites.heights[60]; i += Sprites.heights[60])
                g.drawSprite(60, x, i);
          g.drawSprite(60, x, ay + by - Sprites.heights[60]);
          for (int i = ay; i < ay + by - Sprites.heights[62]; i += Sprites.heights[62])
                g.drawSprite(62, ax + bx, i);
          g.drawSprite(62, ax + bx, ay + by - Sprites.heights[62]);
        }
    }

    /**
     * Shows a progress bar, a Loading label with animated dots, and a percentage that moves with
     * the bar's end.
     */
    private void paintLoading(Painter g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        
        final int barWidth = 100;
        // Maps tick from 0 to 135 onto 0 to 100 pixels, which is also the shown percentage; for
        // example, tick 67 gives 49.
        final int s = tick * barWidth / 135;

        for (int i = 0; i < s; i++) {
            // Each column is grey with equal channels rising from 51 toward 255 across the bar: i
            // = 0 gives 51, and i = 99 gives 252.
            g.setColor((51 + 204 * i / barWidth) << 16 |
                (51 + 204 * i / barWidth) << 8 | (51 + 204 * i / barWidth));
            
            g.drawRect(14 + i, 56, 1, 15);
        }

        // Draw outline
        g.setColor(0xffffff);
        g.drawRect(14, 56, barWidth, 15);
        
        // Draw loading text
        font.drawString(g, 14 + (barWidth - font.stringWidth("Loading ....")) / 2, 59, "Loading");
        // Up to 4 dot positions: i / 4 selects the position and s % 16 limits how many appear; for
        // example, s = 9 draws i = 0 to 9, covering 3 positions.
        for (int i = 0; i <= (s) % 16; i++)
            font.drawString(g, 14 + (barWidth - font.stringWidth("Loading ....")) / 2 +
                              font.stringWidth("Loading ") +
                              i / 4 *
                              font.stringWidth("."), 59, ".");

        // Draw percent display
        final String percent = s + "%";
        
        // The percentage text follows the bar's growing end, just above the bar.
        font.drawString(g, 14 + s, 56 - font.height() - 3, percent);
    }

// Advance the loading progress
    private void updateLoading() {

        // Ticks 6 to 134 call loadStep with 0 to 128 in order, one step per frame, after a short
        // delay at the start.
        if (tick >= 6 && tick < 135) {
            midlet.getLoader().loadStep(tick -
                                      6);
        }

        tick++;

        // Once tick reaches 135, the sound prompt screen follows.
        if (tick >= 135) {
            midlet.switchScreen((byte) 0);
        }
    }
    
    /**
     * Draws a digit string one character at a time, advancing 7 + spacing pixels per digit.
     */
    private void drawNumber(Painter g, int x, int y, int spacing, String s) {
        g.resetClip();
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Subtracting '0' turns each digit character into its numeric value, which is then
            // drawn as its own one-digit string.
            midlet.numberFont.drawString(g, x, y, Integer.toString(charArray[i] - '0'));
            x += 7 + spacing;
        }
    }
}
