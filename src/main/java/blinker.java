/*
 * Cycles through text lines given as item0, item1 and onward parameters, showing each one centred
 * and fading it in and out a set number of times. init reads the parameters and builds a six-step
 * palette from the foreground colour to the background colour. A worker thread started by start
 * draws into an offscreen image through g2 and copies it to the screen through g after every step.
 * If the two registration parameters fail to match fixed values, run draws a notice instead and
 * ends.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class blinker extends Applet implements Runnable {
	String items[];
	/**
	 * i, j and k are shared loop counters; run uses j for the item, k for the blink and i for the
	 * palette step.
	 */
	private int blinks, i,j,k,fontsize, textdelay, delay, maxitems;
	private Font font;
	private Image bufferscreen;
	private Dimension d;
	private Color fadecolors[],backgroundcolor;
	private Thread program_thread;
	private int backgroundcolorint, foregroundcolorint;
	private boolean registered;
	private String fontname;
	private Graphics g,g2;
	
	public void init() {
		super.init();
		setLayout(null);
		// Creating the peer first matters because createImage returns null for a component that is
		// not yet displayable.
		addNotify();
		prepareVariables();
		d = size();
		resize(d.width, d.height);
		bufferscreen = createImage(d.width,d.height);
		g = getGraphics();
		g2 = bufferscreen.getGraphics();
		font = new Font(fontname,Font.PLAIN,fontsize);
		// add the background color as the last term
		fadecolors = new Color[6];
		// Subtraction binds before >>, so each channel difference is taken and then shifted, and
		// it is split into four integer steps. Example: red 255 over a background of 0 gives a
		// step of 63 and reds 255, 192, 129, 66, 3. The last slot holds the exact background
		// colour.
		double fromColorRed = (foregroundcolorint&0xFF0000)-(backgroundcolorint&0xFF0000) >> 16,fromColorRed_div_limit = (int)fromColorRed/4;
		double fromColorGreen = (foregroundcolorint&0x00FF00)-(backgroundcolorint&0x00FF00) >> 8,fromColorGreen_div_limit = (int)fromColorGreen/4;
		double fromColorBlue = (foregroundcolorint&0x0000FF)-(backgroundcolorint&0x0000FF),fromColorBlue_div_limit = (int)fromColorBlue/4;
		for (i=0;i<5;i++){
			fadecolors[i] = new Color(((((foregroundcolorint&0xFF0000) >> 16) - (int)(fromColorRed_div_limit*i)) << 16) + (((foregroundcolorint&0x00FF00) >> 8 ) - (int)(fromColorGreen_div_limit*i) << 8) + ((foregroundcolorint&0x0000FF)  - (int)(fromColorBlue_div_limit * i)) + 0xFF000000);
		}
		fadecolors[5] = backgroundcolor;
	}
	
	public void prepareVariables(){
		checkreg();
		// Numeric parameters are decimal, except the two colours, which are hexadecimal RRGGBB.
		fontsize = getIntegerParameter("fontsize",10);
		textdelay = getIntegerParameter("textdelay",10);
		delay = getIntegerParameter("delay",10);
		fontname = getParameter("font");
		foregroundcolorint = getIntegerParameter("foreground",16);
		backgroundcolorint = getIntegerParameter("background",16);
		backgroundcolor = new Color(backgroundcolorint);
		blinks = getIntegerParameter("blinks",10);
		maxitems = 0;
		// Items are counted upward from item0 until the first missing index, so a gap ends the
		// list.
		while(getParameter("item" + maxitems) != null)
			 maxitems++;
		items = new String[maxitems];
		for(j=0;j<maxitems;j++)
			items[j] = getParameter("item" + j);
	}
	
	public void run(){
		if (!registered) {
			// print unregistered message on the screen and return
			g2.setColor(Color.black);
			g2.fillRect(0,0,d.width,d.height);
			Font font = new Font("TimesRoman", Font.PLAIN, 12);
			g2.setFont(font);
			g2.setColor(Color.yellow);
			g2.drawString("Registration parameters must ",0,12);
			g2.drawString("be specified. Contact Examplesoft:",0,24);
			g2.drawString("http://www.examplesoft.example",200,24);
			update(g);
			return;
		}
		// draw background
		g2.setColor(fadecolors[fadecolors.length-1]);
		g2.fillRect(0,0,d.width,d.height);
		FontMetrics fm = g.getFontMetrics(font);
		g2.setFont(font);
		// Putting the baseline at (height+fontsize)/2 roughly centres the text vertically: height
		// 40 and fontsize 12 give 26.
		int y = (d.height + fontsize)>>1;
		for (j=0,i=0;;){
			// center the text horizontally
			int x = (d.width - fm.stringWidth(items[j]))>>1;
			for (k=0;k<blinks;k++){
				// Fading in runs from the background colour at index 5 up to index 1. Fading out
				// starts at the full foreground colour at index 0 and ends by redrawing in the
				// background colour, which erases the text.
				for (i=fadecolors.length-1;i>0;i--){
					// draw text with color i
					g2.setColor(fadecolors[i]);
					g2.drawString(items[j],x,y);
					update(g);
					try{
						Thread.sleep(delay); //paus delay time
					}
					catch(InterruptedException e){}
				}
				// hold text at full color
				try{
					// One blink lasts eleven delay pauses plus textdelay: delay 50 with textdelay
					// 1000 gives 1550 ms.
					Thread.sleep(textdelay); //paus text delay time
				}
				catch(InterruptedException e){}
				for (i=0;i<fadecolors.length;i++){
					// draw text with color i
					g2.setColor(fadecolors[i]);
					g2.drawString(items[j],x,y);
					update(g);
					try{
						Thread.sleep(delay); //paus delay time
					}
					catch(InterruptedException e){}
				}
			}
			if(++j > maxitems - 1) j=0;
		}
	}
	
	public void paint(Graphics g){
		if(bufferscreen != null)
			g.drawImage(bufferscreen,0,0,this);
	}
	
	public void update(Graphics g){
		paint(g);
	}
	
	public int getIntegerParameter(String parameter, int radix){ // reads parameter as integer in the given radix
		try{
			// Integer.parseInt also throws NumberFormatException for null, so a missing parameter
			// falls back to 0 as well.
			return Integer.parseInt(getParameter(parameter),radix);
		}catch (NumberFormatException NFE){}
		return 0;
	}
	
	public void checkreg(){ // check registration parameters
		String demicron = getParameter("demicron");
		String reg = getParameter("reg");
		// True only when both parameters are present and equal fixed strings; run checks it once
		// on entry.
		if (demicron != null && reg != null && demicron.compareTo("www.examplesoft.example") == 0 && reg.compareTo("REGISTRATION_CODE") == 0) registered = true;
		else registered = false;
	}
	
	public void start(){
		if (program_thread == null){ // not running.
			program_thread = new Thread(this);
			program_thread.start();
		}
	}

	public void stop(){
		if (program_thread != null && program_thread.isAlive()){ // don't stop if not running
			program_thread.stop();
		}
		// Clearing the field lets start create a new thread, which restarts from the first item.
		program_thread = null;
	}
}
