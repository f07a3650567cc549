/*
 * getInstance creates one shared registry, loads the language-subtag-registry.txt asset into it,
 * and sorts its records by their Type field into seven typed lists; lookup finds redundant records
 * by Preferred-Value. Sorting and lookup share one filter routine that takes a map from field name
 * to patterns. A record passes only if each named field exists somewhere in the registry and, for
 * each pattern, at least one of the record's values for that field matches it in full. parse must
 * run the base parse first, because filtering reads the key set that the base parse builds.
 */
package com.quariren.android.iana.language;

import android.content.Context;
import android.text.TextUtils;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.RegistryLoader;
import com.quariren.android.iana.language.model.Field;
import com.quariren.android.iana.language.model.Type;
import com.quariren.android.iana.language.model.records.Extlang;
import com.quariren.android.iana.language.model.records.Grandfathered;
import com.quariren.android.iana.language.model.records.Language;
import com.quariren.android.iana.language.model.records.Redundant;
import com.quariren.android.iana.language.model.records.Region;
import com.quariren.android.iana.language.model.records.Script;
import com.quariren.android.iana.language.model.records.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LanguageRegistry extends RegistryLoader {

    private static LanguageRegistry instance;

    /**
     * Each static map holds one entry, "Type" to a pattern equal to the lowercase type name, so a
     * record with "Type: language" passes only languagePatterns; the maps are shared, so lookup
     * copies them instead of editing them.
     */
    private static final Map<String, List<Pattern>> languagePatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> extlangPatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> scriptPatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> regionPatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> variantPatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> grandfatheredPatterns = new HashMap<>();
    private static final Map<String, List<Pattern>> redundantPatterns = new HashMap<>();

    static {
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.LANGUAGE.getLowerName()));
            languagePatterns.put(Field.TYPE.getValue(), patterns);
        }

        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.EXTLANG.getLowerName()));
            extlangPatterns.put(Field.TYPE.getValue(), patterns);
        }

        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.SCRIPT.getLowerName()));
            scriptPatterns.put(Field.TYPE.getValue(), patterns);
        }
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.REGION.getLowerName()));
            regionPatterns.put(Field.TYPE.getValue(), patterns);
        }
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.VARIANT.getLowerName()));
            variantPatterns.put(Field.TYPE.getValue(), patterns);
        }
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.GRANDFATHERED.getLowerName()));
            grandfatheredPatterns.put(Field.TYPE.getValue(), patterns);
        }
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(Pattern.compile(Type.REDUNDANT.getLowerName()));
            redundantPatterns.put(Field.TYPE.getValue(), patterns);
        }
    }

    private List<Language> languages;
    private List<Extlang> extlangs;
    private List<Script> scripts;
    private List<Region> regions;
    private List<Variant> variants;
    private List<Grandfathered> grandfathered;
    private List<Redundant> redundant;

    public LanguageRegistry(Context context) {
        super(context);
    }

    @Override
    public List<RegistryEntry> parse() {
        // The base parse sets entries and keys before loadRecords filters on them.
        super.parse();
        loadRecords();
        return getEntries();
    }

    private void loadRecords() {
        // Each typed list is filtered from the same full entry list and re-parses each matching
        // record's text into the typed class; a record whose Type fits none of the seven names
        // lands in no list.
        languages = Language.fromEntries(filterByPatterns(getEntries(), languagePatterns));
        extlangs = Extlang.fromEntries(filterByPatterns(getEntries(), extlangPatterns));
        scripts = Script.fromEntries(filterByPatterns(getEntries(), scriptPatterns));
        regions = Region.fromEntries(filterByPatterns(getEntries(), regionPatterns));
        variants = Variant.fromEntries(filterByPatterns(getEntries(), variantPatterns));
        grandfathered = Grandfathered.fromEntries(filterByPatterns(getEntries(), grandfatheredPatterns));
        redundant = Redundant.fromEntries(filterByPatterns(getEntries(), redundantPatterns));
    }

    private List<RegistryEntry> filterByPatterns(List<RegistryEntry> in, final Map<String, List<Pattern>> filters) {
        List<RegistryEntry> out = new ArrayList<RegistryEntry>();
        for (RegistryEntry record : in) {
            if (matchesAll(record, filters)) {
                out.add(record);
            }
        }
        return out;
    }

    private boolean matchesAll(RegistryEntry record, final Map<String, List<Pattern>> filters) {
        for (Map.Entry<String, List<Pattern>> entry : filters.entrySet()) {
            // This tests the field name against the keys of the whole registry, not of this
            // record; a record lacking the field still fails later in matchesField.
            if (!getKeys().contains(entry.getKey())) {
                return false;
            }
            for (Pattern pattern : filters.get(entry.getKey())) {
                String key = entry.getKey();
                if (!matchesField(record, key, pattern)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchesField(RegistryEntry record, String fieldName, Pattern pattern) {
        if (!getKeys().contains(fieldName)) return false;

        List<String> fields = null;
        try {
            fields = record.getEntries().get(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            fields = null;
        }

        if (fields == null) return false;

        return anyMatches(fields, pattern);
    }

    private boolean anyMatches(List<String> list, Pattern pattern) {
        if (list == null || list.isEmpty()) return false;
        for (String field : list) {
            // matches() needs the whole value to match, so the pattern "language" rejects
            // "languages".
            if (pattern.matcher(field).matches())
                return true;
        }
        return false;
    }

    public LanguageRegistry load() {
        super.load("language-subtag-registry.txt");
        parse();
        return this;
    }

    public static LanguageRegistry getInstance() {
        // Created on the first call with the context from the app delegate and loaded at once;
        // later calls return the same object.
        if (instance == null) {
            instance = new LanguageRegistry(QuarirenSocialAppDelegate.getContext());
            instance.load();
        }
        return instance;
    }

    public Redundant.Result lookup(String code) {
        // The code is compiled as a regular expression, so characters such as '.' in it act as
        // regex syntax.
        Pattern pattern = Pattern.compile(code);
        // Copying the static map keeps the added Preferred-Value filter out of redundantPatterns.
        Map<String, List<Pattern>> filter = new HashMap<>(redundantPatterns);
        {
            List<Pattern> patterns = new ArrayList<>();
            patterns.add(pattern);
            filter.put(Field.PREFERRED_VALUE.getValue(), patterns);
        }
        List<RegistryEntry> entries = filterByPatterns(getEntries(), filter);
        if (entries == null || entries.isEmpty()) {
            // no match: drop the last subtag and try again
            String lowered = null;
            if (code.contains("-")) {
                // Trims from the last hyphen: "a-b-c" retries as "a-b", then "a"; "a" has no
                // hyphen, so lowered stays null and null is returned, as it is for "-x", which
                // trims to the empty string.
                lowered = code.substring(0, code.lastIndexOf("-"));
            }
            if (TextUtils.isEmpty(lowered)) {
                return null;
            }
            return lookup(lowered);
        }
        // The Result carries the possibly trimmed code that matched, not the original query.
        return new Redundant.Result(code, Redundant.fromEntries(entries));
    }

}
