/*
 * Runs a two-player tennis match on a 130 by 130 pixel MIDP canvas, with one side steered by
 * number keys and the other by simple computer logic. The thread started in the constructor loads
 * images and MIDI sounds, then alternates between the menu loop in HandleMenu and the per-frame
 * game loop in run until exitFlag is set. Each game frame reads the key flags that keyPressed and
 * keyReleased set from the UI thread, moves the computer player, animates both players, moves the
 * ball, referees the point in checkPoint, updates the score banner, then repaints and paces itself
 * in Sync. Positions live in world units (xs, ys, zs) and are projected to buffer pixels by
 * trasf3d into the shared myarr array, which callers read straight after each call. human[0] is
 * the key-driven player on the negative-z half and human[1] the computer on the positive-z half;
 * servitore, servFlag and punto carry the serve and point state between these methods.
 */
package tennis;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.iMidlet;

public class Canv extends Canvas implements Runnable {

	/**
	 * While true, UpdateIMC issues one repaint even in a frame whose drawing is skipped, then
	 * clears it.
	 */
	boolean FirstPaint=false;
	/**
	 * Set in run when the registration lock stays locked; games() and view then end play after two
	 * games.
	 */
	boolean demo=false;
	boolean demoend=false;
	/**
	 * Frames the demo notice has been shown; at 50 the game sets exitFlag.
	 */
	int democ=0;
	int loadCounter=0;
	/**
	 * Horizontal shift for banner graphics; HandleMenu sets it so the fire image (Bob 66) is
	 * centred, e.g. a 60-pixel-wide image gives (130-60)>>1 = 35.
	 */
	int xx=0;
	int zz=0;
	/**
	 * Menu cursor row, 0 to 5 (play, court, difficulty, sound, keys, exit); CheckKey wraps it at
	 * both ends.
	 */
	int inc=0;
	/**
	 * Menu row spacing in pixels, set to 13 in InitScreen; the cursor ball is drawn at y = 10 +
	 * Yvar*inc.
	 */
	int Yvar=0;
	/**
	 * Blink counter cycling 0 to 10; icons drawn only when it exceeds 5 blink on and off.
	 */
	int Lamp=0;
	boolean matchwon=false;
	boolean setwon=false;
	/**
	 * Consecutive frames the ball has lain at height 0 with no point pending; problem() re-serves
	 * once it passes 10.
	 */
	int probCount=0;
	/**
	 * Highest serve power reached this serve; power() draws that many bars and run resets it to 0
	 * when no serve is in progress.
	 */
	int maxCount=0;

	/**
	 * True from servizio until the serve key fires; CheckKey uses it to start the serve motion
	 * once, and HandleHuman confines player 0 to one half of the baseline while it holds.
	 */
	boolean servendo=true;
	/**
	 * Frames the computer has waited to serve; ServizioBiondo serves for it at 60.
	 */
	int waitServe=0;
	int nPubb=0;
	
	// SYNC
    long StartTime;
    /**
     * Time budget in milliseconds carried between Sync calls: positive means the frame finished
     * early and the rest is waited out, negative means frames are running late.
     */
    int CompTime;
    int AuxTime;
    int CurrTimeFrame;
    int TimeFrame=4;
	/**
	 * Once true, loadBob stops painting the loading screen after each image.
	 */
	boolean init=false;
	
	//scoreboard
	public boolean 
	tieBreak=false;
	/**
	 * limit adds frames to the 40-frame banner after a point (games() sets it to 10 in both
	 * branches); winner is the index of the player who took the last game, read by view to pick
	 * the icon.
	 */
	public int 
	lungh=0,
	limit=0,
	winner=0;

	
	//scenario
	public int
	campoIcon=0,
	level=0;
	/**
	 * Set by games() when a point completes a game; Pannello shows the game banner and clears it
	 * when the banner ends.
	 */
	boolean gamewon=false;
	/**
	 * fireX is the x of the sliding fire image in view, reset to MaxX before each banner.
	 */
	int
	nCounter=0,
	fireX,giocoY;
	
	/**
	 * Graphics of the offscreen image; every draw goes here and paint copies the finished frame to
	 * the screen.
	 */
	public Graphics h;
	private final MIDlet1 midlet1;

	/**
	 * Computer's chosen return, set by StateMachine to one of eight literals that React compares
	 * with ==; the identity test holds because equal string literals are interned.
	 */
	public String
	stato;
	
	/**
	 * Random aim drawn once per computer shot in diagonale; CheckHit resets it to 0 whenever
	 * human[0] is striking so the next computer shot draws a fresh one.
	 */
	int
	r;
	/**
	 * True when CalcBall clamped the ball to the outer walls this frame.
	 */
	public boolean
	contact=false;
	/**
	 * servitore is the index of the serving player; dxsn picks the serving half (0 or 1, also
	 * turned into a sign by 2*dxsn-1 and 1-2*dxsn); nHumPass holds the index of the player who won
	 * the last point.
	 */
	public int
	servitore=0,
	dxsn,
	nHumPass;
	/**
	 * True from a finished point until Pannello's banner ends and servizio sets up the next serve;
	 * while set, CheckKey ignores game keys and checkPoint awards nothing.
	 */
	boolean
	punto=false;

	public long
	startTime;
	/**
	 * drawing is cleared by Sync when the loop runs late, and every draw helper then skips its
	 * work for that frame.
	 */
	public boolean
	exitFlag=false,
	drawing;

	//mirino palla
	public int
	mirinoX,
	mirinoZ;
	/**
	 * True while a serve is in play: set by servizio and the serve key, cleared by checkPoint once
	 * the serve is struck back or bounces, and by punto.
	 */
	boolean
	servFlag=false;
	int
	localIncr;
	/**
	 * Sideways aim built up during a stroke; CheckHit turns it into ball.Vx.
	 */
	public int
	driCounter=0;
	
	public Random 
	random = new Random();

	//sounds
	static final int MaxNBuffer=100;
	public byte[] WavHeader;
	public int HeadCounter=0;
	public long[] DBufferPriority=new long[MaxNBuffer];
	public long[] DBufferFlag=new long[MaxNBuffer];
	public int[] DBufferState=new int[MaxNBuffer];
	public long[] DBufferSize=new long[MaxNBuffer];
	public boolean SoundOnFlag=true;
	public long CurrSound=0;
	public int CurrBuffer=0;
	public int CurrLoop=1;
	static Class C_Class=null;
	static final int MaxNBufferMMAPI=10;
	/**
	 * Per-slot MMAPI objects indexed by the slot number given to LoadSoundMMAPI; only ten slots
	 * exist, and this code loads slots 3 and 4.
	 */
	VolumeControl[] VolCon=new VolumeControl[MaxNBufferMMAPI];
	Player[] DBufferMMAPI=new Player[MaxNBufferMMAPI];
	InputStream[] DBufferStreamMMAPI=new InputStream[MaxNBufferMMAPI];
	/**
	 * Slot of the sound currently playing; 0 means none, so slot 0 can never become current.
	 */
	int CurrBufferMMAPI=0;
	/**
	 * Priority per slot; PlaySoundMMAPI will not interrupt a playing sound whose priority is
	 * higher than the new one's.
	 */
	int[] DBufferPriorityMMAPI=new int[MaxNBuffer];
	InputStream[] DBufferStream=new InputStream[MaxNBuffer];
	int SoundOn=50;
   
   	 /**
   	  * Fixed 130 by 130 back buffer created in InitScreen.
   	  */
   	 public Image offscreen;
     /**
      * Runs run(); the constructor starts it.
      */
     public Thread
     AniThread = new Thread(this);
     /**
      * e counts frames of the post-point banner; MaxX and MaxY are the logical screen size; XScr
      * and YScr are the scroll offsets added to every sprite.
      */
     public int
     e=0, 
     i=0,
     CompX=1,
     MaxX,MaxY,MyX,MyY,
     XScr=0,YScr=0;
     
     /**
      * Pressed flags indexed by the absolute key code; the game reads '0'..'9' at their character
      * codes 48..57 and '#' at 35, plus codes 26 and 59 to 62.
      */
     public boolean[]
     KeyState = new boolean[80];
     
     /**
      * Sprite slots: 0 court, 3 net, 4 to 6 menu court icons, 10 loading backdrop, 11 to 30 player
      * 0 frames and the same indices plus 20 for player 1, 60 and 61 player icons, 62 to 66 ball,
      * shadow, target and fire images, 68 menu backdrop.
      */
     public Image[]
     Bob = new Image[70];
     
     public Human[] 
     human=new Human[2];

     /**
      * ombra is the ball's shadow with the same x and z at height 0; checkPoint treats ball.ys ==
      * ombra.ys as the ball touching the ground.
      */
     public Ball
     ball,
     ombra;

     /**
      * Where paint places the offscreen image; both stay 0.
      */
     int
     Ax=0,Ay=0;
     /**
      * Makes paint clear the whole real screen once, since it may be larger than the 130-pixel
      * buffer.
      */
     boolean
     first=true;
     public int
     incr=0;
     /**
      * True while the menu runs; run and HandleMenu switch loops on it.
      */
     boolean FlagMenu=true;
     Runtime rt;

     /**
      * Screen endpoints of the nine court lines computed by lines() and drawn by drawlines().
      */
     public int[]
     ax=new int[9],
     ay=new int[9],
     bx=new int[9],
     by=new int[9];
     
