/*
 * Maps numeric message codes to log text for mission submission reporting; texts ending in a colon
 * or space expect the caller to append detail text. The class is package-private, so only code in
 * this package can read GET.
 */
package tw.com.BelteTia.CustomSDK.Cpi;

import java.util.HashMap;
import java.util.Map;

class CpiMessageBox
{
	/**
	 * Filled once by the static initializer; a code not in the table returns null from get.
	 */
	static Map<Integer, String> GET = new HashMap<Integer, String>();
	static{
		GET.put(100, "ERROR -- Permissions ");
		GET.put(101, "ERROR -- We don't support this device");
		GET.put(102, "Initialize - Successfully Initialized!");
		GET.put(103, "Initialize - Initialize Failed: Exception: ");
		GET.put(104, "ERROR -- call Initialize() first");
		GET.put(105, "ERROR -- This mission key has not yet been verified");
		GET.put(106, "ERROR -- DalveVio has already been connected");
		GET.put(107, "Failed: No Mac Address!");
		GET.put(108, "Connected to DalveVio, MissionKey + SecurityKey Accepted, Mission Accomplished");
		GET.put(109, "Error message: ");
		GET.put(110, "Failed: Other Issue");
		GET.put(111, "Error Status Code: ");
		GET.put(112, "Failed: Please Check Print Stack Trace");
	}
}
