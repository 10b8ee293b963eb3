/*
 * Builds and shows the installer's single window and holds the game folder that every action works
 * on. main picks a default folder for the operating system, applies the system look and feel, then
 * builds the window on the event dispatch thread. The folder sits in a static field: the button
 * listeners read it each time they are clicked, and ActionHandler.changeFolder replaces it through
 * setDirectory, so a newly chosen folder takes effect for the next install. The text field only
 * shows the folder; install reads the static field alone.
 */
package src.exopandora.worldhandler.installer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class Window
{
	/**
	 * Set in main and replaced by setDirectory; it is static so that ActionHandler can reach it
	 * without a Window reference.
	 */
	private static File directory;
	
	private JFrame frame;
	private JTextField textfield_path;
	
	public static void main(String[] args)
	{
		// Falls back to the working directory "." if user.home is not set.
		String userHome = System.getProperty("user.home", ".");
		// The English locale keeps lower-casing stable whatever the system language is, e.g. the
		// Turkish dotted i.
		String osType = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
		String mcFolderName = ".minecraft";
		
		// On Windows APPDATA is used; if that variable is unset, the home-folder default below
		// applies.
		if(osType.contains("win") && System.getenv("APPDATA") != null)
		{
			directory = new File(System.getenv("APPDATA"), mcFolderName);
		}
		else if(osType.contains("mac"))
		{
			// On macOS the folder name has no leading dot and sits under Library/Application
			// Support.
			directory = new File(new File(new File(userHome, "Library"), "Application Support"), "minecraft");
		}
		else
		{
			// Any other system, e.g. Linux, uses the home folder plus mcFolderName.
			directory = new File(userHome, mcFolderName);
		}
		
		try
		{
			// This must run before any component is created so that all of them take the system
			// look; on failure the default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Swing components are built on the event dispatch thread; the new Window is not stored
		// because the visible frame keeps itself alive.
		EventQueue.invokeLater(() -> 
		{
			System.out.println(Util.TITLE);
			System.out.println("Minecraft directory: \"" + directory + "\"");
			
			new Window();
		});
	}
	
	public Window()
	{
		this.initialize();
	}
	
	private void initialize()
	{
		this.frame = new JFrame();
		this.frame.setResizable(false);
 		this.frame.setTitle(Util.TITLE);
		// Closing the frame ends the JVM, as the Exit button does, but without its log line.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Several icon sizes let the platform pick the best fit for each place it shows one.
		List<Image> icons = new ArrayList<Image>();
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon16.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon32.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon64.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon128.png")).getImage());
		icons.add(new ImageIcon(this.getClass().getResource("/assets/img/icon/icon256.png")).getImage());
		
		this.frame.setIconImages(icons);
		
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[]{0, 0, 0};
		gbl_contentPane.rowHeights = new int[]{0, 0};
		// Column 1, which holds the button panel, takes all the extra width; the trailing
		// Double.MIN_VALUE entries follow the usual GridBagLayout pattern for an empty last slot.
		gbl_contentPane.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		this.frame.getContentPane().setLayout(gbl_contentPane);
		
		JLabel label_logo = new JLabel();
		label_logo.setIcon(new ImageIcon(Window.class.getResource("/assets/img/logo.png")));
		GridBagConstraints gbc_label_logo = new GridBagConstraints();
		gbc_label_logo.insets = new Insets(15, 10, 15, 10);
		gbc_label_logo.gridx = 0;
		gbc_label_logo.gridy = 0;
		this.frame.getContentPane().add(label_logo, gbc_label_logo);
		
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(15, 10, 15, 10);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 0;
		this.frame.getContentPane().add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		// Six rows are used, top to bottom: title, path field, then the four buttons at gridy 2 to
		// 5.
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel label_title = new JLabel("Welcome to " + Util.TITLE);
		GridBagConstraints gbc_label_title = new GridBagConstraints();
		gbc_label_title.insets = new Insets(5, 5, 5, 5);
		gbc_label_title.gridx = 0;
		gbc_label_title.gridy = 0;
		panel.add(label_title, gbc_label_title);
		
		this.textfield_path = new JTextField(directory.getAbsolutePath());
		// With the caret at 0, a long path shows its start rather than its end.
		this.textfield_path.setCaretPosition(0);
		GridBagConstraints gbc_textfield_path = new GridBagConstraints();
		gbc_textfield_path.insets = new Insets(5, 5, 5, 5);
		gbc_textfield_path.fill = GridBagConstraints.HORIZONTAL;
		gbc_textfield_path.gridx = 0;
		gbc_textfield_path.gridy = 1;
		panel.add(this.textfield_path, gbc_textfield_path);
		this.textfield_path.setColumns(10);
		
		JButton button_directory = new JButton("Change Installation Folder");
		// The lambda reads the static directory when clicked, so the chooser opens in the folder
		// stored at that moment.
		button_directory.addActionListener((e) -> ActionHandler.changeFolder(this.textfield_path, directory));
		GridBagConstraints gbc_button_directory = new GridBagConstraints();
		gbc_button_directory.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_directory.insets = new Insets(5, 5, 5, 5);
		gbc_button_directory.gridx = 0;
		gbc_button_directory.gridy = 2;
		panel.add(button_directory, gbc_button_directory);
		
		JButton button_changelog = new JButton("View Changelog");
		button_changelog.addActionListener((e) -> ActionHandler.showChangelog());
		GridBagConstraints gbc_button_changelog = new GridBagConstraints();
		gbc_button_changelog.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_changelog.insets = new Insets(5, 5, 5, 5);
		gbc_button_changelog.gridx = 0;
		gbc_button_changelog.gridy = 3;
		panel.add(button_changelog, gbc_button_changelog);
		
		JButton button_install = new JButton("Install");
		// This also reads the static field at click time, so a folder picked with the button above
		// is the one installed into.
		button_install.addActionListener((e) -> ActionHandler.install(directory));
		GridBagConstraints gbc_button_install = new GridBagConstraints();
		gbc_button_install.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_install.insets = new Insets(5, 5, 5, 5);
		gbc_button_install.gridx = 0;
		gbc_button_install.gridy = 4;
		panel.add(button_install, gbc_button_install);
		
		JButton button_exit = new JButton("Exit");
		button_exit.addActionListener((e) -> ActionHandler.exit());
		GridBagConstraints gbc_button_exit = new GridBagConstraints();
		gbc_button_exit.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_exit.insets = new Insets(5, 5, 5, 5);
		gbc_button_exit.gridx = 0;
		gbc_button_exit.gridy = 5;
		panel.add(button_exit, gbc_button_exit);
		
		// pack sizes the frame first, so setLocationRelativeTo(null) centres it at its final size.
		this.frame.pack();
		this.frame.setLocationRelativeTo(null);
		// The Tab order follows the visual order, top to bottom.
		this.frame.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{this.textfield_path, button_directory, button_changelog, button_install, button_exit}));
		this.frame.setVisible(true);
		
		// Called after setVisible because focus can only be requested in a showing window;
		// keyboard focus starts on Install.
		button_install.requestFocusInWindow();
	}
	
	public static File getDirectory()
	{
		return Window.directory;
	}
	
	/**
	 * The file is not checked; the next Install click uses the new folder, and the caller, not
	 * this method, updates the text field.
	 */
	public static void setDirectory(File file)
	{
		Window.directory = file;
	}
}
