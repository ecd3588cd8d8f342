// Stand-in for Google Analytics' StandardExceptionParser (not served by any registry here):
// turns a throwable into a one-line description from its first (or first matching) stack frame.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {
    private final List<String> packages = new ArrayList<>();

    /** additionalPackages may be null; when given, frames from those packages are preferred. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (additionalPackages != null) {
            for (String p : additionalPackages) {
                if (p != null && !p.isEmpty()) {
                    packages.add(p);
                }
            }
        }
    }

    /**
     * "SimpleClassName (@Class:method:line) {threadName}", or "SimpleClassName {threadName}" when
     * the throwable has no stack frames.
     */
    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement frame = pickFrame(t.getStackTrace());
        if (frame != null) {
            String cls = frame.getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            sb.append(" (@").append(cls).append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }

    private StackTraceElement pickFrame(StackTraceElement[] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        for (StackTraceElement f : frames) {
            for (String p : packages) {
                if (f.getClassName().startsWith(p)) {
                    return f;
                }
            }
        }
        return frames[0];
    }
}
