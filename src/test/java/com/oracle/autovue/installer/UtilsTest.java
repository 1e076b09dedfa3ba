/*
 * Exercises the static helpers in Utils: reading installer variables and the feature list,
 * text-file reading and line search, extracting resources and moving and deleting files, buffered
 * stream copying, and registry-based checks for file association, Windows, 64-bit Windows and UAC.
 * The registry-based helpers read through a proxy that shares this test's in-memory registry, so
 * each test seeds keys directly before calling them. Each test gets its own registry, proxy and
 * temporary folder.
 */
package com.oracle.autovue.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private final Win32RegistryService m_registry = new Win32RegistryService();

    private final InstallerProxy m_proxy = new InstallerProxy(m_registry);

    private static final String CURRENT_VERSION = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion";

    @Test
    public void installerVariables()
    {
        // Surrounding blanks and quotes are expected to be stripped. An unset variable gives "",
        // because substitute returns "" for it.
        m_proxy.setVariable("$DIR$", "  \"C:\\Program Files\\x\" ");
        assertEquals("C:\\Program Files\\x", Utils.getIAVariableValue(m_proxy, "$DIR$"));
        assertEquals("", Utils.getIAVariableValue(m_proxy, "$NEVER_SET$"));

        // The feature list is comma separated. A name matches only as a whole item, so Client is
        // absent.
        m_proxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", "Viewer,Server");
        assertTrue(Utils.isInstallingIAFeature(m_proxy, "Server"));
        assertFalse(Utils.isInstallingIAFeature(m_proxy, "Client"));
    }

    @Test
    public void textFiles() throws Exception
    {
        String path = new File(m_folder.getRoot(), "a.txt").getPath();
        String eol = System.getProperty("line.separator");
        Utils.setFileContents(path, "# PATH=commented\nPATH=/usr\nPATH=/opt");
        // Every line, the last one included, is expected to come back ending with the platform
        // separator.
        assertEquals("# PATH=commented" + eol + "PATH=/usr" + eol + "PATH=/opt" + eol,
            Utils.getFileContents(path));

        // The first line that contains "PATH=" and does not start with "#" is returned. That skips
        // the commented line and returns /usr, not /opt.
        assertEquals("PATH=/usr", Utils.getFileLineContains(path, "PATH=", "#"));
        assertEquals("", Utils.getFileLineContains(path, "HOME=", "#"));
        // A missing match and a missing file both give "", not an exception.
        assertEquals("", Utils.getFileLineContains(path + ".missing", "PATH=", "#"));
    }

    @Test
    public void files() throws Exception
    {
        URL resource = getClass().getClassLoader().getResource("panio.dll");
        File extracted = Utils.extractResource(resource, new File(m_folder.getRoot(), "panio.dll").getPath());
        byte[] content = Files.readAllBytes(new File(resource.toURI()).toPath());
        assertArrayEquals(content, Files.readAllBytes(extracted.toPath()));

        File moved = new File(m_folder.newFolder("moved"), "panio.dll");
        // The file moves into another folder: the source no longer exists and the bytes arrive
        // unchanged.
        Utils.renameFile(extracted, moved);
        assertFalse(extracted.exists());
        assertArrayEquals(content, Files.readAllBytes(moved.toPath()));

        // Creates tree/sub/subsub with a file at two levels, so deleteDirectory must remove nested
        // contents before the directories themselves.
        File tree = m_folder.newFolder("tree", "sub", "subsub");
        new File(tree, "f.txt").createNewFile();
        new File(tree.getParentFile(), "g.txt").createNewFile();
        assertTrue(Utils.deleteDirectory(new File(m_folder.getRoot(), "tree")));
        assertFalse(new File(m_folder.getRoot(), "tree").exists());
        // Deleting a directory that is already gone returns false.
        assertFalse(Utils.deleteDirectory(new File(m_folder.getRoot(), "tree")));
    }

    @Test
    public void bufStreamCopyCopiesMoreThanOneBuffer() throws Exception
    {
        byte[] data = new byte[200000];
        // Multiplying by 31 gives varied byte values, so a chunk copied to the wrong place would
        // change the result.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(data.length, Utils.bufStreamCopy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());

        out = new ByteArrayOutputStream();
        // With a buffer of 1000 bytes, the copy takes 200 full reads. The returned count must
        // still equal the total of 200000.
        assertEquals(data.length, Utils.bufStreamCopy(new ByteArrayInputStream(data), out, 1000));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void registerProgramOpenWith() throws Exception
    {
        String command = "\"C:\\viewer\\viewer.exe\" \"%1\"";
        assertTrue(Utils.registerProgramOpenWith(m_proxy, "viewer.exe", command));
        // The command is stored as the default value, named "", under root 1. The test creates no
        // key first and the registry rejects values under unknown keys, so the assertion holds
        // only if the helper creates the key path itself.
        assertEquals(command, m_registry.getStringValue(1,
            "Applications\\viewer.exe\\shell\\open\\command", "", false));

        // Without a registry service, the call reports failure instead of throwing.
        assertFalse(Utils.registerProgramOpenWith(new InstallerProxy(null), "viewer.exe", command));
    }

    @Test
    public void windowsDetectionNeedsAnExistingProgramFolder() throws Exception
    {
        m_registry.createKey(4, "SOFTWARE\\Microsoft\\Windows", "CurrentVersion");
        m_registry.setStringValue(4, CURRENT_VERSION, "ProgramFilesDir", false, m_folder.getRoot().getPath());
        // ProgramFilesDir names an existing folder, so this counts as Windows. With no x86 value
        // it is not 64-bit.
        assertTrue(Utils.isWindows(m_proxy));
        assertFalse(Utils.is64bitWindows(m_proxy));

        m_registry.setStringValue(4, CURRENT_VERSION, "ProgramFilesDir (x86)", false, m_folder.getRoot().getPath());
        assertTrue(Utils.is64bitWindows(m_proxy));
        m_registry.setStringValue(4, CURRENT_VERSION, "ProgramFilesDir (x86)", false,
            new File(m_folder.getRoot(), "missing").getPath());
        // An x86 value that names a folder which does not exist gives false, so the folder's
        // existence decides the result, not just the value.
        assertFalse(Utils.is64bitWindows(m_proxy));
    }

    @Test
    public void isUACEnabledOnlyForEnableLUA1() throws Exception
    {
        // With no Policies\System key at all, the check returns false and no exception escapes.
        assertFalse(Utils.isUACEnabled(m_proxy));
        m_registry.createKey(4, CURRENT_VERSION + "\\Policies", "System");
        m_registry.setStringValue(4, CURRENT_VERSION + "\\Policies\\System", "EnableLUA", false, "1");
        assertTrue(Utils.isUACEnabled(m_proxy));
        m_registry.setStringValue(4, CURRENT_VERSION + "\\Policies\\System", "EnableLUA", false, "0");
        assertFalse(Utils.isUACEnabled(m_proxy));
    }

    @Test
    public void isUnixInstallOnLinux()
    {
        // There is no setup, so the result depends on the platform the tests run on, which the
        // test name gives as Linux.
        assertTrue(Utils.isUnixInstall());
    }
}
