/*
 * Provides device build properties and this app's name, package and version through one shared
 * instance. getInstance stores the given Context in a static field that the package-based getters
 * read, so it must be called before them. Each call replaces that stored Context for every holder
 * of the instance. The Build-based getters need no Context at all.
 */
package www.wm.com.callphone_virtual.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

	private static Context appContext;

	private DeviceInfo() {
	}

	public synchronized static DeviceInfo getInstance(Context context) {
		appContext = context;
		// The holder class is first loaded here, so the single instance is created on the first
		// getInstance call.
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static DeviceInfo INSTANCE = new DeviceInfo();
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// The flag only adds configuration data; versionCode and versionName are filled in either
		// way.
		return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	}

	/**
	 * 获取设备品牌
	 * 
	 * @return device brand
	 */
	public String getBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取设备型号
	 * 
	 * @return device model
	 */
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取设备的生产厂商
	 * 
	 * @return device manufacturer
	 */
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取设备SDK版本
	 * 
	 * @return sdk version
	 */
	public String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * 获取设备固件版本
	 * 
	 * @return sdk release
	 */
	public String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取应用程序名字
	 * 
	 * @return app name
	 */
	public String getAppName() {
		String appName = null;
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(appContext.getPackageName(), 0);
			int labelRes = packageinfo.applicationInfo.labelRes;
			// Resolves the label string resource declared for the application; appName stays null
			// if the package lookup fails.
			appName = appContext.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * 获取应用程序包名
	 * 
	 * @return package name
	 */
	public String getPackageName() {
		return appContext.getPackageName();
	}

	/**
	 * 获取版本号
	 * 
	 * @return version code
	 */
	public String getVersionCode() {
		// Stays "-1" when the package lookup or any other step throws.
		String versionCode = "-1";
		try {
			PackageInfo pi = getPackageInfo(appContext);
			versionCode = String.valueOf(pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名字
	 * 
	 * @return version name
	 */
	public String getVersionName() {
		String versionName = "-1";
		try {
			PackageInfo pi = getPackageInfo(appContext);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
