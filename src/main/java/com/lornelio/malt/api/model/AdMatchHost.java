/*
 * Compiles one path rule once in the constructor and tests request paths with find. An unanchored
 * rule therefore matches anywhere in the path.
 */
package com.lornelio.malt.api.model;

import java.util.regex.Pattern;

/**
 * A path rule for one ad host (AdHostFilter.adMatchRules). The rule is a regular expression in
 * which "*" stands for one path segment: "^/related/open/*" matches "/related/open/123".
 */
public class AdMatchHost {
    public final String rule;
    public final Pattern pattern;

    public AdMatchHost(String rule) {
        this.rule = rule;
        // Each "*" becomes [^/]+, so it needs at least one character and never crosses a "/".
        // Other regex characters in rule keep their regex meaning.
        this.pattern = Pattern.compile(rule.replace("*", "[^/]+"));
    }

    /**
     * True when the rule is found in path; a rule starting with "^" must match from its start.
     */
    public boolean matches(String path) {
        // A null path returns false instead of reaching the matcher.
        return path != null && pattern.matcher(path).find();
    }
}
