package ims.cal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferStrategy;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import jcl.loader.LoadListener;

public class Splash extends JFrame implements LoadListener
{
	private JLabel		splashLabel;
	private ImageIcon	nameIcon, progressIcon;
	private ImageIcon[]	icons;
	/**
	 * Footer text drawn centred near the bottom edge; setVersion replaces it.
	 */
	private String		loadInfo = "© 2005 Copyright by Northwind Systems. All rights reserved";
	
	private String		app = "CAPI";
	private Font		progressFont = new Font("Arial",Font.PLAIN,18);
	
	/**
	 * Last percentage shown, kept in 0..99 by setProgress.
	 */
	private int			progressVal = 0;
	/**
	 * Divisor that turns the load-event count into a percentage; chosen per application by
	 * getProgressMax.
	 */
	private int			progressMax = 100;
	/**
	 * Volatile because load callbacks may arrive on a thread other than the one that calls
	 * dispose().
	 */
	private volatile boolean	closed = false;
	
	static public final String APP_CAPI = "CAPI";
	static public final String APP_CDV = "CDV";
	static public final String APP_CMI = "CMI";
	static public final String APP_CSP = "CSP";
	static public final String APP_MYSH = "MYSH";
	static public final String APP_PAPI = "PAPI";
	static public final String APP_QET = "QET";
	static public final String APP_SCU = "SCU";

	static public final String ICO_CALLSRV = "CallServer";
	static public final String ICO_CAPI = "Capi";
	static public final String ICO_HOME = "CatiAtHome";
	static public final String ICO_CAWI = "Cawi";
	static public final String ICO_ESTAT = "eStat";
	static public final String ICO_FOBO = "FoBo";
	static public final String ICO_MOBI = "Mobi";
	static public final String ICO_MYSH = "Mysh";
	
  public Splash(String app, String[] icons)
  {
	setUndecorated(true);  
	setFont(new Font("Arial",Font.PLAIN,11));
	setForeground(new Color(143,147,148));
	// Alpha 0 makes the frame background fully transparent.
	setBackground(new Color(255,255,255,0));
	this.app = app;
	this.progressMax = getProgressMax(app);
	this.nameIcon = getNameImg(app);
	this.splashLabel = new JLabel(getSplashImg());
	// One icon per requested name, in the given order; a name with no matching image leaves a null
	// entry.
	this.icons = new ImageIcon[icons.length];
	for(int i=0;i<icons.length;i++)
		this.icons[i] = getAppImg(icons[i]);
	this.progressIcon = getProgressImg(0);
	getContentPane().add(splashLabel);
	pack();
	// Centres the window on the screen of its own graphics configuration, using the size that
	// pack() just computed.
	Rectangle screenRect = getGraphicsConfiguration().getBounds();
	setLocation(
		screenRect.x + screenRect.width/2 - getSize().width/2,
		screenRect.y + screenRect.height/2 - getSize().height/2
	);
	// pack() has already made the frame displayable, which createBufferStrategy requires.
	createBufferStrategy(2);
	// On non-"indows " systems the first frame is drawn immediately, repeating until the buffer
	// contents survive.
	if( !System.getProperty("os.name").contains("indows ") )
	{
		BufferStrategy bs = this.getBufferStrategy(); 
		Graphics g = null; 
		do
		{ 
			try
			{ 
				g = bs.getDrawGraphics();
				update(g);
			} 
			finally
			{ 
				g.dispose(); 
			} 
			bs.show(); 
		} while( bs.contentsLost() );
	}
  }
  
  /**
   * Returns the expected number of load events per application, so progress nears 100 as loading
   * ends; for example with 465 (SCU), 233 events give 23300/465 = 50. Unknown names fall back to
   * 100.
   */
  private int getProgressMax(String app)
  {
	if( app.equals(APP_CAPI) ) return 1490;
	if( app.equals(APP_CDV) ) return 24;
	if( app.equals(APP_CMI) ) return 1279;
	if( app.equals(APP_CSP) ) return 896;
	if( app.equals(APP_MYSH) ) return 86;
	if( app.equals(APP_PAPI) ) return 1108;
	if( app.equals(APP_QET) ) return 2533;
	if( app.equals(APP_SCU) ) return 465;
	return 100;
  }
  
  private ImageIcon getSplashImg()
  {
	URL url = this.getClass().getResource("/ims/cal/images/splash.png");
	if( url == null )
	  return null;
	else
	  return new ImageIcon(url);
  }
  
  /**
   * Examples: 34 gives round(3.4) = 3, so 30; 35 gives 4, so 40; 4 gives 0, which becomes 10; 99
   * gives 100, so preloader_100.png.
   */
  private ImageIcon getProgressImg(int progress)
  {
	//round to the nearest ten, at least 10
	progress = 10*(int)Math.round(1D*progress/10D);
	if( progress == 0 ) progress = 10;
	URL url = this.getClass().getResource("/ims/cal/images/preloader_"+progress+".png");
	if( url == null )
	  return null;
	else
	  return new ImageIcon(url);
  }
  
  private ImageIcon getNameImg(String name)
  {
	URL url = this.getClass().getResource("/ims/cal/images/nazwa_"+name+".png");
	if( url == null )
	  return null;
	else
	  return new ImageIcon(url);
  }
  
  private ImageIcon getAppImg(String name)
  {
	URL url = this.getClass().getResource("/ims/cal/images/ic_"+name+".png");
	if( url == null )
	  return null;
	else
	  return new ImageIcon(url);
  }

