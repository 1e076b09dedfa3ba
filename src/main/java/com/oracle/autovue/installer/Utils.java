package com.oracle.autovue.installer;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

public class Utils
{
  public Utils()
  {
  }

  /**
   * Returns boolean detailing if this install is being performed on a Linux/Unix
   * machine.
   * 
   * @return True if this is a Linux install running on a Linux machine.
   */
  public static boolean isUnixInstall()
  {
    // Matches any os.name containing "linux" in any case, so other Unix systems such as Solaris or
    // macOS give false despite the method name.
    return System.getProperty("os.name").toLowerCase().indexOf("linux") != -1;
  }

  /**
   * Returns String value of specified InstallerVariable
   * 
   * @param varAcc    Variable Client object.
   * @param strIAVar  String name of the InstalllerVariable. 
   * 
   * @return  String value of variable.
   */
  public static String getIAVariableValue(VariableAccess varAcc, String strIAVar)
  {
    // substitute resolves the variable reference in the given text. Double quotes are stripped and
    // whitespace is trimmed from the result, and a null result becomes "".
    String strIAValue = (String)varAcc.substitute(strIAVar);
    if (strIAValue != null)
    {
      return strIAValue.replaceAll("\"", "").trim();
    }
    else
    {
     return "";
    }
  }

  /**
   * 
   * @param varAcc          Variable Client object.
   * @param strFeatureName  String name of the IA Feature.
   * 
   * @return Boolean detailing if the specifed feature is being installed or not.
   */
  public static boolean isInstallingIAFeature(VariableAccess varAcc, String strFeatureName)
  {
    String strAllFeatures = Utils.getIAVariableValue(varAcc, "$CHOSEN_INSTALL_FEATURE_LIST$");
    // This is a substring test on the whole list, so a feature whose name is part of another
    // chosen feature's name also matches. An empty name always matches.
    int index = strAllFeatures.indexOf(strFeatureName);
    if (index != -1)
    {
      return true;
    }
    return false;
  }

