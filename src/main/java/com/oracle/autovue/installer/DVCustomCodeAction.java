/*
 * Runs one installer step per call to install, chosen by the $STAGE$ installer variable.
 * PREINSTALL sets $DEMOINSTALLED$ when a registry marker exists. POSTINSTALL extracts four bundled
 * DLLs to the installer temp directory, loads them, stores the native-generated key in
 * $LICENSEKEY$ and writes the registry marker that a later PREINSTALL detects. Other stages abort
 * the install, record whether Windows is 64-bit, or flag whether avwin.ini needs an update.
 * Results pass back to the installer only through installer variables and the registry; uninstall
 * does nothing.
 */
package com.oracle.autovue.installer;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;

public class DVCustomCodeAction extends CustomCodeAction {

	private final static String IA_VAR_STAGE = "$STAGE$";
	private final static String IA_VAR_DEMOINSTALLED = "$DEMOINSTALLED$";
	private final static String IA_VAR_LICENSEKEY = "$LICENSEKEY$";
	private final static String IA_VAR_TEMPDIR = "$INSTALLER_TEMP_DIR$";
	private final static String IA_VAR_INSTALLDIR = "$USER_INSTALL_DIR$";
	private final static String IA_VAR_WINDOWS64 = "$WINDOWS64$";
	private final static String DEMO_REGISTRY_PATH = "AVDT\\Data";
	private final static String DEMO_REGISTRY_KEY = "201";
	// The libraries are loaded in the order listed here.
	private final static String[] DEMO_DLLS = { "regex.dll", "csicore.dll",
			"panio.dll", "csireg.dll" };

	private native String generateDemoLicenseKey();

	@Override
	public String getInstallStatusMessage() {
		return "AutoVue";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "AutoVue";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		Win32RegistryService rs = (Win32RegistryService)ip.getService(Win32RegistryService.class);
		// Without the registry service every stage is skipped, including ABORT and CHECKINI.
		if(rs==null) {
			System.out.println("Error: Win32RegistryService not available");
			return;
		}
		
		String stage = Utils.getIAVariableValue(ip, IA_VAR_STAGE);
		if (stage.equals("PREINSTALL")) {
			try {
				// Registry root key 1
				String version = rs.getStringValue(1, DEMO_REGISTRY_PATH, DEMO_REGISTRY_KEY, false);
				// Any non-empty value counts, so the "1" written in POSTINSTALL is detected on a
				// later install.
				if (version != null && version.length() > 0) {
					ip.setVariable(IA_VAR_DEMOINSTALLED, "1");
					System.out.println("Detected Demo installed");
				}
			} catch (Exception x) {
				System.out.println("Demo not detected: " + x);
			}
		} else if (stage.equals("POSTINSTALL")) {
			String tempDir = Utils.getIAVariableValue(ip, IA_VAR_TEMPDIR);
			System.out.println("Extract DLLs to " + tempDir);
			try {
				// Extraction errors are only logged, so loading is still attempted with whatever
				// files exist.
				for (int i = 0; i < DEMO_DLLS.length; i++)
					Utils.extractResource(ip.getResource(DEMO_DLLS[i]), tempDir
									+ File.separator + DEMO_DLLS[i]);
				System.out.println("DLLs extracted");
			} catch (Exception x) {
				System.out.println("Failed to extract DLLs: " + x);
			}
			try {
				// Libraries load in array order, and the first failure skips the rest.
				for (int i = 0; i < DEMO_DLLS.length; i++)
					System.load(tempDir + File.separator + DEMO_DLLS[i]);
				System.out.println("DLLs loaded");
			} catch (Exception | UnsatisfiedLinkError x) {
				System.out.println("Failed to load DLLs: " + x);
			}
			// This native call needs the libraries loaded above; if none provides it,
			// UnsatisfiedLinkError leaves install uncaught.
			String demoKey = generateDemoLicenseKey();
			System.out.println("Set license demo key");
			ip.setVariable(IA_VAR_LICENSEKEY, demoKey);

			try {
				// AVDT is created before AVDT\Data so that the path used on the next line exists.
				rs.createKey(1, "", "AVDT");
				rs.createKey(1, "AVDT", "Data");
				rs.setStringValue(1, DEMO_REGISTRY_PATH, DEMO_REGISTRY_KEY, false, "1");
				System.out.println("Mark Demo installed");
			} catch (Exception x) {
				System.out.println("Cannot mark demo installed: " + x);
			}

		} else if (stage.equals("ABORT")) {
			System.out.println("Abort installation");
			ip.abortInstallation(0);
		} else if (stage.equals("DETECTWINDOWS")) {
			if (Utils.is64bitWindows(ip)) {
				ip.setVariable(IA_VAR_WINDOWS64, "1");
			} else {
				ip.setVariable(IA_VAR_WINDOWS64, "0");
			}
		} else if (stage.equals("CHECKINI")) {
			// Any read failure leaves "0"; "1" only when the file parses but lacks the key, for
			// example an avwin.ini with [ECAD] but no ALLEGRO_ENABLEENHANCEDDISPLAYMODES line.
			String iniNeedUpdate = "0";
			String winPath = Utils.getIAVariableValue(ip,"$WIN_WINDOWS$");
			try (FileInputStream in = new FileInputStream(new File(winPath + File.separator + "avwin.ini"))) {
				// The default instance is case-insensitive, so section and key casing in the file
				// does not matter.
				SectionPropertiesFile props = new SectionPropertiesFile();
				props.load(in);
				String val = props.getValue("ECAD", "ALLEGRO_ENABLEENHANCEDDISPLAYMODES");
				if(val==null) {
					iniNeedUpdate = "1";
				}
			} catch (Exception x) {
			}
			ip.setVariable("$ININEEDSUPDATE$",iniNeedUpdate);
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	/**
	 * main loads no DLLs, so the native library must already be loaded for this call to work.
	 */
	public static void main(String args[]) {
		DVCustomCodeAction action = new DVCustomCodeAction();
		System.out.println(action.generateDemoLicenseKey());
	}

}
