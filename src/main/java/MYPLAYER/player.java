/*
 * Runs the MIDlet: it browses the phone's file system in a List and hands a chosen .3gp or .mp4
 * file to a VideoCanvas for playback. startApp fills the list with the file system roots.
 * Selecting an entry in commandAction descends through listDirectory, goes up a level through the
 * "..." entry, plays a clip or shows an error alert. path holds the current folder, and a
 * non-empty path makes startApp keep the current screen. files, listing and count are shared
 * between listDirectory and the list rebuild that follows each call to it.
 */
package MYPLAYER;

import com.siemens.mp.game.Light;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class player extends MIDlet  implements CommandListener {
	

	int currentFile;
	FileConnection fc;
	String path;
	Enumeration entries;
	public Display display;
	private List menuList;
	private Graphics g;
	private Command stopCommand;
	private Command exitCommand = new Command("exit", Command.EXIT, 2);
	private Command helpCommand = new Command("help", Command.OK, 1);
	private Command timeCommand = new Command("time", Command.OK, 1);
	private Command playCommand, selectCommand, backCommand, returnCommand;
	public TextField textField;
	private VideoCanvas videoCanvas;
	/**
	 * Set to 1 while the file list is shown and to 2 after a clip is chosen.
	 */
	int screenState;
	String[] files;
	String[] listing;
	private Light light;
	
	
	   
	public player() {
		super();
		stopCommand = new Command("stop", Command.OK, 1);
		playCommand = new Command("play", Command.OK, 1);
		backCommand = new Command("back", Command.OK, 1);
		selectCommand =  new Command("S",Command.ITEM, 3);
		returnCommand = new Command("Back", Command.BACK, 0);
		path = "";
		 videoCanvas = new VideoCanvas();
		
	
	}
	
	/**
	 * Lists baseDir into files, with files[0] set to "..." as the entry for going up, and sets path
	 * to it. If it can't be listed, files and path stay as they were.
	 */
	public void listDirectory(String baseDir){
		// listing starts with 100 slots and doubles whenever it is full.
		listing=new String[100];
		
        
        try{
        	 fc = (FileConnection)Connector.open("file:///"+baseDir);
        	 
             entries = fc.list();
             // index 0 is reserved for the parent entry
             count = 1;
             while (entries.hasMoreElements())
             {
                     if (count == listing.length) {
                             String[] grown = new String[count * 2];
                             System.arraycopy(listing, 0, grown, 0, count);
                             listing = grown;
                     }
                     listing[count] = (String)entries.nextElement();
                     count++;
             }
             files =  new String[count];
             
            count = 1;
            
             for(int i=1;i<files.length;i++){
            	  files[i]=listing[i];

             }
             files[0] = "...";
             path=fc.getURL().substring(8);
            
             fc.close();
        } catch(IOException err){
        	// On failure, files and path keep their old values, so the caller rebuilds the list
        	// from the previous folder.
        	if (fc != null)
        		try { fc.close(); } catch (IOException e) { }
        }
		}
		public void commandAction(Command cmd, Displayable d) {
			
			if (cmd==exitCommand){
				destroyApp(false);
				notifyDestroyed();
			}
			
			
			
			if(cmd==helpCommand){
				// Pauses a running clip before the help alert appears.
				if(videoCanvas.playingFlag)
				if(videoCanvas.vPlayer.getState()== Player.STARTED)
					videoCanvas.togglePlayPause();
				showHelp();
			}
			if (cmd==selectCommand) {
				
				int i = menuList.getSelectedIndex();
				if(!menuList.getString(i).equals("..."))
				{
					String name = menuList.getString(i);
					
				// Names are classed by their last four characters: .3gp and .mp4 play, any other
				// three-letter extension is refused, and the rest are taken as folders. A root
				// such as "E:/" has three characters, so regionMatches gets offset -1, returns
				// false, and the name falls through to the folder branch.
				if (name.regionMatches(false, name.length() - 4, ".3gp", 0, 4)
						|| name.regionMatches(false, name.length() - 4, ".mp4", 0, 4)) {



										// The canvas and its commands are shown only if
										// startPlayback left playingFlag set.
										videoCanvas.videoUrl = "file://"+path+name;
										videoCanvas.startPlayback();
										if(videoCanvas.playingFlag)
											{
											Light.setLightOn();
											videoCanvas.addCommand(stopCommand);
											videoCanvas.addCommand(exitCommand);
											videoCanvas.addCommand(helpCommand);
											videoCanvas.setCommandListener(this);
											display.setCurrent(videoCanvas);
										}
										
										// screenState becomes 2 even when playback failed and the
										// list is still shown.
										screenState = 2;
									
					

				}else if (name.regionMatches(false, name.length() - 4, ".", 0, 1)) {
					Alert alert = new Alert("ATENTION!","TPlayer can't play this format...", null,AlertType.ERROR);
					display.setCurrent(alert);
	
				 }else{
					// entering a subdirectory
					listDirectory(path+menuList.getString(i));
					menuList.deleteAll();
					
					count=0;
					while(count<files.length){
						menuList.append(files[count],null);
						count++;
					}
				}
				}else{
					// going up to the parent directory
					String trimmedPath = path.substring(0, path.length()-1);
					// "E:/video/clips/" gives trimmedPath "E:/video/clips" and path "E:/video/". "E:/"
					// gives an empty path, which returns to the root list.
					int parentLength=trimmedPath.lastIndexOf('/')+1;
				
					path=path.substring(0,parentLength);
					// An empty path brings back the roots list through startApp, which rebuilds
					// only in that case.
					if(path.length()!=0){
					listDirectory(path);
					menuList.deleteAll();
					
					count=0;
					while(count<files.length){
						menuList.append(files[count],null);
						count++;
					}
					}else
						startApp();
					
				}
			}
			if (cmd==backCommand) {
				startApp();
			}
			if(cmd==stopCommand) {
				// resetPlayback runs first so the counting thread has stopped before the Player is
				// closed.
				videoCanvas.resetPlayback();
				videoCanvas.vPlayer.close();
				display.setCurrent(menuList);
				screenState = 1;
			}
		
		}



	public void destroyApp(boolean unconditional) {
		
	}
	int count;
	


	public void showHelp() {
		Image img; 
		 try {
				// If this image fails to load, no help is shown.
				img = Image.createImage("/empty.png");
				Alert helpAlert = new Alert("help", 
						  "fire-pause/play\n---------------\n"+
						  
						  "right-volUp\n---------------\n"+
						  "left-volDown\n---------------\n"+ 
						  "*-show/hide time\n---------------\n"+ 
						  "#-show/hide interface\n---------------\n"+ 
						  "2-scroll", 
						  img, AlertType.INFO);
				display.setCurrent(helpAlert);
		} catch (IOException e) {
		} 
		
	
		
	}


	public void pauseApp() {
		
	}


	public void startApp() {
		// The Display is fetched on every call, but the roots list is rebuilt only while path is
		// empty, such as on first start or after going up past a root.
		display = Display.getDisplay(this);
		// On resume from a pause the folder or clip in use stays on screen.
		if (path.length() != 0)
			return;
		files = null;
		listing=new String[100];
		 Enumeration roots = FileSystemRegistry.listRoots();  
         count=0;
         // Roots are copied into the fixed 100-slot listing and then trimmed into files; unlike a
         // folder listing, there is no "..." entry here.
         while (roots.hasMoreElements()){
                 String root = (String)roots.nextElement();
                 listing[count]=root;
                 count++;
         }    	
         files =new String[count];
          for(int i=0;i<files.length;i++){
        	  files[i]=listing[i];
          }
	
		
		menuList = new List("Menu", Choice.IMPLICIT, files, null);
			menuList.addCommand(exitCommand);
			menuList.addCommand(helpCommand);
		// Choosing an item fires selectCommand, which commandAction handles.
		menuList.setSelectCommand(selectCommand);
		menuList.setCommandListener(this);
		display.setCurrent(menuList);
		screenState = 1;
	
		
	}

	
}
