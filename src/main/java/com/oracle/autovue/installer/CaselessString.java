package com.oracle.autovue.installer;

import java.io.Serializable;

/**
 * A class for case-insensitive String comparison.<br><br>
 * This class wraps a String and implements overridden equals() and hashCode() methods<br>
 * for supporting comparison that's oblivious to case.
 */
public class CaselessString implements Serializable
{
    /**
     * Constructs a CaselessString instance based on a given string.
     *
     * @param s The String instance
     */
    public CaselessString(String s)
    {
        // Rejecting null here means equals, hashCode and toString never have to check m_string.
        if (s == null)
            throw new NullPointerException("Null string not supported");
        m_string = s;
    }

    public String toString()
    {
        return m_string;
    }

    public boolean equals(Object obj)
    {
        boolean equal = false;
        // A plain String argument is also compared ignoring case. The reverse call, String.equals
        // on a CaselessString, returns false, so the comparison is not symmetric.
        if (obj instanceof String) {
            equal = m_string.equalsIgnoreCase((String) obj);
        } else if (obj instanceof CaselessString) {
            equal = m_string.equalsIgnoreCase(((CaselessString) obj).m_string);
        }
        return equal;
    }

    /**
     * Upper-casing keeps the hash consistent with equalsIgnoreCase, so two instances that compare
     * equal land in the same HashMap bucket.
     */
    public int hashCode()
    {
        return m_string.toUpperCase().hashCode();
    }

    private final String m_string;
}
