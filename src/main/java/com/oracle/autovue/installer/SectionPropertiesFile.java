package com.oracle.autovue.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides the ability to read/write/update a properties file (a
 * file containing ini-style configuration elements). The difference here, as
 * opposed to the base properties file, is that sectionized property entries are
 * supported.<br><br>
 * For example, consider:<br>
 * <code><pre>
 *    [Section1]<br>
 *    index=a,b,c,d,e,f,g<br>
 *    version=8.2.1<br>
 *    [Section2]<br>
 *    os=nt<br>
 * </pre></code><br>
 * Entries<b> <i>index</i>=a,b,c,d,e,f,g </b> and <b> <i>version</i>=8.2.1
 * </b> belong to the <b> <i>Section1</i> </b> section,<br> while entry
 * <b> <i>os</i>=nt </b> belongs to section <b> <i>Section2</i> </b>.
 */
public class SectionPropertiesFile implements Serializable {

    /**
     * Keeping this value fixed lets serialized instances stay readable after compatible class
     * changes.
     */
    static final long serialVersionUID = -2888274518293481951L;

    /**
     * Constructs a new SectionPropertiesFile instance of the case insensitive
     * type. i.e. section names and key names are case insensitive.
     *
     * @see #SectionPropertiesFile(boolean)
     */
    public SectionPropertiesFile()
    {
        this(false);
    }

    /**
     * Constructs a new SectionPropertiesFile instance. Depending on the
     * parameter value, this properties file will have case sensitive or case
     * insensitive section names and key names.
     *
     * @param caseSensitive <code>false</code> for case insensitive entries
     *                      <code>true</code> for case sensitive entries.
     */
    public SectionPropertiesFile(boolean caseSensitive)
    {
        m_caseSensitive = caseSensitive;
        // Maps each section (a String, or a CaselessString when case-insensitive) to a map from
        // key to LineInfo. Section header lines register an empty map with no key.
        m_entryToLine = new HashMap();
        // Keeps every line read by the first load, in file order, so save can reproduce comments
        // and layout.
        m_lines = new ArrayList();
    }

    /**
     * Loads property entries from an InputStream instance.
     *
     * @param inputStream the InputStream instance
     * @exception IOException thrown if the stream cannot be read.
     * @see #load(InputStreamReader)
     */
    public void load(InputStream inputStream) throws IOException
    {
        load(new InputStreamReader(inputStream));
    }

