/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: an in-memory registry with just the members that the project's code
 * and the host runner call.
 */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * The Windows registry, held in memory. Roots are the ints that callers pass, and key paths are
 * backslash separated.
 */
public class Win32RegistryService
{
    /**
     * Creates key parentPath\name under the root, or key name when parentPath is "".
     */
    public void createKey(int root, String parentPath, String name) throws ServiceException
    {
        String key = root + "\\" + (parentPath.equals("") ? name : parentPath + "\\" + name);
        if (!m_keys.containsKey(key))
            m_keys.put(key, new HashMap());
    }

    /**
     * Sets a value under a key that was created before.
     */
    public void setStringValue(int root, String keyPath, String valueName, boolean expand,
        String data) throws ServiceException
    {
        getKey(root, keyPath).put(valueName, data);
    }

    public String getStringValue(int root, String keyPath, String valueName, boolean expand)
        throws ServiceException
    {
        String data = (String) getKey(root, keyPath).get(valueName);
        if (data == null)
            throw new ServiceException("No value " + valueName + " in " + root + "\\" + keyPath);
        return data;
    }

    /**
     * Reads a value as a number.
     */
    public int get32BitValue(int root, String keyPath, String valueName) throws ServiceException
    {
        String data = getStringValue(root, keyPath, valueName, false);
        try {
            return Integer.parseInt(data.trim());
        } catch (NumberFormatException x) {
            throw new ServiceException("Value " + valueName + " is not a number: " + data);
        }
    }

    private Map getKey(int root, String keyPath) throws ServiceException
    {
        Map values = (Map) m_keys.get(root + "\\" + keyPath);
        if (values == null)
            throw new ServiceException("No key " + root + "\\" + keyPath);
        return values;
    }

    /**
     * Maps root\keyPath to the key's values, by value name.
     */
    private final Map m_keys = new HashMap();
}