     /**
      * Sets a fixed 130 by 130 logical screen whatever the device size and creates the back buffer
      * and its Graphics; it must run before any drawing because every helper uses h.
      */
     public void InitScreen () {
    	 rt=Runtime.getRuntime();
    	 setFullScreenMode(true);
         MaxX=130;
         MaxY=130;
         loadCounter=100;
         fireX=MaxX;
         giocoY=MaxY;
         Yvar=13;
         offscreen = Image.createImage(MaxX, MaxY);
         h = offscreen.getGraphics(); 
     	 h.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,Font.SIZE_SMALL));
   	 	 h.setColor(250,70,90);
     }
     
     /**
      * Loads the menu images into their slots, then drops the loading backdrop and sets init so
      * later loadBob calls paint nothing.
      */
     public void CaricaBobMenu()
     {
	       	loadBob(4,"/campi/campo1b.png");
	       	loadBob(5,"/campi/campo2b.png");
	       	loadBob(6,"/campi/campo3b.png");
	       	loadBob(60,"/effect/moro+.png");
	       	loadBob(61,"/effect/biond+.png");
	       	loadBob(62,"/effect/palla.png");
	       	loadBob(66,"/effect/pallafuoco.png");
	       	loadBob(68,"/effect/Menu_01.png");
	   		Bob[10]=null;
	   		init=true;
     }
     
     /**
      * Releases the menu images before the larger game set is loaded; CaricaBobMenu loads them
      * again on return to the menu.
      */
     public void deallMenu()
     {
    	 Bob[4]=null;
    	 Bob[5]=null;
    	 Bob[6]=null;
    	 Bob[10]=null;
    	 Bob[68]=null;
    	 System.gc();
    	 rt.gc();
     }
     
     /**
      * Frees the menu images and loads every game sprite, calling the collector between groups to
      * keep peak heap low, then builds both players and the ball in world units and sets up the
      * first serve. Load errors only print; a missing image leaves its slot null.
      */
     public void CaricaBobGioco()
     {
		    mex("loading...");
		    try
		    {
		    	deallMenu();
    	 	    loadBob(0,"/campi/campo1.png");
    	 	    System.gc();
    	 	    rt.gc();
	       		loadBob(3,"/campi/rete.png");
	       		loadBob(11,"/attesa/attesa1.png");
	       		loadBob(12,"/attesa/attesa2.png");
	       		loadBob(13,"/attesa/attesa3.png");
	       		loadBob(14,"/attesa/attesa4.png");
	       		loadBob(15,"/attesa/attesa5.png");
	       		System.gc();
	       		loadBob(16,"/cammina/cammina1.png");
	       		loadBob(17,"/cammina/cammina2.png");
	       		loadBob(20,"/servizio/servizio1.png");
	       		loadBob(21,"/servizio/servizio2.png");
	       		loadBob(22,"/servizio/servizio3.png");
	       		loadBob(23,"/servizio/servizio4.png");
	       		loadBob(24,"/dritto/dritto1.png");
	       		loadBob(25,"/dritto/dritto2.png");
	       		loadBob(26,"/dritto/dritto3.png");
	       		loadBob(27,"/dritto/dritto4.png");
	       		loadBob(28,"/rovescio/rovescio1.png");
	       		loadBob(29,"/rovescio/rovescio2.png");
	       		loadBob(30,"/rovescio/rovescio3.png");
	       		loadBob(31,"/attesa2/attesa1.png");
	       		loadBob(32,"/attesa2/attesa2.png");
	       		loadBob(33,"/attesa2/attesa3.png");
	       		loadBob(34,"/attesa2/attesa4.png");
	       		loadBob(35,"/attesa2/attesa5.png");
	       		rt.gc();
	       		loadBob(36,"/cammina2/cammina1.png");
	       		loadBob(37,"/cammina2/cammina2.png");
	       		loadBob(40,"/servizio2/servizio1.png");
	       		loadBob(41,"/servizio2/servizio2.png");
	       		loadBob(42,"/servizio2/servizio3.png");
	       		loadBob(43,"/servizio2/servizio4.png");
	       		rt.gc();
	       		loadBob(44,"/dritto2/dritto1.png");
	       		loadBob(45,"/dritto2/dritto2.png");
	       		loadBob(46,"/dritto2/dritto3.png");
	       		loadBob(47,"/dritto2/dritto4.png");
	       		rt.gc();
	       		loadBob(48,"/rovescio2/rovescio1.png");
	       		loadBob(49,"/rovescio2/rovescio2.png");
	       		loadBob(50,"/rovescio2/rovescio3.png");
	        	loadBob(63,"/effect/palla.png");
	       		loadBob(64,"/effect/ombra.png");
	       		loadBob(65,"/effect/mirino.png");
		    }
		 	catch(Exception e) {System.out.println(e.toString());}
	       	try
	       	{    	
	         	human[0]=new Human();
			    human[0].comporta=1;
				human[0].xs=-2000;
				human[0].zs=-12000;
	         	// trasf3d overwrites the shared myarr, so each result is copied out right away,
	         	// before the next projection.
	         	trasf3d(human[0].xs,0,human[0].zs);
				human[0].x=myarr[0];
	         	human[0].z=myarr[1];
	         	human[0].CurrFrame=11;
	         	human[0].CurrTimeFrame=4;
	         	human[0].TimeFrame=4;
	         	human[0].counter=0;
	         	human[0].umano=true;
	         	human[0].hit=false;
	         	human[0].lastHit=false;
	         	human[0].serve=true;
	         	human[0].nserv=0;
	         	human[0].games=0;
	         	human[0].sets=0;
	         	// The ball uses sprite 63 and its shadow 64; the starting velocities set here are
	         	// replaced by servizio below.
	         	ball=new Ball(63);
	         	ball.hit=false;
                ball.xs=0;
                ball.zs=11000;

                trasf3d(ball.xs,0,ball.zs);
                ball.x=myarr[0];
             	ball.z=myarr[1];
                ball.Vx=0;
                ball.Vz=800;
                ball.Vy=4000;
                ball.ys=1500;
                ombra=new Ball(64);
                ombra.xs=ball.xs;
                ombra.zs=ball.zs;
                trasf3d(ombra.xs,0,ombra.zs);
                ombra.x=myarr[0];
             	ombra.z=myarr[1];
                
                human[1]=new Human();
			    human[1].comporta=1;
				human[1].xs=2000;
				human[1].zs=12500;
	         	trasf3d(human[1].xs,0,human[1].zs);
				human[1].x=myarr[0];
	         	human[1].z=myarr[1];
	         	human[1].CurrFrame=31;
	         	human[1].CurrTimeFrame=4;
	         	human[1].TimeFrame=4;
	         	human[1].counter=0;
	         	human[1].umano=false;
	         	human[1].hit=false;
	         	human[1].lastHit=false;
	         	human[1].serve=false;
	         	human[1].nserv=0;
	         	human[1].games=0;
	         	human[1].sets=0;

                 // Player 0 serves first; at 0-0 servizio sets dxsn from the score parity to 1,
                 // placing player 0 at x 3300.
                 servitore=0;
                 dxsn=0;
                 servizio(servitore);
	         init=true;
	      	}
	      	catch(NullPointerException n){}
      }
      
      /**
       * Resets match state and drops the game sprites before returning to the menu; CaricaBobMenu
       * reloads the menu images after this.
       */
      public void deallGioco()
      {
    	tieBreak=false;	
    	campoIcon=0;
    	level=0;
    	lungh=0;
    	gamewon=false;
    	contact=false;
    	servitore=0;
    	dxsn=0;
    	punto=false;
    	servFlag=false;
    	driCounter=0;
    	e=0;
    	incr=0;
      	Bob[0]=null;
        try
        {
      	  Bob[3]=null;
      	  Bob[11]=null;
      	  Bob[12]=null;
      	  Bob[13]=null;
      	  Bob[14]=null;
      	  Bob[15]=null;
      	  Bob[16]=null;
      	  Bob[17]=null;
      	  Bob[20]=null;
      	  Bob[21]=null;
      	  Bob[22]=null;
      	  Bob[23]=null;
      	  Bob[24]=null;
      	  Bob[25]=null;
      	  Bob[26]=null;
      	  Bob[27]=null;
      	  Bob[28]=null;
      	  Bob[29]=null;
      	  Bob[30]=null;
      	  Bob[31]=null;
      	  Bob[32]=null;
      	  Bob[33]=null;
      	  Bob[34]=null;
      	  Bob[35]=null;
      	  Bob[36]=null;
      	  Bob[37]=null;
      	  Bob[40]=null;
      	  Bob[41]=null;
      	  Bob[42]=null;
      	  Bob[43]=null;
      	  Bob[44]=null;
      	  Bob[45]=null;
      	  Bob[46]=null;
      	  Bob[47]=null;
      	  Bob[48]=null;
      	  Bob[49]=null;
        }
        catch(Exception e){}
        finally
        {
	      System.gc();
        }
      }    
      
     /**
      * Loads one image into a slot; any failure is swallowed and leaves the slot as it was. Until
      * init is set it also paints the loading backdrop and asks for a repaint so the screen shows
      * progress during startup.
      */
     public void loadBob(int nIm, String Source)
         {
            try {
    	            try {
					    Bob[nIm] = Image.createImage(Source);
					} 
    	            
					catch (NullPointerException npe) {}
		         } 
					catch(Exception e) {}
					if(!init)
					{
				 	 drawing = true;
				 	 h.setColor (0, 0, 0);
					if (drawing)
					{
					 h.fillRect(0, 0, MaxX, MaxY);
				     putBob(10,0,0);
				     serviceRepaints();
				     repaint();
				     {
					 int i=1000;
						  try 
					         { 
					         // Short busy countdown that holds the thread briefly between images.
					         for (; i > 0;) { i--; }
					         } catch (Exception e)
					         {
					         }
					 }}
					}
	     }
    
 	/**
 	 * Draws text in white; the r, g and b arguments do not change the colour. With center set, x
 	 * is ignored and the text is centred on the 130-pixel buffer.
 	 */
 	public void putString(String s,int x,int y,int r,int g,int b ,boolean center) {
	  	 h.setColor (255,255,255);
	  	 if(!center)
		 {
	  	    if(drawing)
	  	      h.drawString(s,x,y,Graphics.TOP|Graphics.LEFT);
		 }
		 else
	      {
		    if(center)
	        {
		      if(drawing)
			  h.drawString(s,MaxX>>1,y,Graphics.TOP|Graphics.HCENTER);
	        }
	      }
      }

 	
     /**
      * Clears every key flag before the loops start.
      */
     public void loadKey() {
         i=0;
         while (i<=KeyState.length-1) {
     		    try {KeyState[i]=false;}
     		    catch (NullPointerException ex) {}
         i++;
         }
      }
     
     /**
      * Both putBob overloads draw nothing on frames Sync has marked late.
      */
     public void putBob(int nBob,int x, int y) {
    	if(drawing)
         h.drawImage(Bob[nBob],x,y,Graphics.TOP|Graphics.LEFT);
     }
     public void putBob(Image nBob,int x, int y) {
        if(drawing)
        h.drawImage(nBob,x,y,Graphics.TOP|Graphics.LEFT);
     }

     public void SetClipArea( int x, int y, int wid, int hei)
     {
    	h.setClip(x,y,wid,hei) ;
     }

     /**
      * Runs on the UI thread. The first call blacks out the whole real screen, which can exceed
      * the 130-pixel buffer; later calls copy the buffer only when the frame is being drawn.
      */
     protected void paint( Graphics g ) {
		  if(first) {
			  g.setColor(0,0,0);
	          g.fillRect(0,0,getWidth(),getHeight());
	          first=false;}
		  if(drawing)
        	g.drawImage(offscreen,Ax,Ay,Graphics.TOP|Graphics.LEFT);
     }

     /**
      * Called on the UI thread while the game thread polls these flags; Math.abs folds negative
      * game-key codes to positive indices.
      */
     protected void keyPressed( int k ) {
    	 KeyState[Math.abs(k)]=true;
     }

     /**
      * Re-serves when the ball lies still: each frame at height 0 with no point pending adds one,
      * any other frame resets the count, so the 11th such frame in a row calls servizio.
      */
     public void problem()
     {
   	   if(ball.ys==0 & !punto)
   	   {
         probCount++;
   	   }
   	   else
   	   probCount=0;
   	   if(probCount >10)
       {
         ball.counter=0;
         probCount=0;
 		 servizio(servitore);
       }
     }
     
     /**
      * Reports whether any key is down and clears the first flag found, so one press is consumed
      * once.
      */
     public boolean AnyKey()
     {
       i=0;
       while(i<KeyState.length){
  		     if(KeyState[i])
  		     {
  	  		   KeyState[i]=false;
  		       return true;
  		     }
  		     i++;
       }
       return false;
     }
     
     /**
      * Like AnyKey but leaves the flags set; HandleHuman uses it to keep the walk animation going.
      */
     public boolean AnyKeyPressed()
     {
       i=0;
       while(i<KeyState.length){
  		     if(KeyState[i])
  	  		   return true;
  		     i++;
       }
       return false;
      }
     
     
     // waits until every pressed key has been released
     public void ResetKeys()
     {
	  // Scans the flags in order; CheckKey and HandleKey call it after a press so that a held key
	  // acts only once.
	  i=0;
	  while(i<KeyState.length)             	
	    {
	     // This waits until the other thread clears the flag in keyReleased, so it never returns
	     // while a key stays held. Yielding lets the loop see that thread's write.
	     while(KeyState[i]){Thread.yield();}
	     i++;
	    }
	  }
  
     protected void keyReleased( int k ) {
    	 KeyState[Math.abs(k)]=false;
     }
        
    /**
     * Computer serve: when human[1] holds the serve and the serve has not started, it counts
     * frames, clearing human[0].hit and punto each time, and on the 60th frame presses the serve
     * key for the computer with power 3 + 2*level, e.g. 7 at level 2.
     */
    public void ServizioBiondo()
    {
   	 if(servitore==0){human[1].serve=false;}
   	 if(human[1].serve&servendo)
   	    {   	   
   	      human[0].hit=false;
   	      waitServe++;
   	      punto=false;
   	      if(waitServe>=60)
      	   {
  	        KeyState[55]=true;
   	        ball.counter=3+level*2;
   	        waitServe=0;
   	   	   }
   		}
      }
      
     /**
      * Polls the key flags once per game frame or menu pass. In play it serves, walks player 0 and
      * quits to the menu; in the menu it moves the cursor and runs the selected item. Keys: 1 up,
      * 4 down, 5 left, 6 right, 7 serve, 0 select, # back.
      */
     public void CheckKey()
      {  	
      	if(!FlagMenu & !punto)
        {	
        	ServizioBiondo();
        	// Serve key: on the first frame it starts the serve motion for whichever player is in
        	// the waiting pose and marks the serve begun; on later frames, while player 0 serves
        	// and has not struck, ball.counter charges by one per frame up to 100.
        	if(KeyState[55])
  	        {
  	       	 if(servendo)
  	       	 {
  	       	   if(ball.counter==0){ball.Vy=-20000;}
               if(human[0].serve&(human[0].CurrFrame>=11&human[0].CurrFrame<=15)){human[0].comporta=3;human[0].CurrFrame=20;}
           	   else if(human[1].serve&(human[1].CurrFrame>=31&human[1].CurrFrame<=35))
           		 {human[1].comporta=3;human[1].CurrFrame=40;}
           	   servFlag=true;
               servendo=false;
  	       	 }
  	         if(servFlag&servitore==0 &!human[0].lastHit)
      	      {
  		        ball.counter++;
    	        if(human[1].serve){ball.counter=3+level*4;}
     	        if(ball.counter>100){ball.counter=100;} 
      	      }
  	       }
        }
      	//up
      	if(KeyState[49]|KeyState[59])
    	   {
    		 // In the menu, up moves the cursor one row and wraps from 0 to 5; incr uses the
    		 // already decremented value, so from row 0 it is 30 + 13*(-1) = 17 before inc wraps.
    		 // ResetKeys then waits for release so a held key moves one row.
    		 if(FlagMenu)
    		 {
                incr=(30+Yvar*--inc);
    	 		if(inc<0){inc=5;}
                ResetKeys();
    		 }
    	 	else if(human[0].comporta!=6)
			{
	              // In play, up moves player 0 250 world units toward the net (larger zs) unless
	              // waiting to serve (comporta 6); oldY keeps the previous position.
	              human[0].oldY=human[0].zs;
	              human[0].zs=human[0].zs+250;
	 			  human[0].CurrFrame=16;
	 			  human[0].comporta=2;
			}
    	   }
           
      	//left
      	if(KeyState[53]|(KeyState[61]))
     	   { 
     		 // Sideways steps are blocked while striking or during the serve motion, but allowed
     		 // while waiting to serve, where HandleHuman keeps player 0 inside the serving half.
     		 if(!FlagMenu)
     		 {
                if(!human[0].hit&human[0].comporta!=3)
        		{
                human[0].oldX=human[0].xs;
 			    human[0].xs=human[0].xs-250;
        		}
                if(human[0].comporta!=6)
                {
  	             human[0].CurrFrame=16;
	             human[0].comporta=2;
                }
     		 }
     	   }
      	
      	//down
      	if(KeyState[52]|KeyState[60])
     	{
     	 if(FlagMenu)
         {
	        // Down moves the cursor one row and wraps from 5 to 0.
	        incr=(30+Yvar*++inc);
	 	    if(inc>5){inc=0;}
            ResetKeys();
         }
     	 else if(human[0].comporta!=6)
      	 {
             human[0].oldY=human[0].zs;
             // Down steps 200 away from the net, smaller than the 250 forward step.
             human[0].zs=human[0].zs-200;
		     human[0].CurrFrame=16;
		     human[0].comporta=2;
      	 }
     	}
        
      	//right
      	if(KeyState[54]|(KeyState[62]))
    	 { 
       	  if(!FlagMenu)
    	  {
              if(!human[0].hit&human[0].comporta!=3)
      		  {
              human[0].oldX=human[0].xs;
			  // Right moves 200 units, against 250 for left.
			  human[0].xs=human[0].xs+200;
      		  }   	   
	          if(human[0].comporta!=6)
  	          {
       		   human[0].CurrFrame=16;
		       human[0].comporta=2;
  	          }
    	  }
    	 }
  	    //quit
  	    if(KeyState[35])
		{
	      // Quit: in play it clears the game, reloads the menu and runs HandleMenu from inside
	      // this call, so play resumes only after that nested loop ends; in the menu it sets
	      // exitFlag.
	      ResetKeys();
	      if(!FlagMenu) {mex("back to menu");e=40;deallGioco();CaricaBobMenu();drawing=true;ClearIMC();FlagMenu=true;HandleMenu();}
	      else         {ClearIMC();FlagMenu=false;exitFlag=true;iMidlet.fxEnd();}
  	 	}
      //enter
      if(KeyState[48]|KeyState[26])
      {
      	 KeyState[26]=false;
  		 ResetKeys();
    		 // Menu items by row: 0 loads the game and leaves the menu, 1 cycles court 0 to 2, 2
    		 // cycles difficulty 0 to 2, 3 toggles sound, 4 shows the key help until any key, 5
    		 // destroys the MIDlet.
    		 if(FlagMenu)
		     {
		      if(inc==0)
		      {FlagMenu=false;CaricaBobGioco();}
  		  	  if(inc==1)
	 	  	  {campoIcon++;if(campoIcon>2){campoIcon=0;}
	 	  	  }
	 	  	  if(inc==2)
	 	  	  {level++;if(level>2){level=0;}
	 	  	  }
	 	  	  if(inc==3)
	 	  	  {SoundOnFlag=!SoundOnFlag;}
	 	  	  if(inc==4)
	 	  	  	{HandleKey();repaint();while(!AnyKey()){}ResetKeys();} 
	 	  	  if(inc==5)
	 	  	  	{FlagMenu=false;exitFlag=true;midlet1.destroyApp(true);}
		      }
         }
      }
      
   /**
    * Moves the ball one frame. problem() and mirino() run first, so the landing prediction uses
    * the position before the step. Gravity takes 1200 from Vy each frame and height changes by
    * Vy/100, so a ball launched with Vy 7000 rises 58, then 46, and so on.
    */
   public void CalcBall()
   {
	problem();
	mirino(ball.xs,ball.ys,ball.zs,ball.Vx,ball.Vy,ball.Vz);
    // The previous position is kept so the net test can detect a crossing of z = 0 and put the
    // ball back.
    ball.Exxs=ball.xs;
    ball.Exys=ball.ys;
    ball.Exzs=ball.zs;
    ball.xs+=ball.Vx;
    ball.zs+=ball.Vz;
    ball.Vy-=1200;
    ball.ys+=ball.Vy/100;
   	  // A ground hit keeps 90% of the speed, reversed, e.g. Vy -5000 becomes 4500, and plays the
   	  // bounce sound in slot 4 after stopping the hit sound in slot 3.
   	  if(ball.ys<0)
      {
        ball.Vy=-(ball.Vy*9)/10;
        ball.ys=0;
        if(SoundOnFlag)
        {
    	 StopSoundMMAPI(3);
         PlaySoundMMAPI(4,100,100,1);
     	}
      }
      // Net: the ball is low (under 900) and z changed sign this step, e.g. from -300 to 500,
      // giving a negative product. The ball goes back to its last position with Vz halved, Vx
      // quartered and Vy reversed at two thirds.
      if(ball.ys<900&(ball.zs*ball.Exzs)<0 )
	  {
        ball.xs=ball.Exxs;
        ball.zs=ball.Exzs;
        ball.Vz=ball.Vz>>1;
        ball.Vx=ball.Vx>>2;
        ball.Vy=-(ball.Vy*2/3);
       	if(servFlag)
      	 {
         	// During a serve, a ball from player 0 stopped at the net counts as a fault and ends
         	// the point; on the second serve (nserv 2) it is a double fault that also scores for
         	// human[1] and flips dxsn.
         	if(human[0].lastHit&(ball.zs<=0|ball.zs>11500))
         	{
         	 nHumPass=1;
         	 if(human[servitore].nserv==2)
        	  {human[servitore].nserv++;human[1].point++;dxsn=1-dxsn;punto(1);}
             else
            	 human[servitore].nserv++;
        	 punto(1);
    	    }
        	if(human[1].lastHit)
       		{
        		if(ball.zs>0|ball.zs<-11500)
              {
               nHumPass=0;
               if(human[servitore].nserv==2)
            	  {human[servitore].nserv++;dxsn=1-dxsn;human[0].point++;punto(0);}
               else
              	human[servitore].nserv++;
               punto(0);
              }
        		else if(ball.rimbalzo&ball.ys==ombra.ys)
			    {
			     if(human[servitore].nserv==2)
		 	      {human[servitore].nserv++;dxsn=1-dxsn;human[1].point++;punto(1);}
	             else
		        	 human[servitore].nserv++;
			    }
			  }
         }
       else
       {
    	 if(ball.rimbalzo&ball.ys==ombra.ys)
         {
 		 if(human[servitore].nserv==2)
       	   {human[servitore].nserv++;dxsn=1-dxsn;human[1].point++;punto(1);}
         else
       	    human[servitore].nserv++;
         }
       }
	   // If the ball is still under 700 after meeting the net, its velocities are reversed so it
	   // drops back on the hitter's side.
	   if(ball.ys < 700){ball.Vz = -ball.Vz;ball.Vx = -ball.Vx;ball.Vy=-ball.Vy;}
	  }
      // Outer walls at ±14000 in z and ±6000 in x clamp the ball, then halve and reverse its
      // horizontal speed and halve Vy.
      contact=false;
      if(ball.zs>14000){contact=true;ball.zs=14000;}
      if(ball.zs<-14000){contact=true;ball.zs=-14000;}
   	  if(ball.xs>6000){contact=true;ball.xs=6000;}
      if(ball.xs<-6000){contact=true;ball.xs=-6000;}
      if(contact){ball.Vz=-(ball.Vz>>1);ball.Vx=-(ball.Vx>>1);ball.Vy=ball.Vy>>1;}
   }

   // predicts where the ball will land
   public void mirino(int x,int y,int z,int Vx,int Vy,int Vz)
   {
		   // Predicts the landing spot by stepping a copy of the ball's state until its height
		   // reaches 0, and leaves it in mirinoX and mirinoZ in world units. Height steps use
		   // Vy>>7, a division by 128 rather than the 100 in CalcBall, so the spot is an estimate.
		   // The loop ends because Vy drops by 1200 each step; a ball already at or below 0 yields
		   // its current position.
		   while(y>0)
	       {
	        x+=Vx;
	        z+=Vz;
	        Vy-=1200;
	        y+=(Vy>>7);
	       }
		   // CalcComputer reads these world values; HandleMirino later in the same frame
		   // overwrites them with screen pixels, which is why run calls CalcComputer first.
		   mirinoX=x;
		   mirinoZ=z;
	    }
       
    /**
     * Decides whether player s strikes the ball this frame: no strike already under way, no banner
     * running (e is 0), ball within 1000 in z and 800 in x and below height 2500. A strike sets
     * the shot velocity and hands over last-hit ownership; sideways aim is added after.
     */
    public void CheckHit(int s)
    {
    if(!human[s].hit&e==0)
   	 {
     if((ball.zs<=human[s].zs+1000)&(ball.zs>=human[s].zs-1000)&(ball.ys<2500))
     {
   	  if((ball.xs>=human[s].xs-800)&(ball.xs<=human[s].xs+800))
   	  {
   	    // Ball moving toward player s: for s 0 the test is Vz < 0, for s 1 it becomes Vz < 2*Vz,
   	    // i.e. Vz > 0.
   	    if(ball.Vz<2*s*ball.Vz)
   	    {
   	     // CalcComporta chooses the stroke and sets its first frame.
   	     human[s].comporta=CalcComporta(s);
   	     if(human[s].comporta!=1|human[s].comporta!=2&!servFlag)
   	     {
   	      // A strike gives lastHit to s, clears the bounce flag and ends any serve.
   	      human[s].lastHit=true;
  	      human[1-s].lastHit=false;
   	      human[s].hit=true;
   	      human[1-s].hit=false;
   	      driCounter=0;
   	      ball.rimbalzo=false;
   	      human[0].serve=false;
   	      human[1].serve=false;
   	      ball.Vz = -ball.Vz;

   	      // Player 0's shot depends on the key held: up gives a fast low ball (Vz 1250, Vy 450),
   	      // down a slow high one (Vz 300, Vy 18000), otherwise a medium one (Vz 800, Vy 7000). The
   	      // factor 1-s*2 is 1 for s 0.
   	      if(human[0].lastHit)
    	  {
           //manda su
           if(KeyState[49]|KeyState[59])
           	  {
                 ball.Vz=1250*(1-s*2);
            	 ball.Vy=450;
              }
           //manda giu
           else if(KeyState[52]|KeyState[60])
           {
              ball.Vz=300*(1-s*2);
              ball.Vy=18000;
           }
           else if(!KeyState[49]|!KeyState[54])
           {
              ball.Vz=800*(1-s*2);
            	ball.Vy=7000;
           }
            }
   	      // For the computer, StateMachine picks a shot from both players' zones and React sets
   	      // its velocity.
   	      if(human[1].lastHit){human[1].counter=0;StateMachine();React();}
   	      // Every strike restarts the ball at height 1500 with no sideways speed; the block below
   	      // then adds any aim.
   	      ball.ys=1500;
   	      ball.Vx=0;
   	     }
   	    }
   	   }
     }
     else human[s].hit=false;
   	}
     // When player 0 is striking, player 1's strike is cancelled and r is cleared so the
     // computer's next shot draws a new random aim.
     if(human[0].hit){human[1].hit=false;r=0;}
     if(!servFlag&!human[0].serve&!human[1].serve)
     {
   	  // Outside a serve, holding left or right during player 0's stroke builds driCounter in
   	  // diagonale and sets Vx = -(driCounter*8), e.g. 12 gives -96.
   	  if(((KeyState[53]|KeyState[61])|(KeyState[54]|KeyState[62]))&s==0)
  	  {
  	      diagonale(s);
 		  ball.Vx=-(driCounter*8);
  	  }
   	  else if(!servFlag&(s==1&human[1].hit)){diagonale(s);if(ball.Vx>-35&ball.Vx<35){ball.Vx=ball.Vx-driCounter*2;}}
    }
   }
   
   /**
    * Sets the computer's return from stato. Each case draws (nextInt()>>>1)%4, a value 0 to 3, and
    * takes its first option when it is at most 1+level: half the time at level 0, three quarters
    * at level 1, always at level 2. Vz is negative, toward player 0, shifted by the distance from
    * the baseline: at zs 8500 the term (11500-8500)/30 is 100, so -800 becomes -700.
    */
   public void React()
   {
   //up
   if(stato=="s1a")
   	 {
   	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=-10;}
   	  else {ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=0;}
   	 }
   if(stato=="s1b")
     {
	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=0;}
	  else {ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=10;}
     }
   if(stato=="s2a")
 	 {
 	  // Cases s2a and s2b give a faster, flatter ball (Vz about -1200, Vy 700), chosen when player
 	  // 0 stands near the net.
 	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-1200+((11500-human[1].zs)/30);ball.Vy=700;ball.Vx=0;}
 	  else {ball.Vz=-1200+((11500-human[1].zs)/30);ball.Vy=700;ball.Vx=-10;}
 	 }
    if(stato=="s2b")
      {
 	   if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-1200+((11500-human[1].zs)/30);ball.Vy=700;ball.Vx=10;}
 	   else {ball.Vz=-1200+((11500-human[1].zs)/30);ball.Vy=700;ball.Vx=0;}
      }
    if(stato=="s3a")
  	 {
  	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=0;}
  	  else {ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=-10;}
  	 }
     if(stato=="s3b")
       {
    	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=0;}
    	  else {ball.Vz=-800+((11500-human[1].zs)/30);ball.Vy=7000;ball.Vx=10;}
       }
     //down
     if(stato=="s4a")
   	 {
   	  // Cases s4a and s4b give a high ball (Vy 20000) with Vz -250 minus the distance term, e.g.
   	  // -350 at zs 8500.
   	  if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-250-((11500-human[1].zs)/30);ball.Vy=20000;ball.Vx=0;}
   	  else {ball.Vz=-250-((11500-human[1].zs)/30);ball.Vy=20000;ball.Vx=-10;}
   	 }
    if(stato=="s4b")
      {
   	   if(((random.nextInt()>>>1)%4)<=(1+level)){ball.Vz=-250-((11500-human[1].zs)/30);ball.Vy=20000;ball.Vx=10;}
   	   else {ball.Vz=-250-((11500-human[1].zs)/30);ball.Vy=20000;ball.Vx=0;}
      }
   }
   
    /**
     * Sorts both players into zones and picks stato. Player 0 is in A or B (below or from x 0)
     * when nearer the net than z -4000, C or D when further back; player 1 splits at z 7000 with
     * the suffix 1. A player exactly on a z boundary, or beyond x ±4000 (±7000 for player 1),
     * keeps the previous zone.
     */
    public void StateMachine()
    {
      if((human[0].xs<0)&(human[0].xs>-4000))
      {
        if(human[0].zs>-4000){human[0].zona="A";}
        if(human[0].zs<-4000){human[0].zona="C";}
      }
      if((human[0].xs>=0)&(human[0].xs<4000))
      {
        if(human[0].zs>-4000){human[0].zona="B";}
        if(human[0].zs<-4000){human[0].zona="D";}
      }
      if((human[1].xs<0)&(human[1].xs>-7000))
      {
        if(human[1].zs>7000){human[1].zona="A1";}
        if(human[1].zs<7000){human[1].zona="C1";}
      }
      if((human[1].xs>=0)&(human[1].xs<7000))
      {
        if(human[1].zs>7000){human[1].zona="B1";}
        if(human[1].zs<7000){human[1].zona="D1";}
      }
       // Opponent deep: s2 against a player 0 near the net, s1 against one further back. Opponent
       // forward: s4 against a net player, s3 otherwise.
       if(((human[1].zona=="A1")|(human[1].zona=="B1")))
       {
         if(human[0].zona=="A"){stato="s2a";}//up
         if(human[0].zona=="B"){stato="s2b";}
         if(human[0].zona=="C"){stato="s1a";}
         if(human[0].zona=="D"){stato="s1b";}
       }
       if(((human[1].zona=="C1")|(human[1].zona=="D1")))
       {
         if(human[0].zona=="A"){stato="s4a";}//down
         if(human[0].zona=="B"){stato="s4b";}
         if(human[0].zona=="C"){stato="s3a";}
         if(human[0].zona=="D"){stato="s3b";}
      }
    }
      
     /**
      * Builds sideways aim. For player 0, after its own stroke, outside a serve and while the
      * unbounced ball is still on its side, each of the first five calls adds 4 for left or takes
      * 4 for right, never mixing directions; after that the stroke ends. For the computer a random
      * aim is drawn once per shot.
      */
     public void diagonale(int s)
     {
       if(!ball.rimbalzo &human[s].hit)
        {
         if(s==0)
    	  {
    	   if(human[0].lastHit&!servFlag&ball.zs<0)
    	   {
    	    if(human[0].counter<=4)
    	    {
    		 human[0].counter++;
    	     if((KeyState[53]|KeyState[61])&(driCounter)>=0&!FlagMenu){driCounter=driCounter+4;}
    		 else if((KeyState[54]|KeyState[62])&(driCounter)<=0){driCounter=driCounter-4;}
    	    }
    	    else
    	    {
    	     human[0].hit=false;
    	     human[1].counter=5;
            }
    	   }
    	  }
    	  else if(s==1)
    	  {
    	   if(human[1].hit&!servFlag&r==0&!ball.rimbalzo)
    	   {
    		// nextInt()<<1 is even, so r is an even number from -28 to 28; values beyond ±10 give
    		// driCounter r*2/3, e.g. 24 gives 16, and the rest give no aim.
    		r=((random.nextInt()<<1)%30);
    		if(r>10|r<-10){driCounter=(r*2)/3;}
    		else{driCounter=0;}
    	   }
    	   else
    	   {
    		 human[1].hit=false;
    		 human[0].counter=0;
    	   }
    	  }
    	}
     }
     
  	/**
  	 * Projection constants used by trasf3d: viewpoint height 13500 and z -29250, scale factors 695
  	 * and depth offset 9500.
  	 */
  	public int x0,y0,z0,c1x,c1y,c2;
     
     public int
     dx,dy;
     /**
      * Shared result buffer of trasf3d; each call overwrites it, so callers copy both values
      * before projecting again.
      */
     public int[]
     myarr=new int[2];
     /**
      * Perspective projection of a world point to buffer pixels: divides by the depth Z + 29250 +
      * 9500, centres on the buffer, then scales by 3/4 and adds (MaxX-128)>>1. Example: world
      * (0,0,0) has depth 38750, giving x 65 and y 242+65-250 = 57, then (1+195)>>2 = 49 and
      * (1+171)>>2 = 43. The depth stays positive for every z the game allows (±14000).
      */
     public int[] trasf3d(int X,int Y,int Z)
     {
     dx=MaxX;
     dy=MaxY;
     c1x=695;c1y=695;
     c2=9500;
     x0=0;
     y0=13500;
     z0=-29250;
     
     int Ax1= (((X-x0)*c1x/(Z-z0+c2))+(dx>>1));
     int Az1=(-((Y-y0)*c1y/(Z-z0+c2))+(dy>>1)-250); // add offset value
     
     myarr[0]=(((MaxX-128)>>1)+Ax1*3)>>2;
     myarr[1]=(((MaxY-128)>>1)+Az1*3)>>2;
     return myarr;
    }
    
     /**
      * Moves the ball, draws its shadow at ground level, then the ball and net in depth order: a
      * low ball on the far side (zs at least 0) is drawn before the net so the net covers it;
      * otherwise the net goes first and the ball on top.
      */
     public void HandleBall(int S)
     {
        	CalcBall();
        	ombra.xs=ball.xs;
    		ombra.zs=ball.zs;
    		ombra.ys=0;
    		trasf3d(ombra.xs,ombra.ys,ombra.zs);
	 		ombra.x=myarr[0];
    		ombra.z=myarr[1];
    		putBob(ombra.nBob,ombra.x+XScr-3,ombra.z-3+YScr);
        	
        	trasf3d(ball.xs,ball.ys,ball.zs);
	  		ball.x=myarr[0];
	  		ball.z=myarr[1];
        	if(ball.zs>=0&ball.ys<1000)
       	    {
 			 putBob(ball.nBob,ball.x+XScr-3,ball.z-5+YScr);
  		     // Net position: with MaxX 130, (130-165)*3>>2 is -105>>2 = -27 (the shift rounds
  		     // down), so x is XScr-30 and y is YScr+29.
  		     putBob(3,-3+XScr+((MaxX-165)*3>>2),15+YScr+((MaxY-102)>>1));
        	}
        	else
        	{
  		     putBob(3,-3+XScr+((MaxX-165)*3>>2),15+YScr+((MaxY-102)>>1));
   		 	 putBob(ball.nBob,ball.x+XScr-3,ball.z+YScr);
        	}
     }
    
    public void put(int x,int y,int a,int b)
     {
    	if(drawing) {
           h.setColor (255,255,255);
   		 	         
           h.drawLine(x,y,a,b); } 
     	
     }
       
  	 /**
  	  * Moves the computer after player 0 has struck. A slow ball (Vz under 300) pulls it 220
  	  * toward the net each frame. If the predicted landing lies inside its half, within a window
  	  * that shrinks by (2-level)*150 at easier levels, it walks toward that spot with a 300-unit
  	  * dead zone in x; toward larger x the step is 250-10*(campoIcon+level), e.g. 220 for court 1
  	  * at level 2.
  	  */
  	 public void CalcComputer()
  	 {  		  
  		 if(human[0].lastHit)
  		 {
  		  if(ball.Vz < 300){ human[1].zs=human[1].zs-220;}
 
  		 if(mirinoX<4000-(2-level)*150&mirinoX>-3000+(2-level)*150&mirinoZ<11500-(2-level)*150&mirinoZ>0&!human[1].hit)
         {
  		  human[1].CurrFrame=36;
  		  human[1].comporta=2;
  	      if(human[1].xs<mirinoX-300){human[1].xs=human[1].xs+250-10*(campoIcon+level);}
    	 	 else if(human[1].xs>mirinoX+300){human[1].xs=human[1].xs-250+10*(campoIcon-level);}
          	 if(human[1].zs>mirinoZ+100){human[1].zs=human[1].zs-250+10*(campoIcon-level);}
     		 else if(human[1].zs<mirinoZ){human[1].zs=human[1].zs+250-10*(campoIcon+level);}
    	 }
  		 }
  	 }
  	 
  	 /**
  	  * Picks the stroke for player s and sets its first frame. The ball must be within 1500 in z,
  	  * and during a serve must have bounced: a ball under 1500 high up to 1500 toward lower x
  	  * gives code 5 at frame 28+20s, one under 2500 high up to 1500 toward higher x gives code 4
  	  * at frame 24+20s, anything else the waiting pose, code 1.
  	  */
  	 public int CalcComporta(int s)
  	 {
     if((ball.zs<=human[s].zs+1500)&(ball.zs>=human[s].zs-1500)&(servFlag&ball.rimbalzo|!servFlag))
     {
   	   if((ball.xs>=human[s].xs-1500)&(ball.xs<human[s].xs)&(ball.ys<1500))
        {
         human[s].CurrFrame=28+s*20;
         return 5;
        }
       if((ball.xs<=human[s].xs+1500)&(ball.xs>=human[s].xs)&(ball.ys<2500))
        {
         human[s].CurrFrame=24+s*20;
         return 4;
        }
     }
     human[s].CurrFrame=11+s*20;
     return 1;  //attesa
  	 }
  	
  	 /**
  	  * Advances player s's animation by its comporta code, runs CheckHit, clamps the position to
  	  * its half and draws the sprite. Frames are sprite indices, player 1 adding 20. A frame
  	  * advances only when CurrTimeFrame is 0; the counter reloads to 4 and drops by one per call,
  	  * so each frame lasts four calls, about 440 ms at 110 ms per frame.
  	  */
  	 public void HandleHuman(int s)
  	 {
  	  try{	 
  	  if(human[s].CurrFrame==0+s*20){human[s].CurrFrame=11+s*20;}
  	  // Code 1 loops the waiting frames 11 to 15.
  	  if(human[s].comporta==1)  //   ATTESA
      {
   	   if((human[s].CurrFrame==11+s*20)&(human[s].CurrTimeFrame==0))
   	   {
      	human[s].CurrFrame=12+s*20;
   	   }
       else if((human[s].CurrFrame==12+s*20)&(human[s].CurrTimeFrame==0))
    	{
        human[s].CurrFrame=13+s*20;
    	}
        else if((human[s].CurrFrame==13+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=14+s*20;
    	}
        else if((human[s].CurrFrame==14+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=15+s*20;
    	}
        else if((human[s].CurrFrame==15+s*20)&(human[s].CurrTimeFrame==0))
    	 {
    	  human[s].CurrFrame=11+s*20;
    	 }
     }    
  	 else if(human[s].comporta==2)  //   CAMMINATA
  	 {
   	   // Code 2 alternates the two walking frames while a key is held and returns to waiting when
   	   // none is.
   	   if((human[s].CurrFrame==16+s*20)&(human[s].CurrTimeFrame==0))
   	   {
      	human[s].CurrFrame=17+s*20;
   	   }
       else if((human[s].CurrFrame==17+s*20)&(human[s].CurrTimeFrame==0)&AnyKeyPressed())
    	{
        human[s].CurrFrame=16+s*20;
    	}
  	  else if((human[s].CurrFrame==17+s*20)&(human[s].CurrTimeFrame==0)&!AnyKeyPressed())
  	   {
  	    human[s].CurrFrame=11+s*20;
  	    human[s].comporta=1;
  	   }
  	 }
  	 else if(human[s].comporta==3) //   SERVIZIO
  	 {
   	   // Code 3 is the serve motion; the ball leaves on the change from frame 21 to 22.
   	   if((human[s].CurrFrame==20+s*20)&(human[s].CurrTimeFrame==0))
        {
       	 human[s].CurrFrame=21+s*20;
   	    }
       else if((human[s].CurrFrame==21+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=22+s*20;
         if(servFlag)
         {
         	servendo=false;
         	// Launch height grows with charged power: counter 50 gives 2850.
         	ball.ys = (2500 + (ball.counter * 7)) ;
         	if(human[0].serve)
        	{
      	     // In a tie-break, tieServe counts first serves, and at 3 the serve passes to the
      	     // other player.
      	     if(tieBreak)
      	      {
      		   if(human[servitore].nserv==1)
      		     {human[servitore].tieServe++;}
      		   if(human[servitore].tieServe==3)
      		   	{servitore=1-servitore;}
      	      }
    		 human[0].lastHit=true;
      	  	 human[1].lastHit=false;
      	  	 human[0].hit=false;
      	  	 human[0].serve=true;
      	  	 human[1].serve=false;
      	  	 if(servFlag)
      	     {
 			  // Player 0's serve: Vz is 800 + 5*counter, e.g. 1000 at counter 40; the factor
 			  // 1-2*dxsn flips Vx between serving halves. counter is cleared so the next serve
 			  // charges from 0.
 			  ball.Vz=800+ball.counter*5;
    		  ball.Vy=(2*dxsn-1)*human[s].xs*3/10-ball.counter*3/14*1250;
    		  ball.Vx=(120+(2*dxsn-1)*human[s].xs/70+ball.counter*11)*(1-2*dxsn);
   			 }
    		 ball.counter=0;
    		}
            else if(human[1].serve)
          	{
       		 punto=false;
       		 if(tieBreak)
       	      {
    		   if(human[servitore].nserv==1)
       		     {human[servitore].tieServe++;}
       		   if(human[servitore].tieServe==3)
       		   	{servitore=1-servitore;}
    		   
      	      }
              human[1].lastHit=true;
        	  human[0].lastHit=false;
        	  human[0].hit=false;
        	  human[1].serve=true;
        	  human[0].serve=false;
         	  // Computer serve: at level 1 its power is 5, giving Vz -1075, Vy -6250 and Vx -270
         	  // from half 0.
         	  ball.Vz=(-800-ball.counter*55);
         	  ball.Vy=-1250*ball.counter;
         	  ball.Vx=(-(250+ball.counter*4))*(1-2*dxsn);
         	  ball.counter=0;
              if(maxCount>=7){KeyState[55]=false;}
        	}
         	// Downward speed is capped at 22000.
         	if(ball.Vy<-22000){ball.Vy=-22000;}
         	if(SoundOnFlag){StopSoundMMAPI(4);PlaySoundMMAPI(3,100,100,1);}
         }
       }
       else if((human[s].CurrFrame==22+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=23+s*20;
    	}
       else if((human[s].CurrFrame==23+s*20)&(human[s].CurrTimeFrame==0))
        {
    	 human[s].CurrFrame=11+s*20;
    	 human[s].comporta=1;
    	}
  	 }

  	else if(human[s].comporta==4) //   C. DIRITTO
  	 {
   	   // Codes 4 and 5 play their stroke frames with the hit sound on the second frame, then
   	   // return to waiting.
   	   if((human[s].CurrFrame==24+s*20)&(human[s].CurrTimeFrame==0))
       {
        human[s].CurrFrame=25+s*20;
        if(SoundOnFlag){StopSoundMMAPI(4);PlaySoundMMAPI(3,100,100,1);}
   	   }
       else if((human[s].CurrFrame==25+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=26+s*20;
    	}
       else if((human[s].CurrFrame==26+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=27+s*20;
    	}
       else if((human[s].CurrFrame==27+s*20)&(human[s].CurrTimeFrame==0))
    	{
  	     human[s].CurrFrame=11+s*20;
    	 human[s].comporta=1;
    	}
  	 }
  	else if(human[s].comporta==5) //   C. ROVESCIO
  		 {
  		 if((human[s].CurrFrame==28+s*20)&(human[s].CurrTimeFrame==0))
  		 {
  		  human[s].CurrFrame=29+s*20;
  		  if(SoundOnFlag){StopSoundMMAPI(4);PlaySoundMMAPI(3,100,100,1);}
  		 }
  		 else if((human[s].CurrFrame==29+s*20)&(human[s].CurrTimeFrame==0))
  		 {
  	     human[s].CurrFrame=30+s*20;
    	 }
  		 else if((human[s].CurrFrame==30+s*20)&(human[s].CurrTimeFrame==0))
  		 {
  	     human[s].CurrFrame=11+s*20;
    	 human[s].comporta=1;
    	}
    	 }
  	else if(human[s].comporta==6) //   SERVING
      {
   		// Code 6 waits to serve: the ball is held at the server's x and z and dropped from at most
   		// 1000, so it bounces in place while the waiting frames loop.
   		ball.zs=human[servitore].zs;
   		ball.xs=human[servitore].xs;
   		if(ball.ys>1000)			 
   			{
   			ball.ys=1000;
   			ball.Vy=-10000;
   			}
   		if((human[s].CurrFrame==11+s*20)&(human[s].CurrTimeFrame==0))
      	{
      	 human[s].CurrFrame=12+s*20;
      	}
       	else if((human[s].CurrFrame==12+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=13+s*20;
    	}
        else if((human[s].CurrFrame==13+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=14+s*20;
    	}
        else if((human[s].CurrFrame==14+s*20)&(human[s].CurrTimeFrame==0))
    	{
    	 human[s].CurrFrame=15+s*20;
    	}
        else if((human[s].CurrFrame==15+s*20)&(human[s].CurrTimeFrame==0))
    	 {
    	  human[s].CurrFrame=11+s*20;
    	 }
     }
     
  	CheckHit(s);
  	// The reload comes after the animation test, so the counter reads 4, 3, 2, 1, 0, then 3, 2, 1,
  	// 0 there.
  	if(human[s].CurrTimeFrame<=0)
  	{
  	 human[s].TimeFrame=4;
     human[s].CurrTimeFrame=human[s].TimeFrame;
    }
    human[s].CurrTimeFrame--;
    // Walls: x within ±5000; while waiting to serve, player 0 stays between 500 and 4000 for half
    // 1 or between -4000 and -500 for half 0; player 0 keeps z in -13500..-2000 and player 1 in
    // 1000..13500.
    if(human[s].xs<-5000){human[s].xs=-5000;}
    if(human[s].xs>5000){human[s].xs=5000;}
   	if(servendo&s==0)
   	 {
      if(dxsn==1){if(human[s].xs<500){human[s].xs=500;};if(human[s].xs>4000){human[s].xs=4000;}}
      else        {if(human[s].xs>-500){human[s].xs=-500;};if(human[s].xs<-4000){human[s].xs=-4000;}}
   	 }
    if(s==0)
    {
    if(human[s].zs<-13500){human[s].zs=-13500;}
    if(human[s].zs>-2000){human[s].zs=-2000;}
    }
    if(s==1)
    {
     if(human[s].zs>13500){human[s].zs=13500;}
     if(human[s].zs<1000){human[s].zs=1000;}
    }
    trasf3d(human[s].xs,human[s].ys,human[s].zs);
    human[s].x=myarr[0];
    human[s].z=myarr[1];
    // The sprite is anchored 5 pixels left of and 13 pixels above the projected point.
    putBob(human[s].CurrFrame,human[s].x-5+XScr,human[s].z-13+YScr);
  	 }
  	 catch(Exception e){}
  	}
     
  /**
   * Starts the game thread at once; run does all setup.
   */
  public Canv(MIDlet1 M)  {
     midlet1 = M;
     AniThread.start();
   }
     
  /**
   * Serve power meter: one 15 by 4 bar per unit of maxCount, stacked upward every 5 pixels from
   * the bottom and shading from (100,200,3) toward red; the colour stops changing after i 16
   * because of the i*15 < 255 test. Counter 20 draws 20 bars over 100 pixels.
   */
  public void power()
   {
    if(ball.counter>maxCount){maxCount=ball.counter;}
    for(int i=0;i<maxCount;i++)
    {
     if(i*15<255)
       h.setColor(100+i*15,200-i*6,3);
     if(drawing)
      h.fillRect(2,MaxY-(i*5),15,4);
    }
   }
      
   /**
    * Ends the rally: clears the serve state and starts Pannello's banner count on the next frame.
    */
   public void punto(int x)
   {
    servFlag=false;
    punto=true;
   }
   
   /**
    * Prepares the next serve by servitore. A new point (nserv 0 or 3) starts at first serve; dxsn
    * then follows the score parity, 1 for an even total of points and 0 for odd, so 15-0 serves
    * from half 0. Movement and serve keys, last-hit and bounce state are cleared, and both players
    * are placed with the ball just in front of the server, dropping from height 1100.
    */
   public void servizio(int y)
    {
	   KeyState[53]=false;
	   KeyState[54]=false;
	   KeyState[3]=false;
	   KeyState[4]=false;
   		probCount=0;
    	if(human[servitore].nserv==3|human[servitore].nserv==0){human[servitore].nserv=1;dxsn=1-dxsn;}
    	if(!Pari(human[0].point+human[1].point)){dxsn=0;}
    	else                                 {dxsn=1;}
   		punto=false;
      	KeyState[55]=false;
      	servendo=true;
  		human[servitore].hit=false;
      	human[1-servitore].hit=false;
      	human[servitore].lastHit=false;
      	human[1-servitore].lastHit=false;
      	human[servitore].counter=0;
      	human[1-servitore].counter=0;
      	ball.rimbalzo=false;
    	ball.Vy=-10000;
    	ball.Vz=0;
    	ball.Vx=0;
    	ball.ys=1100;
  		human[servitore].serve=true;
  		human[1-servitore].serve=false;
  		servFlag=true;
    	human[servitore].CurrFrame=11+servitore*20;
 	    human[servitore].comporta=6;
      if(servitore==0)
      {
   	    // For player 0, half 1 puts the server at x 3300 and half 0 at -1500.
   	    human[servitore].xs=(-1500)+dxsn*4800;
        human[servitore].zs=-12000;
        human[1-servitore].xs=1500-dxsn*3800;
        human[1-servitore].zs=12500;
        ball.ys=1100;
        ball.xs=human[servitore].xs;
        ball.Vy=-10000;
        ball.zs=human[servitore].zs+400;
       }
      else if(servitore==1)
      {
        human[servitore].xs=1500-dxsn*3000;
        human[servitore].zs=11500;
        human[1-servitore].xs=(-1500)+dxsn*3000;
        human[1-servitore].zs=-11500;
        ball.xs=human[servitore].xs;
        human[servitore].zs=11500;
        ball.ys=1100;
        ball.Vy=-10000;
        ball.zs=human[servitore].zs-300;
      }  
  	}
          
    
   /**
    * Per-frame score and banner step. games() updates scores first. While a point is pending, e
    * counts frames and the banner shows the second-serve notice (only before frame 40), the point,
    * or the game or set result; a won match resets games and sets and jumps e to 40. After
    * 40+limit frames (50, about 5.5 s) the flags clear and servizio is called.
    */
   public void Pannello()
   {
 	   games();
 	   if(punto)
       {
        e++;
        {
         if(!gamewon)
         {
           if(human[servitore].nserv==2&e<40){view("second");}
           else {view("punto");}
         }
         else if(gamewon&!setwon){view("gamewon");dxsn=0;}
         else if(setwon&!matchwon){dxsn=0;view("setwon");human[0].games=0;human[1].games=0;}
         else if(matchwon){e=40;setwon=false;lungh=0;dxsn=0;human[0].games=0;human[1].games=0;human[0].sets=0;human[1].sets=0;matchwon=false;}
         if(e>=40+limit)
         {
	      e=0;	   
          gamewon=false;
          setwon=false;
          fireX=MaxX;
          giocoY=MaxY;
          servFlag=true;
          punto=false;
          servizio(nHumPass);
         }
        }
       }
    }
     /**
      * Clears the buffer and shows one centred line; repaint only queues the paint.
      */
     public void mex(String s)
     {
       	h.setColor (0,0,0);
     	h.fillRect(0,0,MaxX,MaxY);
     	h.setColor(255,255,255);
    	h.drawString(s,MaxX/2,MaxY/2,Graphics.TOP|Graphics.HCENTER);
    	{
     	 drawing = true;
     	 repaint();
     	}
     }
     
     
     /**
      * Draws the result banner on the buffer. The fire image slides left by a fifth of the
      * remaining gap per frame: from 130 it goes 105, 85, 69, 56 and settles at 5, where (1-5)/5
      * truncates to 0.
      */
     public void view(String s)
     {
        int yy=MaxY>>1;
        h.setColor(100,100,100);
        h.fillRect(0,MaxY/3-2,MaxX,MaxY/3+5);
	    h.setColor(250,150,0);
 	    h.fillRect(4,MaxY/3+3,MaxX-9,MaxY/3-5);
      	h.setColor (255,0,0);
      	h.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,Font.SIZE_MEDIUM));
     	h.setColor(255,0,0);
 	    Lamp++;
	    if(Lamp>10){Lamp=0;}
	    if(s =="punto" )
	    {
    	 giocoY=0;
    	 giocoY=giocoY+((1500-giocoY)>>1);
    	 putBob(66,fireX+xx,(MaxY-Bob[66].getHeight())>>1);
         fireX=fireX+((1-fireX)/5);
       	 if(fireX<MaxX)
         {
         // The score reads server first; the point winner's icon (60 for player 0, 61 for player
         // 1) blinks through Lamp.
         if(((human[0].nserv!=2)|(human[1].nserv!=2)))
	     {
          if(servitore==0)
          	{
             GText(0,60+xx,yy+1,(human[0].gamepoint+"  -  "+human[1].gamepoint));
             if(nHumPass==0)
               {
        		if(Lamp>5)
        		{
                 putBob(60,60+xx,yy-Bob[60].getHeight());
                }
               putBob(61,90+xx,(MaxY>>1)-Bob[60].getHeight());
               }
               if(nHumPass==1)
               {
                 putBob(60,60+xx,yy-Bob[60].getHeight());
                   if(Lamp>5)
                   {
                    putBob(61,90+xx,yy-Bob[60].getHeight());
                   }
               }
         }
          else if(servitore==1)
          {
            GText(0,60+xx,yy+1,(human[1].gamepoint+"  -  "+human[0].gamepoint));
            if(nHumPass==0)
            {
               putBob(61,60+xx,yy-Bob[60].getHeight());
              if(Lamp>5)
               {
                putBob(60,90+xx,yy-Bob[60].getHeight());
               }
            }
            if(nHumPass==1)
            {
              if(Lamp>5)
              {
               putBob(61,60+xx,yy-Bob[60].getHeight());
              }
              putBob(60,90+xx,yy-Bob[60].getHeight());
            }
          }
         }
        }
	    }
 	    if(s =="second" )   //seconda
 	    {
      	 giocoY=0;
      	 giocoY=giocoY+((15-giocoY)>>1);
    	 putBob(66,fireX+xx,(MaxY-Bob[66].getHeight())>>1);
         fireX=fireX+((1-fireX)/5);
      	 if(fireX<MaxX)
      	  {
      		GText(0,50+xx,60,("second"));
    		GText(0,50+xx,70,("serve"));
      	  }
 	    }
 	    if(s =="gamewon" )    //rolling msg varri games
 	    {
       	 giocoY=0;
      	 giocoY=giocoY+((15-giocoY)>>1);
    	 putBob(66,fireX+xx,(MaxY-Bob[66].getHeight())>>1);
         fireX=fireX+((1-fireX)/5);
         if(gamewon)
         {
         	if(winner==1){setwon("biondo");}
         	else if(winner==0){setwon("moro");}
         }
        GText(0,10+xx,20,("games  "+String.valueOf(human[1].games)));
        GText(0,45+xx,90,("games  "+String.valueOf(human[0].games)));
 	   	}
        if(s =="setwon" )    //rolling msg varri set
        {
         giocoY=0;
      	 giocoY=giocoY+((15-giocoY)>>1);
         fireX=fireX+((1-fireX)/5);
         if(gamewon)
         {
         	if(winner==1){setwon("biondo");}
         	else if(winner==0){setwon("moro");}
         }
        GText(0,10+xx,20,("set  "+String.valueOf(human[1].sets)));
        GText(0,45+xx,100,("set  "+String.valueOf(human[0].sets)));
 	   	}
        // In demo mode, once two games are done the notice shows and after 50 frames exitFlag ends
        // the game.
        if(demo)
          if(demoend)
          {
        	 if(fireX<200)
             {
              GText(0,15,70,("demo version"));
            fireX=fireX+((1-fireX)/5);
            democ++;
             }	
            if(democ==50){democ=0;FlagMenu=true;human[0].win=true;FlagMenu=false;exitFlag=true;}
          }
        h.setColor(255,255,255);
        h.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,Font.SIZE_SMALL)); 
     }
     
     // shows the winner of the game or set on the banner
     public void setwon(String player)
     {
		  // Icon 60 for "moro", 61 otherwise; the == test matches because callers pass string
		  // literals.
		  putBob(player=="moro"?60:61,60+xx,(MaxY>>1)-Bob[60].getHeight());
		  }
	    /**
	     * Turns point counts into banner text and awards games. Outside a tie-break points read 0,
	     * 15, 30, 40; from 4 points a game needs a 2-point lead, so 5-3 wins, 4-4 reads 40-40 and
	     * 5-4 shows adv. The winner's game count rises, points reset and the serve passes. In a
	     * tie-break points show as numbers and a game goes to the first with 7 and a 2-point lead.
	     * controlSet then checks the set.
	     */
	    public void games()
	     {
		  if(gamewon)
		  {
		   // The demo ends after two games in total.
		   if((demo==true)&&(human[0].games+human[1].games==2)){demoend=true;}
		   limit=10;
		  }
		  else limit=10;
		  
		  if(!tieBreak)
		  {
	      //CONDIZIONI PER PUNTI
	      {	      
		  if(human[0].point==0) {human[0].gamepoint="0";}
	      else if(human[0].point==1) {human[0].gamepoint="15";}
	      else if(human[0].point==2) {human[0].gamepoint="30";}
	      else if(human[0].point==3) {human[0].gamepoint="40";}
	      else if(human[0].point==4) {human[0].gamepoint="40";}
	   	  if(human[1].point==0) {human[1].gamepoint="0";}
	      else if(human[1].point==1) {human[1].gamepoint="15";}
	      else if(human[1].point==2) {human[1].gamepoint="30";}
	      else if(human[1].point==3) {human[1].gamepoint="40";}
	      else if(human[1].point==4) {human[1].gamepoint="40";}
	      if(human[0].point>=4)
	      {
	    	 if(human[1].point>=3)
	    	 {
	    	  if(human[0].point-human[1].point==2)
	    	  {
	    	   servitore=1-servitore;
	    	   human[0].games++;
	    	   winner=0; 
	           gamewon=true;
	    	   human[0].point=0;
	     	   human[1].point=0;
	    	  }
	    	  else
	    	  {
	    	   if(human[0].point>human[1].point) {human[0].gamepoint="adv";human[1].gamepoint="40";}
	    	   if(human[1].point>human[0].point) {human[1].gamepoint="adv";human[0].gamepoint="40";}
	           if(human[1].point==human[0].point){human[1].gamepoint="40";human[0].gamepoint="40";}
	    	  }
	         }
	         else if(human[1].point<=2)
	    	 {
	    	  servitore=1-servitore;
	          human[0].games++;
	          winner=0;
	          gamewon=true;
	    	  human[0].point=0;
	     	  human[1].point=0;
	    	 }
	      }
	        if(human[1].point>=4)
	        {
	    	 if(human[0].point>=3)
	    	 { 
	    	  if(human[1].point-human[0].point==2)
	    	  {
	    	   servitore=1-servitore;
	    	   human[1].games++;
	    	   winner=1;
	    	   gamewon=true;
	    	   human[0].point=0;
	     	   human[1].point=0;
	    	  }
	    	  else
	    	  {
	    	   if(human[0].point>human[1].point) {human[0].gamepoint="adv";human[1].gamepoint="40";}
	    	   if(human[1].point>human[0].point) {human[1].gamepoint="adv";human[0].gamepoint="40";}
	    	  }
	         }
	         else if(human[0].point<=2)
	    	 {
	    	  servitore=1-servitore;
	          human[1].games++;
	          winner=1;
	          gamewon=true;
	    	  human[0].point=0;
	     	  human[1].point=0;
	    	 }
	      }   
	     } 
		  }	      
	    //RISULTATI
		  else if(tieBreak)
	      {
	    	  human[0].gamepoint=Integer.toString(human[0].point);
	    	  human[1].gamepoint=Integer.toString(human[1].point);
	    	  if(human[0].point>=7)
	    	  	{
	    		  if(human[1].point<=human[0].point-2)
		    	   {
	    		     human[0].games++;
	    		     winner=0; 
		             gamewon=true;
		    	   }
	    	  	}
	    	  if(human[1].point>=7)
	    	  	{
	    		  if(human[0].point<=human[1].point-2)
		    	   {
	    		     human[1].games++;
	    		     winner=1;
		             gamewon=true;
		    	   }
	    	  	}
	      }
			  controlSet();
  	    }
	    
	    public void controlSet()
	    {
	    	//PARI PER FINE DELL'INCONTRO
	             if(human[0].games==6&&human[1].games==6)
	            	 tieBreak=true;
	             // Checks for a set: 6 games against fewer than 5, or 7-5, wins, while 6-5 plays
	             // on; 6-6 starts a tie-break, whose winner reaches 7. A won set clears games and
	             // points, then Match checks the match.
	             if(human[0].games==6&&human[1].games<5)
	              {human[0].sets++;setwon=true;}
	             else if(human[0].games==7 && human[1].games==5)
	              {setwon=true;human[0].sets++;}
	             if(human[1].games==6&&human[0].games<5)
	              {human[1].sets++;setwon=true;}
	             else if(human[1].games==7 && human[0].games==5)
	              {setwon=true;human[1].sets++;}
	             if(tieBreak&human[0].games==7)
	              {setwon=true;human[0].sets++;tieBreak=false;}
	             if(tieBreak&human[1].games==7)
	              {setwon=true;human[1].sets++;tieBreak=false;}
	            if(setwon) {human[0].games=0;human[1].games=0;human[0].point=0;human[1].point=0;}
	            Match();
	          }
	    
	     /**
	      * Three sets wins the match for player 0; three for player 1 returns to the menu.
	      */
	     public void Match()
	     {
	    	 if(human[0].sets==3){matchwon=true;human[0].match++;}
	         if(human[1].sets==3){matchwon=false;FlagMenu=true;human[0].win=true;deallGioco();CaricaBobMenu();}
	         if(human[0].match==3){human[0].win=true;}
	         if((human[0].match==2)&(human[1].sets==3)){human[1].win=true;}
	     }
	     
		 /**
		  * Referees a point each frame; ball.ys == ombra.ys means the ball is on the ground. In a
		  * rally, a first bounce on the hitter's own side, a second bounce, a bounce beyond x
		  * ±3650 or past z 13000 or -12500, or an unbounced ball past z ±13500 ends the point.
		  * During a serve the first bounce must land in the service box for the current half.
		  */
		 public void checkPoint()
		    {
		      if(!punto)
		    	 {
		          if(!servFlag)  
		          {
		    	    if((!ball.rimbalzo)&(ball.ys==ombra.ys))
		    	    {
		    	     ball.rimbalzo=true;
		    	     if(human[1].lastHit&ball.zs>0)
		    	     {
		    		  human[0].point++;
		    	      if(human[servitore].nserv==2)
		    	        {human[servitore].nserv++;}
		    	      nHumPass=0;
		    	      punto(0);
		    	     }
		    	     else if(human[0].lastHit&ball.zs<0)
		    	     { 
		    		  if(human[servitore].nserv==2)
		    	         {human[servitore].nserv++;}
		    	      human[1].point++;
		    	      nHumPass=1;
		    	      punto(1);
		    	     }
		    	    }
		    	    else if(ball.rimbalzo&ball.ys==ombra.ys)
		    	    {
		    	     if(human[1].lastHit&ball.zs>0)
		    	      {
		    	       if(human[servitore].nserv==2)
		    	        {human[servitore].nserv++;}
		    	       human[0].point++;
		    	       nHumPass=0;
		    	       punto(0);
		    	      }
		    	     else if(human[0].lastHit&ball.zs<0)
		    	      {
		    	   	   if(human[servitore].nserv==2)
		    	       {human[servitore].nserv++;}
		    	       human[1].point++;
		    	       nHumPass=1;
		    	       punto(1);
		    	      }
		    	     if((human[1].lastHit&ball.zs<0&!punto))
		    	       {
		    	    	if(human[servitore].nserv==2)
		    	    	 {human[servitore].nserv++;}
		    	    	else if(!gamewon){dxsn=1-dxsn;}
		    	    	human[1].point++;
		    	    	nHumPass=1;
		    	    	punto(1);
		    	       }
		    	     else if((human[0].lastHit&ball.zs>0&!punto))
		    	       {
		    	    	if(human[servitore].nserv==2)
		    	    	 {human[servitore].nserv++;}
		    	    	else if(!gamewon){dxsn=1-dxsn;}
		    	    	human[0].point++;
		    	    	nHumPass=0;
		    	    	punto(0);
		    	        }
		    	       ball.rimbalzo=false;
		    	     }
		    		if(((ball.zs>13000|ball.zs<-12500)|ball.xs<-3650|ball.xs>3650)&ball.rimbalzo&!punto)
		    		{
		    		  if(ball.ys==ombra.ys)
			    	    {
		    		     if(human[0].lastHit)
			    	      {
		    		    	if(human[servitore].nserv==2)
			    	          {human[servitore].nserv++;}
		    		    	human[1].point++;
		    		    	dxsn=1-dxsn;
		    		    	nHumPass=1;
		    		        punto(1);
			    	      }
			    	     else if(human[1].lastHit&!punto&!servFlag)
			    	      {
		    		    	 if(human[servitore].nserv==2)
		    		    	  {human[servitore].nserv=1;}
		    		    	 nHumPass=0;
		    		    	 human[0].point++;
		    		    	 dxsn=1-dxsn;
		    		    	 punto(0);
			    	      }
			    	    }
		    		}
		    		else if((!ball.rimbalzo&((ball.zs>13500|ball.zs<-13500)))&!punto)
		    		{
		    		  ball.rimbalzo=false;
		    		  if(human[0].lastHit)
			    	     {
			    		  if(human[servitore].nserv==2)
			    	       {human[servitore].nserv++;}
			    		  human[1].point++;
		    		      dxsn=1-dxsn;
			    		  nHumPass=1;
			    		  punto(1);
			    	      }
			    	      else if(human[1].lastHit)
			    	      {
			    		   if(human[servitore].nserv==2)
		    		         {human[servitore].nserv++;}
			    	       human[0].point++;
			    	       dxsn=1-dxsn;
			    	       nHumPass=0;
			    	       punto(0);
			    	      }
	    	    	}
			    }
			    else  //inizio battuta
			     {
			      if(human[0].hit|human[1].hit|ball.rimbalzo)
			      {
			       servFlag=false;
			      }
			       // Serve bounce: in half 0 a serve by player 0 must land at z 0..6400 and x
			       // 0..3450; otherwise it is a fault, or on the second serve a double fault that
			       // scores for the receiver. Half 1 mirrors the x range.
			       if((!ball.rimbalzo)&(ball.ys==ombra.ys)&human[servitore].comporta!=3&human[servitore].comporta!=6)
			       {
			        ball.rimbalzo=true;
			        if(dxsn==0)
			          {
				       if(human[0].lastHit)
				         {
				       	  if(ball.zs<0|ball.zs>6400|ball.xs<0|ball.xs>3450)
				       	    {
				       		 if(human[servitore].nserv==2)
				       	      {human[servitore].nserv=3;dxsn=1-dxsn;human[1].point++;punto(0);}
				       		 else{human[servitore].nserv++;ball.counter=0;nHumPass=1;punto(1);}
				          }
    			         }
			       	     else if(human[1].lastHit)
			            {
				         if(ball.zs>0|ball.zs<-6000|ball.xs<-3450|ball.xs>0)
				          {
					       if(human[servitore].nserv==2)
				           {human[servitore].nserv=1;dxsn=1-dxsn;human[0].point++;}
					       else{human[servitore].nserv++;}
				           nHumPass=0;
				           punto(0);
				          }
			     	    }
			          }
			         if(dxsn==1)
			          {
				       if(human[0].lastHit)
				        {
				         if(ball.zs<0|ball.zs>6400|ball.xs>0|ball.xs<-3450)
				         { 
					      if(human[servitore].nserv==2)
					       {human[servitore].nserv=3;dxsn=1-dxsn;human[1].point++;}
					      else{human[servitore].nserv++;}
				          nHumPass=1;
				          punto(1);
				         }
				       }
			     	   else if(human[1].lastHit)
				       {
				        if(ball.zs>0|ball.zs<-6400|ball.xs<0|ball.xs>3450)
				        {
				    	 if(human[servitore].nserv==2)
				    	  {human[servitore].nserv=1;dxsn=1-dxsn;human[0].point++;}
				    	 else{human[servitore].nserv++;}
				         nHumPass=0;
				         punto(0);
				        }
				       }
			         }
			       }
			       else if(((human[0].lastHit&!human[0].serve)|(human[1].lastHit&!human[1].serve))&ball.rimbalzo)
			       {
				    ball.rimbalzo=false;
				    if(human[0].lastHit)
				     {
				      servFlag=false;
				      human[0].serve=false;
				      human[1].serve=false;
				      nHumPass=0;
				      punto(0);
				     }
			     	else if(human[1].lastHit)
				     {
					  servFlag=false;
					  human[0].serve=false;
					  human[1].serve=false;
					  nHumPass=1;
					  punto(1);
					}
			     }
			    }
		    }
		   } 
		  
	    /**
	     * True for even p: p/2*2 equals p only then, e.g. 3/2*2 is 2.
	     */
	    public boolean Pari(int p)
	    {
	    	if(p/2*2==p|p==0){return true;}
	    	else {return false;}
	    }

	    /**
	     * Key help screen: redraws the list until a key is down, then clears the buffer. It runs
	     * inside CheckKey, so the menu waits meanwhile.
	     */
	    public void HandleKey()
	    {
	       	while(!AnyKeyPressed())
	         {
		       ResetKeys();
		       putBob(68,0,0);
			   GText(0,20,10,"1 - up");
			   GText(0,20,23,"4 - down");
			   GText(0,20,36,"5 - left");
			   GText(0,20,49,"6 - right");
			   GText(0,20,62,"7 - service");
			   GText(0,20,75,"0 - select");
			   GText(0,20,88,"# - back-exit");
		     	 UpdateIMC();
	         }
	       	ClearIMC();
	    }
	    
	    /**
	     * Menu loop, run until a choice clears FlagMenu. Each pass reads keys, draws the backdrop,
	     * court icon, difficulty number and six items, shifts the selected item by wobble, then
	     * repaints and waits out 110 ms.
	     */
	    public void HandleMenu()
	    {
	      int n=1;
	      int wobble=0;
	      int pause=0;
	      // Both offsets centre the fire image's width on the buffer.
	      xx=(MaxX-Bob[66].getWidth())>>1;
		  zz=(MaxX-Bob[66].getWidth())>>1;
		  if(zz<-2000){zz=0;}
	      ClearIMC();
	      while(FlagMenu)
	      {
	      CheckKey();
	      if(FlagMenu)
		    {
		     if(drawing&Bob[68]!=null){putBob(68,0,0);}
		 	 putBob(4+campoIcon,85,9);
			 GText(0,85,18+Yvar,Integer.toString(level+1));
		 	 // wobble oscillates between -5 and 5 and shifts the selected menu line from side to side.
		 	 if(n!=0){wobble++;}else if(n==0){wobble--;}
		 	 if(wobble>=5|wobble<=-5)
		       {if(n==0)n=1;else if(n==1)n=0;}
		     String f=null;
		     if(SoundOnFlag){f="on";}
		     else f="off";  
	    	  // The cursor ball sits beside the selected row, at y = 10 + 13*inc.
	    	  putBob(62,10,10+Yvar*inc);
	    	   if(demo)
	    	     {
	    	       pause++;
	    		   if(pause<10)
	    	         {
	    	          GText(0,MaxX-70,MaxY-50,"demo");
	    	         }
	    	        else if(pause>20){pause=0;}  
	    	     }
	    	  if(inc==0)//play
	 		     {
			      GText(0,20+zz+wobble,5,"play now");
			      GText(0,20+zz,18,"court");
			      GText(0,20+zz,31,"difficulty");
			      GText(0,20+zz,44,"sound "+f);
			      GText(0,20+zz,57,"keys");
			      GText(0,20+zz,70,"exit");
	 		     }
	    	  else if(inc==1)//court
		 	     {
			      GText(0,20+zz,5,"play now");
			      GText(0,20+zz+wobble,18,"court");
			      GText(0,20+zz,31,"difficulty");
			      GText(0,20+zz,44,"sound "+f);
			      GText(0,20+zz,57,"keys");
			      GText(0,20+zz,70,"exit");
	 		     }
	    	  else if(inc==2)//level
		 	     {
			      GText(0,20+zz,5,"play now");
			      GText(0,20+zz,18,"court");
			      GText(0,20+zz+wobble,31,"difficulty");
			      GText(0,20+zz,44,"sound "+f);
			      GText(0,20+zz,57,"keys");
			      GText(0,20+zz,70,"exit");
	 		     }
	    	  else if(inc==3)//sound
		 	     {
			      GText(0,20+zz,5,"play now");
			      GText(0,20+zz,18,"court");
				  GText(0,20+zz,31,"difficulty");
			      GText(0,20+zz+wobble,44,"sound "+f);
				  GText(0,20+zz,57,"keys");
			      GText(0,20+zz,70,"exit");
		 		 }
	    	  else if(inc==4)//keys
	 	         {
			      GText(0,20+zz,5,"play now");
			      GText(0,20+zz,18,"court");
				  GText(0,20+zz,31,"difficulty");
				  GText(0,20+zz,44,"sound "+f);
				  GText(0,20+zz+wobble,57,"keys");
			      GText(0,20+zz,70,"exit");
	 	         }
	    	  else if(inc==5)//exit
	 	         {
			      GText(0,20+zz,5,"play now");
			      GText(0,20+zz,18,"court");
				  GText(0,20+zz,31,"difficulty");
				  GText(0,20+zz,44,"sound "+f);
			      GText(0,20+zz,57,"keys");
			      GText(0,20+zz+wobble,70,"exit");
	 	         }
		      UpdateIMC();
		      Sync(110);
             }
	      }
	    }
	    
	    /**
	     * Shows the predicted landing target while player 0's shot is in play. The projection
	     * writes screen pixels into mirinoX and mirinoZ; CalcBall recomputes the world values next
	     * frame.
	     */
	    public void HandleMirino()
        {
         if(human[0].lastHit&!human[1].hit&!punto)
         {
    	    trasf3d(mirinoX,0,mirinoZ);
    	 	mirinoX=myarr[0];
    	 	mirinoZ=myarr[1];
    	 	putBob(65,mirinoX-5+XScr,mirinoZ+YScr);
             
           }
        }
        
        /**
         * Thread body: setup, then the main loop until exitFlag. Each game frame scrolls the view,
         * clears to the court colour, draws the court, then runs input, computer, players, ball,
         * referee and banner in that order before repainting and waiting. The order matters:
         * CalcComputer reads mirino in world units before HandleMirino projects it, and checkPoint
         * reads the ball after HandleBall moves it.
         */
        public void run() throws NullPointerException
        {  
   	  	 InitScreen();
   	     loadBob(10,"/effect/sfondo.png");
	  	 CaricaBobMenu();
	  	 LoadSoundMMAPI(3,"/sound/ball.mid");
	  	 LoadSoundMMAPI(4,"/sound/rimb.mid");
	     loadKey();
         ClearIMC();
         UpdateIMC();
	     InitSync();
	     // The registration lock: a locked game plays in demo mode.
	     Protection protection=new Protection(this,"213");
	     // Only a locked game shows the form; demo stays false once unlocked.
	     if(!protection.isUnlocked()){protection.ShowRegistrationForm();demo=!protection.isUnlocked();}
         while(!exitFlag)
         {
          //MAIN MENU LOOP
          if(FlagMenu)
          {
        	HandleMenu();
          }
          //GAME LOOP
          if(!FlagMenu&exitFlag)
          {
    	    return;
          }
          // The view follows player 0's x and the ball's z at 1/100 scale, clamped to ±37 and ±13
          // pixels; player x -2000 gives XScr 20.
          XScr=-(human[0].xs/100);
    	  YScr=(ball.zs/100);
    	  int maxXScr=((205-MaxX)>>1);
    	  if(XScr>maxXScr){XScr=maxXScr;}
    	  if(XScr<-maxXScr){XScr=-maxXScr;}
    	  int maxYScr=((156-MaxY)>>1);
    	  if(YScr>maxYScr){YScr=maxYScr;}
    	  if(YScr<-maxYScr){YScr=-maxYScr;}
    	  // Court colour by campoIcon, 0 to 2.
    	  if (campoIcon==0){h.setColor (212, 80, 48);}
    	  if (campoIcon==1){h.setColor (96, 128, 196);}
    	  if (campoIcon==2){h.setColor (85, 204, 68);}
    	  if(drawing){h.fillRect(0, 0, MaxX, MaxY);}
    	  // Court image centred: x = XScr - 38, y = YScr + 7.
    	  putBob(0,0+XScr+((MaxX>>1)-103),YScr+((MaxY>>1)-58));
    	  CheckKey();
    	    // The quit key may have set exitFlag inside CheckKey.
    	    if(exitFlag){return;}
    	  CalcComputer();
    	  HandleMirino();
    	  HandleHuman(1);
    	  HandleBall(0);
          HandleHuman(0);
    	  checkPoint();
    	  Pannello();
    	  // The power meter is drawn only during a serve; otherwise the peak is cleared.
    	  if(servFlag){power();}
    	  else {maxCount=0;}
        UpdateIMC ();
        Sync(110);
       }
       stop();
     }
	     
    void stop()
     {
      AniThread = null;
      iMidlet.fxEnd();
     }
    
     /**
      * Nulls the sprite, key and player arrays.
      */
     public void deAlloc()
     {
      Bob=null;
      KeyState=null;
      human=null;
     }
     
    /**
     * Draws white, left-aligned text at mmX, mmY.
     */
    public void GText(int sel, int mmX, int mmY, String mmT)
    {
    	putString(mmT,mmX,mmY,255,255,255,false);
    }
    
    /**
     * Starts the Sync clock and enables drawing.
     */
    public void InitSync()
    {
     StartTime = System.currentTimeMillis();
     drawing = true;
    }
  
    // keeps a steady frame time; frames are skipped when running late
    public void Sync(int TargetTime)
    {
     // Holds each frame to TargetTime ms. CompTime gains the target minus the time since the last
     // call: a frame that took 80 ms at target 110 adds 30, which is busy-waited. A negative
     // budget marks the next frame as not drawn; once more than eight frames behind (below -880)
     // the budget resets and drawing resumes.
     long y,currTime = System.currentTimeMillis();
   	    CompTime = (int)(CompTime + (TargetTime - (currTime - StartTime)));
       if(CompTime > 0)           
        {
    	if(drawing)
    	{
    	 y = 0;     
   	     // Busy wait; y ends at least as large as the budget, so any overshoot carries into the
   	     // next frame as a negative remainder.
   	     while ((CompTime) - y > 0){y = System.currentTimeMillis() - currTime;}
    	 CompTime = (int)(CompTime - y);
    	}
    	drawing = true;
        }
      else
       {
    	drawing = false;	
    	if (CompTime < - (TargetTime << 3)) 
    	{
      	 drawing = true;
     	 CompTime = 0;
    	}
       } 	
      // Restarting the clock after the wait keeps the wait from counting against the next frame.
      StartTime = System.currentTimeMillis();
    }
   
    /**
     * Queues a repaint of the buffer area and blocks in serviceRepaints until paint has copied it,
     * so the game thread does not draw into the buffer mid-copy. Frames marked late are not shown.
     */
    public void UpdateIMC ()
   {
    if (FirstPaint == true)
    {
     repaint(0,0,MaxX,MaxY);
     serviceRepaints ();
     FirstPaint = false;
    }
    if (drawing == false) return;
       repaint(0,0,MaxX,MaxY);
       serviceRepaints ();
   }

      /**
       * Resets the clip and clears the whole buffer to black.
       */
      public void ClearIMC()
       {
         if (drawing == false) return;
         h.setClip(0,0,MaxX,MaxY);
         h.setColor (0,0,0);
         h.fillRect(0,0,MaxX,MaxY);
       }
      
      /**
       * Draws the nine lines from lines(), offset by the scroll.
       */
      public void drawlines()
     {
      for(int i=0;i<ax.length;i++)
        {
         putline(ax[i],ay[i],bx[i],by[i]);
        }
     }
      
      /**
       * Projects the court lines: baselines at z ±11500, outer sidelines at x ±4600, inner
       * sidelines at ±3450 (the x limit checkPoint uses for serves), the centre line and the
       * service lines at z ±6200.
       */
      public void lines()
     {
      //X
      trasf3d(-4600,0,11500);
      ax[0]=myarr[0];
      ay[0]=myarr[1];
      trasf3d(4600,0,11500);
      bx[0]=myarr[0]; 
      by[0]=myarr[1];
      trasf3d(-4600,0,-11500);
      ax[1]=myarr[0];
      ay[1]=myarr[1];
      trasf3d(4600,0,-11500);
      bx[1]=myarr[0]; 
      by[1]=myarr[1];
      //Z
      trasf3d(4600,0,-11500);
      ax[2]=myarr[0];
      ay[2]=myarr[1]; 
      trasf3d(4600,0,11500);
      bx[2]=myarr[0];
      by[2]=myarr[1];
      trasf3d(-4600,0,-11500);
      ax[3]=myarr[0];
      ay[3]=myarr[1]; 
      trasf3d(-4600,0,11500);
      bx[3]=myarr[0];
      by[3]=myarr[1];
      trasf3d(-3450,0,-11500);
      ax[4]=myarr[0];
      ay[4]=myarr[1]; 
      trasf3d(-3450,0,11500);
      bx[4]=myarr[0];
      by[4]=myarr[1];
      trasf3d(3450,0,-11500);
      ax[5]=myarr[0];
      ay[5]=myarr[1]; 
      trasf3d(3450,0,11500);
      bx[5]=myarr[0];
      by[5]=myarr[1];
      //centre line
      trasf3d(0,0,-11500);
      ax[6]=myarr[0];
      ay[6]=myarr[1]; 
      trasf3d(0,0,11500);
      bx[6]=myarr[0];
      by[6]=myarr[1];
      //--serv--//
      trasf3d(-3450,0,-6200);
      ax[7]=myarr[0];
      ay[7]=myarr[1]; 
      trasf3d(3450,0,-6200);
      bx[7]=myarr[0];
      by[7]=myarr[1];
      trasf3d(-3450,0,6200);
      ax[8]=myarr[0];
      ay[8]=myarr[1]; 
      trasf3d(3450,0,6200);
      bx[8]=myarr[0];
      by[8]=myarr[1];
     }
      
      public void putline(int x,int y,int a,int b) {
   	     if(drawing) {
          h.setColor (255,255,255);
	      h.setStrokeStyle(Graphics.SOLID);
	      h.drawLine(XScr+x,YScr+y,XScr+a,YScr+b); } 
   	  }
      
      /***********SOUNDS MANAGER MMAPI*********/
      
     public void StopSoundMMAPI(int S)
    {
       // Stops slot S and clears the current-sound marker if it was S.
       if(DBufferMMAPI[S]!=null)
         {
  		    if(CurrBufferMMAPI==S){CurrBufferMMAPI=0;}
            try{DBufferMMAPI[S].stop();  // Stop sound
 	            DBufferMMAPI[S].realize();}
 	        catch (MediaException ex ){}
         }
    }
    
    /**
     * A missing VolumeControl makes setLevel throw; the error is printed and play goes on.
     */
    public void SetVolume(int S,int Vol)
    {
    	try { VolCon[S].setLevel(Vol);}
 	    catch (Exception ex) { System.out.println("NoVolume "+S); }
    }
   
/**************PLAY SUONETTI**************************/
  
	boolean PlaySoundMMAPI(int S,int Rate,int Vol,int Loop)
	{
	  // Plays slot S Loop times at Vol. Volume 0 stops the current sound and S instead. Otherwise
	  // a different sound still playing is interrupted unless its priority is higher, and a replay
	  // of the current sound restarts it. On success S becomes current; on any exception nothing
	  // is current.
	  if(DBufferMMAPI[S]==null) return false;
      if(Vol == 0)
      {
       if(CurrBufferMMAPI!=0) //esiste id sound
       {
        if(DBufferMMAPI[CurrBufferMMAPI]!=null)   //se e' debuffer corrente
        {
          if(PlayingSoundMMAPI(CurrBufferMMAPI)) //se e' in playing avanti
             StopSoundMMAPI(CurrBufferMMAPI);    //istruzione a stoppare 
        }
       }
 	    StopSoundMMAPI(S);   //in ogni caso stoppo S
 	    CurrBufferMMAPI=0;  
 	    CurrLoop=1;
 	    return false;
       }
       
       if(CurrBufferMMAPI>0)  //se esiste id in re
       {
     	    if(CurrBufferMMAPI != S)
 	        {
 	 	      if(DBufferMMAPI[CurrBufferMMAPI]!=null) //buffer
 	 	      {    	           		  
 	 	        if(PlayingSoundMMAPI(CurrBufferMMAPI)) //se on
 	 	        {
 	   	         if(DBufferPriorityMMAPI[CurrBufferMMAPI]>DBufferPriorityMMAPI[S]) return false; 
  	 	         StopSoundMMAPI(CurrBufferMMAPI);//stoppo cur 
 	   	         CurrBufferMMAPI=0; //cancello riferimento
 	 	        }
 	 	      }
 	        }
        } 	         
 	      try 
 	       {
  	       if(S == CurrBufferMMAPI) //pla e'rich ed e'anche cur
 	       {
  	        if(DBufferMMAPI[S]!=null)
 	 	     if(PlayingSoundMMAPI(S)) StopSoundMMAPI(S);//out ed in,riparto da 0
 	       }
           SetVolume(S,Vol);
           DBufferMMAPI[S].setLoopCount(Loop);//in ogni caso playa richiesto va
           DBufferMMAPI[S].start();
 	       CurrLoop=Loop;
  	       CurrBufferMMAPI=S; //nuovo sound corrente
 	       return true;
 	      }
 	      catch (Exception e) { CurrBufferMMAPI=0; return false; }           		
    }
 	
 	/**
 	 * True only while the player in slot S is in the STARTED state.
 	 */
 	boolean PlayingSoundMMAPI (int S)
 	{
 	  if(DBufferMMAPI[S]!= null)
 	   return(DBufferMMAPI[S].getState()==Player.STARTED);
 	  return false;
 	 }
 	 
 	/**
 	 * Creates a MIDI player for slot S from a resource. realize comes before getControl because
 	 * controls are available only from the REALIZED state, and prefetch cuts the delay of the
 	 * first start. Errors are printed along with whatever the slot holds.
 	 */
 	public void LoadSoundMMAPI(int S,String Name)
 	 {
  	  try 
	   {
 	    DBufferStreamMMAPI[S] = this.getClass().getResourceAsStream(Name);
		    DBufferMMAPI[S] = Manager.createPlayer( DBufferStreamMMAPI[S], "audio/midi");
		    DBufferMMAPI[S].realize();
		    VolCon[S] = (VolumeControl)DBufferMMAPI[S].getControl("VolumeControl");
	    DBufferMMAPI[S].prefetch();
	   } 
  	  catch ( Exception e )
       {
         System.out.println("NoSound "+Name+" "+e.toString()+" >> "+DBufferMMAPI[S]);		
	   }
 	 }

    /**
     * Stops and releases slot S and its stream; errors are printed.
     */
    public void FreeSoundMMAPI(int S)
    {
       if(DBufferMMAPI[S]!=null)
         try{
    	     StopSoundMMAPI(S);    //stoppo effetto
    	     DBufferMMAPI[S].deallocate();
     	     DBufferMMAPI[S].close();
			 DBufferMMAPI[S]= null;
	         DBufferStreamMMAPI[S].close();
	         DBufferStreamMMAPI[S]= null;
			 System.gc();
    	   }
            catch(Exception e)
          {
              System.out.println("Error in free sound: "+e.toString());
          }
    }
   
     
}