  public String getLoadInfo()
  {
	return loadInfo;
  }
  
  /**
   * Only the footer strip is repainted on "indows " systems; elsewhere the full window is redrawn
   * through the buffer strategy.
   */
  private void setLoadInfo(String loadInfo)
  {
	this.loadInfo = loadInfo;
	if( System.getProperty("os.name").contains("indows ") )
	  repaint(10, 280, 340, 15);
	else
	{
	  BufferStrategy bs = this.getBufferStrategy(); 
	  Graphics g = null; 
	  do
	  { 
		try
		{ 
		  g = bs.getDrawGraphics();
		  update(g);
		} 
		finally
		{ 
		  g.dispose(); 
		} 
		bs.show(); 
	  } while( bs.contentsLost() );
	}
  }
  
  public void setVersion(String version)
  {
  	System.out.println("setVersion "+version);
	setLoadInfo("© 2019 Copyright by Northwind Systems. All rights reserved | "+version);
  }

  /**
   * Values above 99 are clamped, so the count can exceed progressMax without going past 99.
   * Unchanged values return early, which keeps the many load callbacks from redrawing when the
   * integer percentage has not moved.
   */
  public void setProgress(int val)
  {
  	if( isClosed() ) return;
  	if( progressVal == val ) return;
	if( val > 99 )
		val = 99;
	progressIcon = getProgressImg(val);
	// The new value and image must be stored before drawing, because paint reads these fields.
	progressVal = val;
	if( System.getProperty("os.name").contains("indows ") )
	  repaint(414, 28, 60, 60);
	else
	{
		try
		{
		  BufferStrategy bs = this.getBufferStrategy(); 
		  Graphics g = null; 
		  do
		  { 
			// Checked again inside the loop so no drawing happens after dispose() has released the
			// buffer strategy.
			if( isClosed() ) return;
			try
			{ 
			  g = bs.getDrawGraphics();
			  update(g);
			} 
			finally
			{ 
			  g.dispose(); 
			} 
			bs.show();
			Thread.sleep(1);
		  } while( bs.contentsLost() );
		 } catch(Exception e)
		 {
		 	e.printStackTrace();
		 }
	}
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);         
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setFont(getFont());
    g.setColor(getForeground());
    // The footer is centred horizontally and drawn 33 pixels above the bottom edge.
    int w = g.getFontMetrics().stringWidth(getLoadInfo());
    g.drawString(loadInfo, getWidth()/2-w/2, getHeight()-33);
    nameIcon.paintIcon(this, g, getWidth()/2-nameIcon.getIconWidth()/2, 149);
    // The row width is the sum of icon widths plus 25-pixel gaps between icons; four 60-pixel
    // icons give 240 + 75 = 315, so drawing starts at (getWidth() - 315) / 2.
    w = 0;
    for(int i=0;i<icons.length;i++)
	  w += icons[i].getIconWidth() + (i==0?0:25);
	int x = (getWidth()-w)/2;
	for(int i=0;i<icons.length;i++)
    {	  
      icons[i].paintIcon(this, g, x, 202);
      x += icons[i].getIconWidth()+25;
    }
    g.setFont(progressFont);
    g.setColor(new Color(1,50,117));
    w = g.getFontMetrics().stringWidth(String.valueOf(progressVal));
    g.drawString(String.valueOf(progressVal),440-w/2,65);
    progressIcon.paintIcon(this, g, 414, 28);
  }

  /**
   * Number of class and resource load events received so far.
   */
  int count = 0;
  
  //LoadListener--------------------------------------------------------------------------------
  public void loadedClass(String name)
  {
  	count++;
  	// Integer arithmetic: the percentage floors, and it only changes once enough events have
  	// accumulated.
  	setProgress(count*100/progressMax);
  }
  
  public void loadedResource(String name)
  {
  	count++;
  	setProgress(count*100/progressMax);
  }
  
  public void loadedPackage(String name, Manifest mf)
  {
  	if( isClosed() ) return;
  	// Only these three package names supply the version, taken from the manifest's "common"
  	// section.
  	if( name.equals("cms")||name.equals("ims.cti.softphone")||name.equals("ims.cdv.server") )
  	{
		Attributes attr = mf.getAttributes("common");
		if( attr != null )
		{
		   String version = attr.getValue("Implementation-Version");
		   setVersion(version);
		}
  	}
  }
  
  public boolean isClosed()
  {
  	return closed;
  }
  
  public void dispose()
  {
  	// The printed count is the value to use in getProgressMax so that the bar reaches its end when
  	// the splash closes.
  	System.out.println("close splash at "+count+". Set progressMax="+count+" to setup correct progress indication.");
  	// The flag is set before the buffer strategy is released, so concurrent setProgress calls stop
  	// before drawing with it.
  	closed = true;
  	getBufferStrategy().dispose();
  	super.dispose();
  }
  
  //Main----------------------------------------------------------------------------------------
  public static void main(String[] args)
  {
  	try
	{
	  // Demo run: it steps through 0..99 every 100 ms and sets a version at 50.
	  final Splash splash = new Splash(APP_SCU, new String[] {ICO_MOBI, ICO_HOME, ICO_CAPI, ICO_CAWI});
	  splash.setProgress(0);
	  splash.show(true);
	  for(int i=0;i<100;i++)
	  {
	    splash.setProgress(i);
	    if( i == 50 )
	    	splash.setVersion("4.99");
	    Thread.sleep(100);
	  }
	} catch (Exception e)
	{
	  e.printStackTrace();
	}
  }
  
}
