package net.calrelio.claptofind;

import android.content.Context;
import android.graphics.Typeface;

/**
 * @className - FontHandling
 * @description - this is a class which create and manage fonts in the application. It the Android provide createFromAsset function to create the Typeface for the font. So, it create the object of the Typeface for all the fonts those are going to be used in the application. It also provide simple getter method to ge the instance of the font
 *
 */
public class FontHandling {

	/**
	 * Log tag for this class.
	 */
	private static final String TAG = FontHandling.class.getSimpleName();

	
	/**
	 * Typeface object fot the OpenSans-Light type
	 */
	private static Typeface typeFaceOpenSansLight;
	/**
	 * Typeface object fot the OpenSans-Regular type
	 */
	private static Typeface typeFaceOpenSansRegular;

	/**
	 * Function to initialize the fonts those are used in the application
	 * @param con
	 */
	public static void init (final Context con)
	{
		// This must run before either getter is used; until then both getters return null.
		typeFaceOpenSansLight = Typeface.createFromAsset(con.getAssets() ,"fonts/open_sans/OpenSans-Light.ttf");
		typeFaceOpenSansRegular = Typeface.createFromAsset(con.getAssets() ,"fonts/open_sans/OpenSans-Regular.ttf");
		
	}

	/**
	 * Getter function for the open sans light font 
	 * @return Typeface for the OpenSans-Light type
	 */
	public static Typeface getOpenSansLight ()
	{
		// Returns the font loaded by init, or null if init has not run.
		return typeFaceOpenSansLight;
	}

	/**
	 * Getter function for the open sans regular font 
	 * @return Typeface for the OpenSans-regular type
	 */
	public static Typeface getOpenSansRegular()
	{
		return typeFaceOpenSansRegular;
	}
}
