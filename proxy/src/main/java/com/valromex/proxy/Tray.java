/*
 * Builds a system-tray icon whose popup menu offers an about dialog, opening the log file next to
 * the running code, and exiting the process. doSystemTray does all of this in one pass. It checks
 * tray support, loads the icon image through the context class loader, gives each menu item its
 * own listener, attaches the menu, and finally adds the icon to the system tray. The icon is kept
 * in a field so getTrayIcon can return it later; before doSystemTray runs, or when the tray is
 * unsupported, that getter returns null.
 */
package com.valromex.proxy;

import com.ezware.dialog.task.TaskDialogs;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tray {

	private static final Logger log = LoggerFactory.getLogger(Tray.class);
	
	private TrayIcon trayIcon;
	
	public TrayIcon getTrayIcon() {
		return trayIcon;
	}
	
	public void doSystemTray() {
		log.debug("Doing System Tray");
		if (!SystemTray.isSupported()) {
			log.warn("SystemTray is not supported");
			return;
		}
		
		final PopupMenu popup = new PopupMenu();
		
		// The image is found by resource name on the context class loader, so tray.png must be on
		// the classpath of whatever loader the calling thread carries.
		Image trayImage = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("tray.png"), "Tray Icon").getImage();
		
		trayIcon = new TrayIcon(trayImage, "E-Imza Arkaplan Servisi");
		SystemTray tray = SystemTray.getSystemTray();

		MenuItem aboutItem = new MenuItem("Hakkında");
		MenuItem showLogsItem = new MenuItem("Yığın Kütüğünü Göster");
		MenuItem exitItem = new MenuItem("Çıkış");

		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.debug("Action performed {}", e);
				// Status 0 ends the whole JVM, not just the tray icon, so anything else running in
				// the process stops too.
				System.exit(0);
			}
		});
		
		aboutItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TaskDialogs.inform("E-Imza Arkaplan Hizmetleri Hakkında", "Bu servis IcraPro üzerinden e-imza atabilmenizi sağlamaktadır. Lütfen kapatmayınız.");
			}
		});
		
		showLogsItem.addActionListener(new ActionListener(){
			 @Override
			 public void actionPerformed(ActionEvent e) 
		      { 
		         try 
		         { 
					// The log is looked up in the directory that holds this class's code source:
					// the jar's folder, or the parent of the classes directory when run unpacked.
					// Going through toURI makes escaped characters such as %20 in the location
					// decode to real path characters.
					File runningPath = new File(Tray.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile();
		        	File file = new File(runningPath, "proxy.log");
		        	 System.out.println("Opening file " + file.getAbsolutePath());
		            Desktop.getDesktop().open(file); 
		         }catch (Exception ex){
		        	 log.error("Open file error", ex);
		        	TaskDialogs.showException(ex);
		         }
		       }    
		});
		
		popup.add(aboutItem);
		
		popup.addSeparator();
		
		popup.add(showLogsItem);

		popup.addSeparator();
		popup.add(exitItem);
		
		trayIcon.setPopupMenu(popup);
		
		trayIcon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				trayIcon.getPopupMenu().dispatchEvent(e);
			}
		});
		
		try {
			// If adding fails, the error is only logged and the method carries on, so trayIcon
			// stays set even though nothing appears in the tray.
			tray.add(trayIcon);
		} catch (AWTException e) {
			log.error("TrayIcon could not be added.", e);
		}
		log.debug("System tray is likely successfull");
	}
	
}
