/*
 * Carries out the installer's button actions: choosing the game folder, showing the changelog,
 * quitting and installing. An install first looks in the folder's versions subfolder for an entry
 * whose name holds both the target game version and "Forge". It then deletes every file in mods
 * whose name holds both "World" and "Handler", and copies the running jar into mods. The chosen
 * folder lives in Window's static field: changeFolder writes it, and the buttons read it on each
 * click. Both the success path and the failure path of copy end the process through exit.
 */
package src.exopandora.worldhandler.installer;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class ActionHandler
{
	/**
	 * path is the field to update and directory is the folder the chooser opens in; the field is
	 * rewritten only when the picked folder differs from the one Window stores.
	 */
	public static void changeFolder(JTextField path, File directory)
	{
		System.out.println("Changing directory...");
		
		JFileChooser chooser = new JFileChooser();
		// With only directories allowed, getSelectedFile returns the folder itself rather than a
		// file inside it.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(directory);
		
		// A folder clicked in the list is already selected, so only Open may change anything;
		// cancelling or closing the dialog leaves the folder as it was.
		if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		
		File file = chooser.getSelectedFile();
		
		// Picking the folder that is already stored skips both updates, but the log line below is
		// still written.
		if(!file.equals(Window.getDirectory()))
		{
			Window.setDirectory(file);
			path.setText(file.getPath());
		}
		
		System.out.println("Minecraft directory: \"" + file.getPath() + "\"");
	}
	
	public static void showChangelog()
	{
		// The dialog is modal, so this method returns only after the user closes it.
		JTextArea textarea = new JTextArea(Util.CHANGELOG);
		JScrollPane scrollbar = new JScrollPane(textarea);
		textarea.setWrapStyleWord(true);
		textarea.setEditable(false);
		// A fixed preferred size stops the dialog from growing to the text's full height; longer
		// text scrolls instead.
		scrollbar.setPreferredSize(new Dimension(454, 245));
		JOptionPane.showMessageDialog(null, scrollbar, Util.TITLE, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void exit()
	{
		System.out.println("Shutting down " + Util.TITLE);
		// Status 0 ends the JVM at once and closes the window too, so no code after a call to exit
		// runs.
		System.exit(0);
	}
	
	/**
	 * directory is the game folder; when the version check fails, only a warning is shown and
	 * nothing is copied.
	 */
	public static void install(File directory)
	{
		System.out.println("Installation...");
		
		System.out.println("Searching for Minecraft Forge...");
		
		File mods = new File(directory, "mods");
		
		// Both parts must appear in one entry name, ignoring case; a missing versions folder
		// counts as not found.
		if(!ActionHandler.getIsFileInFolder(new File(directory, "versions").getPath(), new String[]{Util.VERSION_MC, "Forge"}))
		{
			System.err.println("Minecraft Forge not found");
			JOptionPane.showMessageDialog(null, "Please install Mineceaft Forge and try again\nVisit http://www.minecraftforge.net", Util.TITLE, JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			System.out.println("Minecraft Forge installed");
			System.out.println("Searching for previous version(s)...");
			
			if(ActionHandler.getIsFileInFolder(mods.getPath(), new String[]{"World", "Handler"}))
			{
				System.err.println("Previous version(s) installed.");
				JOptionPane.showMessageDialog(null, "Another version of the World Handler has already been installed.\nThe Installer will update the World Handler to the current version", Util.TITLE, JOptionPane.WARNING_MESSAGE);
				System.out.println("Removing previous version(s)...");
				
				// listFiles is not null here because the check above has just found a matching
				// file in mods.
				for(File file : mods.listFiles())
				{
					// This is the same two-part, case-insensitive test as the check, so a name
					// such as "worldhandler-old.jar" is removed.
					if(StringUtils.containsIgnoreCase(file.getName(), "World") && StringUtils.containsIgnoreCase(file.getName(), "Handler"))
					{
						file.delete();
						System.out.println("Removed File \"" + file.getName() + "\"");
					}
				}
				
				ActionHandler.copy(mods);
			}
			else
			{
				System.out.println("Previous version(s) not found");
				// If mods does not exist yet, the copy below throws and the error path runs.
				ActionHandler.copy(mods);
			}
		}
	}
	
	private static void copy(File mods)
	{
		try
		{
			System.out.println("Copying...");
			
			// Location of this class's code source, the jar being run; toURI().getPath() turns URL
			// escapes such as %20 back into plain characters.
			File path = new File(ActionHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			System.out.println("From: " + path.getAbsolutePath());
			System.out.println("To: " + new File(mods, "WorldHandler-" + Util.VERSION + "-Universal.jar").getAbsolutePath());
			
			// The target name comes out as, e.g., WorldHandler-1.12-4.7-Universal.jar;
			// REPLACE_EXISTING overwrites a file with exactly that name instead of failing.
			Files.copy(path.toPath(), new File(mods, "WorldHandler-" + Util.VERSION + "-Universal.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
			
			System.out.println("Installation successful");
			JOptionPane.showMessageDialog(null, "World Handler " + Util.VERSION + " has been installed successfully", Util.TITLE, JOptionPane.INFORMATION_MESSAGE);
			
			exit();
		}
		catch(Exception e)
		{
			// Any exception, a bad URI or an I/O error alike, is logged and shown to the user, and
			// then the installer quits.
			System.err.println("Error extracting file");
			e.printStackTrace();
			showErrorMessage(e);
			
			exit();
		}
	}
	
	// True if any file name in the folder contains all of the given parts (case-insensitive)
	private static boolean getIsFileInFolder(String folder, String[] names)
	{
		File[] files = new File(folder).listFiles();
		
		// listFiles returns null when the path is missing or is not a folder.
		if(files == null)
		{
			return false;
		}
		
		for(File file : files)
		{
			// i counts how many parts this one name contains and restarts at zero for each file;
			// e.g. parts {"1.12", "Forge"} and the name "1.12.2-forge14" give i = 2, which equals
			// names.length, so the method returns true.
			int i = 0;
			
			for(String name : names)
			{
				if(StringUtils.containsIgnoreCase(file.getName(), name))
				{
					i++;
				}
				
				// The check sits inside the loop, so the method returns as soon as the last part
				// matches; with an empty names array the loop never runs and the result is false.
				if(i == names.length)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private static void showErrorMessage(Exception exception)
	{
		// getMessage may be null, and then the dialog shows the text "null".
		JOptionPane.showMessageDialog(null, "Error:\n" + exception.getMessage(), Util.TITLE, JOptionPane.ERROR_MESSAGE);
	}
}
