/*
 * Drives DVCustomCodeAction through each installer stage by setting $STAGE$ on a proxy, then
 * checks the variables, extracted files and abort code that the action leaves behind. JUnit builds
 * a new instance for each test method, so every test gets a fresh registry and proxy, and seeded
 * keys never carry over between tests. The registry only accepts a value under a key that
 * createKey has already made, so every seeding step creates the key first.
 */
package com.oracle.autovue.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs DVCustomCodeAction.install for each stage, as the installer runtime does.
 */
public class DVCustomCodeActionTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Tests seed this registry directly, and the action reaches the same object through the
     * proxy's getService.
     */
    private final Win32RegistryService m_registry = new Win32RegistryService();

    private final InstallerProxy m_proxy = new InstallerProxy(m_registry);

    /**
     * The stage is the only input that selects what install does. setVariable strips the
     * surrounding $ signs, so the variable is stored as STAGE.
     */
    private void install(String stage) throws Exception
    {
        m_proxy.setVariable("$STAGE$", stage);
        new DVCustomCodeAction().install(m_proxy);
    }

    @Test
    public void preinstallDetectsTheDemoFromTheRegistry() throws Exception
    {
        // Without this key, setStringValue throws ServiceException, because values can only be set
        // under a key that already exists.
        m_registry.createKey(1, "AVDT", "Data");
        m_registry.setStringValue(1, "AVDT\\Data", "201", false, "1");
        install("PREINSTALL");
        // substitute gives "" for an unset variable, so getting "1" here proves that the action
        // set it.
        assertEquals("1", m_proxy.substitute("$DEMOINSTALLED$"));
    }

    @Test
    public void preinstallWithoutTheDemoLeavesTheVariableUnset() throws Exception
    {
        install("PREINSTALL");
        // getVariables is checked instead of substitute, because substitute returns "" both for an
        // unset variable and for one set to the empty string.
        assertNull(m_proxy.getVariables().get("DEMOINSTALLED"));
    }

    @Test
    public void postinstallExtractsTheDllsThenStopsAtTheNativeCode() throws Exception
    {
        File tempDir = m_folder.newFolder();
        m_proxy.setVariable("$INSTALLER_TEMP_DIR$", tempDir.getPath());
        // The error shows that the action reached its native step. The byte checks below then
        // prove that each DLL was written to the temp folder before that point.
        try {
            install("POSTINSTALL");
            fail("the Windows DLLs cannot be loaded here");
        } catch (UnsatisfiedLinkError expected) {
        }
        String[] dlls = { "regex.dll", "csicore.dll", "panio.dll", "csireg.dll" };
        for (int i = 0; i < dlls.length; i++) {
            // getResource returns null for a name that is not on the class path, so a missing DLL
            // resource fails here with a NullPointerException.
            File resource = new File(getClass().getClassLoader().getResource(dlls[i]).toURI());
            assertArrayEquals(Files.readAllBytes(resource.toPath()),
                Files.readAllBytes(new File(tempDir, dlls[i]).toPath()));
        }
        // The test expects no LICENSEKEY variable once the native step has failed.
        assertNull(m_proxy.getVariables().get("LICENSEKEY"));
    }

    @Test
    public void abortAbortsTheInstallation() throws Exception
    {
        install("ABORT");
        // The expected code is 0, not null; getAbortCode is null only when abortInstallation was
        // never called.
        assertEquals(Integer.valueOf(0), m_proxy.getAbortCode());
    }

    @Test
    public void detectWindowsReadsTheX86ProgramFolder() throws Exception
    {
        install("DETECTWINDOWS");
        // With no registry value at all, the test still expects "0" rather than "", so the stage
        // sets WINDOWS64 in either case.
        assertEquals("0", m_proxy.substitute("$WINDOWS64$"));

        m_registry.createKey(4, "SOFTWARE\\Microsoft\\Windows", "CurrentVersion");
        // The temporary root is used because it is a directory that exists.
        m_registry.setStringValue(4, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
            "ProgramFilesDir (x86)", false, m_folder.getRoot().getPath());
        install("DETECTWINDOWS");
        assertEquals("1", m_proxy.substitute("$WINDOWS64$"));
    }

    /**
     * Writes avwin.ini into a new folder, passes that folder as $WIN_WINDOWS$, and returns
     * ININEEDSUPDATE. A null text leaves the folder with no file. Each call uses a fresh folder,
     * so files from earlier calls have no effect.
     */
    private String checkIni(String iniText) throws Exception
    {
        File winDir = m_folder.newFolder();
        if (iniText != null) {
            FileWriter writer = new FileWriter(new File(winDir, "avwin.ini"));
            writer.write(iniText);
            writer.close();
        }
        m_proxy.setVariable("$WIN_WINDOWS$", winDir.getPath());
        install("CHECKINI");
        return m_proxy.substitute("$ININEEDSUPDATE$");
    }

    @Test
    public void checkIniAsksForAnUpdateOnlyWhenTheEcadEntryIsMissing() throws Exception
    {
        // An [ECAD] section without the entry gives "1". A lower-case [ecad] that has the entry
        // gives "0". A missing file also gives "0".
        assertEquals("1", checkIni("[ECAD]\nOTHER=1\n"));
        assertEquals("0", checkIni("[ecad]\nallegro_enableEnhancedDisplayModes=1\n"));
        assertEquals("0", checkIni(null));
    }

    @Test
    public void noStageRunsWithoutTheRegistryService() throws Exception
    {
        String[] stages = { "PREINSTALL", "POSTINSTALL", "ABORT", "DETECTWINDOWS", "CHECKINI" };
        for (int i = 0; i < stages.length; i++) {
            // With a null registry, getService returns null. Every stage is then expected to leave
            // STAGE as the only variable and not abort.
            InstallerProxy proxy = new InstallerProxy(null);
            proxy.setVariable("$STAGE$", stages[i]);
            new DVCustomCodeAction().install(proxy);
            assertEquals(Collections.singletonMap("STAGE", stages[i]), proxy.getVariables());
            assertNull(proxy.getAbortCode());
        }
    }
}
