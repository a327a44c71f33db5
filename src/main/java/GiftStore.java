/*
 * Runs a MIDlet canvas that owns three bitmap fonts, a table of fourteen screens and a state byte,
 * and keeps the gift level and seven gift counts in a saved record named "Gift Store". The
 * constructor sets up sprites, loads or creates that record, then shows the first screen through
 * switchScreen. switchScreen exits the current screen, keeps or drops it according to the state
 * set by setState, builds the target screen unless resuming, and enters it. The saved layout is
 * one byte for giftLevel followed by one int per giftCounts entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

public final class GiftStore extends BaseCanvas{
	/**
	 * Holds one of the state constants below; switchScreen reads it to decide whether screens are
	 * kept or rebuilt.
	 */
	private byte state = 0;
	

	/**
	 * Each width matches the character at the same index of alphabetChars; both arrays hold 93
	 * entries.
	 */
	public static final byte[] alphabetWidths = {6, 6, 6, 6, 6, 6, 6, 6, 4, 5, 6, 6, 6, 6, 6, 6, 
																						 	 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 4, 
																						 	 5, 5, 2, 3, 5, 2, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
																						 	 6, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 5, 
																						 	 6, 6, 6, 6, 3, 3, 3, 6, 6, 3, 6, 2, 6, 3, 2, 4, 
																						 	 6, 4, 3, 6, 3, 4, 6, 4, 2, 4, 5, 6, 2};
																						 
	public static final char[] alphabetChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"#$%&'()*+,-./;:<=>[\\]^-{|}~? ".toCharArray();
	
	public BitmapFont alphabetFont = new BitmapFont(6, alphabetWidths, 8, alphabetChars);
	
	/**
	 * Fourteen widths for the fourteen characters of stageChars, index for index.
	 */
	public static final byte[] stageWidths = {6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 2};
	public static final char[] stageChars = "Stage12345678 ".toCharArray();																	 	
	public BitmapFont stageFont = new BitmapFont(7, stageWidths, 8, stageChars);
	
	/**
	 * Twelve widths for the twelve characters of numberChars, index for index.
	 */
	public static final byte[] numberWidths = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
	public static final char[] numberChars = "0123456789x/".toCharArray();
	/* 0 - 9 x / */	
	public BitmapFont numberFont = new BitmapFont(8, numberWidths, 7, numberChars);
	
	public GiftStore(MIDlet parent, byte current, short displayW, short displayH) {
		super(parent, displayW, displayH);		
		Sprites.init();
		initGiftStore();
		// The table must exist before switchScreen runs, since it is indexed by screen number 0 to
		// 13.
		screens = new Screen[14];
		
		switchScreen(current);	
	}
	
	public synchronized final void switchScreen(byte scr) {
		if (screens[current] != null)
			screens[current].exit();
		
		// Screens left in the paused and solved states are kept, so returning to them reuses the same
		// object; any other state discards the screen being left.
		if (state != statePaused && state != stateSolved)
			screens[current] = null;
		
		current = scr;
		// In the resume state no screen is built, so screens[scr] must already exist or enter()
		// below fails.
		if (state != stateResume) {
			
			// Screen 10 gets a PuzzleScreen; every other number from 0 to 13 gets a MenuScreen.
			switch (scr) {
							
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 11:
				case 12:
				case 13:
	
					screens[scr] = new MenuScreen(this);
					break;
						 
				case 8:
					screens[scr] = new  MenuScreen(this);
					break;	 
						 
				case 10:
					screens[scr] = new PuzzleScreen(this);
					break;					 
				default:
					break;
			}
		}
		screens[scr].enter();	
	}
	
	public final void setState(byte newState) {
		state = newState;
	}
	
	public final int getState() {
		return state;
	}
		
	private void initGiftStore()
	{
		syncGiftStore();	
	}	
		
	private static void syncGiftStore()
	{
		// On first run the record is missing, so the else branch writes the current defaults,
		// giving 1 + 7 × 4 = 29 bytes.
		if(SaveData.exists("Gift Store"))
      {   
          byte val[] = SaveData.read("Gift Store", 1);
          ByteArrayInputStream bais = new ByteArrayInputStream(val);
          DataInputStream dis = new DataInputStream(bais);

          // Reads must follow the write order; if reading fails partway, fields already read keep
          // their new values and the rest keep their old ones.
          try{               
              // read back data we saved
              giftLevel = dis.readByte();          
              for(int i=0;i<giftCounts.length;++i){
              	giftCounts[i] = dis.readInt();
              }
              
              dis.close();
          }catch(Exception e){
              return;
          }       
      }else{   
          SaveData.delete("Gift Store");
          
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(baos);
          try{
              dos.writeByte(giftLevel);
              for(int i=0;i<giftCounts.length;++i){
              	dos.writeInt(giftCounts[i]);
              }
				      dos.flush();
				      dos.close();
          } catch(Exception e) {
          }
          SaveData.write("Gift Store", baos.toByteArray());
      }         
	}
	
	/**
	 * Writes in the same order syncGiftStore reads, so giftCounts must keep its seven-entry length
	 * for saved data to stay readable.
	 */
	public static void saveGiftStore()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try{       
        dos.writeByte(giftLevel);
        for(int i=0;i<giftCounts.length;++i){
        	dos.writeInt(giftCounts[i]);
        }

	      dos.flush();
	      dos.close();
    }catch(Exception e){}
    
    SaveData.write("Gift Store", 1, baos.toByteArray());
	}
	
	public final void resetGiftStore()
	{
		// Zeroes every value in memory first, then writes them so the reset survives a restart.
		giftLevel = 0;
		for(int i=0;i<giftCounts.length;++i){
    	giftCounts[i] = 0;
    }
		saveGiftStore();
	}	
	
	/**
	 * The gift level at which Free Mode opens: Stage 5 of Dress Up Mode is complete.
	 */
	public static byte freeModeLevel = 5;
	public static byte giftLevel = 0;
	/**
	 * The accessories of one kind that make one decoration in the gift store.
	 */
	public static int giftsPerDecoration = 10;
	
	/**
	 * State values used with setState; only paused, solved and resume change how switchScreen
	 * behaves.
	 */
	public static byte stateIdle = 0;
	public static byte statePaused = 1;	
	public static byte stateResume = 2;	
	public static byte stateDressUp = 3;	
	public static byte stateFreeMode = 4;
	public static byte stateSolved = 5;
	 	
	/**
	 * Seven counters; the array length sets how many ints are saved and read back.
	 */
	public static int[] giftCounts = {0,0,0,0,0,0,0};

}
