package net.calrelio.claptofind;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.logger.log.AppLogger;

import java.util.List;

/**
 * @className - FlashHandling
 * @description - It is a class to manage flash on/off on call
 */
public class FlashHandling
{

	private static final String TAG = FlashHandling.class.getSimpleName ();
	/**
	 * camera Object to take acess of camera object
	 */
	Camera camera = null;
	/**
	 * to denote whether the flash is blinking
	 */
	volatile boolean isBlinking;
	/**
	 * for flash parameters
	 */
	private Parameters parameter;
	/**
	 * to choose which state is on
	 */
	boolean isFlashOn;
	
	/**
	 * Thread obeject for the thread which is going to be run for blinking
	 */
	Thread threadBlinking;

	public FlashHandling()
	{
		// The camera is opened once per instance and kept until stopBlinking releases it.
		camera = Camera.open ();
		parameter = camera.getParameters();

		parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameter);

		isFlashOn =false;
		isBlinking = false;
	}

	/**
	 * @param con
	 * @return true if there is flash in the device and false otherwise
	 * @throws Exception raised when context is null
	 */
	public static boolean isFlashAvailable(final Context con) throws Exception
	{
		if (con == null)
		{
			throw new Exception("Context should not be null in flash checking");
		}

		return con.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	

	/**
	 * function to start blinking of the flash with fixed time=1sec in 1 sec
	 */
	public void startBlinking()
	{
		// The worker thread reads this flag at the start of each loop pass.
		isBlinking = true;

		threadBlinking = new Thread (new Runnable()
		{
			@Override
			public void run()
			{
				// Each pass flips the flash. When isFlashOn is true, this pass turns the torch on
				// and then sets the flag to false for the next pass. With the one-second sleep,
				// the light is on for 1 s and off for 1 s, a 2 s cycle.
				while (isBlinking)
				{
					if (isFlashOn)
					{
						List<String> s = parameter.getSupportedFlashModes();
						AppLogger.d (TAG , s.toString ());
						if (s.contains(Parameters.FLASH_MODE_TORCH))
						{
							parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
						}
						else if (s.contains(Parameters.FLASH_MODE_ON))
						{
							parameter.setFlashMode(Parameters.FLASH_MODE_ON);
						}
						camera.setParameters(parameter);
						camera.startPreview();

						isFlashOn = false;
						AppLogger.d (TAG , "FlashON");
					}
					else
					{
						parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameter);
						camera.stopPreview();

						isFlashOn = true;
						AppLogger.d (TAG , "FlashOff");
					}
					try
					{
						// This pause sets the blink rate. A stop request takes effect only once
						// the current sleep ends.
						Thread.sleep (1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		threadBlinking.start ();
		
	}

	public void stopBlinking()
	{
		// stop the blinking and closing the camera object
		isBlinking = false;
		// The blinking thread is woken from its sleep and has ended before the camera is released.
		threadBlinking.interrupt();
		try
		{
			threadBlinking.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}


	

}
