/*
 * Checks how SectionPropertiesFile reads, edits and writes INI-style text with [section] headers.
 * It loads from UTF-8 byte streams and saves through a writer, with an optional header and an
 * optional filter. The helpers turn the returned iterators into sets, so assertions ignore
 * iteration order. Saved text has its line endings normalised, so the expected strings hold on any
 * platform.
 */
package com.oracle.autovue.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class SectionPropertiesFileTest
{
    /**
     * The fixture holds comment lines starting with #, ; and !, a key that comes before any
     * section, a line with no key, an empty value, and Name repeated within General.
     */
    private static final String INI = "# comment\n; other\n! bang\norphan=1\n[General]\nName=one\n=x\nempty=\n"
        + "Name=two\n\n[ECAD]\nMode=3\n[Paths]\nDir1=a\nDir2=b\nOther=c\n";

    private static SectionPropertiesFile load(SectionPropertiesFile props, String text) throws Exception
    {
        props.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return props;
    }

    private static String save(SectionPropertiesFile props, String header, boolean applyFilters)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.save(new OutputStreamWriter(out), header, applyFilters);
        // save writes the platform line separator. It is mapped to \n so the expectations are the
        // same on every OS.
        return out.toString().replace(System.getProperty("line.separator"), "\n");
    }

    private static Set set(Iterator items)
    {
        Set result = new HashSet();
        while (items.hasNext())
            result.add(items.next());
        return result;
    }

    private static Set set(String... items)
    {
        return new HashSet(Arrays.asList(items));
    }

    @Test
    public void reading() throws Exception
    {
        SectionPropertiesFile props = load(new SectionPropertiesFile(), INI);
        // Section and key lookups ignore case, and the later duplicate wins, giving "two" rather
        // than "one".
        assertEquals("two", props.getValue("general", "NAME"));
        // The "empty=" line yields null, not "".
        assertNull(props.getValue("General", "empty"));
        assertEquals("none", props.getValue("General", "missing", "none"));
        // With the constructor flag set to true, the same mixed-case lookup returns null.
        assertNull(load(new SectionPropertiesFile(true), INI).getValue("general", "NAME"));

        // The orphan key before the first header creates no section. Section names keep the
        // spelling they have in the file.
        assertEquals(set("General", "ECAD", "Paths"), set(props.getSections()));
        assertEquals(set("Name"), set(props.getKeys("GENERAL")));
        assertTrue(props.containsSection("ecad"));
        assertFalse(props.containsSection("orphan"));
        // getEntries returns the values whose keys start with "dir", ignoring case: Dir1 and Dir2
        // give a and b, while Other is left out.
        assertEquals(set("a", "b"), set(props.getEntries("Paths", "dir")));
    }

    @Test
    public void updatingAndSaving() throws Exception
    {
        SectionPropertiesFile props = load(new SectionPropertiesFile(), INI);
        props.putValue("General", "Name", "changed");
        props.putValue("general", "Added", "new");
        props.putValue("New", "Key", "v");
        assertTrue(props.removeValue("Paths", "Other"));
        assertFalse(props.removeValue("Paths", "Other"));
        // A value made only of blanks is refused with false and stores nothing.
        assertFalse(props.putValue("ECAD", "Blank", "  "));
        assertNull(props.getValue("ECAD", "Blank"));

        String saved = save(props, "header", true);
        // Traced result: the header gains a # prefix and the comment lines are kept. The orphan
        // line, "=x", "empty=" and the second Name line are dropped. Name is changed in place, the
        // blank line stays, Added goes at the end of General, Other is gone, and [New] comes last.
        assertEquals("#header\n# comment\n; other\n! bang\n[General]\nName=changed\n\nAdded=new\n"
            + "[ECAD]\nMode=3\n[Paths]\nDir1=a\nDir2=b\n[New]\nKey=v\n", saved);
        // Loading the saved text and saving it again gives identical output.
        assertEquals(saved, save(load(new SectionPropertiesFile(), saved), "header", true));
    }

    @Test
    public void savingFiltersOutRuntimeSections() throws Exception
    {
        SectionPropertiesFile props = load(new SectionPropertiesFile(),
            "[JAVA]\nx=1\n[Runtime]\nx=1\n[OS]\nx=1\n[Keep]\nk=1\n[OEM]\nx=1\n");
        props.putValue("HELP", "h", "1");
        // With filtering, JAVA, Runtime, OS and OEM are dropped, and so is HELP, which was added
        // after loading. A null header writes no header line.
        assertEquals("[Keep]\nk=1\n", save(props, null, true));
        // Without filtering, every section is kept in its original order, with HELP appended last.
        assertEquals("[JAVA]\nx=1\n[Runtime]\nx=1\n[OS]\nx=1\n[Keep]\nk=1\n[OEM]\nx=1\n[HELP]\nh=1\n",
            save(props, null, false));
    }

    @Test
    public void aSecondLoadMerges() throws Exception
    {
        SectionPropertiesFile props = load(new SectionPropertiesFile(), "[A]\nk=1\n[B]\nb=1\n");
        load(props, "[a]\nK=2\nnew=3\n");
        // The second load matches [a] and K to the existing A and k, ignoring case. It keeps the
        // original spellings, takes the new value 2 and appends the new key.
        assertEquals("[A]\nk=2\nnew=3\n[B]\nb=1\n", save(props, null, true));

        props.clear();
        assertFalse(props.getSections().hasNext());
        assertNull(props.getValue("A", "k"));
    }
}