    /**
     * Loads property entries from an InputStreamReader instance.
     *
     * @param reader the InputStreamReader instance
     * @exception IOException thrown if the stream cannot be read.
     * @see #load(InputStream)
     */
    public synchronized void load(InputStreamReader reader)
        throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader(reader);
        // Only the first load keeps line layout. Later loads merge entries through putValue:
        // existing keys get new values and new keys are appended on save.
        if (m_lines.isEmpty()) {
            // Resource file is currently empty.
            loadConservingStreamInfo(bufferedReader);
        } else {
            // This SectionProperties is already populated with entries.
            loadDroppingStreamInfo(bufferedReader);
        }
    }

    /**
     * Saves the property entries to an OutputStream instance.
     *
     * @param outputStream the OutputStream instance
     * @param header the file header for section properties file.
     * @see #save(OutputStreamWriter, String)
     */
    public synchronized void save(OutputStream outputStream, String header)
    {
        save(new OutputStreamWriter(outputStream), header);
    }

    /**
     * Saves the property entries to an OutputStream based writer instance.
     *
     * @param writer the OutputStreamWriter instance used for saving the
     *        properties.
     * @param header the file header for section properties file.
     * @see #save(OutputStream, String)
     */
    public synchronized void save(OutputStreamWriter writer, String header)
    {
        save(writer, header, true);
    }

    /**
     * Saves the property entries to an OutputStream based writer instance.
     *
     * @param writer the OutputStreamWriter instance used for saving the
     *        properties.
     * @param header the file header for section properties file.
     * @param applyFilters specifies whether or not this routine is filtering
     *        some of properties entries from being saved.
     * @see #SECTION_FILTERS
     * @see #save(OutputStream, String)
     */
    public synchronized void save(OutputStreamWriter writer, String header,
        boolean applyFilters)
    {
        PrintWriter printWriter = new PrintWriter(writer);

        // Order matters: the header goes first, then the original lines with new keys inserted at
        // the end of their section, then sections that exist only in memory. savedSections carries
        // state between the last two steps.
        saveHeader(printWriter, header);

        ////////////////////////////////////////////////////////////////////////
        //  Write out existing property entries from original stream
        //
        HashSet savedSections = new HashSet();
        saveUpdatedLines(printWriter, savedSections, applyFilters);

        ////////////////////////////////////////////////////////////////////////
        //  Write out the remaining ones that are in the current table.
        //
        saveNewSections(printWriter, savedSections, applyFilters);

        printWriter.flush();
    }

    /**
     * Removes all entries from this properties table.
     */
    public synchronized void clear()
    {
        m_entryToLine.clear();
        m_lines.clear();
    }

    /**
     * Returns whether or not this properties is case-sensitive.
     *
     * @return <code>true</code> if this properties is case sensitive;
     *         <code>false</code> otherwise.
     */
    public synchronized boolean isCaseSensitive()
    {
        return m_caseSensitive;
    }

    /**
     * Returns the String value of a property file entry under the specified
     * section and key.
     *
     * @param section the section name
     * @param key the key name
     * @return the value or null if the entry cannot be located or has been
     *         removed.
     * @see #getValue(String, String, String)
     */
    public synchronized String getValue(String section, String key)
    {
        return getValue(section, key, null);
    }

    /**
     * Returns the String value of the specified property entry.
     *
     * @param section the section under which the entry is defined.
     * @param key the name of the entry
     * @param defVal the default value to be returned if the value cannot be
     *        found.
     * @return the value or defVal if the entry cannot be located or has been
     *         removed.
     * @see #getValue(String, String)
     */
    public synchronized String getValue(String section, String key,
        String defVal)
    {
        Object theSection = section;
        Object theKey = key;
        // Wrapping in CaselessString makes the lookup hash and compare the same way as the stored
        // CaselessString keys. A null section or key throws NullPointerException here.
        if (!m_caseSensitive) {
            // Make sure that mixed case entry retrieval can still yield
            // the right entry/value.
            theSection = new CaselessString(section);
            theKey = new CaselessString(key);
        }

        LineInfo lineInfo = getLineInfo(theSection, theKey);
        // Removed entries stay in the maps, so the removed flag has to be checked here.
        if (lineInfo != null && !lineInfo.isRemoved())
            return lineInfo.getValue();
        else
            return defVal;
    }

    /**
     * Returns an Iterator over the keys defined under a particular section in
     * this properties table.
     *
     * @param section the section name.
     * @return an Iterator instance which iterates over all the keys defined
     *         for the specified section.
     */
    public synchronized Iterator getKeys(String section)
    {
        Object theSection = section;
        if (!m_caseSensitive) {
            // Make sure that mixed case entry retrieval can still yield
            // the right entry/value.
            theSection = new CaselessString(section);
        }

        //  Hash table used to store unique entries.
        //
        HashSet keys = new HashSet();

        Map entries = (Map) m_entryToLine.get(theSection);
        if (entries != null) {
            //  We do have entries for the specified section in this properties
            //  table.
            //
            Collection allLineInfo = entries.values();
            Iterator li = allLineInfo.iterator();
            LineInfo lineInfo = null;
            while (li.hasNext()) {
                lineInfo = (LineInfo) li.next();
                if (!lineInfo.isRemoved())
                    keys.add(lineInfo.getKey());
            }
        }
        return keys.iterator();
    }

    /**
     * Returns an Iterator over the sections defined in this properties table.
     *
     * @return an Iterator instance over all the section names defined in this
     *         properties table.
     */
    public synchronized Iterator getSections()
    {
        HashSet sections = new HashSet();

        // keySet of a HashMap is never null, so this check never fails. Sections come back as
        // their toString, keeping the case of the first spelling stored.
        Set theSections = m_entryToLine.keySet();

        if (theSections != null) {
            Iterator iter = theSections.iterator();
            Object item = null;
            while (iter.hasNext()) {
                item = iter.next();
                // A section declared in the file but holding no keys is still listed.
                sections.add(item.toString());
            }
        }

        return sections.iterator();
    }

    /**
     * Adds a new property entry to the table with a specific value. If the
     * entry already exists in this table, it updates its value to reflect the
     * value provided.
     *
     * @param section the section name.
     * @param key the entry key.
     * @param value the entry value.
     * @return <code>true</code> if the entry has been added; or
     *         <code>false</code> otherwise. For example when a null or empty
     *         value has been specified.
     */
    public synchronized boolean putValue(String section, String key,
        String value)
    {
        boolean success = false;

        // Make sure we don't store garbage!
        if (section == null || key == null || value == null)
            return false;

        // The stored value is trimmed, so "  x " is saved as "x". A value that trims to empty is
        // not stored and does not remove an existing entry.
        String theValue = value.trim();

        // Empty values are not stored.
        if (theValue.equals(""))
            return false;

        Object theSection = section;
        Object theKey = key;
        if (!m_caseSensitive) {
            // Make sure that mixed case entry retrieval can still yield
            // the right entry/value.
            theSection = new CaselessString(section);
            theKey = new CaselessString(key);
        }

        LineInfo lineInfo = getLineInfo(theSection, theKey);
        // An existing entry is updated in place, which also brings back an entry previously marked
        // removed. For entries read from the file, the update keeps their original line position
        // on save.
        if (lineInfo != null) {
            lineInfo.setValue(theValue);
            lineInfo.setRemoved(false);
            success = true;
        } else {
            // LineInfo keeps the caller's original spelling for output, while the map key may be a
            // CaselessString.
            lineInfo = new LineInfo(section, key, theValue);
            success = putLineInfo(theSection, theKey, lineInfo);
        }

        return success;
    }

    /**
     * Removes a property entry from this table.
     *
     * @param section the section name.
     * @param key the key name of the entry to be removed.
     * @return <code>true</code> if the property entry has been removed;
     *         <code>false</code> otherwise. For example when this properties
     *         table does not contain the specified entry.
     */
    public synchronized boolean removeValue(String section, String key)
    {
        boolean success = false;

        Object theSection = section;
        Object theKey = key;
        if (!m_caseSensitive) {
            // Make sure that mixed case entry retrieval can still yield
            // the right entry/value.
            theSection = new CaselessString(section);
            theKey = new CaselessString(key);
        }

        LineInfo lineInfo = getLineInfo(theSection, theKey);
        // Returns false both when the entry is absent and when it was already removed. The entry
        // is only flagged; it stays in the table and putValue can restore it.
        if (lineInfo != null)
            success = lineInfo.setRemoved(true);

        return success;
    }

    /**
     * Returns whether or not this properties table contains a particular
     * section.
     *
     * @param section the section name.
     * @return <code>true</code> if the table contains values for the specified
     *         section, <code>false</code> otherwise.
     */
    public synchronized boolean containsSection(String section)
    {
        Object theSection = section;
        if (!m_caseSensitive) {
            // Make sure that mixed case entry retrieval can still yield
            // the right entry/value.
            theSection = new CaselessString(section);
        }
        // True even for a section whose every entry has been removed, or one declared in the file
        // with no keys.
        if (m_entryToLine.containsKey(theSection))
            return true;
        else
            return false;
    }

    /**
     * Returns an Iterator over values of keys under a particular section and
     * those whose prefix matches a specific value.
     *
     * @param section the section name.
     * @param prefix the key prefix used to iterator over relevant values under
     *        this properties section.
     * @return an Iterator instance over the values of the section keys that
     *         start with the argument prefix value (case insensitive).
     */
    public synchronized final Iterator getEntries(String section, String prefix)
    {
        // Limit scope to relevant keys in a specific section.
        Iterator keys = getKeys(section);

        // A HashSet collects values, not keys, so two keys with the same value give one item and
        // the order is unspecified.
        Set values = new HashSet();
        String key = null;
        String anOVDKeyValue = null;
        while (keys.hasNext()) {
            key = keys.next().toString();
            if (key != null) {
                // The prefix match ignores case even when this table is case-sensitive. A null
                // prefix throws NullPointerException.
                if (key.toUpperCase().startsWith(prefix.toUpperCase())) {
                    anOVDKeyValue = getValue(section, key, null);
                    values.add(anOVDKeyValue);
                }
            }
        }

        return values.iterator();
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Private methods and classes that support public accessor routines.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Loads properties entries from the input stream referenced by
     * bufferedReader. Note that this method loads all entries; including
     * erroneous and those that have removed so far from this table. This is
     * done to conserve comments and the layout of the properties file from
     * which entries are being read.
     *
     * @param bufferedReader the reader used to access properties file entries.
     */
    private void loadConservingStreamInfo(BufferedReader bufferedReader)
        throws IOException
    {
        String aLine = null;
        LineInfo lineInfo = null;
        String currSection = null;

        while ((aLine = bufferedReader.readLine()) != null) {
            // Every line, including comments, blanks and bad lines, is kept in m_lines so save can
            // write the file back in order.
            lineInfo = new LineInfo(aLine, currSection);
            m_lines.add(lineInfo);

            // The entry check runs before the section check. A valid entry has a non-null value,
            // so it can never also count as a section header.
            if (lineInfo.isValidKeyValueEntry()) {
                Object theSection = lineInfo.getSection();
                Object theKey = lineInfo.getKey();
                if (!m_caseSensitive) {
                    // Lookup keys are stored as CaselessString instances.
                    theSection = new CaselessString(lineInfo.getSection());
                    theKey = new CaselessString(lineInfo.getKey());
                }
                LineInfo theEntry = getLineInfo(theSection, theKey);
                // For a duplicate key, the later value wins. The first line's LineInfo takes that
                // value and is written at the first line's position. The duplicate line is flagged
                // erroneous so writeLine skips it.
                if (theEntry == null) {
                    // The first occurrence is registered, so later putValue and removeValue calls
                    // act on this same object in m_lines.
                    putLineInfo(lineInfo);
                } else {
                    // Update the value of the entry.
                    theEntry.setValue(lineInfo.getValue());
                    // But flag this line as erroneous:
                    // It may look like a valid entry, but we do
                    // not want to write it out again.
                    lineInfo.setErroneous(true);
                }
            }

            // Update the value of the current section.
            if (lineInfo.isNewSectionDefinition()) {
                // Maintain list of sections
                putLineInfo(lineInfo);

                currSection = lineInfo.getSection();
            }
        }
    }

    /**
     * Loads properties entries from the input stream referenced by
     * bufferedReader. UNLIKE the loadConservingStreamInfo method, this method
     * does not load erroneous or removed entries.
     *
     * @param bufferedReader the reader used to access properties file entries.
     * @see #loadConservingStreamInfo
     */
    private void loadDroppingStreamInfo(BufferedReader bufferedReader)
        throws IOException
    {
        String aLine = null;
        LineInfo lineInfo = null;
        String currSection = null;

        while ((aLine = bufferedReader.readLine()) != null) {
            lineInfo = new LineInfo(aLine, currSection);

            // UNLIKE the loadConservingStreamInfo method,
            // this method does not load erroneous or removed entries.
            if (lineInfo.isValidKeyValueEntry())
                putValue(lineInfo.getSection(), lineInfo.getKey(),
                    lineInfo.getValue());

            // Update the value of the current section.
            if (lineInfo.isNewSectionDefinition())
                currSection = lineInfo.getSection();
        }
    }

    /**
     * Saves the file header. Before writing it out, this routine make sure that
     * the file header has not yet already been set.
     *
     * @param printWriter the PrintWriter used for saving purposes.
     * @param header the file header.
     */
    private void saveHeader(PrintWriter printWriter, String header)
    {
        if (header != null && !header.equals("")) {
            LineInfo firstLine = null;
            if (m_lines.size() > 0)
                firstLine = (LineInfo) m_lines.get(0);

            // Only the first line of a multi-line header is written, prefixed with "#".
            String[] lines = header.split("\n");
            String line1 = lines[0];

            // Avoid writting the same header if, by chance,
            // this is not the first time it is being written.
            if (firstLine == null
                    || !firstLine.getOriginalLineContent().equals("#" + line1)) {
                printWriter.println("#" + line1);
            }
        }
    }

    /**
     * Saves existing properties entries that have been read from the input
     * stream of the file properties file.
     *
     * @param printWriter the PrintWriter used for saving purposes.
     * @param savedSections the sections already saved so far; which is set to
     *        uniquely identify and avoid writting a section more than once
     *        to the properties output stream.
     * @param applyFilters whether or not to apply saving filters **See
     *        SECTION_FILTERS)
     */
    private void saveUpdatedLines(PrintWriter printWriter, Set savedSections,
        boolean applyFilters)
    {
        LineInfo lineInfo = null;
        Object currSection = null;

        int i = 0;
        int numLines = m_lines.size();
        while (i < numLines) {
            lineInfo = (LineInfo) m_lines.get(i);

            // Entries added by putValue to a section are written just before the next section
            // header, which places them at the end of their own section.
            if (lineInfo.isNewSectionDefinition()) {
                // Check if we had not already written out the entries for this
                // section.
                if (currSection != null && !savedSections.contains(currSection)) {
                    // Write out the entries in <currSection>
                    savedSections.add(currSection);
                    saveNewValuesInSection(printWriter, currSection,
                            applyFilters);
                }
                // update the current section
                currSection = lineInfo.getSection();
                // Wrapping the name makes savedSections hold the same kind of key as
                // m_entryToLine, so saveNewSections recognizes the section as already written.
                if (!m_caseSensitive)
                    currSection = new CaselessString((String) currSection);
            }
            writeLine(printWriter, lineInfo, applyFilters);
            i++;
        }

        // write the remaining new entries under the <currSection> section.
        if (!savedSections.contains(currSection)) {
            savedSections.add(currSection);
            saveNewValuesInSection(printWriter, currSection, applyFilters);
        }
    }

    /**
     * Saves new properties entries that have been added into this properties
     * table using putValue method calls.
     *
     * @param printWriter the PrintWriter used for saving purposes.
     * @param section the section name under which the new elements are added.
     * @param applyFilters whether or not to apply saving filters **See
     *        SECTION_FILTERS)
     */
    private void saveNewValuesInSection(PrintWriter printWriter,
        Object section, boolean applyFilters)
    {
        Map entries = (Map) m_entryToLine.get(section);
        if (entries != null) {
            Collection infoCollection = entries.values();
            Iterator liter = infoCollection.iterator();
            LineInfo lineInfo = null;
            while (liter.hasNext()) {
                lineInfo = (LineInfo) liter.next();
                // Lines read from the file were already written in place through m_lines. Only
                // entries created by putValue are written here.
                if (lineInfo.isFromStream()) {
                    // already written by saveUpdatedLines
                    continue;
                }

                writeLine(printWriter, lineInfo, applyFilters);
            }
        }
    }

    /**
     * Saves new section and their entries added into this table using putValue
     * method calls.
     *
     * @param printWriter the PrintWriter used for saving purposes.
     * @param savedSections the sections already saved so far; which is set to
     *        uniquely identify and avoid writting a section more than once
     *        using this routine.
     * @param applyFilters whether or not to apply saving filters **See
     *        SECTION_FILTERS)
     */
    private void saveNewSections(PrintWriter printWriter, Set savedSections,
        boolean applyFilters)
    {
        //  Now write out new ones - added through the put method.
        //
        Collection newSections = null;
        Object key = null;
        Map.Entry entry = null;
        LineInfo lineInfo = null;
        boolean sectionSaved = false;

        // Iterate through all sections
        Set newEntries = m_entryToLine.entrySet();
        Iterator iter = newEntries.iterator();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            key = entry.getKey();

            // Sections listed in SECTION_FILTERS are skipped when filters
            // are applied.
            if (!savedSections.contains(key) && !filter(key, applyFilters)) {
                sectionSaved = false;
                // If not, write it out.
                newSections = ((Map) entry.getValue()).values();
                Iterator iterator = newSections.iterator();
                while (iterator.hasNext()) {
                    lineInfo = (LineInfo) iterator.next();
                    if (lineInfo.isRemoved())
                        // Removed items are not written.
                        continue;

                    // The header is printed only once the section has at least one non-removed
                    // entry, so a section whose new entries were all removed produces no output.
                    if (!sectionSaved) {
                        // Write the section name once.
                        printWriter.println('[' + key.toString() + ']');
                        sectionSaved = true;
                    }

                    printWriter.println(lineInfo.toString());
                }
            }
        }
    }

    /**
     * Writes properties entry information to the specified PrintWriter.
     *
     * @param printWriter the PrintWriter used for saving purposes.
     * @param lineInfo the entry information.
     * @param applyFilters whether or not to apply saving filters **See
     *        SECTION_FILTERS)
     */
    private void writeLine(PrintWriter printWriter, LineInfo lineInfo,
        boolean applyFilters)
    {
        // This skips duplicate or malformed lines and removed entries. Comments and blank lines
        // are not marked erroneous, so they are written back verbatim.
        if (!lineInfo.isErroneous() && !lineInfo.isRemoved()) {
            if (!filter(lineInfo.getSection(), applyFilters))
                printWriter.println(lineInfo.toString());
        }
    }

    /**
     * Returns whether or not a specific section name must be skipped during
     * saving operations.
     *
     * @return <code>true</code> if section <code>sectionName</code> will not
     *         be saved.
     * @see #SECTION_FILTERS
     */
    private boolean filter(Object sectionName, boolean applyFilters)
    {
        // Filtering applies only when requested. A null section never matches, and comment lines
        // have a null section.
        if (sectionName != null && applyFilters) {
            int index = 0;
            while (index < SECTION_FILTERS.length) {
                if (sectionName.equals(SECTION_FILTERS[index]))
                    return true;
                index++;
            }
        }
        return false;
    }

    /**
     * Returns the properties entry information for a specific key and within
     * the specified section.
     *
     * @param section the section name.
     * @param key the key name in that section.
     * @return the entry information.
     * @see #getValue(String, String, String)
     * @see #putValue
     * @see #putLineInfo
     */
    private LineInfo getLineInfo(Object section, Object key)
    {
        LineInfo lineInfo = null;
        Map entries = (Map) m_entryToLine.get(section);
        if (entries != null) {
            lineInfo = (LineInfo) entries.get(key);
            if (lineInfo != null)
                return lineInfo;
        }
        return null;
    }

    /**
     * Stores the associated properties entry information. The section and key
     * arguments are retrieved from the entry info instance provided.
     *
     * @param lineinfo the entry information.
     * @return <code>true</code> if the properties entry information is
     *         successfully added to the collection of valid properties entries.
     * @see #getValue(String, String, String)
     * @see #putValue
     * @see #getLineInfo
     * @see #putLineInfo(Object, Object, LineInfo)
     */
    private boolean putLineInfo(LineInfo lineinfo)
    {
        Object section = lineinfo.getSection();
        Object key = lineinfo.getKey();
        if (!m_caseSensitive) {
            // A section header line has a null key. Only the section map gets created and no entry
            // is added.
            section = new CaselessString((String) section);
            if (key != null)
                key = new CaselessString((String) key);
        }
        return putLineInfo(section, key, lineinfo);
    }

    /**
     * Stores the associated entry information.
     *
     * @param section the section name that contains this entry info.
     * @param key the key name of the entry info to be inserted.
     * @param lineinfo the entry information to be inserted.
     * @return <code>true</code> if the properties entry information is
     *         successfully added to the collection of valid properties.
     * @see #getValue(String, String, String)
     * @see #putValue
     * @see #getLineInfo
     * @see #putLineInfo(LineInfo)
     */
    private boolean putLineInfo(Object section, Object key, LineInfo lineinfo)
    {
        Map hashTable = (Map) m_entryToLine.get(section);
        if (hashTable == null) {
            hashTable = new HashMap();
            m_entryToLine.put(section, hashTable);
        }
        // A null key comes from a section header: the section's map exists but stays empty.
        if (key != null)
            hashTable.put(key, lineinfo);
        return true;
    }

    /**
     * Defines an entry from a properties file.
     */
    private static class LineInfo implements Serializable {

        /**
         * Creates an valid properties file entry.
         *
         * @param section the hosting section name.
         * @param key the key name.
         * @param value the value for the specified key.
         */
        LineInfo(String section, String key, String value)
        {
            // Hand-built entries leave m_lineContent null, which makes isFromStream false;
            // saveNewValuesInSection relies on that to tell them apart from file lines.
            m_section = section.trim();
            m_key = key.trim();
            m_value = value.trim();
            if (m_value.equals(""))
                m_value = null;
        }

        /**
         * Creates an entry from the contents of a line read from a properties
         * file.
         *
         * @param line line entry read from a properties file.
         * @param currentSection the current section containing the property
         *        line being read from the stream.
         */
        LineInfo(String line, String currentSection)
        {
            m_lineContent = line;
            String trimmedLine = line.trim();

            int firstChar = 0;
            int equalIndex = 0;
            int trimmedLen = trimmedLine.length();

            if (trimmedLen == 0) {
                // Empty lines are treated as comments.
                //  We will not be storing this line per se.  We will however maintain its
                //  position in the array of lines.
                //
                m_isComment = true;
                return;
            }

            // Let's consider only comments that start at the beginning of a
            // line.
            // Otherwise, some key values may contain # for encoding specific
            // values.
            // Example:  WINPATH=c:\\\\A#Cool#directory
            //           LANG_2=0#0#80.0
            firstChar = trimmedLine.charAt(0);

            switch (firstChar) {
            case '!':
            case '#':
            case ';':

                m_isComment = true;
                break;

            case '[':
                // That's a section entry.
                // Note the first character of trimmedLine is '['.... we haven't
                // validated it.
                int sectionEndIndex = trimmedLine.lastIndexOf(']');
                if (sectionEndIndex < 0) {
                    // We have no closing bracket; the rest of the line is
                    // taken as the section name.
                    sectionEndIndex = trimmedLen;
                }

                m_section = trimmedLine.substring(1, sectionEndIndex).trim();
                break;

            default:
                // Determine the position for '=' in the line entry.
                equalIndex = trimmedLine.indexOf('=');
                // Has a section already been encountered...
                //  This is to prevent inclusion of keys outside of a section.
                this.m_section = currentSection;
                if (this.m_section != null) {
                    // equalIndex 0 ("=x") means an empty key, and -1 means no '='. In both cases
                    // the line is an error and its section is cleared, so it is not mistaken for a
                    // section header.
                    if (equalIndex > 0)
                        // We do have a valid entry.
                        m_key = trimmedLine.substring(0, equalIndex).trim();
                    else {
                        // Invalid entry: no key before '='.
                        m_section = null;
                        m_hasError = true;
                    }

                    // indexOf never returns the length, so this branch never runs. "key=" reaches
                    // the else branch, and substring gives "".
                    if (equalIndex == trimmedLine.length())
                        m_value = "";
                    else
                        m_value = trimmedLine.substring(equalIndex + 1).trim();

                    // An empty value is an error. With m_section cleared, the line is neither an
                    // entry nor a header, and save drops it.
                    if (m_value.equals("")) {
                        m_value = null;
                        m_section = null;
                        m_hasError = true;
                    }
                } else {
                    // Entry outside a section.
                    m_value = null;
                    m_section = null;
                    m_hasError = true;
                }
            }
        }

        boolean isValidKeyValueEntry()
        {
            // Removed entries also count as invalid, which is why toString falls back to the raw
            // line for them.
            return !m_hasError && !m_isComment && m_section != null
                    && m_value != null && !m_isRemoved;
        }

        /**
         * Return whether or not this line represents a new section declaration.
         * i.e. a new empty entry in the properties file. For example it can be
         * a line defined as: <code>[ORACLE]</code>.
         *
         * @return <code>true</code> if this entry represents a new section
         *         entry or <code>false</code> otherwise.
         */
        boolean isNewSectionDefinition()
        {
            // True only for "[name]" lines, because entry lines always carry a value and bad lines
            // have a null section.
            return m_section != null && m_value == null;
        }

        /**
         * Returns whether or not this entry has been created from a valid line
         * read from the stream of a properties file.
         *
         * @return <code>true</code> if this entry has been initialized from an
         *         properties file input stream, or <code>false</code> if it
         *         was hand constructed.
         */
        boolean isFromStream()
        {
            return m_lineContent != null;
        }

        /**
         * Returns whether or not this entry has been marked for removal.
         *
         * @return <code>true</code> if <code>setRemoved</code> has
         * previously been called with the value <code>true</code>.
         */
        boolean isRemoved()
        {
            return m_isRemoved;
        }

        /**
         * Returns whether or not an error occurred when setting up this entry
         * from a stream.
         *
         * @return <code>true</code> if the entry was not initialized from a
         *         properties file input stream due to an error
         *         (e.g. erronous entry).
         */
        boolean isErroneous()
        {
            return m_hasError;
        }

        /**
         * Returns this entry's section name.
         *
         * @return this entry's section name or <code>null</code> if the entry
         *         does not belong to a particular section.
         */
        String getSection()
        {
            return m_section;
        }

        /**
         * Returns this entry's key name.
         *
         * @return the key name or <code>null</code> if this entry represents a
         *         new section declaration.
         */
        String getKey()
        {
            return m_key;
        }

        /**
         * Returns this entry's value.
         *
         * @return this entry's value.
         */
        String getValue()
        {
            return m_value;
        }

        /**
         * Returns this entry's defining line content as read from a properties
         * file.
         *
         * @return the line content of this entry as read from a properties file
         *         (which isn't necessarily the <code>toString</code> value
         *         of this entry).
         * @see #toString
         */
        String getOriginalLineContent()
        {
            return m_lineContent;
        }

        /**
         * Sets the value of this entry.
         *
         * @param value this entry's new value.
         */
        void setValue(String value)
        {
            m_value = value;
        }

        /**
         * Sets whether or not this entry was incorrectly used so that it
         * doesn't get written out again to the properties file.
         *
         * @param error whether or not this entry was incorrectly used
         */
        void setErroneous(boolean error)
        {
            m_hasError = error;
        }

        /**
         * Marks this entry for removal from its original properties file.
         *
         * @param isRemoved whether this entry is to be marked as removed from
         *        the file properties file.
         * @return <code>true</code> if the removal state of this line changed.
         */
        boolean setRemoved(boolean isRemoved)
        {
            // Returns true only on an actual state change, which is what removeValue reports.
            if (m_isRemoved == isRemoved)
                return false;

            m_isRemoved = isRemoved;
            return true;
        }

        /**
         * Returns the string equivalent of this entry line (which isn't
         * necessarily the line content of this entry as seen in a properties
         * file).
         *
         * @return the 'toString' representation version of this properties file
         *         entry.
         * @see #getOriginalLineContent()
         */
        public String toString()
        {
            // Comments, blanks and other invalid lines are written exactly as read. Valid entries
            // are rebuilt as key=value, so the original spacing around '=' is not kept.
            if (!isValidKeyValueEntry()) {
                return m_lineContent;
            } else {
                if (!m_isRemoved)
                    return removeNewLines(m_key + '=' + m_value);
                else
                    return null;
            }
        }

        /**
         * Removes newline characters in the specified string.
         *
         * @param charSequence the string from which \n characters are removed.
         */
        private String removeNewLines(String charSequence)
        {
            if (charSequence == null)
                return null;
            StringBuffer buffer = new StringBuffer();
            int index = 0;
            char aChar;
            while (index < charSequence.length()) {
                aChar = charSequence.charAt(index++);
                if (aChar != '\n')
                    buffer.append(aChar);
            }
            return buffer.toString();
        }

        /**
         * Tells whether or not the entry line is a comment.
         */
        private boolean m_isComment = false;

        /**
         * Tells whether or not the entry line is problematic. By default we
         * assume that we had a valid entry; it is set when the entry line
         * cannot be parsed as a key/value pair within a section, or when it
         * duplicates an earlier entry.
         */
        private boolean m_hasError = false;

        /**
         * The contents of the line that this entry represents. This attribute
         * will ONLY BE SET FOR LINES READ FROM THE SOURCE PROPERTIES FILE. It
         * is output as is for lines that are not valid key/value entries.
         */
        private String m_lineContent = null;

        /**
         * Defines the section name of this entry. null if this entry does not
         * belong to a section.
         */
        private String m_section = null;

        /**
         * The key name of this entry. A null value tells whether or not this is
         * a new section declaration where no key should be associated.
         */
        private String m_key = null;

        /**
         * The value of this entry.
         */
        private String m_value = null;

        /**
         * Whether or not the entry has been removed.
         */
        private boolean m_isRemoved = false;
    } // LineInfo inner class

    /**
     * A contructed map that pairs section names with a collection of the
     * properties entries that are defined under that section.
     */
    private final Map m_entryToLine;

    /**
     * The list of lines where this properties input stream was made up of. This
     * allows us to store the entries of the source file in the same order that
     * they were entered in the original stream.
     */
    private final List m_lines;

    /**
     * Specifies whether or not values stored in this collection are case
     * sensitive or not.
     */
    private final boolean m_caseSensitive;

    /**
     * Sections that are not saved when filters are applied.
     */
    private static final String[] SECTION_FILTERS = new String[] { "JAVA",
            "Runtime", "OS", "HELP", "OEM" };

}
