/*
 * Holds the version strings, the title and the changelog text that the installer window and its
 * actions share.
 */
package src.exopandora.worldhandler.installer;

public class Util
{
	public static final String VERSION_MOD = "4.7";
	/**
	 * Matched as a substring against entry names under versions, so "1.12" also matches names such
	 * as "1.12.2".
	 */
	public static final String VERSION_MC = "1.12";
	
	/**
	 * Game version, a dash, then mod version, giving "1.12-4.7"; it also goes into the copied
	 * jar's file name.
	 */
	public static final String VERSION = Util.VERSION_MC + "-" + Util.VERSION_MOD;
	public static final String TITLE = "World Handler Installer " + Util.VERSION;
	/**
	 * Shown as it stands in the changelog dialog, one entry per line split by \n.
	 */
	public static final String CHANGELOG = "- Added Command Block placing mode option\n"
			+ "- Added Advancement Gui\n"
			+ "- Changed skin alpha value range to 0-255 so it matches the tooltip\n"
			+ "- Changed clock hands colors (swapped)\n"
			+ "- Changed the default position with /wh pos1 and /wh pos2 if nothing is targeted to the players current position\n"
			+ "- Changed default key to 'V' to avoid conflicts\n"
			+ "- Removed Play Sound\n"
			+ "- Minor Icon changes\n"
			+ "- Fixed permission issues\n"
			+ "- Fixed Potion Particles in Summon\n"
			+ "- Fixed Potion Particles in Potion";
}
