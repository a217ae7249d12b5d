/*
 * Holds a numeric dotted version such as 1.2.10 and orders versions part by part as integers. The
 * constructor removes -SNAPSHOT and rejects anything else that is not digits separated by dots.
 * equals and hashCode both follow compareTo, so 1.0, 1 and 01.00 are equal and hash alike.
 */
package com.yy.bi.videoeditor.util;

public class Version implements Comparable<Version> {

    private String version;

    public final String getVersion() {
        return this.version;

    }

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        if (version.contains("-SNAPSHOT")) {
            version = version.replace("-SNAPSHOT", "");
        }
        // After stripping, 1.2.0-SNAPSHOT becomes 1.2.0 and passes, while an empty part, as in
        // 1..2 or a trailing dot, fails the match.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (Version.class != o.getClass()) {
            return false;
        }
        return this.compareTo((Version) o) == 0;

    }

    @Override
    public int hashCode() {
        // Consistent with equals: leading zeros in a part and trailing zero parts are ignored.
        String[] parts = this.getVersion().split("\\.");
        int end = parts.length;
        // Drops trailing all-zero parts, so 1.2.0 and 1.2 hash alike; a middle 0 or 00 becomes an
        // empty string after the strip below, so both hash the same.
        while (end > 0 && parts[end - 1].matches("0+"))
            end--;
        int result = 1;
        for (int i = 0; i < end; i++)
            result = 31 * result + parts[i].replaceFirst("^0+", "").hashCode();
        return result;
    }

    @Override
    public int compareTo(Version that) {
        // Any version sorts after null.
        if (that == null)
            return 1;
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        // Missing parts count as 0, so "1.0" equals "1"
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }
}
