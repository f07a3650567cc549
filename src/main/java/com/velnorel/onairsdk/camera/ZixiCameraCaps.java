/*
 * Builds a camera capability record from either the legacy Camera.Parameters and CameraInfo pair
 * or camera2 CameraCharacteristics. Each public factory hands off to a nested extractor, which
 * reads platform values and converts platform constants into this class's integer codes. The
 * results pass through a private create overload to one of the two protected constructors. The
 * legacy path fills only facing, fps ranges, flash, orientation and resolutions, leaving the other
 * fields null, false, 0 or -1. The focus queries then scan afAvailableModes for specific codes.
 */
package com.velnorel.onairsdk.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ZixiCameraCaps {
	
	/**
	 * Anti-banding codes stored in aeAntibandingMode; any platform value the converters do not
	 * recognise becomes AE_ANTIBANDING_MODE_NOT_SUPPORTED.
	 */
	public static final int AE_ANTIBANDING_MODE_OFF		 	= 0;
	public static final int AE_ANTIBANDING_MODE_50HZ 		= 1;
	public static final int AE_ANTIBANDING_MODE_60HZ 		= 2;
	public static final int AE_ANTIBANDING_MODE_AUTO 		= 3;
	public static final int AE_ANTIBANDING_MODE_NOT_SUPPORTED = 4;
	
	/**
	 * Auto-exposure codes stored in aeControlModes; unmapped platform modes become
	 * AE_CONTROL_MODE_UNKNOWN.
	 */
	public static final int AE_CONTROL_MODE_OFF 					= 0;
	public static final int AE_CONTROL_MODE_ON 						= 1;
	public static final int AE_CONTROL_MODE_ON_AUTO_FLASH	 		= 2;
	public static final int AE_CONTROL_MODE_ON_ALWAYS_FLASH 		= 3;
	public static final int AE_CONTROL_MODE_ON_REDEYE_FLASH 		= 4;
	public static final int AE_CONTROL_MODE_UNKNOWN 				= 5;
	
	/**
	 * Autofocus codes stored in afAvailableModes and tested by the supports* queries; unmapped
	 * platform modes become AF_MODE_UNKNOWN.
	 */
	public static final int AF_MODE_OFF 							= 0;
	public static final int AF_MODE_AUTO 							= 1;
	public static final int AF_MODE_MACRO 							= 2;
	public static final int AF_MODE_CONTINUOUS_VIDEO 				= 3;
	public static final int AF_MODE_CONTINUOUS_PICTURE 				= 4;
	public static final int AF_MODE_EXTENDED_DEPTH_OF_FIELD 		= 5;
	public static final int AF_MODE_UNKNOWN							= 6;
	
	/**
	 * Stabilization codes stored in videoStabilizationModes; anything other than the platform
	 * off/on values becomes VIDEO_STABLIZATION_MODE_UNKNOWN.
	 */
	public static final int VIDEO_STABLIZATION_MODE_OFF		= 0;
	public static final int VIDEO_STABLIZATION_MODE_ON 		= 1;
	public static final int VIDEO_STABLIZATION_MODE_UNKNOWN = 2;
	
	/**
	 * Facing codes stored in facing; only the camera2 path can produce CAMERA_FACING_EXTERNAL, and
	 * facingIdToStr renders each of the first three as text.
	 */
	public static final int CAMERA_FACING_BACK			= 0;
	public static final int CAMERA_FACING_FORWARD 		= 1;
	public static final int CAMERA_FACING_EXTERNAL		= 2;
	public static final int CAMERA_FACING_UNKNOWN	    = 3;
	
	/**
	 * Source-retained marker annotations with no members, so they list no allowed values and check
	 * nothing at compile time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZIXI_AE_ANTIBANDING_MODE {}
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZIXI_AE_CONTROL_MODE {}
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZIXI_AF_MODE {}
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZIXI_VIDEO_STABLIZATION_MODE {}
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZIXI_CAMERA_FACING {}

	/**
	 * One code per reported anti-banding mode; null when built by the legacy constructor or when
	 * camera2 reports none.
	 */
	public int[]			aeAntibandingMode;
	public int[]			aeControlModes;
	/**
	 * Each row is {minFps, maxFps} in whole frames per second; the legacy path always supplies at
	 * least one row, while camera2 may leave it null.
	 */
	public int[][]			aeFpsRanges;
	/**
	 * Two entries {lower, upper} in compensation steps, or null when absent, on the legacy path,
	 * or when the lower bound is 0.
	 */
	public int[]			aeCompensationRange;
	/**
	 * Size of one compensation step as a float (a 1/3 rational gives about 0.333); 0 when unknown.
	 */
	public float			aeCompensationStep;
	/**
	 * False on the legacy path and on camera2 below API 23.
	 */
	public boolean			aeLockAvailable;
	
	public int[]			afAvailableModes;
	public int[]			videoStabilizationModes;
	/**
	 * Both constructors set this to 0, and no extractor fills it.
	 */
	public int				afMaxRegions;
	
	public boolean			hasFlash;
	/**
	 * Both constructors leave this null, and neither extractor assigns it.
	 */
	public int[] 			flashModes;
	public int 				hwSupportMode;
	public int 				facing;
	/**
	 * Both constructors set -1, so a negative value means the duration was never filled in.
	 */
	public long 			maxFrameDurationNs;
	/**
	 * Each row is {width, height} in pixels: legacy preview sizes, or camera2 SurfaceTexture
	 * output sizes.
	 */
	public int[][]			resolutions;
	/**
	 * Each row is {minFps, maxFps, width, height} after the high-speed filter in Camera2Extractor;
	 * null on the legacy path or when nothing survives the filter.
	 */
	public int[][]			highSpeedResolutions;
	public int				sensorOrientation;
	/**
	 * The sensor's active pixel array rectangle from camera2; null on the legacy path.
	 */
	public Rect				sensorArraySize;
	
	/**
	 * True if any entry is AF_MODE_AUTO or AF_MODE_CONTINUOUS_VIDEO. The loop stops at the first
	 * match, so the false branch only runs before a match. For example, {OFF, CONTINUOUS_VIDEO,
	 * MACRO} exits at index 1 with true, and a null or empty array gives false.
	 */
	public boolean supportsFocus() {
		boolean supportFocus = false;
		
		if (this.afAvailableModes != null && this.afAvailableModes.length > 0) {
			for (int i = 0; i < this.afAvailableModes.length && !supportFocus; i++) {
				if (this.afAvailableModes[i] ==  AF_MODE_AUTO || this.afAvailableModes[i] ==  AF_MODE_CONTINUOUS_VIDEO) {
					supportFocus = true;
				} else {
					supportFocus = false;
				}
			}
		}
		
		return supportFocus;
	}
	
	/**
	 * Same early-exit scan as supportsFocus, but matching only AF_MODE_CONTINUOUS_VIDEO; {AUTO}
	 * alone gives false.
	 */
	public boolean supportsAutoFocusContinuousVideo() {
		boolean supportFocus = false;
		
		if (this.afAvailableModes != null && this.afAvailableModes.length > 0) {
			for (int i = 0; i < this.afAvailableModes.length && !supportFocus; i++) {
				if (this.afAvailableModes[i] ==  AF_MODE_CONTINUOUS_VIDEO) {
					supportFocus = true;
				} else {
				    supportFocus = false;
				}
			}
		}
		
		return supportFocus;
	}
	
	/**
	 * Same early-exit scan, matching only AF_MODE_AUTO; a list holding just CONTINUOUS_VIDEO gives
	 * false even though supportsFocus would say true.
	 */
	public boolean supportsAutoFocus() {
		boolean supportFocus = false;
		
		if (this.afAvailableModes != null && this.afAvailableModes.length > 0) {
			for (int i = 0; i < this.afAvailableModes.length && !supportFocus; i++) {
				if (this.afAvailableModes[i] ==  AF_MODE_AUTO) {
					supportFocus = true;
				} else {
				    supportFocus = false;
				}
			}
		}
		
		return supportFocus;
	}

	/**
	 * Legacy-path constructor that keeps the five given values and sets every camera2-only field
	 * to null, false, 0.0f or -1.
	 */
	protected ZixiCameraCaps(int facing, int[][] fpsRanges, boolean hasFlash, int orientation, int[][] resolutions) {
		this.aeAntibandingMode 	= null;
		this.aeControlModes 	= null;
		this.aeFpsRanges 		= fpsRanges;
		this.aeCompensationRange	= null;
		this.aeCompensationStep	= 0.0f;
		this.aeLockAvailable	= false;
		
		this.afAvailableModes 	= null;
		this.videoStabilizationModes = null;
		this.afMaxRegions 		= 0;
		
		this.hasFlash 			= hasFlash;
		this.flashModes			= null;
		this.hwSupportMode 		= 0;
		
		this.facing 			= facing;
		this.maxFrameDurationNs	= -1;
		
		this.resolutions 		= resolutions;
		this.sensorOrientation	= orientation;
		
		this.highSpeedResolutions	= null;
		this.sensorArraySize		= null;
	}
	
	/**
	 * Full camera2-path constructor storing the given arrays by reference. It still forces
	 * flashModes to null, afMaxRegions and hwSupportMode to 0 and maxFrameDurationNs to -1.
	 */
	protected ZixiCameraCaps(int facing, 
												int[] aeAntibandingMode, int[] aeControlModes, int[][] aeFpsRanges, int[] aeCompensationRange, float aeCompensationStep, boolean aeLockAvailable,
												int[] afAvailableModes, int[] videoStabilizationModes,
												boolean hasFlash,
												int[][] resolutions, int sensorOrientation, int[][] highSpeedResolutions, Rect sensorArraySize) {
		this.aeAntibandingMode 	= aeAntibandingMode;
		this.aeControlModes 	= aeControlModes;
		this.aeFpsRanges 		= aeFpsRanges;
		this.aeCompensationRange= aeCompensationRange;
		this.aeCompensationStep = aeCompensationStep;
		this.aeLockAvailable	= aeLockAvailable;
		
		this.afAvailableModes 	= afAvailableModes;
		this.videoStabilizationModes = videoStabilizationModes;
		this.afMaxRegions 		= 0;
		
		this.hasFlash 			= hasFlash;
		this.flashModes			= null;
		this.hwSupportMode 		= 0;
		
		this.facing 			= facing;
		this.maxFrameDurationNs	= -1;
		
		this.resolutions 		= resolutions;
		this.sensorOrientation	= sensorOrientation;
		
		this.highSpeedResolutions	= highSpeedResolutions;
		this.sensorArraySize		= sensorArraySize;
	}

	/**
	 * Lets the static nested extractors reach the protected constructor; it adds no logic.
	 */
	private static ZixiCameraCaps create(int facing,
										int[] aeAntibandingMode, int[] aeControlModes, int[][] aeFpsRanges, 
										int[] aeCompensationRange, float aeCompensationStep, boolean aeLockAvailable,
										int[] afAvailableModes, int[] videoStabilizationModes, boolean hasFlash, 
										int[][] resolutions, int sensorOrientation,
										int[][] highSpeedResolutions, Rect sensorArraySize)
	{
		return new ZixiCameraCaps(  facing,
									aeAntibandingMode, aeControlModes, aeFpsRanges,  
									aeCompensationRange, aeCompensationStep, aeLockAvailable,
									afAvailableModes, videoStabilizationModes, hasFlash,
									resolutions, sensorOrientation,
									highSpeedResolutions, sensorArraySize);
	}
	
	private static ZixiCameraCaps create(int facing, int[][] fpsRanges, boolean hasFlash, int orientation, int[][] resolutions)
	{
		return new ZixiCameraCaps(facing, fpsRanges, hasFlash, orientation, resolutions);
	}
	
	/**
	 * Legacy entry point; both arguments should describe the same camera, since facing and
	 * orientation come from cameraInfo and the rest from parameters.
	 */
	public static ZixiCameraCaps fromCameraParameters(Camera.Parameters parameters, Camera.CameraInfo cameraInfo)
	{
		return Camera1Extractor.extract(parameters, cameraInfo);
	}
	
	/**
	 * camera2 entry point, only available from API 21, matching the extractor's own API
	 * requirement.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static ZixiCameraCaps fromCameraCharacteristics(CameraCharacteristics cameraCharacteristics)
	{
		return Camera2Extractor.extract(cameraCharacteristics);
	}

	/**
	 * Any code other than back, forward and external, including CAMERA_FACING_UNKNOWN, falls
	 * through to "Unknown".
	 */
	public static String facingIdToStr(int facing) {
		String sFacing = "Unknown";
		
		switch (facing) {
		case CAMERA_FACING_BACK:
			sFacing = "Back";
			break;
			
		case CAMERA_FACING_FORWARD:
			sFacing = "Forward";
			break;
			
		case CAMERA_FACING_EXTERNAL:
			sFacing = "External";
			break;
		}

		return sFacing;
	}

	/**
	 * Reads the legacy Camera API. Each getter substitutes a fixed default when the platform list
	 * is null or empty, so the fields it fills are never null.
	 */
	private static class Camera1Extractor
	{
		static ZixiCameraCaps extract(Camera.Parameters parameters, Camera.CameraInfo cameraInfo)
		{
			// Only facing, fps ranges, flash, orientation and resolutions are read here; the short
			// create overload leaves the rest at defaults.
			return create(convertFacing(cameraInfo.facing), getFpsRanges(parameters), getHasFlash(parameters), cameraInfo.orientation, getResolutions(parameters));
		}

		/**
		 * Copies preview sizes in platform order. With no list or an empty list it returns a
		 * single {1280, 720} row, so callers always get at least one resolution.
		 */
		private static int[][] getResolutions(Camera.Parameters parameters) {
			int[][] resolutions = null;
			
			List<Camera.Size> lp = parameters.getSupportedPreviewSizes();
			if (lp != null && lp.size() > 0) {
				resolutions = new int[lp.size()][];
				int nIndex = 0;
				
				for (Camera.Size size : lp) {
					resolutions[nIndex] = new int[2];
					resolutions[nIndex][0] = size.width;
					resolutions[nIndex][1] = size.height;
					nIndex++;
				}
			} else {
				resolutions = new int[1][];
				resolutions[0] = new int[] {1280, 720};
			}
			
			return resolutions;
		}
		
		/**
		 * True whenever the platform returns a non-empty list, whatever modes it names.
		 */
		private static boolean getHasFlash(Camera.Parameters parameters) {
			boolean hasFlash = false;
			List<String> listFlashModes = parameters.getSupportedFlashModes();
			if (listFlashModes != null && listFlashModes.size() > 0) {
				hasFlash = true;
			}
			
			return hasFlash;
		}

		/**
		 * Compares names case-insensitively against the four legacy constants. Anything else maps
		 * to AE_ANTIBANDING_MODE_NOT_SUPPORTED, and a null name throws NullPointerException
		 * because a method is called on it.
		 */
		private static int convertAbMode(String sModeName)
		{
			if (sModeName.compareToIgnoreCase(Camera.Parameters.ANTIBANDING_OFF) == 0) {
				return AE_ANTIBANDING_MODE_OFF;
		    }

			if (sModeName.compareToIgnoreCase(Camera.Parameters.ANTIBANDING_AUTO) == 0) {
		    	return AE_ANTIBANDING_MODE_AUTO;
		    }
			
			if (sModeName.compareToIgnoreCase(Camera.Parameters.ANTIBANDING_50HZ) == 0) {
		    	return AE_ANTIBANDING_MODE_50HZ;
		    }
			
			if (sModeName.compareToIgnoreCase(Camera.Parameters.ANTIBANDING_60HZ) == 0) {
		    	return AE_ANTIBANDING_MODE_60HZ;
		    }
			
			return AE_ANTIBANDING_MODE_NOT_SUPPORTED;
		}

		/**
		 * Converts each reported name in order. With no list or an empty list it returns
		 * {AE_ANTIBANDING_MODE_OFF} instead of null.
		 */
		private static int[] getAntiBandingModes(Camera.Parameters parameters)
		{
			int[] aeAntiBandingModes = null;
			
			 List<String> abModes = parameters.getSupportedAntibanding();
			 if (abModes != null && abModes.size() > 0) {
				aeAntiBandingModes = new int[abModes.size()];
			    int indx = 0;
			    
			    for (String abName : abModes) {
			    	aeAntiBandingModes[indx++] = convertAbMode(abName);
			    }
			  } else {
			    aeAntiBandingModes = new int[] { AE_ANTIBANDING_MODE_OFF };
			  }
			
			return aeAntiBandingModes;
		}

		/**
		 * Legacy ranges are scaled by 1000, so each bound is integer-divided. For example {15000,
		 * 30000} becomes {15, 30} and 29970 truncates to 29. With no list it returns a single {30,
		 * 30} row.
		 */
		private static int[][] getFpsRanges(Camera.Parameters parameters)
		{
			int[][] fpsRanges = null;
			List<int[]> fpsRangesList = parameters.getSupportedPreviewFpsRange();
			if (fpsRangesList != null && fpsRangesList.size() > 0) {
			    final int MILLI = 1000;
			    fpsRanges = new int[fpsRangesList.size()][];
			    int indx = 0;
			    
			    for (int[] range : fpsRangesList) {
			    	fpsRanges[indx] = new int[2];
			    	
			    	fpsRanges[indx][0] = range[0] / MILLI;
			    	fpsRanges[indx][1] = range[1] / MILLI;
			    	indx++;
			    }
			  } else {
			    fpsRanges = new int[][] { {30, 30} };
			  }
			
			return fpsRanges;
		}
		
		/**
		 * Maps only back and front; anything else, including external cameras, becomes
		 * CAMERA_FACING_UNKNOWN.
		 */
		private static int convertFacing(int facing) {
			if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return CAMERA_FACING_BACK;
			}
			
			if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return CAMERA_FACING_FORWARD;
			}
			
			return CAMERA_FACING_UNKNOWN;
		}
	}
	
	/**
	 * Reads camera2 characteristics, one key per getter. Unlike the legacy extractor, most getters
	 * return null or 0 when a key is missing rather than a default list.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static class Camera2Extractor
	{
		/**
		 * Each getter reads one key and has no effect on the others, so the order of these calls
		 * does not change the result.
		 */
		static ZixiCameraCaps extract(CameraCharacteristics cameraCharacteristics)
		{
			int facing = facingFromCameraCharacteristics(cameraCharacteristics);
			int[] aeControlModes = getAeControlModes(cameraCharacteristics);
			int[][] fpsRanges = getFpsRanges(cameraCharacteristics);
			int[] aeAntiBanding = getAeAntibandingModes(cameraCharacteristics);
			int[] aeCompensationRange = getAeCompensationRange(cameraCharacteristics);
			float aeCompensationStep = getAeCompensationStep(cameraCharacteristics);
			boolean aeExposureLock = getAeLockAvailable(cameraCharacteristics); 
			int[] afModes = getAfAvailableModes(cameraCharacteristics);
			int[] videoStablizationModes = getVideoStablizationModes(cameraCharacteristics);
			boolean hasFlash = getHasFlash(cameraCharacteristics);
			getFlashModes(cameraCharacteristics);
			int[][] resolutions = getSupportedResolutions(cameraCharacteristics);
			int[][] highSpeedResolutions = getSupportedHighSpeedResolutions(cameraCharacteristics);
			int sensorOrientation = getSensorOrientation(cameraCharacteristics);
			Rect sensorArraySize = getSensorArraySize(cameraCharacteristics);
			
			return create(facing, aeAntiBanding, aeControlModes, fpsRanges, 
					aeCompensationRange, aeCompensationStep, aeExposureLock,
					afModes, videoStablizationModes, hasFlash,
					resolutions, sensorOrientation,
					highSpeedResolutions, sensorArraySize);
		}

		/**
		 * Returns the platform value as is, so it can be null.
		 */
		private static Rect getSensorArraySize(CameraCharacteristics cameraCharacteristics) {
			return cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		}

		/**
		 * Flattens every high-speed size and each of its fps ranges into {lower, upper, width,
		 * height} rows. It then keeps row i only if every later row has the same size, a strictly
		 * smaller lower bound and an upper bound no larger. The last row always passes because it
		 * has no later rows. The stream configuration map is dereferenced without a null check.
		 */
		private static int[][] getSupportedHighSpeedResolutions(CameraCharacteristics cameraCharacteristics) {
			int[][] highSpeedResolutions = null;
			
			StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			Size[] videoSizes = configurationMap.getHighSpeedVideoSizes();
			List<int[]> resList = new ArrayList<>();
			
			if (videoSizes != null && videoSizes.length > 0) {
				for (Size size : videoSizes) {
					Range<Integer>[] fpsRanges = configurationMap.getHighSpeedVideoFpsRangesFor(size);
					if (fpsRanges != null && fpsRanges.length > 0) {
						for (Range<Integer> range : fpsRanges) {
							resList.add(new int[] {range.getLower(), range.getUpper(), size.getWidth(), size.getHeight()});
						}
					}
				}
				
				// First pass only counts the rows that pass, so the result array can be sized
				// exactly. For example, {30,120,1280,720} followed by {120,120,1280,720} fails on
				// 30 > 120, and only the second row is counted.
				int nResCount = 0;
				if (resList.size() > 0) {
					for (int i = 0; i < resList.size(); i++) {
						int[] candidate = resList.get(i);
						
						boolean existLarger = true;
						// existLarger starts true and the loop runs while it stays true, so the
						// first later row that fails the test ends the scan and rejects the
						// candidate.
						for (int j = i + 1; existLarger && j < resList .size(); j++) {
							int[] other = resList.get(j);
							
							existLarger = candidate[2] == other[2] &&
										  candidate[3] == other[3] &&
										 (candidate[0] > other[0]) &&
										 (candidate[1] >= other[1]);
						}
						
						if (existLarger) {
							nResCount++;
						}
					}
					
					// Second pass repeats the identical test, so exactly nResCount rows are filled
					// and nIndx never exceeds the array. Any change to the condition must be made
					// in both passes.
					if (nResCount > 0) {
						highSpeedResolutions = new int[nResCount][];
						for (int i = 0, nIndx = 0; i < resList.size(); i++) {
							int[] candidate = resList.get(i);
							
							boolean existLarger = true;
							for (int j = i + 1; existLarger && j < resList .size(); j++) {
								int[] other = resList.get(j);
								
								existLarger = candidate[2] == other[2] &&
											  candidate[3] == other[3] &&
											 (candidate[0] > other[0]) &&
											 (candidate[1] >= other[1]);
							}
							
							if (existLarger) {
								highSpeedResolutions[nIndx] = new int[4];
								
								// Copies the values so the returned rows do not share arrays with
								// the temporary list.
								System.arraycopy(candidate, 0, highSpeedResolutions[nIndx], 0, 4);
								nIndx++;
							}
						}
					}
				}
			}
			
			return highSpeedResolutions;
		}

		/**
		 * A missing orientation key yields 0.
		 */
		private static int getSensorOrientation(CameraCharacteristics cameraCharacteristics) {
			Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			return (sensorOrientation != null) ? sensorOrientation : 0;
		}

		/**
		 * Lists the output sizes usable with a SurfaceTexture. The map and the size array are used
		 * without null checks, and an empty size array gives a zero-row result rather than null.
		 */
		private static int[][] getSupportedResolutions(CameraCharacteristics cameraCharacteristics) {
			StreamConfigurationMap config = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			Size[] surfaceTextureSizes = config.getOutputSizes(SurfaceTexture.class);
    		int[][] ret = new int[surfaceTextureSizes.length][];
    		
			for (int i = 0; i < ret.length; i++) {
				ret[i] = new int[2];
				ret[i][0] = surfaceTextureSizes[i].getWidth();
				ret[i][1] = surfaceTextureSizes[i].getHeight();
			}
			
			return ret;
		}
		
		/**
		 * Converts each platform anti-banding value; null when the key is missing or empty.
		 */
		private static int[] getAeAntibandingModes(CameraCharacteristics cameraCharacteristics) {
			int[] aeAntiBandings = null;
			int[] modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
			
			if (modes != null && modes.length > 0) {
				aeAntiBandings = new int[modes.length];
				for (int i = 0; i < modes.length; i++) {
					aeAntiBandings[i] = aeAntibandingModeToZixi(modes[i]);
				}
			}
			
			return aeAntiBandings;
		}

		/**
		 * A missing key counts as no flash.
		 */
		private static boolean getHasFlash(CameraCharacteristics cameraCharacteristics) {
			Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			
			return (flashAvailable != null && flashAvailable);
		}
		
		/**
		 * Values are matched against the CaptureRequest stabilization constants; null when the key
		 * is missing or empty.
		 */
		private static int[] getVideoStablizationModes(CameraCharacteristics cameraCharacteristics) {
			int[] videoStabModes = null;
			int[] modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
			
			if (modes != null && modes.length > 0) {
				videoStabModes = new int[modes.length];
				for (int i = 0; i < modes.length; i++) {
					videoStabModes[i] = videoStablizationModeToZixi(modes[i]);
				}
			}
			
			return videoStabModes;
		}
		
		/**
		 * Converts each platform AF mode via afModeToZixiMode; null when the key is missing or
		 * empty, which makes all three supports* queries return false.
		 */
		private static int[] getAfAvailableModes(CameraCharacteristics cameraCharacteristics) {
			int[] afModes = null;
			int[] modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			
			if (modes != null && modes.length > 0) {
				afModes = new int[modes.length];
				for (int i = 0; i < modes.length; i++) {
					afModes[i] = afModeToZixiMode(modes[i]);
				}
			}
			
			return afModes;
		}
		
		/**
		 * The AE lock key is only queried on API 23 and above; older devices and a missing key
		 * both report false.
		 */
		private static boolean getAeLockAvailable(CameraCharacteristics cameraCharacteristics) {
			boolean aeLockAvailable = false;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Boolean available = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
				
				if (available != null) {
					aeLockAvailable = available;
				}
			}
			
			return aeLockAvailable;
		}
		
		/**
		 * Converts the rational step to a float, for example 1/2 gives 0.5; 0 when the key is
		 * missing.
		 */
		private static float getAeCompensationStep(CameraCharacteristics cameraCharacteristics) {
			float aeCompensationStep = 0.0f;
			
			Rational stepDenum = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
			
			if (stepDenum != null) {
				aeCompensationStep = stepDenum.floatValue();
			}
			
			return aeCompensationStep;
		}
		
		/**
		 * Keeps the range only when it is present and its lower bound is not 0; for example [-12,
		 * 12] becomes {-12, 12}.
		 */
		private static int[] getAeCompensationRange(CameraCharacteristics cameraCharacteristics) {
			int[] aeCompensationRange = null;
			
			Range<Integer> aeCompensationNumDenum = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
			if (aeCompensationNumDenum != null && 
				aeCompensationNumDenum.getLower() != 0 &&
				aeCompensationNumDenum.getLower() != 0) {
				aeCompensationRange = new int[] {aeCompensationNumDenum.getLower(), aeCompensationNumDenum.getUpper()};
			}
			
			return aeCompensationRange;
		}

		/**
		 * camera2 ranges are already in whole frames per second, so there is no division here, and
		 * a missing key returns null instead of a default.
		 */
		private static int[][] getFpsRanges(CameraCharacteristics cameraCharacteristics) {
			int[][] fpsRanges = null;
			Range<Integer>[] fpsRangesList = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

			if (fpsRangesList != null && fpsRangesList.length > 0) {
				fpsRanges = new int[fpsRangesList.length][];
				int indx = 0;
				
				for (Range<Integer> range : fpsRangesList) {
					fpsRanges[indx] = new int[2];
					fpsRanges[indx][0] = range.getLower();
					fpsRanges[indx][1] = range.getUpper();
					indx++;
				}
			}

			return fpsRanges;
		}

		// LENS_FACING
		private static int facingFromCameraCharacteristics(CameraCharacteristics cameraCharacteristics) {
			
			// The Integer is unboxed directly, so a missing LENS_FACING key throws
			// NullPointerException; any value outside the three known ones maps to
			// CAMERA_FACING_UNKNOWN.
			Integer jFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
			switch (jFacing.intValue()) {
				case CameraCharacteristics.LENS_FACING_FRONT:
					return CAMERA_FACING_FORWARD;
				case CameraCharacteristics.LENS_FACING_BACK:
					return CAMERA_FACING_BACK;
				case CameraCharacteristics.LENS_FACING_EXTERNAL:
					return CAMERA_FACING_EXTERNAL;
				default:
					return CAMERA_FACING_UNKNOWN;
			}
		}

		public static int[] getAeControlModes(CameraCharacteristics cameraCharacteristics) {
			int[] modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
			// Treating null as length 0 makes a missing key and an empty list both return null.
			int modesLen = (modes != null) ? modes.length : 0;
			if (modesLen == 0) {
				int[] unknownModes = new int[] { AE_CONTROL_MODE_UNKNOWN };
				return null;
			}

			int[] obtainedModes = new int[modesLen];
			for (int i = 0; i < modesLen; ++i) {
				obtainedModes[i] = aeModeToZixiMode(modes[i]);
			}

			return obtainedModes;
		}

		/**
		 * Maps the four platform anti-banding values; any other value becomes
		 * AE_ANTIBANDING_MODE_NOT_SUPPORTED.
		 */
		private static int aeAntibandingModeToZixi(int jAntibandingMode) {
			switch (jAntibandingMode) {
				case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_OFF:
					return AE_ANTIBANDING_MODE_OFF;
				case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_50HZ:
					return AE_ANTIBANDING_MODE_50HZ;
				case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_60HZ:
					return AE_ANTIBANDING_MODE_60HZ;
				case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_AUTO:
					return AE_ANTIBANDING_MODE_AUTO;
				default:
					return AE_ANTIBANDING_MODE_NOT_SUPPORTED;
			}
		}

		/**
		 * Maps the five platform AE modes; any other value becomes AE_CONTROL_MODE_UNKNOWN.
		 */
		private static int aeModeToZixiMode(int jAeMode) {
			switch (jAeMode) {
				case CameraCharacteristics.CONTROL_AE_MODE_OFF:
					return AE_CONTROL_MODE_OFF;
				case CameraCharacteristics.CONTROL_AE_MODE_ON:
					return AE_CONTROL_MODE_ON;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH:
					return AE_CONTROL_MODE_ON_AUTO_FLASH;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
					return AE_CONTROL_MODE_ON_ALWAYS_FLASH;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
					return AE_CONTROL_MODE_ON_REDEYE_FLASH;
				default:
					return AE_CONTROL_MODE_UNKNOWN;
			}
		}
		
		/**
		 * Maps platform AF values one to one onto the class's AF codes; anything unmatched becomes
		 * AF_MODE_UNKNOWN.
		 */
		private static int afModeToZixiMode(int jAeMode) {
			switch (jAeMode) {
				case CameraCharacteristics.CONTROL_AF_MODE_OFF:
					return AF_MODE_OFF;
				case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
					return AF_MODE_AUTO;
				case CameraCharacteristics.CONTROL_AF_MODE_MACRO:
					return AF_MODE_MACRO;
				case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
					return AF_MODE_CONTINUOUS_VIDEO;
				case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
					return AF_MODE_CONTINUOUS_PICTURE;
				case 5:
					return AF_MODE_EXTENDED_DEPTH_OF_FIELD;
				default:
					return AF_MODE_UNKNOWN;
			}
		}

		private static int[] getFlashModes(CameraCharacteristics cameraCharacteristics) {
			return null;
		}
		
		/**
		 * Only off and on are recognised; any other value becomes VIDEO_STABLIZATION_MODE_UNKNOWN.
		 */
		private static int videoStablizationModeToZixi(int jVsmMode) {
			switch (jVsmMode) {
				case CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF:
					return VIDEO_STABLIZATION_MODE_OFF;
				case CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON:
					return VIDEO_STABLIZATION_MODE_ON;
				default:
					return VIDEO_STABLIZATION_MODE_UNKNOWN;
			}
		}
	}
}
