/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code and the host runner call.
 */
package com.zerog.ia.api.pub;

import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the installer hands to an action for one stage: its variables, its registry service and
 * the resource files that ship with the action.
 */
public class InstallerProxy implements VariableAccess, ServiceAccess
{
    /**
     * Constructs a proxy whose only service is the given registry.
     *
     * @param registry the registry service, or null for an installer that has none.
     */
    public InstallerProxy(Win32RegistryService registry)
    {
        m_registry = registry;
    }

    /**
     * Sets an installer variable. The name may be written with or without its $ signs.
     */
    public void setVariable(String name, String value)
    {
        m_variables.put(name.replaceAll("^\\$|\\$$", ""), value);
    }

    public String substitute(String text)
    {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = (String) m_variables.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Returns the installer variables that are set, sorted by name.
     */
    public Map getVariables()
    {
        return Collections.unmodifiableMap(m_variables);
    }

    public Object getService(Class serviceClass)
    {
        return serviceClass == Win32RegistryService.class ? m_registry : null;
    }

    /**
     * Returns the resource file of that name from the class path, or null when there is none.
     */
    public URL getResource(String name)
    {
        return InstallerProxy.class.getClassLoader().getResource(name);
    }

    public void abortInstallation(int code)
    {
        m_abortCode = Integer.valueOf(code);
    }

    /**
     * Returns the code given to abortInstallation, or null when the installation was not aborted.
     */
    public Integer getAbortCode()
    {
        return m_abortCode;
    }

    private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

    private final Map m_variables = new TreeMap();

    private final Win32RegistryService m_registry;

    private Integer m_abortCode = null;
}
