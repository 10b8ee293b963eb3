/*
 * Drives the installer's Swing window from start to finish. The class setup points user.home at a
 * temporary folder and launches the window once. It records the first text field's text, then
 * installs a security manager that records any exit status and throws instead of stopping the JVM.
 * Tests press buttons through click, then read and close the dialogs that follow through message
 * and choose. The showing and await helpers poll until a value appears, and find walks the
 * component tree depth first, so the first match in child order wins.
 */
package src.exopandora.worldhandler.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the packaged jar, under a display, pressing the window's buttons and closing each
 * modal dialog as it appears.
 */
public class InstallerIT
{
	/**
	 * As a class rule, the folder exists before start runs and is removed after all tests;
	 * newFolder gives each test its own game directory.
	 */
	@ClassRule
	public static final TemporaryFolder TEMP = new TemporaryFolder();
	
	/** Thrown instead of exiting; an Error, so ActionHandler.copy's catch of Exception lets it through. */
	private static class Exit extends Error
	{
	}
	
	/**
	 * Volatile because checkExit sets it on the event thread while the test thread polls it
	 * through await.
	 */
	private static volatile Integer exitStatus;
	private static JFrame frame;
	private static String startPath;
	
	@BeforeClass
	public static void start() throws Exception
	{
		// Set before Window.main so the initial path, expected in startShowsGameFolder to be
		// .minecraft under this folder, comes from the temporary root.
		System.setProperty("user.home", TEMP.getRoot().getPath());
		Window.main(new String[0]);
		frame = showing(JFrame.class);
		// Captured here because later tests call Window.setDirectory, which changes this field's
		// text.
		startPath = find(frame, JTextField.class, f -> true).getText();
		// Set once the frame exists, as JFrame.setDefaultCloseOperation checks the exit permission
		System.setSecurityManager(new SecurityManager()
		{
			// Left empty so every other permission is granted and only exit is intercepted.
			@Override
			public void checkPermission(Permission permission)
			{
			}
			
			@Override
			public void checkExit(int status)
			{
				exitStatus = status;
				throw new Exit();
			}
		});
	}
	
	@AfterClass
	public static void stop()
	{
		// Removed after the last test so the JVM can exit normally.
		System.setSecurityManager(null);
	}
	
	@Before
	public void reset()
	{
		// Cleared before each test so an exit recorded by an earlier test cannot satisfy await or
		// fail assertNull.
		exitStatus = null;
	}
	
	@Test
	public void startShowsGameFolder()
	{
		assertEquals(Util.TITLE, frame.getTitle());
		assertEquals(new File(TEMP.getRoot(), ".minecraft").getAbsolutePath(), startPath);
	}
	
	@Test
	public void changeFolderOnlyOnOpen() throws Exception
	{
		File game = TEMP.newFolder();
		File mods = new File(game, "mods");
		File versions = new File(game, "versions");
		mods.mkdir();
		versions.mkdir();
		Window.setDirectory(game);
		JTextField path = find(frame, JTextField.class, f -> true);
		String text = path.getText();
		
		choose(mods, false);
		assertEquals(game, Window.getDirectory());
		assertEquals(text, path.getText());
		
		choose(versions, true);
		assertEquals(versions, Window.getDirectory());
		assertEquals(versions.getPath(), path.getText());
	}
	
	@Test
	public void viewChangelog() throws Exception
	{
		click("View Changelog");
		// Here the option pane's message is a container holding the text area, not a string.
		assertEquals(Util.CHANGELOG, find((Container) message(), JTextArea.class, t -> true).getText());
	}
	
	@Test
	public void installNeedsForgeForThisVersion() throws Exception
	{
		File game = TEMP.newFolder();
		new File(game, "versions/1.12.2").mkdirs();
		new File(game, "versions/1.11.2-forge1.11.2-13.20.1.2588").mkdirs();
		File mods = new File(game, "mods");
		mods.mkdir();
		Files.write(new File(mods, "WorldHandler-1.12-4.6-Universal.jar").toPath(), new byte[1]);
		Window.setDirectory(game);
		
		click("Install");
		assertTrue(((String) message()).startsWith("Please install"));
		// Runs an empty task on the event thread so work queued after the dialog closed has
		// finished before mods is listed.
		SwingUtilities.invokeAndWait(() -> {});
		assertArrayEquals(new String[]{"WorldHandler-1.12-4.6-Universal.jar"}, mods.list());
		assertNull(exitStatus);
	}
	