  /**
   * Return the first line in the given text file that contains the specified text and
   * does not start with the given prefix. If no such line is found, or an IOException
   * occurred, then "" is returned.
   * 
   * @param strFileNameAndPath String name and path of the text file to parse.
   * @param strTextToFind String of text to look for in the given file.
   * @param textPrefix String prefix of lines to skip.
   *                      
   * @return  If text contains the specified text, return the line on which it was found, 
   *          else, return ""
   */
  public static String getFileLineContains(String strFileNameAndPath, String strTextToFind, String textPrefix)
  {
    String strLineContaining = "";
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(new File(strFileNameAndPath)));
      try
      {
        String line = null;
        while ((line = reader.readLine()) != null)
        {
          // An empty prefix makes every line start with it, so nothing would be found.
          if (line.startsWith(textPrefix))
          {
            continue;
          }
          if (line.indexOf(strTextToFind) != -1)
          {
            strLineContaining = line;
            return strLineContaining;
          }
        }
      }
      finally
      {
        reader.close();
      }
    }
    catch (IOException ioException)
    {}
    return strLineContaining;
  }

  /**
   * Return the contents of the given text file. If an IOException occurred, return String
   * ""
   * 
   * @param strFileNameAndPath String path of text file to read.
   * 
   * @return String of files contents, or "".
   */
  public static String getFileContents(String strFileNameAndPath)
  {
    StringBuilder text = new StringBuilder();
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader(new File(strFileNameAndPath)));
      try
      {
        String line = null;
        while ((line = reader.readLine()) != null)
        {
          // Each line ends with the platform separator, including the last one, so the original
          // line endings and the presence of a final newline are not kept.
          text.append(line).append(System.getProperty("line.separator"));
        }
      }
      finally
      {
        reader.close();
      }
    }
    catch (IOException ioException)
    {}
    return text.toString();
  }

  /**
   * Write newContents to the specified text file. If an IOException occurred then nothing
   * is written.
   * 
   * @param strFileNameAndPath String path of text file to write.
   * @param newContents String of new file contents.
   * 
   */
  public static void setFileContents(String strFileNameAndPath, String newContents)
  {
    try
    {
      // FileWriter truncates an existing file, so a failure during the write can leave it empty or
      // partly written.
      Writer fileWriter = new BufferedWriter(new FileWriter(new File(strFileNameAndPath)));
      try
      {
        fileWriter.write(newContents);
      }
      finally
      {
        fileWriter.close();
      }
    }
    catch (IOException ioException)
    {}
  }

  /**
   * Attempts to extract a resource URL specified to a targetFile. If the attempt fails,
   * an IOException is thrown
   * 
   * @param extractWhatURL URL resource to extract from installer.
   * @param targetFile Target file to create extracted resource.
   * 
   * @return File reference to created target file.
   *
   * @throws java.io.IOException  An Unknown IOException may be thrown.
   */
  public static File extractResource(URL extractWhatURL, String targetFile) throws IOException
  {
    File targetFileObj = new File(targetFile);
    FileOutputStream out = null;
    InputStream in = null;
    try
    {
      System.out.println("target = " + targetFile);
      System.out.println("extractWhatURL = " + extractWhatURL.toString());

      in = extractWhatURL.openStream();
      out = new FileOutputStream(targetFileObj);

      Utils.bufStreamCopy(in, out);
      out.flush();
      // The streams are closed here and again in finally, because out and in stay non-null after a
      // successful close.
      out.close();

      in.close();
    }
    catch (IOException e)
    {
      System.out.println("Exception caught.");
      if (out == null)
      {
        System.out.println("out = null.");
      }
      if (in == null)
      {
        System.out.println("in == null");
      }
      // Only the message is kept; the original exception type and stack trace are dropped before
      // the finally block closes the streams.
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (out != null)
      {
        out.flush();
        out.close();
      }
      if (in != null)
      {
        in.close();
      }
    }
    return targetFileObj;
  }

  // Deletes all files and subdirectories under dir, then dir itself.
  // Failed deletions of contents are ignored; returns whether dir itself was deleted.
  public static boolean deleteDirectory(File dir)
  {
    if (dir.exists())
    {
      // listFiles returns null for a non-directory or on an I/O error, so a plain file is just
      // deleted by the final call.
      File[] files = dir.listFiles();
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isDirectory())
          {
            // Recursion depth equals the nesting depth of the tree, and results for subdirectories
            // are ignored.
            deleteDirectory(files[i]);
          }
          else
          {
            files[i].delete();
          }
        }
      }
    }
    // Runs even when dir does not exist, so the result is false for a missing directory. The
    // result is also false if some content could not be deleted, since a non-empty directory
    // cannot be removed.
    return (dir.delete());
  }

  /**
   * Registers this program to open file types associated with it (that are registered)
   * using the executable specified by "command". Returns false if the registry service
   * is unavailable or an unexpected error occurs, else true is returned.
   * 
   * @param appName  String name of App associated with a registered file type.
   * @param command  String path to excutable for associated app.
   * 
   * @param serviceAccess  Service client object.
   * @return boolean detailing success of setting the registry key.
   */
  public static boolean registerProgramOpenWith(ServiceAccess serviceAccess, String appName, String command)
  {
    try
    {
        Win32RegistryService service = (Win32RegistryService)serviceAccess.getService(Win32RegistryService.class);
        if (service == null)
        {
          System.out.println("Error: Win32RegistryService not available");
          return false;
        }
        try
        {
          // Each parent key is created before its child, top down, and the value is written only
          // after the whole "Applications\\appName\\shell\\open\\command" chain exists.
          service.createKey(1, "Applications", appName);
          service.createKey(1, "Applications\\" + appName, "shell");
          service.createKey(1, "Applications\\" + appName + "\\shell", "open");
          service.createKey(1, "Applications\\" + appName + "\\shell\\open", "command");

          // The empty value name targets the key's default value, which holds the command line
          // used to open files with this application.
          service.setStringValue(1, "Applications\\" + appName + "\\shell\\open\\command", "", false, command);
          System.out.println("Wrote HKEY_CLASSES_ROOT\\Applications\\" + appName + "\\shell\\open\\command: " + command);
          return true;
        }
        catch (ServiceException e1)
        {
          System.out.println(e1); 
          // A ServiceException while creating keys or writing the value is logged but still
          // reported as success; only a missing service or another exception gives false.
          return true;
        }
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
    return false;
  }

  private static boolean verifyProgramDirRegistryKey(ServiceAccess serviceAccess, boolean is64bit)
  {
    String valueName = "ProgramFilesDir";
    try
    {
      String programFilesDir = "";
        Win32RegistryService service = (Win32RegistryService)serviceAccess.getService(Win32RegistryService.class);
        if (service == null)
        {
          System.out.println("Error: Win32RegistryService not available");
          return false;
        }

        if (is64bit)
        {
          // On 64-bit Windows the 32-bit program folder is stored under "ProgramFilesDir (x86)",
          // so reading this value distinguishes the two platforms.
          valueName = valueName + " (x86)";
        }
        String key = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion";

        String programFilesDirRegPath = key + "\\" + valueName;

        programFilesDir = service.getStringValue(4, key, valueName, false);
        if ((programFilesDir != null) && (programFilesDir.length() > 0))
        {
          System.out.println("Registry: " + programFilesDirRegPath + "=" + programFilesDir);
          // Returns true only when the value is present and names an existing directory; a stale
          // registry entry still gives false.
          return new File(programFilesDir).exists();
        }
      }
    catch (Exception e)
    {
    }
    // Reached when the value is empty or missing or any exception occurred, so every failure is
    // reported as "not found".
    System.out.println("Registry: " + "SOFTWARE\\Microsoft\\Windows\\CurrentVersion" + "\\" + valueName + " not found");
    return false;
  }

  /**
   * Returns boolean detailing existence of Windows 32bit. This is done by checking the
   * Registry Key reference to value "ProgramFilesDir" is available at: H_KEY_LOCAL_MACHINE\
   * "SOFTWARE\\Microsoft\\Windows\\CurrentVersion" and that the directory exists.
   * 
   * @return  True if a 32bit Windows is detected.
   */
  public static boolean isWindows(ServiceAccess serviceAccess)
  {
    return verifyProgramDirRegistryKey(serviceAccess, false); 
  }

  /**
   * Returns boolean detailing existence of Windows 64bit. This is done by checking the
   * Registry Key reference to value "ProgramFilesDir (x86)" is available at:
   * H_KEY_LOCAL_MACHINE\ "SOFTWARE\\Microsoft\\Windows\\CurrentVersion" and that the
   * directory exists.
   * 
   * @return True if a 64bit Windows is detected.
   */
  public static boolean is64bitWindows(ServiceAccess serviceAccess)
  {
    return verifyProgramDirRegistryKey(serviceAccess, true); 
  }

  /**
   * Returns boolean detailing if the User Account Control (UAC) feature 
   * is enabled.
   * 
   * @return True if UAC is enabled.
   */
  public static boolean isUACEnabled(ServiceAccess serviceAccess)
  {
    try
    {

      Win32RegistryService service = (Win32RegistryService)serviceAccess.getService(Win32RegistryService.class);
      if (service == null)
      {
        System.out.println("Error: Win32RegistryService not available");
        return false;
      }
      // Only a value of exactly 1 counts as enabled; a missing value or a read error falls through
      // to false.
      if (service.get32BitValue(4, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\System", "EnableLUA") == 1)
      {
        System.out.println("Detected UAC enabled");
        return true;
      }
      System.out.println("Detected UAC disabled");
    
    }
    catch (Exception e)
    {
      System.out.println("Warning: Could not access HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\System\\EnableLUA");
    }

    return false;
  }
  
  /**
   * Attempts to rename the srcFile to the destFile. If renaming fails, the file is
   * copied and the source deleted.
   * @param srcFile  File object being renamed.
   * @param destFile File object to rename srcFile to.
   * 
   * @throws Exception
   */

  public static void renameFile(File srcFile, File destFile) throws Exception
  {
    // renameTo can fail, for example across file systems; the copy-and-delete fallback is then
    // used instead.
    if(!srcFile.renameTo(destFile))
    {
      try (FileInputStream in = new FileInputStream(srcFile);
           FileOutputStream out = new FileOutputStream(destFile))
      {
        bufStreamCopy(in, out);
      }
      
      // If the copy throws, the source is kept. The return value of delete is ignored, so the
      // source can survive next to the copy.
      srcFile.delete();
    }
  }

  //* Optimised stream copying functions * //
  private static byte[] BUFFER = null; // byte array used in the bufStreamCopy() method

  /**
   *  Copy a block of data from the given input stream to the output stream, using a byte
   *  array buffer of size 'buffersize'. This uses the standard read/write byte
   *  functionality of the given streams.
   * 
   * @param is InputStream being copied.
   * @param os OutputStream being written to.
   * @param buffersize size of the byte buffer.
   * 
   * @return long - from call to bufStreamCopy.
   *
   * @throws java.io.IOException  An Unknown IOException may be thrown.
   */
  public static long bufStreamCopy(InputStream is, OutputStream os, int buffersize)
    throws IOException
  {
    // A new buffer is allocated on every call, so unlike the two-argument form this overload
    // shares no state and needs no lock.
    return bufStreamCopy(is, os, new byte[buffersize]);
  }

  /**
   * Copy a block of data from the given input stream to the output stream, using the
   * cached byte array buffer (size = 65536). This uses the standard read/write byte
   * functionality of the given streams.
   * 
   * @param is InputStream being copied.
   * @param os OutputStream being written to.
   * 
   * @return long - from call to bufStreamCopy.
   *
   * @throws java.io.IOException  An Unknown IOException may be thrown.
   */
  public static long bufStreamCopy(InputStream is, OutputStream os)
    throws IOException
  {
    // The buffer is created lazily without a lock, so two first calls at the same moment can each
    // create one and then lock different arrays.
    if (BUFFER == null)
    {
      BUFFER = new byte[65536];
    }
    synchronized (BUFFER)
    {
      // All callers of the two-argument overload share one 64 KB buffer, so copies run one at a
      // time; a concurrent call blocks until the current copy finishes.
      return bufStreamCopy(is, os, BUFFER);
    }
  }
  
  /**
   * Copies a chunk of data from the InputStream to the OutputStream using the given
   * byte buffer.
   *  
   * @param is InputStream being copied.
   * @param os OutputStream being written to.
   * @param buffer byte buffer used to help copy.
   * 
   * @return long - value of total bytes copied.
   *
   * @throws java.io.IOException  An Unknown IOException may be thrown.
   * 
   */
  public static long bufStreamCopy(InputStream is, OutputStream os, byte[] buffer)
    throws IOException
  {
    long sum = 0;
    // A read of 0 bytes does not end the loop; only -1 (end of stream) stops it.
    int len = is.read(buffer, 0, buffer.length);
    while (len != -1)
    {
      os.write(buffer, 0, len);
      sum += len;
      len = is.read(buffer, 0, buffer.length);
    }
    // Flushes but does not close, so callers still own and must close both streams.
    os.flush();
    return sum;
  }
}
