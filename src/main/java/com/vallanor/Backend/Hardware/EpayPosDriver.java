/*
 * Controls the terminal's red, yellow and green LEDs through the SDK. init powers on and
 * initialises the device, turns all LEDs off and shows standby green. Any failure there switches
 * the hardware layer into simulation. The light methods record on/off states in a map and push
 * every entry to the LED driver.
 */
package com.vallanor.Backend.Hardware;

import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Led;
import com.fentavel.sdk.LedLightModeEnum;
import com.fentavel.sdk.Sys;

import java.util.HashMap;
import java.util.Map;

public class EpayPosDriver extends AbstractPosDriver
{
	private static EpayPosDriver _instance;

	private DriverManager _driverManager;
	private Sys _sysDevice;
	private Led _ledManager;
	private Map<LedLightModeEnum, Boolean> _lightIndicationMap;

	public static synchronized EpayPosDriver getInstance()
	{
		if (_instance == null)
		{
			_instance = new EpayPosDriver();
		}

		return _instance;
	}

	public EpayPosDriver()
	{
		_lightIndicationMap = new HashMap<>();
	}

	@Override
	public void init()
	{
		try
		{
			_driverManager = DriverManager.getInstance();
			_sysDevice = _driverManager.getBaseSysDevice();

			String[] versionBuff = new String[1];
			int version = _sysDevice.getFirmwareVer(versionBuff);

			if (version != 0)
			{
				_sysDevice.sysPowerOn();
			}

			_driverManager.getBaseSysDevice().sdkInit();

			_ledManager = _driverManager.getLedDriver();
			_ledManager.setLed(LedLightModeEnum.ALL, false);
			setStandbyLight();
		}
		catch (UnsatisfiedLinkError e)
		{
			enableSimulation();
		}
		catch (Exception e)
		{
			enableSimulation();
		}
		finally
		{
			// Runs after a failure too, so AbstractPosDriver.init can swap its cached instance
			// once simulation is on.
			super.init();
		}
	}

	@Override
	public void setErrorLight()
	{
		_lightIndicationMap.put(LedLightModeEnum.RED, true);
		_lightIndicationMap.put(LedLightModeEnum.YELLOW, false);
		_lightIndicationMap.put(LedLightModeEnum.GREEN, false);
		updateLightIndication();
	}

	@Override
	public void setStandbyLight()
	{
		_lightIndicationMap.put(LedLightModeEnum.RED, false);
		_lightIndicationMap.put(LedLightModeEnum.YELLOW, false);
		_lightIndicationMap.put(LedLightModeEnum.GREEN, true);
		updateLightIndication();
	}

	// Helper Part

	private void updateLightIndication()
	{
		// _ledManager is set only in init, so the light methods require a successful init first.
		for (Map.Entry<LedLightModeEnum, Boolean> entry : _lightIndicationMap.entrySet())
		{
			_ledManager.setLed(entry.getKey(), entry.getValue());
		}
	}
}