	@Test
	public void installReplacesEarlierVersion() throws Exception
	{
		File game = TEMP.newFolder();
		new File(game, "versions/1.12.2-forge1.12.2-14.23.5.2847").mkdirs();
		File mods = new File(game, "mods");
		mods.mkdir();
		Files.write(new File(mods, "worldhandler-1.12-4.6.jar").toPath(), new byte[1]);
		Files.write(new File(mods, "OtherMod.jar").toPath(), new byte[1]);
		Window.setDirectory(game);
		
		click("Install");
		assertTrue(((String) message()).startsWith("Another version"));
		assertTrue(((String) message()).endsWith("installed successfully"));
		// await returns the first non-null status, so the exit attempted after success is read
		// back as 0.
		assertEquals(Integer.valueOf(0), await(() -> exitStatus));
		
		String installed = "WorldHandler-" + Util.VERSION + "-Universal.jar";
		assertEquals(new HashSet<>(Arrays.asList("OtherMod.jar", installed)), new HashSet<>(Arrays.asList(mods.list())));
		// The code source of ActionHandler is the jar under test, and the installed copy must
		// match it byte for byte.
		File jar = new File(ActionHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		assertTrue(jar.isFile());
		assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(mods, installed).toPath()));
	}
	
	@Test
	public void exit() throws Exception
	{
		click("Exit");
		assertEquals(Integer.valueOf(0), await(() -> exitStatus));
	}
	
	private static void click(String text)
	{
		JButton button = find(frame, JButton.class, b -> text.equals(b.getText()));
		// Queued with invokeLater because the press opens a modal dialog; invokeAndWait would
		// block the test thread until that dialog closed, so it could never find and close it.
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				// Catching Exit ends the press quietly when checkExit throws during it.
				button.doClick();
			}
			catch(Exit e)
			{
			}
		});
	}
	
	/** Presses Change Installation Folder, selects the folder in the chooser, then Open or Cancel. */
	private static void choose(File folder, boolean open) throws Exception
	{
		click("Change Installation Folder");
		JFileChooser chooser = find(dialog(), JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(folder);
			
			if(open)
			{
				chooser.approveSelection();
			}
			else
			{
				chooser.cancelSelection();
			}
		});
		// Flushes events queued by approve or cancel so the directory and field are updated before
		// the caller asserts on them.
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	private static JDialog dialog() throws InterruptedException
	{
		return showing(JDialog.class);
	}
	
	/** Window.isShowing is only its visible flag, which a window under construction briefly has; displayable means shown or packed. */
	private static <T extends java.awt.Window> T showing(Class<T> type) throws InterruptedException
	{
		// Yields null until a matching window is up, which keeps await polling.
		return await(() -> Arrays.stream(java.awt.Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing() && w.isDisplayable()).map(type::cast).findFirst().orElse(null));
	}
	
	/** The message of the option pane dialog that shows next, which is then closed. */
	private static Object message() throws Exception
	{
		JDialog dialog = dialog();
		Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
		// Disposing on the event thread closes the modal dialog and lets the code that showed it
		// continue.
		SwingUtilities.invokeAndWait(dialog::dispose);
		return message;
	}
	
	private static <T> T await(Supplier<T> supplier) throws InterruptedException
	{
		// 100 tries 100 ms apart allow about ten seconds before failing.
		for(int i = 0; i < 100; i++)
		{
			T value = supplier.get();
			
			if(value != null)
			{
				return value;
			}
			
			Thread.sleep(100);
		}
		
		throw new AssertionError("Timed out");
	}
	
	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test)
	{
		for(Component component : container.getComponents())
		{
			// Tested before descending, so a matching container is returned ahead of any match
			// among its children.
			if(type.isInstance(component) && test.test(type.cast(component)))
			{
				return type.cast(component);
			}
			
			if(component instanceof Container)
			{
				T found = find((Container) component, type, test);
				
				if(found != null)
				{
					return found;
				}
			}
		}
		
		return null;
	}
}
